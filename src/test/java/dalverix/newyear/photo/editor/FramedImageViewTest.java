/*
 * Robolectric tests that feed raw MotionEvents to the editor's FramedImageView. They cover a pinch
 * that must stop at the layout's maximum scale of 4, a one-finger pan, and two-finger turns that
 * must add up.
 */
package dalverix.newyear.photo.editor;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The photo's gestures in the editor, as frames_activity's attributes set them up. */
@RunWith(RobolectricTestRunner.class)
public class FramedImageViewTest {
    /**
     * The pointer-down action with pointer index 1 packed into its index bits, as Android reports
     * a second finger going down.
     */
    private static final int SECOND_POINTER_DOWN = ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT);

    private static FramedImageView photo() throws Exception {
        return TestHost.openEditor().framedImageView;
    }

    /** Two fingers on a horizontal line, then the second one turned about the first. */
    private static void turn(FramedImageView view, float fromDegrees, float toDegrees) {
        double from = Math.toRadians(fromDegrees);
        double to = Math.toRadians(toDegrees);
        view.onTouchEvent(TestHost.touch(ACTION_DOWN, 150, 150));
        // The second finger starts 100 pixels from the first at fromDegrees, with y subtracted
        // because screen y grows downwards. The move then swings it to toDegrees.
        view.onTouchEvent(TestHost.touch(SECOND_POINTER_DOWN, 150, 150, (float) (150 + 100 * Math.cos(from)), (float) (150 - 100 * Math.sin(from))));
        view.onTouchEvent(TestHost.touch(ACTION_MOVE, 150, 150, (float) (150 + 100 * Math.cos(to)), (float) (150 - 100 * Math.sin(to))));
        view.onTouchEvent(TestHost.touch(ACTION_UP, 150, 150));
    }

    @Test
    public void pinchZoomStopsAtMaxScaleOfTheLayout() throws Exception {
        FramedImageView view = photo();
        view.onTouchEvent(TestHost.touch(ACTION_DOWN, 0, 100));
        view.onTouchEvent(TestHost.touch(SECOND_POINTER_DOWN, 0, 100, 200, 100));
        // The span grows from 200 to 2400, twelve times the start, yet the scale must stop at 4.
        for (float span : new float[] {300, 600, 1200, 2400}) {
            view.onTouchEvent(TestHost.touch(ACTION_MOVE, 0, 100, span, 100));
        }
        assertEquals(4f, view.getScale(), 0.001f);
    }

    @Test
    public void oneFingerPansThePhoto() throws Exception {
        FramedImageView view = photo();
        PointF before = view.getOffset();
        view.onTouchEvent(TestHost.touch(ACTION_DOWN, 100, 100));
        view.onTouchEvent(TestHost.touch(ACTION_MOVE, 130, 150));
        PointF after = view.getOffset();
        // Offsets are fractions of the view's size, so multiplying by width and height must give
        // back the 30 and 50 pixel finger move.
        assertEquals(30, (after.x - before.x) * view.getWidth(), 0.01);
        assertEquals(50, (after.y - before.y) * view.getHeight(), 0.01);
    }

    @Test
    public void twoFingerTurnsRotateThePhotoWithTheFingers() throws Exception {
        FramedImageView view = photo();
        // counter-clockwise on screen: the photo, drawn at -rotation, turns the same way
        turn(view, 0, 90);
        assertEquals(-90, view.getRotation(), 0.01);
        // a second turn adds to the first, also across the line's +-180 degree wrap
        turn(view, 170, 190);
        assertEquals(-110, view.getRotation(), 0.01);
    }
}
