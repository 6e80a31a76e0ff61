/*
 * Maps a numeric device type id to Android resource ids used on the device-binding screens
 * (backgrounds, colors, hint strings, pictures), and to two numeric codes: connect mode and data
 * type. Each method is an independent static switch with no shared state. Each returns -1 for any
 * id it does not list, so callers need to test for -1 before handing the value to resource APIs.
 * The covered ids differ from method to method, so an id known to one lookup can be missing from
 * another.
 */
package com.tortavia.cling.util;

import com.tortavia.cling.R;

public class DeviceResources {
    private static final String TAG = "c";

    /**
     * Ids 1, 2, 3 and 11 get the gradient background, ids 6, 8 and 16 get the white shape, and
     * everything else gets -1. For example, 8 fails the first test, matches the 6/8 test and lands
     * on shape_whitebg.
     */
    public static int getBackgroundDrawable(int deviceTypeId) {
        if (deviceTypeId != 1 && deviceTypeId != 2 && deviceTypeId != 3) {
            // Reached only when the id is not 1, 2 or 3; ids 6 and 8 skip straight to the white
            // background.
            if (deviceTypeId != 6 && deviceTypeId != 8) {
                if (deviceTypeId == 11) {
                    return R.drawable.gradient_mainbg;
                }
                if (deviceTypeId != 16) {
                    // Any id other than 1, 2, 3, 6, 8, 11 or 16, including 0 and negatives, ends
                    // here.
                    return -1;
                }
            }
            return R.drawable.shape_whitebg;
        }
        return R.drawable.gradient_mainbg;
    }

    /**
     * Uses the same grouping as getBackgroundDrawable and getTextColor (1, 2, 3 and 11 versus 6, 8
     * and 16), so all three must change together to stay matched.
     */
    public static int getTileColor(int deviceTypeId) {
        if (deviceTypeId != 1 && deviceTypeId != 2 && deviceTypeId != 3) {
            if (deviceTypeId != 6 && deviceTypeId != 8) {
                if (deviceTypeId == 11) {
                    return R.color.tortavia_main2_personalInfo_tilebg;
                }
                if (deviceTypeId != 16) {
                    return -1;
                }
            }
            return R.color.tortavia_bg_lightgrey;
        }
        return R.color.tortavia_main2_personalInfo_tilebg;
    }

    /**
     * White text goes with the gradient background for 1, 2, 3 and 11, and black text with the
     * white background for 6, 8 and 16.
     */
    public static int getTextColor(int deviceTypeId) {
        if (deviceTypeId != 1 && deviceTypeId != 2 && deviceTypeId != 3) {
            if (deviceTypeId != 6 && deviceTypeId != 8) {
                if (deviceTypeId == 11) {
                    return R.color.white;
                }
                if (deviceTypeId != 16) {
                    return -1;
                }
            }
            return R.color.tortavia_font_black;
        }
        return R.color.white;
    }

    /**
     * Covers only 1, 2, 3, 6, 8, 11 and 16, and ids 2 and 11 share the NFC hint.
     */
    public static int getBindPreProcessHint(int deviceTypeId) {
        switch (deviceTypeId) {
            case 1:
                return R.string.Text_BindDevicePreProcess_Hint_UV;
            case 2:
                return R.string.Text_BindDevicePreProcess_Hint_NFC;
            case 3:
                return R.string.Text_BindDevicePreProcess_Hint_Lemon2;
            case 6:
                return R.string.Text_BindDevicePreProcess_Hint_Classic;
            case 8:
                return R.string.Text_BindDevicePreProcess_Hint_Trink;
            case 11:
                return R.string.Text_BindDevicePreProcess_Hint_NFC;
            case 16:
                return R.string.Text_BindDevicePreProcess_Hint_HRM;
            default:
                // Ids 4, 5, 7, 9, 10 and 17 to 20 have lightup hints elsewhere but no pre-process
                // hint, so they reach here.
                return -1;
        }
    }

