/*
 * Decides when a touch sequence becomes a drag along one axis, and records its direction and
 * distances. interceptTouchEvent returns the dragging flag; handleTouchEvent takes later events
 * without returning a decision. Both send moves to handleMove and end the gesture on ACTION_UP or
 * ACTION_CANCEL through reset. handleMove compares the current point with the down point and sets
 * the direction along the configured axis. It starts dragging once the main-axis distance passes
 * the touch slop and exceeds the cross-axis distance. The TouchCallback can change the slop on
 * each move and is told when each gesture ends.
 */
package com.gv.djc.dispatch;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class TouchGestureTracker {

    public final static int DIRECTION_NONE = -1;
    public final static int DIRECTION_UP = 0;
    public final static int DIRECTION_DOWN = 1;
    public final static int DIRECTION_LEFT = 2;
    public final static int DIRECTION_RIGHT = 3;

    private static final String TAG = "MotionPosInfo";

    public interface TouchCallback{
        void onReset();

        int adjustSlop(int slop);
    }

    private static final int INVALID_POINTER_ID = -1;

    /**
     * The pointer whose coordinates are used during multi-touch; set on ACTION_DOWN.
     */
    private int activePointerId = INVALID_POINTER_ID;

    private boolean vertical;
    private float downX, downY;
    private int touchSlop;
    private float deltaX, deltaY;
    private float lastX, lastY;
    /**
     * Counts extra fingers from ACTION_POINTER_DOWN and ACTION_POINTER_UP; the first finger is not
     * included.
     */
    private int pointerCount;

    /**
     * When true, moves during multi-touch are ignored entirely.
     */
    private boolean allowIntercept;
    private boolean dragging;
    private int direction = DIRECTION_NONE;

    private TouchCallback listener;

    // Set while onReset reports the end of a gesture, so the callback can read the slide that ended.
    private boolean slideFinished;
    /**
     * Kept after reset so it can be read once the gesture has ended. The next UP or CANCEL
     * overwrites it.
     */
    private boolean cancelled;

    public TouchGestureTracker(Context context, boolean vertical, TouchCallback listener) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // The system slop in pixels for this display; a TouchCallback may replace it on each move.
        this.touchSlop = configuration.getScaledTouchSlop();
        this.listener = listener;
        this.vertical = vertical;
    }

    public boolean interceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEventCompat.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                Log.d(TAG, "onInterceptTouchEvent down");
                // A new DOWN while still dragging is claimed at once and does not move the start
                // point.
                if (!dragging) {
                    activePointerId = MotionEventCompat.getPointerId(event, 0);
                    downX = event.getX();
                    downY = event.getY();
                    direction = DIRECTION_NONE;
                } else {
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                handleMove(event);
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                pointerCount++;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                pointerCount--;
                break;
            }
        }

        // UP and CANCEL end the gesture, so the return value below is false because reset has
        // cleared dragging.
        final int actionMask = event.getAction() & 0xff;	// 标准获取event动作的方式
        switch (actionMask) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                cancelled = actionMask == MotionEvent.ACTION_CANCEL;
                reset();
                break;
            }
        }

        return dragging;
    }

    public void handleTouchEvent(MotionEvent event) {
        final int actionMask = event.getAction() & 0xff;	// 标准获取event动作的方式
        switch (actionMask) {
            case MotionEvent.ACTION_MOVE: {
                handleMove(event);
                break;
            }
        }

        switch (actionMask) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                cancelled = actionMask == MotionEvent.ACTION_CANCEL;
                reset();
                break;
            }
        }
    }

    protected boolean handleMove(MotionEvent event) {
        Log.d(TAG, "onInterceptTouchEvent move");
        // With extra fingers down and interception allowed, the move is dropped and no field is
        // updated.
        if (isMultiTouch() && allowIntercept) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();
        if (activePointerId != INVALID_POINTER_ID) {
            final int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
            // The tracked pointer's coordinates are used only when two or more pointers are down
            // and it is still present. Otherwise the event's first pointer is used.
            if (pointerIndex >= 0 && event.getPointerCount() >= 2) {
                x = MotionEventCompat.getX(event, pointerIndex);
                y = MotionEventCompat.getY(event, pointerIndex);
            }
        }

        // Equal coordinates keep the previous direction. For example, a vertical gesture that went
        // down at y 100 and is now at y 80 gives DIRECTION_UP.
        if (vertical) {
            if (y < downY) {
                direction = DIRECTION_UP;
            } else if (y > downY) {
                direction = DIRECTION_DOWN;
            }
        } else {
            if (x < downX) {
                direction = DIRECTION_LEFT;
            } else if (x > downX) {
                direction = DIRECTION_RIGHT;
            }
        }

        final float dx = Math.abs(x - downX);
        final float dy = Math.abs(y - downY);
        deltaX = dx;
        deltaY = dy;
        lastX = x;
        lastY = y;

        // A callback result above -1 replaces the slop, so 0 makes any main-axis movement count;
        // -1 keeps the system value.
        int slop = touchSlop;
        if (listener != null) {
            int newSlop = listener.adjustSlop(slop);
            if (newSlop > -1) {
                slop = newSlop;
            }
        }

        // Example, vertical with slop 16: dy 20 and dx 5 start dragging, but dy 20 and dx 25 do
        // not. Once set, dragging stays true until reset.
        if (vertical) {
            if (dy > slop && dy > dx) {
                dragging = true;
            }
        } else {
            if (dx > slop && dx > dy) {
                dragging = true;
            }
        }

        return true;
    }

    private void reset() {
        if (listener != null) {
            // slideFinished is true only during onReset, and dragging still holds its value then,
            // so isSlideFinished there tells whether the gesture became a drag.
            slideFinished = true;
            listener.onReset();
            slideFinished = false;
        }
        dragging = false;
        activePointerId = INVALID_POINTER_ID;
        direction = DIRECTION_NONE;
        pointerCount = 0;

        // deltaX and deltaY are not cleared, so they keep the last gesture's distances.
        downX = 0;
        downY = 0;
        lastX = 0;
        lastY = 0;
    }

    public boolean isMultiTouch() {
        // True once any second finger is down, since pointerCount leaves out the first.
        return pointerCount >= 1;
    }

    public boolean isAllowIntercept() {
        return allowIntercept;
    }

    public void setAllowIntercept(boolean allowIntercept) {
        this.allowIntercept = allowIntercept;
    }

    public float getDownX() {
        return downX;
    }

    public float getDownY() {
        return downY;
    }

    public float getDeltaX() {
        return deltaX;
    }

    public float getDeltaY() {
        return deltaY;
    }

    public float getLastX() {
        return lastX;
    }

    public float getLastY() {
        return lastY;
    }

    public boolean isDragging() {
        return dragging;
    }

    public int getDirection() {
        return direction;
    }

    /** True inside onReset when the gesture that ends had passed the slop. */
    public boolean isSlideFinished() {
        return slideFinished && dragging;
    }

    /** True when the last gesture ended with ACTION_CANCEL rather than ACTION_UP. */
    public boolean isCancelled() {
        return cancelled;
    }

    public int getSlideDirection() {
        // Same value as getDirection; reset returns it to DIRECTION_NONE after onReset.
        return getDirection();
    }

}
