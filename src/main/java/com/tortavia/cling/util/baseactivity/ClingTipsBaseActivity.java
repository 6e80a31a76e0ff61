/*
 * Base activity that guards leaving a screen with unsaved edits and builds two custom,
 * non-cancelable dialogs. While setContentChanged(true) is in force, goBack shows a save/discard
 * dialog instead of leaving. Save runs onSaveConfirmed, shows a success toast and finishes.
 * Discard runs onDiscardConfirmed and finishes. Both builder methods store the dialog they show in
 * one shared field, which the save and discard handlers dismiss.
 */
package com.tortavia.cling.util.baseactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingSignInActivity;
import com.tortavia.cling.util.LogUtil;

public abstract class ClingTipsBaseActivity extends ClingSignInActivity {
    /**
     * Holds the most recently shown dialog from either builder. The save and discard handlers
     * dismiss whatever it points to when clicked.
     */
    private AlertDialog dialog;
    private boolean contentChanged = false;

    private void showUnsavedWarning() {
        showUnsaveWarningDialog(R.drawable.warning_3x, R.string.TEXT_ALERT, R.string.TEXT_UNSAVED_MESSAGE, R.string.TEXT_SAVE, R.string.TEXT_DISCARD, null, saveClickListener, discardClickListener);

    }

    /*save it button pressed tips*/
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            onSaveConfirmed();
            dialog.dismiss();
            showToast(R.string.TEXT_UpdateSettingSuccess);
            cancelAndFinish();

        }
    };

    /*discard changes button pressed tips*/
    private View.OnClickListener discardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onDiscardConfirmed();
            dialog.dismiss();
            cancelAndFinish();

        }
    };

    /**
     * show unsaved warning dialog and return
     */
    protected AlertDialog showUnsaveWarningDialog(int itemDrawable, int strTitle, int strMsg, int saveBtnTitle, int rmBtnTitle, Object tag, View.OnClickListener listenerSave, View.OnClickListener listenerDiscard) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_unsavewarning_pop, null);
        TextView txtSaveIt = (TextView) v.findViewById(R.id.Txtv_UnsaveWarningPop_SaveIt);
        TextView rmDiscard = (TextView) v.findViewById(R.id.Txtv_UnsaveWarningPop_Discard);
        View separate = v.findViewById(R.id.View_UnsaveWarningPop_HorizontalSeperate);
        txtSaveIt.setOnClickListener(listenerSave);
        rmDiscard.setOnClickListener(listenerDiscard);
        ImageView imgvItem = (ImageView) v.findViewById(R.id.Imgv_UnsaveWarningPop_Icon);
        if (itemDrawable > 0) {
            imgvItem.setVisibility(View.VISIBLE);
            imgvItem.setImageResource(itemDrawable);
        } else {
            imgvItem.setVisibility(View.GONE);
        }
        if (strTitle > 0) {
            TextView title = (TextView) v.findViewById(R.id.Txtv_UnsaveWarningPop_Title);
            title.setText(strTitle);
        }
        if (strMsg > 0) {
            TextView content = (TextView) v.findViewById(R.id.Txtv_UnsaveWarningPop_Content);
            content.setText(strMsg);
        }
        if (saveBtnTitle > 0) {
            txtSaveIt.setText(saveBtnTitle);
        }
        if (tag != null) {
            txtSaveIt.setTag(tag);
        }
        if (rmBtnTitle > 0) {
            rmDiscard.setText(rmBtnTitle);
        } else {
            rmDiscard.setVisibility(View.GONE);
            separate.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = txtSaveIt.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            txtSaveIt.setLayoutParams(lp);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        dialog = builder.create();
        dialog.setView(v, 0, 0, 0, 0);
        dialog.setCancelable(false);
        dialog.show();

        return dialog;
    }

    /**
     * show 2 selections dialog
     */
    protected AlertDialog show2SelectionDialog(int itemDrawable, int strTitle, int strMsg, boolean isRemoveSecond, String[] strArr, Object tag, View.OnClickListener listener, View.OnClickListener onCancelListener, View.OnClickListener onConfirmListener) {
        View v = LayoutInflater.from(this).inflate(R.layout.view_pop_2selections, null);
        TextView btnLeft = (TextView) v.findViewById(R.id.Txtv_pop_2selection_Left);
        TextView btnRight = (TextView) v.findViewById(R.id.Txtv_pop_2selection_Right);
        btnLeft.setOnClickListener(onCancelListener);
        btnRight.setOnClickListener(onConfirmListener);
        final TextView first = (TextView) v.findViewById(R.id.Txtv_pop_2selection_First);
        final TextView second = (TextView) v.findViewById(R.id.Txtv_pop_2selection_Second);
        if (isRemoveSecond) {
            second.setVisibility(View.GONE);
        } else {
            first.setBackground(this.getResources().getDrawable(R.drawable.corner_5dp_whitebg_greyborder));
            View.OnClickListener clkLst = new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        TextView tv = (TextView) v;
                        tv.setTextColor(getResources().getColor(R.color.tortavia_warning_black));
                        tv.setBackground(getResources().getDrawable(R.drawable.corner_5dp_whitebg_greyborder));
                        TextView other;
                        if (v.equals(second)) {
                            v.setTag(1);
                            first.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                            other = first;
                        } else {
                            v.setTag(0);
                            second.setTextColor(getResources().getColor(R.color.tortavia_comment_gray));
                            other = second;
                        }
                        other.setBackgroundColor(getResources().getColor(R.color.white));
                        listener.onClick(v);
                    }
                }
            };
            first.setOnClickListener(clkLst);
            second.setOnClickListener(clkLst);
        }

        // Only the first two entries are used, and missing ones give blank text. For example,
        // {"Yes"} sets first to "Yes" and second to "", and null blanks both.
        if (strArr != null) {
            if (strArr.length > 0) {
                first.setText(strArr[0]);
            } else {
                first.setText("");
            }

            if (strArr.length > 1) {
                second.setText(strArr[1]);
            } else {
                second.setText("");
            }
        } else {
            first.setText("");
            second.setText("");
        }

        ImageView imgIcon = (ImageView) v.findViewById(R.id.Imgv_pop_2selection_Icon);
        if (itemDrawable > 0) {
            imgIcon.setVisibility(View.VISIBLE);
            imgIcon.setImageResource(itemDrawable);
        } else {
            imgIcon.setVisibility(View.GONE);
        }
        if (strTitle > 0) {
            TextView title = (TextView) v.findViewById(R.id.Txtv_pop_2selection_Title);
            title.setText(strTitle);
        }
        if (strMsg > 0) {
            TextView content = (TextView) v.findViewById(R.id.Txtv_pop_2selection_Content);
            content.setText(strMsg);
        }
        // The same tag goes on both buttons, so either click handler can read it from the clicked
        // view.
        if (tag != null) {
            btnLeft.setTag(tag);
            btnRight.setTag(tag);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        dialog = builder.create();
        dialog.setView(v, 0, 0, 0, 0);
        dialog.setCancelable(false);
        dialog.show();

        return dialog;
    }

    @Override
    protected void goBack() {
        // Only the flag decides this. It is not cleared here, so it stays set until a subclass
        // calls setContentChanged(false).
        if (isContentChanged()) {
            showUnsavedWarning();
        } else {
            super.goBack();
        }
    }

    protected void setContentChanged(boolean changed) {
        this.contentChanged = changed;
    }

    public boolean isContentChanged() {
        return this.contentChanged;
    }

    protected void onSaveConfirmed() {
    }

    protected void onDiscardConfirmed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.setLogTag(this.simpleClassName);

    }

}
