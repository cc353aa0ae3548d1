/*
 * Shows one saved image, whose file path arrives in the "imgPath" extra, and offers share, delete,
 * a store page and back. Back handling reads the rating counters from the "apprater" preferences
 * and, on a coin flip, shows a rating dialog whose three choices update those counters and close
 * the screen; otherwise the screen closes directly. When the "from" extra equals "adpt" (case
 * ignored), every path that calls finish() first starts MyEffectScreen again, because the grid
 * there finishes itself before opening this screen. A confirmed delete also ends in the back
 * logic.
 */
package pritero.fdahb.fdskaho.screen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.Random;

import pritero.fdahb.fdskaho.MyTextView;
import pritero.fdahb.fdskaho.R;

public class ImageSharingScreen extends AppCompatActivity implements View.OnClickListener {
    private AdView adView;
    ImageView btnShare, btnDelete, btnBack, moreapps;
    Bitmap bitmap;
    ImageView displayImage;
    Dialog ratingDialog;
    MyTextView rate_nowtxt;
    MyTextView nevertxt;
    MyTextView remindmetxt;

    /**
     * Tap counts for "never" and "rate now"; onBackPressed loads them from preferences and the
     * rating dialog increments and saves them, so the dialog relies on onBackPressed having loaded
     * them first.
     */
    int showNeverCount;
    int showRateCount;
    /**
     * Stored as true after the first "rate now" tap or the third "never" tap; once true,
     * onBackPressed no longer offers the dialog.
     */
    boolean shownever = false;
    String imagePath;
    /**
     * Null when the launching intent has no "from" extra; "adpt" marks a launch from the
     * MyEffectScreen grid.
     */
    String fromSource = null;

