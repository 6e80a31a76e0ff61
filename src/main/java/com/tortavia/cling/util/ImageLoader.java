/*
 * Loads images for RecyclingImageViews from an in-memory LRU cache, from full, thumbnail and round
 * files in an on-disk cache, or by queuing a download through the network service. addImageRequest
 * escapes the URL, detaches the view from any request for another URL, and starts an
 * ImageLoadTask. That task registers or updates an ImageRequest in the shared pending set, then
 * notifies the listener of an LRU hit, passes it an open disk stream, or queues a download.
 * loadImage finds the request by URL, decodes a bitmap and posts the display and caching step to
 * the UI thread. Static helpers map URLs to cache file names and start camera, crop and gallery
 * activities with request codes 1000 to 1003.
 */
package com.tortavia.cling.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.tortavia.cling.util.imagecache.CacheEntry;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.util.AndroidVersion;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.PathConstants;
import com.tortavia.clingsdk.util.PermissionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Image loading, downloading and caching helpers, plus camera, crop and gallery intents.
 */

public class ImageLoader extends GeoUtil {
    /**
     * Both prefixes go in front of the name from toCacheFileName, and all three variants share one
     * directory, so the prefix alone keeps them apart. The round prefix begins with the thumbnail
     * prefix, so a match on the thumbnail prefix also matches round files.
     */
    public static String thumbnailPrefix = "cling_image_thumbnail_";
    public static String roundThumbnailPrefix = "cling_image_thumbnail_round_";
    private static String TAG = "l";

    public static final int defaultSize = ClingCommonUtil.dpToPx(200);

    private ClingNetWorkService networkService;
    /**
     * Fade length in milliseconds, passed to TransitionDrawable.startTransition.
     */
    private static int fadeDuration = 200;
    /**
     * Set once by the static block and left null if no application instance exists when the class
     * loads. It is passed as is to each CacheEntry built in loadImage.
     */
    private static Resources resources;

    /**
     * Taken from ImageCacheManager's pendingLoaders, not created here, so every ImageLoader shares
     * one pending set. Each access in this class synchronizes on it.
     */
    private Set<ImageRequest> requests;

    static {
        // Runs once, when the class is first loaded.
        ClingApp app = ClingApp.getInstance();
        if (app != null) {
            resources = app.getResources();
        }
    }

    /**
     * One view's pending load, kept in the shared set and looked up by URL. Its view is set to
     * null when that view is given a different URL, and loadImage then returns without drawing.
     */
    public class ImageRequest {
        public String url;
        public RecyclingImageView view;
        public boolean animate;
        public boolean useThumbnail;
        public boolean useRound;
        public int backgroundColor;
        /**
         * Ordinal of ImageView.ScaleType, or negative to leave the view's scale type alone
         * (applyScaleType skips st < 0).
         */
        public int scaleType;

        public ImageRequest(RecyclingImageView view, String url, boolean useThumbnail, boolean useRound) {
            this.view = view;
            this.url = url;
            this.useThumbnail = useThumbnail;
            this.useRound = useRound;
            animate = false;
            backgroundColor = 0;
        }
    }

    /**
     * The service may be null, and then ImageLoadTask queues no downloads and serves only LRU and
     * disk hits.
     */
    public ImageLoader(ClingNetWorkService service) {
        LogUtil.setTag(TAG);
        requests = ImageCacheManager.getInstance().pendingLoaders;
        networkService = service;
    }

    /**
     * Reads the ORIENTATION column of the first row as text. It returns 0 when the cursor is null
     * or empty, when the column is missing, or when the value is null or empty. A value of "90"
     * gives 90, and a non-numeric value makes Integer.parseInt throw to the caller.
     */
    public static int getImageOrientation(Uri imageFileUri, ContentResolver cr) {
        int imageOrientation = 0;
        Cursor cursor = cr.query(imageFileUri, null, null, null, null);
        if (cursor != null) {
            int col = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            String nameString = cursor.moveToFirst() && col >= 0 ? cursor.getString(col) : null;
            cursor.close();

            if (nameString != null && nameString.length() > 0) {
                imageOrientation = Integer.parseInt(nameString);
            }
        }
        return imageOrientation;
    }

