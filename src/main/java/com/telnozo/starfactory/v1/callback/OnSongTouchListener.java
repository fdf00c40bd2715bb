/*
 * Moves the touched view by the finger's raw screen movement. Each event's delta is taken against
 * the last raw point, which is then updated. The new position is kept inside parent's bounds when
 * a parent is given.
 */
package com.telnozo.starfactory.v1.callback;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lets the user drag a view (the karaoke bar) around inside its parent.
 */
public class OnSongTouchListener implements View.OnTouchListener {

    private final ViewGroup parent;
    private float lastX;
    private float lastY;

    public OnSongTouchListener(ViewGroup parent) {
        this.parent = parent;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastX = event.getRawX();
            lastY = event.getRawY();
            // Returning true on DOWN keeps the MOVE events of the gesture coming to this listener.
            return true;
        case MotionEvent.ACTION_MOVE:
            float dx = event.getRawX() - lastX;
            float dy = event.getRawY() - lastY;
            lastX = event.getRawX();
            lastY = event.getRawY();
            // Example: view at x=100 and finger from rawX 300 to 340 gives x=140; in a 500-wide
            // parent with a 400-wide view, the clamp below caps x at 100.
            float x = v.getX() + dx;
            float y = v.getY() + dy;
            if (parent != null) {
                // If the view is wider than the parent, the upper bound is negative and max pins
                // the position to 0.
                x = Math.max(0, Math.min(x, parent.getWidth() - v.getWidth()));
                y = Math.max(0, Math.min(y, parent.getHeight() - v.getHeight()));
            }
            v.setX(x);
            v.setY(y);
            return true;
        default:
            return true;
        }
    }
}
