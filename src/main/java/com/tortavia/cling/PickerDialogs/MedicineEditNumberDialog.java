/*
 * Dialog for editing a medicine's dose and total as decimal numbers. The caller sets the medicine
 * id, the listener and the current values through setDoseAndTotal. The complete button parses both
 * fields. If dose exceeds total it shows a toast; otherwise it reports the values through the
 * listener. It dismisses in both cases. Both fields share one input filter that turns a leading
 * "." into "0." and stops typing once two decimals exist.
 */
package com.tortavia.cling.PickerDialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavia.cling.R;
import com.tortavia.cling.util.LogUtil;

public class MedicineEditNumberDialog extends Dialog {
    private Context context;
    private EditText doseEdit;
    private EditText totalEdit;
    private TextView completeView;
    /**
     * Hold the last values set or parsed, so a field left blank on completion reports its previous
     * value.
     */
    private float dose = 0;
    private float total = 0;
    private int medicineId;
    private MedicineNumListener listener;
    public interface MedicineNumListener{
        void updateMedicineNum(int medicineId, float dose, float total);
    }

    public MedicineEditNumberDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    private void initView() {
        LogUtil.trace("MedicineEditNumberDialo");
        Window window = this.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.medicine_edit_number_layout);
        // The 180 pixel top padding, together with TOP gravity, places the dialog below the top
        // edge of the screen.
        window.getDecorView().setPadding(0, 180, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.MedicineDialogAnimation;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        window.setAttributes(lp);

        doseEdit = findViewById(R.id.et_medicine_dose);
        totalEdit = findViewById(R.id.et_medicine_total);
        completeView = findViewById(R.id.tv_edit_num_complete);

        InputFilter[] filters = new InputFilter[] {new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A dot typed into an empty field is replaced with "0.", so the text never starts
                // with a bare dot.
                if (source.equals(".") && dest.toString().length() == 0){
                    return "0.";
                }
                if (dest.toString().contains(".")){
                    int index = dest.toString().indexOf(".");
                    // textAfter includes the dot, so a length of 3 means two digits already follow
                    // it; for "1.25" it is ".25" and the typed characters are dropped by returning
                    // an empty string.
                    String textAfter = dest.toString().substring(index);
                    if (textAfter.length() == 3){
                        return "";
                    }
                }
                // Null tells the framework to accept the input unchanged.
                return null;
            }
        }
        };
        doseEdit.setFilters(filters);
        totalEdit.setFilters(filters);

        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(completeView.getWindowToken(), 0);
                }

                // An empty field or a lone "." is skipped, because Float.parseFloat(".") throws
                // NumberFormatException.
                if (!TextUtils.isEmpty(doseEdit.getText()) && !".".equals(doseEdit.getText().toString())){
                    dose = Float.parseFloat(doseEdit.getText().toString());
                }
                if (!TextUtils.isEmpty(totalEdit.getText()) && !".".equals(totalEdit.getText().toString())){
                    total = Float.parseFloat(totalEdit.getText().toString());
                }
                // For example, dose 3 with total 2 shows the toast and the listener is not called;
                // dismiss still runs below.
                if (dose > total){
                    Toast.makeText(context, R.string.check_pill_num, Toast.LENGTH_SHORT).show();
                }else {
                    // The listener must be set before the user presses complete, or this call
                    // throws a NullPointerException.
                    listener.updateMedicineNum(medicineId,dose,total);
                }
                dismiss();
            }
        });

    }
    /**
     * Clearing focus first drops any active editing before the text is replaced. Values of zero or
     * less are still stored but are shown as an empty field.
     */
    public void setDoseAndTotal(float dose, float total){
        doseEdit.clearFocus();
        totalEdit.clearFocus();
        this.dose = dose;
        this.total = total;
        if (dose > 0){
            doseEdit.setText(String.valueOf(dose));
        }else{
            doseEdit.setText("");
        }

        if (total > 0){
            totalEdit.setText(String.valueOf(total));
        }else{
            totalEdit.setText("");
        }
    }

    public void setMedicineId(int medicineId) {
        this.medicineId = medicineId;
    }

    public void setUpdateListener(MedicineNumListener l){
        this.listener = l;
    }

}
