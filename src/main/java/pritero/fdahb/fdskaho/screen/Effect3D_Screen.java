/*
 * Lets the user pick one of twenty 3D effect fragments for a photo, then opens
 * EffectEditingScreen. onCreate decodes the path from the "fc_isFromMain" extra into the static
 * sourceBitmap. It shows the fragment chosen by EffectEditingScreen.effectCode in
 * R.id.effect3d_view and lists thumbnails from the "effect_thumb_3d" asset folder. A thumbnail tap
 * swaps the fragment and rebinds the list, and binding the highlighted cell writes its index back
 * to effectCode. The done button runs SaveBitmapTask, which captures the main layout into the
 * static resultBitmap, starts EffectEditingScreen with the original path and finishes.
 */
package pritero.fdahb.fdskaho.screen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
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
import pritero.effect3d.Effect1Fragment;
import pritero.effect3d.Effect2Fragment;
import pritero.effect3d.Effect3Fragment;
import pritero.effect3d.Effect4Fragment;
import pritero.effect3d.Effect5Fragment;
import pritero.effect3d.Effect6Fragment;
import pritero.effect3d.Effect7Fragment;
import pritero.effect3d.Effect8Fragment;
import pritero.effect3d.Effect9Fragment;
import pritero.effect3d.Effect3DBaseFragment;
import pritero.effect3d.Effect3DQuadFragment;
import pritero.effect3d.Effect12Fragment;
import pritero.effect3d.Effect13Fragment;
import pritero.effect3d.Effect14Fragment;
import pritero.effect3d.Effect15Fragment;
import pritero.effect3d.Effect16Fragment;
import pritero.effect3d.Effect18Fragment;
import pritero.effect3d.Effect17Fragment;
import pritero.effect3d.Effect19Fragment;
import pritero.effect3d.Effect20Fragment;

public class Effect3D_Screen extends Activity {

    /**
     * Public and static so code outside this activity can reach the decoded input without passing
     * it through an Intent; each onCreate replaces it.
     */
    public static Bitmap sourceBitmap;
    /**
     * Set by SaveBitmapTask.onPreExecute to a capture of mainLayout just before
     * EffectEditingScreen is started.
     */
    public static Bitmap resultBitmap;
    /**
     * Raised by SaveBitmapTask.doInBackground; this class only ever sets it to true.
     */
    public static boolean isProcessing = false;
    ImageView doneButton, backButton;
    String sourcePath;
    /**
     * Index of the highlighted thumbnail; onBindViewHolder compares each position with it to draw
     * the selection frame.
     */
    int selectedEffect;
    RecyclerView effectRecycler;
    ArrayList<String> effectPaths = new ArrayList<String>();
    ArrayList<String> effectNames = new ArrayList<String>();
    RelativeLayout mainLayout;
    ImageLoader imageLoader;
    EffectAdapter effectAdapter;
    private AdView adView;
    /**
     * Loaded in onCreate and reloaded after each close, so SaveBitmapTask finds a loaded ad if one
     * has arrived.
     */
    InterstitialAd interstitialAd;

