/*
 * Shows the photo passed in under the extra "fc_isFromMain" inside one of thirty 2D frame
 * fragments, lets the user pick a shape colour, and takes a snapshot of the composed layout as the
 * result. onCreate decodes the photo into the static sourceBitmap at no more than about 1080×1920,
 * fills a horizontal thumbnail strip from the "effect_thumb_2d" asset folder, and shows the
 * fragment for the index held in EffectEditingScreen.effectCode. Tapping a thumbnail swaps the
 * fragment in the effect2d_view container, and the colour dialog passes its choice to
 * currentFragment.setShapeColor. The done button runs SaveImageTask, which captures main2d_layout
 * into the static resultBitmap, opens EffectEditingScreen with the original path and finishes this
 * screen.
 */
package pritero.fdahb.fdskaho.screen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pritero.fdahb.fdskaho.R;
import pritero.fdahb.fdskaho.frame.BaseShapeFragment;
import pritero.fdahb.fdskaho.frame.FiveShapeFrameFragment;
import pritero.fdahb.fdskaho.frame.FourShapeAltFrameFragment;
import pritero.fdahb.fdskaho.frame.FourShapeFrameFragment;
import pritero.fdahb.fdskaho.frame.Frame23Fragment;
import pritero.fdahb.fdskaho.frame.Frame24Fragment;
import pritero.fdahb.fdskaho.frame.Frame25Fragment;
import pritero.fdahb.fdskaho.frame.Frame26Fragment;
import pritero.fdahb.fdskaho.frame.Frame2dFragment27;
import pritero.fdahb.fdskaho.frame.Frame2dFragment28;
import pritero.fdahb.fdskaho.frame.Frame2dFragment29;
import pritero.fdahb.fdskaho.frame.Frame2dFragment1;
import pritero.fdahb.fdskaho.frame.Frame2dFragment13;
import pritero.fdahb.fdskaho.frame.Frame2dFragment14;
import pritero.fdahb.fdskaho.frame.Frame2dFragment15;
import pritero.fdahb.fdskaho.frame.Frame2dFragment5;
import pritero.fdahb.fdskaho.frame.Frame2dFragment6;
import pritero.fdahb.fdskaho.frame.Frame2dFragment7;
import pritero.fdahb.fdskaho.frame.Frame2dFragment9;
import pritero.fdahb.fdskaho.frame.Effect2DTripleFragment;
import pritero.fdahb.fdskaho.frame.Frame2dFragment3;
import pritero.fdahb.fdskaho.frame.Effect2DSextupleFragment;
import pritero.fdahb.fdskaho.frame.PlainShapeFrame5Fragment;
import pritero.fdahb.fdskaho.frame.PorterShapeFrame5Fragment;
import pritero.fdahb.fdskaho.frame.PorterShapeFrame7Fragment;
import pritero.fdahb.fdskaho.frame.PorterShapeFrame9Fragment;
import pritero.fdahb.fdskaho.frame.TwoShapeFrameFragment;
import pritero.fdahb.fdskaho.frame.ZoomFrame16Fragment;
import pritero.fdahb.fdskaho.frame.ZoomFrame17Fragment;
import pritero.fdahb.fdskaho.frame.ZoomFrame18Fragment;
import pritero.fdahb.fdskaho.frame.ZoomFrame19Fragment;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Activity that owns the frame picker, and the colour and snapshot state shared by the fragment
 * switch, the thumbnail adapter and the save task.
 */
public class Effect2DScreen extends Activity {

