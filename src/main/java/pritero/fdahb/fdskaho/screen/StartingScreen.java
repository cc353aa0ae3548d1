/*
 * Serves as the home screen: it shows a banner ad, lets the user pick a gallery image for a 2D or
 * 3D effect screen, opens a creations screen, and offers rate, share and privacy links from a
 * popup. On API 23 and up, each of the three main actions first calls requestStoragePermission. If
 * that returns false the action stops, and onRequestPermissionsResult restarts it from the same
 * request code. Picks use result codes 5 and 6, and onActivityResult turns the returned URI into a
 * file path with getImagePath, falling back to getDataColumnPath. The popup rows share onClick
 * with the main buttons and dismiss the stored popupWindow.
 */
package pritero.fdahb.fdskaho.screen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import pritero.fdahb.fdskaho.R;

/**
 * Acts as click listener for its own four buttons and for the three rows inside the popup, so
 * every tap is routed through the single onClick switch.
 */
public class StartingScreen extends AppCompatActivity implements View.OnClickListener {

    ImageView popupButton;
    /**
     * Rows of the popup layout; they are assigned only when the popup button is tapped, not in
     * onCreate.
     */
    LinearLayout rateUsLayout;
    LinearLayout shareLayout;
    LinearLayout privacyLayout;

    ImageView twoDButton;
    ImageView threeDButton;
    ImageView creationButton;

    private AdView adView;
    /**
     * Created anew on each popup-button tap; the three popup-row cases in onClick dismiss
     * whichever instance was last stored here, so they depend on the popup having been shown
     * first.
     */
    PopupWindow popupWindow;

    /**
     * Fallback lookup: asks the content provider for only the "_data" column and reads it from the
     * first row. getColumnIndexOrThrow throws when the column is absent, and a null cursor also
     * ends in an exception; either one reaches the inner catch in onActivityResult, which then
     * shows the failure toast.
     */
    public static String getDataColumnPath(Context context, Uri uri) {
        String[] projection = new String[]{"_data"};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow("_data");
        cursor.moveToFirst();
        String path = cursor.getString(columnIndex);
        cursor.close();
        return path;
    }

