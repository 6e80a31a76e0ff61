/*
 * Builds fixed file paths and a file Uri once, when the class is first loaded, under the app's
 * external files directory. GeoUtil.appContext must be set before first use. The three key fields
 * are plain string constants.
 */
package com.tortavia.clingsdk.util;

import android.net.Uri;

import java.io.File;

public class PathConstants {
    public static final String tempFacePath;
    public static final String geheatPath;
    public static final Uri tempFaceUri;
    public static String idKey;
    public static String socialTipViewTypeKey;
    public static String socialTipCheckIdKey;

    static {
        // getExternalFilesDir(null) is resolved separately for each path.
        tempFacePath = GeoUtil.appContext.getExternalFilesDir(null).getAbsolutePath() + "/tempface.png";
        geheatPath = GeoUtil.appContext.getExternalFilesDir(null).getAbsolutePath() + "/geheat.png";
        tempFaceUri = Uri.fromFile(new File(tempFacePath).getAbsoluteFile());
        idKey = "id";
        socialTipViewTypeKey = "STRING_SOCIAL_TIP_LIST_VIEW_TYPE";
        socialTipCheckIdKey = "STRING_SOCIAL_TIP_LIST_CHECK_ID";
    }
}
