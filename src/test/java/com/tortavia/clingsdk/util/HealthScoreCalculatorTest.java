/*
 * Checks HealthScoreCalculator's step, sleep and calorie scores against daily goals saved for user
 * 21.
 */
package com.tortavia.clingsdk.util;

import static org.junit.Assert.assertEquals;

import com.tortavia.clingsdk.ClingSdk;
import com.tortavia.clingsdk.model.UserProfile2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HealthScoreCalculatorTest {

    /** The signed-in user is process state: later tests must not inherit this one's. */
    @After
    public void tearDown() {
        AppState.getInstance().setCachedUserInfo(null);
    }

    /** Scores are percents of the user's daily goals; percents stop at 100. */
    @Test
    public void scoresFollowTheDailyGoals() {
        ClingSdk.init(RuntimeEnvironment.getApplication(), null, null);
        AppState.getInstance().getCachedUserInfo().userId = 21;
        // Goals are 8000 steps, 2000 calories and 8 hours of sleep given in seconds.
        ClingSharedPreferenceUtil.getInstance().saveDailyGoals(8000, 2000, 8 * 3600);
        UserProfile2 user = AppState.getInstance().getCachedUserInfo();

        // 4000 of 8000 steps gives 50.
        assertEquals(50f, HealthScoreCalculator.getStepScore(user, 4000), 0.01f);
        // 720 minutes against the 480-minute goal gives 150, so the score is not capped; the
        // percent below stops at 100.
        assertEquals(150f, HealthScoreCalculator.getSleepScore(user, 720), 0.01f);
        assertEquals(100f, HealthScoreCalculator.getSleepPercent(user, 720), 0.01f);
        // 500 of 2000 calories gives 25.
        assertEquals(25f, HealthScoreCalculator.getCalorieScore(user, 500), 0.01f);
    }
}