    // Sample factor that keeps the decoded image within twice the requested pixel count
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // These are the bounds from the bounds-only decode; decodeScaledBitmap calls this before
        // the full decode overwrites them.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // If the image is no larger than the request in both dimensions, the factor stays 1 and
        // the image is not subsampled.
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Takes the smaller of the two rounded ratios so neither side drops far below the
            // request. For a 4000x3000 image against 1080x810 both ratios are round(3.70) = 4, so
            // the factor is 4.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        final float totalPixels = width * height;

        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // Raises the factor until the sampled pixel count fits under twice the requested area. In
        // the example, 12,000,000 / 16 = 750,000 is already under 1,749,600, so 4 stays.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Puts the fragment for index effect into R.id.effect3d_view. Index n maps to a fragment
     * tagged "Effect_<n+1>_3D", with Effect3DBaseFragment at 9 and Effect3DQuadFragment at 10.
     * EffectAdapter's click handler repeats this table, so a new effect has to be added in both
     * places.
     */
    private void showEffectFragment(int effect) {
        FragmentTransaction transaction = null;
        Fragment fragment = null;
        String tag = null;
        switch (effect) {
            case 0:
                Log.e("Hello", "hii");
                transaction = getFragmentManager().beginTransaction();
                fragment = new Effect1Fragment();
                tag = "Effect_1_3D";
                break;

            case 1:
                transaction = getFragmentManager().beginTransaction();
                fragment = new Effect2Fragment();
                tag = "Effect_2_3D";
                break;

            case 2:
                transaction = getFragmentManager().beginTransaction();
                fragment = new Effect3Fragment();
                tag = "Effect_3_3D";
                break;

            case 3:
                transaction = getFragmentManager().beginTransaction();
                fragment = new Effect4Fragment();
                tag = "Effect_4_3D";
                break;

            case 4:
                transaction = getFragmentManager().beginTransaction();
                fragment = new Effect5Fragment();
                tag = "Effect_5_3D";
                break;

            case 5:
                transaction = getFragmentManager().beginTransaction();
                fragment = new Effect6Fragment();
                tag = "Effect_6_3D";
                break;

            case 6:
                transaction = getFragmentManager().beginTransaction();
                fragment = new Effect7Fragment();
                tag = "Effect_7_3D";
                break;

            case 7:
                transaction = getFragmentManager().beginTransaction();
                fragment = new Effect8Fragment();
                tag = "Effect_8_3D";
                break;

            case 8:
                transaction = getFragmentManager().beginTransaction();
                fragment = new Effect9Fragment();
                tag = "Effect_9_3D";
                break;

            case 9:
                transaction = getFragmentManager().beginTransaction();
                fragment = new Effect3DBaseFragment();
                tag = "Effect_10_3D";
                break;

            case 10:
                transaction = getFragmentManager().beginTransaction();
                fragment = new Effect3DQuadFragment();
                tag = "Effect_11_3D";
                break;

            case 11:
                transaction = getFragmentManager().beginTransaction();
                fragment = new Effect12Fragment();
                tag = "Effect_12_3D";
                break;

            case 12:
                transaction = getFragmentManager().beginTransaction();
                fragment = new Effect13Fragment();
                tag = "Effect_13_3D";
                break;

            case 13:
                transaction = getFragmentManager().beginTransaction();
                fragment = new Effect14Fragment();
                tag = "Effect_14_3D";
                break;

            case 14:
                transaction = getFragmentManager().beginTransaction();
                fragment = new Effect15Fragment();
                tag = "Effect_15_3D";
                break;

            case 15:
                transaction = getFragmentManager().beginTransaction();
                fragment = new Effect16Fragment();
                tag = "Effect_16_3D";
                break;

            case 16:
                transaction = getFragmentManager().beginTransaction();
                fragment = new Effect17Fragment();
                tag = "Effect_17_3D";
                break;

            case 17:
                transaction = getFragmentManager().beginTransaction();
                fragment = new Effect18Fragment();
                tag = "Effect_18_3D";
                break;

            case 18:
                transaction = getFragmentManager().beginTransaction();
                fragment = new Effect19Fragment();
                tag = "Effect_19_3D";
                break;

            case 19:
                transaction = getFragmentManager().beginTransaction();
                fragment = new Effect20Fragment();
                tag = "Effect_20_3D";
                break;

            // An index outside 0..19 returns before replace, since transaction and fragment are
            // still null, and the current fragment stays in place.
            default:
                return;
        }
        // replace removes whatever fragment the container already holds, so only one effect is
        // shown at a time; commit schedules the change rather than applying it at once.
        transaction.replace(R.id.effect3d_view, fragment, tag).commit();
    }

