/*
 * Finds the files ending in "jpg" in an external-storage folder named after the app's name and
 * shows them as thumbnails in a grid, or a "no image" text when none are found. onCreate sets up
 * ads and the shared image loader, then starts a background task that lists the folder and, on the
 * main thread, builds the adapter. Tapping a thumbnail opens ImageSharingScreen with that path and
 * "from" set to "adpt", finishes this screen and shows an interstitial ad if one is loaded.
 * ImageSharingScreen starts this screen again when it closes.
 */
package pritero.fdahb.fdskaho.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import pritero.fdahb.fdskaho.MyTextView;
import pritero.fdahb.fdskaho.R;

public class MyEffectScreen extends AppCompatActivity implements View.OnClickListener {
    private AdView adView;
    GridView creationGrid;
    ArrayList<String> imagePaths;
    ImageView backButton;
    Context context;
    MyTextView noImageText;
    InterstitialAd interstitialAd;
    ImageLoader imageLoader;

    /**
     * Configures the library's shared singleton with memory caching, disk caching and EXIF-based
     * orientation as defaults for every displayImage call. onCreate calls it before starting the
     * task, so it is ready before the adapter uses it.
     */
    private void initImageLoader() {
        this.imageLoader = ImageLoader.getInstance();

        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.considerExifParams(true);
        DisplayImageOptions options = optionsBuilder.build();

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);
        configBuilder.defaultDisplayImageOptions(options);
        ImageLoaderConfiguration config = configBuilder.build();

        this.imageLoader.init(config);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btneffectback:

                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only closes the screen; nothing is reopened.
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myeffectscreen);

        //load ad
        MobileAds.initialize(this, getString(R.string.ad_App));
        // The interstitial is loaded once at start and loaded again in onAdClosed, so a new ad can
        // be ready for the next thumbnail tap.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_Interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        this.adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Kept for the task's progress dialog and the adapter's launches.
        context = this;
        initImageLoader();

        backButton = findViewById(R.id.btneffectback);

        noImageText = findViewById(R.id.txtnoimage);

        creationGrid = findViewById(R.id.mycreationgrid);
        backButton.setOnClickListener(this);
        // Started after the views are found, because onPostExecute changes noImageText and
        // creationGrid.
        new LoadImagesTask().execute();
    }

    /**
     * Copies the paths into its own list, so later changes to the imagePaths list do not change
     * what the grid shows.
     */
    public class GridAdapter extends BaseAdapter {
        ArrayList<String> items = new ArrayList();
        private final Context context;
        private LayoutInflater inflater;
        int thumbWidth = 0;
        ImageLoader imageLoader;

        public GridAdapter(Context context, ArrayList<String> paths, ImageLoader imageLoader) {
            this.context = context;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items.addAll(paths);
            thumbWidth = context.getResources().getDisplayMetrics().widthPixels / 2;

            this.imageLoader = imageLoader;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ThumbHolder holder = null;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.myeffectitemfile, null);
                holder = new ThumbHolder();
                holder.thumb = convertView.findViewById(R.id.ivImageThumb);
                convertView.setTag(holder);
            } else {
                holder = (ThumbHolder) convertView.getTag();
            }

            this.imageLoader.displayImage(Uri.parse("file://" + items.get(position).toString()).toString(), holder.thumb);


            // The listener is set again on each bind, so a recycled row opens the path of its
            // current position rather than an old one.
            holder.thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ImageSharingScreen.class);
                    // Marks the launch so ImageSharingScreen restarts this screen when it closes,
                    // since this one finishes right after.
                    intent.putExtra("from", "adpt");
                    intent.putExtra("imgPath", items.get(position).toString());
                    context.startActivity(intent);
                    ((Activity) context).finish();
                    // The ad is shown only if loading has finished; otherwise the tap just logs.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial ads was not loading..");
                    }
                }
            });
            return convertView;
        }

        private class ThumbHolder {
            ImageView thumb;

            private ThumbHolder() {
            }
        }
    }

    /**
     * Lists the folder off the main thread and then switches the grid or the empty text on the
     * main thread.
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog progressDialog = null;
        private GridAdapter adapter;

        private LoadImagesTask() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // If the folder does not exist or cannot be listed, the list stays empty and the
            // "no image" text is shown.
            String sdCardPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);
            // Builds the list again on each run; entries are added only by doInBackground.
            imagePaths = new ArrayList();
            File imagesFolder = new File(sdCardPath);
            String[] fileNames = imagesFolder.list();
            if (fileNames != null) {
                for (String fileName : fileNames) {
                    File file = new File(imagesFolder.getPath() + "/" + fileName);
                    // The suffix check is case-sensitive and needs no dot: "a.jpg" and "ajpg" are
                    // kept, "a.JPG" is not.
                    if (file.getName().endsWith("jpg")) {
                        imagePaths.add(file.getPath());
                    }
                }
            }
            return Boolean.valueOf(true);
        }

        @Override
        protected void onPreExecute() {
            // No progress dialog is created once the activity is finishing.
            if (!isFinishing()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                // The back key cannot dismiss the dialog, but a touch outside it can.
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.show();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismisses only a dialog that was created and is still showing.
            if (!(progressDialog == null || !progressDialog.isShowing())) {
                progressDialog.dismiss();
            }
            // Reverses the order returned by the directory listing, whose order depends on the
            // file system.
            Collections.reverse(imagePaths);
            // An empty list, including an unreadable or missing folder, hides the grid and shows
            // the text. No adapter is set in that case.
            if (imagePaths.isEmpty()) {
                noImageText.setVisibility(View.VISIBLE);
                creationGrid.setVisibility(View.GONE);
            } else {
                noImageText.setVisibility(View.GONE);
                creationGrid.setVisibility(View.VISIBLE);
                this.adapter = new GridAdapter(MyEffectScreen.this, imagePaths, imageLoader);
                this.adapter.notifyDataSetChanged();
                creationGrid.setAdapter(this.adapter);
            }
        }
    }
}
