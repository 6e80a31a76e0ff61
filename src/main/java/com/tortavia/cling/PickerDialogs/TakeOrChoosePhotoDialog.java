/*
 * Bottom-anchored, full-width dialog with take photo, choose photo and cancel buttons, using the
 * shared dialog animation. It adds no behaviour of its own. Callers pass one click listener that
 * tells the buttons apart by view id.
 */
package com.tortavia.cling.PickerDialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.tortavia.cling.R;
import com.tortavia.cling.util.LogUtil;

public class TakeOrChoosePhotoDialog extends Dialog {
    private Button takePhotoButton;
    private Button choosePhotoButton;
    private Button cancelButton;

    public TakeOrChoosePhotoDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LogUtil.trace("TakeOrChoosePhotoDialog");
        Window window = this.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.take_or_choose_photo_dialog_layout);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.MedicineDialogAnimation;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        takePhotoButton = findViewById(R.id.btn_take_photo);
        choosePhotoButton = findViewById(R.id.btn_choose_photo);
        cancelButton = findViewById(R.id.btn_cancle);
    }

    /**
     * One listener serves all three buttons. Until this is called the buttons do nothing, and the
     * dialog never dismisses itself on a click.
     */
    public void setButtonListener(View.OnClickListener clickListener) {
        takePhotoButton.setOnClickListener(clickListener);
        choosePhotoButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }
}
