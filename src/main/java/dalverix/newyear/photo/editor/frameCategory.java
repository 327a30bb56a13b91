/*
 * An Android photo-editing screen that loads one picture named by its launch extras, shows it in a
 * FramedImageView, and lets the user lay frame overlays, color effects, text stickers and emoji
 * stickers over it. Frame, effect and emoji choices all share one horizontal RecyclerView, which
 * gets a new adapter and layout manager each time a tool button is tapped. Saving draws the
 * galleryImageLayout view into a bitmap, writes it as a JPEG under external storage and asks the
 * media scanner to index it. Sharing reuses that file while saveFile is set, or saves first when
 * it is null. A Facebook interstitial starts loading in onCreate, and when it arrives a loading
 * dialog shows for one second before the ad.
 */
package dalverix.newyear.photo.editor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import dalverix.newyear.photo.editor.RetriveAddData.ImageAdLink;
import yuku.ambilwarna.AmbilWarnaDialog;

public class frameCategory extends Activity {
    /**
     * Static, so every instance shares it. The end of onCreate sets it to external storage plus
     * app_file_path, the same folder saveBitmap writes to, and the album button reads it.
     */
    public static File appDirectory;
    /**
     * Created and loaded in onCreate. DismissDialogTask shows it once after loading, the save
     * button shows it again if loaded, and onDestroy destroys it.
     */
    private InterstitialAd interstitialAd;
    /**
     * Full picture from decodeRotatedBitmap, sampled by file size and turned upright from EXIF.
     * Tapping an effect applies it to this bitmap, not to the small preview.
     */
    Bitmap sourceBitmap;
    ImageView btnAlbum;
    ImageView btnEffect;
    ImageView btnFrame;
    ImageView btnRate;
    ImageView btnSave;
    ImageView btnShare;
    /**
     * Looked up by the same id as rlGallery, so text stickers added to rlGallery are part of what
     * captureView draws and saves.
     */
    ViewGroup captureLayout;
    /**
     * Built in showAdLoading but only shown by onAdLoaded. onDestroy nulls it so a delayed
     * DismissDialogTask does nothing.
     */
    Dialog loadingDialog;
    private RecyclerView optionRecyclerView;
    /**
     * Latest effect result, handed to framedImageView when an effect thumbnail is tapped.
     */
    Bitmap effectedPreview;
    private FrameAdapter frameAdapter;
    ImageView frameImageView;
    FramedImageView framedImageView;
    ImageView btnAddText;
    String path;
    RelativeLayout rlGallery;
    /**
     * The last saved JPEG, or null when the current composition has no file yet. Sharing saves
     * again only while this is null.
     */
    File saveFile;
    private StickerAdapter stickerAdapter;
    LinearLayout saveBar;
    ThumbItem thumbItem;
    FrameItem frameItem;
    EmojiItem emojiItem;
    /**
     * A second sampled decode of the picture, used only as the source for the sixteen effect
     * thumbnails.
     */
    Bitmap originalPreview;
    /**
     * Each text sticker view takes the current value as its id, so ids run 1000, 1001 and upward.
     */
    int drawId = 1000;
    /**
     * Asset font file names. A tap in the font grid passes its position straight in as an index
     * here.
     */
    String[] mFonts = {"a.ttf", "b.ttf", "c.ttf", "d.TTF", "e.TTF", "g.TTF", "h.TTF", "i.TTF", "j.TTF", "k.TTF", "l.TTF", "m.TTF", "n.OTF", "o.TTF"};
    /**
     * The 28 drawables that finalclick turns into EmojiItem entries for the sticker strip.
     */
    int[] emojiInts = {R.drawable.emoj1, R.drawable.emoj2, R.drawable.emoj3, R.drawable.emoj4, R.drawable.emoj5, R.drawable.emoj6, R.drawable.emoj7, R.drawable.emoj8, R.drawable.emoj9, R.drawable.emoj10, R.drawable.emoj11, R.drawable.emoj12, R.drawable.emoj13, R.drawable.emoj14, R.drawable.emoj15, R.drawable.emoj16, R.drawable.emoj17, R.drawable.emoj18, R.drawable.emoj19, R.drawable.emoj20, R.drawable.emoj21, R.drawable.emoj22, R.drawable.emoj23, R.drawable.emoj24, R.drawable.emoj25, R.drawable.emoj26, R.drawable.emoj27, R.drawable.emoj28};
    /**
     * Full frame drawables, index-aligned with thumbnails: thumbnails[i] is the preview of
     * frames[i]. onCreate loops over frames.length for both arrays, so they must stay the same
     * length.
     */
    public Integer[] frames = {R.drawable.frame1, R.drawable.frame2, R.drawable.frame3, R.drawable.frame4, R.drawable.frame5, R.drawable.frame6, R.drawable.frame7, R.drawable.frame8, R.drawable.frame9, R.drawable.frame10, R.drawable.frame11, R.drawable.frame12, R.drawable.frame13, R.drawable.frame14, R.drawable.frame15};
    /**
     * Small frame previews shown in the strip, one per entry in frames.
     */
    public Integer[] thumbnails = {R.drawable.th_frame1, R.drawable.th_frame2, R.drawable.th_frame3, R.drawable.th_frame4, R.drawable.th_frame5, R.drawable.th_frame6, R.drawable.th_frame7, R.drawable.th_frame8, R.drawable.th_frame9, R.drawable.th_frame10, R.drawable.th_frame11, R.drawable.th_frame12, R.drawable.th_frame13, R.drawable.th_frame14, R.drawable.th_frame15};
    private List<Object> items = new ArrayList<>();
    private List<FrameItem> itemsArr = new ArrayList<>();
    private List<ThumbItem> thumbItems = new ArrayList<>();
    private List<FrameItem> framesArr = new ArrayList<>();
    private List<EmojiItem> emojiItemList = new ArrayList<>();
    /**
     * True while text mode is open. Back presses and taps on the image then call hideTextMode
     * instead of their usual action.
     */
    boolean optionGrid = false;
    /**
     * Read from the "index" extra. Both of its branches read the path from the same "pic" extra.
     */
    int selectIndex = 0;

