/*
 * Robolectric tests that reach the saved-pictures gallery the way a user does. Each test grants
 * storage permissions, starts MainActivity, clicks its my-files button, then builds
 * SaveImageGallary from the intent that click fired. Picture fixtures go into
 * TestHost.savedPicturesFolder() before the gallery opens, so its first listing sees them. The
 * tests check the grid against the empty state, and check that a tapped cell's position reaches
 * ShowPictureItems and selects the same file the adapter holds there.
 */
package dalverix.newyear.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaveImageGallaryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the saved pictures from the main screen's my-files button. */
    private SaveImageGallary openFromMainScreen() {
        // Permissions are granted before any activity is built, so both MainActivity and the
        // gallery find them granted when they set up.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.viewfiles).performClick();
        // Building the gallery from the intent MainActivity actually started means it gets
        // whatever extras the real launch path supplies.
        return Robolectric.buildActivity(SaveImageGallary.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private void savePictures() throws Exception {
        File folder = TestHost.savedPicturesFolder();
        // The two pictures have different widths (40 and 60), so a later test can tell which file
        // a screen shows by bitmap width alone.
        TestHost.writePicture(new File(folder, "20260101_000000_Image.jpg"), 40, 30);
        TestHost.writePicture(new File(folder, "card.png"), 60, 30);
        // An empty text file sits among the pictures so the counts below show that only .jpg and
        // .png entries are listed.
        new File(folder, "notes.txt").createNewFile();
    }

    @Test
    public void gridListsSavedJpgAndPngOnly() throws Exception {
        savePictures();
        SaveImageGallary gallery = openFromMainScreen();
        RecyclerView grid = gallery.findViewById(R.id.savedPicturesRecView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.statTxt2).getVisibility());
        // Two is the jpg plus the png; notes.txt must be left out.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(1, ((LinearLayout) gallery.findViewById(R.id.banner_container)).getChildCount());
    }

    @Test
    public void emptyFolderShowsEmptyState() {
        SaveImageGallary gallery = openFromMainScreen();
        assertEquals(0, ((RecyclerView) gallery.findViewById(R.id.savedPicturesRecView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.statTxt2).getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.cryingEmoji).getVisibility());
    }

    @Test
    public void tapOnSecondPictureShowsThatPicture() throws Exception {
        savePictures();
        SaveImageGallary gallery = openFromMainScreen();
        RecyclerView grid = gallery.findViewById(R.id.savedPicturesRecView);
        // Grid cells are bound during layout on the main looper, so the looper is run until the
        // holder for position 1 exists.
        TestHost.waitUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView).performClick();
        Intent show = shadowOf(gallery).getNextStartedActivity();
        // The position travels as a String extra, here "1"; an int extra would read back as null
        // through getStringExtra.
        assertEquals("1", show.getStringExtra("pos"));

        ShowPictureItems page = Robolectric.buildActivity(ShowPictureItems.class, show).setup().get();
        // The expected file is read from the adapter's own list, so the test does not depend on
        // the order the gallery sorts files in.
        String second = ((SaveImageGallary.PictureAdapter) grid.getAdapter()).paths.get(1);
        ImageView picture = page.findViewById(R.id.picture);
        // Matching widths (40 versus 60) prove the page decoded the second listed file and not the
        // other one.
        assertEquals(BitmapFactory.decodeFile(second).getWidth(), ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        assertFalse(second.endsWith(".txt"));
    }
}
