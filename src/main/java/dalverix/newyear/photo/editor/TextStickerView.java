/*
 * A draggable container for one sticker image in the photo layout. A touch-down draws a yellow
 * border as wide as the padding and records the finger's offset. Each move keeps that offset, and
 * deselect removes the border.
 */
package dalverix.newyear.photo.editor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A sticker on the photo: a touch selects it (a yellow border shows) and drags it.
 */
public class TextStickerView extends RelativeLayout {
    /**
     * The image view of the sticker created last. Its creator sets the sticker's picture through it.
     */
    public static ImageView imageView;
    private float touchDx;
    private float touchDy;

    public TextStickerView(Context context) {
        super(context);
        // Three density-independent pixels in device pixels, for example 6 at density 2; the
        // padding keeps that ring free for the selection stroke.
        int border = (int) (3 * context.getResources().getDisplayMetrics().density);
        setPadding(border, border, border, border);
        // Each construction replaces the static field, so an earlier sticker's image view can be
        // reached only as that sticker's child.
        imageView = new ImageView(context);
        addView(imageView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            GradientDrawable selectedBorder = new GradientDrawable();
            selectedBorder.setStroke(getPaddingLeft(), Color.YELLOW);
            setBackground(selectedBorder);
            // Raw screen coordinates are used because setX moves the view, and coordinates
            // relative to the view would shift with it. Example: the view at x 50 and the finger
            // at raw 60 give -10, so a finger at 90 puts the view at 80.
            touchDx = getX() - event.getRawX();
            touchDy = getY() - event.getRawY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            setX(event.getRawX() + touchDx);
            setY(event.getRawY() + touchDy);
        }
        // Returning true on down is what makes the later moves arrive here.
        return true;
    }

    public void deselect() {
        setBackground(null);
    }
}