    /**
     * Must run before the adapter binds its first cell. It sets memory caching, disk caching and
     * EXIF orientation as defaults on the shared loader.
     */
    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        DisplayImageOptions options = builder.build();

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);
        configBuilder.defaultDisplayImageOptions(options);
        ImageLoaderConfiguration config = configBuilder.build();

        imageLoader.init(config);

    }

    // Fills the display URIs and the relative asset names of the thumbnails in the given asset folder
    private void loadEffectList(String folder) {
        // Clearing both lists first keeps a repeated call from appending duplicates and keeps the
        // lists aligned.
        effectNames.clear();
        effectPaths.clear();
        String[] files = null;
        try {
            files = getAssets().list(folder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < files.length; i++) {
            effectPaths.add("assets://" + folder + "/" + files[i]);
            effectNames.add(folder + "/" + files[i]);
        }
        Log.e("Effect_name", " is : " + effectNames);
    }

    // Snapshot of the main layout taken from its drawing cache
    public Bitmap captureScreen() {

        // postInvalidate only queues a redraw for a later frame; the cache below is built from the
        // layout as it is drawn now.
        mainLayout.postInvalidate();

        // buildDrawingCache renders the layout off screen, and createBitmap reads that cache
        // before destroyDrawingCache releases it.
        mainLayout.setDrawingCacheEnabled(true);
        mainLayout.buildDrawingCache();
        Bitmap snapshot = Bitmap.createBitmap(mainLayout.getDrawingCache());
        mainLayout.destroyDrawingCache();

        return snapshot;

    }

    // Decodes the image scaled to fit 1080x1920, applies the EXIF rotation and re-encodes it as JPEG
    public Bitmap decodeScaledBitmap(String imagePath) {

        Bitmap scaledBitmap = null;
        Bitmap bitmap = null;
        int ninePx = 0;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight; with inJustDecodeBounds set, the
        // returned bitmap is null and no pixels are held yet.
        options.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(imagePath, options);

        final float maxHeight = 1920.0F;
        final float maxWidth = 1080.0F;
        // 1080 / 1920 = 0.5625. Images whose ratio is below this are fitted by height, and those
        // above it by width.
        final float maxRatio = maxWidth / maxHeight;

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        float imgRatio = (float) actualWidth / actualHeight;

        // Images within 1080x1920 keep their size. For 4000x3000 the ratio 1.33 is above 0.5625,
        // so width becomes 1080 and height (int)(0.27 * 3000) = 810.
        if ((actualHeight > maxHeight) || (actualWidth > maxWidth)) {

            if (imgRatio < maxRatio) {

                // Portrait case: 1080x3840 gives a factor of 1920 / 3840 = 0.5, so the target is
                // 540x1920.
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;

            } else if (imgRatio > maxRatio) {

                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;

            } else {

                // An image with exactly the bounds' ratio, such as 2160x3840, goes straight to
                // 1080x1920.
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

        // The sample size is computed while options still holds the original bounds from the first
        // pass.
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        // From here options drives a real decode that keeps 1/inSampleSize of each side.
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // Gives the decoder a 16 KiB scratch buffer.
        options.inTempStorage = new byte[16 * 1024];

        try {

            // This decode rewrites options.outWidth and outHeight to the sampled size, 1000x750 in
            // the 4000x3000 example. The ratios below depend on that.
            bitmap = BitmapFactory.decodeFile(imagePath, options);

        } catch (OutOfMemoryError e) {

            e.printStackTrace();

        }

        try {

            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight,
                    Bitmap.Config.ARGB_8888);

        } catch (OutOfMemoryError e) {

            e.printStackTrace();

        }

        // In the 4000x3000 example both ratios are 1080/1000 = 810/750 = 1.08, which stretches the
        // sampled bitmap up to the target size.
        final float ratioX = actualWidth / (float) options.outWidth;
        final float ratioY = actualHeight / (float) options.outHeight;
        final float middleX = actualWidth / 2.0F;
        final float middleY = actualHeight / 2.0F;

        Matrix scaleMatrix = new Matrix();
        // Scaling about the centre pairs with drawing the bitmap centred. In the example the
        // 1000x750 bitmap is drawn at (40,30) and grows by 1.08 around (540,405), covering 0..1080
        // by 0..810.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // FILTER_BITMAP_FLAG smooths the stretched pixels; the offsets use integer halves of the
        // bitmap size.
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2,
                middleY - bitmap.getHeight() / 2, new Paint(

                        Paint.FILTER_BITMAP_FLAG

                ));

        try {

            ExifInterface exif = new ExifInterface(imagePath);
            // ninePx is 0 here. That is the value returned when the file has no orientation tag,
            // and it leaves the matrix as identity.
            int orientation = exif.getAttributeInt(

                    ExifInterface.TAG_ORIENTATION,
                    ninePx

            );

            Matrix matrix = new Matrix();
            // EXIF values 6, 3 and 8 mean the stored pixels must be turned by 90, 180 and 270
            // degrees. Every other value keeps the identity matrix.
            if (orientation == 6) {

                matrix.postRotate(90.0F);

            } else if (orientation == 3) {

                matrix.postRotate(180.0F);

            } else if (orientation == 8) {

                matrix.postRotate(270.0F);

            }

            // A 90 or 270 degree matrix swaps width and height, so 1080x810 becomes 810x1080. The
            // offsets are ninePx, which is 0, so the whole bitmap is taken.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, ninePx, ninePx, scaledBitmap
                    .getWidth(), scaledBitmap.getHeight(), matrix, true
            );

        } catch (IOException e) {

            // If the EXIF data can't be read, scaledBitmap goes on unrotated.
            e.printStackTrace();

        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The JPEG round trip at quality 85 returns a new bitmap decoded from those bytes, so the
        // caller gets the compressed pixels rather than scaledBitmap itself.
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, ninePx, bytes.length);
    }

    @Override
    public void onBackPressed() {
        // Resetting effectCode makes the next visit open on the first effect. The done path does
        // not reset it, so the chosen index stays available to EffectEditingScreen.
        EffectEditingScreen.effectCode = 0;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.effect3dscreen);

        MobileAds.initialize(this, getString(R.string.ad_App));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_Interstitial));

        AdRequest interstitialRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialRequest);

        // Reloading in onAdClosed queues a fresh interstitial after each one is dismissed.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        });

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        Log.e("in", "3dSCREEN");

        initImageLoader();

        // The starting Intent has to carry the image path under "fc_isFromMain".
        sourcePath = getIntent().getExtras().getString("fc_isFromMain");
        // Decoded before any effect fragment is created, so sourceBitmap is already set when they
        // are added.
        sourceBitmap = decodeScaledBitmap(sourcePath);

        doneButton = (ImageView) findViewById(R.id.btneffect3ddone);
        backButton = (ImageView) findViewById(R.id.btn3dback);
        LinearLayout _3deffectlay = (LinearLayout) findViewById(R.id.effect3dlay);
        effectRecycler = (RecyclerView) findViewById(R.id.effectdisplay3dview);

        mainLayout = (RelativeLayout) findViewById(R.id.main3d_layout);
        RelativeLayout effectView = (RelativeLayout) findViewById(R.id.effect3d_view);
        // The effect index arrives through the static EffectEditingScreen.effectCode rather than
        // through an extra.
        selectedEffect = EffectEditingScreen.effectCode;

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        effectRecycler.setLayoutManager(manager);

        showEffectFragment(EffectEditingScreen.effectCode);
        this.selectedEffect = EffectEditingScreen.effectCode;

        // The adapter reads selectedEffect while binding, so the preselected thumbnail is framed
        // on the first pass.
        loadEffectList("effect_thumb_3d");
        effectAdapter = new EffectAdapter(effectPaths);
        effectRecycler.setAdapter(effectAdapter);
        effectAdapter.notifyDataSetChanged();
        showEffectFragment(EffectEditingScreen.effectCode);
        // Brings the thumbnail of the preselected effect into view in the horizontal list.
        effectRecycler.scrollToPosition(EffectEditingScreen.effectCode);

        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // SaveBitmapTask takes no parameters, so an empty array is passed.
                new SaveBitmapTask().execute(new String[0]);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Effect3D_Screen.this.onBackPressed();
            }
        });
    }

    /**
     * AsyncTask runs onPreExecute, doInBackground and onPostExecute in that order. The capture
     * happens in onPreExecute on the main thread; the background step only sets isProcessing.
     */
    public class SaveBitmapTask extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        protected String doInBackground(String... param) {
            isProcessing = true;
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Passes the original path under "temp_url". The captured bitmap reaches other code
            // through the static resultBitmap, not through the Intent.
            Intent intent = new Intent(Effect3D_Screen.this, EffectEditingScreen.class);
            intent.putExtra("temp_url", sourcePath);
            // progressDialog was created in onPreExecute, which always runs before this method.
            progressDialog.dismiss();
            startActivity(intent);
            finish();

            // The interstitial is shown only if one has loaded; otherwise the hand-off goes ahead
            // without it.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                Log.d("TAG", "The interstitial ads was not loading..");
            }

        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The layout is captured here, on the main thread that draws it.
            resultBitmap = captureScreen();
            progressDialog = new ProgressDialog(Effect3D_Screen.this);
            progressDialog.setMessage("Please wait...");
            // Not cancelable, so the user can't dismiss it while the task runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {

        /**
         * This is the same list object as the activity's effectPaths, not a copy.
         */
        private List<String> effectPaths;

        public EffectAdapter(ArrayList<String> effectPaths) {
            this.effectPaths = effectPaths;
        }

        @Override
        public EffectViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.effect_item, viewGroup, false);

            return new EffectViewHolder(itemView);
        }

        /**
         * setBackground needs API 16, which is why this method is marked for JELLY_BEAN.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onBindViewHolder(final EffectViewHolder viewHolder, final int position) {
            imageLoader.displayImage(effectPaths.get(position), viewHolder.thumbnail);

            viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the one captured at bind time. selectedEffect then drives the
                    // highlight on the next bind.
                    selectedEffect = position;
                    FragmentTransaction transaction = null;
                    Fragment fragment = null;
                    String tag = null;
                    switch (selectedEffect) {
                        case 0:
                            transaction = getFragmentManager().beginTransaction();
                            fragment = new Effect1Fragment();
                            tag = "Effect_1_3D";
                            break;

                        case 1:
                            transaction = getFragmentManager().beginTransaction();
                            fragment = new Effect2Fragment();
                            tag = "Effect_2_3D";
                            break;

                        case 2:
                            transaction = getFragmentManager().beginTransaction();
                            fragment = new Effect3Fragment();
                            tag = "Effect_3_3D";
                            break;

                        case 3:
                            transaction = getFragmentManager().beginTransaction();
                            fragment = new Effect4Fragment();
                            tag = "Effect_4_3D";
                            break;

                        case 4:
                            transaction = getFragmentManager().beginTransaction();
                            fragment = new Effect5Fragment();
                            tag = "Effect_5_3D";
                            break;

                        case 5:
                            transaction = getFragmentManager().beginTransaction();
                            fragment = new Effect6Fragment();
                            tag = "Effect_6_3D";
                            break;

                        case 6:
                            transaction = getFragmentManager().beginTransaction();
                            fragment = new Effect7Fragment();
                            tag = "Effect_7_3D";
                            break;

                        case 7:
                            transaction = getFragmentManager().beginTransaction();
                            fragment = new Effect8Fragment();
                            tag = "Effect_8_3D";
                            break;

                        case 8:
                            transaction = getFragmentManager().beginTransaction();
                            fragment = new Effect9Fragment();
                            tag = "Effect_9_3D";
                            break;

                        case 9:
                            transaction = getFragmentManager().beginTransaction();
                            fragment = new Effect3DBaseFragment();
                            tag = "Effect_10_3D";
                            break;

                        case 10:
                            transaction = getFragmentManager().beginTransaction();
                            fragment = new Effect3DQuadFragment();
                            tag = "Effect_11_3D";
                            break;

                        case 11:
                            transaction = getFragmentManager().beginTransaction();
                            fragment = new Effect12Fragment();
                            tag = "Effect_12_3D";
                            break;

                        case 12:
                            transaction = getFragmentManager().beginTransaction();
                            fragment = new Effect13Fragment();
                            tag = "Effect_13_3D";
                            break;

                        case 13:
                            transaction = getFragmentManager().beginTransaction();
                            fragment = new Effect14Fragment();
                            tag = "Effect_14_3D";
                            break;

                        case 14:
                            transaction = getFragmentManager().beginTransaction();
                            fragment = new Effect15Fragment();
                            tag = "Effect_15_3D";
                            break;

                        case 15:
                            transaction = getFragmentManager().beginTransaction();
                            fragment = new Effect16Fragment();
                            tag = "Effect_16_3D";
                            break;

                        case 16:
                            transaction = getFragmentManager().beginTransaction();
                            fragment = new Effect17Fragment();
                            tag = "Effect_17_3D";
                            break;

                        case 17:
                            transaction = getFragmentManager().beginTransaction();
                            fragment = new Effect18Fragment();
                            tag = "Effect_18_3D";
                            break;

                        case 18:
                            transaction = getFragmentManager().beginTransaction();
                            fragment = new Effect19Fragment();
                            tag = "Effect_19_3D";
                            break;

                        case 19:
                            transaction = getFragmentManager().beginTransaction();
                            fragment = new Effect20Fragment();
                            tag = "Effect_20_3D";
                            break;

                        default:
                            // Positions past 19 only move the highlight; the shown fragment does
                            // not change.
                            notifyDataSetChanged();
                            return;
                    }
                    transaction.replace(R.id.effect3d_view, fragment, tag).commit();

                    // Rebinding every cell moves the selection frame to the tapped thumbnail and,
                    // through the branch below, writes the new index to effectCode.
                    notifyDataSetChanged();
                }
            });

            // Binding is also where the choice is stored. The cell matching selectedEffect copies
            // it into EffectEditingScreen.effectCode, so the stored value changes only once that
            // cell is bound.
            if (selectedEffect == position) {
                EffectEditingScreen.effectCode = selectedEffect;
                viewHolder.thumbnail.setBackground(getResources()
                        .getDrawable(R.drawable.colorbox_select));
            } else {
                // Clearing the background is needed because a recycled holder may still carry the
                // frame from an earlier position.
                viewHolder.thumbnail.setBackground(null);
            }
        }

        @Override
        public int getItemCount() {
            return effectPaths.size();
        }

        public class EffectViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnail;

            public EffectViewHolder(View view) {
                super(view);
                thumbnail = (ImageView) view
                        .findViewById(R.id.effect_image);
                LinearLayout main = (LinearLayout) view.findViewById(R.id.effectlinearLayout1);
            }
        }
    }
}
