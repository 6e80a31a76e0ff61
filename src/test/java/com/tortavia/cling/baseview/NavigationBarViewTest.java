/*
 * Drives a NavigationBarView by calling performClick on its child views and records, in order,
 * which listener callbacks fire, including while the bar is locked.
 */
package com.tortavia.cling.baseview;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationBarViewTest {

    /**
     * JUnit creates a new instance for each test, so each test starts with an empty log and a
     * fresh bar.
     */
    private final List<String> calls = new ArrayList<>();
    private final NavigationBarView bar = new NavigationBarView(RuntimeEnvironment.getApplication());

    /**
     * Relies on the back button being child 0 of the bar.
     */
    private TextView backButton() {
        return (TextView) bar.getChildAt(0);
    }

    /**
     * Relies on child 3 being a group whose first child is the right-hand text.
     */
    private View rightText() {
        return ((ViewGroup) bar.getChildAt(3)).getChildAt(0);
    }

    @Test
    public void routesBackAndRightClicksToTheListener() {
        bar.setNavigationBarListener(new NavigationBarView.NavigationBarListener() {
            @Override public void onBackClick() { calls.add("back"); }
            @Override public void onText1Click() { calls.add("right"); }
        });
        bar.setNavRightText(android.R.string.ok);
        backButton().performClick();
        rightText().performClick();
        assertEquals(List.of("back", "right"), calls);
        assertEquals(View.VISIBLE, rightText().getVisibility());
        // Once right text is set, the right image is expected to be hidden, so only one of the two
        // shows.
        assertEquals(View.GONE, bar.getNavRightImageView().getVisibility());
    }

    @Test
    public void lockedBackIsIgnoredUntilUnlocked() {
        bar.setNavigationBarListener(new NavigationBarView.NavigationBarListener() {
            @Override public void onBackClicked() { calls.add("back"); }
        });
        // While the bar is locked the click below must log nothing, so only the click after
        // unlocking appears.
        bar.setNavLocked(true);
        backButton().performClick();
        bar.setNavLocked(false);
        backButton().performClick();
        assertEquals(List.of("back"), calls);
    }
}
