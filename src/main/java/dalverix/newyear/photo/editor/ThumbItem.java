package dalverix.newyear.photo.editor;

/**
 * A frame thumbnail of the editor's frame strip.
 */
public class ThumbItem {
    private final int drawableId;

    public ThumbItem(int drawableId) {
        this.drawableId = drawableId;
    }

    public int getDrawableId() {
        return drawableId;
    }
}