    /**
     * Covers the same ids as getBindPreProcessHint, with 2 and 11 again sharing the NFC picture.
     */
    public static int getBandModelDrawable(int deviceTypeId) {
        switch (deviceTypeId) {
            case 1:
                return R.drawable.bandmodel_uv_3x;
            case 2:
                return R.drawable.bandmodel_nfc_3x;
            case 3:
                return R.drawable.bandmodel_sand_3x;
            case 6:
                return R.drawable.clingclassic_assemble_3x;
            case 8:
                return R.drawable.clingtrink_connect_01new_3x;
            case 11:
                return R.drawable.bandmodel_nfc_3x;
            case 16:
                return R.drawable.wear_hrm_3x;
            default:
                return -1;
        }
    }

    /**
     * Covers 1 to 11 and 16 to 20, and 9 and 17 share one hint.
     */
    public static int getLightupScreenHint(int deviceTypeId) {
        switch (deviceTypeId) {
            case 1:
                return R.string.Text_BindDeviceLightupScreenOrGetBlueToothId_Hint_UV;
            case 2:
                return R.string.Text_BindDeviceLightupScreenOrGetBlueToothId_Hint_NFC;
            case 3:
                return R.string.Text_BindDeviceLightupScreenOrGetBlueToothId_Hint_Lemon2;
            case 4:
                return R.string.Text_BindDeviceLightupScreenOrGetBlueToothId_Hint_VOC;
            case 5:
                return R.string.Text_BindDeviceLightupScreenOrGetBlueToothId_Hint_PACE;
            case 6:
                return R.string.Text_BindDeviceLightupScreenOrGetBlueToothId_Hint_Classic;
            case 7:
                return R.string.Text_BindDeviceLightupScreenOrGetBlueToothId_Hint_RAINFLOWER;
            case 8:
                return R.string.Text_BindDeviceLightupScreenOrGetBlueToothId_Hint_Trink;
            case 10:
                return R.string.Text_BindDeviceLightupScreenOrGetBlueToothId_Hint_GOPAY;
            case 11:
                return R.string.Text_BindDeviceLightupScreenOrGetBlueToothId_Hint_BAND3_COLOR;
            case 16:
                return R.string.Text_BindDeviceLightupScreenOrGetBlueToothId_Hint_HRM;
            case 9:
                // intentional fall-through
            case 17:
                return R.string.Text_BindDeviceLightupScreenOrGetBlueToothId_Hint_GOGPS;
            case 18:
                return R.string.Text_BindDeviceLightupScreenOrGetBlueToothId_Hint_Thermo;
            case 19:
                return R.string.Text_BindDeviceLightupScreenOrGetBlueToothId_Hint_ETETH07;
            case 20:
                return R.string.Text_BindDeviceLightupScreenOrGetBlueToothId_Hint_Peak;
            default:
                // Besides negatives and ids above 20, this catches 12 to 15.
                return -1;
        }
    }

    /**
     * Several ids share a picture: 1 and 2, 8 and 10, 9 and 17, and 18 and 19.
     */
    public static int getLightupScreenDrawable(int deviceTypeId) {
        switch (deviceTypeId) {
            case 1:
                // intentional fall-through
            case 2:
                return R.drawable.bandlightup_uv_nfc_3x;
            case 3:
                return R.drawable.bandlightup_lemon2pay_3x;
            case 4:
                return R.drawable.bandlightup_voc_3x;
            case 5:
                return R.drawable.pace_lightupscreen_new_3x;
            case 6:
                return R.drawable.connectcling_03_3x;
            case 7:
                return R.drawable.rainflowerclick_3x;
            case 8:
                // intentional fall-through
            case 10:
                return R.drawable.clingtrink_connect_02new_3x;
            case 11:
                return R.drawable.aura_lightupscreen_new_3x;
            case 16:
                return R.drawable.gomore_hrm_3x;
            case 9:
                // intentional fall-through
            case 17:
                return R.drawable.clinggolightup_3x;
            case 18:
                // intentional fall-through
            case 19:
                return R.drawable.thermo_lightupscreen_new_3x;
            case 20:
                return R.drawable.peak_3x;
            default:
                // Catches 12 to 15 and every id outside 1 to 20.
                return -1;
        }
    }

