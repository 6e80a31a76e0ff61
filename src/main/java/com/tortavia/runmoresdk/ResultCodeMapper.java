/*
 * Maps engine result codes to SDK status codes: 10001 gives 106, 20001 to 20003 give 107 to 109,
 * and 30001 to 30005 give 101 to 105; every other code, including 0, gives 0.
 */
package com.tortavia.runmoresdk;

public class ResultCodeMapper {

    public static int mapErrorCode(int code){
        int localCode = 0;
        if (code != 10001) {
            switch (code) {
                case 20001:
                    localCode = 107;
                    break;
                case 20002:
                    localCode = 108;
                    break;
                case 20003:
                    localCode = 109;
                    break;
                default:
                    // Reached only for codes the outer switch misses. For example, 30004 lands
                    // here and returns 104, while a code such as 40000 matches nothing and stays
                    // 0.
                    switch (code) {
                        case 30001:
                            localCode = 101;
                            break;
                        case 30002:
                            localCode = 102;
                            break;
                        case 30003:
                            localCode = 103;
                            break;
                        case 30004:
                            localCode = 104;
                            break;
                        case 30005:
                            localCode = 105;
                            break;
                    }
            }
        } else {
            localCode = 106;
        }
        return localCode;
    }
}
