package com.tortavia.cling;

import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Throw-away check of the resources part: inflates every layout whose view classes are in the build. */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationCheck {
    @Test
    public void inflatesEveryLayout() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        int ok = 0;
        int skipped = 0;
        List<String> own = java.util.Arrays.asList(new java.io.File("src/main/res/layout").list());
        for (Field f : R.layout.class.getFields()) {
            if (!own.contains(f.getName() + ".xml")) {
                continue;
            }
            try {
                android.view.View v = inflater.inflate(f.getInt(null), new FrameLayout(context), false);
                v.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                        android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.AT_MOST));
                v.layout(0, 0, 480, v.getMeasuredHeight());
                ok++;
            } catch (Throwable e) {
                Throwable c = e;
                while (c.getCause() != null && c.getCause() != c) {
                    c = c.getCause();
                }
                if (c instanceof ClassNotFoundException || c instanceof NoClassDefFoundError) {
                    skipped++;
                    System.out.println("SKIP " + f.getName() + ": " + c.getMessage());
                } else {
                    failed.add(f.getName() + ": " + e + " <- " + c);
                }
            }
        }
        for (String s : failed) {
            System.out.println("FAIL " + s);
        }
        System.out.println("inflated " + ok + ", skipped " + skipped + ", failed " + failed.size());
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