    /**
     * Covers the same ids as getLightupScreenHint, with 9 and 17 again sharing the GOGPS hint.
     */
    public static int getDeviceListHint(int deviceTypeId) {
        switch (deviceTypeId) {
            case 1:
                return R.string.Text_BindDeviceShowDeviceListAndSelect_Hint_UV;
            case 2:
                return R.string.Text_BindDeviceShowDeviceListAndSelect_Hint_NFC;
            case 3:
                return R.string.Text_BindDeviceShowDeviceListAndSelect_Hint_Lemon2;
            case 4:
                return R.string.Text_BindDeviceShowDeviceListAndSelect_Hint_VOC;
            case 5:
                return R.string.Text_BindDeviceShowDeviceListAndSelect_Hint_PACE;
            case 6:
                return R.string.Text_BindDeviceShowDeviceListAndSelect_Hint_Classic;
            case 7:
                return R.string.Text_BindDeviceShowDeviceListAndSelect_Hint_RAINFLOWER;
            case 8:
                return R.string.Text_BindDeviceShowDeviceListAndSelect_Hint_Trink;
            case 10:
                return R.string.Text_BindDeviceShowDeviceListAndSelect_Hint_GOPAY;
            case 11:
                return R.string.Text_BindDeviceShowDeviceListAndSelect_Hint_BAND3_COLOR;
            case 16:
                return R.string.Text_BindDeviceShowDeviceListAndSelect_Hint_HRM;
            case 9:
                // intentional fall-through
            case 17:
                return R.string.Text_BindDeviceShowDeviceListAndSelect_Hint_GOGPS;
            case 18:
                return R.string.Text_BindDeviceShowDeviceListAndSelect_Hint_Thermo;
            case 19:
                return R.string.Text_BindDeviceShowDeviceListAndSelect_Hint_ETETH07;
            case 20:
                return R.string.Text_BindDeviceShowDeviceListAndSelect_Hint_Peak;
            default:
                return -1;
        }
    }

    /**
     * Unlike the neighbouring hint lookups, this one has no case for id 16, so 16 yields -1.
     */
    public static int getConnectingHint(int deviceTypeId) {
        switch (deviceTypeId) {
            case 1:
                return R.string.Text_BindDeviceConnectingDevice_Hint_UV;
            case 2:
                return R.string.Text_BindDeviceConnectingDevice_Hint_NFC;
            case 3:
                return R.string.Text_BindDeviceConnectingDevice_Hint_Lemon2;
            case 4:
                return R.string.Text_BindDeviceConnectingDevice_Hint_VOC;
            case 5:
                return R.string.Text_BindDeviceConnectingDevice_Hint_PACE;
            case 6:
                return R.string.Text_BindDeviceConnectingDevice_Hint_Classic;
            case 7:
                return R.string.Text_BindDeviceConnectingDevice_Hint_RAINFLOWER;
            case 8:
                return R.string.Text_BindDeviceConnectingDevice_Hint_Trink;
            case 10:
                return R.string.Text_BindDeviceConnectingDevice_Hint_GOPAY;
            case 11:
                return R.string.Text_BindDeviceConnectingDevice_Hint_BAND3_COLOR;
            case 9:
                // intentional fall-through
            case 17:
                return R.string.Text_BindDeviceConnectingDevice_Hint_GOGPS;
            case 18:
                return R.string.Text_BindDeviceConnectingDevice_Hint_Thermo;
            case 19:
                return R.string.Text_BindDeviceConnectingDevice_Hint_ETETH07;
            case 20:
                return R.string.Text_BindDeviceConnectingDevice_Hint_Peak;
            default:
                // Catches 16 and 12 to 15, as well as ids outside 1 to 20.
                return -1;
        }
    }

