/*
 * Runs the start screen: a camera button, a gallery button, a button for saved pictures, a dialog
 * pointing to the store, and a horizontal list of other apps filled from RetriveAddData. The
 * camera path inserts an empty MediaStore row and has the camera app write into it, while the
 * gallery path picks an image. onActivityResult turns either result into a file path and starts
 * frameCategory with it in "pic", with "index" 0 for camera or 1 for gallery. cameraUri is kept in
 * the instance state, since the result can reach a recreated activity. The static photoDir is
 * built at the end of onCreate for the saved-pictures button.
 */
package dalverix.newyear.photo.editor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends Activity {

  /**
   * Set at the end of onCreate and read by the saved-pictures click; being static, it is shared by
   * every instance.
   */
  public static File photoDir;
  /**
   * Holds one map per loaded app, with its icon URL under "status"; the adapter reads the static
   * appList for its rows instead.
   */
  List<HashMap<String, String>> appData = new ArrayList<HashMap<String, String>>();
  ImageView cameraButton;
  ImageView galleryButton;
  ImageView viewFilesButton;
  ImageView moreButton;
  RecyclerView recyclerView;
  RecyclerView.Adapter adapter;
  private Uri pickedUri;
  /**
   * Set in the camera click just before the capture starts, and read back in onActivityResult for
   * request 1.
   */
  private Uri cameraUri;

  /**
   * Each load clears appData, replaces the static appList with the callback's data and builds a
   * fresh adapter, so repeated loads do not stack duplicate rows.
   */
  private void loadAppList() {
    appData.clear();
    new RetriveAddData.AppLoader().load(new RetriveAddData.LoadCallback() {
      public void onLoaded(ArrayList<RetriveAddData.AppEntry> data) {
        appList = data;
        for (int i = 0; i < data.size(); i++) {
          HashMap<String, String> map = new HashMap<>();
          map.put("status", data.get(i).getIconUrl());

          appData.add(map);
        }
        adapter = new AppListAdapter((ArrayList) appData, MainActivity.this);
        recyclerView.setAdapter(adapter);
      }
    });
  }

  private void openStoreLink(String link) {
    Intent it = new Intent(Intent.ACTION_VIEW);
    it.setData(Uri.parse(link));
    // Limits the view intent to the store app's package; when that app is absent,
    // ActivityNotFoundException leads to a toast instead of a chooser.
    it.setPackage("com.android.vending");
    try {
      startActivity(it);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(getApplicationContext(), "Google Play is not installed on the device.",
          Toast.LENGTH_LONG).show();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    String imagePath = null;
    // Request 1 is the camera capture and 2 is the gallery pick, matching the
    // startActivityForResult calls below.
    if (resultCode == RESULT_OK) {
      String[] projection;
      String cameraPath;
      if (requestCode == 1) {
        // Reads back the path of the MediaStore row inserted before the camera was launched. Only
        // the data column is used from the projection.
        projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATA };
        // cameraUri is the row inserted before the capture; it was restored in onCreate if the
        // activity was recreated meanwhile.
        Cursor cursor = getContentResolver().query(cameraUri, projection, null, null, null);
        cursor.moveToFirst();
        cameraPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        Intent intent2 = new Intent(getApplicationContext(), frameCategory.class);
        cursor.close();
        intent2.putExtra("pic", cameraPath);
        intent2.putExtra("index", 0);
        startActivity(intent2);
      }
      if (requestCode == 2) {
        pickedUri = intent.getData();
        projection = new String[] { MediaStore.Images.Media.DATA };

        Cursor cursor = getContentResolver().query(pickedUri, projection, null, null, null);
        cursor.moveToFirst();
        // getColumnIndex gives -1 when the provider has no data column, which leaves imagePath
        // null for the copy below.
        int columnIndex = cursor.getColumnIndex(projection[0]);
        if (columnIndex >= 0) {
          imagePath = cursor.getString(columnIndex);
        }
        cursor.close();
        if (imagePath == null) {
          // The provider gives no file path, so the editor opens a copy of the picture.
          imagePath = copyToCache(pickedUri);
        }
        Intent intent2 = new Intent(getApplicationContext(), frameCategory.class);
        intent2.putExtra("pic", imagePath);
        intent2.putExtra("index", 1);
        startActivity(intent2);
      }
    }
  }

  /**
   * Copies the picture behind uri into the cache folder and returns the copy's path.
   */
  private String copyToCache(Uri uri) {
    // The fixed file name means each pick overwrites the previous copy. The loop copies 8192-byte
    // chunks until read returns -1. On an IOException the trace is printed and the path is still
    // returned.
    File copy = new File(getCacheDir(), "picked_picture");
    try {
      InputStream in = getContentResolver().openInputStream(uri);
      FileOutputStream out = new FileOutputStream(copy);
      byte[] buffer = new byte[8192];
      for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
        out.write(buffer, 0, n);
      }
      in.close();
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return copy.getPath();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The camera's result may reach a new instance of this activity.
    outState.putParcelable("cameraUri", cameraUri);
  }

  @Override
  public void onBackPressed() {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_HOME);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
    finish();
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main_activity);
    // Restores the URI of a capture that was started before the activity was recreated.
    if (savedInstanceState != null) {
      cameraUri = savedInstanceState.getParcelable("cameraUri");
    }

     AudienceNetworkAds.initialize(this);
     AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");

    cameraButton = findViewById(R.id.camera);
    galleryButton = findViewById(R.id.gallery);
    viewFilesButton = findViewById(R.id.viewfiles);
    moreButton = findViewById(R.id.more);
    recyclerView = findViewById(R.id.linearrecy);

    recyclerView.setHasFixedSize(true);
    recyclerView.setItemViewCacheSize(30);
    recyclerView.setDrawingCacheEnabled(true);
    recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL,
        false);
    recyclerView.setLayoutManager(linearLayoutManager);
    loadAppList();
    galleryButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        //Request permissions on API 23 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          int readPermission =
              ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
          int cameraPermission =
              ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA);
          int writePermission =
              ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
          // Permissions are requested while neither storage permission is granted. From Android
          // 13 on these are never granted, so there the camera permission decides.
          if ((cameraPermission != PackageManager.PERMISSION_GRANTED
              || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
              && writePermission != PackageManager.PERMISSION_GRANTED
              && readPermission != PackageManager.PERMISSION_GRANTED) {
            // The click returns after the request, so the picker opens only on a later tap once
            // this check passes.
            requestPermissions(new String[] {
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            }, 123);
            return;
          }
        }
        try {
          Intent intent = new Intent(Intent.ACTION_PICK);
          intent.setType("image/*");
          // Request code 2 is handled in onActivityResult; any exception from starting the picker
          // is ignored.
          MainActivity.this.startActivityForResult(intent, 2);
        } catch (Exception e) {
        }
      }
    });
    cameraButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        //Request permissions on API 23 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          int cameraPermission =
              ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA);
          int writePermission =
              ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
          int readPermission =
              ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);

          // The capture needs the camera permission, and below Android 13 a storage permission.
          if (cameraPermission != PackageManager.PERMISSION_GRANTED
              || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
              && writePermission != PackageManager.PERMISSION_GRANTED
              && readPermission != PackageManager.PERMISSION_GRANTED) {
            // Because && binds tighter than ||, this is reached when the camera permission is
            // missing, or below Android 13 when neither storage permission is held. On Android 13
            // with the camera granted, for example, the capture starts whatever the storage state.
            requestPermissions(new String[] {
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            }, 123);
            return;
          }
        }
        try {
          // The empty row in external images gives the camera app a destination through
          // EXTRA_OUTPUT. The URI is kept for onActivityResult and for the saved state. Only
          // ActivityNotFoundException is caught.
          MainActivity.this.cameraUri = MainActivity.this.getContentResolver()
              .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
          Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          intent.putExtra(MediaStore.EXTRA_OUTPUT, MainActivity.this.cameraUri);
          MainActivity.this.startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
        }
      }
    });
    viewFilesButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        //Request permissions on API 23 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          int cameraPermission =
              ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA);
          int writePermission =
              ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
          int readPermission =
              ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
          // As for the gallery: asked while neither storage permission is granted.
          if ((cameraPermission != PackageManager.PERMISSION_GRANTED
              || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
              && writePermission != PackageManager.PERMISSION_GRANTED
              && readPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            }, 123);
            return;
          }
        }
        // mkdir creates only the last folder level; SaveImageGallary lists this same path.
        if (!MainActivity.photoDir.isDirectory()) {
          MainActivity.photoDir.mkdir();
        }
        Intent intent = new Intent(MainActivity.this.getApplicationContext(), SaveImageGallary.class);
        MainActivity.this.startActivity(intent);
      }
    });
    moreButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
        alertDialog.setMessage("If Enjoy playing this app, you choose Our other more application,if download our Other app Then go to Store.Thanks for your Support!");
        alertDialog.setPositiveButton("More App Now", new DialogInterface.OnClickListener() {


          public void onClick(DialogInterface dialog, int which) {
            // Opens a store search for the publisher. NO_HISTORY keeps the store screen out of the
            // back stack once the user leaves it.
            Uri uri = Uri.parse("market://search?q=pub:Example Studio");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            MainActivity.this.startActivity(goToMarket);
          }
        });
        alertDialog.setNegativeButton("No,Thanks", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
        alertDialog.create().show();
      }
    });
    // Built from the external storage root plus the app_file_path string; it is set before any
    // click can read it.
    MainActivity.photoDir = new File(Environment.getExternalStorageDirectory().toString()
        + "/"
        + getResources().getString(R.string.app_file_path));
  }

  /**
   * The adapter reads this static list for every row and for its count; loadAppList replaces it on
   * each load.
   */
  public static ArrayList<RetriveAddData.AppEntry> appList = new ArrayList();

  /**
   * Rows come from the static appList; the constructor's arguments are not kept.
   */
  public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    public AppListAdapter(ArrayList<HashMap<String, String>> dataList, Context context){

    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.s_applist_item, parent, false);
      return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AppViewHolder holder, final int position) {

      // Picasso loads the icon from the entry's URL; both callbacks do nothing.
      Picasso.with(MainActivity.this)
              .load(appList.get(position).getIconUrl())
              .into(holder.logoView, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                }
              });

      // Selecting the name view is what lets a TextView set to marquee ellipsizing scroll.
      holder.nameView.setSelected(true);

      holder.nameView.setText(appList.get(position).getName());

      holder.logoView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The position bound with this holder is read from appList again when the icon is
          // tapped.
          openStoreLink(appList.get(position).getStoreUrl());
        }
      });
    }

    @Override
    public int getItemCount() {
      return appList.size();
    }


    class AppViewHolder extends RecyclerView.ViewHolder {

      ImageView logoView;
      TextView nameView;

      public AppViewHolder(View itemView) {
        super(itemView);

        logoView = itemView.findViewById(R.id.imgLogo);
        nameView = itemView.findViewById(R.id.txtName);

      }
    }
  }
}
