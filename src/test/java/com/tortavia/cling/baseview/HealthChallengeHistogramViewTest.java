/*
 * Builds one column per level from a profile whose four scores and cardio level are set by hand,
 * and checks each column's score text and its level name's alpha.
 */
package com.tortavia.cling.baseview;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.model.HealthChallengeColors;
import com.tortavia.clingsdk.model.UserProfile2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The health challenge screen's four columns: each shows its level's score, and only the user's level is lit. */
@RunWith(RobolectricTestRunner.class)
public class HealthChallengeHistogramViewTest {

    @Test
    public void eachColumnShowsItsScoreAndOnlyTheUsersLevelIsLit() {
        UserProfile2 profile = new UserProfile2();
        profile.healthScore.beginnerScore = 120;
        profile.healthScore.normalScore = 340;
        profile.healthScore.activeScore = 560;
        profile.healthScore.hardScore = 780;
        profile.healthScore.cardioLevel = 2;
        HealthChallengeColors colors = new HealthChallengeColors();
        // Indexed by level to mirror the four profile fields above, so level 0 expects "120" and
        // level 3 expects "780".
        int[] scores = {120, 340, 560, 780};
        for (int level = 0; level < 4; level++) {
            HealthChallengeHistogramView column = new HealthChallengeHistogramView(
                    RuntimeEnvironment.getApplication(), null, colors, profile, level);
            TextView score = column.findViewById(R.id.Txtv_HealthChallenge_HistogramScoreNum);
            TextView name = column.findViewById(R.id.Txtv_HealthChallenge_HistogramLevel);
            assertEquals(String.valueOf(scores[level]), score.getText().toString());
            // With cardioLevel 2, only level 2 expects alpha 1, and levels 0, 1 and 3 expect 0.2,
            // each compared within 0.001.
            assertEquals(level == 2 ? 1f : 0.2f, name.getAlpha(), 0.001f);
        }
    }
}
