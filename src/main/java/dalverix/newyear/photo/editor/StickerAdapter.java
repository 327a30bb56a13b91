/*
 * Binds the emoji drawables to the strip. A tap adds a new sticker to the photo layout, clears the
 * editor's saveFile and hides the strip. The sticker's picture is set through TextStickerView's
 * static imageView, which points at the sticker constructed last.
 */
package dalverix.newyear.photo.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The emoji strip: a tap adds that emoji to the photo as a sticker and hides the strip.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    private final Context context;
    private final List<EmojiItem> emojiItems;
    private final RecyclerView list;
    private final RelativeLayout layout;

    public StickerAdapter(Context context, List<EmojiItem> emojiItems, RecyclerView list, RelativeLayout layout) {
        this.context = context;
        this.emojiItems = emojiItems;
        this.list = list;
        this.layout = layout;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_item, parent, false));
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, final int position) {
        holder.emojiView.setImageResource(emojiItems.get(position).getDrawableId());
        holder.emojiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A TextStickerView, so that frameCategory.clearStickerSelection reaches it.
                TextStickerView stickerView = new TextStickerView(context);
                // This must come right after the constructor: the static field now names this
                // sticker's image view, and any later construction repoints it.
                TextStickerView.imageView.setImageResource(emojiItems.get(position).getDrawableId());
                // With no layout params, the RelativeLayout puts the sticker at its top-left
                // corner until it is dragged. The cast that follows needs context to be the
                // frameCategory activity.
                layout.addView(stickerView);
                // The next share saves the picture again with the new sticker.
                ((frameCategory) context).saveFile = null;
                list.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return emojiItems.size();
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView emojiView;

        public StickerViewHolder(View view) {
            super(view);
            emojiView = view.findViewById(R.id.effectitem);
        }
    }
}