    /**
     * Colour the picker dialog opens with; onOk overwrites it only when a fragment is present.
     * onBackPressed and SaveImageTask put back this same literal, so all three values must be kept
     * equal.
     */
    public static int selectedColor = -10724517;
    /**
     * Public and static, so the decoded photo outlives this activity instance; it is assigned once
     * per onCreate from decodeScaledBitmap.
     */
    public static Bitmap sourceBitmap;
    /**
     * Filled on the main thread in SaveImageTask.onPreExecute before EffectEditingScreen is
     * started, so it holds the last capture of main2d_layout.
     */
    public static Bitmap resultBitmap;
    private AdView adView;
    ArrayList<String> thumbUrls = new ArrayList<String>();
    /**
     * Same entries as thumbUrls but as plain relative asset paths with no scheme prefix.
     */
    ArrayList<String> thumbPaths = new ArrayList<String>();
    ImageView doneButton;
    ImageView backButton;
    ImageView colorButton;
    RecyclerView thumbRecycler;
    /**
     * The main2d_layout view; captureBitmap snapshots this view, so whatever is drawn inside it
     * ends up in resultBitmap.
     */
    RelativeLayout layout;
    /**
     * The fragment from the latest switch; the colour dialog sends its colour here, so it must
     * point at the fragment that is on screen.
     */
    BaseShapeFragment currentFragment;
    EffectThumbAdapter adapter;
    ImageLoader imageLoader;
    /**
     * Index 0 to 29 of the chosen frame. It drives both fragment switches and the thumbnail
     * highlight; values outside that range commit no fragment.
     */
    int selectedIndex = 0;
    String imagePath;
    /**
     * Interstitial loaded in onCreate and reloaded in its onAdClosed callback; shown from
     * SaveImageTask.onPostExecute only if loaded.
     */
    InterstitialAd interstitialAd;

    /**
     * Picks a subsample factor for BitmapFactory. First it takes the smaller of the rounded height
     * and width ratios, so neither side drops far below the request. Then it raises the factor
     * until the decoded pixel count is at most twice the requested area. Example: a 3000×4000
     * source with a 1080×1440 request gives both ratios round(2.78) = 3. 12,000,000 / 9 ≈ 1,333,333
     * is under the cap of 3,110,400, so the result is 3.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int h = options.outHeight;
        int w = options.outWidth;
        int inSampleSize = 1;

        // When both sides already fit the request, this block is skipped and the factor starts at
        // 1.
        if (h > reqHeight || w > reqWidth) {
            int heightRatio = Math.round((float) h / (float) reqHeight);
            int widthRatio = Math.round((float) w / (float) reqWidth);
            inSampleSize = (heightRatio < widthRatio) ? heightRatio : widthRatio;
        }

        // w * h is an int product that is only widened to float afterwards; for sizes such as
        // 3000×4000 (12,000,000) that product stays within int range.
        final float totalPixels = w * h;

        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // Subsampling by n divides both width and height by n, so the pixel count drops by n
        // squared. Example: an 8000×1000 source with a 1080×1920 request starts at min(1, 7) = 1;
        // 8,000,000 is over the cap of 4,147,200, so n becomes 2, and 2,000,000 is under the cap.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Picks the fragment from the field selectedIndex, which onCreate sets from
     * EffectEditingScreen.effectCode just before calling this. The index-to-fragment table here
     * must match the one in EffectThumbAdapter's click handler.
     */
    private void showFragment(int index) {
        FragmentTransaction transaction;
        // Each case builds a new fragment instance and replaces whatever is in effect2d_view. The
        // tag is "Frame2D_" followed by index plus one, so index 0 gets "Frame2D_1" and index 29
        // gets "Frame2D_30".
        switch (selectedIndex) {
            case 0:
                currentFragment = new Frame2dFragment1();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_1").commit();
                break;
            case 1:
                currentFragment = new PorterShapeFrame5Fragment();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_2").commit();
                break;
            case 2:
                currentFragment = new Frame2dFragment3();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_3").commit();
                break;
            case 3:
                currentFragment = new Effect2DSextupleFragment();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_4").commit();
                break;
            case 4:
                currentFragment = new Frame2dFragment5();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_5").commit();
                break;
            case 5:
                currentFragment = new Frame2dFragment6();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_6").commit();
                break;
            case 6:
                currentFragment = new Frame2dFragment7();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_7").commit();
                break;
            case 7:
                currentFragment = new FourShapeAltFrameFragment();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_8").commit();
                break;
            case 8:
                currentFragment = new Frame2dFragment9();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_9").commit();
                break;
            case 9:
                currentFragment = new FiveShapeFrameFragment();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_10").commit();
                break;
            case 10:
                currentFragment = new FourShapeFrameFragment();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_11").commit();
                break;
            case 11:
                currentFragment = new TwoShapeFrameFragment();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_12").commit();
                break;
            case 12:
                currentFragment = new Frame2dFragment13();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_13").commit();
                break;
            case 13:
                currentFragment = new Frame2dFragment14();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_14").commit();
                break;
            case 14:
                currentFragment = new Frame2dFragment15();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_15").commit();
                break;
            case 15:
                currentFragment = new ZoomFrame16Fragment();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_16").commit();
                break;
            case 16:
                currentFragment = new ZoomFrame17Fragment();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_17").commit();
                break;
            case 17:
                currentFragment = new ZoomFrame18Fragment();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_18").commit();
                break;
            case 18:
                currentFragment = new ZoomFrame19Fragment();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_19").commit();
                break;
            case 19:
                currentFragment = new PlainShapeFrame5Fragment();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_20").commit();
                break;
            case 20:
                currentFragment = new PorterShapeFrame7Fragment();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_21").commit();
                break;
            case 21:
                currentFragment = new PorterShapeFrame9Fragment();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_22").commit();
                break;
            case 22:
                currentFragment = new Frame23Fragment();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_23").commit();
                break;
            case 23:
                currentFragment = new Frame24Fragment();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_24").commit();
                break;
            case 24:
                currentFragment = new Frame25Fragment();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_25").commit();
                break;
            case 25:
                currentFragment = new Frame26Fragment();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_26").commit();
                break;
            case 26:
                currentFragment = new Frame2dFragment27();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_27").commit();
                break;
            case 27:
                currentFragment = new Frame2dFragment28();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_28").commit();
                break;
            case 28:
                currentFragment = new Frame2dFragment29();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_29").commit();
                break;
            case 29:
                currentFragment = new Effect2DTripleFragment();
                transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_30").commit();
                break;
            // An index outside 0 to 29 commits nothing, and currentFragment keeps the instance it
            // held before the call.
            default:
                break;

        }
    }

