/*
 * Downloads the promoted-app list on a background thread and hands it to a callback on the main
 * thread. AppLoader.load starts the thread, and fetch reads and parses the JSON into AppEntry
 * objects. The result, or an empty list on any failure, is posted back through a main-looper
 * Handler. ImageAdLink loads the list this way and shows its first entry.
 */
package dalverix.newyear.photo.editor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The promoted apps of the app-list server: the main screen's strip and the exit ad page show them.
 */
public class RetriveAddData {
    /**
     * Where the app list is fetched from: a JSON array of {"name", "icon", "link"}, icons relative
     * to this address. A run or a test points it at its own server.
     */
    public static String appListUrl = "http://localhost:8765/apps.json";

    /**
     * One immutable row of the list: an absolute icon address, a display name and the link that a
     * tap opens.
     */
    public static class AppEntry {
        private final String iconUrl;
        private final String name;
        private final String storeUrl;

        AppEntry(String iconUrl, String name, String storeUrl) {
            this.iconUrl = iconUrl;
            this.name = name;
            this.storeUrl = storeUrl;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getName() {
            return name;
        }

        public String getStoreUrl() {
            return storeUrl;
        }
    }

    public interface LoadCallback {
        /**
         * Called on the main thread; the list is empty when the fetch failed.
         */
        void onLoaded(ArrayList<AppEntry> data);
    }

    public static class AppLoader {
        public void load(final LoadCallback callback) {
            // The Handler is bound to the main looper, not to the calling thread, so the callback
            // always runs on the main thread whichever thread calls load.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Network work stays off the main thread, where Android refuses it with
                    // NetworkOnMainThreadException.
                    final ArrayList<AppEntry> data = fetch();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(data);
                        }
                    });
                }
            }).start();
        }

        private ArrayList<AppEntry> fetch() {
            ArrayList<AppEntry> data = new ArrayList<>();
            try {
                // The address is read when the fetch runs, so a change to appListUrl reaches every
                // load started afterwards.
                URL listUrl = new URL(appListUrl);
                HttpURLConnection connection = (HttpURLConnection) listUrl.openConnection();
                // Both limits are in milliseconds, so an unreachable or silent server ends the
                // fetch after about five seconds for each step instead of holding the thread.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                StringBuilder json = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                // Lines are joined without separators, which the JSON parser does not need between
                // tokens.
                for (String line; (line = reader.readLine()) != null; ) {
                    json.append(line);
                }
                reader.close();
                JSONArray apps = new JSONArray(json.toString());
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = apps.getJSONObject(i);
                    // Each icon is resolved against the list address. With the list at apps.json,
                    // an icon of "icons/a.png" becomes the icons folder's a.png on the same host,
                    // and an absolute icon address is kept as it is. A missing "name", "icon" or
                    // "link" key throws.
                    data.add(new AppEntry(new URL(listUrl, app.getString("icon")).toString(), app.getString("name"), app.getString("link")));
                }
            } catch (Exception e) {
                Log.w("RetriveAddData", "app list not loaded: " + e);
                // Entries parsed before the failure are dropped, so callers get the whole list or
                // nothing.
                data.clear();
            }
            return data;
        }
    }

    /**
     * The exit ad page: one promoted app's image and name; a tap opens its store link.
     */
    public static class ImageAdLink extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_image_ad_link);
            final ImageView adImage = findViewById(R.id.adImage);
            final TextView adName = findViewById(R.id.adName);
            new AppLoader().load(new LoadCallback() {
                @Override
                public void onLoaded(ArrayList<AppEntry> data) {
                    // An empty list leaves the page without an image, a name or a click handler.
                    if (data.isEmpty()) {
                        return;
                    }
                    final AppEntry app = data.get(0);
                    // Only the first entry is shown, and Picasso loads its icon into adImage
                    // asynchronously.
                    Picasso.with(ImageAdLink.this).load(app.getIconUrl()).into(adImage);
                    adName.setText(app.getName());
                    adImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getStoreUrl())));
                            } catch (ActivityNotFoundException e) {
                                // When no installed app handles the link, the tap only logs.
                                Log.w("RetriveAddData", "no app opens " + app.getStoreUrl());
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void onBackPressed() {
            // Back always starts MainActivity and finishes this page, instead of returning to
            // whatever opened it.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
