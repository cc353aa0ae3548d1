/*
 * Robolectric tests that drive StartingScreen by clicks and simulated results, then check which
 * screen opens and what it is handed. Most tests click a button, take the picker intent from the
 * ShadowActivity, and return a chosen image with receiveResult. They then read the next started
 * intent and check its target class and the path passed in the "fc_isFromMain" extra.
 * GalleryProvider, registered under authority "media", answers content URIs the way a gallery
 * would. ShadowActivity keeps two queues: activities started for a result, and all started
 * activities. A picker launch lands in both, and each getNext call removes an entry from its own
 * queue, so the order of reads matters.
 */
package pritero.fdahb.fdskaho.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pritero.fdahb.fdskaho.AppFlow;
import pritero.fdahb.fdskaho.R;

@RunWith(RobolectricTestRunner.class)
public class StartingScreenTest {

    /**
     * Answers a gallery query with one row whose "_data" column holds the file's path; item 0's row
     * has no "_data" column.
     */
    public static class GalleryProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query builds a fresh one-row cursor and ignores projection, selection and sort
            // order. Only the last path segment picks the second column's name.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "0".equals(uri.getLastPathSegment()) ? "title" : "_data"});
            // For ".../media/42" the row is [1, "/sdcard/DCIM/42.jpg"] under columns _id and
            // _data.
            cursor.addRow(new Object[]{1, "/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Runs one full pick from a fresh screen: click the button, check that an image picker was
     * asked for, and answer it with the given URI. Then check which screen opened and return the
     * path extra it received.
     */
    private static String pickAndGetPath(int button, Uri picked, Class<?> expected) {
        StartingScreen start = AppFlow.launch();
        start.findViewById(button).performClick();
        ShadowActivity shadow = shadowOf(start);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // receiveResult finds the request code through the pick intent and delivers RESULT_OK with
        // the URI as data, as a gallery app would.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent opened = shadow.getNextStartedActivity();
        assertEquals(expected.getName(), opened.getComponent().getClassName());
        // The path extra; null if the opened screen was given none.
        return opened.getStringExtra("fc_isFromMain");
    }

    @Test
    public void twoDButtonPicksAPhotoAndOpensTheFrameScreen() {
        // A file URI holds its path directly, so the path part comes through unchanged.
        assertEquals("/data/photo.jpg", pickAndGetPath(R.id.btn2d, Uri.parse("file:///data/photo.jpg"), Effect2DScreen.class));
    }

    @Test
    public void threeDButtonResolvesTheGalleryPathAndOpensTheEffectScreen() {
        Robolectric.setupContentProvider(GalleryProvider.class, "media");
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // Segment "42" yields the _data value "/sdcard/DCIM/42.jpg", which must arrive untouched
        // at Effect3D_Screen.
        assertEquals("/sdcard/DCIM/42.jpg", pickAndGetPath(R.id.btn3d, picked, Effect3D_Screen.class));
    }

    @Test
    public void withoutPermissionTheButtonAsksAndTheGrantOpensThePicker() {
        // Built directly rather than through AppFlow.launch(), and the assertions below expect the
        // click to take the permission-request path.
        StartingScreen start = Robolectric.buildActivity(StartingScreen.class).setup().get();
        start.findViewById(R.id.btn2d).performClick();
        ShadowActivity shadow = shadowOf(start);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", request.requestedPermissions[0]);
        // The click starts exactly one activity for result, with code 1, and no picker yet.
        assertEquals(1, shadow.getNextStartedActivityForResult().requestCode);
        assertNull(shadow.getNextStartedActivityForResult());

        // 0 is PackageManager.PERMISSION_GRANTED. A grant under code 2 opens the picker with
        // request code 6, and a grant under code 3 opens MyEffectScreen.
        start.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{0});
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(6, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        start.onRequestPermissionsResult(3, request.requestedPermissions, new int[]{0});
        assertEquals(MyEffectScreen.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // A denial opens nothing.
        shadow.clearNextStartedActivities();
        // -1 is PackageManager.PERMISSION_DENIED; denials under codes 1 to 3 must start nothing at
        // all.
        for (int code = 1; code <= 3; code++) {
            start.onRequestPermissionsResult(code, request.requestedPermissions, new int[]{-1});
        }
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void aPickWhosePathCannotBeReadShowsAToastAndOpensNothing() {
        Robolectric.setupContentProvider(GalleryProvider.class, "media");
        StartingScreen start = AppFlow.launch();
        ShadowActivity shadow = shadowOf(start);
        // Both buttons run on one activity, so each round must drain both queues before the next.
        for (int button : new int[]{R.id.btn2d, R.id.btn3d}) {
            start.findViewById(button).performClick();
            ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
            // The picker launch also sits in the plain started queue. It is removed here so that
            // the null check at the end of the round sees only what the result opened.
            assertEquals(Intent.ACTION_PICK, shadow.getNextStartedActivity().getAction());
            // Item 0's row has no "_data" column, so no path can be read from it.
            shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/0")));
            assertEquals("Load Image failed. Try again", ShadowToast.getTextOfLatestToast());
            assertNull(shadow.getNextStartedActivity());
        }
    }

    @Test
    public void aCancelledPickOpensNothing() {
        StartingScreen start = AppFlow.launch();
        start.findViewById(R.id.btn2d).performClick();
        ShadowActivity shadow = shadowOf(start);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // A cancelled pick carries no data intent.
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // Only the picker itself was started; no screen opened after the cancel.
        assertEquals(Intent.ACTION_PICK, shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void creationsButtonOpensMyCreations() {
        StartingScreen start = AppFlow.launch();
        start.findViewById(R.id.btncreation).performClick();
        assertEquals(MyEffectScreen.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the overflow popup, taps one row in it and returns the intent that tap started. It
     * reads the activity's popupWindow field directly, so that field must be set by the popup
     * button's click.
     */
    private static Intent tapMenuRow(StartingScreen start, int row) {
        start.findViewById(R.id.popupbtn).performClick();
        PopupWindow popup = start.popupWindow;
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(row).performClick();
        // Tapping a row must dismiss the popup before the next row can be tapped.
        assertFalse(popup.isShowing());
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void menuRowsOpenTheStorePagePrivacyPolicyAndShareChooser() {
        StartingScreen start = AppFlow.launch();
        Intent rate = tapMenuRow(start, R.id.rateus_ly);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=pritero.fdahb.fdskaho", rate.getDataString());

        Intent privacy = tapMenuRow(start, R.id.privacypolicy_ly);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://privacy-policy.example", privacy.getDataString());

        Intent chooser = tapMenuRow(start, R.id.shareapp_ly);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(start.getString(R.string.app_name)));
    }

    @Test
    public void backAsksBeforeExitingNoStaysAndYesFinishes() {
        StartingScreen start = AppFlow.launch();
        start.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to exit ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The labels run against the button roles: the positive button reads "No" and keeps the
        // screen, and the negative one reads "Yes" and finishes it.
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        assertFalse(dialog.isShowing());
        assertFalse(start.isFinishing());

        start.onBackPressed();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppFlow.idle();
        assertTrue(start.isFinishing());
    }
}
