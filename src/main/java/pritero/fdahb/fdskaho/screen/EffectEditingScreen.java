/*
 * Shows the bitmap made by an earlier effect screen and lets the user filter it, place stickers
 * and add movable text boxes, then saves the composed layout as a JPEG. onCreate takes the source
 * bitmap from Effect3D_Screen or Effect2DScreen depending on Effect3D_Screen.isProcessing, then
 * fills a horizontal strip with one filtered thumbnail per filter. New text, edited text and
 * stickers come back from child screens through onActivityResult under request codes 101, 102 and
 * 103. The static selectedText and stickerView are shared with the inner EditableText views, whose
 * edit, colour and font buttons act on whichever text is selected. The done button clears every
 * selection, captures editingLayout, writes it under an app-named external folder and opens the
 * sharing screen.
 */
package pritero.fdahb.fdskaho.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailCallback;
import com.zomato.photofilters.utils.ThumbnailItem;
import com.zomato.photofilters.utils.ThumbnailsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pritero.fdahb.fdskaho.Image_Sticker.DrawableSticker;
import pritero.fdahb.fdskaho.Image_Sticker.StickerView;
import pritero.fdahb.fdskaho.MyTextView;
import pritero.fdahb.fdskaho.R;
import pritero.fdahb.fdskaho.Text_sticker.ResizeTextView;

/**
 * Serves as the click listener for every toolbar button and as the ThumbnailCallback the filter
 * adapter calls when a thumbnail is tapped.
 */
public class EffectEditingScreen extends AppCompatActivity implements View.OnClickListener, ThumbnailCallback {

    /**
     * Set to true by openTextEditor and set back to false by onActivityResult on an OK or CANCELED
     * result for request codes 101, 102 and 103.
     */
    public static boolean isChildActivityOpen = false;
    /**
     * The text box that the edit, colour and font buttons change. It is assigned when a text is
     * added and again whenever a text box is clicked.
     */
    public static EffectEditingScreen.EditableText selectedText;
    /**
     * The sticker canvas found in onCreate. Every sticker is added to it, and each touch on a text
     * box deselects it so that only one kind of item looks active.
     */
    public static StickerView stickerView;
    /**
     * Reset to 0 when the done button is pressed; nothing else in this class reads it.
     */
    public static int effectCode = 0;

