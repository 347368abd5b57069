/*
 * Keeps a snapshot of a view's screen position, measured size and visibility, refreshed by a
 * global layout listener between startTracking and stopTracking. Each layout pass calls
 * updateState, which writes the snapshot into atomic fields so other threads can read them. A
 * detached view reads as null position, zero size and GONE, and stopTracking resets the snapshot
 * to (0, 0), zero size and GONE.
 */
package com.unity3d.mediation.utilities;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class ViewVisibilityTracker {

    public enum Visibility {
        GONE,
        VISIBLE,
        INVISIBLE
    }

    public static class ScreenPosition {
        public int x;
        public int y;

        public ScreenPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    public final AtomicReference<ScreenPosition> bounds;
    public final AtomicInteger widthPx = new AtomicInteger(0);
    public final AtomicInteger heightPx = new AtomicInteger(0);
    public final AtomicReference<Visibility> visibility;

    public final View view;
    // Retain a reference to the listener so that we can remove it when no longer needed
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Any code other than VISIBLE or INVISIBLE, including View.GONE, maps to GONE.
     */
    public final Visibility visibilityFromCode(int code) {
        switch(code) {
            case View.VISIBLE:
                return Visibility.VISIBLE;
            case View.INVISIBLE:
                return Visibility.INVISIBLE;
            default:
                return Visibility.GONE;
        }
    }

    private void updateState() {
        if (view.isAttachedToWindow()){
            int[] location = new int[2];
            // Fills location with screen x and y, e.g. {120, 640} becomes ScreenPosition(120,
            // 640).
            view.getLocationOnScreen(location);
            ScreenPosition screenPos = new ScreenPosition(location[0], location[1]);

            this.bounds.set(screenPos);
            this.widthPx.set(view.getMeasuredWidth());
            this.heightPx.set(view.getMeasuredHeight());
            this.visibility.set(visibilityFromCode(view.getVisibility()));
        } else {
            // A detached view reports null bounds, unlike the (0, 0) used before tracking starts
            // and after it stops.
            this.bounds.set(null);
            this.widthPx.set(0);
            this.heightPx.set(0);
            this.visibility.set(Visibility.GONE);
        }
    }

    public ViewVisibilityTracker(View view) {
        this.view = view;
        this.bounds = new AtomicReference<>(new ScreenPosition(0, 0));
        this.visibility = new AtomicReference<>(visibilityFromCode(View.GONE));
    }

    public void startTracking() {
        // Removes the listener of an earlier startTracking, so repeated calls leave one listener
        // registered.
        if (this.layoutListener != null) {
            this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
        }

        this.layoutListener = () -> this.updateState();

        this.view.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    public void stopTracking() {
        // Does nothing if tracking never started or already stopped.
        if (this.layoutListener != null) {
            this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
            this.bounds.set(new ScreenPosition(0, 0));
            this.widthPx.set(0);
            this.heightPx.set(0);
            this.visibility.set(Visibility.GONE);
            this.layoutListener = null;
        }
    }
}
