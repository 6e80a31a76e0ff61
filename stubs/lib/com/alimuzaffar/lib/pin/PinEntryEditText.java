/* Stand-in for alimuzaffar pinentryedittext (com.alimuzaffar.lib.pin), which is not served: only the members this app calls, written from its callers. */
package com.alimuzaffar.lib.pin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText for a code of a fixed number of characters (its maxLength, 4 when none is set),
 * drawn as one underlined box per character; the listener hears the code when it is complete.
 */
public class PinEntryEditText extends EditText {

    public interface OnPinEnteredListener {
        void onPinEntered(CharSequence str);
    }

    private OnPinEnteredListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PinEntryEditText(Context context) {
        this(context, null);
    }

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Ignores the AttributeSet beyond passing it to EditText, while the library's widget also
        // reads its own styling attributes, such as a masking character.
        if (maxLength() == Integer.MAX_VALUE) {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        }
        setBackground(null);
        setCursorVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null && s.length() == maxLength()) {
                    listener.onPinEntered(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private int maxLength() {
        for (InputFilter filter : getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                return ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        return Integer.MAX_VALUE;
    }

    public void setOnPinEnteredListener(OnPinEnteredListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = maxLength();
        float space = getResources().getDisplayMetrics().density * 8;
        float box = (getWidth() - getPaddingLeft() - getPaddingRight() - space * (count - 1)) / count;
        float bottom = getHeight() - getPaddingBottom();
        CharSequence text = getText();
        paint.setTextSize(getTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            float left = getPaddingLeft() + i * (box + space);
            paint.setColor(i < text.length() ? getCurrentTextColor() : Color.LTGRAY);
            paint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
            canvas.drawLine(left, bottom, left + box, bottom, paint);
            if (i < text.length()) {
                canvas.drawText(text, i, i + 1, left + box / 2, bottom - paint.descent() - space, paint);
            }
        }
    }
}