    static {
        // Runs once, when the class is initialised, so the native library is loaded before
        // setupThumbnails or onThumbnailClick processes any filter.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * nextTextId starts at -1 and is increased before use, so text boxes get ids 0, 1, 2 and so
     * on. These match their positions in editableTexts, and request 102 relies on that. The width
     * and height are the display size in pixels, read in onCreate.
     */
    private int nextTextId = -1, screenWidth, screenHeight;
    /**
     * Gets stickerView appended once per added sticker, so it can hold the same view many times.
     */
    private ArrayList<StickerView> stickerViews;
    /**
     * Holds every text box in the order it was added. Closing a box removes it from the layout but
     * not from this list, so the ids of later boxes still match their indexes.
     */
    private ArrayList<EditableText> editableTexts;
    /**
     * tempUrl comes from the "temp_url" extra and is passed back as "fc_isFromMain" on back.
     * savedImagePath is set by saveImage and handed to the sharing screen.
     */
    String tempUrl, savedImagePath;
    /**
     * Filled by loadAssetPaths in the same order as fontPaths, so index i in either list names the
     * same asset file.
     */
    ArrayList<String> assetPaths = new ArrayList<>();
    /**
     * Asset-relative paths, in the form Typeface.createFromAsset accepts. The font button cycles
     * through them by index.
     */
    ArrayList<String> fontPaths = new ArrayList<>();
    /**
     * selectedThumbnail is the adapter position that gets highlighted; -1 means none. fontIndex
     * and colorIndex are the cursors that the font and colour buttons advance.
     */
    int selectedThumbnail = -1, fontIndex, colorIndex;
    ImageView stickerButton, backButton, textButton, filterButton, displayImage, doneButton;
    RecyclerView thumbnailList;
    Bitmap sourceBitmap;
    RelativeLayout editingLayout, filterLayout;
    /**
     * Labels shown under the thumbnails, looked up by position. The adapter reads names[position],
     * so this array needs at least as many entries as the filter pack has filters.
     */
    String[] filterNames = {"Struck", "Clarendon", "OldMan", "Mars", "Rise", "April", "Amazon", "Starlit", "Whisper", "Lime", "Haan", "Bluemess", "Adele", "Cruz", "Metropolis", "Audrey"};
    /**
     * Tracks whether filterLayout is visible. It starts true, the filter button flips it, and
     * opening the text or sticker screen sets it to false.
     */
    Boolean filterVisible = true;
    InputStream stickerStream;
    AssetManager assetManager;
    ImageLoader imageLoader;
    EffectEditingScreen.ThumbnailAdapter thumbnailAdapter;
    InterstitialAd interstitialAd;
    /**
     * Set to this in onCreate and cast to ThumbnailCallback when the adapter is built; that cast
     * works because this class implements the interface.
     */
    private Activity activity;
    /**
     * Loaded from R.array.colorcode in onCreate. The colour button steps through it and wraps back
     * to index 0.
     */
    int[] colorCodes;

    /**
     * Resolved once in onCreate by getSaveDirectory, then reused by every saveImage call.
     */
    File saveDirectory;

    /**
     * Sets up the shared ImageLoader singleton with memory and disk caching and EXIF-aware
     * orientation as its default display options.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);

        DisplayImageOptions defaultOptions = builder.build();
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);
        configBuilder.defaultDisplayImageOptions(defaultOptions);
        ImageLoaderConfiguration config = configBuilder.build();
        imageLoader.init(config);
    }

    /**
     * Builds a name like "mirror_<current millis>.jpg", captures editingLayout, writes it as JPEG
     * at quality 70 and asks the media scanner to index the file. If saveDirectory is null or
     * missing, file stays null and its first use inside the try throws. The catch turns that, or
     * any other exception, into a false return.
     */
    private boolean saveImage() {
        File file = null;
        if (saveDirectory != null && saveDirectory.exists()) {
            file = new File(saveDirectory, "mirror_" + System.currentTimeMillis() + ".jpg");
        }
        try {
            Bitmap finalBitmap = captureBitmap();
            Uri.parse("file://" + file.getPath());
            // Recorded before the write, because the done button passes this path to the sharing
            // screen after a true return.
            savedImagePath = file.getPath();
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.flush();
            out.close();
            // The scan is requested with a null callback, so the method returns without waiting
            // for indexing to finish.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Any exception is swallowed, for example when no view has focus.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }

    }

    private void loadAssetPaths(String folder) {
        this.fontPaths.clear();
        this.assetPaths.clear();
        String[] names = null;
        try {
            names = this.getAssets().list(folder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < names.length; ++i) {
            ArrayList<String> assetList = this.assetPaths;
            StringBuilder assetPath = new StringBuilder();
            assetPath.append("assets://");
            assetPath.append(folder);
            assetPath.append("/");
            assetPath.append(names[i]);
            assetList.add(assetPath.toString());
            ArrayList<String> fontList = this.fontPaths;
            StringBuilder fontPath = new StringBuilder();
            fontPath.append(folder);
            fontPath.append("/");
            fontPath.append(names[i]);
            fontList.add(fontPath.toString());
        }

    }

    /**
     * Turns a request-101 result into a new text box. It assigns the next id, sets the placeholder
     * text and a position based on screen size, and replaces text, colour and font with the
     * returned extras when TEXT is non-empty. It then clears all selection and adds the box to
     * both the layout and editableTexts.
     */
    private void addTextFromIntent(Intent intent) {
        EffectEditingScreen.EditableText newText = new EffectEditingScreen.EditableText(this);
        selectedText = newText;
        this.nextTextId += 1;
        newText.setColorText(Color.WHITE);
        selectedText.setId(this.nextTextId);
        // Tag 2 is what the text's touch-down handler checks before it shows the close button.
        selectedText.setnum(2);
        selectedText.setstring("Double Tap To Enter Text");
        int leftMargin;
        int topFactor;
        RelativeLayout.LayoutParams params;
        // Screens wider than 720 px get a 420x200 box, others a 320x160 box. The matching top
        // factors are 260 and 250.
        if (this.screenWidth > 720) {
            Log.e("1080p", "1080p");
            topFactor = 260;
            params = new RelativeLayout.LayoutParams(420, 200);
        } else {
            Log.e("720p", "720p");
            topFactor = 250;
            params = new RelativeLayout.LayoutParams(320, 160);
        }

        // The left margin scales width against 720 and the top margin scales height against 1280.
        // At 1080x1920 this gives left 1080*200/720 = 300 and top 1920*260/1280 = 390. At 720x1280
        // it gives left 720*180/720 = 180 and top 1280*250/1280 = 250.
        int size = this.screenWidth;
        if (size > 720) {
            leftMargin = size * 200 / 720;
            size = this.screenHeight * 260;
        } else {
            leftMargin = size * 180 / 720;
            size = this.screenHeight * topFactor;
        }

        params.leftMargin = leftMargin;
        params.topMargin = size / 1280;
        selectedText.setLayoutParams(params);
        // Only a non-empty returned TEXT replaces the placeholder. Otherwise the box keeps the
        // placeholder text, white colour and default font.
        if (!intent.getStringExtra("TEXT").equalsIgnoreCase("")) {
            String text = intent.getExtras().getString("TEXT");
            if (!text.equals("")) {
                selectedText.setstring(text);
                // Black is used when the result carries no TEXTCOLOR.
                selectedText.setColorText(intent.getIntExtra("TEXTCOLOR", Color.BLACK));
                String fontAsset = intent.getStringExtra("TEXTSTYLE");
                int fontPos = intent.getIntExtra("TEXTSTYLEPOS", 0);
                // The returned font position is stored so the font button continues cycling from
                // it. applyEffects then reapplies shadow, outline, scale and opacity to the new
                // text.
                selectedText.setfontstyleposition(fontPos);
                selectedText.applyEffects();
                // TEXTSTYLE is an asset-relative font path. Without it the box keeps its current
                // typeface.
                if (fontAsset != null) {
                    selectedText.textView.setTypeface(Typeface.createFromAsset(this.getAssets(), fontAsset));
                }
            }
        }

        // Runs before the new box is added to the layout, so it hides the controls of the existing
        // texts only.
        this.clearTextSelection();
        stickerView.deselect();
        this.editingLayout.addView(newText);
        this.editableTexts.add(newText);
        // A click selects this box, raises it above its siblings and clears sticker and text
        // selection. The touch-down handler calls performClick first, so its own controls are
        // shown again straight after this hides them.
        newText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedText = newText;
                newText.bringToFront();
                stickerView.deselect();
                EffectEditingScreen.this.clearTextSelection();
            }
        });
    }

