/*
 * Selection page that inflates a layout holding a title, an XListView and a complete label, then
 * fills this view with it. The inner list is exposed so callers can supply adapters and refresh
 * callbacks. Tapping the complete label calls OnSelectionListener.onComplete when a listener is
 * set.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.xview.XListView;

public class ClingSelectSingleTextView extends ClingBaseView {

    private final String tag=ClingSelectSingleTextView.class.getSimpleName();

    private TextView titleText;
    private XListView listView;
    private TextView completeText;

    public void setSelectionListener(OnSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    private OnSelectionListener selectionListener = null;

    /**
     * Callers configure the list's adapter and items directly on this instance; this view manages
     * only the title and the complete label.
     */
    public XListView getRefreshView() {

        return this.listView;
    }

    public void setRefreshViewListener(XListView.XListViewListener refreshView) {
        // The list always exists once construction finishes, so this can be called at any time
        // afterwards.
        listView.setXListViewListener(refreshView);
    }

    public interface OnSelectionListener {
        public void onComplete();
    }

    public ClingSelectSingleTextView (Context context,AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root, attachToRoot has no effect. The view is attached by addView below, filling this view.
        View mView = inflater.inflate(R.layout.view_selection_single_text_with_checkbox_page, null,true);

        titleText = (TextView) mView.findViewById(R.id.VIEW_SELECTION_SINGLE_TEXT_WITH_CHECKBOX_TITLE);
        listView = (XListView) mView.findViewById(R.id.VIEW_SELECTION_SINGLE_TEXT_WITH_CHECKBOX_LIST);
        completeText = (TextView)mView.findViewById(R.id.VIEW_SELECTION_SINGLE_TEXT_WITH_CHECKBOX_COMPLETE);

        // selectionListener is read on each click, so it can be set after construction; with none
        // set, the tap does nothing.
        completeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (selectionListener != null){
                selectionListener.onComplete();
            }
            }
        });
        this.addView(mView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    }

    public void setSelectionTitle(String title) {

        // A null title keeps the text from the layout or from an earlier call.
        if (title != null){
            titleText.setText(title);
        }
    }




}
