/*
 * Shows the .jpg and .png files of the app's picture folder in a two-column grid, or an
 * empty-state text and image when there are none, and opens ShowPictureItems for a tapped picture.
 * The list is read in onCreate and again in every onResume. The adapter holds the same list
 * object, so clearing it, refilling it and calling notifyDataSetChanged refreshes the grid. A
 * banner ad is added on create. When the interstitial finishes loading, a loading dialog shows for
 * one second before the interstitial appears.
 */
package dalverix.newyear.photo.editor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SaveImageGallary extends AppCompatActivity {
    RecyclerView photoList;
    RecyclerView.Adapter adapter;
    GridLayoutManager gridManager;
    List<String> photoPaths;
    TextView statusText;
    ImageView emojiView;
    private InterstitialAd interstitialAd;
    Dialog loadingDialog;
    AdView bannerAdView;

    /**
     * Appends to photoPaths without clearing, so callers start from an empty list. When the folder
     * is missing or cannot be read, listFiles gives null, the exception from files.length is
     * caught and nothing is added. listFiles guarantees no order, so grid order can vary.
     */
    private void loadSavedPictures(){
        try{
            File directory = new File(Environment.getExternalStorageDirectory().toString()+"/"+getResources().getString(R.string.app_file_path));//path of our saves gallery
            Log.d("test", "onStart: "+Environment.getExternalStorageDirectory().toString()+"/"+getResources().getString(R.string.app_file_path));
            File[] files = directory.listFiles();

            for (int i = 0; i < files.length; i++)
            {
                //checking if the file is a png or jpg, if others are found, they will be skipped
                if(files[i].getName().endsWith(".jpg") || files[i].getName().endsWith(".png") ){
                    photoPaths.add(files[i].getAbsolutePath());
                }

            }
        }catch (Exception e){}
        // The grid shows while there are pictures, the empty-state views otherwise.
        if (photoPaths.size()>0){
            photoList.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            emojiView.setVisibility(View.GONE);
        } else {
            photoList.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            emojiView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared first so that onAdLoaded and a still-pending AdShowRunnable, which both check
        // it, do nothing after destroy.
        loadingDialog = null;
        interstitialAd.destroy();
        bannerAdView.destroy();
        super.onDestroy();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_image_gallary);

        // The ad load starts here. The dialog is only created on the next line and is shown later
        // by onAdLoaded.
        loadInterstitialAd();
        showLoadingDialog();

        bannerAdView = new AdView(this, getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_90);

        LinearLayout bannerContainer = findViewById(R.id.banner_container);
        bannerContainer.addView(bannerAdView);
        // Request an ad
        bannerAdView.loadAd();

        photoList = findViewById(R.id.savedPicturesRecView);//photos recycler view
        photoList.setHasFixedSize(true);
        photoList.setItemViewCacheSize(30);
        photoList.setDrawingCacheEnabled(true);
        photoList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        gridManager = new GridLayoutManager(this, 2);//divide the gallery into 2 columns
        statusText = findViewById(R.id.statTxt2);
        emojiView = findViewById(R.id.cryingEmoji);

        photoList.setLayoutManager(gridManager);

        photoPaths = new ArrayList<>();
        loadSavedPictures();

        // The cast works because photoPaths is an ArrayList; sharing this one object is what lets
        // onResume refresh the grid.
        adapter = new PictureAdapter((ArrayList) photoPaths, SaveImageGallary.this);
        photoList.setAdapter(adapter);

    }
    /**
     * Builds the non-cancelable dialog with a looping animation but does not show it.
     */
    public void showLoadingDialog() {
        loadingDialog = new Dialog(this);

        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        loadingDialog.setContentView(R.layout.dialog_adloading);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        LottieAnimationView animationView = loadingDialog.findViewById(R.id.lottianim);

        animationView.setAnimation("adloading.json");
        animationView.loop(true);
        animationView.playAnimation();
    }
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_fullscreen));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {


                // The dialog stays up for 1000 ms before AdShowRunnable dismisses it and shows the
                // ad; the Handler posts to the looper of the thread running onAdLoaded.
                if (loadingDialog != null) {
                    loadingDialog.show();
                    Handler handler = new Handler();
                    handler.postDelayed(new AdShowRunnable(), 1000);
                }

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .withCacheFlags(CacheFlag.ALL)
                        .build());
    }
    public class AdShowRunnable implements Runnable {

        @Override
        public void run() {
            // The null check keeps the ad from showing after onDestroy.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                interstitialAd.show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears first because loadSavedPictures only appends; the reload picks up pictures saved
        // while this screen was away.
        photoPaths.clear();
        loadSavedPictures();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //recycler view adapter
    public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureViewHolder> {

        List<String> paths=new ArrayList<>();

        public PictureAdapter(ArrayList<String> paths, Context context){
            this.paths=paths;
        }

        @Override
        public PictureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pictures_template,parent,false);

            return new PictureViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final PictureViewHolder holder, final int position) {
            // Picasso loads the file with the offline-only network policy, and fit with centerCrop
            // fills the cell at its measured size.
            File file = new File(paths.get(position));
            RequestCreator req = Picasso.with(SaveImageGallary.this).load(file);
            req.fit();
            req.networkPolicy(NetworkPolicy.OFFLINE);
            req.centerCrop();

            req.into(holder.imageView, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    Log.d("test", "onError: ");
                }
            });
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        class PictureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            ImageView imageView;
            ImageButton imgBdon;


            public PictureViewHolder(@NonNull View itemView) {
                super(itemView);

                imageView=itemView.findViewById(R.id.imageView);
                imgBdon=itemView.findViewById(R.id.imgBdon);
                // Only the image takes taps; imgBdon is looked up but gets no listener here.
                imageView.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SaveImageGallary.this,ShowPictureItems.class);
                // The adapter position goes as a string extra; it is "-1" if the holder has no
                // position at the time of the tap.
                intent.putExtra("pos",getAdapterPosition() + "");
                intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            }

        }
    }

}
