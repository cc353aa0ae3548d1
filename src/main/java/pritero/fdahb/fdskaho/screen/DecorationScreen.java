/*
 * Shows the image files of the "Sticker" asset folder in a three-column grid and returns the one
 * the user taps to the activity that started it. onCreate sets up the image loader first, then the
 * layout and a banner ad. It fills two index-aligned lists from the assets and hands the display
 * list to StickerAdapter. A tap puts the asset-relative name at the tapped index into the
 * "Sticker_TEXT" extra with RESULT_OK. The back button and the system back key both end the screen
 * with RESULT_CANCELED.
 */
package pritero.fdahb.fdskaho.screen;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pritero.fdahb.fdskaho.R;

public class DecorationScreen extends AppCompatActivity implements View.OnClickListener {

    ImageView backButton;
    RecyclerView stickerRecycler;
    ImageLoader imageLoader;
    ArrayList<String> stickerPaths = new ArrayList<String>();
    ArrayList<String> stickerNames = new ArrayList<String>();
    StickerAdapter stickerAdapter;
    int selectedIndex;

    private AdView adView;

    @Override
    public void onBackPressed() {
        // An empty Intent with RESULT_CANCELED lets the caller tell a dismissal apart from a pick,
        // which arrives with RESULT_OK.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any adapter exists because onBindViewHolder calls imageLoader.displayImage,
        // which needs this field set.
        initImageLoader();
        setContentView(R.layout.decorationscreen);

        MobileAds.initialize(this, getString(R.string.ad_App));

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        backButton = findViewById(R.id.btndecoback);

        stickerRecycler = findViewById(R.id.sticker_recyclerview);

        backButton.setOnClickListener(this);

        // Filling the lists before the adapter is built means the first layout pass already sees
        // every sticker.
        loadStickerList("Sticker");

        GridLayoutManager manager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        stickerRecycler.setLayoutManager(manager);
        // The adapter keeps a reference to stickerPaths itself, so later changes to that list show
        // up after a notify.
        stickerAdapter = new StickerAdapter(stickerPaths);
        stickerRecycler.setAdapter(stickerAdapter);
        stickerAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btndecoback) {
            onBackPressed();
        }
    }

    // Fills the display URIs and the relative asset names of the stickers in the given asset folder
    private void loadStickerList(String folder) {
        // Clearing both lists first keeps a repeated call from appending duplicates and keeps the
        // two lists the same length.
        stickerNames.clear();
        stickerPaths.clear();
        String[] files = null;
        try {
            files = getAssets().list(folder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < files.length; i++) {
            stickerPaths.add("assets://" + folder + "/" + files[i]);
            stickerNames.add(folder + "/" + files[i]);
        }
        Log.e("Effect_name", " is : " + stickerNames);
    }

    private class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

        private List<String> stickers;

        public StickerAdapter(ArrayList<String> stickers) {
            this.stickers = stickers;
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sticker_cell, viewGroup, false);

            return new StickerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final StickerViewHolder viewHolder, final int position) {
            imageLoader.displayImage(stickers.get(position), viewHolder.thumbnail);

            viewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedIndex = position;

                    // position is the one captured when this holder was bound, so the name at that
                    // index in stickerNames matches the thumbnail shown.
                    Intent data = new Intent();
                    data.putExtra("Sticker_TEXT", stickerNames.get(position));
                    setResult(RESULT_OK, data);
                    finish();

                    notifyDataSetChanged();

                }
            });
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnail;

            public StickerViewHolder(View view) {
                super(view);
                thumbnail = (ImageView) view
                        .findViewById(R.id._image);
                LinearLayout main = (LinearLayout) view.findViewById(R.id.linearLayout1);
            }
        }
    }

    private void initImageLoader() {
        imageLoader = ImageLoader.getInstance();

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Memory and disk caching let cells scrolled back into view reload without reading the
        // asset again; considerExifParams makes the loader apply EXIF orientation.
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        DisplayImageOptions options = builder.build();

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this);
        configBuilder.defaultDisplayImageOptions(options);
        ImageLoaderConfiguration config = configBuilder.build();

        // Configures the shared instance returned by getInstance with these defaults.
        imageLoader.init(config);

    }
}
