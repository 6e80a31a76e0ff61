package codec;

import android.util.Base64;

/**
 * Stand-in for the text codec of the GoMore SDK (not served): binary as Base64 text.
 */
public class TextCodec {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
