/*
 * Holds the drawable resource id of one emoji, which StickerAdapter shows in its strip and turns
 * into a sticker.
 */
package dalverix.newyear.photo.editor;

/**
 * An emoji of the editor's sticker strip.
 */
public class EmojiItem {
    private final int drawableId;

    public EmojiItem(int drawableId) {
        this.drawableId = drawableId;
    }

    public int getDrawableId() {
        return drawableId;
    }
}