    /**
     * Posted with a one-second delay from onAdLoaded, so the loading dialog stays up for about a
     * second before the interstitial appears.
     */
    public class DismissDialogTask implements Runnable {
        public DismissDialogTask() {
        }

        @Override
        public void run() {
            // Runs one second after the ad loads. onDestroy sets loadingDialog to null first,
            // so a task that fires after destroy shows neither the dialog nor the ad.
            Dialog dialog = frameCategory.this.loadingDialog;
            if (dialog != null) {
                dialog.dismiss();
                frameCategory.this.interstitialAd.show();
            }
        }
    }

    /**
     * Strip of effect thumbnails. The adapter position p is passed unchanged to applyEffect, so
     * position 0 is the unfiltered picture and 15 is grayscale.
     */
    private class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {
        ArrayList<Bitmap> effectedThumbnails;
        int itemBgResId = 0;
        Bitmap originThumbnail = null;

        /**
         * All thumbnails are computed here, at once, on the calling thread. A fresh adapter is
         * built on every tap of the effect button, so the sixteen filters run again each time.
         */
        public EffectAdapter(View.OnClickListener onClickListener, Bitmap bitmap) {
            this.originThumbnail = bitmap;
            TypedArray attributes = frameCategory.this.obtainStyledAttributes(R.styleable.Gallery1);
            // If the theme leaves galleryItemBackground unset, the fallback value 1 is used as the
            // background resource id.
            this.itemBgResId = attributes.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 1);
            attributes.recycle();
            generateEffectThumbnails(this.originThumbnail);
        }

        @Override
        public int getItemCount() {
            return this.effectedThumbnails.size();
        }

        /**
         * The loop runs i from 0 to 15 inclusive, giving 16 items. Item 0 is the input bitmap
         * itself, because applyEffect returns it unchanged for 0.
         */
        public void generateEffectThumbnails(Bitmap bitmap) {
            this.effectedThumbnails = new ArrayList<>();
            for (int i = 0; i <= 15; i++) {
                this.effectedThumbnails.add(frameCategory.this.applyEffect(bitmap, i));
            }
        }