    /**
     * Broadcasts a media scan request for the given path so the media index notices the change;
     * called after a successful delete.
     */
    private static void scanMediaFile(String photoPath, Context context) {
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri contentUri = Uri.fromFile(new File(photoPath));
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * The dialog is not cancelable, so only its three text views close it. Each runs its action 50
     * ms after the tap through a Handler posting on the main thread.
     */
    private void showRatingDialog() {
        ratingDialog = new Dialog(this);
        ratingDialog.requestWindowFeature(1);
        ratingDialog.setCancelable(false);
        ratingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ratingDialog.setContentView(R.layout.rating_layout);
        nevertxt = ratingDialog.findViewById(R.id.nevertxt);
        remindmetxt = ratingDialog.findViewById(R.id.remindmetxt);
        rate_nowtxt = ratingDialog.findViewById(R.id.rate_nowtxt);
        rate_nowtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a saved show_rate of 0 becomes 1 here, which also sets
                        // shownever and ends future prompts. Later taps store the count but leave
                        // shownever alone.
                        showRateCount++;
                        SharedPreferences.Editor editor = getSharedPreferences("apprater", 0).edit();
                        editor.putInt("show_rate", showRateCount);
                        if (showRateCount == 1) {
                            editor.putBoolean("shownever", true);
                        }
                        editor.apply();
                        ratingDialog.dismiss();
                        if (fromSource != null) {
                            if (fromSource.equalsIgnoreCase("adpt")) {
                                startActivity(new Intent(ImageSharingScreen.this, MyEffectScreen.class));
                            }
                        }
                        finish();
                        // The store page is started after finish() is called, so returning from it
                        // does not come back to this screen.
                        openPlayStore();
                    }
                }, 50);
            }
        });
        remindmetxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Changes no counters, so a later back press can offer the dialog again.
                        ratingDialog.dismiss();
                        if (fromSource != null) {
                            if (fromSource.equalsIgnoreCase("adpt")) {
                                startActivity(new Intent(ImageSharingScreen.this, MyEffectScreen.class));
                            }
                        }
                        finish();
                    }
                }, 50);
            }
        });
        nevertxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a saved show_never of 2 becomes 3 and sets shownever. Only the
                        // exact value 3 sets it.
                        showNeverCount++;
                        SharedPreferences.Editor editor = getSharedPreferences("apprater", 0).edit();
                        editor.putInt("show_never", showNeverCount);
                        if (showNeverCount == 3) {
                            editor.putBoolean("shownever", true);
                        }
                        editor.apply();
                        ratingDialog.dismiss();
                        if (fromSource != null) {
                            if (fromSource.equalsIgnoreCase("adpt")) {
                                startActivity(new Intent(ImageSharingScreen.this, MyEffectScreen.class));
                            }
                        }
                        finish();
                    }
                }, 50);
            }
        });
        ratingDialog.show();
    }


    @Override
    public void onBackPressed() {
        // Counters are read fresh on each press so that taps saved by earlier dialogs are seen.
        SharedPreferences prefs = getSharedPreferences("apprater", 0);
        showNeverCount = prefs.getInt("show_never", 0);
        showRateCount = prefs.getInt("show_rate", 0);
        shownever = prefs.getBoolean("shownever", false);

        // Randomly offer the rating dialog until the user has rated or opted out
        if (!shownever) {
            // While fewer than 5 "never" taps are stored, a random value 0–99 decides. An even
            // value (50 of the 100, e.g. 42) shows the dialog and returns, leaving its handlers to
            // close the screen. An odd value (e.g. 37) falls through to the restart check and
            // finish().
            if (showNeverCount < 5) {
                Random rand = new Random();
                int num = rand.nextInt(100);
                Log.e("num", "is " + num);
                if ((num % 2) == 0) {
                    showRatingDialog();
                    return;
                } else if (fromSource != null) {
                    if (fromSource.equalsIgnoreCase("adpt")) {
                        startActivity(new Intent(ImageSharingScreen.this, MyEffectScreen.class));
                    }

                }
            } else if (showRateCount < 2) {
                Random rand = new Random();
                int num = rand.nextInt(100);
                Log.e("num", "is " + num);
                if ((num % 2) == 0) {
                    showRatingDialog();
                    return;
                } else if (fromSource != null) {
                    if (fromSource.equalsIgnoreCase("adpt")) {
                        startActivity(new Intent(ImageSharingScreen.this, MyEffectScreen.class));
                    }

                }
            } else {
                // With 5 or more "never" taps, 2 or more "rate now" taps and shownever false, the
                // press returns without finishing, so the screen stays open.
                return;
            }
        } else if (fromSource != null) {
            if (fromSource.equalsIgnoreCase("adpt")) {
                startActivity(new Intent(ImageSharingScreen.this, MyEffectScreen.class));
            }

        }
        finish();
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            case R.id.btndisimgback:
                // The back button reuses onBackPressed, so it gets the same rating prompt logic.
                onBackPressed();
                break;

            case R.id.btndisimgshare:

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                startActivity(Intent.createChooser(intent, "Share Photo via"));
                break;

            case R.id.btndisimgdelte:
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked

                                String fileName = getIntent().getExtras().getString("imgPath");
                                String extstore = Environment.getExternalStorageDirectory().toString();
                                // Deletion uses the path read again from the launching intent,
                                // while the scan uses imagePath; both come from the same "imgPath"
                                // extra.
                                File file = new File(fileName);
                                if (file.exists())
                                    if (file.delete()) {
                                        Toast.makeText(ImageSharingScreen.this, "Delete", Toast.LENGTH_SHORT).show();
                                        scanMediaFile(imagePath, ImageSharingScreen.this);
                                    } else
                                        Log.e("-->", "file not Deleted :" + fileName);


                                // Runs whether the file was missing, deleted or not deleted, so
                                // the screen then goes through the back logic, which may show the
                                // rating dialog.
                                onBackPressed();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                dialog.cancel();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Do you want to delete image ?");

                builder.setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener);
                // The message and button views are looked up only after show(), because the dialog
                // creates them when it is shown.
                AlertDialog dialog = builder.show();

                //message text
                TextView messageText = dialog.findViewById(android.R.id.message);

                //positive button text
                TextView positiveText = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

                //negative button text
                TextView negativeText = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

                messageText.setTextSize(18);
                negativeText.setTextSize(16);
                positiveText.setTextSize(16);

                // The font is loaded from assets again each time the delete dialog opens.
                Typeface typeface = Typeface.createFromAsset(getAssets(), "apptypeface.ttf");
                messageText.setTypeface(typeface);
                positiveText.setTypeface(typeface);
                negativeText.setTypeface(typeface);

                positiveText.setTextColor(Color.parseColor("#000000"));
                negativeText.setTextColor(Color.parseColor("#000000"));

                break;


            case R.id.moreapp:
                // Opens the developer listing on the store through a VIEW intent.
                intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/developer?id=Demo Apps"));
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.previewimagescreen);

        //load Ad..
        MobileAds.initialize(this, getString(R.string.ad_App));
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        displayImage = findViewById(R.id.display_image);

        // Extras are read without a null check. If the file cannot be decoded, decodeFile returns
        // null and the ImageView shows nothing.
        Bundle extras = getIntent().getExtras();
        imagePath = extras.getString("imgPath");
        fromSource = extras.getString("from");
        bitmap = BitmapFactory.decodeFile(imagePath);

        displayImage.setImageBitmap(bitmap);

        btnShare = findViewById(R.id.btndisimgshare);
        btnDelete = findViewById(R.id.btndisimgdelte);
        btnBack = findViewById(R.id.btndisimgback);
        moreapps = (ImageView) findViewById(R.id.moreapp);

        btnShare.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        moreapps.setOnClickListener(this);
    }

    /**
     * Builds this app's store page address from its own package name.
     */
    public void openPlayStore() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));

    }

}