    /**
     * Covers the same ids as getLightupScreenHint, including 16.
     */
    public static int getConnectSuccessHint(int deviceTypeId) {
        switch (deviceTypeId) {
            case 1:
                return R.string.Text_BindDeviceConnectSuccess_Hint_UV;
            case 2:
                return R.string.Text_BindDeviceConnectSuccess_Hint_NFC;
            case 3:
                return R.string.Text_BindDeviceConnectSuccess_Hint_Lemon2;
            case 4:
                return R.string.Text_BindDeviceConnectSuccess_Hint_VOC;
            case 5:
                return R.string.Text_BindDeviceConnectSuccess_Hint_PACE;
            case 6:
                return R.string.Text_BindDeviceConnectSuccess_Hint_Classic;
            case 7:
                return R.string.Text_BindDeviceConnectSuccess_Hint_RAINFLOWER;
            case 8:
                return R.string.Text_BindDeviceConnectSuccess_Hint_Trink;
            case 10:
                return R.string.Text_BindDeviceConnectSuccess_Hint_GOPAY;
            case 11:
                return R.string.Text_BindDeviceConnectSuccess_Hint_BAND3_COLOR;
            case 16:
                return R.string.Text_BindDeviceConnectSuccess_Hint_HRM;
            case 9:
                // intentional fall-through
            case 17:
                return R.string.Text_BindDeviceConnectSuccess_Hint_GOGPS;
            case 18:
                return R.string.Text_BindDeviceConnectSuccess_Hint_Thermo;
            case 19:
                return R.string.Text_BindDeviceConnectSuccess_Hint_ETETH07;
            case 20:
                return R.string.Text_BindDeviceConnectSuccess_Hint_Peak;
            default:
                return -1;
        }
    }

    /**
     * Returns 1 for 1, 2, 3, 4, 5, 9, 11, 17, 18 and 19, and 0 for 6, 7, 8 and 20. Id 10 returns
     * -1 explicitly, the same value that 16 and unknown ids get, so callers cannot tell them
     * apart.
     */
    public static int getConnectMode(int deviceTypeId) {
        switch (deviceTypeId) {
            case 1:
                // intentional fall-through
            case 2:
                // intentional fall-through
            case 3:
                // intentional fall-through
            case 9:
                // intentional fall-through
            case 17:
                // Ids 4, 5, 11, 18 and 19 return this same 1 through separate cases.
                return 1;
            case 4:
                // intentional fall-through
            case 5:
                return 1;
            case 6:
                // intentional fall-through
            case 7:
                // intentional fall-through
            case 8:
                return 0;
            case 10:
                return -1;
            case 11:
                return 1;
            case 18:
                // intentional fall-through
            case 19:
                return 1;
            case 20:
                return 0;
        }
        return -1;

    }

    /**
     * Returns 1 for 1, 2, 3, 4 and 7, 2 only for 5, and 0 for 6, 8, 9, 11 and 16 to 20; ids 10 and
     * 12 to 15 fall through to -1.
     */
    public static int getDataType(int deviceTypeId) {
        switch (deviceTypeId) {
            case 1:
                // intentional fall-through
            case 2:
                // intentional fall-through
            case 3:
                // intentional fall-through
            case 4:
                // intentional fall-through
            case 7:
                return 1;
            case 5:
                return 2;
            case 6:
                // intentional fall-through
            case 8:
                // intentional fall-through
            case 9:
                // intentional fall-through
            case 11:
                // intentional fall-through
            case 16:
                // intentional fall-through
            case 17:
                // intentional fall-through
            case 18:
                // intentional fall-through
            case 19:
                // intentional fall-through
            case 20:
                return 0;
        }

        return -1;

    }


}