    /**
     * Primary lookup: queries all columns and reads "_data" from the first row. A null cursor
     * returns the URI's own path instead, so a URI the resolver cannot query still yields a
     * string. Any exception thrown while reading is left to onActivityResult, which then retries
     * with getDataColumnPath.
     */
    public static String getImagePath(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex("_data"));
        cursor.close();
        return path;
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The positive button reads "No" and only cancels the dialog, while the negative button
        // reads "Yes" and finishes the activity; both share this one listener and are told apart
        // by which.
        DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        StartingScreen.this.finish();
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.cancel();
                        return;
                    default:
                        return;
                }
            }
        };
        AlertDialog alertDialog = builder.setMessage("Are you sure to exit ?").setPositiveButton("No", exitListener).setNegativeButton("Yes", exitListener).show();
        // Styling has to come after show(), because the dialog's message view and buttons are only
        // created once it is shown; before that getButton returns null.
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // The font is loaded from assets each time the dialog opens and is applied to the message
        // and both buttons, with black button text.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "apptypeface.ttf");
        messageText.setTypeface(typeface);
        positiveButton.setTypeface(typeface);
        negativeButton.setTypeface(typeface);
        messageText.setTextSize(18.0f);
        negativeButton.setTextSize(16.0f);
        positiveButton.setTextSize(16.0f);
        positiveButton.setTextColor(Color.parseColor("#000000"));
        negativeButton.setTextColor(Color.parseColor("#000000"));
    }

    /**
     * Returns true when storage write permission is already held (state 0 means granted), so the
     * caller can go on at once. Otherwise it starts an asynchronous request under requestCode
     * and returns false. The action then resumes in onRequestPermissionsResult, which maps codes
     * 1, 2 and 3 to the 2D pick, the 3D pick and the creations screen.
     */
    boolean requestStoragePermission(int requestCode) {
        int permissionState = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        List neededPermissions = new ArrayList();
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            neededPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (neededPermissions.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, (String[]) neededPermissions.toArray(new String[neededPermissions.size()]), requestCode);
        return false;
    }

    /**
     * Only gallery picks launched by onClick or onRequestPermissionsResult arrive here; a result
     * without an intent is dropped before any path lookup.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick does nothing.
        if (resultCode == RESULT_OK) {
            String imagePath = null;
            Intent effectIntent;
            // 5: image picked for the 2D effect, 6: image picked for the 3D effect
            switch (requestCode) {
                case 5:
                    if (intent == null) {
                        return;
                    }
                    // The path lookup tries the full-projection query first and falls back to the
                    // "_data"-only query if it throws. If both fail, a toast is shown and nothing
                    // opens; otherwise the effect screen receives the path under "fc_isFromMain".
                    Uri data = intent.getData();
                    try {
                        imagePath = getImagePath(getApplicationContext(), data);
                    } catch (Exception e) {
                        try {
                            imagePath = getDataColumnPath(getApplicationContext(), data);
                        } catch (Exception fallbackError) {
                            Toast.makeText(getApplicationContext(), "Load Image failed. Try again", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // If the effect screen cannot be started, the error is only logged and the
                    // user sees no message.
                    try {
                        effectIntent = new Intent(this, Effect2DScreen.class);
                        effectIntent.putExtra("fc_isFromMain", imagePath);
                        startActivity(effectIntent);
                        return;
                    } catch (Exception e) {
                        Log.e("err1", e.getMessage() + "-");
                        return;
                    }
                // Mirrors case 5 step by step; it differs only in opening Effect3D_Screen, which
                // gets the path under the same extra key.
                case 6:
                    if (intent == null) {
                        return;
                    }
                    Uri data2 = intent.getData();
                    try {
                        imagePath = getImagePath(getApplicationContext(), data2);
                    } catch (Exception e) {
                        try {
                            imagePath = getDataColumnPath(getApplicationContext(), data2);
                        } catch (Exception fallbackError) {
                            Toast.makeText(getApplicationContext(), "Load Image failed. Try again", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    try {
                        effectIntent = new Intent(this, Effect3D_Screen.class);
                        effectIntent.putExtra("fc_isFromMain", imagePath);
                        startActivity(effectIntent);
                        return;
                    } catch (Exception e) {
                        Log.e("err1", e.getMessage() + "-");
                        return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * Back never leaves directly; it opens the confirmation dialog, and only that dialog's "Yes"
     * button finishes the activity.
     */
    public void onBackPressed() {
        showExitDialog();
    }

    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn2d:
                // On API 23 and above the pick starts only if requestStoragePermission returns
                // true at once; otherwise this returns, and after a grant
                // onRequestPermissionsResult opens the same picker with code 5. Below 23 no
                // permission check runs.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (requestStoragePermission(1)) {
                        intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    } else {
                        return;
                    }
                }
                intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, 5);
                return;
            case R.id.btn3d:
                // Same gate as the 2D button, but with permission code 2 and result code 6, so the
                // pick lands in the 3D branch.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (requestStoragePermission(2)) {
                        intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    } else {
                        return;
                    }
                }
                intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, 6);
                return;
            case R.id.btncreation:
                // Opens the creations screen directly below API 23; otherwise only once permission
                // code 3 is granted, either already or later through onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT < 23) {
                    intent = new Intent(this, MyEffectScreen.class);
                    startActivity(intent);
                    return;
                } else if (requestStoragePermission(3)) {
                    intent = new Intent(this, MyEffectScreen.class);
                    startActivity(intent);
                    return;
                } else {
                    return;
                }
            case R.id.popupbtn:
                // A new popup is built for each tap and kept in popupWindow so the row cases below
                // can dismiss it. The empty BitmapDrawable background, together with focusable and
                // outside-touchable, lets a tap outside the popup or the back key close it.
                popupWindow = new PopupWindow(this);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                View layout = getLayoutInflater().inflate(R.layout.privacy_data, null);
                popupWindow.setContentView(layout);

                rateUsLayout = layout.findViewById(R.id.rateus_ly);
                shareLayout = layout.findViewById(R.id.shareapp_ly);
                privacyLayout = layout.findViewById(R.id.privacypolicy_ly);

                // The rows report to this same listener, so their taps come back into this switch
                // under their own ids.
                shareLayout.setOnClickListener(this);
                privacyLayout.setOnClickListener(this);
                rateUsLayout.setOnClickListener(this);

                popupWindow.setFocusable(true);

                popupWindow.setOutsideTouchable(true);
                // Anchored under the tapped button and shifted 15 pixels further down.
                popupWindow.showAsDropDown(v, 0, 15);

                break;
            case R.id.privacypolicy_ly:
                // Each popup row first closes the popup, then hands off to another app; here a
                // browser view of the privacy page.
                popupWindow.dismiss();
                intent = new Intent("android.intent.action.VIEW", Uri.parse("https://privacy-policy.example"));
                startActivity(intent);
                return;
            case R.id.rateus_ly:
                popupWindow.dismiss();
                // The store link is built from this app's package name, so it points at the
                // installed app's own listing.
                intent = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
                return;
            case R.id.shareapp_ly:
                popupWindow.dismiss();
                // Shares plain text naming the app, from the app_name string, plus the same
                // package-based store link, through a system chooser titled "Share using".
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", "Try this awesome application " + getResources().getString(R.string.app_name) + " .click the link to download now http://play.google.com/store/apps/details?id=" + getPackageName());
                intent = Intent.createChooser(shareIntent, "Share using");
                startActivity(intent);
                return;

            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startingscreen);
        // The ads SDK is initialised with the app id from resources before the banner request is
        // made.
        MobileAds.initialize(this, getString(R.string.ad_App));

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        this.twoDButton = (ImageView) findViewById(R.id.btn2d);
        this.threeDButton = (ImageView) findViewById(R.id.btn3d);
        this.creationButton = (ImageView) findViewById(R.id.btncreation);
        this.popupButton = (ImageView) findViewById(R.id.popupbtn);


        // Each main button reports to this activity, so all taps are handled in onClick.
        this.twoDButton.setOnClickListener(this);
        this.threeDButton.setOnClickListener(this);
        this.creationButton.setOnClickListener(this);
        this.popupButton.setOnClickListener(this);
    }

    /**
     * Resumes the action that requestStoragePermission deferred. The request code selects which
     * action: 1 is the 2D pick, 2 is the 3D pick, 3 opens the creations screen. A denial does
     * nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty results array, which occurs when the request is interrupted, is treated the
        // same as a denial.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Intent intent;
        switch (requestCode) {
            case 1:
                // Codes 1 and 2 open the same pickers onClick would have started, with result
                // codes 5 and 6, so the chosen image flows into onActivityResult as usual.
                intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, 5);
                return;
            case 2:
                intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, 6);
                return;
            case 3:
                startActivity(new Intent(this, MyEffectScreen.class));
                return;
            default:
                return;
        }
    }
}
