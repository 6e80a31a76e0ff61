/*
 * Builds a title bar entirely in code: a back glyph pinned left, and a title and a pair of text
 * tabs that share the centre, with only one of the two shown at a time. A right slot holds either
 * a text or an image, and a 1px line runs along the bottom. Clicks go to one
 * NavigationBarListener, with several callbacks fired per click so screens can override whichever
 * name they use. Most public setters only forward to a few core ones that change the visibility,
 * enabled state, size or padding of these child views.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavia.cling.util.imagecache.RecyclingImageView;

/**
 * The title bar on top of the screens: a back button on the left, a title (or two text tabs) in
 * the middle and a text or an image button on the right. Clicks go to the NavigationBarListener:
 * back to onBackClick, the right button to onText1Click, the tabs to onText1Select/onText2Select.
 */
public class NavigationBarView extends RelativeLayout {

    /** Callbacks of the bar. Screens implement the ones they need; the others do nothing. */
    public interface NavigationBarListener {
        /**
         * Every callback has an empty default, so a listener overrides only what it handles; a
         * back click calls onBackClick, onBackClicked and onLeftButtonClicked in that order, so a
         * listener that overrides two of them runs both.
         */
        default void onBackClick() { }
        default void onText1Click() { }
        default void onText1Select() { }
        default void onText2Select() { }
        default void onTitleClicked() { }
        // the same events as screens name them
        default void onBackClicked() { }
        default void onLeftButtonClicked() { }
        /**
         * A click on the right text or image calls onText1Click, onRightClicked and
         * onRightButtonClicked, one after another.
         */
        default void onRightClicked() { }
        default void onRightButtonClicked() { }
        default void onRightSecondClicked() { }
    }

    private static final int BAR_COLOR = 0xFF1E88E5;

    private final TextView backButton;
    private final TextView titleText;
    private final LinearLayout textTabs;
    private final TextView text1;
    private final TextView text2;
    private final LinearLayout rightView;
    private final TextView rightText;
    private final ImageView rightImage;
    private final View bottomLine;
    /**
     * Kept as a field so setNavBgAlpha can fade only the bar's own background; changing the view's
     * alpha would fade the buttons too.
     */
    private final ColorDrawable background = new ColorDrawable(BAR_COLOR);
    private NavigationBarListener listener;
    /**
     * Set by setNavLocked and checked only in the back click handler, so the button still looks
     * and presses as usual.
     */
    private boolean backLocked;

    public NavigationBarView(Context context) {
        this(context, null);
    }

    public NavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(background);

        // The back button is a single text character at 30sp, not an image, so it takes the white
        // colour set in newText.
        backButton = newText("\u2039", 30);
        backButton.setPadding(dp(12), 0, dp(12), 0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(backButton, lp);

        titleText = newText(null, 18);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Title and tabs share the centre position; showNavTextTabs keeps only one of them
        // visible.
        lp.addRule(CENTER_IN_PARENT);
        addView(titleText, lp);

        textTabs = new LinearLayout(context);
        text1 = newText(null, 15);
        text2 = newText(null, 15);
        text1.setPadding(dp(12), dp(4), dp(12), dp(4));
        text2.setPadding(dp(12), dp(4), dp(12), dp(4));
        textTabs.addView(text1);
        textTabs.addView(text2);
        // The tabs start hidden, so a new bar shows the title.
        textTabs.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(textTabs, lp);

        rightView = new LinearLayout(context);
        rightView.setGravity(Gravity.CENTER_VERTICAL);
        rightText = newText(null, 16);
        rightText.setPadding(dp(12), 0, dp(12), 0);
        // Both right children start GONE, and the slot stays empty until setNavRightText or
        // setNavRightImage picks one.
        rightText.setVisibility(GONE);
        rightImage = new RecyclingImageView(context);
        rightImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        rightImage.setVisibility(GONE);
        rightView.addView(rightText, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        rightView.addView(rightImage, new LinearLayout.LayoutParams(dp(30), dp(30)));
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(rightView, lp);

        bottomLine = new View(context);
        bottomLine.setBackgroundColor(0x33000000);
        // The height of 1 is raw pixels, not dp, so the line is one pixel thick on every screen.
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomLine, lp);

        // A locked bar or a missing listener drops the click; the lock neither disables nor greys
        // the button.
        backButton.setOnClickListener(v -> {
            if (backLocked || listener == null) {
                return;
            }
            listener.onBackClick();
            listener.onBackClicked();
            listener.onLeftButtonClicked();
        });
        // One handler serves both right children, so the listener cannot tell whether the text or
        // the image was tapped.
        OnClickListener right = v -> {
            if (listener != null) {
                listener.onText1Click();
                listener.onRightClicked();
                listener.onRightButtonClicked();
            }
        };
        rightText.setOnClickListener(right);
        rightImage.setOnClickListener(right);
        titleText.setOnClickListener(v -> {
            if (listener != null) listener.onTitleClicked();
        });
        text1.setOnClickListener(v -> {
            if (listener != null) listener.onText1Select();
        });
        text2.setOnClickListener(v -> {
            if (listener != null) listener.onText2Select();
        });
    }

