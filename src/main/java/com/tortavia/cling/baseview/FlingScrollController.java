/*
 * Turns horizontal touch input into integer scroll deltas for a ScrollCallback. onTouchEvent
 * reports finger drags directly and feeds a GestureDetector. A fling, like startScroll, runs the
 * Scroller and posts scrollMessage to a Handler, which polls the scroller once per message and
 * reports each step's change. When that run ends, onScrollFinished fires, and a finishMessage pass
 * follows that ends in onScrollStopped. isScrolling makes onScrollStarted and onScrollStopped
 * alternate.
 */
package com.tortavia.cling.baseview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

public class FlingScrollController {
    private Context context;

    private Scroller scroller;

    private int lastScrollX;
    private float lastTouchX;
    private boolean isScrolling;

    private final int scrollMessage = 0;
    private final int finishMessage = 1;

    private ScrollCallback listener;
    private GestureDetector gestureDetector;

    public FlingScrollController(Context context, ScrollCallback callback) {
        listener=callback;
        this.context=context;

        gestureDetector = new GestureDetector(context,gestureListener);
        gestureDetector.setIsLongpressEnabled(false);

        scroller = new Scroller(context);
        // Friction above the platform default makes flings slow down and stop sooner.
        scroller.setFriction(0.05f);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            scroller.computeScrollOffset();
            int currX = scroller.getCurrX();
            // The sign is reversed against the scroller. startScroll with distance 30 moves currX
            // from 0 to 30 and reports -30 in total. onFling negates the velocity, so a rightward
            // fling yields positive deltas, the same sign a rightward drag gives.
            int delta = lastScrollX - currX;
            lastScrollX = currX;

            if (delta!=0) {
                listener.onScrolled(delta);
            }
            // Within a pixel of the target, the run is ended at once and lastScrollX is pinned to
            // the final position.
            if (Math.abs(currX - scroller.getFinalX())<1) {
                lastScrollX = scroller.getFinalX();
                scroller.forceFinished(true);
            }
            // Reposting the same type keeps the loop going one step per message. A finished scroll
            // run hands over to notifyFinished, and the finish pass ends in stopScrolling.
            if (!scroller.isFinished()) {
                handler.sendEmptyMessage(msg.what);
            }
            else if(msg.what == scrollMessage){
                notifyFinished();
            }
            else {
                stopScrolling();
            }
            return true;
        }
    });

    private void scheduleMessage(int type) {
        // Clearing both types first keeps a single polling loop queued.
        cancelMessages();
        handler.sendEmptyMessage(type);
    }

    private void cancelMessages() {
        handler.removeMessages(scrollMessage);
        handler.removeMessages(finishMessage);
    }

    private void notifyFinished() {
        listener.onScrollFinished();
        scheduleMessage(finishMessage);
    }

    private void notifyScrollStarted() {
        if (!isScrolling) {
            isScrolling = true;
            listener.onScrollStarted();
        }
    }

    void stopScrolling() {
        if (isScrolling) {
            listener.onScrollStopped();
            isScrolling = false;
        }
    }

    public void startScroll(int distance,int duration) {
        scroller.forceFinished(true);
        // The scroller restarts from 0, so lastScrollX must too. A duration of 0 falls back to 400
        // ms.
        lastScrollX = 0;
        scroller.startScroll(0,0,
                distance,0,
                duration!=0 ? duration : 400);
        scheduleMessage(scrollMessage);
        notifyScrollStarted();
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchX = event.getX();
                // A new touch stops any running fling and its polling, so the finger takes over.
                scroller.forceFinished(true);
                cancelMessages();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The move is truncated to whole pixels, and lastTouchX moves only when a pixel is
                // reported, so small moves add up. For example, 0.4 and then 0.7 more reports 0
                // and then 1.
                int moveDistance = (int)(event.getX() - lastTouchX);
                if (moveDistance!=0) {
                    notifyScrollStarted();
                    listener.onScrolled(moveDistance);
                    lastTouchX=event.getX();
                }
                break;
            }
            default:break;
        }

        // An UP that the detector does not consume ends a gesture with no fling, so finishing
        // happens here. After a fling, onFling returns true and the polling loop finishes instead.
        if (!gestureDetector.onTouchEvent(event)) {
            if (event.getAction()==MotionEvent.ACTION_UP) {
                notifyFinished();
            }
        }

        return true;
    }

    public interface ScrollCallback {
        void onScrollStarted();
        void onScrolled(int distance);
        void onScrollStopped();
        void onScrollFinished();
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastScrollX = 0;
            scroller.fling(0,lastScrollX,
                    (int)-velocityX,0,
                    -Integer.MAX_VALUE,Integer.MAX_VALUE,
                    0,0);
            scheduleMessage(scrollMessage);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }
    };
}