    /**
     * ImageLoader is a process-wide singleton; it has to be initialised before onBindViewHolder
     * calls displayImage, which is why onCreate calls this before setting the adapter.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();

        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        // Lets the loader use the EXIF orientation of the thumbnail images when it displays them.
        optionsBuilder.considerExifParams(true);
        DisplayImageOptions options = optionsBuilder.build();

        // Built with this activity as the context, with the display options above as the default
        // for every displayImage call.
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(Effect2DScreen.this);
        configBuilder.defaultDisplayImageOptions(options);
        ImageLoaderConfiguration config = configBuilder.build();

        imageLoader.init(config);
    }

    /**
     * Rebuilds both thumbnail lists from one assets folder; clearing them first means a repeat
     * call replaces the entries instead of appending duplicates.
     */
    private void loadAssetPaths(String parent) {
        thumbPaths.clear();
        thumbUrls.clear();

        String[] files = null;
        try {
            // AssetManager.list returns bare file names, not full paths, so the folder name is
            // prefixed when building each entry below.
            files = getAssets().list(parent);
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < files.length; i++) {
            thumbUrls.add("assets://" + parent + "/" + files[i]);
            thumbPaths.add(parent + "/" + files[i]);
        }
    }

    /**
     * Renders main2d_layout through its drawing cache and returns a Bitmap built from that cache.
     * It must run on the main thread, which is why SaveImageTask calls it from onPreExecute.
     */
    public Bitmap captureBitmap() {
        layout.postInvalidate();
        layout.setDrawingCacheEnabled(true);
        layout.buildDrawingCache();
        Bitmap snapshot = Bitmap.createBitmap(layout.getDrawingCache());

        // The cache is dropped after use, so the next capture builds a fresh one from the current
        // contents of the layout.
        layout.destroyDrawingCache();
        return snapshot;
    }

