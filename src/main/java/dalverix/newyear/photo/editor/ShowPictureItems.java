/*
 * Lists the .jpg and .png files of the app's photo folder on external storage and shows the one at
 * the "pos" index, decoded into a full-size bitmap.
 */
package dalverix.newyear.photo.editor;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows, full size, the saved picture at the String extra "pos" of the saved-pictures grid.
 */
public class ShowPictureItems extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_picture_items);
        File directory = new File(Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_file_path));
        // listed and filtered as SaveImageGallary.loadSavedPictures lists them, so pos means the same picture
        List<String> photoPaths = new ArrayList<>();
        for (File file : directory.listFiles()) {
            // Only names ending in .jpg or .png count, so pos indexes this filtered list and not
            // the whole folder.
            if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png")) {
                photoPaths.add(file.getAbsolutePath());
            }
        }
        // The extra must be a decimal string within the list's range; otherwise onCreate throws
        // NumberFormatException or IndexOutOfBoundsException.
        int pos = Integer.parseInt(getIntent().getStringExtra("pos"));
        ImageView picture = findViewById(R.id.picture);
        picture.setImageBitmap(BitmapFactory.decodeFile(photoPaths.get(pos)));
    }
}