    /**
     * Posts the work to a Handler made on the main thread, so it runs on the UI thread after
     * onCreate returns. One ThumbnailItem is made per filter in the pack, all sharing
     * sourceBitmap. ThumbnailsManager then processes them into the list the adapter shows.
     * clearThumbs runs first so earlier thumbnails are not listed twice.
     */
    private void setupThumbnails() {
        final Handler handler = new Handler();
        final Context appContext = this.getApplication();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap thumbImage = sourceBitmap;
                ThumbnailsManager.clearThumbs();
                for (Filter filter : FilterPack.getFilterPack(getApplicationContext())) {
                    ThumbnailItem thumbnailItem = new ThumbnailItem();
                    thumbnailItem.image = thumbImage;
                    thumbnailItem.filter = filter;
                    ThumbnailsManager.addThumb(thumbnailItem);
                }
                List thumbs = ThumbnailsManager.processThumbs(appContext);
                Log.e("data ", "is" + thumbs);
                thumbnailAdapter = new EffectEditingScreen.ThumbnailAdapter(thumbs, filterNames, (ThumbnailCallback) activity);
                thumbnailList.setAdapter(thumbnailAdapter);
                thumbnailAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends the selected text's content, colour (as a string), font position and id to
     * TypefaceScreen under request 102. onActivityResult later uses the returned TEXTGETID to find
     * which box to update. The close listener is invoked first, but only when one is set and the
     * text is unlocked.
     */
    private void openTextEditor() {
        Intent intent = new Intent(this, TypefaceScreen.class);
        isChildActivityOpen = true;
        intent.putExtra("new_TEXT", selectedText.getstring());
        intent.putExtra("new_color", String.valueOf(selectedText.getCurrentTextColor()));
        intent.putExtra("new_fontpos", selectedText.getfontstyleposition());
        intent.putExtra("new_getid", selectedText.getId());
        if (!selectedText.locked && selectedText.closeListener != null) {
            selectedText.closeListener.close();
        }

        this.startActivityForResult(intent, 102);
    }

    /**
     * Returns a folder named after app_name under the external storage root, creating it if
     * needed. It falls back to the root itself when the root is null or mkdirs fails.
     */
    private File getSaveDirectory() {
        int sdkInt = Build.VERSION.SDK_INT;
        File file = Environment.getExternalStorageDirectory();
        if (file == null) {
            return Environment.getExternalStorageDirectory();
        }
        file = new File(file, this.getResources().getString(R.string.app_name));
        if (file.exists()) {
            return file;
        }
        return file.mkdirs() ? file : Environment.getExternalStorageDirectory();
    }

    /**
     * Hides the handles of every EditableText child of editingLayout and hides the soft keyboard.
     * Each child is looked up again by its id before its controls are hidden.
     */
    private void clearTextSelection() {
        int childCount = this.editingLayout.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            if (this.editingLayout.getChildAt(i) instanceof EffectEditingScreen.EditableText) {
                EffectEditingScreen.EditableText text = (EffectEditingScreen.EditableText) findViewById(this.editingLayout.getChildAt(i).getId());
                text.hideControls();
                hideKeyboard(this);
            }
        }

    }