    /**
     * On success the rotated copy is returned and the source is recycled, so callers must stop
     * using the bitmap they passed in. On OutOfMemoryError or any other exception the source is
     * returned unrecycled. Bitmap.createBitmap can return the source itself, and the identity
     * check then keeps it from being recycled.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotationAngleDegree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngleDegree);

        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError ex) {
        } catch (Exception ex) {
        }

        if (bmp == null) {
            bmp = bitmap;
        }
        if (bitmap != bmp) {
            bitmap.recycle();
        }
        return bmp;
    }

    /**
     * Decodes a raw resource at ARGB_8888 and wraps it in a CacheEntry. It returns null on
     * IOException.
     */
    public static BitmapDrawable loadRawDrawable(Context context, int resId) {
        BitmapDrawable image = null;
        try {
            InputStream is = context.getResources().openRawResource(resId);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inInputShareable = true;
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();

            image = new CacheEntry(context.getResources(), bitmap);
        } catch (IOException ex) {
        }
        return image;
    }

    /**
     * Scans values() for a matching ordinal. A number with no match, such as 99, falls back to
     * CENTER_CROP.
     */
    private ScaleType toScaleType(int st) {
        ScaleType type = ScaleType.CENTER_CROP;
        for (ScaleType type2 : ScaleType.values()) {
            if (st == type2.ordinal())
                type = type2;
        }
        return type;
    }