    /** 48dp tall plus its padding, unless the layout gives it an exact height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an exact height from the parent is honoured; otherwise the bar is 48dp plus its
        // vertical padding, so setStatusBarOffset makes it taller rather than squeezing the
        // content. At density 3 with a 72px top offset that gives 144 + 72 = 216px.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    dp(48) + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private TextView newText(String text, int sp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        // Sizes are in sp, so they follow the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        view.setMaxLines(1);
        return view;
    }

    private int dp(float value) {
        // Adding 0.5 rounds to the nearest pixel instead of truncating: 30dp at density 1.33 is
        // 39.9, and 39.9 + 0.5 gives 40.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static int visibility(boolean visible) {
        // GONE frees the space; the left and right visibility setters use INVISIBLE instead, so
        // the hidden button keeps its place.
        return visible ? VISIBLE : GONE;
    }

    public void setNavigationBarListener(NavigationBarListener listener) {
        this.listener = listener;
    }

    // ---- title and text tabs
    public void setNavTitle(int resId) {
        titleText.setText(resId);
    }

    public void setNavTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setNavTitleVisible(boolean visible) {
        titleText.setVisibility(visibility(visible));
    }

    /**
     * Like many methods below, this is another name that only forwards to one core setter, so
     * changing the core method changes all its names.
     */
    public void setTitleVisible(boolean visible) { setNavTitleVisible(visible); }

    public void setNavTextVisible(boolean visible) { setNavTitleVisible(visible); }

    /** Title size in pixels. */
    public void setNavTitleTextSize(float px) {
        // Unlike the sp size set in newText, this size is in raw pixels, so callers convert dp or
        // sp themselves.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setNavTextSize(float px) { setNavTitleTextSize(px); }

    public void setTabSelected(boolean selected) {
        // Marks the title view selected; its look changes only where a state-dependent colour or
        // drawable reads that state.
        titleText.setSelected(selected);
    }

    /** Shows the two text tabs in place of the title. */
    public void showNavTextTabs(boolean show) {
        // Toggles the tabs and the title together so the centre never shows both.
        textTabs.setVisibility(visibility(show));
        titleText.setVisibility(visibility(!show));
    }

    public void setNavTextTabsVisible(boolean visible) { showNavTextTabs(visible); }

    public void showNavTextButtons(boolean show) { showNavTextTabs(show); }

    public void setNavText1Title(int resId) {
        text1.setText(resId);
    }

    public void setNavText2Title(int resId) {
        text2.setText(resId);
    }

    public void setNavText1Color(int color) {
        text1.setTextColor(color);
    }

    public void setNavText2Color(int color) {
        text2.setTextColor(color);
    }

    public void setNavText1BgDrawable(Drawable drawable) {
        text1.setBackground(drawable);
    }

    public void setNavText2BgDrawable(Drawable drawable) {
        text2.setBackground(drawable);
    }

    // ---- background
    /** 0 makes the bar's background transparent, 1 opaque; the buttons stay. */
    public void setNavBgAlpha(float alpha) {
        // The alpha is clamped to 0..1 and scaled to 0..255 for the drawable: 0.5 gives
        // round(127.5) = 128.
        background.setAlpha(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255));
        bottomLine.setAlpha(alpha);
    }

