/*
 * A two-state toggle drawn from four bitmaps: a track image wider than the view slides behind a
 * fixed frame, and a mask drawn with DST_IN trims the result to the mask's shape. initView loads
 * the bitmaps. onMeasure scales them to the measured size and builds the frame and clip
 * rectangles. onDraw picks the visible slice of the wide track from mbSwitchState and the drag
 * offset deltaInt. A tap toggles through onClick, while a drag updates deltaInt on each move and,
 * on release, either snaps back or toggles in onTouchEvent; both toggle paths notify the
 * OnChangeListener with the new state.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tortavia.cling.R;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;

public class ClingSwitchButton extends View implements android.view.View.OnClickListener
{
    /**
     * Receives the new state after a toggle by tap or by drag, but not after setSwitchState.
     */
    public static interface OnChangeListener
    {

        public abstract void onSwitchChanged(ClingSwitchButton button, boolean state);
    }


    private static final String TAG = "ClingSwitchButton";
    private Bitmap bmFrame;
    private Bitmap bmMask;
    private Bitmap bmPress;
    private Bitmap bmSwitch;
    private OnChangeListener changeListener;
    /**
     * Source rectangle into bmSwitch: a window as wide as the frame whose left edge moves between
     * 0 and range.
     */
    private Rect clip;
    /**
     * Horizontal drag offset in pixels, clamped to plus or minus range; it stays positive only
     * while on and negative only while off, and is reset to 0 after each toggle.
     */
    private int deltaInt;
    private Rect frame;
    /**
     * Starts true, so a new switch draws as on.
     */
    private boolean mbSwitchState;
    private Paint paint;
    private float pressStartX;
    /**
     * How far the track can slide: the scaled bmSwitch width minus the scaled bmFrame width.
     */
    private int range;
    private float touchX;

    public ClingSwitchButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ClingSwitchButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        touchX = 0.0F;
        mbSwitchState = true;
        pressStartX = 0.0F;
        frame = null;
        clip = null;
        deltaInt = 0;
        paint = null;
        changeListener = null;
        initView();
    }

    /**
     * Returns null for null input. Otherwise it returns a filtered copy scaled by scaleX horizontally
     * and scaleY vertically.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, float scaleX, float scaleY)
    {
        if (bitmap == null)
        {
            return null;
        } else
        {
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
    }

    public void initView()
    {
        // In the layout editor no bitmaps are loaded, and onMeasure and onDraw also return early
        // there, so the null bitmaps are never touched.
        if (isInEditMode())
        {
            return;
        }
        bmSwitch = BitmapFactory.decodeResource(getResources(), R.drawable.switch_bottom_new);
        // The alternate build replaces only the track image; the pressed, frame and mask bitmaps
        // are shared.
        if (ClingCommonUtil.isAlternateBuild())
        {
            bmSwitch = BitmapFactory.decodeResource(getResources(), R.drawable.weide_switch_bottom);
        }
        bmPress = BitmapFactory.decodeResource(getResources(), R.drawable.switch_btn_pressed);
        bmFrame = BitmapFactory.decodeResource(getResources(), R.drawable.switch_frame);
        bmMask = BitmapFactory.decodeResource(getResources(), R.drawable.switch_mask);
        setOnClickListener(this);
        // The listener returns false, so touches still reach onTouchEvent.
        setOnTouchListener(new android.view.View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent event)
            {
                return false;
            }
        }
);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(255);
        // DST_IN keeps what is already in the layer only where the mask is opaque, scaling its
        // alpha by the mask's alpha.
        paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
        LogUtil.debug(TAG, (new StringBuilder()).append("init mbSwitchState is ").append(mbSwitchState).toString());
    }

    public boolean getSwitchState()
    {
        return mbSwitchState;
    }

    public void onClick(View view)
    {
        if (mbSwitchState)
        {
            deltaInt = range;
        } else
        {
            deltaInt = -range;
        }
        // Toggles the state; the redraw that invalidate schedules runs after deltaInt is back to
        // 0, so it shows the rest position of the new state.
        mbSwitchState = mbSwitchState ^ true;
        if (changeListener != null)
        {
            changeListener.onSwitchChanged(this, mbSwitchState);
        }
        invalidate();
        deltaInt = 0;
    }

    /**
     * Needs onMeasure to have run first, since onMeasure creates frame and clip and scales the
     * bitmaps.
     */
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (isInEditMode())
        {
            return;
        }
        // The clip's left edge is range - deltaInt when on or dragging right, and -deltaInt when
        // off or dragging left. With range 40: on and still gives 40 (the right end of the track),
        // on and dragged +25 gives 15, off and still gives 0, off and dragged -25 gives 25.
        if (deltaInt > 0 || deltaInt == 0 && mbSwitchState)
        {
            if (clip != null)
            {
                clip.set(range - deltaInt, 0, bmSwitch.getWidth() - deltaInt, bmFrame.getHeight());
            }
        } else
        if (deltaInt < 0 || deltaInt == 0 && !mbSwitchState)
        {
            if (clip != null)
            {
                clip.set(-deltaInt, 0, bmFrame.getWidth() - deltaInt, bmFrame.getHeight());
            }
        }
        // ALL_SAVE_FLAG saves all state. The offscreen layer lets the DST_IN mask clip only this view's
        // drawing, not what is already beneath it.
        int saveCount = canvas.saveLayer(new RectF(frame), null, Canvas.ALL_SAVE_FLAG);
        // The track and the pressed overlay use the same slice; the frame is then drawn unscaled
        // at the origin on top of them.
        canvas.drawBitmap(bmSwitch, clip, frame, null);
        canvas.drawBitmap(bmPress, clip, frame, null);
        canvas.drawBitmap(bmFrame, 0.0F, 0.0F, null);
        canvas.drawBitmap(bmMask, 0.0F, 0.0F, paint);
        canvas.restoreToCount(saveCount);
    }

    protected void onMeasure(int i, int j)
    {
        if (isInEditMode())
        {
            super.onMeasure(i, j);
            return;
        }
        if (android.view.View.MeasureSpec.getMode(i) == android.view.View.MeasureSpec.EXACTLY);
        // The spec size is used whatever the mode, so an AT_MOST spec yields the full space
        // offered.
        i = android.view.View.MeasureSpec.getSize(i);
        j = android.view.View.MeasureSpec.getSize(j);
        // The scale factors come from the current frame, so a repeated measure on already scaled
        // bitmaps brings the frame back to the measured size. For example, a 100x40 frame in a
        // 200x80 spec gives factors of 2.0, and a 140 px track becomes 280 px with range 80.
        float scaleX = (float)i / (float)bmFrame.getWidth();
        float scaleY = (float)j / (float)bmFrame.getHeight();
        bmSwitch = scaleBitmap(bmSwitch, scaleX, scaleY);
        bmPress = scaleBitmap(bmPress, scaleX, scaleY);
        bmFrame = scaleBitmap(bmFrame, scaleX, scaleY);
        bmMask = scaleBitmap(bmMask, scaleX, scaleY);
        range = bmSwitch.getWidth() - bmFrame.getWidth();
        frame = new Rect(0, 0, bmFrame.getWidth(), bmFrame.getHeight());
        clip = new Rect();
        setMeasuredDimension(i, j);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        LogUtil.debug(TAG, (new StringBuilder()).append("isEnabled() is ").append(isEnabled()).toString());
        LogUtil.debug(TAG, (new StringBuilder()).append("event.getAction() is ").append(event.getAction()).toString());
        if (isEnabled())
        {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            LogUtil.debug(TAG, "MotionEvent.ACTION_DOWN is in");
            // Only the start position is stored here; the offset is recomputed on each move.
            pressStartX = event.getX();
            break;
        case MotionEvent.ACTION_MOVE:
            LogUtil.debug(TAG, "MotionEvent.ACTION_MOVE is in");
            touchX = event.getX();
            deltaInt = (int)(touchX - pressStartX);
            // Drags toward the current side are ignored: an on switch only moves right and an off
            // switch only moves left.
            if (mbSwitchState && deltaInt < 0 || !mbSwitchState && deltaInt > 0)
            {
                LogUtil.debug(TAG, "p4 is in");
                deltaInt = 0;
            }
            // Clamps to plus or minus range so the clip window never leaves the track; with range
            // 40, a 55 px drag gives 40.
            if (Math.abs(deltaInt) > range)
            {
                int i;
                if (deltaInt > 0)
                {
                    i = range;
                } else
                {
                    i = -range;
                }
                deltaInt = i;
            }
            invalidate();
            break;

        case MotionEvent.ACTION_CANCEL:
            deltaInt = 0;
            break;

        case MotionEvent.ACTION_UP:
            LogUtil.debug(TAG, "MotionEvent.ACTION_UP is in");
            // Moves under 6 px count as a tap: deltaInt is cleared and the release falls through
            // to View.onTouchEvent, which can fire onClick.
            if (Math.abs(deltaInt) < 6)
            {
                deltaInt = 0;
            }
            // A drag of less than half the range snaps back and consumes the release, so onClick
            // does not also toggle. With range 40, a 15 px drag snaps back and a 25 px drag
            // toggles.
            if (Math.abs(deltaInt) > 0 && Math.abs(deltaInt) < range / 2)
            {
                deltaInt = 0;
                invalidate();
                return true;
            }
            // Past half the range the switch toggles here and returns true, so View.onTouchEvent
            // cannot toggle it again through onClick.
            if (Math.abs(deltaInt) > range / 2)
            {
                if (Math.abs(deltaInt) <= range)
                {
                    int j;
                    if (deltaInt > 0)
                    {
                        j = range;
                    } else
                    {
                        j = -range;
                    }
                    deltaInt = j;
                    mbSwitchState = mbSwitchState ^ true;
                    if (changeListener != null)
                    {
                        changeListener.onSwitchChanged(this, mbSwitchState);
                    }
                    invalidate();
                    deltaInt = 0;
                    return true;
                }
            }
            // Reached with deltaInt at 0 or exactly half the range; the release is handed to
            // View.onTouchEvent.
            return super.onTouchEvent(event);
        }
        // Down, move and cancel redraw and still pass the event to View.onTouchEvent, which keeps
        // press and click tracking going.
        invalidate();
        }
        return super.onTouchEvent(event);
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
    }

    public void setOnChangeListener(OnChangeListener listener)
    {
        changeListener = listener;
    }

    /**
     * Sets the state without calling the change listener, and leaves deltaInt as it is.
     */
    public void setSwitchState(boolean state)
    {
        mbSwitchState = state;
        invalidate();
    }

}
