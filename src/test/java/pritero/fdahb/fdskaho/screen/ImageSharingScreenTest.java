/*
 * Opens ImageSharingScreen with the intent My creations sends on a thumbnail tap, reusing
 * MyEffectScreenTest's helpers to save pictures and open the grid. It then checks the shown
 * picture, sharing, deletion, the store link and back. Back depends on the counters in the
 * apprater preferences and on a random number the screen logs under the tag num. So the tests read
 * that log to learn which branch ran, and read the preferences to check what each dialog choice
 * stored. Robolectric gives each test fresh preferences, so an empty map means nothing was
 * written.
 */
package pritero.fdahb.fdskaho.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import pritero.fdahb.fdskaho.AppFlow;
import pritero.fdahb.fdskaho.R;

@RunWith(RobolectricTestRunner.class)
public class ImageSharingScreenTest {

    /** Opens My creations and taps the first thumbnail; returns the intent the tap sent. */
    private static Intent tapFirstThumbnail() throws Exception {
        MyEffectScreen grid = MyEffectScreenTest.openMyCreations();
        MyEffectScreenTest.thumb(grid, 0).performClick();
        return shadowOf(grid).getNextStartedActivity();
    }

    private static ImageSharingScreen open(Intent intent) {
        // setup drives the activity through create, start and resume, so its views exist and it is
        // showing.
        return Robolectric.buildActivity(ImageSharingScreen.class, intent).setup().get();
    }

    private static SharedPreferences rater() {
        // Mode 0 is MODE_PRIVATE; this is the file whose show_rate, show_never and shownever keys
        // the screen updates.
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
    }