    public void setBottomLineVisible(boolean visible) {
        bottomLine.setVisibility(visibility(visible));
    }

    /** Room above the bar's content for a translucent status bar. */
    public void setStatusBarOffset(int px) {
        // Keeps the other paddings; onMeasure adds this top padding to the 48dp height.
        setPadding(getPaddingLeft(), px, getPaddingRight(), getPaddingBottom());
    }

    public void setNavigationEnabled(boolean enabled) {
        setNavLeftEnabled(enabled);
        setNavRightEnabled(enabled);
    }

    public void setNavButtonsVisible(boolean visible) {
        setNavLeftVisible(visible);
        setNavRightVisible(visible);
    }

    // ---- left (back) button
    public void setNavLeftVisible(boolean visible) {
        // INVISIBLE rather than GONE, so the hidden back button keeps its width.
        backButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void showBackButton(boolean show) { setNavLeftVisible(show); }

    public void showLeftButton(boolean show) { setNavLeftVisible(show); }

    public void showNavLeftButton(boolean show) { setNavLeftVisible(show); }

    public void setNavLeftButtonVisible(boolean visible) { setNavLeftVisible(visible); }

    public void setLeftButtonVisible(boolean visible) { setNavLeftVisible(visible); }

    public void setNavLeftViewVisible(boolean visible) { setNavLeftVisible(visible); }

    public void setNavLeftImageVisible(boolean visible) { setNavLeftVisible(visible); }

    public void setNavBackVisible(boolean visible) { setNavLeftVisible(visible); }

    public void setBackVisible(boolean visible) { setNavLeftVisible(visible); }

    public void setBackButtonVisible(boolean visible) { setNavLeftVisible(visible); }

    public void setNavLeftEnabled(boolean enabled) {
        backButton.setEnabled(enabled);
        // A disabled button takes no clicks and is drawn at 40% opacity.
        backButton.setAlpha(enabled ? 1f : 0.4f);
    }

    public void setLeftButtonEnabled(boolean enabled) { setNavLeftEnabled(enabled); }

    public void setNavLeftClickable(boolean clickable) { setNavLeftEnabled(clickable); }

    public void setNavBackEnabled(boolean enabled) { setNavLeftEnabled(enabled); }

    public void setBackEnabled(boolean enabled) { setNavLeftEnabled(enabled); }

    public void enableBack(boolean enabled) { setNavLeftEnabled(enabled); }

    /** While locked, a click on back is ignored (a dialog about it is up). */
    public void setNavLocked(boolean locked) {
        // Unlike disabling, the lock leaves the button's look unchanged and only drops the click.
        backLocked = locked;
    }

    public void setNavLeftLocked(boolean locked) { setNavLocked(locked); }

    public void setBackPressBlocked(boolean blocked) { setNavLocked(blocked); }

    public void setBackPending(boolean pending) { setNavLocked(pending); }

    public void setNavBackPressed(boolean pressed) {
        // Only the pressed drawing state changes; no click is sent.
        backButton.setPressed(pressed);
    }

    public void setLeftButtonPressed(boolean pressed) { setNavBackPressed(pressed); }

    public void setNavLeftPadding(int px) {
        // The same value goes on the left and right; top and bottom stay zero so the glyph spans
        // the bar's height.
        backButton.setPadding(px, 0, px, 0);
    }

    // ---- right button: a text or an image
    public void setNavRightText(int resId) {
        // Choosing the text hides the image and shows the whole right slot again, even after
        // setNavRightVisible(false).
        rightText.setText(resId);
        rightText.setVisibility(VISIBLE);
        rightImage.setVisibility(GONE);
        rightView.setVisibility(VISIBLE);
    }

    public void setNavRightTextColor(int color) {
        rightText.setTextColor(color);
    }

    public void setNavRightTextVisible(boolean visible) {
        rightText.setVisibility(visibility(visible));
    }

    public void setRightTextVisible(boolean visible) { setNavRightTextVisible(visible); }

    /**
     * Mirrors setNavRightText: the image replaces the text and the slot is shown.
     */
    public void setNavRightImage(int resId) {
        rightImage.setImageResource(resId);
        rightImage.setVisibility(VISIBLE);
        rightText.setVisibility(GONE);
        rightView.setVisibility(VISIBLE);
    }

    /**
     * For callers that changed the view from getNavRightImageView directly and need it measured
     * again.
     */
    public void updateNavRightImageLayout() {
        rightImage.requestLayout();
    }

    public ImageView getNavRightImageView() {
        return rightImage;
    }

    public void setNavRightImageVisible(boolean visible) {
        rightImage.setVisibility(visibility(visible));
    }

    public void showNavRightImage(boolean show) { setNavRightImageVisible(show); }

    public void setRightImageVisible(boolean visible) { setNavRightImageVisible(visible); }

    public void showRightImage(boolean show) { setNavRightImageVisible(show); }

    public void setNavRightImageSize(float width, float height) {
        // The cast holds because rightImage was added to the LinearLayout rightView; width and
        // height are pixels, truncated to int.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightImage.getLayoutParams();
        lp.width = (int) width;
        lp.height = (int) height;
        rightImage.setLayoutParams(lp);
    }

    public void setNavImageSize(float width, float height) { setNavRightImageSize(width, height); }

    /** Space between the right image and the bar's right edge. */
    public void setNavRightImageMargin(float px) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightImage.getLayoutParams();
        // Only the right margin changes; the image sits last in the slot, so this spaces it from
        // the bar's edge.
        lp.rightMargin = (int) px;
        rightImage.setLayoutParams(lp);
    }

