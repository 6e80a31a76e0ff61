/*
 * Builds a coach-mark overlay over an Activity's content view. addHighlight records each target's
 * bounds relative to the content root, plus an offset filled in by a position callback. relayout
 * recomputes those bounds, show places a HighlightView over the content, and dismiss removes it.
 * If the content view is not a FrameLayout, show wraps it in a new FrameLayout so the overlay can
 * stack on top, and dismiss undoes that wrapping. Show, next and dismiss events go out as copies
 * of stored Messages, which the handler turns into callback calls.
 */
package com.tortavia.cling.baseview.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.highlight.interfaces.HighlightBuilder;
import com.tortavia.cling.baseview.highlight.style.DefaultHighlightStyle;
import com.tortavia.cling.baseview.highlight.util.ViewRectUtil;
import com.tortavia.cling.baseview.highlight.view.HighlightView;

import java.util.ArrayList;
import java.util.List;

public class HighlightGuide implements HighlightBuilder {

  /**
   * Maps message code 64 to ShowCallback, 65 to DismissCallback and 66 to NextCallback. msg.obj
   * must hold the matching type, or the cast throws ClassCastException.
   */
  private static final class HighlightHandler extends Handler {

    @SuppressWarnings("unchecked")
    @Override public void handleMessage(Message msg) {
      switch (msg.what) {
        case 64:
          ((ShowCallback) msg.obj).onShow();
          break;
        case 65:
          ((DismissCallback) msg.obj).onDismiss();
          break;
        case 66:
          ((NextCallback) msg.obj).onNext();
          break;
        default:
          break;
      }
    }
  }

  public interface ShowCallback {
    void onShow();
  }

  public interface DismissCallback {
    void onDismiss();
  }

  public interface NextCallback {
    void onNext();
  }

  public interface BitmapReadyListener {

    /**
     * Called with a bitmap for the given highlight item.
     *
     * @param bitmap The bitmap.
     * @param item   The highlight item.
     */
    void onBitmapReady(Bitmap bitmap, HighlightItem item);
  }

  public static class HighlightItem {

    /**
     * Holds the alignType given to addHighlight; -1 is the only value allowed without a position
     * callback.
     */
    public int position = -1;
    public ViewOffset offset;
    public RectF bounds;
    public View targetView;
    public PositionCallback positionCallback;
    public BitmapReadyListener callback;
  }

  public static class ViewOffset {

    public float left;
    public float right;
    public float top;
    public float bottom;
  }

  public interface PositionCallback {

    /**
     * Callback to notify you when the position is computed.
     *
     * @param rightSpace  The empty space at the right of the target view.
     * @param bottomSpace The empty space at the bottom of the target view.
     * @param rectF       The bounds rectangle of taget view.
     * @param offset      It is used to set the offsets of target view. The default value is zero for each direction.
     */
    void onPositionComputed(float rightSpace, float bottomSpace, RectF rectF, ViewOffset offset);
  }

  private Context context;
  private HighlightView highlightView;
  private boolean clickDismiss = true;
  private boolean showing;
  /**
   * Templates for outgoing events; each send posts a copy, so a template stays reusable, and a
   * null template sends nothing.
   */
  private Message nextMsg, showMsg, dismissMsg;
  private View contentView;
  private List<HighlightItem> items;
  private HighlightHandler handler;

  // semi-transparent black overlay
  private int overlayColor = 0xCC000000;
  /**
   * Checked on each overlay tap: when true, the tap dismisses before the next event is sent.
   */
  private boolean dismissOnTap = true;
  private boolean shadowEnabled = false;

  public HighlightGuide(Context context) {
    this.context = context;
    this.items = new ArrayList<>();
    // The context is cast to Activity, so constructing the guide with any other Context throws
    // ClassCastException.
    this.contentView = ((Activity) this.context).findViewById(android.R.id.content);
    // The no-argument Handler binds to the looper of the thread that builds the guide, so
    // callbacks run there.
    this.handler = new HighlightHandler();
  }

  private void sendNextMessage() {
    if (nextMsg != null) {
      // Message.obtain(Message) copies what, args, obj and target, so sendToTarget reaches the
      // template's handler.
      Message msg = Message.obtain(nextMsg);
      msg.sendToTarget();
    }
  }

  private void sendShowMessage() {
    if (showMsg != null) {
      Message msg = Message.obtain(showMsg);
      msg.sendToTarget();
    }
  }

  private void sendDismissMessage() {
    if (dismissMsg != null) {
      Message msg = Message.obtain(dismissMsg);
      msg.sendToTarget();
    }
  }