    /**
     * Builds the path from the cleaned URL, and bRound wins over bThumb. It returns null for a
     * null URL or a file that cannot be opened, since FileNotFoundException is an IOException. The
     * caller owns the returned stream and must close it.
     */
    public static InputStream openCachedStream(String url, boolean bThumb, boolean bRound) {
        if (url != null) {
            String fileName = toCacheFileName(url);
            LogUtil.debug(TAG, "loadImageFromDisk: bThumb=" + bThumb + ", url: " + url);
            String filePath;
            if (bRound) {
                filePath = getRoundCacheFilePath(fileName);
            } else if (bThumb) {
                filePath = getThumbnailFilePath(fileName);
            } else {
                filePath = getCacheFilePath(fileName);
            }
            try {
                InputStream it = new FileInputStream(filePath);
                return it;
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Creates the directory on first use, and every path helper below comes through here. The name
     * is appended with no separator of its own, and the result of mkdirs is not checked.
     */
    public static String getCacheDir() {
        String dirPath = ClingCommonUtil.getAppFilesDir() + "imgcache";
        File f = new File(dirPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        return dirPath;
    }

    /**
     * From Android N, file URIs in intents sent to other apps are rejected. The camera target is
     * then a FileProvider content URI whose authority is the package name plus ".fileprovider".
     */
    public static void takePhoto(Activity act) {
        Uri uri = PathConstants.tempFaceUri;
        if (AndroidVersion.isAndroidN()) {
            File file = new File(PathConstants.tempFacePath);
            file = file.getAbsoluteFile();
            uri = FileProvider.getUriForFile(act,
                    ClingApp.getInstance().getPackageName() + ".fileprovider",
                    file);
        }
        launchCamera(act, uri);
    }

    /**
     * Returns with nothing started when either permission check fails. The result arrives in
     * onActivityResult with request code 1000, and a missing camera app is caught and logged.
     */
    public static void launchCamera(Activity act, Uri srcuri) {
        if (!PermissionUtil.checkPermission(act, Manifest.permission.READ_EXTERNAL_STORAGE))
            return;
        if (!PermissionUtil.checkPermission(act, Manifest.permission.CAMERA))
            return;

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        LogUtil.debug(TAG, "xiaomi enter 01");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, srcuri);
        if (AndroidVersion.isAndroidN()) {
            // Grants the receiving app read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            act.startActivityForResult(intent, 1000);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Starts the system crop action on srcUri. The aspect ratio and the output size are both wid
     * by hei, and the result is written as PNG to dstUri and not returned as data. The result
     * comes back with request code 1001. Unlike launchCamera, ActivityNotFoundException is not
     * caught here and reaches the caller.
     */
    public static void startCrop(Activity act, Uri srcUri, Uri dstUri, int wid, int hei) {
        LogUtil.debug(TAG, "startImageCropActivity srcuri is " + srcUri.toString());
        LogUtil.debug(TAG, "startImageCropActivity dsturi is " + dstUri.toString());
        LogUtil.debug(TAG, "VersionUtil is " + Build.VERSION.SDK_INT);
        LogUtil.debug(TAG, "getExternalFilesDir is " + act.getExternalFilesDir(null));
        LogUtil.debug(TAG, "getExternalFilesDirs is " + act.getExternalFilesDirs(null));

        Intent intent = new Intent("com.android.camera.action.CROP");
        if (AndroidVersion.isAndroidN()) {
            // 将得到的uri授权给cropimg操作
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 授权用于裁剪操作
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(srcUri, "image/*");
        intent.putExtra("crop", "true");

        // wid 300 and hei 200 give a 3:2 crop box and a 300 by 200 output.
        intent.putExtra("aspectX", wid);
        intent.putExtra("aspectY", hei);

        intent.putExtra("outputX", wid);
        intent.putExtra("outputY", hei);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, dstUri);
        intent.putExtra("return-data", false);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true);

        act.startActivityForResult(intent, 1001);
    }

    /**
     * Opens the gallery picker over external images. reset chooses request code 1002 and false
     * chooses 1003, so onActivityResult can tell the two uses apart. It returns silently when the
     * read permission check fails.
     */
    public static void pickImage(Activity act, boolean reset) {
        if (!PermissionUtil.checkPermission(act, Manifest.permission.READ_EXTERNAL_STORAGE))
            return;

        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_PICK);
        i.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (reset) {
            act.startActivityForResult(i, 1002);
        } else {
            act.startActivityForResult(i, 1003);
        }
    }

    /**
     * A negative st leaves the view unchanged. For MATRIX it scales both axes by view width over
     * bitmap width, so the image fills the width. A 400 px wide view and a 200 px bitmap give a
     * factor of 2.0 on both axes.
     */
    private void applyScaleType(ImageView imgView, int st, int bmpWidth, int bmpHeight) {
        if (st >= 0) {
            ScaleType type = toScaleType(st);
            imgView.setScaleType(type);
            if (type.equals(ScaleType.MATRIX)) {
                Matrix matrix = imgView.getMatrix();
                if (matrix == null) {
                    matrix = new Matrix();
                } else {
                    matrix.reset();
                }
                float factor = (float) imgView.getWidth() / (float) bmpWidth;
                matrix.setScale(factor, factor);
                imgView.setImageMatrix(matrix);
            }
        }
    }

    /**
     * Fills a RelativeLayout with a grid of square image cells. Existing children are reused in
     * order, new ones are added, and extras are removed. prof must be null, a single URL String or
     * an ArrayList of URL strings. Null clears the layout. Each cell gets an image request with
     * both thumbnail and round set to round.
     */
    public static void fillImageGrid(RelativeLayout layout, Object prof, int def_width, int imgWidth, int cols,
                                     ImageLoader imgLoader, Context context, ResponseListener listener, boolean round,
                                     int maxCount) {
        int spacing = ClingCommonUtil.dpToPx(10);
        if (prof == null) {
            layout.removeAllViews();
        } else {
            ArrayList<String> profList = null;
            if (prof instanceof String) {
                profList = new ArrayList<String>();
                profList.add((String) prof);
            } else if (prof instanceof ArrayList<?>) {
                profList = (ArrayList<String>) prof;
            }

            // a single image may use its own width, otherwise all cells use the default width
            int imgSz = imgWidth > 0 && profList.size() == 1 ? imgWidth : def_width;

            // maxCount of zero or less means no limit. Nine URLs with maxCount 4 give four cells.
            int profMaxCount = profList.size();
            if (maxCount > 0 && profMaxCount > maxCount) {
                profMaxCount = maxCount;
            }

            for (int i = 0; i < profMaxCount; i++) {
                RecyclingImageView imgv;
                int pos_x;
                int pos_y;
                // Reused children get only a new size and keep the margins from when they were
                // added. Every child must be a RecyclingImageView.
                if (i < layout.getChildCount()) {
                    imgv = (RecyclingImageView) layout.getChildAt(i);
                    RelativeLayout.LayoutParams paramsExisted = (RelativeLayout.LayoutParams) imgv.getLayoutParams();
                    paramsExisted.width = imgSz;
                    paramsExisted.height = imgSz;
                    imgv.setLayoutParams(paramsExisted);
                } else {
                    imgv = new RecyclingImageView(context);
                    imgv.setScaleType(ScaleType.CENTER_CROP);

                    // Fills row by row. With cols 3, i = 4 is column 1, row 1. With spacing 20 and
                    // imgSz 100 both margins are 20 + 1 × 120 = 140.
                    pos_x = i % cols;
                    pos_y = i / cols;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgSz, imgSz);
                    params.leftMargin = spacing + pos_x * (spacing + imgSz);
                    params.topMargin = spacing + pos_y * (spacing + imgSz);
                    imgv.setLayoutParams(params);
                    layout.addView(imgv);
                }
                String url = profList.get(i);
                imgLoader.addImageRequest(imgv, url, listener, round, round);
            }
            int index = 0;
            // Removes from the end so that lower indices stay valid, leaving exactly profMaxCount
            // children.
            for (index = layout.getChildCount() - 1; index >= profMaxCount; index--) {
                layout.removeViewAt(index);
            }
        }
    }

    public static void fillImageList(RelativeLayout layout, List<UserProfile2> profList, ImageLoader imgLoader,
                                     Context context, ResponseListener listener, int cols, int maxCount) {
        // Same as fillImageListWithView with no name view to show or hide.
        fillImageListWithView(layout, profList, imgLoader, context, listener, cols, maxCount, null);
    }

    /**
     * Collects each profile's avatar URL in order. The list stays null for a null or empty profile
     * list, and fillImageGrid then clears the layout. Cells are 30 dp and round, and imgWidth is
     * 0, so the single-image width override never applies.
     */
    public static void fillImageListWithView(RelativeLayout layout, List<UserProfile2> profList,
                                             ImageLoader imgLoader, Context context, ResponseListener listener,
                                             int cols, int maxCount, View nameLayout) {
        ArrayList<String> fromPicUrls = null;
        if (null != profList) {
            for (UserProfile2 prof : profList) {
                if (null == fromPicUrls)
                    fromPicUrls = new ArrayList<String>();
                fromPicUrls.add(prof.avatar);
            }
        }

        if (nameLayout != null) {
            // The name view is hidden when maxCount is below cols, for example maxCount 3 with
            // cols 5.
            nameLayout.setVisibility(maxCount < cols ? View.GONE : View.VISIBLE);
        }
        fillImageGrid(layout, fromPicUrls, ClingCommonUtil.dpToPx(30), 0, cols, imgLoader, context, listener, true, maxCount);
    }

    /**
     * When animated, fades from a transparent layer to the image over fadeDuration, with the view
     * background set to backgroundColor. Otherwise the bitmap is set directly. The parameter type
     * is RecyclingImageView, so the first instanceof branch runs for any non-null view, and
     * drawable must then be a CacheEntry.
     */
    private void showDrawable(RecyclingImageView imageView, Drawable drawable, boolean bAnimate, int backgroundColor) {
        if (bAnimate) {
            TransitionDrawable transDrawable = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(android.R.color.transparent), drawable});
            imageView.setBackgroundColor(backgroundColor);
            imageView.setImageDrawable(transDrawable);
            transDrawable.startTransition(fadeDuration);
        } else {
            Bitmap bm = null;
            if (imageView instanceof RecyclingImageView) {
                bm = ((CacheEntry) drawable).getBitmap();
            } else if (drawable instanceof BitmapDrawable) {
                bm = ((BitmapDrawable) drawable).getBitmap();
            } else {
                return;
            }
            imageView.setImageBitmap(bm);
        }
    }

