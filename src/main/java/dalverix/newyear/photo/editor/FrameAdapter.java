/*
 * Binds thumbItems to the strip. A tap at position i shows frames.get(i) in the shared frameView,
 * clears the editor's saveFile and hides the strip. The two lists are parallel: thumbnail i stands
 * for frame i, so frames needs at least as many entries as thumbItems.
 */
package dalverix.newyear.photo.editor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The frame strip: shows the thumbnails, and a tap on thumbnail i lays frame i over the photo and
 * hides the strip.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
    private final List<ThumbItem> thumbItems;
    private final ImageView frameView;
    private final RecyclerView list;
    private final List<FrameItem> frames;

    public FrameAdapter(List<ThumbItem> thumbItems, ImageView frameView, RecyclerView list, List<FrameItem> frames) {
        this.thumbItems = thumbItems;
        this.frameView = frameView;
        this.list = list;
        this.frames = frames;
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FrameViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.effect_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, final int position) {
        holder.thumbView.setImageResource(thumbItems.get(position).getDrawableId());
        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast in the next statement needs frameView to belong to a frameCategory
                // activity; any other context throws ClassCastException.
                frameView.setImageResource(frames.get(position).getDrawableId());
                // The next share saves the picture again with the new frame.
                ((frameCategory) frameView.getContext()).saveFile = null;
                list.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The strip's length comes from thumbItems alone; frames is read only on a tap.
        return thumbItems.size();
    }

    public static class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;

        public FrameViewHolder(View view) {
            super(view);
            // This strip and the sticker strip both inflate effect_item and look up the same
            // effectitem image view.
            thumbView = view.findViewById(R.id.effectitem);
        }
    }
}