    /**
     * Runs the filter on a bitmap built from sourceBitmap at its own width and height, then shows
     * the result in displayImage only. The sourceBitmap field is not reassigned here.
     */
    @Override
    public void onThumbnailClick(Filter filter) {
        Log.e("Click", "Filter");
        Bitmap filtered = filter.processFilter(Bitmap.createScaledBitmap(this.sourceBitmap, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), false));
        this.displayImage.setImageBitmap(filtered);
    }

    /**
     * RESULT_OK and RESULT_CANCELED both clear isChildActivityOpen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 means a new text from TypefaceScreen opened by the text button. Only
        // RESULT_OK adds a box.
        if (requestCode == 101) {
            if (RESULT_OK == resultCode) {
                this.addTextFromIntent(data);
                isChildActivityOpen = false;
            } else if (resultCode == RESULT_CANCELED) {
                isChildActivityOpen = false;
            }
        }

        // Request 102 means an edit of an existing box. TEXTGETID is used directly as an index
        // into editableTexts, defaulting to 0, so id 0 updates the first box ever added. An empty
        // TEXT leaves the box unchanged.
        if (requestCode == 102) {
            if (RESULT_OK == resultCode) {
                isChildActivityOpen = false;
                if (!data.getStringExtra("TEXT").equalsIgnoreCase("")) {
                    String text = data.getExtras().getString("TEXT");
                    if (!text.equals("")) {
                        int textId = data.getIntExtra("TEXTGETID", 0);
                        Log.e("getid is", "----------->>>> " + textId);
                        editableTexts.get(textId).setstring(text);
                        editableTexts.get(textId).setColorText(data.getIntExtra("TEXTCOLOR", Color.BLACK));
                        String fontAsset = data.getStringExtra("TEXTSTYLE");
                        int fontPos = data.getIntExtra("TEXTSTYLEPOS", 0);
                        editableTexts.get(textId).setfontstyleposition(fontPos);
                        if (fontAsset != null) {
                            editableTexts.get(textId).textView.setTypeface(Typeface.createFromAsset(this.getAssets(), fontAsset));
                        }
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                isChildActivityOpen = false;
            }
        }

        // Request 103 means a sticker. Sticker_TEXT is an asset path that is decoded into a
        // bitmap, wrapped as a DrawableSticker and added to the single stickerView. That view is
        // then raised above the text boxes.
        if (requestCode == 103) {
            if (RESULT_OK == resultCode) {
                isChildActivityOpen = false;
                String stickerPath = data.getStringExtra("Sticker_TEXT");
                Log.e("HEllo", "Hii -: " + stickerPath);
                try {
                    stickerStream = this.assetManager.open(stickerPath);
                    Bitmap bitmap = BitmapFactory.decodeStream(stickerStream);
                    stickerStream.close();
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    stickerView.addSticker(new DrawableSticker(drawable));
                    this.stickerViews.add(stickerView);
                    stickerView.bringToFront();
                } catch (IOException e) {
                    e.printStackTrace();
                    // When the asset cannot be opened, the failure is only logged and no sticker
                    // is added.
                    Log.e("Stickerview", "add " + e.getMessage());
                }
            } else if (resultCode == RESULT_CANCELED) {
                isChildActivityOpen = false;
            }
        }

    }

    /**
     * Goes back to whichever effect screen produced the image. The flag is read before it is
     * cleared, and reversing those two steps would always choose Effect2DScreen. tempUrl is passed
     * back, and finish removes this screen from the back stack.
     */
    @Override
    public void onBackPressed() {
        boolean fromEffect3D = Effect3D_Screen.isProcessing;
        Effect3D_Screen.isProcessing = false;
        Intent intent;
        if (fromEffect3D) {
            intent = new Intent(this, Effect3D_Screen.class);
        } else {
            intent = new Intent(this, Effect2DScreen.class);
        }
        intent.putExtra("fc_isFromMain", tempUrl);
        startActivity(intent);
        finish();
    }

    /**
     * Renders editingLayout and everything drawn inside it through the view drawing cache. The
     * cache is wrapped with createBitmap before destroyDrawingCache runs.
     */
    public Bitmap captureBitmap() {
        this.editingLayout.postInvalidate();
        this.editingLayout.setDrawingCacheEnabled(true);
        this.editingLayout.buildDrawingCache();
        Bitmap snapshot = Bitmap.createBitmap(this.editingLayout.getDrawingCache());
        this.editingLayout.destroyDrawingCache();
        return snapshot;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            case R.id.btneditingback:
                onBackPressed();
                break;

            // Toggles the filter strip and switches the button between its pressed and unpressed
            // images, keeping filterVisible in step.
            case R.id.btnfilter:
                if (!this.filterVisible) {
                    this.filterVisible = true;
                    this.filterLayout.setVisibility(View.VISIBLE);
                    this.filterButton.setImageResource(R.drawable.filter_presed);
                    break;
                } else {
                    this.filterVisible = false;
                    this.filterLayout.setVisibility(View.GONE);
                    this.filterButton.setImageResource(R.drawable.filter_unpresed);
                    break;
                }
            // Deselects the stickers and hides text handles before saving, so no selection frame
            // or buttons end up in the captured JPEG. On success it opens the sharing screen with
            // the saved path, finishes, and shows the interstitial only if one has loaded. On
            // failure nothing happens.
            case R.id.btneffect2ddone:
                Effect3D_Screen.isProcessing = false;
                stickerView.deselect();
                clearTextSelection();
                effectCode = 0;
                if (saveImage()) {
                    Toast.makeText(getApplicationContext(), "Save", Toast.LENGTH_SHORT).show();
                    Intent sharingIntent = new Intent(this, ImageSharingScreen.class);
                    sharingIntent.putExtra("imgPath", savedImagePath);
                    startActivity(sharingIntent);
                    finish();
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial ads was not loading..");

                    }
                }
                break;

            // Hides the filter strip and opens DecorationScreen. The chosen sticker comes back
            // under request 103.
            case R.id.btnsticker:
                this.filterVisible = false;
                this.filterLayout.setVisibility(View.GONE);
                this.filterButton.setImageResource(R.drawable.filter_unpresed);
                intent = new Intent(this, DecorationScreen.class);
                this.startActivityForResult(intent, 103);
                break;
            // Hides the filter strip and opens TypefaceScreen without extras. The new text comes
            // back under request 101.
            case R.id.btntext:
                this.filterVisible = false;
                this.filterLayout.setVisibility(View.GONE);
                this.filterButton.setImageResource(R.drawable.filter_unpresed);
                intent = new Intent(this, TypefaceScreen.class);
                this.startActivityForResult(intent, 101);
                break;
            // Tapping the photo itself clears every text and sticker selection.
            case R.id.display_img:
                this.clearTextSelection();
                stickerView.deselect();
                break;

        }
    }

    /**
     * Builds the screen in a fixed order. Display metrics and fontPaths are filled before any text
     * can be added. The source bitmap is chosen before setupThumbnails reads it, and
     * setupThumbnails runs last, after thumbnailList has its layout manager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.effecteditingscreen);
        //Admob App ID and InterstitialId Add
        MobileAds.initialize(this, getString(R.string.ad_App));
        // One interstitial is loaded up front, and the listener loads a new one each time it is
        // closed, so one can be ready for the next save.
        interstitialAd = new InterstitialAd(EffectEditingScreen.this);
        interstitialAd.setAdUnitId(getString(R.string.ad_Interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());

            }


        });




        this.activity = this;
        this.saveDirectory = this.getSaveDirectory();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        this.screenHeight = displaymetrics.heightPixels;
        this.screenWidth = displaymetrics.widthPixels;
        this.initImageLoader();
        // This screen expects launch extras that include "temp_url"; the value is only passed back
        // on back press.
        this.tempUrl = this.getIntent().getExtras().getString("temp_url");
        // Fills fontPaths from the "typeface" asset folder for the font button.
        this.loadAssetPaths("typeface");
        this.colorCodes = this.getResources().getIntArray(R.array.colorcode);
        this.stickerViews = new ArrayList<>();
        this.editableTexts = new ArrayList<>();
        this.assetManager = this.getAssets();
        this.backButton = (ImageView) this.findViewById(R.id.btneditingback);
        this.displayImage = (ImageView) this.findViewById(R.id.display_img); //effect display image

        // The same flag that onBackPressed reads decides which effect screen's resultBitmap is
        // shown and filtered.
        if (Effect3D_Screen.isProcessing) {
            this.displayImage.setImageBitmap(Effect3D_Screen.resultBitmap);
            sourceBitmap = Effect3D_Screen.resultBitmap;
        } else {
            this.displayImage.setImageBitmap(Effect2DScreen.resultBitmap);
            sourceBitmap = Effect2DScreen.resultBitmap;
        }

        this.filterButton = (ImageView) this.findViewById(R.id.btnfilter);
        this.textButton = (ImageView) this.findViewById(R.id.btntext);
        this.editingLayout = (RelativeLayout) this.findViewById(R.id.main_editinglayout);
        this.stickerButton = (ImageView) this.findViewById(R.id.btnsticker);
        stickerView = (StickerView) this.findViewById(R.id.stickerimageview);
        this.thumbnailList = (RecyclerView) findViewById(R.id.thumbnails);
        this.filterLayout = (RelativeLayout) findViewById(R.id.subfilterfunction);
        this.editingLayout = (RelativeLayout) this.findViewById(R.id.main_editinglayout);
        this.doneButton = (ImageView) this.findViewById(R.id.btneffect2ddone);
        this.backButton.setOnClickListener(this);
        this.filterButton.setOnClickListener(this);
        this.textButton.setOnClickListener(this);
        this.stickerButton.setOnClickListener(this);
        this.displayImage.setOnClickListener(this);
        this.doneButton.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // A horizontal list starting at the first thumbnail.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.scrollToPosition(0);
        this.thumbnailList.setLayoutManager(layoutManager);
        this.thumbnailList.setHasFixedSize(true);
        this.setupThumbnails();

    }

    /**
     * Binds the processed thumbnails to item views. Each shows the filtered image and the name at
     * the same position. Tapping a thumbnail different from the last one tapped calls the listener
     * and moves the highlight.
     */
    public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ThumbnailItem> items;
        private ThumbnailCallback listener;
        private String[] names;
        /**
         * The last tapped position inside the adapter. It is set together with the outer
         * selectedThumbnail, which is the value the highlight actually reads.
         */
        private int selectedIndex = -1;

        public ThumbnailAdapter(List<ThumbnailItem> items, String[] names, ThumbnailCallback listener) {
            Log.v("THUMBNAILS_ADAPTER", "Thumbnails Adapter has " + items.size() + " items");
            this.items = items;
            this.names = names;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.v("THUMBNAILS_ADAPTER", "On Create View Holder Called");
            return new ThumbnailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_thumbnail_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ThumbnailItem item = this.items.get(position);
            Log.v("THUMBNAILS_ADAPTER", "On Bind View Called");
            ThumbnailAdapter.ThumbnailHolder thumbnailHolder = (ThumbnailAdapter.ThumbnailHolder) holder;
            thumbnailHolder.thumbnailImage.setImageBitmap(item.image);
            thumbnailHolder.thumbnailImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // Indexes names by adapter position, so names must be at least as long as items.
            thumbnailHolder.nameText.setText(this.names[position]);
            thumbnailHolder.thumbnailImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Repeated taps on the same thumbnail are ignored. Tapping 3 runs its filter;
                    // tapping 3 again does nothing; tapping 5 runs filter 5 and moves the
                    // highlight.
                    if (selectedIndex != position) {
                        listener.onThumbnailClick(item.filter);
                        selectedIndex = position;
                        outerScreen().selectedThumbnail = position;
                        // Rebinds every visible item so the old highlight is cleared and the new
                        // one drawn.
                        notifyDataSetChanged();
                    }

                }
            });
            // The background is always set, to the highlight colour or to transparent, because
            // recycled holders would otherwise keep a previous item's highlight.
            thumbnailHolder.itemLayout.setBackgroundColor(EffectEditingScreen.this.selectedThumbnail == position ? Color.rgb(168, 184, 1) : Color.TRANSPARENT);
        }



        /**
         * Caches the image, name and background views of one inflated list_thumbnail_item.
         */
        public class ThumbnailHolder extends RecyclerView.ViewHolder {
            public RelativeLayout itemLayout;
            public ImageView thumbnailImage;
            public MyTextView nameText;

            public ThumbnailHolder(View view) {
                super(view);
                this.thumbnailImage = (ImageView) view.findViewById(R.id.thumbnail);
                this.itemLayout = (RelativeLayout) view.findViewById(R.id.linear_filter);
                this.nameText = (MyTextView) view.findViewById(R.id.text_name);
            }
        }

        /**
         * Gives the click listener access to the activity's selectedThumbnail field.
         */
        final EffectEditingScreen outerScreen() {
            return EffectEditingScreen.this;
        }
    }

    /**
     * A text box inflated from text_art, holding a ResizeTextView and its handle buttons. Dragging
     * the text moves the box through its layout margins. The zoom handle resizes it symmetrically
     * around its centre and the rotate handle turns it about its centre. Close, edit, colour and
     * font buttons act on the box or on selectedText.
     */
    public class EditableText extends RelativeLayout {

        private Button closeButton;
        private  Button colorButton;
        private EffectEditingScreen.CloseListener closeListener;
        private Context context;
        private Button editButton;
        private Button fontButton;
        public int fontPosition;
        /**
         * The box rotation captured on rotate-handle down; each move adds to it.
         */
        private float initialRotation;
        public LayoutInflater inflater;
        /**
         * When true, the drag, zoom and rotate handlers consume events without changing anything,
         * and close and edit ignore clicks.
         */
        private boolean locked = false;
        /**
         * Read from the text view's tag on touch down; only the value 2 shows the close button.
         */
        public int textType;
        private int opacity = 0;
        private int outlineColor = 0;
        /**
         * Offsets passed to applyOutline. They are used only while outlineColor is non-zero.
         */
        private int outlineDx = 5;
        private  int outlineDy = 5;
        private Button outlineButton;
        private RelativeLayout parentLayout;
        private Button rotateButton;
        private RelativeLayout rootLayout;
        private  int shadowDx = 0;
        private  int shadowDy = 0;
        private  int shadowRadius = 0;
        private int textColor = Color.BLACK;
        private float textScale = 1;
        public ResizeTextView textView;
        /**
         * Reused by each gesture with a different meaning: the finger-to-margin offset for a drag,
         * the start point for zoom, and the start vector from the centre for rotate.
         */
        private int touchOffsetX;
        private int touchOffsetY;
        private Button zoomButton;
        /**
         * The box centre in parent coordinates, captured on rotate-handle down.
         */
        private int centerX;
        private int centerY;
        /**
         * Box size captured on zoom-handle down; every zoom move is measured against it.
         */
        private int savedWidth;
        private int savedHeight;
        /**
         * Margins captured on zoom-handle down. They are shifted by the growth so the centre stays
         * in place.
         */
        private float initialTop;
        private float initialLeft;



        @SuppressLint("ClickableViewAccessibility")
        public EditableText(Context context) {
            super(context);
            this.context = context;
            this.rootLayout = this;
            this.touchOffsetX = 0;
            this.touchOffsetY = 0;
            this.centerX = 0;
            this.centerY = 0;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.inflater.inflate(R.layout.text_art, this, true);
            // A default size; addTextFromIntent replaces these params with ones sized to the
            // screen.
            this.rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(320, 160));
            this.textView = (ResizeTextView) this.findViewById(R.id.textviewart);
            this.textView.setText("Double Tap To Enter Text");
            this.textView.setTextColor(this.textColor);
            this.textView.setGravity(Gravity.CENTER);
            this.textView.setEnableSizeCache(true);
            this.textView.setTextSize(900);
            this.closeButton = this.findViewById(R.id.close);
            this.rotateButton = this.findViewById(R.id.rotate);
            this.zoomButton = this.findViewById(R.id.zoom);
            this.outlineButton = this.findViewById(R.id.outring);
            this.editButton = this.findViewById(R.id.edit_text);
            this.colorButton = this.findViewById(R.id.change_color);
            this.fontButton = this.findViewById(R.id.change_font);
            this.textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    return false;
                }
            });
            // Moves the box by its margins while the text view is not focused. Every event also
            // goes to the gesture detector so a double tap can be seen.
            this.textView.setOnTouchListener(new OnTouchListener() {
                final GestureDetector detector = new GestureDetector(EditableText.this.context, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent event) {
                        textView.setFocusable(false);
                        textView.setFocusableInTouchMode(false);
                        textView.setClickable(true);
                        textView.setSelected(true);
                        textView.setCursorVisible(false);
                        // A double tap clears the text only when it is one of the known
                        // placeholders, so typed text is never wiped.
                        if (textView.getText().toString().equals("Double Tap To Enter His Name") || textView.getText().toString().equals("Double Tap To Enter Text") || textView.getText().toString().equals("Double Tap To Enter Her Name") || textView.getText().toString().equals("Double Tap To Enter Name")) {
                            textView.setText("");
                        }
                        return false;
                    }

                });

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    stickerView.deselect();
                    if (locked) {
                        return locked;
                    } else {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
                        // A focused text view gets the touch for editing, so the box is not
                        // dragged.
                        if (textView.isFocused()) {
                            return false;
                        } else {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    // performClick runs the click listener from addTextFromIntent
                                    // first, which selects this box and hides all handles. The
                                    // lines below then show this box's handles again.
                                    rootLayout.performClick();
                                    // The tag must be an Integer, so setnum has to be called
                                    // before the box is touched.
                                    textType = (Integer) textView.getTag();
                                    if (textType == 2) {
                                        closeButton.setVisibility(View.VISIBLE);
                                    } else {
                                        closeButton.setVisibility(View.GONE);
                                    }

                                    rotateButton.setVisibility(View.VISIBLE);
                                    zoomButton.setVisibility(View.VISIBLE);
                                    outlineButton.setVisibility(View.VISIBLE);
                                    editButton.setVisibility(View.VISIBLE);
                                    colorButton.setVisibility(View.VISIBLE);
                                    fontButton.setVisibility(View.VISIBLE);
                                    // Stores where the finger sits relative to the box's margins
                                    // so the box does not jump. With leftMargin 100 and rawX 130
                                    // the offset is 30, and moving to rawX 200 sets leftMargin to
                                    // 170.
                                    touchOffsetX = (int) (event.getRawX() - params.leftMargin);
                                    touchOffsetY = (int) (event.getRawY() - params.topMargin);
                                    break;

                                case MotionEvent.ACTION_MOVE:
                                    int rawX = (int) event.getRawX();
                                    int rawY = (int) event.getRawY();
                                    parentLayout = (RelativeLayout) getParent();
                                    // Keeps at least a third of the box inside the parent. For a
                                    // box 300 wide in a 1080 parent, the left margin must fall
                                    // between -200 and 980. A move outside that range leaves the
                                    // margin unchanged.
                                    if (rawX - touchOffsetX > -(rootLayout.getWidth() * 2 / 3) && rawX - touchOffsetX < parentLayout.getWidth() - rootLayout.getWidth() / 3) {
                                        params.leftMargin = rawX - touchOffsetX;
                                    }

                                    if (rawY - touchOffsetY > -(rootLayout.getHeight() * 2 / 3) && rawY - touchOffsetY < parentLayout.getHeight() - rootLayout.getHeight() / 3) {
                                        params.topMargin = rawY - touchOffsetY;
                                    }

                                    params.rightMargin = -1000;
                                    params.bottomMargin = -1000;
                                    rootLayout.setLayoutParams(params);
                                    break;
                            }

                            rootLayout.invalidate();
                            // Returning the detector's answer lets it see the whole down and move
                            // sequence, which double-tap detection needs.
                            return detector.onTouchEvent(event);
                        }
                    }
                }
            });
            // Resizes the box from the zoom handle and always consumes the event.
            this.zoomButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (locked) {
                        return locked;
                    } else {
                        int rawX = (int) event.getRawX();
                        int rawY = (int) event.getRawY();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
                        switch (event.getAction()) {
                            // The start point, size and margins are captured on down, and every
                            // move is measured from them.
                            case MotionEvent.ACTION_DOWN:
                                touchOffsetX = rawX;
                                touchOffsetY = rawY;
                                savedWidth = rootLayout.getWidth();
                                savedHeight = rootLayout.getHeight();
                                int[] location = new int[2];
                                rootLayout.getLocationOnScreen(location);
                                initialLeft = params.leftMargin;
                                initialTop = params.topMargin;
                                break;

                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_POINTER_UP:
                                // Finger up, cancel or a second pointer lifting triggers a long
                                // click on the box.
                                rootLayout.performLongClick();
                                break;

                            case MotionEvent.ACTION_MOVE:
                                // The angle of the drag vector from the start point, converted
                                // from -180..180 to 0..360.
                                float angle = (float) Math.toDegrees(Math.atan2(rawY - touchOffsetY, rawX - touchOffsetX));
                                if (angle < 0.0F) {
                                    angle += 360.0F;
                                }

                                int deltaX = rawX - touchOffsetX;
                                int deltaY = rawY - touchOffsetY;
                                int deltaYSquared = deltaY * deltaY;
                                int deltaXSquared = deltaX * deltaX;
                                // Projects the drag onto the box's own rotated axes, so dragging
                                // along its width grows the width even when it is turned. At
                                // rotation 0, a drag of +30,+10 gives deltaX 30 and deltaY 10.
                                deltaX = (int) (Math.sqrt(deltaXSquared + deltaYSquared) * Math.cos(Math.toRadians(angle - rootLayout.getRotation())));
                                deltaY = (int) (Math.sqrt(deltaXSquared + deltaYSquared) * Math.sin(Math.toRadians(angle - rootLayout.getRotation())));
                                // Growth is doubled because the margins move back by the same
                                // amount, so the box grows on both sides and its centre stays put.
                                // With deltaX 30 and savedWidth 300, the width becomes 360 and
                                // leftMargin becomes initialLeft - 30.
                                int newWidth = deltaX * 2 + savedWidth;
                                int newHeight = deltaY * 2 + savedHeight;
                                // Each dimension has a floor of 150 px. A move that would shrink
                                // it further leaves that dimension and its margin unchanged.
                                if (newWidth > 150) {
                                    params.width = newWidth;
                                    params.leftMargin = (int) (initialLeft - deltaX);
                                }

                                if (newHeight > 150) {
                                    params.height = newHeight;
                                    params.topMargin = (int) (initialTop - deltaY);
                                }

                                rootLayout.setLayoutParams(params);
                                rootLayout.invalidate();
                                break;
                        }

                        rootLayout.invalidate();
                        // The text is refitted after every zoom event so its size follows the new
                        // box.
                        textView.refitText();
                        textView.invalidate();
                        invalidate();
                        return true;
                    }
                }
            });
            this.rotateButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (locked) {
                        return locked;
                    } else {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
                        parentLayout = (RelativeLayout) getParent();
                        int[] parentLocation = new int[2];
                        parentLayout.getLocationOnScreen(parentLocation);
                        // Converts the touch into the parent's coordinates, the same space the
                        // margins use.
                        int touchX = (int) event.getRawX() - parentLocation[0];
                        int touchY = (int) event.getRawY() - parentLocation[1];
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                initialRotation = rootLayout.getRotation();
                                centerX = params.leftMargin + getWidth() / 2;
                                centerY = params.topMargin + getHeight() / 2;
                                touchOffsetX = touchX - centerX;
                                // The Y difference is taken as centre minus touch, so up counts as
                                // positive, as in ordinary maths angles.
                                touchOffsetY = centerY - touchY;
                                break;

                            case MotionEvent.ACTION_MOVE:
                                int offsetY = centerY - touchY;
                                // The rotation is the start angle minus the current angle, in
                                // whole degrees. Starting right of centre (100,0, angle 0) and
                                // moving straight below it (0,-100, angle -90) gives 90, which
                                // turns the box 90 degrees clockwise.
                                int rotation = (int) (Math.toDegrees(Math.atan2(touchOffsetY, touchOffsetX)) - Math.toDegrees(Math.atan2(offsetY, touchX - centerX)));
                                rootLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                                // The remainder keeps the stored rotation between -360 and 360.
                                rootLayout.setRotation((initialRotation + rotation) % 360.0F);
                                break;
                        }

                        rootLayout.invalidate();
                        textView.invalidate();
                        textView.refitText();
                        return true;
                    }
                }
            });
            // Removes this box from its parent layout. It stays in editableTexts, so later boxes
            // keep ids that match their indexes.
            this.closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!locked) {
                        if (closeListener != null) {
                            closeListener.close();
                        }

                        parentLayout = (RelativeLayout) getParent();
                        parentLayout.performClick();
                        parentLayout.removeView(rootLayout);
                    }

                }
            });
            // Opens the editor for selectedText, which the touch down that revealed this button
            // already set to this box.
            this.editButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!locked) {
                        openTextEditor();
                    }

                }
            });
            // Steps one shared colour index for all boxes and wraps at the end. With 5 colours,
            // index 4 goes to 5, which is out of range, so index 0 is used. The index starts at 0,
            // so the first click applies colour 1.
            this.colorButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    colorIndex += 1;
                    if (colorIndex < colorCodes.length) {
                        Log.e("current", colorIndex + " - Length " + colorCodes.length);
                        selectedText.setColorText(EffectEditingScreen.this.colorCodes[EffectEditingScreen.this.colorIndex]);
                    } else {
                        colorIndex = 0;
                        selectedText.setColorText(EffectEditingScreen.this.colorCodes[EffectEditingScreen.this.colorIndex]);
                    }

                }
            });
            // Moves to the font after the selected text's stored position and wraps at the end.
            // With 3 fonts, position 2 becomes 3, so font 0 is applied and stored.
            this.fontButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("Change font", "Done");
                    fontIndex = EffectEditingScreen.selectedText.getfontstyleposition();
                    fontIndex += 1;
                    if (fontIndex < fontPaths.size()) {
                        Log.e("Name ", " is : " + fontPaths.get(fontIndex));
                        selectedText.textView.setTypeface(Typeface.createFromAsset(EffectEditingScreen.this.getAssets(), fontPaths.get(fontIndex)));
                    } else {
                        fontIndex = 0;
                        selectedText.textView.setTypeface(Typeface.createFromAsset(EffectEditingScreen.this.getAssets(), fontPaths.get(fontIndex)));
                    }

                    EffectEditingScreen.selectedText.setfontstyleposition(EffectEditingScreen.this.fontIndex);
                }
            });
        }

        /**
         * The close button becomes GONE while the other handles become INVISIBLE, so they keep
         * their space in the layout. The text also stops taking focus, clicks and the cursor.
         */
        public void hideControls() {
            this.closeButton.setVisibility(View.GONE);
            this.rotateButton.setVisibility(View.INVISIBLE);
            this.zoomButton.setVisibility(View.INVISIBLE);
            this.outlineButton.setVisibility(View.INVISIBLE);
            this.editButton.setVisibility(View.INVISIBLE);
            this.colorButton.setVisibility(View.INVISIBLE);
            this.fontButton.setVisibility(View.INVISIBLE);
            this.textView.setFocusable(false);
            this.textView.setFocusableInTouchMode(false);
            this.textView.setClickable(false);
            this.textView.setSelected(false);
            this.textView.setCursorVisible(false);
        }

        /**
         * Reapplies the stored shadow, then draws an outline only when outlineColor is non-zero,
         * else clears it. It then applies scale and opacity and refits the text to the box.
         */
        public void applyEffects() {
            textView.applyShadow(this.shadowDx, this.shadowDy, this.shadowRadius);
            if (this.outlineColor != 0) {
                this.textView.applyOutline(10.0F, this.outlineDx, this.outlineDy, this.outlineColor);
            } else {
                this.textView.clearOutline();
            }

            this.textView.applyScaleAndOpacity(this.textScale, this.opacity);
            this.rootLayout.invalidate();
            this.textView.invalidate();
            this.textView.refitText();
            this.invalidate();
        }

        public int getCurrentTextColor() {
            return this.textView.getCurrentTextColor();
        }

        public TextPaint getPaint() {
            return this.textView.getPaint();
        }


        public int getfontstyleposition() {
            return this.fontPosition;
        }

        public String getstring() {
            return this.textView.getText().toString();
        }

        /**
         * Zeroes the shadow before applyEffects, so changing the colour also removes any shadow.
         */
        public void setColorText(int color) {
            this.textColor = color;
            this.shadowDx = 0;
            this.shadowDy = 0;
            this.shadowRadius = 0;
            this.applyEffects();
            this.textView.setTextColor(this.textColor);
        }


        public void setfontstyleposition(int position) {
            this.fontPosition = position;
        }

        /**
         * Stores num as the text view's tag; the touch-down handler reads it to decide whether the
         * close button shows.
         */
        public void setnum(int num) {
            this.textView.setTag(num);
        }

        public void setstring(String text) {
            this.textView.setText(text);
        }
    }

    /**
     * Called, when set, before a box is closed or sent to the editor.
     */
    interface CloseListener {
        void close();
    }
}