    /**
     * Stores the entry under its key while holding the LRU cache lock, and records the key on the
     * entry. loadImage calls this from its UI-thread runnable after the image is shown.
     */
    private void cacheBitmap(String keyActual, CacheEntry ce) {
        synchronized (ImageCacheManager.getInstance().imageLruCache) {
            LogUtil.debug(TAG, "lru cache for %s", keyActual);
            ce.cacheKey = keyActual;
            ce.setRecycled(true);
            ImageCacheManager.getInstance().imageLruCache.put(keyActual, ce);
        }
    }

    /**
     * Returns the entry only if it exists, is not flagged recycled, and has a non-null bitmap that
     * is not recycled. In every other case, a null key included, it returns null. The checks and
     * the return all run under the cache lock.
     */
    public static CacheEntry getCachedDrawable(String key) {
        synchronized (ImageCacheManager.getInstance().imageLruCache) {
            CacheEntry ce = null;
            if (key != null) {
                ce = ImageCacheManager.getInstance().imageLruCache.get(key);
                if (ce != null) {
                    LogUtil.debug(TAG, "get cached bitmapdrawable for " + key + ", got bd: " + ce + ", recycled: " + ce.recycled);
                } else {
                    LogUtil.debug(TAG, "get cached bitmapdrawable for " + key + ", got bd: " + ce);
                }
                if (ce != null && !ce.recycled) {
                    Bitmap bm = ce.getBitmap();
                    if (bm != null && !bm.isRecycled()) {
                        return ce;
                    }
                }
            }
            return null;
        }
    }