    /**
     * Loads a photo at a size that fits within 1080×1920 with its aspect ratio kept. It reads only
     * the bounds first, decodes with subsampling, scales onto a canvas of the exact target size,
     * rotates by the EXIF orientation, and returns the image after a JPEG round trip at quality
     * 85.
     */
    public Bitmap decodeScaledBitmap(String filename) {
        final int DESIRED_WIDTH = 1080;
        final int DESIRED_HEIGHT = 1920;

        // Decode only bounds of bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no pixels and only fills outWidth and
        // outHeight, so this first pass costs almost no memory.
        options.inJustDecodeBounds = true;
        // Turn on reading bounds only
        Bitmap bitmap = BitmapFactory.decodeFile(filename, options);

        final int originImageWidth = options.outWidth;
        final int originImageHeight = options.outHeight;
        int decodedBitmapWidth = originImageWidth;
        int decodedBitmapHeight = originImageHeight;

        // Width over height; the target ratio 1080/1920 is 0.5625, and comparing against it
        // decides which side is pinned to its limit.
        final float aspectRatio = ((float) originImageWidth / (float) originImageHeight);
        // Images already within both limits keep their original size. Larger ones are fitted to
        // the limit on the side that overflows most.
        if (originImageHeight > DESIRED_HEIGHT || originImageWidth > DESIRED_WIDTH) {
            final float aspectRatioDesired = ((float) DESIRED_WIDTH / (float) DESIRED_HEIGHT);
            // Narrower than 9:16, so height is pinned. Example: 1000×3000 has ratio 0.333, giving
            // a height of 1920 and a width of (1920/3000)×1000 = 640.
            if (aspectRatio < aspectRatioDesired) {
                decodedBitmapWidth = (int) ((DESIRED_HEIGHT / (float) originImageHeight) * (float) originImageWidth);
                decodedBitmapHeight = DESIRED_HEIGHT;
            } else if (aspectRatio > aspectRatioDesired) {
                decodedBitmapWidth = DESIRED_WIDTH;
                decodedBitmapHeight = (int) ((DESIRED_WIDTH / (float) originImageWidth) * (float) originImageHeight);
            } else {
                decodedBitmapWidth = DESIRED_WIDTH;
                decodedBitmapHeight = DESIRED_HEIGHT;
            }
        }

        // The subsample factor is worked out for the target size, so the decoded image is near
        // that size but not exact; the canvas step below closes the gap.
        options.inSampleSize = calculateInSampleSize(options, decodedBitmapWidth, decodedBitmapHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // Gives the decoder a 16 KB scratch buffer for this decode.
        options.inTempStorage = new byte[16 * 1024];

        try {
            bitmap = BitmapFactory.decodeFile(filename, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = Bitmap.createBitmap(decodedBitmapWidth, decodedBitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // After the full decode, outWidth and outHeight hold the subsampled size, so these ratios
        // map the decoded image onto the target. Example: a 1000-pixel-wide decode with a 1080
        // target gives 1.08.
        float ratioX = decodedBitmapWidth / (float) options.outWidth;
        float ratioY = decodedBitmapHeight / (float) options.outHeight;
        float middleX = decodedBitmapWidth / 2.0f;
        float middleY = decodedBitmapHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling about the canvas centre keeps the image centred while it grows or shrinks to the
        // target size.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // The image is drawn centred, then scaled about that same centre. Example: a width of 1000
        // in 1080 is drawn from x = 40; scaling by 1.08 about 540 maps 40 to 0 and 1040 to 1080,
        // which fills the width exactly.
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        try {
            ExifInterface exif = new ExifInterface(filename);
            // Standard EXIF orientation codes: 6, 3 and 8 mean rotate by 90, 180 and 270 degrees.
            // Any other value, including the default 0 when the tag is absent, leaves the matrix
            // at identity.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }
            // Rotating by 90 or 270 swaps the sides, so 1080×1440 comes out as 1440×1080. On
            // IOException the rotation is skipped and the unrotated scaled image is kept.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // The result is encoded as JPEG at quality 85 and decoded again. The returned bitmap
        // therefore carries JPEG artefacts and has no alpha, since JPEG stores none.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        byte[] bitmapData = baos.toByteArray();

        scaledBitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);

        return scaledBitmap;
    }

    @Override
    public void onBackPressed() {
        // Resets the shared frame index to 0 and the colour to its default before closing, so a
        // later onCreate that reads effectCode starts from the first frame unless something else
        // sets it. finish() is called directly instead of super.onBackPressed().
        EffectEditingScreen.effectCode = 0;
        selectedColor = -10724517;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.effect2dscreen);

        // Two interstitial requests are made: one now, and another each time the listener's
        // onAdClosed() callback fires.
        MobileAds.initialize(Effect2DScreen.this, getString(R.string.ad_App));

        interstitialAd = new InterstitialAd(Effect2DScreen.this);
        interstitialAd.setAdUnitId(getString(R.string.ad_Interstitial));

        AdRequest.Builder adRequestInterstitial = new AdRequest.Builder();
        interstitialAd.loadAd(adRequestInterstitial.build());

        // The listener starts a fresh request after each close, so another interstitial can be
        // loaded for a later show in SaveImageTask.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                AdRequest.Builder adRequestInterstitial = new AdRequest.Builder();
                interstitialAd.loadAd(adRequestInterstitial.build());
            }
        });

        //initialize google AdView
        adView = (AdView) findViewById(R.id.adView);

        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        // Runs before the adapter is attached, because binding thumbnails calls
        // imageLoader.displayImage.
        initImageLoader();

        // The photo path is read from the launching intent's extras under "fc_isFromMain"; the
        // same path is sent back to EffectEditingScreen as "temp_url".
        imagePath = getIntent().getExtras().getString("fc_isFromMain");
        // Decoding runs on the main thread, inside onCreate, before any views are wired up.
        sourceBitmap = decodeScaledBitmap(imagePath);

        doneButton = (ImageView) findViewById(R.id.btneffect2ddone);
        backButton = (ImageView) findViewById(R.id.btn2dback);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.effect2dlay);
        thumbRecycler = (RecyclerView) findViewById(R.id.effectdisplay2dview);
        layout = (RelativeLayout) findViewById(R.id.main2d_layout);
        RelativeLayout effect2dview = (RelativeLayout) findViewById(R.id.effect2d_view);
        colorButton = (ImageView) findViewById(R.id.btncolor2d);

