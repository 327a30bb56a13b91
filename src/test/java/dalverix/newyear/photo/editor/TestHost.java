/*
 * Static helpers shared by the Robolectric tests. They start the local app-list server and point
 * RetriveAddData.appListUrl at it, write real JPEG and PNG fixtures with ImageIO, locate the
 * saved-pictures folder, and open frameCategory on a fixture. They also advance the main looper
 * until a condition holds, and build multi-pointer touch events. The only app state they change is
 * the static appListUrl, so startAppListServer must run before code that reads that URL.
 */
package dalverix.newyear.photo.editor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.InputDevice;
import android.view.MotionEvent;


import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import applist.AppListServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the host for the tests: the app-list server, pictures on disk, time passing on the main
 * thread, touches.
 */
final class TestHost {
    static HttpServer startAppListServer() throws IOException {
        // Port 0 lets the system pick a free port; the port actually bound is read back on the
        // next line to build the URL.
        HttpServer server = AppListServer.start(0, new File("stubs/applist"));
        RetriveAddData.appListUrl = "http://localhost:" + server.getAddress().getPort() + "/apps.json";
        return server;
    }

    /** Runs the main thread (posted work, layout) until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Allows ten seconds of wall time in total. The condition is checked before any sleep, so
        // one that already holds returns at once.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round sleeps 20 ms of real time so other threads can progress, then advances
            // the looper clock by 20 ms so delayed posts come due.
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static File writePicture(File file, int width, int height) throws IOException {
        // Creates missing parent folders. An existing folder makes mkdirs return false, which is
        // ignored.
        file.getParentFile().mkdirs();
        // The format comes from the extension: ".png" writes PNG and any other name writes JPEG.
        // The image is all black, because a new BufferedImage starts with zero pixels.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), file.getName().endsWith(".png") ? "png" : "jpg", file);
        return file;
    }

    static File savedPicturesFolder() {
        // Built from external storage and the app's app_file_path string, so fixtures land in the
        // folder named by the app's own resource.
        return new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_file_path));
    }

    /** The editor as the main screen opens it, on a 400x300 picture. */
    static frameCategory openEditor() throws IOException {
        File picture = writePicture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg"), 400, 300);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), frameCategory.class).putExtra("pic", picture.getPath()).putExtra("index", 1);
        return Robolectric.buildActivity(frameCategory.class, intent).setup().get();
    }

    /** A touch event with one pointer per (x, y) pair, pointer i having id i. */
    static MotionEvent touch(int action, float... xy) {
        // Integer division drops a trailing odd value. For example, (10, 20, 30, 40) gives two
        // pointers at (10, 20) and (30, 40).
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The action is passed unchanged, so for ACTION_POINTER_DOWN or ACTION_POINTER_UP the
        // caller must encode the pointer index. Down and event times are 0, precision is 1 and the
        // source is the touchscreen.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
