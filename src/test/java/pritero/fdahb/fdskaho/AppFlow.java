/*
 * Static helpers shared by the Robolectric tests: writing a test photo, launching the start screen
 * and following the intents it starts, pumping the main looper, comparing colours and building
 * multi-finger MotionEvents. pickPhoto chains launch and next and answers the gallery request with
 * a file Uri, so the app reads the photo writePhoto made. Every activity is built through setup,
 * so it is created, started and resumed before a test touches its views.
 */
package pritero.fdahb.fdskaho;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import pritero.fdahb.fdskaho.screen.StartingScreen;

/**
 * Test helper: walks the app the way a user does, from the launched StartingScreen to the screen
 * each job runs on, and makes the photos the user picks.
 */
public final class AppFlow {

    private AppFlow() {
    }

    /**
     * Writes a JPEG of width×height whose four quadrants are red, green, blue and yellow (top-left,
     * top-right, bottom-left, bottom-right), with the given EXIF orientation (0 for none).
     */
    public static File writePhoto(String name, int width, int height, int orientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            // Quadrant i sits in column i % 2 and row i / 2; for 600×800, i = 3 (yellow) starts at
            // (300, 400). With an odd width or height the last column or row stays unpainted.
            int left = (i % 2) * width / 2;
            int top = (i / 2) * height / 2;
            canvas.drawRect(left, top, left + width / 2, top + height / 2, paint);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Only the tag is written; the pixels stay unrotated, and the tag tells how to turn them.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    /** Launches StartingScreen as the launcher does, with storage permission already granted. */
    public static StartingScreen launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the permission holds from its creation on.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        return Robolectric.buildActivity(StartingScreen.class).setup().get();
    }

    /**
     * From the start screen, taps the 2D or 3D button, answers the gallery pick with the photo, and
     * starts the screen StartingScreen asked for with the intent it built. Returns that screen.
     */
    public static <T extends Activity> T pickPhoto(int buttonId, File photo, Class<T> expected) {
        StartingScreen start = launch();
        start.findViewById(buttonId).performClick();
        ShadowActivity shadow = shadowOf(start);
        // The click must have started an activity for result, or this is null and the helper
        // throws; its intent is echoed back with RESULT_OK and the photo's Uri, as a gallery would
        // answer.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return next(start, expected);
    }

    /** Starts the activity that from last started, which must be of the expected class. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class name of the intent's component shows which screen was meant; a null intent
        // means the activity started nothing.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (20 s at most), letting background threads run. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms; the final assert fails the test if the deadline passes with the
        // condition still false.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Asserts that two colours differ by less than 24 in each channel (JPEG and scaling blur them). */
    public static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            // Checks the four 8-bit channels from the low byte up: blue, green, red, alpha. For
            // example 0xFFFF0000 against 0xFFE81005 differs by 23, 16 and 5 and passes.
            int difference = ((expected >>> shift) & 0xff) - ((actual >>> shift) & 0xff);
            assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected), Math.abs(difference) < 24);
        }
    }

    /** A touch-screen event of the given action with one finger per {x, y} pair. */
    public static MotionEvent event(int action, float... xy) {
        // An odd count of coordinates drops the last one. Pointer ids equal indices, and for
        // POINTER_DOWN and POINTER_UP the caller puts the pointer index into the action's upper
        // bits, e.g. ACTION_POINTER_DOWN | (1 << 8) for the second finger.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = xy[2 * i];
            points[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, fingers, points, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
