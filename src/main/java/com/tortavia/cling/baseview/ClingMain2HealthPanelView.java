/*
 * Builds a health dashboard panel that shows up to six tiles (heart rate, skin temperature, sleep,
 * steps, calories, weight, sport time, blood pressure, body weight) in one or two rows. Once the
 * first global layout gives the panel a width, refreshUnits runs: it builds the ordered tile id
 * list, counts how many of those tiles are open, picks the row split and tile height, and creates
 * one HealthUnitView per shown tile with 1px separators between tiles. Each HealthUnitView
 * inflates a unit layout with two alternative sublayouts. setVertical must be called before
 * setData, because initViews is what looks up the child views that setData writes to.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.CommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.TimeUtil;
import com.tortavia.clingsdk.database.ClingDatabase;
import com.tortavia.clingsdk.database2.HealthRecordDao;
import com.tortavia.clingsdk.model.WeightRecord;
import com.tortavia.clingsdk.model.DaySummary;
import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.TileUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ClingMain2HealthPanelView extends ClingBaseView {
	private static final String TAG = "ClingMain2HealthPanelView";
	
	private View rootView = null;
	private HealthUnitView sleepUnit = null;
	private HealthUnitView stepUnit = null;
	private HealthUnitView tempUnit = null;
	private HealthUnitView heartRateUnit = null;
	private HealthUnitView calorieUnit = null;
	private HealthUnitView weightUnit = null;
	private HealthUnitView sportUnit = null;
	private HealthUnitView bpUnit = null;
	private HealthUnitView kgUnit = null;
	private LinearLayout LlayUnitContainer1 = null;
	private LinearLayout LlayUnitContainer2 = null;
	/**
	 * Tile count per row, first row then second, set by getTwoLayoutUnitNum from NumofMatch.
	 */
	private int unitCounts[] = { 0, 0 };
	/**
	 * True when the panel shows 1, 2 or 4 tiles; selects the 60dp tile height and is passed to
	 * each unit's setVertical.
	 */
	private boolean orientation = false;
	/**
	 * Measured panel width in pixels; 0 means not yet measured, which the layout listener uses as
	 * its run-once test.
	 */
	private int containerWidth = 0;
	private int unitWidth = 0;
	private int unitHeight = 0;
	private int layoutHeight = 0;

	private ArrayList<HealthUnitView> units = new ArrayList<HealthUnitView>();
	/**
	 * Tile ids in display order; rebuilt by getTileNewOrder on each refresh and read by the count
	 * and build steps.
	 */
	private ArrayList<Integer> arrNewTileOrder = null;
	/**
	 * Open flag per tile id, indexed by id; getInitOpenFlag writes only ids 0, 1, 2, 3, 4, 6, 9,
	 * 15 and 16.
	 */
	private boolean waveFlag[] = new boolean[22];
	/**
	 * Number of tiles to show, capped at 6 in refreshUnits; drives orientation, row split and the
	 * build loop bound.
	 */
	private int NumofMatch = 0;

	public ClingMain2HealthPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LogUtil.trace(TAG);
		this.mContext = context;
		this.attributes = attrs;
		// Inflated with a null parent so rootView is the layout's own root, which is then attached
		// as this view's child at the end of the constructor.
		rootView = LayoutInflater.from(context).inflate(R.layout.view_main2healthpanel, null, true);
		LlayUnitContainer1 = (LinearLayout) rootView.findViewById(R.id.Llay_Main2HealthPanelView_UnitContainer1);
		LlayUnitContainer2 = (LinearLayout) rootView.findViewById(R.id.Llay_Main2HealthPanelView_UnitContainer2);
		ViewTreeObserver treeObserver = getViewTreeObserver();
		// Tile widths are divided from containerWidth, so the first build waits for a measured
		// width; the listener removes itself so later layout passes do not rebuild the tiles.
		treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (containerWidth == 0) {
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
					containerWidth = getMeasuredWidth();
					LogUtil.debug(TAG, "ContainerWidth is" + containerWidth);
					refreshUnits();
				}
			}
		});
		addView(rootView);
	}

	/**
	 * Fills arrNewTileOrder with a saved order when one exists, otherwise keeps the list left by
	 * the previous refresh, then filters it through setOriginalOrder.
	 */
	private void getTileNewOrder() {
		if(CommonUtil.hasSavedHealthOrder()){
			arrNewTileOrder = ClingSharedPreferenceUtil.getInstance().getTodayHealthOrder();
			LogUtil.debug(TAG, "arrNewTileOrder is "+ arrNewTileOrder.toString());
		}
		
		if (arrNewTileOrder == null) {
			arrNewTileOrder = new ArrayList<Integer>();
		}

		int j = 0;
		// Flags must be read before the open and closed lists are split below.
		getInitOpenFlag();
		
		ArrayList<Integer> openElement = new ArrayList<Integer>();
		ArrayList<Integer> closeElement = new ArrayList<Integer>();
		for(j = 0; j < waveFlag.length; j++){
			if(waveFlag[j]){
				openElement.add(j);
			}else{
				closeElement.add(j);
			}
		}
		
		// No saved or earlier list: the default order is ascending tile id over the open tiles,
		// e.g. open flags on ids 0, 2, 3 give candidates 0, 2, 3, each kept or dropped by
		// setOriginalOrder.
		if (arrNewTileOrder.size() <= 0) {
			for (j = 0; j < openElement.size(); j++) {
				setOriginalOrder(openElement.get(j));
			}
		}else{
			// Copied before clearing because setOriginalOrder appends to arrNewTileOrder;
			// iterating the live list while it is cleared and refilled would lose the old order.
			ArrayList<Integer> oldTileOrder = new ArrayList<Integer>(arrNewTileOrder);
			arrNewTileOrder.clear();
			
			for(j = 0; j < oldTileOrder.size(); j++){
				setOriginalOrder(oldTileOrder.get(j));
			}
		}
		
	}

	/**
	 * Appends the tile id to arrNewTileOrder only when its enable gate passes; ids with no case
	 * here (such as 5 or 7) are never added.
	 */
	private void setOriginalOrder(int order) {
		boolean bSetUnit = false;
		switch (order) {
		case 0:
			// Heart rate and skin temperature stay listed when their feature is enabled, or when
			// no device is bound at all.
			if ((CommonUtil.isHeartRateTileEnabled() || !ClingSharedPreferenceUtil.getInstance().isDeviceBound())) {
				bSetUnit = true;
			}
			break;
		case 1:
			if ((CommonUtil.isSkinTempTileEnabled() || !ClingSharedPreferenceUtil.getInstance().isDeviceBound())) {
				bSetUnit = true;
			}
			break;
		case 2:
		case 3:
		case 4:
			// Sleep, steps and calories are always kept when a saved order exists; without one
			// they are kept only while no device is bound.
			if(CommonUtil.hasSavedHealthOrder() == true){
				bSetUnit = true;
				break;
			}
			
			if (!ClingSharedPreferenceUtil.getInstance().isDeviceBound()) {
				bSetUnit = true;
			}
			break;
		case 6:
			if(CommonUtil.isTileType6Enabled() == true){
				bSetUnit = true;
			}
			break;
		case 9:
			if(CommonUtil.isTileType9Enabled() == true){
				bSetUnit = true;
			}
			break;
		case 15:
			if(GeoUtil.isBpEnabled() == true){
				bSetUnit = true;
			}else{
				bSetUnit = false;
			}
			break;
		case 16:
			bSetUnit = true;
			break;
		default:
			break;
		}
		if (bSetUnit) {
			arrNewTileOrder.add(order);
		}
	}

	/**
	 * Reads the tile flag word once so every open flag in this pass comes from the same snapshot.
	 */
	private void getInitOpenFlag() {
		long nCurTime = TileUtil.getTileFlags();
		waveFlag[2] = TileUtil.isSleepOpen(nCurTime);
		waveFlag[4] = TileUtil.isCalorieOpen(nCurTime);
		waveFlag[1] = TileUtil.isTemperatureOpen(nCurTime);
		waveFlag[0] = TileUtil.isHeartRateOpen(nCurTime);
		waveFlag[3] = TileUtil.isStepOpen(nCurTime);
		waveFlag[6] = TileUtil.isWeightOpen(nCurTime);
		waveFlag[9] = TileUtil.isSportOpen(nCurTime);
		waveFlag[15] = TileUtil.isBloodPressureOpen(nCurTime);
		waveFlag[16] = TileUtil.isBodyWeightOpen(nCurTime);
	}

	/**
	 * Counts listed ids whose tile is open right now; a saved order may list closed tiles, so the
	 * result can be below the list size. Heart rate and skin temperature also repeat the enable or
	 * unbound test used in setOriginalOrder.
	 */
	private int getNumofMatch() {
		long nCurTime = TileUtil.getTileFlags();
		int nMatch = 0;
		for (int i = 0; i < arrNewTileOrder.size(); i++) {
			switch (arrNewTileOrder.get(i)) {
			case 0:
				if ((TileUtil.isHeartRateOpen(nCurTime) && (CommonUtil.isHeartRateTileEnabled() || !ClingSharedPreferenceUtil.getInstance().isDeviceBound()))) {
					nMatch++;
				}
				break;
			case 1:
				if ((TileUtil.isTemperatureOpen(nCurTime) && (CommonUtil.isSkinTempTileEnabled() || !ClingSharedPreferenceUtil.getInstance().isDeviceBound()))) {
					nMatch++;
				}
				break;
			case 2:
				if (TileUtil.isSleepOpen(nCurTime) == true)
					nMatch++;

				break;
			case 3:
				if (TileUtil.isStepOpen(nCurTime) == true)
					nMatch++;

				break;
			case 4:
				if (TileUtil.isCalorieOpen(nCurTime) == true)
					nMatch++;
				break;
			case 6:
				if (TileUtil.isWeightOpen(nCurTime) == true)
					nMatch++;
				break;
			case 9:
				if (TileUtil.isSportOpen(nCurTime) == true)
					nMatch++;
				break;
			case 15:
				if (TileUtil.isBloodPressureOpen(nCurTime) == true)
					nMatch++;
				break;
			case 16:
				if (TileUtil.isBodyWeightOpen(nCurTime) == true)
					nMatch++;
				break;
			}
		}
		return nMatch;
	}

	
	/**
	 * One, two or four tiles give true; three, five and six give false, as does any other count.
	 */
	private boolean getOrientation() {
		boolean isVertical = false;
		switch (NumofMatch) {
		case 1:
		case 2:
		case 4:
			isVertical = true;
		}
		return isVertical;
	}

	
	/**
	 * Splits the tile count across the two rows, e.g. 5 tiles give 2 on top and 3 below. Counts
	 * outside 1 to 6 leave unitCounts as it was.
	 */
	private void getTwoLayoutUnitNum() {
		switch (NumofMatch) {
		case 1:
			unitCounts[0] = 1;
			unitCounts[1] = 0;
			break;
		case 2:
			unitCounts[0] = 2;
			unitCounts[1] = 0;
			break;
		case 3:
			unitCounts[0] = 3;
			unitCounts[1] = 0;
			break;
		case 4:
			unitCounts[0] = 2;
			unitCounts[1] = 2;
			break;
		case 5:
			unitCounts[0] = 2;
			unitCounts[1] = 3;
			break;
		case 6:
			unitCounts[0] = 3;
			unitCounts[1] = 3;
			break;
		}
	}

	
	/**
	 * Width is the panel width split evenly across the target row, e.g. 1080px with 3 tiles gives
	 * 360px each; also stores the width and height in the unitWidth and layoutHeight fields.
	 */
	private LinearLayout.LayoutParams createLayoutParams(LinearLayout container) {
		LinearLayout.LayoutParams newParams = null;
		layoutHeight = unitHeight;
		switch (container.getId()) {
		case R.id.Llay_Main2HealthPanelView_UnitContainer1:
			unitWidth = containerWidth / unitCounts[0];
			break;
		case R.id.Llay_Main2HealthPanelView_UnitContainer2:
			unitWidth = containerWidth / unitCounts[1];
			break;
		}
		newParams = new LinearLayout.LayoutParams(unitWidth, layoutHeight);
		return newParams;
	}

	
	/**
	 * Rebuilds every tile from scratch; synchronized on the panel so two refreshes cannot
	 * interleave their clearing and adding.
	 */
	public void refreshUnits() {
		synchronized (this) {
			
			getTileNewOrder();
			LogUtil.debug(TAG, "arrNewTileOrder.size() is "+arrNewTileOrder.size());
			// Clearing both rows first keeps repeated refreshes from stacking duplicate tiles.
			LlayUnitContainer1.removeAllViews();
			LlayUnitContainer2.removeAllViews();
			long nTimeinMinutes = (TimeUtil.getNowSeconds() - TimeUtil.today()) / 60;

			UserProfile2 info = AppState.getInstance().getCachedUserInfo();
			ClingDatabase db = ClingDatabase.getInstance();
			DaySummary latestStatisticInfo = CommonUtil.getDaySummary(TimeUtil.getNowSeconds());
			
			NumofMatch = getNumofMatch();
			
			// The two rows hold at most six tiles, so any extra open tiles are not counted.
			if(NumofMatch > 6){
				NumofMatch = 6;
			}
			LogUtil.debug(TAG, "NumofMatch is "+NumofMatch);
			// Up to three tiles fit in the first row, so the second row is hidden and takes no
			// space.
			if(NumofMatch <= 3){
				LlayUnitContainer2.setVisibility(View.GONE);
			}else{
				LlayUnitContainer2.setVisibility(View.VISIBLE);
			}
			LinearLayout.LayoutParams seperatorlineParams = null;
			orientation = getOrientation();
			getTwoLayoutUnitNum();
			// Compact 60dp tiles for the 1, 2 and 4 tile layouts, 85dp otherwise; separators are
			// 1px wide and the same height.
			unitHeight = orientation ? CommonUtil.dpToPx(60f) : CommonUtil.dpToPx(85f);
			seperatorlineParams = new LinearLayout.LayoutParams(1, unitHeight);

			long c_t = TileUtil.getTileFlags();
			// bFlag is reset for each tile id and set only when that step adds a unit
			boolean bFlag = false;
			LinearLayout LlayUnitContainer;
			int csum=0;
			// csum counts tiles actually added, so an id whose tile is closed takes no slot; the
			// loop ends once NumofMatch tiles exist, skipping later ids.
			for (int i = 0; i < arrNewTileOrder.size() && csum<NumofMatch; i++) {
				bFlag = false;
				
				// The first unitCounts[0] added tiles go to row one, the rest to row two; e.g.
				// with 5 tiles, csum 0 and 1 fill row one and csum 2 to 4 fill row two.
				if(csum< unitCounts[0])
				{
					LlayUnitContainer = LlayUnitContainer1;
					LogUtil.debug(TAG, "LlayUnitContainer = LlayUnitContainer1");
				}else
				{
					LlayUnitContainer = LlayUnitContainer2;
					LogUtil.debug(TAG, "LlayUnitContainer = LlayUnitContainer2");
				}
				
				// Params are made before knowing whether this id adds a tile; they are simply
				// dropped when it does not.
				LinearLayout.LayoutParams unitParams = createLayoutParams(LlayUnitContainer);
				unitParams.gravity = Gravity.CENTER;
				
				
				switch (arrNewTileOrder.get(i)) {
				
				case 0:
					if (TileUtil.isHeartRateOpen(c_t) && (CommonUtil.isHeartRateTileEnabled() || !ClingSharedPreferenceUtil.getInstance().isDeviceBound())) {
						heartRateUnit = new HealthUnitView(mContext, attributes);
						heartRateUnit.setVertical(orientation);
						heartRateUnit.setLayoutParams(unitParams);
						// Zone bounds come from age and resting heart rate; each zone's duration
						// for today is divided by 60, and the total duration above 1 feeds the
						// progress ratio alongside the four zone values.
						int[] zone = CommonUtil.getHeartRateZones(info.age, info.restingHeartRate);
						float zone0 = (float)db.getHeartRateDurationInt(TimeUtil.getNowSeconds(), zone[0], zone[1]) / 60;
						float zone1 = (float)db.getHeartRateDurationInt(TimeUtil.getNowSeconds(), zone[1], zone[2]) / 60;
						float zone2 = (float)db.getHeartRateDurationInt(TimeUtil.getNowSeconds(), zone[2], zone[3]) / 60;
						float zone3 = (float)db.getHeartRateDurationInt(TimeUtil.getNowSeconds(), zone[3], zone[4]) / 60;
						float ratio = TileUtil.getHeartRateProgress(info, db.getHeartRateDurationInt(TimeUtil.getNowSeconds(), 1, Integer.MAX_VALUE), zone0, zone1, zone2, zone3);

						heartRateUnit.setData(ratio, latestStatisticInfo.heartRate, 0);
						LlayUnitContainer.addView(heartRateUnit);
						bFlag = true;
						csum++;
					}
					break;
					
					
				case 1:
					
					if (TileUtil.isTemperatureOpen(c_t) && (CommonUtil.isSkinTempTileEnabled() || !ClingSharedPreferenceUtil.getInstance().isDeviceBound())) {
						tempUnit = new HealthUnitView(mContext, attributes);
						tempUnit.setVertical(orientation);
						tempUnit.setLayoutParams(unitParams);
						// Thermo devices force the percent to 100; setData then shows the progress
						// bar for mode 1 on those devices instead of the 100% ring.
						float Upper50Percent = CommonUtil.getSkinTempValue(TimeUtil.today());
						if (GeoUtil.isThermoPatch() || GeoUtil.isThermoBand() || GeoUtil.isThermoFeatureThree()) {
							Upper50Percent = 100.0f;
						}
						
						
						if (GeoUtil.isThermoBand() || GeoUtil.isThermoFeatureThree()) {
							DaySummary daySummary = AppState.getInstance().getTodayRecord();
							// Temperatures are scaled by 10 and truncated to int, preferring
							// today's record whenever its value is above zero.
							int _dayFingerTemperature = (int) (latestStatisticInfo.skinTemperature * 10);
							int _dayWristTemperature = (int) (latestStatisticInfo.wristTemperature * 10);
							int _todayFingerTemperature = (int) (daySummary.skinTemperature * 10);
							int _todayWristTemperature = (int) (daySummary.wristTemperature * 10);

							int _figureFingerTemperature = _todayFingerTemperature > 0 ? _todayFingerTemperature : _dayFingerTemperature;
							int _figureWristTemperature = _todayWristTemperature > 0 ? _todayWristTemperature : _dayWristTemperature;
							// finger value in the thousands, wrist value below
							double _figureTemperature = _figureFingerTemperature * 1000 + _figureWristTemperature;
							tempUnit.setData(Upper50Percent, _figureTemperature, 1);
						}else{
							tempUnit.setData(Upper50Percent, latestStatisticInfo.skinTemperature, 1);
						}
						
						
						
						LlayUnitContainer.addView(tempUnit);
						bFlag = true;
						csum++;
						
					}
					break;
					
					
				case 2:
					if (TileUtil.isSleepOpen(c_t) == true) {
						sleepUnit = new HealthUnitView(mContext, attributes);
						sleepUnit.setVertical(orientation);
						sleepUnit.setLayoutParams(unitParams);
						// Progress uses the sleep total divided by 60, while the raw total is what
						// formatValue splits into hours and minutes.
						float ratio = TileUtil.getSleepProgress(info, latestStatisticInfo.sleepTotal / 60.0f);
						sleepUnit.setData(ratio, latestStatisticInfo.sleepTotal, 2);
						LlayUnitContainer.addView(sleepUnit);
						bFlag = true;
						csum++;
					}
					break;
				case 3:
					if (TileUtil.isStepOpen(c_t) == true) {
						stepUnit = new HealthUnitView(mContext, attributes);
						stepUnit.setVertical(orientation);
						stepUnit.setLayoutParams(unitParams);
						float ratio = TileUtil.getStepProgress(info, latestStatisticInfo.stepTotal);
						stepUnit.setData(ratio, latestStatisticInfo.stepTotal, 3);
						LlayUnitContainer.addView(stepUnit);
						bFlag = true;
						csum++;
					}
					break;
				case 4:
					if (TileUtil.isCalorieOpen(c_t) == true) {
						calorieUnit = new HealthUnitView(mContext, attributes);
						calorieUnit.setVertical(orientation);
						calorieUnit.setLayoutParams(unitParams);
						// Progress is measured against total calories, but the shown number is
						// sport calories.
						float ratio = TileUtil.getCalorieProgress(info, (float) latestStatisticInfo.caloriesTotal);
						calorieUnit.setData(ratio, latestStatisticInfo.caloriesSport, 4);
						LlayUnitContainer.addView(calorieUnit);
						bFlag = true;
						csum++;
					}
					break;
				
				case 6:
					if (TileUtil.isWeightOpen(c_t) == true) {
						weightUnit = new HealthUnitView(mContext, attributes);
						weightUnit.setVertical(orientation);
						weightUnit.setLayoutParams(unitParams);
						// Percent 0 because mode 6 hides both the ring and the progress bar.
						weightUnit.setData(0, latestStatisticInfo.weight, 6);
						LlayUnitContainer.addView(weightUnit);
						bFlag = true;
						csum++;
					}
					break;
				case 9:
					if (TileUtil.isSportOpen(c_t) == true) {
						sportUnit = new HealthUnitView(mContext, attributes);
						sportUnit.setVertical(orientation);
						sportUnit.setLayoutParams(unitParams);
						// Active duration from the start of today to now, divided by 60 and shown
						// with the minute unit through mode 9.
						int m = (int) (db.getActiveDuration(TimeUtil.today(), TimeUtil.getNowSeconds()) / 60);
						sportUnit.setData(0, m, 9);
						LlayUnitContainer.addView(sportUnit);
						bFlag = true;
						csum++;
					}
					break;
				case 15:
					if (TileUtil.isBloodPressureOpen(c_t) == true) {
						LogUtil.debug(TAG, "BPUnit is added");
						bpUnit = new HealthUnitView(mContext, attributes);
						bpUnit.setVertical(orientation);
						bpUnit.setLayoutParams(unitParams);
						// Packs systolic and diastolic into one number, e.g. 120 and 80 give
						// 120080; setData splits it back and shows 0/0 when either part is zero.
						float bpVal = latestStatisticInfo.highBloodPressure * 1000 + latestStatisticInfo.lowBloodPressure;
						bpUnit.setData(100.0f, bpVal, 15);
						LlayUnitContainer.addView(bpUnit);
						bFlag = true;
						csum++;
					}
					break;
				case 16:
					if (TileUtil.isBodyWeightOpen(c_t) == true) {
						LogUtil.debug(TAG, "WeightUnit is added");
						kgUnit = new HealthUnitView(mContext, attributes);
						kgUnit.setVertical(orientation);
						kgUnit.setLayoutParams(unitParams);
						// Shows the first returned record's weight, or 0 when there is none.
						ArrayList<WeightRecord> wt = HealthRecordDao.getInstance().getRecords(1);
						float weight = 0;
						if (wt != null && wt.size() > 0) {
							weight = (float) wt.get(0).getWeight();
						}
						kgUnit.setData(100.0f, weight, 16);
						LlayUnitContainer.addView(kgUnit);
						bFlag = true;
						csum++;
					}
					break;
				default:
					bFlag = false;
					break;
				}
				
				// A separator follows each added tile except the last in its row, e.g. with three
				// in row one, separators follow csum 1 and 2 but not 3; row two uses csum minus
				// the row-one count the same way.
				if (bFlag) {
					
					if (LlayUnitContainer.getId() == R.id.Llay_Main2HealthPanelView_UnitContainer1 && csum < unitCounts[0]){
						View lineSeparator = new View(mContext);
						lineSeparator.setLayoutParams(seperatorlineParams);
						lineSeparator.setBackgroundColor(getResources().getColor(R.color.tortavia_half_white_transparent));
						LlayUnitContainer.addView(lineSeparator);
						
					}else if(LlayUnitContainer.getId() == R.id.Llay_Main2HealthPanelView_UnitContainer2 && csum - unitCounts[0] < unitCounts[1]){
						
						View lineSeparator = new View(mContext);
						lineSeparator.setLayoutParams(seperatorlineParams);
						lineSeparator.setBackgroundColor(getResources().getColor(R.color.tortavia_half_white_transparent));
						LlayUnitContainer.addView(lineSeparator);
						
					}
				}
			}
		}
	}

	/**
	 * One tile: inflates a unit layout holding two alternative sublayouts, picks one in initViews,
	 * then fills icon, progress ring or bar, and styled value text in setData.
	 */
	private class HealthUnitView extends RelativeLayout {
		View contentView = null;
		private RelativeLayout Rlay_Main2HealthPanelViewUnit_Vertical = null;
		private RelativeLayout Rlay_Main2HealthPanelViewUnit_Horizontal = null;
		private TextView Txtv_100PercentNum = null;
		private ImageView Imgv_100PercentBG = null;
		private RoundProgressBar Pbar_NormalProgress = null;
		private ImageView Imgv_NormalType = null;
		private TextView Txtv_NormalNum = null;
		private boolean vertical = false;

		public HealthUnitView(Context context, AttributeSet attrs) {
			super(context, attrs);
			contentView = 
			LayoutInflater.from(context).inflate(R.layout.view_main2healthpanelview_unit, null, true);
			addView(contentView);

		}

		/**
		 * When vertical is true the sublayout whose ids contain Horizontal is shown and its
		 * children are used; otherwise the Vertical one. Every later setData call writes to the
		 * views found here.
		 */
		private void initViews(boolean vertical) {
			Rlay_Main2HealthPanelViewUnit_Horizontal = (RelativeLayout) contentView.findViewById(R.id.Rlay_Main2HealthPanelViewUnit_Horizontal);
			Rlay_Main2HealthPanelViewUnit_Vertical = (RelativeLayout) contentView.findViewById(R.id.Rlay_Main2HealthPanelViewUnit_Vertical);
			if (vertical) {
				Rlay_Main2HealthPanelViewUnit_Horizontal.setVisibility(View.VISIBLE);
				Rlay_Main2HealthPanelViewUnit_Vertical.setVisibility(View.GONE);
				Imgv_100PercentBG = (ImageView) contentView.findViewById(R.id.Imgv_Main2HealthPanelViewUnit_Horizontal100PercentBG);
				Txtv_100PercentNum = (TextView) contentView.findViewById(R.id.Txtv_Main2HealthPanelViewUnit_Horizontal100PercentNum);
				Pbar_NormalProgress = (RoundProgressBar) contentView.findViewById(R.id.Pbar_Main2HealthPanelViewUnit_HorizontalNormalProgress);
				Imgv_NormalType = (ImageView) contentView.findViewById(R.id.Imgv_Main2HealthPanelViewUnit_HorizontalNormalType);
				Txtv_NormalNum = (TextView) contentView.findViewById(R.id.Txtv_Main2HealthPanelViewUnit_HorizontalNum);

			} else {
				Rlay_Main2HealthPanelViewUnit_Horizontal.setVisibility(View.GONE);
				Rlay_Main2HealthPanelViewUnit_Vertical.setVisibility(View.VISIBLE);
				Imgv_100PercentBG = (ImageView) contentView.findViewById(R.id.Imgv_Main2HealthPanelViewUnit_Vertical100PercentBG);
				Txtv_100PercentNum = (TextView) contentView.findViewById(R.id.Txtv_Main2HealthPanelViewUnit_Vertical100PercentNum);
				Pbar_NormalProgress = (RoundProgressBar) contentView.findViewById(R.id.Pbar_Main2HealthPanelViewUnit_VerticalNormalProgress);
				Imgv_NormalType = (ImageView) contentView.findViewById(R.id.Imgv_Main2HealthPanelViewUnit_VerticalNormalType);
				Txtv_NormalNum = (TextView) contentView.findViewById(R.id.Txtv_Main2HealthPanelViewUnit_VerticalNum);
			}

		}

		public void setVertical(boolean vertical) {
			this.vertical = vertical;
			initViews(vertical);
		}

		/**
		 * Mode is the tile id from refreshUnits; data may be a packed value (modes 15 and thermo
		 * mode 1) that is unpacked below.
		 */
		public void setData(float percent, double data, int mode) {
			applyStyle(mode);
			// Stops any rotation left from an earlier call before the branch decides whether to
			// start a new one.
			Imgv_100PercentBG.clearAnimation();
			// Weight and sport tiles show only the icon, with no ring or progress.
			if(mode == 6 || mode == 9){
				Imgv_100PercentBG.setVisibility(View.GONE);
				Txtv_100PercentNum.setVisibility(View.GONE);
				Imgv_NormalType.setVisibility(View.VISIBLE);
				Pbar_NormalProgress.setVisibility(View.GONE);
			}else if(mode == 15 || mode == 16 || 
					(mode == 1 && (GeoUtil.isThermoPatch() == true || GeoUtil.isThermoBand() == true || GeoUtil.isThermoFeatureThree() == true))){
				// Blood pressure, body weight and thermo temperature show the icon and progress
				// bar whatever the percent, so they never get the rotating ring.
				Imgv_100PercentBG.setVisibility(View.GONE);
				Txtv_100PercentNum.setVisibility(View.GONE);
				Imgv_NormalType.setVisibility(View.VISIBLE);
				Pbar_NormalProgress.setVisibility(View.VISIBLE);
			}else if (percent >= 100) {
				// At 100 percent or more the ring image turns about its centre once per 5 seconds,
				// forever, and the 100% text replaces the icon.
				Animation nRotateAni = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				nRotateAni.setDuration(5000);
				nRotateAni.setInterpolator(new LinearInterpolator());
				
				nRotateAni.setRepeatCount(Animation.INFINITE);
				Imgv_100PercentBG.startAnimation(nRotateAni);

				Imgv_100PercentBG.setVisibility(View.VISIBLE);
				Txtv_100PercentNum.setVisibility(View.VISIBLE);
				Imgv_NormalType.setVisibility(View.GONE);
			} else {
				Imgv_100PercentBG.setVisibility(View.GONE);
				Txtv_100PercentNum.setVisibility(View.GONE);
				Imgv_NormalType.setVisibility(View.VISIBLE);
			}
			if (mode != 6 && mode != 9) {
				// Percent is truncated to int, e.g. 87.9 becomes 87.
				Pbar_NormalProgress.setProgress((int) percent);
			}
			String text = "";
			if (mode == 2) {
				text = getResources().getString(R.string.TEXT_SLEEP) + " " + this.formatValue(mode, data);
			} else if (mode == 0) {
				text = getResources().getString(R.string.Text_HeartRate_Resting_title) + " "
						+ this.formatValue(mode, data);
			} else if (mode == 15) {
				int sbpdata = (int) data / 1000;
				int dbpdata = (int) data % 1000;
				if (sbpdata != 0 && dbpdata != 0)
					text = String.valueOf(sbpdata) + "/" + String.valueOf(dbpdata) + " "
							+ getResources().getString(R.string.Text_Unit_BloodPressure);
				else
					text = " 0  /  0   " + getResources().getString(R.string.Text_Unit_BloodPressure);
			} else if (mode == 16) {
				// One decimal place, e.g. 68.26 shows as 68.3, followed by the kilogram unit with
				// no space.
				DecimalFormat format = new DecimalFormat("##0.0");
				text = format.format(data) + getResources().getString(R.string.Text_Unit_KiloGram2);
			} else if (mode == 3) {
				text = CommonUtil.formatNumber((int) data) + getResources().getString(R.string.Text_Unit_Step);
			} else if (mode == 4) {
				text = CommonUtil.formatNumber((int) data) + getResources().getString(R.string.Text_Unit_Cal);
			} else if (mode == 1 && (GeoUtil.isThermoBand() == true || GeoUtil.isThermoFeatureThree() == true)) {

				// Unpacks the thermo value built in refreshUnits, e.g. 365332 gives 365 and 332,
				// shown as 36.5 and 33.2 each with the Celsius unit.
				double data1 = (double) ((int) data / 1000);
				double data2 = (double) ((int) data % 1000);

				text = this.formatValue(mode, data1 / 10) + "/" + this.formatValue(mode, data2 / 10);
			} else {
				text = this.formatValue(mode, data);
			}

			SpannableString SpanString = null;
			
			// For these modes every character from slash through nine, plus commas, is enlarged to
			// 20sp one character at a time, so the numbers grow while unit text keeps the default
			// size.
			if(mode == 15 || mode == 3 || mode == 4 ||
					(mode == 1 && (GeoUtil.isThermoBand() == true || GeoUtil.isThermoFeatureThree() == true))){
				SpanString = new SpannableString(text);

				for (int i = 0; i < text.length(); i++) {
					if (text.charAt(i) >= 0x2f && text.charAt(i) <= 0x39 || text.charAt(i) == ',') {
						SpanString.setSpan(
								new TextAppearanceSpan(null, 0, CommonUtil.spToPx(20), null, null), i, i + 1,
								Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					}
				}
			}else{
				SpanString = new SpannableString(CommonUtil.buildSizedSpan(text, 20, -1));
			}

			Txtv_NormalNum.setText(SpanString);
		}

		/**
		 * Formats data with a unit string for the given mode using US number format; modes with no
		 * case return null, and setData handles modes 15 and 16 before reaching here.
		 */
		private String formatValue(int mode, double data) {
			String valueString = null;
			switch (mode) {
			case 0:
				valueString = String.format(Locale.US, "%d%s", (int) data,
						" " + getContext().getResources().getString(R.string.Text_Unit_HeartRate));

				break;
			case 1:
				valueString = String.format(Locale.US, "%.1f%s", data,
						" " + getResources().getString(R.string.Text_Unit_Cels));
				break;
			case 2:
				// Data is taken as seconds, e.g. 27000 gives 7 with the hour unit and 30 with the
				// minute unit.
				valueString = String.format(Locale.US, "%d%s%d%s", (long) (data / 3600.0),
						getResources().getString(R.string.Text_Unit_Hour), (long) ((data % 3600.0) / 60.0),
						getResources().getString(R.string.Text_Unit_Minute));

				break;
			case 3:
				valueString = String.format(Locale.US, "%d%s", (int) data,
						" " + getResources().getString(R.string.Text_Unit_Step));
				break;
			case 4:
				valueString = String.format(Locale.US, "%d%s", (long) data,
						" " + getContext().getResources().getString(R.string.Text_Unit_Cal));
				break;
			case 5:
				valueString = String.format(Locale.US, "%.2f%s", data,
						" " + getContext().getResources().getString(R.string.Text_Unit_KiloMeter));
				break;
			case 6:
				valueString = String.format(Locale.US, "%.1f%s", data,
						" " + getResources().getString(R.string.Text_Unit_KiloGram));
				break;
			case 9:
				valueString = String.format(Locale.US, "%.0f%s", data,
						" " + getResources().getString(R.string.Text_Unit_Minute));
				break;
			}
			return valueString;
		}

		/**
		 * Modes 6 and 9 skip the ring and progress colors because setData hides those views for
		 * them; the icon is set for every mode.
		 */
		private void applyStyle(int mode) {
			if(mode != 6 && mode != 9){
				Txtv_100PercentNum.setTextColor(getResources().getColor(CommonUtil.getSportColor(mode)));
				Imgv_100PercentBG.setImageResource(SportsStatsHeaderView.getRingImgResId(mode));
				Pbar_NormalProgress.setCricleProgressColor(getResources().getColor(CommonUtil.getSportColor(mode)));
			}
			Imgv_NormalType.setImageResource(CommonUtil.getHealthIconRes(mode, true));
			
		}
	}
}
