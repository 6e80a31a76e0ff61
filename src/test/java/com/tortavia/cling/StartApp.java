package com.tortavia.cling;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: boots the app the way Android does from the manifest (the
 * application, then the launcher activity, then each screen that it opens itself), saves a PNG of
 * each window under target/start/ and prints the texts shown. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    static final String[] START_PATH = {
            "com.tortavia.cling.util.ClingApp",
            "com.tortavia.cling.login.StartupActivity",
            "com.tortavia.cling.login.LogInActivity",
            "com.tortavia.cling.MainActivity",
    };

    @Test
    public void start() throws Exception {
        List<String> missing = new ArrayList<>();
        for (String name : START_PATH) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                missing.add(name);
            }
        }
        if (!missing.isEmpty()) {
            System.out.println("The start path is not in the build yet; still left out: " + missing);
            return;
        }
        new java.io.File("target/start").mkdirs();
        Intent next = new Intent().setClassName("com.tortavia.cling", START_PATH[1]);
        for (int screen = 1; next != null && screen <= 5; screen++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            View root = activity.getWindow().getDecorView().getRootView();
            System.out.println("== screen " + screen + ": " + type.getName());
            printTexts(root);
            save(root, "target/start/" + screen + "-" + type.getSimpleName() + ".png");
            next = org.robolectric.Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void save(View root, String path) throws Exception {
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + path);
    }
}
