/*
 * Turns two-pointer touch events into a running rotation angle and reports each change to its
 * listener. The second pointer going down starts a gesture at angle zero. Each move adds the
 * short-way step of the line between pointers 0 and 1, and any pointer going up ends tracking.
 */
package dalverix.newyear.photo.editor;

import android.view.MotionEvent;

/**
 * Follows a two-finger turn: while two pointers are down, getAngle() is the angle in degrees that
 * the line between them has turned since the second went down, counter-clockwise on screen
 * positive.
 */
public class RotationTracker {
    public interface RotationListener {
        void onRotationChanged(RotationTracker tracker);
    }

    private final RotationListener listener;
    private boolean tracking;
    private float lineAngle;
    private float angle;

    public RotationTracker(RotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public void processTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A third pointer does not restart the gesture; only the step to exactly two
                // pointers does.
                if (event.getPointerCount() == 2) {
                    tracking = true;
                    lineAngle = lineAngle(event);
                    angle = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    float current = lineAngle(event);
                    // the step since the last move, taken the short way round
                    float step = (current - lineAngle + 540) % 360 - 180;
                    lineAngle = current;
                    angle += step;
                    listener.onRotationChanged(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting any pointer, even a third one, stops tracking until two pointers are
                // down again.
                tracking = false;
                break;
        }
    }

    // Screen y grows downwards, so it is negated to count counter-clockwise as positive.
    private static float lineAngle(MotionEvent event) {
        // Example: pointer 1 straight above pointer 0 gives atan2 of a positive value and 0, which
        // is 90 degrees.
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(1) - event.getX(0)));
    }
}
