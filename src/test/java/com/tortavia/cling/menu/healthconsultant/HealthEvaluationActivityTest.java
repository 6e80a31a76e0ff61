/*
 * Answers the whole health evaluation from home: the challenge page starts the evaluation main
 * page, whose button starts the exam, and the 30 answered pages upload a score to the server
 * profile. The main page is then paused and resumed and must show that score and its
 * last-evaluation block.
 */
package com.tortavia.cling.menu.healthconsultant;

import static com.tortavia.cling.map.MapTestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.map.MapTestSession;
import com.tortavia.cling.menu.SignedInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The 30 questions of the health evaluation are answered; the score is uploaded and then shown. */
@RunWith(RobolectricTestRunner.class)
public class HealthEvaluationActivityTest {
    private MapTestSession session;

    @Before
    public void signIn() throws Exception {
        session = new MapTestSession();
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void answeredExamUploadsTheScore() throws Exception {
        // home -> health challenge -> its evaluation
        Activity home = session.home();
        SignedInApp.tap(home.findViewById(R.id.Txtv_Main2_HealthItemsTitle));
        Activity challenge = MapTestSession.follow(home);
        SignedInApp.tap(challenge.findViewById(R.id.Txtv_NewHealChallengeV2_Assessment));
        ActivityController<HealthEvaluationActivity> main =
                Robolectric.buildActivity(HealthEvaluationActivity.class, shadowOf(challenge).getNextStartedActivity()).setup();
        View evaluate = main.get().findViewById(R.id.Btn_HealthEvaluationMain_EvaluateNow);
        // the button answers once the user's last score (none yet) has come
        Intent next = waitFor(() -> {
            // Tapped again on each poll until a start intent appears, since the button acts only
            // once the last score has come.
            SignedInApp.tap(evaluate);
            return shadowOf(main.get()).getNextStartedActivity();
        });
        // The exam is built from the intent the evaluation page started.
        HealthEvaluationExamActivity exam = Robolectric.buildActivity(HealthEvaluationExamActivity.class, next).setup().get();

        SignedInApp.tap(exam.findViewById(R.id.Btn_HealthEvaluationExam_BeginExam));
        ListView answers = exam.findViewById(R.id.Lstv_HealthEvaluationExam_AnswerList);
        for (int page = 0; page < 30; page++) {
            // Picks the item at position 1, the second answer, on each of the 30 pages, then moves
            // on.
            answers.performItemClick(null, 1, 1);
            SignedInApp.tap(exam.findViewById(R.id.Btn_HealthEvaluationExam_NextQuestion));
        }
        // Any number stored as research_score is taken as the uploaded score.
        Number score = waitFor(() -> (Number) session.server.store.profile(session.userId).get("research_score"));
        waitFor(() -> exam.isFinishing() ? true : null);

        // Paused and resumed so the main page reads the score again; the shown text must equal the
        // stored number's string form.
        main.pause().resume();
        TextView shown = main.get().findViewById(R.id.Txtv_HealthEvaluationMain_HealthEvaluationScore);
        waitFor(() -> shown.getText().toString().equals(String.valueOf(score)) ? true : null);
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.Rlay_HealthEvaluationMain_LastEvaluation).getVisibility());
    }
}