    public static String getCacheDirPath() {
        String cacheDirMount = getCacheDir();
        return cacheDirMount + File.separator;
    }

    public static String getThumbnailFilePath(String fileName) {
        return getCacheDirPath() + thumbnailPrefix + fileName;
    }

    /**
     * The round variant sits in the same directory, under roundThumbnailPrefix.
     */
    public static String getRoundCacheFilePath(String fileName) {
        String cacheDirMount = getCacheDirPath() + roundThumbnailPrefix;
        return cacheDirMount + fileName;
    }

    /**
     * Always uses request code 1002.
     */
    public static void pickImageDefault(Activity act) {
        pickImage(act, true);
    }

    /**
     * The key must match exactly the string the entry was cached under. A null key is ignored.
     */
    public static void removeFromCache(String oldImagePath) {
        synchronized (ImageCacheManager.getInstance().imageLruCache) {
            if (oldImagePath != null) {
                ImageCacheManager.getInstance().imageLruCache.remove(oldImagePath);
            }
        }
    }

    public static boolean isImageUrl(String url) {
        if (url == null) {
            return false;
        }
        String temp = new String(url);
        if (temp.contains("http://")) {
            temp.replace("http://", "");
        }
        String[] tokens = temp.split("/");
        if (tokens.length > 0) {
            String filename = tokens[tokens.length - 1];
            filename = filename.toLowerCase(Locale.US);
            return filename.endsWith(".bmp") || filename.endsWith(".png") || filename.endsWith(".jpg") ||
                    filename.endsWith(".jpeg") || filename.endsWith(".gif");
        }

        return false;
    }

    // Strips the scheme and known image hosts, then replaces characters unsafe in file names.
    public static String toCacheFileName(String url) {
        if (url != null) {
            String temp = new String(url);
            if (temp.contains("http://")) {
                String tmp = temp.replace("http://", "");
                temp = tmp;
            }
            if (temp.contains("img-one.example")) {
                String tmp = temp.replace("img-one.example", "");
                temp = tmp;
            }
            if (temp.contains("img-two.example")) {
                String tmp = temp.replace("img-two.example", "");
                temp = tmp;
            }
            temp = temp.replace("/", "_");
            temp = temp.replace(" ", "_");
            temp = temp.replace(":", "_");
            temp = temp.replace("@", "_");
            temp = temp.replace("?", "_");
            temp = temp.replace("\\", "_");
            temp = temp.replace("(", "_");
            temp = temp.replace(")", "_");
            temp = temp.replace("{", "_");
            temp = temp.replace("}", "_");
            temp = temp.replace("[", "_");
            temp = temp.replace("]", "_");
            temp = temp.replace("%", "_");
            return temp;
        } else {
            return null;
        }
    }

    public static String getCacheFilePath(String fileName) {
        String cacheDirMount = getCacheDirPath();
        return cacheDirMount + fileName;
    }

    /**
     * Round takes precedence in openCachedStream, so the thumbnail flag has no effect here.
     */
    public static InputStream openRoundStream(String imgUrl) {
        InputStream inSt = openCachedStream(imgUrl, true, true);
        return inSt;
    }

    public static InputStream openThumbnailStream(String imgUrl) {
        InputStream inSt = openCachedStream(imgUrl, true, false);
        return inSt;
    }

    public static InputStream openFullStream(String imgUrl) {
        InputStream inSt = openCachedStream(imgUrl, false, false);
        return inSt;
    }

    /**
     * Builds the same path as openRoundStream, so true means that call targets an existing file.
     * The two thumbnail and full checks below pair with their open methods the same way.
     */
    public static boolean isRoundImageExists(String url) {
        boolean ret = false;
        if (url != null) {
            String fName = toCacheFileName(url);
            String filePath = getRoundCacheFilePath(fName);
            ret = new File(filePath).exists();
            LogUtil.debug(TAG, "isRoundImageExists %b for path:%s", ret, filePath);
        }
        return ret;
    }

    public static boolean isThumbnailExists(String url) {
        boolean ret = false;
        if (url != null) {
            String fName = toCacheFileName(url);
            String filePath = getThumbnailFilePath(fName);
            ret = new File(filePath).exists();
            LogUtil.debug(TAG, "isImageThumbnailExists %b for path:%s", ret, filePath);
        }
        return ret;
    }

    public static boolean isCacheExists(String url) {
        boolean ret = false;
        if (url != null) {
            String fName = toCacheFileName(url);
            String filePath = getCacheFilePath(fName);
            if (new File(filePath).exists()) {
                ret = true;
            }
        }
        LogUtil.debug(TAG, "isImageCacheExists " + ret);
        return ret;
    }

