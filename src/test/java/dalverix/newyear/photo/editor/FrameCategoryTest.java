/*
 * Robolectric tests that drive the frameCategory editor through its buttons, strips and dialogs,
 * then check its fields, views and started intents. Tests that change the picture save first, so a
 * null saveFile afterwards proves the change dropped the earlier save. An app-list HTTP server is
 * started only where the exit page needs it and is stopped after each test.
 */
package dalverix.newyear.photo.editor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrameCategoryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void stopServer() {
        // Only tests that started a server set this field, so the others skip the stop.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Clicks the tool button, then the item at position in the strip that it fills. */
    private static RecyclerView pickFromStrip(frameCategory editor, int button, int position) throws Exception {
        editor.findViewById(button).performClick();
        RecyclerView strip = editor.findViewById(R.id.rvclre11);
        // findViewHolderForAdapterPosition returns null until the strip has laid out that
        // position, so the click waits for the holder.
        TestHost.waitUntil(() -> strip.findViewHolderForAdapterPosition(position) != null);
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        return strip;
    }

    private static Dialog openTextDialog(frameCategory editor, String text) {
        editor.findViewById(R.id.iv_addText1).performClick();
        // The text dialog is a plain Dialog, found as the latest one Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtText)).setText(text);
        return dialog;
    }

    @Test
    public void editorShowsPictureTurnedByExifThenLoadingDialogThenAd() throws Exception {
        File picture = TestHost.writePicture(new File(app.getCacheDir(), "turned.jpg"), 400, 300);
        ExifInterface exif = new ExifInterface(picture.getPath());
        // The orientation tag makes the 400 by 300 file load as 300 by 400, which the asserts
        // below check.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        Intent intent = new Intent(app, frameCategory.class).putExtra("pic", picture.getPath()).putExtra("index", 0);
        frameCategory editor = Robolectric.buildActivity(frameCategory.class, intent).setup().get();
        assertEquals(300, editor.sourceBitmap.getWidth());
        assertEquals(400, editor.sourceBitmap.getHeight());
        // a portrait picture fitted into the landscape view is centred across
        assertTrue(editor.framedImageView.getOffset().x > 0);

        // Running the queued main-thread work shows the loading dialog, and one more second on the
        // clock must close it.
        shadowOf(getMainLooper()).idle();
        assertTrue(editor.loadingDialog.isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(editor.loadingDialog.isShowing());

        // a picture whose EXIF cannot be read is shown as decoded
        Intent unreadable = new Intent(app, frameCategory.class).putExtra("pic", new File(app.getCacheDir(), "gone.jpg").getPath()).putExtra("index", 0);
        assertTrue(Robolectric.buildActivity(frameCategory.class, unreadable).setup().get().sourceBitmap != null);
    }

    @Test
    public void frameTapLaysThatFrameOverPhotoAndDropsEarlierSave() throws Exception {
        frameCategory editor = TestHost.openEditor();
        editor.findViewById(R.id.save).performClick();
        RecyclerView strip = pickFromStrip(editor, R.id.frame, 2);
        assertEquals(15, strip.getAdapter().getItemCount());
        ImageView frame = editor.findViewById(R.id.imageViewFrame);
        // Position 2 is the third thumbnail, so the frame shown must be frame3.
        assertEquals(R.drawable.frame3, shadowOf(frame.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, strip.getVisibility());
        assertNull(editor.saveFile);
    }

    @Test
    public void effectTapAppliesThatEffectAndDropsEarlierSave() throws Exception {
        frameCategory editor = TestHost.openEditor();
        editor.findViewById(R.id.save).performClick();
        RecyclerView strip = pickFromStrip(editor, R.id.effect, 1);
        assertEquals(16, strip.getAdapter().getItemCount());
        // Effect 1 averages the three channels, then adds 40 to red and 20 to green, capped at
        // 255. For a pixel of 100, 110 and 120 the average is 110, so the preview must read 150,
        // 130 and 110.
        int source = editor.sourceBitmap.getPixel(3, 4);
        int gray = (Color.red(source) + Color.green(source) + Color.blue(source)) / 3;
        assertEquals(Color.rgb(Math.min(gray + 40, 255), Math.min(gray + 20, 255), gray), editor.effectedPreview.getPixel(3, 4));
        assertNull(editor.saveFile);
    }

    @Test
    public void textInEachFontAndColourBecomesStickerAndDropsEarlierSave() throws Exception {
        frameCategory editor = TestHost.openEditor();
        editor.findViewById(R.id.save).performClick();
        RelativeLayout photo = editor.findViewById(R.id.galleryImageLayout);
        int before = photo.getChildCount();
        // Each pass adds one sticker, so the sticker for font i sits at child before + i and must
        // carry id 1000 + i.
        for (int font = 0; font < editor.mFonts.length; font++) {
            Dialog dialog = openTextDialog(editor, "Happy New Year");
            // The colour button opens a picker as an AlertDialog, which must be showing before a
            // font is picked.
            dialog.findViewById(R.id.bcolor).performClick();
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            GridView fonts = dialog.findViewById(R.id.list);
            assertEquals(14, fonts.getAdapter().getCount());
            // Picking a font is what commits the text: the text dialog must close and a sticker
            // must appear.
            fonts.performItemClick(null, font, font);
            assertFalse(dialog.isShowing());
            TextStickerView sticker = (TextStickerView) photo.getChildAt(before + font);
            assertEquals(1000 + font, sticker.getId());
            // The sticker's first child is an image view, which must hold a drawable for the text.
            assertTrue(((ImageView) sticker.getChildAt(0)).getDrawable() != null);
        }
        assertNull(editor.saveFile);
    }

    @Test
    public void emptyTextAddsNoSticker() throws Exception {
        frameCategory editor = TestHost.openEditor();
        RelativeLayout photo = editor.findViewById(R.id.galleryImageLayout);
        int before = photo.getChildCount();
        ((GridView) openTextDialog(editor, "").findViewById(R.id.list)).performItemClick(null, 0, 0);
        assertEquals(before, photo.getChildCount());
    }

    @Test
    public void emojiTapAddsStickerThatTouchSelectsAndDragsAndPhotoTapDeselects() throws Exception {
        frameCategory editor = TestHost.openEditor();
        RelativeLayout photo = editor.findViewById(R.id.galleryImageLayout);
        editor.findViewById(R.id.save).performClick();
        // iv_addEmogies calls finalclick through android:onClick
        RecyclerView strip = pickFromStrip(editor, R.id.iv_addEmogies, 3);
        assertEquals(28, strip.getAdapter().getItemCount());
        assertEquals(View.GONE, strip.getVisibility());
        assertNull(editor.saveFile);
        TextStickerView sticker = (TextStickerView) photo.getChildAt(photo.getChildCount() - 1);
        // Position 3 is the fourth emoji, so the sticker's image must come from emoj4.
        assertEquals(R.drawable.emoj4, shadowOf(((ImageView) sticker.getChildAt(0)).getDrawable()).getCreatedFromResId());

        // DOWN selects the sticker and gives it a border background. A MOVE 30 and 15 away from
        // the down point must shift the sticker by the same amounts.
        sticker.dispatchTouchEvent(TestHost.touch(MotionEvent.ACTION_DOWN, 10, 10));
        assertTrue(sticker.getBackground() != null);
        float x = sticker.getX();
        float y = sticker.getY();
        sticker.dispatchTouchEvent(TestHost.touch(MotionEvent.ACTION_MOVE, 40, 25));
        assertEquals(x + 30, sticker.getX(), 0.01);
        assertEquals(y + 15, sticker.getY(), 0.01);

        // A tap on the photo view must remove this sticker's border.
        editor.framedImageView.performClick();
        assertNull(sticker.getBackground());
    }

    @Test
    public void saveWritesTimestampedJpegToPhotoFolder() throws Exception {
        frameCategory editor = TestHost.openEditor();
        editor.findViewById(R.id.save).performClick();
        File[] saved = TestHost.savedPicturesFolder().listFiles();
        assertEquals(1, saved.length);
        // The only file in the folder must be named with eight digits, an underscore, six digits
        // and "_Image.jpg", a date and time stamp.
        assertTrue(saved[0].getName().matches("\\d{8}_\\d{6}_Image\\.jpg"));
        assertTrue(saved[0].length() > 0);
        assertEquals("Image Saved Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSavesThenOffersFileThroughProvider() throws Exception {
        frameCategory editor = TestHost.openEditor();
        // Share saves first when nothing is saved yet, so saveFile must exist without a save
        // click.
        editor.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent. Its stream must be a content URI of the app's file
        // provider that names the saved file.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("dalverix.newyear.photo.editor.provider", stream.getAuthority());
        assertTrue(editor.saveFile.isFile());
        assertTrue(stream.getPath().endsWith("/" + editor.saveFile.getName()));
    }

    @Test
    public void failedSaveLeavesNothingToShare() throws Exception {
        frameCategory editor = TestHost.openEditor();
        // a file where the photo folder belongs makes the write fail
        TestHost.savedPicturesFolder().getParentFile().mkdirs();
        TestHost.savedPicturesFolder().createNewFile();
        editor.findViewById(R.id.share).performClick();
        // When the write fails, share must neither set saveFile nor start the chooser.
        assertNull(editor.saveFile);
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void rateOpensStorePageOfApp() throws Exception {
        frameCategory editor = TestHost.openEditor();
        editor.findViewById(R.id.rate_frame).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dialog button clicks are delivered through the main looper, so it is idled before the
        // started intent is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("market://details?id=dalverix.newyear.photo.editor", shadowOf(editor).getNextStartedActivity().getDataString());
    }

    @Test
    public void albumOpensSavedPictures() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // the app starts at the main screen, which sets the photo folder
        Robolectric.buildActivity(MainActivity.class).setup();
        frameCategory editor = TestHost.openEditor();
        // The album button must leave the photo folder in place and start the saved-pictures grid.
        editor.findViewById(R.id.album_frame).performClick();
        assertTrue(TestHost.savedPicturesFolder().isDirectory());
        assertEquals(SaveImageGallary.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backLeavesTextModeFirstThenOpensExitAdPage() throws Exception {
        frameCategory editor = TestHost.openEditor();
        // Cancelling the text dialog leaves the editor in text mode. The first back must only
        // leave that mode and start nothing.
        openTextDialog(editor, "").cancel();
        editor.onBackPressed();
        assertNull(shadowOf(editor).getNextStartedActivity());
        editor.onBackPressed();
        assertEquals(RetriveAddData.ImageAdLink.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitAdPageShowsServedAppOpensItsLinkAndBackReturnsToStart() throws Exception {
        // Started before the editor, so that the exit page's fetch has a server to reach.
        server = TestHost.startAppListServer();
        frameCategory editor = TestHost.openEditor();
        editor.onBackPressed();
        // The page is built from the intent the editor started, as the system would build it.
        RetriveAddData.ImageAdLink page = Robolectric.buildActivity(RetriveAddData.ImageAdLink.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        TextView name = page.findViewById(R.id.adName);
        ImageView image = page.findViewById(R.id.adImage);
        // The list is fetched on a background thread and Picasso loads the icon, so the test waits
        // for the drawable before it reads the name.
        TestHost.waitUntil(() -> image.getDrawable() != null);
        assertEquals("Snow Globe Camera", name.getText().toString());
        image.performClick();
        assertEquals("market://details?id=example.snowglobe.camera", shadowOf(page).getNextStartedActivity().getDataString());

        page.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