    private static String nextStarted(ImageSharingScreen screen) {
        // Each call takes the next started intent off the shadow's queue, so consecutive calls
        // read starts in order: explicit intents give their class name, others their data string,
        // and null means none is left.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    /**
     * Presses the back button on fresh sharing screens opened with the intent (from My creations)
     * until one shows the rating dialog. Whether it does comes from new Random() in onBackPressed,
     * which no test can fix, so every press is checked against the number it logged: an even one
     * shows the dialog, an odd one closes the screen and reopens My creations. Forty odd numbers
     * in a row (a chance of 1 in 2^40) fail.
     */
    private static ImageSharingScreen backUntilRatingDialog(Intent intent) {
        for (int press = 0; press < 40; press++) {
            ImageSharingScreen screen = open(intent);
            // Log count before the press, so the entry this press writes sits at index drawn.
            int drawn = ShadowLog.getLogsForTag("num").size();
            screen.findViewById(R.id.btndisimgback).performClick();
            List<ShadowLog.LogItem> draws = ShadowLog.getLogsForTag("num");
            assertEquals(drawn + 1, draws.size());
            // The number follows the first three characters of the logged message.
            boolean even = Integer.parseInt(draws.get(drawn).msg.substring(3)) % 2 == 0;
            // ratingDialog is null when no dialog was built, hence the null check before
            // isShowing.
            assertEquals(even, screen.ratingDialog != null && screen.ratingDialog.isShowing());
            assertEquals(even ? null : MyEffectScreen.class.getName(), nextStarted(screen));
            assertEquals(!even, screen.isFinishing());
            if (even) {
                return screen;
            }
        }
        throw new AssertionError("back never offered the rating dialog");
    }

    /** Taps a rating dialog option and lets its 50 ms delay pass. */
    private static void choose(ImageSharingScreen screen, int option) {
        screen.ratingDialog.findViewById(option).performClick();
        // idleFor runs the main looper tasks due within 50 ms, which includes the option's delayed
        // action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(screen.ratingDialog.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void showsThePictureTappedInMyCreations() throws Exception {
        MyEffectScreenTest.savePicture("one.jpg");
        Bitmap shown = ((BitmapDrawable) open(tapFirstThumbnail()).displayImage.getDrawable()).getBitmap();
        // savePicture writes a 120 by 160 picture.
        assertEquals(120, shown.getWidth());
        assertEquals(160, shown.getHeight());
        int bottomRight = shown.getPixel(119, 159);
        // The bottom-right quadrant is yellow: high red and green, low blue, with thresholds loose
        // enough for JPEG drift.
        assertTrue(Color.red(bottomRight) > 200 && Color.green(bottomRight) > 200 && Color.blue(bottomRight) < 60);
    }

    @Test
    public void shareOpensAChooserSendingThePictureAsAnImage() throws Exception {
        File picture = MyEffectScreenTest.savePicture("one.jpg");
        ImageSharingScreen screen = open(tapFirstThumbnail());
        screen.findViewById(R.id.btndisimgshare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAsksNoKeepsThePictureYesDeletesItRescansAndGoesBack() throws Exception {
        File picture = MyEffectScreenTest.savePicture("one.jpg");
        // With shownever true the screen never offers the rating dialog, as the end of the never
        // test shows, so closing here does not hang on the random draw.
        rater().edit().putBoolean("shownever", true).apply();
        ImageSharingScreen screen = open(tapFirstThumbnail());

        screen.findViewById(R.id.btndisimgdelte).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to delete image ?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // No only closes the question: the file and the screen both stay.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppFlow.idle();
        assertFalse(ask.isShowing());
        assertTrue(picture.exists());
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.btndisimgdelte).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        assertFalse(picture.exists());
        assertEquals("Delete", ShadowToast.getTextOfLatestToast());
        // Yes deletes the file, toasts Delete, broadcasts a media scan for its Uri and closes the
        // screen.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        assertEquals(Uri.fromFile(picture), scan.getData());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void moreAppsOpensTheStoreLink() throws Exception {
        MyEffectScreenTest.savePicture("one.jpg");
        ImageSharingScreen screen = open(tapFirstThumbnail());
        screen.findViewById(R.id.moreapp).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Demo Apps", store.getDataString());
    }

    @Test
    public void backOffersTheRatingDialogWhenTheDrawIsEven() throws Exception {
        MyEffectScreenTest.savePicture("one.jpg");
        ImageSharingScreen screen = backUntilRatingDialog(tapFirstThumbnail());
        // The dialog cannot be cancelled, and merely showing it stores nothing.
        assertFalse(shadowOf(screen.ratingDialog).isCancelable());
        assertTrue(rater().getAll().isEmpty());
    }

    @Test
    public void rateNowStoresTheRatingReturnsToMyCreationsAndOpensTheStorePage() throws Exception {
        MyEffectScreenTest.savePicture("one.jpg");
        ImageSharingScreen screen = backUntilRatingDialog(tapFirstThumbnail());
        choose(screen, R.id.rate_nowtxt);
        assertEquals(1, rater().getInt("show_rate", 0));
        assertTrue(rater().getBoolean("shownever", false));
        // Rate now starts the store page first and My creations second; it stores show_rate 1 and
        // shownever true, so back offers no more dialogs.
        assertEquals("http://play.google.com/store/apps/details?id=pritero.fdahb.fdskaho", nextStarted(screen));
        assertEquals(MyEffectScreen.class.getName(), nextStarted(screen));
    }

    @Test
    public void remindMeLaterStoresNothingAndReturnsToMyCreations() throws Exception {
        MyEffectScreenTest.savePicture("one.jpg");
        ImageSharingScreen screen = backUntilRatingDialog(tapFirstThumbnail());
        choose(screen, R.id.remindmetxt);
        // Remind me later writes nothing and starts only My creations.
        assertTrue(rater().getAll().isEmpty());
        assertEquals(MyEffectScreen.class.getName(), nextStarted(screen));
        assertNull(nextStarted(screen));
    }

    @Test
    public void neverCountsUpAndTheThirdStopsTheDialog() throws Exception {
        MyEffectScreenTest.savePicture("one.jpg");
        // The same intent opens each fresh screen, since every choice finishes the screen it was
        // made on.
        Intent intent = tapFirstThumbnail();
        for (int never = 1; never <= 3; never++) {
            ImageSharingScreen screen = backUntilRatingDialog(intent);
            choose(screen, R.id.nevertxt);
            // Each never adds one to show_never; only the third sets shownever.
            assertEquals(never, rater().getInt("show_never", 0));
            assertEquals(never == 3, rater().getBoolean("shownever", false));
            assertEquals(MyEffectScreen.class.getName(), nextStarted(screen));
        }
        ImageSharingScreen screen = open(intent);
        int drawn = ShadowLog.getLogsForTag("num").size();
        // With shownever set, back draws no number, builds no dialog and goes straight to My
        // creations.
        screen.onBackPressed();
        assertEquals(drawn, ShadowLog.getLogsForTag("num").size());
        assertNull(screen.ratingDialog);
        assertTrue(screen.isFinishing());
        assertEquals(MyEffectScreen.class.getName(), nextStarted(screen));
    }

    @Test
    public void afterFiveNeversBackOffersTheDialogOnlyWhileRatedFewerThanTwice() throws Exception {
        MyEffectScreenTest.savePicture("one.jpg");
        Intent intent = tapFirstThumbnail();
        // With show_never 5 and show_rate 2, back does nothing at all: no number drawn, nothing
        // started, the screen stays open.
        rater().edit().putInt("show_never", 5).putInt("show_rate", 2).apply();
        ImageSharingScreen screen = open(intent);
        screen.onBackPressed();
        assertTrue(ShadowLog.getLogsForTag("num").isEmpty());
        assertNull(screen.ratingDialog);
        assertFalse(screen.isFinishing());
        assertNull(nextStarted(screen));

        // Lowering show_rate to 1 brings the dialog back under the random draw.
        rater().edit().putInt("show_rate", 1).apply();
        backUntilRatingDialog(intent);
    }

    @Test
    public void onlyScreensOpenedFromMyCreationsReturnThereAndTheGridDropsADeletedPicture() throws Exception {
        File a = MyEffectScreenTest.savePicture("a.jpg");
        File b = MyEffectScreenTest.savePicture("b.jpg");
        // shownever takes the random draw out of both backs below.
        rater().edit().putBoolean("shownever", true).apply();
        Intent fromGrid = tapFirstThumbnail();
        // Which picture the first thumbnail holds follows the folder listing order, so the kept
        // one is whichever was not tapped.
        File kept = fromGrid.getStringExtra("imgPath").equals(a.getPath()) ? b : a;
        ImageSharingScreen screen = open(fromGrid);
        screen.findViewById(R.id.btndisimgdelte).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        // After the delete the screen starts My creations, whose reloaded grid lists only the kept
        // picture.
        MyEffectScreen grid = MyEffectScreenTest.loaded(AppFlow.next(screen, MyEffectScreen.class));
        assertEquals(Arrays.asList(kept.getPath()), MyEffectScreenTest.listed(grid));

        // The editing screen's done sends the path only.
        Intent fromEditing = new Intent(RuntimeEnvironment.getApplication(), ImageSharingScreen.class).putExtra("imgPath", kept.getPath());
        screen = open(fromEditing);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertNull(nextStarted(screen));
    }
}
