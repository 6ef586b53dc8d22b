/*
 * Turns a held touch into repeated clicks, using a Handler on the thread that built the listener.
 * ACTION_DOWN clicks at once and schedules handlerRunnable after initialInterval; the runnable
 * reposts itself every normalInterval and counts repeats; ACTION_UP or ACTION_CANCEL removes it.
 */
package ru.lanriza.basecambgc32.ui.listeners;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch-and-hold repeat: clicks once on touch, again after initialInterval, then every
 * normalInterval until the finger lifts. After FAST_AFTER_REPEATS repeats the clicks are reported
 * as fast.
 */
public class RepeatListener implements View.OnTouchListener {

    public interface OnClickListener {
        void onClick(View view, boolean fast);
    }

    private static final int FAST_AFTER_REPEATS = 5;

    private final Handler handler = new Handler();
    private final int initialInterval;
    private final int normalInterval;
    private final OnClickListener clickListener;
    private View touchedView;
    private int repeats;

    private final Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            // The next run is posted before onClick, so a slow onClick does not push the schedule
            // back.
            handler.postDelayed(this, normalInterval);
            repeats++;
            // Fast starts at the sixth repeat: with initialInterval 400 and normalInterval 100,
            // that is 400 + 5 * 100 = 900 ms after the touch.
            clickListener.onClick(touchedView, repeats > FAST_AFTER_REPEATS);
        }
    };

    public RepeatListener(int initialInterval, int normalInterval, OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drops a chain left over from an earlier touch, so two chains never run at once.
                handler.removeCallbacks(handlerRunnable);
                touchedView = view;
                repeats = 0;
                touchedView.setPressed(true);
                handler.postDelayed(handlerRunnable, initialInterval);
                clickListener.onClick(view, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(handlerRunnable);
                if (touchedView != null)
                    touchedView.setPressed(false);
                touchedView = null;
                break;
        }
        // Returning true consumes every event, so the view's own touch handling does not run.
        return true;
    }
}