        @Override
        public void onBindViewHolder(EffectViewHolder effectViewHolder, final int p) {
            effectViewHolder.ivEffect.setImageBitmap(this.effectedThumbnails.get(p));
            effectViewHolder.ivEffect.setBackgroundResource(this.itemBgResId);
            effectViewHolder.ivEffect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The effect is redone on the full source bitmap, so the displayed image keeps
                    // its full resolution and not the thumbnail's.
                    frameCategory.this.effectedPreview = applyEffect(frameCategory.this.sourceBitmap, p);
                    frameCategory.this.framedImageView.setImage(frameCategory.this.effectedPreview);
                    // Clearing saveFile makes the next share capture and save again rather than
                    // send a file that lacks this effect.
                    frameCategory.this.saveFile = null;
                }
            });
        }

        @Override
        public EffectViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new EffectViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.effect_item, viewGroup, false));
        }

        public class EffectViewHolder extends RecyclerView.ViewHolder {
            ImageView ivEffect;

            public EffectViewHolder(View view) {
                super(view);
                this.ivEffect = view.findViewById(R.id.effectitem);
            }
        }
    }

    // Renders the text with the chosen font and color into a bitmap and adds it as a sticker.
    private void addTextSticker(String text, int fontIndex) {
        try {
            Typeface typeface = Typeface.createFromAsset(getAssets(), this.mFonts[fontIndex]);
            Paint paint = new Paint();
            paint.setTextSize(100.0f);
            paint.setTypeface(typeface);
            paint.setColor(this.currentTextColor);
            paint.setTextAlign(Paint.Align.LEFT);
            // An empty string measures 0 wide, so createBitmap throws. The catch below swallows it
            // and no sticker is added. The same happens when fontIndex is outside mFonts.
            float width = paint.measureText(text) + 0.5f;
            float ascent = (int) ((-paint.ascent()) + 0.5f);
            // Width is the measured text plus 0.5, cut to an int, which rounds to the nearest
            // pixel. Height is descent plus rounded ascent plus 50 pixels of padding: an ascent of
            // 93 and descent of 24 give a 167-pixel-tall bitmap.
            Bitmap textBitmap = Bitmap.createBitmap((int) width, (int) (paint.descent() + ascent + 50.0f), Bitmap.Config.ARGB_8888);
            // The baseline is drawn at y = ascent, so the tallest glyphs touch the top edge and
            // the extra 50 pixels sit below the descenders.
            new Canvas(textBitmap).drawText(text, 0.0f, ascent, paint);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), textBitmap);
            RelativeLayout textStickerView = new TextStickerView(this);
            // The drawable is set on TextStickerView.imageView, read after the sticker view above
            // has been constructed.
            ImageView imageView = TextStickerView.imageView;
            imageView.setImageDrawable(bitmapDrawable);
            this.rlGallery.addView(textStickerView);
            // The id is set after the view is added. drawId then moves on so the next sticker gets
            // a different id.
            textStickerView.setId(this.drawId);
            this.drawId++;
            // As with effects, the next share saves the picture again with this sticker.
            this.saveFile = null;
            // Tapping a sticker clears the selection on every text sticker, this one included.
            textStickerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    frameCategory.this.clearStickerSelection();
                }
            });
        } catch (Exception unused) {
        }
    }

    /**
     * Asks the media scanner to index the new file so gallery apps can find it. The completion
     * callback is empty.
     */
    private void scanFile(File file) {
        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * Works on a mutable ARGB_8888 copy, so the input bitmap is not changed. A saturation of 0
     * maps each color to its gray level.
     */
    private Bitmap toGrayscale(Bitmap bitmap) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0f);
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(colorMatrixColorFilter);
        new Canvas(copy).drawBitmap(copy, 0.0f, 0.0f, paint);
        return copy;
    }

    // Largest power of two that keeps both halved dimensions above the requested size.
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Example: a 4000x3000 image with a 250x250 request gives halves of 2000 and 1500.
            // Both stay above 250 at 1, 2 and 4, so inSampleSize reaches 8. At 8, 1500/8 = 187
            // fails the test, so 8 is returned and the image decodes near 500x375.
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap captureView(View view) {
        // Draws the view at its current laid-out size. A view of zero width or height makes
        // createBitmap throw. RGB_565 keeps no alpha.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void saveBitmap(Bitmap bitmap) {
        // File names are the timestamp to the second plus "_Image.jpg", so a second save within
        // the same second gets the same name.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_Image";
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The whole JPEG is encoded into memory at quality 100 before any file is opened.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().toString());
        sb.append("/");
        sb.append(getResources().getString(R.string.app_file_path));
        File file = new File(sb.toString());
        // The folder is created on first save. Its path matches appDirectory from onCreate.
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append(name);
        sb2.append(".jpg");
        this.saveFile = new File(file, sb2.toString());
        try {
            // createNewFile returns false when a same-named file exists. FileOutputStream then
            // overwrites that file, so a same-second save replaces the earlier one.
            this.saveFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(this.saveFile);
            fileOutputStream.write(byteArrayOutputStream.toByteArray());
            fileOutputStream.close();
            // Scanning and the toast happen only after the bytes are written and the stream is
            // closed.
            scanFile(this.saveFile);
            Toast.makeText(getApplicationContext(), "Image Saved Successfully", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing was saved, so there is no file to share.
            this.saveFile = null;
        }
    }

    /**
     * Leaves text mode. INVISIBLE keeps the strip's layout space, whereas the image tap, save and
     * share use GONE.
     */
    private void hideTextMode() {
        clearStickerSelection();
        this.optionRecyclerView.setVisibility(View.INVISIBLE);
        this.optionGrid = false;
    }

    /**
     * Acts only when the clicked view is the emoji button and ignores any other view. It rebuilds
     * one EmojiItem per entry of emojiInts and shows them in the horizontal strip.
     */
    public void finalclick(View view) {
        if (view.getId() == R.id.iv_addEmogies) {
            this.emojiItemList.clear();
            int p = 0;
            while (true) {
                if (p < this.emojiInts.length) {
                    this.emojiItem = new EmojiItem(this.emojiInts[p]);
                    this.emojiItemList.add(this.emojiItem);
                    p++;
                } else {
                    // The list is refilled on every call before the adapter is set.
                    this.optionRecyclerView = findViewById(R.id.rvclre11);
                    // StickerAdapter receives the strip and rlGallery along with the emoji list.
                    this.stickerAdapter = new StickerAdapter(this, this.emojiItemList, this.optionRecyclerView, this.rlGallery);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
                    this.optionRecyclerView.setLayoutManager(linearLayoutManager);
                    this.optionRecyclerView.setAdapter(this.stickerAdapter);
                    this.optionRecyclerView.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
    }

    /**
     * Only prepares the dialog and starts its looping Lottie animation; nothing shows it here. It
     * cannot be canceled by back or by an outside touch, so only DismissDialogTask closes it.
     */
    public void showAdLoading() {
        this.loadingDialog = new Dialog(this);
        if (this.loadingDialog.getWindow() != null) {
            this.loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        this.loadingDialog.setContentView(R.layout.dialog_adloading);
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setCanceledOnTouchOutside(false);
        LottieAnimationView animationView = this.loadingDialog.findViewById(R.id.lottianim);
        animationView.setAnimation("adloading.json");
        animationView.loop(true);
        animationView.playAnimation();
    }

    public Bitmap applyColorFilter(Bitmap bitmap, int color) {
        Bitmap copy = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
        Paint paint = new Paint();
        paint.setColorFilter(new LightingColorFilter(color, 1));
        Canvas canvas = new Canvas(copy);
        canvas.drawBitmap(copy, 0.0f, 0.0f, paint);
        canvas.save();
        canvas.restore();
        return copy;
    }

    /**
     * Text color shared by the text dialog's EditText, the color picker's starting value and the
     * Paint in addTextSticker. It starts as black.
     */
    int currentTextColor = Color.BLACK;
    EditText edtText;

    /**
     * In text mode, back only leaves that mode. Otherwise it opens the ImageAdLink activity.
     */
    @Override
    public void onBackPressed() {
        if (this.optionGrid) {
            hideTextMode();
        } else {
            startActivity(new Intent(this, ImageAdLink.class));
        }
    }

    ImageView colorButton;

    /**
     * Needs extras holding "index" and a "pic" file path. getExtras() is used without a check, so
     * launching without extras throws.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.frames_activity);
        // The ad load starts before showAdLoading creates the dialog. onAdLoaded shows that dialog
        // only when it is non-null.
        loadInterstitialAd();
        showAdLoading();
        this.btnAddText = findViewById(R.id.iv_addText1);
        ImageView imageView = findViewById(R.id.iv_addEmogies);
        RelativeLayout relativeLayout = findViewById(R.id.main1);
        this.rlGallery = findViewById(R.id.galleryImageLayout);
        this.framedImageView = findViewById(R.id.framed_image_view);
        this.btnRate = findViewById(R.id.rate_frame);
        this.btnAlbum = findViewById(R.id.album_frame);
        this.btnAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below Android 6 no runtime check is made and the gallery opens at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Permissions are requested while storage is not granted. From Android 13 on
                    // it never is, so there the camera permission decides.
                    if (ContextCompat.checkSelfPermission(frameCategory.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && (ContextCompat.checkSelfPermission(frameCategory.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)) {
                        // After asking, the click returns without opening the gallery. The user
                        // taps again once permission is granted.
                        frameCategory.this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 123);
                        return;
                    }
                }
                Intent intent = new Intent(frameCategory.this.getApplicationContext(), SaveImageGallary.class);
                // appDirectory is set at the end of onCreate, so it is non-null by the time this
                // click can run.
                if (!frameCategory.appDirectory.isDirectory()) {
                    MainActivity.photoDir.mkdir();
                }
                frameCategory.this.startActivity(intent);
            }
        });
        this.btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(frameCategory.this);
                builder.setMessage("If You Enjoy playing this app, Would you mind taking a moment to rate it? it won't take more than a minute.Thanks for your Support!");
                builder.setPositiveButton("RATE IT NOW", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("market://details?id=");
                        sb.append(frameCategory.this.getApplicationContext().getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
                        // NO_HISTORY keeps the store page off the back stack, and MULTIPLE_TASK
                        // lets it open in a task of its own.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        frameCategory.this.startActivity(intent);
                    }
                });
                builder.setNegativeButton("NO,THANKS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        this.framedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the picture hides whichever tool strip is open and deselects text
                // stickers.
                frameCategory.this.optionRecyclerView.setVisibility(View.GONE);
                frameCategory.this.clearStickerSelection();
                if (frameCategory.this.optionGrid) {
                    frameCategory.this.hideTextMode();
                }
            }
        });
        this.btnAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Setting optionGrid first makes a later back press or image tap call
                    // hideTextMode.
                    frameCategory.this.optionGrid = true;
                    frameCategory.this.optionRecyclerView.setVisibility(View.INVISIBLE);
                    final Dialog dialog = new Dialog(frameCategory.this, android.R.style.Theme_Translucent_NoTitleBar);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.text_tab_text_dialog);
                    frameCategory.this.edtText = dialog.findViewById(R.id.edtText);
                    frameCategory.this.colorButton = dialog.findViewById(R.id.bcolor);
                    frameCategory.this.edtText.setTextColor(frameCategory.this.currentTextColor);
                    frameCategory.this.colorButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            frameCategory.this.openColorPicker();
                        }
                    });
                    // The font grid gets the same mFonts array, so a grid position is passed to
                    // addTextSticker as the font index.
                    FontAdapter fontAdapter = new FontAdapter(frameCategory.this, frameCategory.this.mFonts);
                    GridView gridView = dialog.findViewById(R.id.list);
                    gridView.setAdapter(fontAdapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // The text is read when a font is tapped, so picking a font both
                            // confirms the text and adds the sticker, then closes the dialog.
                            frameCategory.this.addTextSticker(frameCategory.this.edtText.getText().toString(), position);
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                } catch (Exception unused) {
                }
            }
        });
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.captureLayout = findViewById(R.id.galleryImageLayout);
        this.frameImageView = findViewById(R.id.imageViewFrame);
        this.btnFrame = findViewById(R.id.frame);
        this.btnEffect = findViewById(R.id.effect);
        this.btnSave = findViewById(R.id.save);
        this.btnShare = findViewById(R.id.share);
        this.optionRecyclerView = findViewById(R.id.rvclre11);
        Intent intent = getIntent();
        this.selectIndex = intent.getExtras().getInt("index");
        if (this.selectIndex == 0) {
            this.path = intent.getExtras().getString("pic");
        } else {
            this.path = intent.getExtras().getString("pic");
        }
        // Full-size working bitmap, decoded before the preview. The preview below is the one shown
        // first.
        this.sourceBitmap = decodeRotatedBitmap(this.path);
        Bitmap preview = decodeSampledBitmap(this.path);
        this.framedImageView.setImage(preview);
        int p = 0;
        // Builds the frame thumbnail items in the same order as frames, so thumbItems.get(i)
        // matches framesArr.get(i).
        for (int p2 = 0; p2 < this.frames.length; p2++) {
            this.thumbItem = new ThumbItem(this.thumbnails[p2]);
            this.items.add(this.thumbItem);
            this.thumbItems.add(this.thumbItem);
        }
        // The loop fills the frame lists, and its else branch runs once, after the last frame, to
        // wire the remaining buttons.
        while (true) {
            if (p < this.frames.length) {
                this.frameItem = new FrameItem(this.frames[p]);
                this.itemsArr.add(this.frameItem);
                this.framesArr.add(this.frameItem);
                p++;
            } else {
                this.btnFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // FrameAdapter receives the thumbnails and full frames as index-aligned
                        // lists, plus frameImageView and the strip.
                        frameCategory.this.frameAdapter = new FrameAdapter(frameCategory.this.thumbItems, frameCategory.this.frameImageView, frameCategory.this.optionRecyclerView, frameCategory.this.framesArr);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(frameCategory.this, RecyclerView.HORIZONTAL, false);
                        frameCategory.this.optionRecyclerView.setLayoutManager(linearLayoutManager);
                        frameCategory.this.optionRecyclerView.setAdapter(frameCategory.this.frameAdapter);
                        frameCategory.this.optionRecyclerView.setVisibility(View.VISIBLE);
                    }
                });
                this.originalPreview = decodeSampledBitmap(this.path);
                this.btnEffect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        frameCategory.this.optionRecyclerView.setVisibility(View.VISIBLE);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(frameCategory.this, RecyclerView.HORIZONTAL, false);
                        frameCategory.this.optionRecyclerView.setLayoutManager(linearLayoutManager);
                        // A new EffectAdapter is built on each tap, regenerating all sixteen
                        // thumbnails from originalPreview.
                        frameCategory.this.optionRecyclerView.setAdapter(new EffectAdapter(this, frameCategory.this.originalPreview));
                    }
                });
                this.btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The interstitial is shown only if loaded. Saving goes on whether or not
                        // an ad is shown.
                        if (frameCategory.this.interstitialAd.isAdLoaded()) {
                            frameCategory.this.interstitialAd.show();
                        }
                        // The strip and the save bar are hidden, and stickers deselected, before
                        // the capture. The bar becomes visible again right after saving.
                        frameCategory.this.optionRecyclerView.setVisibility(View.GONE);
                        frameCategory.this.saveBar = findViewById(R.id.saveline);
                        frameCategory.this.saveBar.setVisibility(View.GONE);
                        frameCategory.this.clearStickerSelection();
                        if (frameCategory.this.optionGrid) {
                            frameCategory.this.hideTextMode();
                        }
                        frameCategory.this.saveBitmap(frameCategory.captureView(frameCategory.this.captureLayout));
                        frameCategory.this.saveBar.setVisibility(View.VISIBLE);
                    }
                });
                this.btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shares a JPEG with the app name as subject and a store link in the text.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpg");
                        String appName = frameCategory.this.getResources().getString(R.string.app_name);
                        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
                        StringBuilder sb = new StringBuilder();
                        sb.append("Hey!\nTry this '");
                        sb.append(appName);
                        sb.append("' at\n");
                        sb.append("https://play.google.com/store/apps/details?id=");
                        sb.append(frameCategory.this.getApplicationContext().getPackageName());
                        sb.append("\nThis photo Frame has been shared with you..\n");
                        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                        // Save the current composition first if it has not been saved yet
                        if (frameCategory.this.saveFile == null) {
                            frameCategory.this.optionRecyclerView.setVisibility(View.GONE);
                            frameCategory.this.saveBar = findViewById(R.id.saveline);
                            frameCategory.this.saveBar.setVisibility(View.GONE);
                            frameCategory.this.clearStickerSelection();
                            if (frameCategory.this.optionGrid) {
                                frameCategory.this.hideTextMode();
                            }
                            frameCategory.this.saveBitmap(frameCategory.captureView(frameCategory.this.captureLayout));
                        }
                        // saveBar is already set here: either the save above just assigned it, or
                        // a non-null saveFile means an earlier save did.
                        frameCategory.this.saveBar.setVisibility(View.VISIBLE);
                        if (frameCategory.this.saveFile == null) {
                            return;
                        }
                        // saveFile is never null here, because a failed save returns above.
                        // The file must lie under a path the
                        // "dalverix.newyear.photo.editor.provider" authority exposes, or
                        // getUriForFile throws.
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(frameCategory.this.getApplicationContext(), "dalverix.newyear.photo.editor.provider", frameCategory.this.saveFile));
                        frameCategory.this.startActivity(Intent.createChooser(intent, "Share Via"));
                    }
                });
                StringBuilder sb = new StringBuilder();
                sb.append(Environment.getExternalStorageDirectory().toString());
                sb.append("/");
                sb.append(getResources().getString(R.string.app_file_path));
                // The same external-storage path saveBitmap builds, kept in the static field for
                // the album button.
                appDirectory = new File(sb.toString());
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        this.loadingDialog = null;
        this.interstitialAd.destroy();
        // The full-size source bitmap is recycled here, so it must not be drawn after destroy.
        this.sourceBitmap.recycle();
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Touches that no child view consumes reach the activity and clear the sticker selection.
        clearStickerSelection();
        return super.onTouchEvent(motionEvent);
    }

    public void openColorPicker() {
        try {
            // The picker opens at the current color. Cancel keeps it, and OK updates both the
            // EditText preview and currentTextColor for the next sticker.
            new AmbilWarnaDialog(this, this.currentTextColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onCancel(AmbilWarnaDialog ambilWarnaDialog) {
                }

                @Override
                public void onOk(AmbilWarnaDialog ambilWarnaDialog, int color) {
                    frameCategory.this.edtText.setTextColor(color);
                    frameCategory.this.currentTextColor = color;
                }
            }).show();
        } catch (Exception unused) {
        }
    }

    /**
     * Two-pass decode: the first pass reads only the dimensions, then inSampleSize is chosen for a
     * 250x250 target and the second pass decodes the pixels.
     */
    public Bitmap decodeSampledBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, 250, 250);
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        try {
            // Rotate according to the EXIF orientation
            int orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            // Any other orientation, including an undefined one, keeps the image as decoded.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90.0f);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180.0f);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270.0f);
            }
            // createBitmap runs on every path, with an identity matrix when no rotation applies.
            // If EXIF reading throws IOException, the unrotated decode is returned.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void clearStickerSelection() {
        // Only direct children of rlGallery that are TextStickerView are deselected.
        for (int p = 0; p < this.rlGallery.getChildCount(); p++) {
            if (this.rlGallery.getChildAt(p) instanceof TextStickerView) {
                ((TextStickerView) this.rlGallery.getChildAt(p)).deselect();
            }
        }
    }

    public void loadInterstitialAd() {
        // The placement id comes from the fb_fullscreen string resource.
        this.interstitialAd = new InterstitialAd(this, getString(R.string.fb_fullscreen));
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // When the ad arrives, the loading dialog shows and DismissDialogTask is posted
                // for one second later. The other callbacks, errors included, do nothing, so a
                // failed load shows no dialog.
                if (frameCategory.this.loadingDialog != null) {
                    frameCategory.this.loadingDialog.show();
                    new Handler().postDelayed(new DismissDialogTask(), 1000);
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }
        };
        // CacheFlag.ALL asks the SDK to cache all of the ad's assets during loading.
        this.interstitialAd.loadAd(this.interstitialAd.buildLoadAdConfig().withAdListener(listener).withCacheFlags(CacheFlag.ALL).build());
    }

    /**
     * Returns 0 for null or missing paths and the plain length for a file. For a folder it walks
     * every level breadth-first, using the list as a queue.
     */
    public long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        LinkedList<File> linkedList = new LinkedList<>();
        linkedList.add(file);
        while (!linkedList.isEmpty()) {
            File current = linkedList.remove(0);
            if (current.exists()) {
                File[] listFiles = current.listFiles();
                if (!(listFiles == null || listFiles.length == 0)) {
                    for (File child : listFiles) {
                        // Every entry's length() is added, folders included, and each subfolder is
                        // queued to be walked in turn.
                        size += child.length();
                        if (child.isDirectory()) {
                            linkedList.add(child);
                        }
                    }
                }
            }
        }
        return size;
    }

    public Bitmap decodeRotatedBitmap(String filePath) {
        long sampleSize;
        // Called with the picture's path, so this is the file's size in bytes.
        long folderSize = folderSize(new File(filePath));
        StringBuilder sb = new StringBuilder();
        sb.append("");
        sb.append(folderSize);
        Log.println(Log.ASSERT, "orientation", sb.toString());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Pick a sample size from the file size in kilobytes
        long sizeKb = folderSize / 1000;
        // Traced examples: 300 KB gives 2, 1000 KB gives 3, 1300 KB gives 4, 2000 KB gives 7, 3500
        // KB gives 12 and 5000 KB gives 16.
        if (sizeKb <= 250) {
            sampleSize = 1;
            Log.println(Log.ASSERT, "2", "2");
        } else if (sizeKb <= 251 || sizeKb >= 800) {
            if (sizeKb <= 801 || sizeKb >= 1200) {
                if (sizeKb <= 1201 || sizeKb >= 1500) {
                    if (sizeKb >= 1500 && sizeKb < 3000) {
                        sampleSize = 7;
                    } else if (sizeKb < 3000 || sizeKb > 4500) {
                        sampleSize = sizeKb >= 4500 ? 16 : 1;
                    } else {
                        sampleSize = 12;
                    }
                } else {
                    sampleSize = 4;
                }
            } else {
                sampleSize = 3;
            }
        } else {
            sampleSize = 2;
            Log.println(Log.ASSERT, "22", "22");
        }
        // The chosen value goes into a single decode pass, with no bounds-only pass first.
        options.inSampleSize = (int) sampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(filePath, options);
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An unreadable file or a missing tag takes the no-rotation branch below.
        int orientation = exifInterface == null ? ExifInterface.ORIENTATION_NORMAL : exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        Matrix matrix = new Matrix();
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            matrix.postRotate(180.0f);
            return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            matrix.postRotate(90.0f);
            return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        } else if (orientation != ExifInterface.ORIENTATION_ROTATE_270) {
            matrix.postRotate(0.0f);
            return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        } else {
            matrix.postRotate(270.0f);
            return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        }
    }

    /**
     * Effect numbers 1 to 15 each pick one filter. Zero and any number outside 1 to 15 return the
     * same bitmap object unchanged.
     */
    public Bitmap applyEffect(Bitmap bitmap, int effect) {
        switch (effect) {
            case 1:
                return applyVintage(bitmap);
            case 2:
                return applyColorFilter(bitmap, Color.RED);
            case 3:
                return applyColorFilter(bitmap, Color.GREEN);
            case 4:
                return applyColorFilter(bitmap, Color.BLUE);
            case 5:
                return applyColorFilter(bitmap, Color.GRAY);
            case 6:
                return applyColorFilter(bitmap, Color.MAGENTA);
            case 7:
                return applyColorFilter(bitmap, Color.YELLOW);
            case 8:
                return applyColorFilter(bitmap, Color.rgb(50, 200, 50));
            case 9:
                return applyColorFilter(bitmap, Color.CYAN);
            case 10:
                return applyColorFilter(bitmap, Color.DKGRAY);
            case 11:
                return applyColorFilter(bitmap, Color.LTGRAY);
            case 12:
                return applyColorFilter(bitmap, Color.rgb(200, 100, 100));
            case 13:
                return applyColorFilter(bitmap, Color.rgb(200, 100, 200));
            case 14:
                return applyColorFilter(bitmap, Color.rgb(150, 150, 50));
            case 15:
                return toGrayscale(bitmap);
            default:
                return bitmap;
        }
    }

    /**
     * Builds a new ARGB_8888 bitmap of the same size, leaving the input untouched.
     */
    public Bitmap applyVintage(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setScale(0.3f, 0.3f, 0.3f, 1.0f);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // A darkened copy is drawn first, then the loop below writes every pixel of result again.
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = bitmap.getPixel(x, y);
                // Example: the pixel (90, 120, 150) averages 120 and becomes (160, 140, 120). The
                // pixel (250, 250, 250) gives red 290 and green 270, both clamped to 255, and blue
                // 250.
                int average = ((Color.red(pixel) + Color.green(pixel)) + Color.blue(pixel)) / 3;
                int r = average + 40;
                int g = average + 20;
                if (r > 255) {
                    r = 255;
                }
                if (g > 255) {
                    g = 255;
                }
                // Color.rgb makes each output pixel fully opaque, whatever the input's alpha.
                result.setPixel(x, y, Color.rgb(r, g, average));
            }
        }
        return result;
    }
}
