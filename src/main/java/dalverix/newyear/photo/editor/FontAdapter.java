/*
 * Fills the text dialog's font grid with one "Abc" sample per font asset path; getItem hands back
 * the path itself, and the item id is the position.
 */
package dalverix.newyear.photo.editor;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The font grid of the text dialog: item i is a sample set in fonts[i] from the assets.
 */
public class FontAdapter extends BaseAdapter {
    private final Context context;
    private final String[] fonts;

    public FontAdapter(Context context, String[] fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is always a TextView made here, so the cast holds. Every property is set
        // again because a reused view still carries the previous font.
        TextView sample = convertView != null ? (TextView) convertView : new TextView(context);
        sample.setText("Abc");
        // The float overload counts in scaled pixels, while the padding below is in raw pixels.
        sample.setTextSize(24);
        sample.setGravity(Gravity.CENTER);
        sample.setPadding(0, 16, 0, 16);
        sample.setTypeface(Typeface.createFromAsset(context.getAssets(), fonts[position]));
        return sample;
    }
}
