/*
 * Runs a 30-page health questionnaire: an intro panel shows the cached user's avatar, name, age
 * and gender, and the Begin button swaps it for the exam panel. Each page is drawn by showPage as
 * a single-choice list (an icon marks the chosen row) or a multiple-choice list (checkboxes), and
 * all of them share one row list, listData. Next records the page's score into a HealthScore model
 * and remembers the choice in scores, so Back can restore it. After page 29 the total is uploaded,
 * and the activity closes when the map response arrives.
 */
package com.tortavia.cling.menu.healthconsultant;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.model.HealthScore;
import com.tortavia.cling.util.baseactivity.ClingFinalBaseActivity;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.imagecache.RecyclingImageView;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.network.UploadRequest;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class HealthEvaluationExamActivity extends ClingFinalBaseActivity {

	// ---------------Variables---------------
	private String logTag = HealthEvaluationExamActivity.class.getSimpleName();

	/**
	 * Views of the intro panel, filled once by bindViews; initUserInfo then writes the user's
	 * details into them.
	 */
	private RelativeLayout introductionLayout = null;
	private RecyclingImageView userAvatar = null;
	private ImageView userGender = null;
	private TextView userName = null;
	private TextView userAge = null;
	private Button beginExamButton = null;

	/**
	 * Views of the exam panel; showPage and the list listeners update these for every page.
	 */
	private RelativeLayout examInActionLayout = null;
	private TextView progressNumText = null;
	private ProgressBar progressBar = null;
	private TextView questionText = null;
	private ListView answerList = null;
	private RelativeLayout extraLayout = null;
	private RelativeLayout placeholderLayout = null;
	private Button nextButton = null;
	private Button preButton = null;

	/**
	 * Chosen row index for each of the 30 pages; onCreate sets every entry to -1, meaning
	 * unanswered, and Next stores selectedIndex here so returning to a page re-marks its row.
	 */
	private int scores[] = new int[30];

	/**
	 * One row list shared by both adapters; it is cleared and refilled in place, and because each
	 * SimpleAdapter holds this same list, notifyDataSetChanged is enough to redraw it.
	 */
	private List<Map<String, ?>> listData = new ArrayList<Map<String, ?>>();

	private SimpleAdapter singleAdapter = null;

	/**
	 * Key order must match singleViewIds: the option text goes to the item TextView, and the
	 * drawable id goes to the ImageView that shows chosen or unchosen.
	 */
	private String singleKeys[] = { "stransweritem", "stranswericon" };
	private int singleViewIds[] = { R.id.Txtv_HealthEvaluationExam_ItemContent,
			R.id.Imgv_HealthEvaluationExam_ItemChoose };

	private SimpleAdapter multipleAdapter = null;

	/**
	 * The second key holds a Boolean, which SimpleAdapter applies to the checkbox view as its
	 * checked state.
	 */
	private String multipleKeys[] = { "stransweritem", "checkboxstate" };
	private int multipleViewIds[] = { R.id.Txtv_HealthEvaluationExam_MultipleItemContent,
			R.id.Chbx_HealthEvaluationExam_MultipleItemChoose };

	private HealthScore scoreModel = null;

	/**
	 * Current page, 0 to 29; updateProgress shows it as pageIndex + 1 out of 30.
	 */
	private int pageIndex = 0;

	/**
	 * Row picked on the current single-choice page; recordScore turns it into a score, and
	 * scores[] keeps it per page.
	 */
	private int selectedIndex = 0;

	/**
	 * Gates the Next button: it is set when a row is chosen or a stored answer is restored, and
	 * cleared when the page is left through Next.
	 */
	private boolean hasAnswer = false;

	private int pendingCount = 0;

	/**
	 * Read from the app-wide cache when the activity is constructed; its gender selects the
	 * question array, the icon and the gender-specific score fields.
	 */
	private UserProfile2 userInfo = AppState.getInstance().getCachedUserInfo();

	/**
	 * questions comes from a gender-specific array in initUserInfo; options is reloaded for each
	 * page; checkedStates holds the checkbox states of the multiple-choice page.
	 */
	String questions[] = null;
	String options[] = null;
	boolean checkedStates[] = null;

	// ---------------Overrided Methods---------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.init(this.logTag);

		// Views must be bound before initUserInfo writes into them, and the -1 markers must be in
		// place before any page reads scores.
		this.bindViews();
		for (int i = 0; i < 30; i++) {
			this.scores[i] = -1;
		}
		// --------------init sub component--------------
		this.initUserInfo();
	} // onCreate

	@Override
	protected void initNavigationBar() {
		navigationBar = (NavigationBarView) findViewById(R.id.Nbar_HealthEvaluationExam_Navigationbar);
		navigationBar.setNavTitle(R.string.Txtv_HealthEvaluationExam_NavTitle);

	} // initNavigationBar

	@Override
	protected void onInitComplete() {
		// The avatar download reports back through requestCallback.onFileDownloadResponse, which
		// hands the result to loadImage.
		loadRecyclingImage(userAvatar, userInfo.avatar, requestCallback);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setActivityContentLayout() {
		setContentView(R.layout.activity_healthevaluationexam);
	}

	// ---------------New Methods---------------
	private View.OnClickListener beginExamListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			introductionLayout.setVisibility(View.GONE);
			examInActionLayout.setVisibility(View.VISIBLE);
			// The exam always starts at the first page, even if it was started before.
			pageIndex = 0;
			HealthEvaluationExamActivity.this.showPage(pageIndex);
		} // onClick
	}; // beginExamListener

	private void bindViews() {
		introductionLayout = (RelativeLayout) findViewById(R.id.Rlay_HealthEvaluationExam_Introduction);
		userAvatar = (RecyclingImageView) (findViewById(R.id.Imgv_HealthEvaluationExam_UserAvatar));
		userGender = (ImageView) (findViewById(R.id.Imgv_HealthEvaluationExam_UserGender));
		userName = (TextView) (findViewById(R.id.Txtv_HealthEvaluationExam_UserName));
		userAge = (TextView) (findViewById(R.id.Txtv_HealthEvaluationExam_UserAge));
		beginExamButton = (Button) (findViewById(R.id.Btn_HealthEvaluationExam_BeginExam));

		examInActionLayout = (RelativeLayout) findViewById(R.id.Rlay_HealthEvaluationExam_ExamInAction);
		progressBar = (ProgressBar) (findViewById(R.id.PBar_HealthEvaluationExam_ProgressBar));
		progressNumText = (TextView) (findViewById(R.id.Txtv_HealthEvaluationExam_ProgressNum));
		questionText = (TextView) (findViewById(R.id.Txtv_HealthEvaluationExam_Question));
		answerList = (ListView) (findViewById(R.id.Lstv_HealthEvaluationExam_AnswerList));
		nextButton = (Button) (findViewById(R.id.Btn_HealthEvaluationExam_NextQuestion));
		preButton = (Button) (findViewById(R.id.Btn_HealthEvaluationExam_PreQuestion));
	} // bindViews

	private void initUserInfo() {

		this.scoreModel = new HealthScore();
		this.introductionLayout.setVisibility(View.VISIBLE);
		this.examInActionLayout.setVisibility(View.GONE);

		// Gender 0 selects the man icon and question array _0; any other value selects the woman
		// icon and array _1.
		if (userInfo.gender == 0) {
			userGender.setImageResource(R.drawable.profile_man_button_highlight_2x);
			questions = getResources().getStringArray(R.array.StringArray_healthevaluationexam_question_0);
		} else {
			userGender.setImageResource(R.drawable.profile_woman_button_highlight_2x);
			questions = getResources().getStringArray(R.array.StringArray_healthevaluationexam_question_1);
		}

		userName.setText(userInfo.nickName);

		// Gives the age, a space, then the age unit string, e.g. "32 " plus the unit.
		String ageString = String.valueOf(userInfo.age) + ' ' + this.getResources().getString(R.string.Text_Unit_Age);
		userAge.setText(ageString);

		beginExamButton.setOnClickListener(beginExamListener);
	}

	private void setupSingleChoice(int index, int gender) {
		LogUtil.info(logTag, "setSingleNormal is in");

		// A stored -1 matches no row index, so no row is drawn as chosen and hasAnswer stays as it
		// was.
		selectedIndex = this.scores[index];

		if (selectedIndex >= 0) {
			this.hasAnswer = true;
		}

		// The answer array resource depends on both the question index and the gender passed in by
		// showPage.
		int optioniValue = ClingCommonUtil.getHealthAnswerArrayRes(index, gender);
		options = getResources().getStringArray(optioniValue);

		questionText.setText(questions[index]);

		listData.clear();
		for (int i = 0; i < options.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			String content = options[i];
			map.put(singleKeys[0], content);
			if (i == selectedIndex) {
				map.put(singleKeys[1], R.drawable.healthevaluate_choosed_3x);
			} else {
				map.put(singleKeys[1], R.drawable.healthevaluate_unchoosed_3x);
			}
			listData.add(map);
		} // for

		// The adapter is null on the first page and after every Next or Back, since those null it;
		// a new adapter is then built and attached, which also replaces a multiple-choice adapter
		// left on the list.
		if (singleAdapter == null) {
			LogUtil.info(logTag, "mSingleSimpleadapter == null");
			singleAdapter = new SimpleAdapter(
					this,
					listData,
					R.layout.view_healthevaluationexam_answeritem,
					this.singleKeys,
					this.singleViewIds);
			answerList.setAdapter(singleAdapter);
		} else {
			singleAdapter.notifyDataSetChanged();
		}

		answerList.setOnItemClickListener(this.singleItemListener);
	} // setupSingleChoice

	private void setupMultipleChoice(int index, int gender) {
		LogUtil.info(logTag, "setMultipleNormal is in");

		// The option array is always looked up with gender 0; the gender parameter is not read
		// here.
		int optioniValue = ClingCommonUtil.getHealthAnswerArrayRes(index, 0);
		options = getResources().getStringArray(optioniValue);

		// Allocated only once, sized to this page's option count, and kept across pages, so checks
		// survive leaving and revisiting the page.
		if (this.checkedStates == null) {
			this.checkedStates = new boolean[options.length];
		}
		// Any box still checked from a previous visit counts as an answer, so Next works without
		// touching the list again.
		for (int i = 0; i < options.length; i++) {
			if (this.checkedStates[i]) {
				this.hasAnswer = true;
				break;
			}
		}

		questionText.setText(questions[index]);

		listData.clear();
		for (int i = 0; i < options.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			String content = options[i];
			boolean checkBoxStatus = this.checkedStates[i];
			map.put(this.multipleKeys[0], content);
			map.put(this.multipleKeys[1], checkBoxStatus);
			listData.add(map);
		} // for

		if (this.multipleAdapter == null) {
			LogUtil.info(logTag, "mMultipleSimpleadapter == null");
			this.multipleAdapter = new SimpleAdapter(
					this,
					listData,
					R.layout.view_healthevaluationexam_multipleansweritem,
					this.multipleKeys,
					this.multipleViewIds);
			answerList.setAdapter(this.multipleAdapter);
		} else {
			this.multipleAdapter.notifyDataSetChanged();
		}

		answerList.setOnItemClickListener(this.multipleItemListener);
	} // setupMultipleChoice

	private AdapterView.OnItemClickListener singleItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(
				AdapterView<?> parent,
				View v,
				int position,
				long id) {
			// Taps are ignored until setupSingleChoice has built the adapter.
			if (HealthEvaluationExamActivity.this.singleAdapter != null) {
				HealthEvaluationExamActivity.this.selectedIndex = position;
				HealthEvaluationExamActivity.this.listData.clear();
				LogUtil.info(logTag, "mListItemSingleListener is in");
				// Every row is rebuilt so that exactly the tapped row has the chosen icon and all
				// others have the unchosen one.
				for (int i = 0; i < HealthEvaluationExamActivity.this.options.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					String content = HealthEvaluationExamActivity.this.options[i];
					map.put(HealthEvaluationExamActivity.this.singleKeys[0], content);
					if (i == position) {
						map.put(
								HealthEvaluationExamActivity.this.singleKeys[1],
								R.drawable.healthevaluate_choosed_3x);
					} else {
						map.put(
								HealthEvaluationExamActivity.this.singleKeys[1],
								R.drawable.healthevaluate_unchoosed_3x);
					}

					HealthEvaluationExamActivity.this.listData.add(map);
				} // for

				HealthEvaluationExamActivity.this.singleAdapter.notifyDataSetChanged();
				HealthEvaluationExamActivity.this.hasAnswer = true;
			} // if
		} // onItemClick
	}; // singleItemListener

	private AdapterView.OnItemClickListener multipleItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(
				AdapterView<?> parent,
				View v,
				int position,
				long id) {
			HealthEvaluationExamActivity.this.listData.clear();
			LogUtil.info(logTag, "mListItemMultiListener is in");

			// The last option excludes all others
			if (position != HealthEvaluationExamActivity.this.options.length - 1) {
				if (HealthEvaluationExamActivity.this.checkedStates[HealthEvaluationExamActivity.this.options.length
						- 1]) {
					checkedStates[HealthEvaluationExamActivity.this.options.length - 1] = false;
				}

				HealthEvaluationExamActivity.this.checkedStates[position] =
						!HealthEvaluationExamActivity.this.checkedStates[position];
			} else {
				HealthEvaluationExamActivity.this.checkedStates[HealthEvaluationExamActivity.this.options.length
						- 1] = !HealthEvaluationExamActivity.this.checkedStates[HealthEvaluationExamActivity.this.options.length
								- 1];

				if (HealthEvaluationExamActivity.this.checkedStates[HealthEvaluationExamActivity.this.options.length
						- 1]) {
					for (int i = 0; i < HealthEvaluationExamActivity.this.options.length - 1; i++) {
						checkedStates[i] = false;
					}
				}
			}

			for (int i = 0; i < HealthEvaluationExamActivity.this.options.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				String content = HealthEvaluationExamActivity.this.options[i];
				boolean status = HealthEvaluationExamActivity.this.checkedStates[i];

				map.put(HealthEvaluationExamActivity.this.multipleKeys[0], content);
				map.put(HealthEvaluationExamActivity.this.multipleKeys[1], status);
				HealthEvaluationExamActivity.this.listData.add(map);
			} // for

			HealthEvaluationExamActivity.this.multipleAdapter.notifyDataSetChanged();

			// hasAnswer is recomputed from scratch, so unchecking the last box disables Next
			// again.
			HealthEvaluationExamActivity.this.hasAnswer = false;
			for (int i = 0; i < HealthEvaluationExamActivity.this.options.length; i++) {
				if (HealthEvaluationExamActivity.this.checkedStates[i]) {
					HealthEvaluationExamActivity.this.hasAnswer = true;
					break;
				}
			}

		} // onItemClick
	}; // multipleItemListener

	private View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (HealthEvaluationExamActivity.this.hasAnswer) {
				// Dropping both adapters makes the next setup call build and attach a fresh one,
				// because the next page may use the other row layout.
				HealthEvaluationExamActivity.this.singleAdapter = null;
				HealthEvaluationExamActivity.this.multipleAdapter = null;
				HealthEvaluationExamActivity.this.hasAnswer = false;
				// recordScore runs before selectedIndex is saved into scores and before pageIndex
				// moves, so it scores the page that is being left.
				int totalScore = HealthEvaluationExamActivity.this.recordScore(
						HealthEvaluationExamActivity.this.pageIndex,
						HealthEvaluationExamActivity.this.selectedIndex);
				LogUtil.info(logTag, "Total score is " + totalScore);
				HealthEvaluationExamActivity.this.scores[HealthEvaluationExamActivity.this.pageIndex] =
						HealthEvaluationExamActivity.this.selectedIndex;
				// On the last page nothing advances; the activity waits for the upload response in
				// requestCallback, which calls finish().
				if (HealthEvaluationExamActivity.this.pageIndex == 29) {
					if (networkRequester != null) {
						LogUtil.info(
								logTag,
								"Total score is " + HealthEvaluationExamActivity.this.scoreModel.totalScore);
						networkRequester.setHealthEvaluationScore(HealthEvaluationExamActivity.this.userInfo.userId,
								HealthEvaluationExamActivity.this.scoreModel.totalScore,
								requestCallback);
					}

				} else {
					HealthEvaluationExamActivity.this.pageIndex += 1;
					HealthEvaluationExamActivity.this.showPage(HealthEvaluationExamActivity.this.pageIndex);
				}
			} else {
				// With no answer the page stays and a toast is shown instead.
				showToast(R.string.Text_HealthEvaluationExam_ToastBtnNextWrongMessage);
			}

		} // onClick
	}; // nextClickListener

	private View.OnClickListener preClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// No answer check is needed going back; showPage is never reached for page -1 because
			// showPage disables this button on page 0.
			HealthEvaluationExamActivity.this.singleAdapter = null;
			HealthEvaluationExamActivity.this.multipleAdapter = null;
			HealthEvaluationExamActivity.this.pageIndex -= 1;
			HealthEvaluationExamActivity.this.showPage(HealthEvaluationExamActivity.this.pageIndex);
		} // onClick
	}; // preClickListener

	private int recordScore(
			int pageIndex,
			int selectedValue) {
		// Each page writes its own HealthScore field from ClingCommonUtil.getScoreValue(page,
		// genderCode, chosen index); pages 10, 18 and 22 write an Alt field with code 1 when
		// gender is not 0, and page 7 scores the checkbox states instead of selectedValue.
		switch (pageIndex) {
		case 0: {
			this.scoreModel.score0 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 1: {
			this.scoreModel.score1 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 2: {
			this.scoreModel.score2 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 3: {
			this.scoreModel.score3 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 4: {
			this.scoreModel.score4 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 5: {
			this.scoreModel.score5 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 6: {
			this.scoreModel.score6 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 7: {
			this.scoreModel.score7 = this.computeMultipleScore(pageIndex, this.checkedStates);
		}
			break;

		case 8: {
			this.scoreModel.score8 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 9: {
			this.scoreModel.score9 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 10: {
			if (userInfo.gender == 0) {
				this.scoreModel.score10 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
			} else {
				this.scoreModel.score10Alt = ClingCommonUtil.getScoreValue(pageIndex, 1, selectedValue);
			}
		}
			break;

		case 11: {
			this.scoreModel.score11 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 12: {
			this.scoreModel.score12 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 13: {
			this.scoreModel.score13 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 14: {
			this.scoreModel.score14 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 15: {
			this.scoreModel.score15 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 16: {
			this.scoreModel.score16 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 17: {
			this.scoreModel.score17 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 18: {
			if (this.userInfo.gender == 0) {
				this.scoreModel.score18 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
			} else {
				this.scoreModel.score18Alt = ClingCommonUtil.getScoreValue(pageIndex, 1, selectedValue);
			}
		}
			break;

		case 19: {
			this.scoreModel.score19 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 20: {
			this.scoreModel.score20 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 21: {
			this.scoreModel.score21 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 22: {
			if (this.userInfo.gender == 0) {
				this.scoreModel.score22 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
			} else {
				this.scoreModel.score22Alt = ClingCommonUtil.getScoreValue(pageIndex, 1, selectedValue);
			}

		}
			break;

		case 23: {
			this.scoreModel.score23 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 24: {
			this.scoreModel.score24 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 25: {
			this.scoreModel.score25 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;
		case 26: {
			this.scoreModel.score26 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 27: {
			this.scoreModel.score27 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 28: {
			this.scoreModel.score28 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;

		case 29: {
			this.scoreModel.score29 = ClingCommonUtil.getScoreValue(pageIndex, 0, selectedValue);
		}
			break;
		} // switch

		// The total is recomputed from all fields after every answer; an index outside 0 to 29
		// sets no field but still returns the current total.
		return this.scoreModel.computeTotal();
	} // recordScore

	private int computeMultipleScore(
			int questionIndex,
			boolean[] statusArray) {
		int multipleValue = 0;
		// Only options from index 4 up to the second-to-last are examined; the first four never
		// affect the result, and the last is scored separately below.
		for (int i = 4; i < statusArray.length - 1; i++) {
			if (statusArray[i]) {
				// multipleValue ends holding the value of the last index examined unless a checked
				// option scores 1, which stops the loop at 1.
				multipleValue = ClingCommonUtil.getScoreValue(questionIndex, 0, i);
			} else {
				multipleValue = 0;
			}

			if (multipleValue == 1) {
				break;
			}
		}

		// Example with 8 options: if option 5 is checked and scores 1, the loop stops with 1; the
		// result is 4 if option 7 is checked and scores 4, otherwise 1, and 0 if neither holds.
		int multipleFinalValue = statusArray[statusArray.length - 1] ? ClingCommonUtil.getScoreValue(
				questionIndex,
				0,
				statusArray.length - 1) : 0;

		if (multipleFinalValue == 4) {
			return 4;
		}

		if (multipleValue == 1) {
			return 1;
		}

		return 0;
	} // computeMultipleScore

	private void showPage(int pageIndex) {
		LogUtil.info(logTag, "pageindex in setPage is " + pageIndex);

		this.updateProgress(pageIndex);

		// The Back button is grayed and disabled only on the first page.
		if (pageIndex == 0) {
			preButton.setBackgroundResource(R.drawable.shape_healthevaluationmain_evaluategraybg);
			preButton.setEnabled(false);
		} else {
			preButton.setBackgroundResource(R.drawable.shape_healthevaluationmain_evaluatenowbg);
			preButton.setEnabled(true);
		}

		nextButton.setEnabled(true);

		// The type code picks the layout: 0 is single choice with gender 0 options, 1 is single
		// choice with the user's gender, 2 is multiple choice; any other code leaves the list and
		// question text as they were.
		switch (ClingCommonUtil.getTrainingTypeCode(pageIndex)) {
		case 0: {
			this.setupSingleChoice(pageIndex, 0);
		}
			break;

		case 1: {
			this.setupSingleChoice(pageIndex, userInfo.gender);
		}
			break;

		case 2: {
			this.setupMultipleChoice(pageIndex, 0);
		}
			break;
		} // switch

		// Listeners are set again on every page; they are the same objects each time.
		nextButton.setOnClickListener(this.nextClickListener);

		preButton.setOnClickListener(this.preClickListener);
	} // showPage

	private void updateProgress(int pageIndex) {
		// Example: pageIndex 0 gives "1/30" and a progress of 1 out of 30.
		String progressString = (pageIndex + 1) + "/30";
		progressNumText.setText(progressString);
		progressBar.setMax(30);
		progressBar.setProgress(pageIndex + 1);
	} // updateProgress

	/**
	 * Shared by the avatar download and the score upload; the map response callback closes the
	 * activity, and file downloads go to loadImage.
	 */
	private ResponseListener requestCallback = new ResponseListener() {

		@Override
		@Deprecated
		public void onResponse(
				UploadRequest request,
				String responseString) {
		}

		@Override
		public void onNetworkFailed(
				UploadRequest request,
				Object responseCode) {
		}

		@Override
		public boolean onSimpleResponse(
				UploadRequest request,
				HttpResponse response) {
			return false;
		}

		@Override
		public boolean onResponse(
				UploadRequest request,
				HashMap<String, Object> map) {
			LogUtil.info(logTag, "map is " + map.toString());

			// The score is kept: the exam closes, and the evaluation screen fetches it again.
			finish();

			return false;
		}

		@Override
		public void onFileDownloadResponse(
				UploadRequest request,
				Object obj) {
			HealthEvaluationExamActivity.this.loadImage(request.url, obj);
		} // onFileDownloadResponse
	};

} // HealthEvaluationExamActivity
