/*
 * Silences the ringer and later puts back the mode it replaced, only on devices where one of the
 * seven GeoUtil model checks is true. silenceRinger saves the current mode in savedRingerMode
 * before switching to silent; restoreRinger writes that mode back and resets the field to -1.
 */
package com.tortavia.clingsdk.util.ringer;

import android.content.Context;
import android.media.AudioManager;

import com.tortavia.clingsdk.util.GeoUtil;

public class RingerHelper {

    // ringer mode saved by silenceRinger, -1 when nothing is saved
    private static int savedRingerMode = -1;

    public static void silenceRinger(Context context){
        if (GeoUtil.isFirstSilentModel() || GeoUtil.isSecondSilentModel() || GeoUtil.isThirdSilentModel() || GeoUtil.isFourthSilentModel() || GeoUtil.isFifthSilentModel() || GeoUtil.isSixthSilentModel() || GeoUtil.isSeventhSilentModel()) {
            savedRingerMode = getRingerMode(context);
            setRingerMode(context, AudioManager.RINGER_MODE_SILENT);
        }
    }

    private static void setRingerMode(Context context, int ringerMode) {
        // -1 means nothing is saved, so restoreRinger without an earlier silenceRinger changes
        // nothing.
        if (ringerMode != -1){
            ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(ringerMode);
        }
    }

    public static void restoreRinger(Context context){
        if (GeoUtil.isFirstSilentModel() || GeoUtil.isSecondSilentModel() || GeoUtil.isThirdSilentModel() || GeoUtil.isFourthSilentModel() || GeoUtil.isFifthSilentModel() || GeoUtil.isSixthSilentModel() || GeoUtil.isSeventhSilentModel()) {
            setRingerMode(context, savedRingerMode);
            savedRingerMode = -1;
        }
    }

    private static int getRingerMode(Context context) {
        return ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }
}
