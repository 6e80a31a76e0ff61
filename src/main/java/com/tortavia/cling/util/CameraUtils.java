package com.tortavia.cling.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.Surface;
import android.widget.ImageView;

import java.util.List;

/**
 * Camera helpers of the indoor share page: the preview's
 * display orientation, the preview size closest to a wanted one, and a still shot shown in an
 * ImageView.
 */
public class CameraUtils {

    /** Degrees the back camera's picture turns to stand upright on the activity's screen. */
    public static int getDisplayOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180
                : rotation == Surface.ROTATION_270 ? 270 : 0;
        return (90 - degrees + 360) % 360;
    }

    /** The size whose aspect is nearest to width x height, the nearest height among equals. */
    public static Camera.Size getOptimalSize(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        double ratio = (double) width / height;
        for (Camera.Size size : sizes) {
            if (best == null || score(size, ratio, height) < score(best, ratio, height)) best = size;
        }
        return best;
    }

    private static double score(Camera.Size size, double ratio, int height) {
        return Math.abs((double) size.width / size.height - ratio) * 10000 + Math.abs(size.height - height);
    }

    /** Takes a picture and shows it upright (mirrored for the front camera) in the view. */
    public static void takePhoto(final Activity activity, final ImageView view, Camera camera, final int cameraId) {
        if (camera == null) return;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                Bitmap shot = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (shot == null) return;
                Matrix matrix = new Matrix();
                matrix.postRotate(getDisplayOrientation(activity));
                if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) matrix.postScale(-1, 1);
                view.setImageBitmap(Bitmap.createBitmap(shot, 0, 0, shot.getWidth(), shot.getHeight(), matrix, true));
            }
        });
    }
}
