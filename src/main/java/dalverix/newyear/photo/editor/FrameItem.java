/*
 * Holds the drawable resource id of one frame, which FrameAdapter lays over the photo for the
 * matching thumbnail position.
 */
package dalverix.newyear.photo.editor;

/**
 * A frame that the editor lays over the photo.
 */
public class FrameItem {
    private final int drawableId;

    public FrameItem(int drawableId) {
        this.drawableId = drawableId;
    }

    public int getDrawableId() {
        return drawableId;
    }
}
