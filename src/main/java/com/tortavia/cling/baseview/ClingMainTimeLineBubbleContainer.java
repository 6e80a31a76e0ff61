/*
 * A container that shows one bubble view per sport activity and forwards every tap to a single
 * listener. The constructor inflates the layout and caches the inner list container and the outer
 * layout. setViews empties the list, adds a freshly bound bubble for each activity in the set's
 * iteration order, and attaches one shared click handler to both the outer layout and the list.
 * That handler calls onBubbleClick only if a listener has been set by then.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tortavia.cling.R;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.clingsdk.model.SportActivity;

import java.util.Set;

public class ClingMainTimeLineBubbleContainer extends RelativeLayout {
	private String logTag = ClingMainTimeLineBubbleContainer.class.getSimpleName();
  protected Context context;
  protected AttributeSet attrs;
	/**
	 * contaner 
	 */
	private LinearLayout itemsContainer = null;

	private RelativeLayout containerLayout = null;
	/**
	 * 视图布局
	 */
	private View rootView = null;

	/**
	 * 构造函数
	 */
	public ClingMainTimeLineBubbleContainer(Context context,AttributeSet attrs) {
		super(context,attrs);
    this.context=context;
    this.attrs=attrs;
		LogUtil.trace(logTag);
		// With a null root the attach flag has no effect; the inflated view is added as this
		// layout's child after its widgets are looked up.
		rootView =
				LayoutInflater.from(context).inflate(R.layout.view_main_timeline_bubblev2container, null,true);
		this.getViews();
		this.addView(rootView);
	}

	/**
	 * 取得所有控件
	 */
	private void getViews() {
		itemsContainer =
				(LinearLayout) rootView.findViewById(R.id.Llay_Main2_TimeLine_BubbleV2Container_Container);
		containerLayout = (RelativeLayout) rootView.findViewById(R.id.Rlay_Main2TimeLine_Container);
	}

	/**
	 * click listener
	 */
	private BubbleClickListener listener = null;

	/**
	 * click listener
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps arriving before setListener is called are ignored rather than failing.
			if (listener != null) {
				listener.onBubbleClick();
			}
		}
	};

	/**
	 * 设置点击listener
	 * 
	 * @param listener listener
	 */
	public void setListener(BubbleClickListener listener) {
		this.listener = listener;
	}

	/**
	 * bubble click
	 */
	public interface BubbleClickListener {
		public void onBubbleClick();
	}

	/**
	 * 设置视图数据
	 * 
	 * @param bubbleDatas bubble datas
	 */
	public void setViews(Set<SportActivity> bubbleDatas) {
		// The click handler is attached here rather than in the constructor, so taps do nothing
		// until setViews has run at least once.
		containerLayout.setOnClickListener(clickListener);
		itemsContainer.setOnClickListener(clickListener);
		// Clearing first makes each call replace the bubbles instead of appending to them; an
		// empty set leaves the list empty.
		itemsContainer.removeAllViews();
		LogUtil.debug(logTag, "container timelineModel begin   ");

		for (SportActivity pTimeLineModel : bubbleDatas) {
			LogUtil.debug(logTag, "container timelineModel miSporttype is  "
					+ pTimeLineModel.sportType);
			LogUtil.debug(logTag, "container timelineModel mlStartTime is  "
					+ pTimeLineModel.startTime);
			LogUtil.debug(logTag, "container timelineModel mlEndTime is  "
					+ pTimeLineModel.endTime);
			// Each activity gets its own new bubble; the order of bubbles follows the set's
			// iteration order.
			ClingMainTimeLineBubbleV2 item = new ClingMainTimeLineBubbleV2(context,null);
			item.bind(pTimeLineModel,false);
			itemsContainer.addView(item);
		}
		LogUtil.debug(logTag, "container timelineModel end   ");
	}
}