  public HighlightGuide addHighlight(View targetView, int alignType,
      PositionCallback onPositionCallback, BitmapReadyListener callback) {
    // The position callback may be null only when alignType is -1.
    if (onPositionCallback == null && alignType != -1) {
      throw new IllegalArgumentException("onPosCallback can not be null.");
    }

    ViewGroup root = ((ViewGroup) contentView);
    RectF bounds = new RectF(ViewRectUtil.getViewRect(root, targetView));
    // A target with empty bounds, for example one with zero width, is skipped without error, and
    // the builder is still returned for chaining.
    if (bounds.isEmpty()) return this;

    HighlightItem item = new HighlightItem();
    item.position = alignType;
    item.bounds = bounds;
    item.targetView = targetView;

    ViewOffset offset = new ViewOffset();
    if (onPositionCallback != null) {
      // Passes the space left to the right and below the target; with a root width of 1080 and
      // bounds.right of 900, rightSpace is 180.
      onPositionCallback.onPositionComputed(root.getWidth() - bounds.right,
          root.getHeight() - bounds.bottom, bounds, offset);
    }
    item.offset = offset;
    item.positionCallback = onPositionCallback;

    // Items without a listener get a DefaultHighlightStyle.
    item.callback = (callback == null) ? new DefaultHighlightStyle() : callback;
    items.add(item);
    return this;
  }

  /**
   * Call after layout changes. It reuses each item's existing offset object, so the callback
   * updates it in place, and items whose bounds have become empty are kept.
   */
  public void relayout() {
    ViewGroup root = ((ViewGroup) contentView);
    for (HighlightItem item : items) {
      RectF bounds = new RectF(ViewRectUtil.getViewRect(root, item.targetView));
      item.bounds = bounds;
      if (item.positionCallback != null) {
        item.positionCallback.onPositionComputed(root.getWidth() - bounds.right,
            root.getHeight() - bounds.bottom, bounds, item.offset);
      }
    }
  }

  public boolean isShowing() {
    return showing;
  }

  /**
   * Finds the overlay by id in the Activity when the cached reference is null, and caches what it
   * finds.
   */
  public HighlightView getHighlightView() {
    if (highlightView != null) {
      return highlightView;
    } else {
      if (((Activity) context).findViewById(R.id.high_light_view) != null) {
        highlightView = (HighlightView) ((Activity) context).findViewById(R.id.high_light_view);
        return highlightView;
      }
    }
    return null;
  }

  public void show() {
    // If the guide is showing and the overlay is still found, only the reference is restored; if
    // it is not found, a new overlay is built below.
    if (isShowing()) {
      //just recover the view
      if (getHighlightView() != null) {
        highlightView = getHighlightView();
        return;
      }
    }

    if (items.isEmpty()) return;

    HighlightView holo =
        new HighlightView(context, this, overlayColor, items, shadowEnabled);
    holo.setId(R.id.high_light_view);
    // A FrameLayout stacks its children, so adding at index getChildCount places the overlay above
    // all existing content.
    if (contentView instanceof FrameLayout) {
      ViewGroup.LayoutParams
          params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      ((ViewGroup) contentView).addView(holo, ((ViewGroup) contentView).getChildCount(), params);
    } else {
      // The wrapper takes the content's old layout params in the parent, while the content fills
      // the wrapper and the overlay is added after it on top.
      FrameLayout oriContent = new FrameLayout(context);
      ViewGroup oriParent = (ViewGroup) contentView.getParent();
      oriParent.removeView(contentView);
      oriParent.addView(oriContent, contentView.getLayoutParams());
      ViewGroup.LayoutParams
          params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      oriContent.addView(contentView, params);
      oriContent.addView(holo);
    }

    // The tap listener and the show event are both tied to clickDismiss; the next event is sent
    // after any dismissal.
    if (clickDismiss) {
      holo.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (dismissOnTap) {
            dismiss();
          }

          sendNextMessage();
        }
      });

      sendShowMessage();
    }
    this.highlightView = holo;
    showing = true;
  }

  public void dismiss() {
    // Does nothing unless an overlay exists and the guide is showing.
    if (this.highlightView != null && showing) {
      ViewGroup decorView = (ViewGroup) this.highlightView.getParent();
      // If the parent is the content view, the overlay was added directly. Otherwise the parent is
      // the wrapper, whose child 0 is the original content; that content goes back to the
      // wrapper's parent with the wrapper's layout params.
      if (decorView == this.contentView) {
        decorView.removeView(highlightView);
      } else {
        decorView.removeView(highlightView);
        View contentView = decorView.getChildAt(0);
        decorView.removeView(contentView);
        ViewGroup oriParent = (ViewGroup) decorView.getParent();
        oriParent.removeView(decorView);
        oriParent.addView(contentView, decorView.getLayoutParams());
      }
      this.highlightView = null;

      if (clickDismiss) sendDismissMessage();

      showing = false;
    }
  }
}
