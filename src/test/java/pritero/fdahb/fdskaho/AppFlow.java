package pritero.fdahb.fdskaho;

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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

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
            int left = (i % 2) * width / 2;
            int top = (i / 2) * height / 2;
            canvas.drawRect(left, top, left + width / 2, top + height / 2, paint);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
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
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return next(start, expected);
    }

    /** Starts the activity that from last started, which must be of the expected class. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