        // Copying effectCode into selectedIndex makes showFragment and the first highlight pass in
        // the adapter agree on the starting frame.
        selectedIndex = EffectEditingScreen.effectCode;

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        thumbRecycler.setLayoutManager(layoutManager);
        // The lists must be filled before the adapter is built, because the adapter holds the
        // thumbUrls list itself and reads its size in getItemCount.
        loadAssetPaths("effect_thumb_2d");
        adapter = new EffectThumbAdapter(thumbUrls);
        thumbRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Gives currentFragment a value before showFragment runs, so it is not null if effectCode
        // is outside 0 to 29.
        currentFragment = new Frame2dFragment1();
        showFragment(EffectEditingScreen.effectCode);
        // Scrolls the strip so the thumbnail for the restored frame is in view.
        thumbRecycler.scrollToPosition(EffectEditingScreen.effectCode);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is started on each click, because an AsyncTask instance can be
                // executed only once.
                new SaveImageTask().execute();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens with the last confirmed colour held in selectedColor.
                AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(Effect2DScreen.this, selectedColor, false, new AmbilWarnaDialog.OnAmbilWarnaListener() {

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        // The colour is stored only when a fragment exists to receive it, so
                        // selectedColor always matches the last colour sent to a fragment.
                        if (currentFragment != null) {
                            currentFragment.setShapeColor(color);
                            selectedColor = color;
                        }
                    }
                });

                colorPicker.show();
            }
        });
    }

    /**
     * Binds each asset URI to an image in the horizontal strip; a tap switches the frame fragment
     * and moves the highlight to the tapped item.
     */
    private class EffectThumbAdapter extends RecyclerView.Adapter<EffectThumbAdapter.ThumbViewHolder> {

        private List<String> paths;

        /**
         * Holds the list it is given rather than a copy of it, so later changes to thumbUrls
         * appear after notifyDataSetChanged.
         */
        public EffectThumbAdapter(ArrayList<String> paths) {
            super();
            this.paths = paths;
        }

        @Override
        public ThumbViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater
                    .from(viewGroup.getContext())
                    .inflate(R.layout.effect_item, viewGroup, false);

            return new ThumbViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        /**
         * View.setBackground, used below, exists only from API level 16, which is what this
         * annotation covers.
         */
        @TargetApi(16)
        @Override
        public void onBindViewHolder(final ThumbViewHolder thumbViewHolder, final int index) {
            // Loads the thumbnail into the view without blocking, through the singleton set up in
            // initImageLoader.
            imageLoader.displayImage(paths.get(index), thumbViewHolder.thumbView);

            // The listener captures the position passed to this bind, so a tap acts on the index
            // the item had when it was last bound.
            thumbViewHolder.thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches fragments with the same index-to-fragment table as showFragment; a
                    // change to one table must also be made in the other.
                    selectedIndex = index;
                    FragmentTransaction transaction;
                    switch (selectedIndex) {
                        case 0:
                            currentFragment = new Frame2dFragment1();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_1").commit();
                            break;
                        case 1:
                            currentFragment = new PorterShapeFrame5Fragment();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_2").commit();
                            break;
                        case 2:
                            currentFragment = new Frame2dFragment3();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_3").commit();
                            break;
                        case 3:
                            currentFragment = new Effect2DSextupleFragment();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_4").commit();
                            break;
                        case 4:
                            currentFragment = new Frame2dFragment5();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_5").commit();
                            break;
                        case 5:
                            currentFragment = new Frame2dFragment6();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_6").commit();
                            break;
                        case 6:
                            currentFragment = new Frame2dFragment7();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_7").commit();
                            break;
                        case 7:
                            currentFragment = new FourShapeAltFrameFragment();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_8").commit();
                            break;
                        case 8:
                            currentFragment = new Frame2dFragment9();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_9").commit();
                            break;
                        case 9:
                            currentFragment = new FiveShapeFrameFragment();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_10").commit();
                            break;
                        case 10:
                            currentFragment = new FourShapeFrameFragment();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_11").commit();
                            break;
                        case 11:
                            currentFragment = new TwoShapeFrameFragment();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_12").commit();
                            break;
                        case 12:
                            currentFragment = new Frame2dFragment13();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_13").commit();
                            break;
                        case 13:
                            currentFragment = new Frame2dFragment14();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_14").commit();
                            break;
                        case 14:
                            currentFragment = new Frame2dFragment15();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_15").commit();
                            break;
                        case 15:
                            currentFragment = new ZoomFrame16Fragment();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_16").commit();
                            break;
                        case 16:
                            currentFragment = new ZoomFrame17Fragment();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_17").commit();
                            break;
                        case 17:
                            currentFragment = new ZoomFrame18Fragment();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_18").commit();
                            break;
                        case 18:
                            currentFragment = new ZoomFrame19Fragment();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_19").commit();
                            break;
                        case 19:
                            currentFragment = new PlainShapeFrame5Fragment();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_20").commit();
                            break;
                        case 20:
                            currentFragment = new PorterShapeFrame7Fragment();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_21").commit();
                            break;
                        case 21:
                            currentFragment = new PorterShapeFrame9Fragment();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_22").commit();
                            break;
                        case 22:
                            currentFragment = new Frame23Fragment();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_23").commit();
                            break;
                        case 23:
                            currentFragment = new Frame24Fragment();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_24").commit();
                            break;
                        case 24:
                            currentFragment = new Frame25Fragment();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_25").commit();
                            break;
                        case 25:
                            currentFragment = new Frame26Fragment();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_26").commit();
                            break;
                        case 26:
                            currentFragment = new Frame2dFragment27();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_27").commit();
                            break;
                        case 27:
                            currentFragment = new Frame2dFragment28();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_28").commit();
                            break;
                        case 28:
                            currentFragment = new Frame2dFragment29();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_29").commit();
                            break;
                        case 29:
                            currentFragment = new Effect2DTripleFragment();
                            transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.effect2d_view, currentFragment, "Frame2D_30").commit();
                            break;
                        default:
                            break;

                    }
                    // Rebinding every item moves the highlight background to the newly selected
                    // thumbnail.
                    EffectThumbAdapter.this.notifyDataSetChanged();

                }
            });
            // Binding also writes EffectEditingScreen.effectCode, so the shared index follows a
            // tap only once the selected item is bound again after notifyDataSetChanged.
            if (selectedIndex == index) {
                EffectEditingScreen.effectCode = selectedIndex;
                // Marks the selected thumbnail with the colorbox_select drawable; the else branch
                // clears it so a recycled view does not keep an old highlight.
                thumbViewHolder.thumbView.setBackground(getResources().getDrawable(R.drawable.colorbox_select));
            } else {
                thumbViewHolder.thumbView.setBackground(null);
            }
        }

        public class ThumbViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbView;

            public ThumbViewHolder(View itemView) {
                super(itemView);
                // Looks up the effect_image view once per holder, so binding does not repeat the
                // lookup.
                thumbView = (ImageView) itemView.findViewById(R.id.effect_image);
                LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.effectlinearLayout1);
            }
        }
    }

    /**
     * Save flow: onPreExecute captures the layout and shows a blocking dialog on the main thread,
     * doInBackground resets the colour, and onPostExecute opens EffectEditingScreen and finishes
     * this screen.
     */
    public class SaveImageTask extends AsyncTask<String, String, String> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, so it stays up for the whole run
         * of the task.
         */
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            // The colour is reset to the default after the capture in onPreExecute. The capture
            // shows the colour the fragment already has, while the next opening of this screen
            // starts from the default.
            selectedColor = -10724517;
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Intent intent = new Intent(Effect2DScreen.this, EffectEditingScreen.class);
            // The editor gets the original photo path, not the capture; the capture is handed over
            // only through the static resultBitmap.
            intent.putExtra("temp_url", imagePath);
            // The dialog is dismissed before this activity finishes, so it is not left attached to
            // a closed window.
            progressDialog.dismiss();
            startActivity(intent);
            // finish() comes after startActivity, so the editor opens in place of this screen.
            Effect2DScreen.this.finish();

            // The interstitial is shown only when isLoaded() reports true. Otherwise nothing is shown and
            // only a log line is written.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                Log.d("TAG", "The interstitial ads was not loading..");
            }
        }

        @Override
        protected void onPreExecute() {
            // Everything from here on runs on the main thread before doInBackground starts.
            super.onPreExecute();
            // The layout is captured here, on the main thread that draws it.
            resultBitmap = captureBitmap();
            progressDialog = new ProgressDialog(Effect2DScreen.this);
            progressDialog.setMessage("Please wait...");
            // The dialog cannot be cancelled, so the user cannot dismiss it while the task is
            // still running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