    public void setRightImageMargin(float px) { setNavRightImageMargin(px); }

    public void setNavImageMargin(float px) { setNavRightImageMargin(px); }

    public void setNavRightImageRightMargin(float px) { setNavRightImageMargin(px); }

    public void setNavRightMargin(float px) { setNavRightImageMargin(px); }

    public void setNavRightImagePadding(float px) {
        int p = (int) px;
        rightImage.setPadding(p, p, p, p);
    }

    public void setRightImagePadding(float px) { setNavRightImagePadding(px); }

    public void setNavRightPadding(float px) {
        setNavRightPadding(px, px);
    }

    public void setNavRightPadding(float left, float right) {
        // Pads the whole right slot, moving the text and the image alike; vertical padding stays
        // zero.
        rightView.setPadding((int) left, 0, (int) right, 0);
    }

    public void setNavRightImageScaleType(ImageView.ScaleType scaleType) {
        rightImage.setScaleType(scaleType);
    }

    public void setNavRightVisible(boolean visible) {
        rightView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void showNavRight(boolean show) { setNavRightVisible(show); }

    public void showRightButton(boolean show) { setNavRightVisible(show); }

    public void showNavRightButton(boolean show) { setNavRightVisible(show); }

    public void setRightButtonVisible(boolean visible) { setNavRightVisible(visible); }

    public void setNavRightButtonVisible(boolean visible) { setNavRightVisible(visible); }

    public void setNavRightViewVisible(boolean visible) { setNavRightVisible(visible); }

    public void showNavigationMenu(boolean show) { setNavRightVisible(show); }

    /** A disabled right button is greyed and takes no clicks. */
    public void setNavRightEnabled(boolean enabled) {
        // The children are disabled rather than rightView, because the click listeners sit on
        // them; the alpha on the slot greys both.
        rightText.setEnabled(enabled);
        rightImage.setEnabled(enabled);
        rightView.setAlpha(enabled ? 1f : 0.4f);
    }

    public void setNavRightTextEnable(boolean enabled) { setNavRightEnabled(enabled); }

    public void enableNavRight(boolean enabled) { setNavRightEnabled(enabled); }

    public void setRightEnabled(boolean enabled) { setNavRightEnabled(enabled); }

    public void enableRightImage(boolean enabled) { setNavRightEnabled(enabled); }

    public void setNavRightClickable(boolean clickable) { setNavRightEnabled(clickable); }
}
