/*
 * Robolectric tests of the main screen. They cover the promoted-app strip fed by a local HTTP
 * server, camera capture and gallery pick leading to the editor intent with its "pic" and "index"
 * extras, and the permission requests. They also cover the saved-pictures button, the more dialog
 * and the back key. PictureMediaStore answers queries to the media authority, and the served
 * picture is a small file written to the cache.
 */
package dalverix.newyear.photo.editor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    /** Plays the host's MediaStore: each row holds the path of one picture file. */
    public static class PictureMediaStore extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; tests set these fields
         * before they register it.
         */
        static String picturePath;
        /**
         * When true, the cursor offers only DISPLAY_NAME, so no file path can be read and the app
         * must copy the picture through an input stream.
         */
        static boolean hidesPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert answers with row 1 of the given table, which gives the camera intent
            // its output URI.
            return ContentUris.withAppendedId(uri, 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The single column is DATA, the file path, or DISPLAY_NAME when hidesPath is set;
            // projection, selection and sort order are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[] {hidesPath ? MediaStore.Images.Media.DISPLAY_NAME : MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {picturePath});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private File grantPermissionsAndServePicture() throws Exception {
        // Grants the permissions the main screen checks, so the camera and gallery clicks go
        // straight to their intents.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = TestHost.writePicture(new File(app.getCacheDir(), "shot.jpg"), 40, 30);
        PictureMediaStore.picturePath = picture.getPath();
        PictureMediaStore.hidesPath = false;
        // Registered under the media authority, so the app's MediaStore queries reach this
        // provider.
        Robolectric.setupContentProvider(PictureMediaStore.class, "media");
        return picture;
    }

    /** The README's start command runs this: the launcher intent, with the app-list stand-in serving. */
    @Test
    public void launcherIntentOpensMainScreen() throws Exception {
        server = TestHost.startAppListServer();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the package's launch intent, so the test follows the
        // manifest's launcher entry.
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        for (int id : new int[] {R.id.camera, R.id.gallery, R.id.viewfiles, R.id.more, R.id.linearrecy}) {
            assertTrue(main.findViewById(id).isShown());
        }
        RecyclerView strip = main.findViewById(R.id.linearrecy);
        // The strip must fill with one row per served app, three in all.
        TestHost.waitUntil(() -> strip.getChildCount() == 3);
    }

    @Test
    public void stripShowsServedAppsAndIconOpensStoreLink() throws Exception {
        server = TestHost.startAppListServer();
        MainActivity main = start();
        RecyclerView strip = main.findViewById(R.id.linearrecy);
        TestHost.waitUntil(() -> strip.getChildCount() == 3);
        assertEquals("Fireworks Greeting Cards", ((TextView) strip.getChildAt(1).findViewById(R.id.txtName)).getText().toString());
        ImageView icon = strip.getChildAt(1).findViewById(R.id.imgLogo);
        TestHost.waitUntil(() -> icon.getDrawable() != null);

        icon.performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=example.fireworks.cards", store.getDataString());
        // Setting the package lets only that store app handle the link.
        assertEquals("com.android.vending", store.getPackage());

        // With checkActivities on, Robolectric throws ActivityNotFoundException for intents that
        // nothing resolves, so the second tap must show the not-installed toast.
        shadowOf(app).checkActivities(true);
        icon.performClick();
        assertEquals("Google Play is not installed on the device.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownLeavesStripEmpty() throws Exception {
        server = TestHost.startAppListServer();
        // Stopping the server before the screen starts makes the fetch fail. The strip must still
        // get an adapter, with no items.
        server.stop(0);
        server = null;
        RecyclerView strip = start().findViewById(R.id.linearrecy);
        TestHost.waitUntil(() -> strip.getAdapter() != null);
        assertEquals(0, strip.getAdapter().getItemCount());
    }

    @Test
    public void cameraCapturesIntoNewMediaRowThenOpensEditor() throws Exception {
        File picture = grantPermissionsAndServePicture();
        MainActivity main = start();
        main.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture targets the URI from the provider's insert. The editor's path must then come
        // from the provider's DATA column.
        assertNotNull(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(frameCategory.class.getName(), editor.getComponent().getClassName());
        assertEquals(picture.getPath(), editor.getStringExtra("pic"));
        // Index 0 marks a camera picture; the gallery test expects 1.
        assertEquals(0, editor.getIntExtra("index", -1));
    }

    @Test
    public void cameraResultReachesMainScreenRecreatedMeanwhile() throws Exception {
        File picture = grantPermissionsAndServePicture();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.camera).performClick();
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // Recreating the screen between the request and the result checks that the new instance
        // still finds the captured picture.
        controller.recreate();
        shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(picture.getPath(), shadowOf(controller.get()).getNextStartedActivity().getStringExtra("pic"));
    }

    @Test
    public void withNoPermissionTheCameraClickOnlyAsksForThem() {
        MainActivity main = start();
        main.findViewById(R.id.camera).performClick();
        // 123 is the request code the screen uses. Robolectric records the permission request as a
        // started intent with this action, and nothing else may follow it.
        assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void belowAndroid13GalleryAsksAgainWhileStorageIsDenied() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to Android 9 by reflection so the pre-13 storage check runs, and the
        // finally block restores it for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            MainActivity main = start();
            main.findViewById(R.id.gallery).performClick();
            assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void galleryPickOpensEditorWithPickedPicture() throws Exception {
        File picture = grantPermissionsAndServePicture();
        MainActivity main = start();
        main.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // Row 7 of the media table; the provider answers every query with the same path.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(frameCategory.class.getName(), editor.getComponent().getClassName());
        assertEquals(picture.getPath(), editor.getStringExtra("pic"));
        assertEquals(1, editor.getIntExtra("index", -1));

        // a picker that gives no file path: the editor opens a copy of the picture
        PictureMediaStore.hidesPath = true;
        Uri picked = Uri.parse("content://media/external/images/media/8");
        // Robolectric's content resolver serves these bytes for the picked URI, and the editor's
        // file must be a byte-for-byte copy.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new FileInputStream(picture));
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        File copy = new File(shadowOf(main).getNextStartedActivity().getStringExtra("pic"));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void myFilesMakesPhotoFolderAndOpensSavedPictures() throws Exception {
        grantPermissionsAndServePicture();
        MainActivity main = start();
        main.findViewById(R.id.viewfiles).performClick();
        // The button must create the photo folder before it opens the saved-pictures grid.
        assertTrue(TestHost.savedPicturesFolder().isDirectory());
        assertEquals(SaveImageGallary.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreDialogOpensStoreSearchOrDismissesAndBackGoesHome() {
        MainActivity main = start();
        main.findViewById(R.id.more).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Button clicks arrive through the main looper, so it is idled before the test reads what
        // was started.
        shadowOf(getMainLooper()).idle();
        assertEquals("market://search?q=pub:Example Studio", shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.more).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only dismisses the dialog; nothing may start.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.onBackPressed();
        // Back must start the home screen and finish, instead of returning to an earlier activity.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(main.isFinishing());
    }
}