    /**
     * In the main package, true only for http URLs under the four avatar path prefixes that do not
     * contain "_tracking_". In the alternate package, true for every non-null URL. Otherwise
     * false.
     */
    public static boolean isAvatarUrl(String url) {
        boolean ret = false;
        if (url != null) {
            if (ClingCommonUtil.isPackageMain() &&
                    (url.startsWith("http://img-one.example/pictures/user/avatar/")
                            || url.startsWith("http://img-two.example/pictures/user/avatar/")
                            || url.startsWith("http://img-two.example/pictures/sys/avatar/")
                            || url.startsWith("http://img-one.example/pictures/sys/avatar/"))) {
                if (!url.contains("_tracking_")) {
                    ret = true;
                }
            } else if (ClingCommonUtil.isPackageAlternate()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Shows the image for the request registered under imgPath, and returns that request's view or
     * null. Sources are tried in this order: the LRU cache, the round file when useRound, the
     * thumbnail file when useThumbnail, then inData, or the disk file when inData is null. inData
     * may be an InputStream or a byte array. A supplied stream is closed unused when another
     * source wins. Display and caching run on the UI thread. Without a request, a view or a
     * decoded bitmap it returns without drawing.
     */
    public ImageView loadImage(final Activity act, final String imgPath, Object inData) {
        ImageView imgv = null;
        LogUtil.debug(TAG, "updateImageViewFromWeb() for img: %s", imgPath);
        // The match ignores case, as in findRequestByUrl.
        final ImageRequest request = findRequestByUrl(imgPath);
        if (request != null) {
            try {
                final RecyclingImageView imgView = request.view;
                imgv = imgView;
                if (imgView == null) {
                    return imgv;
                } else {
                    final CacheEntry ce = getCachedDrawable(imgPath);

                    Runnable runnable;
                    Bitmap bm;
                    if (ce != null && !ce.recycled && (bm = ce.getBitmap()) != null && !bm.isRecycled()) {
                        LogUtil.debug(TAG, "hit lru cache for %s", imgPath);
                        // On an LRU hit a supplied stream is not needed and is closed, and a byte
                        // array is ignored.
                        if (inData != null && inData instanceof InputStream) {
                            if (inData != null) {
                                try {
                                    ((InputStream) inData).close();
                                } catch (IOException ex2) {
                                    LogUtil.debug(TAG, "close image stream failed");
                                    ex2.printStackTrace();
                                }
                            }
                        }
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The bitmap size is read when the runnable runs on the UI
                                    // thread, not when it is posted.
                                    applyScaleType(imgView, request.scaleType, ce.getBitmap().getWidth(), ce.getBitmap().getHeight());
                                    showDrawable(imgView, ce, request.animate, request.backgroundColor);
                                    LogUtil.debug(TAG, "Image LRU Cached for %s", imgPath);
                                } catch (RuntimeException ex) {
                                    LogUtil.debug(TAG, "image %s error", request.url);
                                    ex.printStackTrace();
                                }
                            }
                        };
                    } else {
                        Bitmap decodedBmp = null;
                        LogUtil.debug(TAG, "Image decoded for %s", imgPath);
                        InputStream is = null;
                        if (request.useRound && isRoundImageExists(imgPath)) {
                            is = openRoundStream(imgPath);
                            // The round file replaces the supplied stream, so that stream is
                            // closed here to avoid leaking it.
                            if (inData != null && inData instanceof InputStream) {
                                if (inData != null) {
                                    try {
                                        ((InputStream) inData).close();
                                    } catch (IOException ex2) {
                                        ex2.printStackTrace();
                                    }
                                }
                            }
                            LogUtil.debug(TAG, "IS: loadRoundImage for %s", imgPath);
                        } else {
                            if (request.useThumbnail && isThumbnailExists(imgPath)) {
                                is = openThumbnailStream(imgPath);
                                if (inData != null && inData instanceof InputStream) {
                                    if (inData != null) {
                                        try {
                                            ((InputStream) inData).close();
                                        } catch (IOException ex1) {
                                            ex1.printStackTrace();
                                        }
                                    }
                                }
                                LogUtil.debug(TAG, "IS: loadImageThumbnail for %s", imgPath);
                            } else if (inData == null) {
                                if (request.useThumbnail && isThumbnailExists(imgPath)) {
                                    inData = openThumbnailStream(imgPath);
                                } else {
                                    inData = openFullStream(imgPath);
                                }
                                if (inData == null) {
                                    return imgv;
                                } else {
                                    is = (InputStream) inData;
                                }
                            } else if (!(inData instanceof InputStream)) {
                                is = null;
                            } else {
                                is = (InputStream) inData;
                            }
                        }

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888. A 200 by 200
                        // image takes about 80,000 bytes instead of 160,000.
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inPurgeable = true;
                        options.inInputShareable = true;

                        if (is != null) {
                            decodedBmp = BitmapFactory.decodeStream(is, null, options);
                            try {
                                // Every stream chosen above, supplied or opened here, is closed by
                                // this method after decoding.
                                is.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        } else if (inData != null && inData instanceof byte[]) {
                            byte[] byteData = (byte[]) inData;
                            if (request.useRound) {
                                // For round requests the raw bytes are turned into round image
                                // bytes first. A null result stops the load.
                                byteData = ClingCommonUtil.getRoundImageBytes((byte[]) inData);
                                if (byteData == null) {
                                    LogUtil.debug(TAG, "RoundImage data null for %s", imgPath);
                                    return imgv;
                                }
                            }
                            decodedBmp = BitmapFactory.decodeByteArray(byteData, 0, byteData.length, options);
                        }

                        // Data that cannot be decoded leaves the request registered and the view
                        // unchanged.
                        if (decodedBmp == null) {
                            return imgv;
                        } else {
                            final Bitmap bitmap = decodedBmp;
                            runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // The entry is built on the UI thread with the static
                                    // resources, shown, then put in the LRU cache under imgPath.
                                    CacheEntry ce = new CacheEntry(resources, bitmap);
                                    applyScaleType(imgView, request.scaleType, bitmap.getWidth(), bitmap.getHeight());
                                    showDrawable(imgView, ce, request.animate, request.backgroundColor);
                                    cacheBitmap(imgPath, ce);
                                }
                            };
                        }
                    }

                    // All view changes are posted to the UI thread, so the caller may be on a
                    // background thread.
                    act.runOnUiThread(runnable);
                }
            } catch (OutOfMemoryError error1) {
                error1.printStackTrace();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
        return imgv;
    }

    /**
     * Finds a request bound to this view whose URL is null or differs from imgPath, which is the
     * request to detach. If several match, the last one met while iterating the set wins. A null
     * view or URL gives null.
     */
    public ImageRequest findRequestByView(ImageView imgView, String imgPath) {
        ImageRequest request = null;
        if (imgView != null && imgPath != null) {
            synchronized (this.requests) {
                for (ImageRequest rq : requests) {
                    if (rq == null) {
                        continue;
                    }
                    if (rq.view != null && rq.view.equals(imgView)) {
                        if (rq.url == null || !rq.url.equals(imgPath)) {
                            request = rq;
                        }
                    }
                }
            }

        }
        return request;
    }

    /**
     * Returns the first request whose URL equals imgPath, ignoring case. It returns null for a
     * null set or URL.
     */
    public ImageRequest findRequestByUrl(String imgPath) {
        ImageRequest request = null;
        if (requests != null && imgPath != null) {
            synchronized (this.requests) {
                for (ImageRequest rq : requests) {
                    if (rq == null) continue;
                    if (rq.url != null && rq.url.equalsIgnoreCase(imgPath)) {
                        request = rq;
                        break;
                    }
                }
            }
        }
        return request;
    }

    public void addImageRequest(RecyclingImageView imgv, String imgUrl, ResponseListener listener) {
        // Defaults are thumbnail on, round off, background 0 and scale type -1, which keeps the
        // view's own scale type.
        addImageRequest(imgv, imgUrl, listener, true, false, 0);
    }

    public void addImageRequest(RecyclingImageView imgv, String imgUrl, ResponseListener listener, boolean useThumb, boolean useRound) {
        addImageRequest(imgv, imgUrl, listener, useThumb, useRound, 0);
    }

    public void addImageRequest(RecyclingImageView imgv, String imgUrl, ResponseListener listener, boolean useThumb, boolean useRound, int backgroundColor) {
        addImageRequest(imgv, imgUrl, listener, useThumb, useRound, backgroundColor, -1);
    }

    /**
     * Ignores a null view, a null URL and URLs of five characters or fewer. Spaces and square
     * brackets are escaped, so requests and cache names use the escaped form. "a b.png" becomes
     * "a%20b.png", which toCacheFileName turns into "a_20b.png".
     */
    public void addImageRequest(RecyclingImageView imgv, String imgUrl, ResponseListener listener, boolean useThumb, boolean useRound, int backgroundColor, int stype) {
        LogUtil.debug(TAG, "addImageRequest  is in");
        if (imgv != null) {
            LogUtil.debug(TAG, "imgv != null" + imgUrl);
        } else {
            LogUtil.debug(TAG, "imgv == null" + imgUrl);
        }
        if (imgUrl == null || imgv == null || imgUrl.length() <= 5)
            return;

        if (imgUrl.contains(" ")) {
            imgUrl = imgUrl.replace(" ", "%20");
        }
        if (imgUrl.contains("[")) {
            imgUrl = imgUrl.replace("[", "%5b");
        }
        if (imgUrl.contains("]")) {
            imgUrl = imgUrl.replace("]", "%5d");
        }
        LogUtil.debug(TAG, "add image request for: " + imgUrl);
        // detach the view from a previous request for another url
        ImageRequest request = findRequestByView(imgv, imgUrl);
        if (request != null) {
            // With its view cleared, the old request no longer draws into this view. Clearing the
            // drawable keeps the previous image from showing while the new one loads.
            request.view = null;
            imgv.setImageDrawable(null);
        }

        // Positional parameters, whose order must match the casts in doInBackground.
        Object[] params = new Object[7];
        params[0] = imgv;
        params[1] = imgUrl;
        params[2] = listener;
        params[3] = useThumb;
        params[4] = useRound;
        params[5] = backgroundColor;
        params[6] = stype;
        // AsyncTask.execute runs tasks one at a time on a shared background thread on modern
        // Android versions.
        new ImageLoadTask().execute(params);
    }

    /**
     * Runs on a background thread. It registers or updates the request, then reports an LRU hit to
     * the listener with a null stream, passes an open disk stream, or queues a download.
     * Everything after the lookup runs while holding the lock on the shared set, so that lock is
     * held through the disk checks and the download queueing.
     */
    public class ImageLoadTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {
            final RecyclingImageView imgv = (RecyclingImageView) params[0];
            final String imgUrl = (String) params[1];
            final ResponseListener listener = (ResponseListener) params[2];
            boolean useThumb = (Boolean) params[3];
            boolean useRound = (Boolean) params[4];
            int backgroundColor = (Integer) params[5];
            int stype = (Integer) params[6];
            ImageRequest request = findRequestByUrl(imgUrl);
            final UploadRequest uploadRequest = new UploadRequest(imgUrl, listener);
            synchronized (requests) {
                // A request already registered for this URL, matched ignoring case, is moved to
                // this view with the new options. Its animate flag is left as it was.
                if (request == null) {
                    request = new ImageRequest(imgv, imgUrl, useThumb, useRound);
                    request.backgroundColor = backgroundColor;
                    request.scaleType = stype;
                    requests.add(request);
                } else {
                    request.view = imgv;
                    request.useThumbnail = useThumb;
                    request.useRound = useRound;
                    request.backgroundColor = backgroundColor;
                    request.scaleType = stype;
                }

                CacheEntry ce = getCachedDrawable(imgUrl);
                if (ce != null && !ce.recycled) {
                    Bitmap bm = ce.getBitmap();
                    if (bm != null && !bm.isRecycled()) {
                        if (listener != null) {
                            // A null stream tells the listener the bitmap is already in the LRU
                            // cache.
                            listener.onFileDownloadResponse(uploadRequest, null);
                        }
                        return null;
                    }
                }

                InputStream is;
                // Only the thumbnail and full files are checked here, not the round file.
                if (useThumb && isThumbnailExists(imgUrl)) {
                    is = openThumbnailStream(imgUrl);
                } else if (isCacheExists(imgUrl)) {
                    is = openFullStream(imgUrl);
                } else {
                    is = null;
                }

                // The listener receives the open stream and is not expected to return it. This
                // method closes it only when there is no listener.
                if (is != null) {
                    if (listener != null) {
                        listener.onFileDownloadResponse(uploadRequest, is);
                    } else {
                        try {
                            is.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    return null;
                }
                // With no network service nothing is queued, and the request stays in the set.
                if (networkService != null) {
                    LogUtil.debug(TAG, "start image file downloading...: %s", uploadRequest.url);
                    networkService.addFileDownloadRequest(uploadRequest, useThumb);
                }
            }

            return null;
        }
    }
}
