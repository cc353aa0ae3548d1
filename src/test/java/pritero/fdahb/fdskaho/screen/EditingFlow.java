/*
 * Helpers for the screen tests that move through the app as a user would and read the results back
 * as pixels. open goes through AppFlow from the start screen to a 2D or 3D screen and on to
 * EffectEditingScreen. child and answer are meant to be used as a pair: child starts a screen that
 * was launched for a result, and answer returns that screen's result once it has finished. touch,
 * drag and tapItem send input, while draw, bounds and drawsIn render views into bitmaps for
 * comparison. Nearly every step ends with idle, so work posted to the main looper has run before
 * the caller makes its next assertion.
 */
package pritero.fdahb.fdskaho.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pritero.fdahb.fdskaho.AppFlow.idle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pritero.fdahb.fdskaho.AppFlow;
import pritero.fdahb.fdskaho.R;

/**
 * Test helper: reaches the editing screen the way the app does (a photo picked for the 2D or 3D
 * screen, its done tapped), runs its child screens, and touches the screen with fingers.
 */
final class EditingFlow {

    /** The colour StickerView draws the selected sticker's handles in. */
    static final int HANDLE = 0xFF3F51B5;

    private EditingFlow() {
    }

    /** Picks a photo with the start screen's 2D or 3D button, taps that screen's done, and opens the editing screen. */
    static EffectEditingScreen open(int startButton, Class<? extends Activity> effectScreen, int doneButton) throws Exception {
        // These flags are static, so they are cleared here and the flow does not depend on values
        // left by an earlier screen or test.
        Effect3D_Screen.isProcessing = false;
        EffectEditingScreen.isChildActivityOpen = false;
        // The save task's background part runs at once; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A 400x300 photo with orientation 0 is written and picked through the given start button,
        // and AppFlow returns the effect screen it opens.
        Activity effect = AppFlow.pickPhoto(startButton, AppFlow.writePhoto("photo.jpg", 400, 300, 0), effectScreen);
        idle();
        effect.findViewById(doneButton).performClick();
        idle();
        EffectEditingScreen editing = AppFlow.next(effect, EffectEditingScreen.class);
        idle();
        // Forgets the screens started so far (the gallery pick among them).
        while (shadowOf(editing).getNextStartedActivity() != null) {
        }
        return editing;
    }

    /**
     * Reaches the editing screen through the 2D button, Effect2DScreen and that screen's done
     * button.
     */
    static EffectEditingScreen from2D() throws Exception {
        return open(R.id.btn2d, Effect2DScreen.class, R.id.btneffect2ddone);
    }

    /** Taps a view that starts a screen for a result, checks the request code, and starts that screen. */
    static <T extends Activity> T child(Activity from, View button, Class<T> type, int requestCode) {
        button.performClick();
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // A different request code fails the test here, before the child screen is built.
        assertEquals(requestCode, started.requestCode);
        // The child is built from the recorded intent, so it sees the extras the parent sent, and
        // setup takes it through to resumed.
        T child = Robolectric.buildActivity(type, started.intent).setup().get();
        idle();
        return child;
    }

    /** Hands the finished child's result back to the screen that started it. */
    static void answer(Activity from, Activity child) {
        // The child must already have set its result. Its own intent, result code and result data
        // are delivered to the parent, which then handles them.
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Adds a text box through the text screen, with its default colour and font. */
    static EffectEditingScreen.EditableText addText(EffectEditingScreen editing, String text) {
        // The text button must start TypefaceScreen with request code 101.
        TypefaceScreen typeface = child(editing, editing.findViewById(R.id.btntext), TypefaceScreen.class, 101);
        ((EditText) typeface.findViewById(R.id.addeditext)).setText(text);
        typeface.findViewById(R.id.btntypedone).performClick();
        answer(editing, typeface);
        // The new box is read from the static selectedText, which the editing screen sets when it
        // handles the result.
        return EffectEditingScreen.selectedText;
    }

    /** Taps the item at a position of a list, on the view with the given id. */
    static void tapItem(Activity screen, int listId, int position, int viewId) {
        idle();
        RecyclerView list = screen.findViewById(listId);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // position has to be on screen already.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        idle();
    }

    /** Screen coordinates of a view's centre. */
    static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** Sends a touch event to the screen, one finger for each (x, y) pair, in screen coordinates. */
    static void touch(Activity screen, int action, float... xy) {
        // The event is recycled right after dispatch, so the screen's handlers must not keep it.
        MotionEvent event = AppFlow.event(action, xy);
        screen.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** One finger down at (x, y), moved by (dx, dy), and lifted. */
    static void drag(Activity screen, float x, float y, float dx, float dy) {
        // Only one move is sent, so the whole offset (dx, dy) arrives in a single step.
        touch(screen, MotionEvent.ACTION_DOWN, x, y);
        touch(screen, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(screen, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** Whether the text view draws its text in the font of the asset. */
    static boolean drawsIn(TextView view, String fontAsset) {
        // Both fonts draw "Ag" and the bitmaps are compared pixel for pixel, so two typefaces that
        // draw identically count as the same.
        return sample(view.getTypeface()).sameAs(sample(Typeface.createFromAsset(view.getContext().getAssets(), fontAsset)));
    }

    private static Bitmap sample(Typeface typeface) {
        // At size 40 with the baseline at 45, "Ag" fits inside 120x60, so both samples hold the
        // whole text.
        Bitmap bitmap = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(40);
        new Canvas(bitmap).drawText("Ag", 10, 45, paint);
        return bitmap;
    }

    /** The view as drawn. */
    static Bitmap draw(View view) {
        // The view must already have a size: Bitmap.createBitmap rejects a width or height of
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The bounds of the opaque pixels of the drawn view that are (or, with !is, are not) the colour. */
    static Rect bounds(View view, int color, boolean is) {
        Bitmap bitmap = draw(view);
        // The rectangle starts inside out, so the first match sets all four sides. If nothing
        // matches, it stays empty.
        Rect found = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                // pixel >>> 24 is the alpha, so only fully opaque pixels count, and edges that are
                // partly transparent are left out. When is is true the colour must match exactly.
                if (pixel >>> 24 == 0xFF && (pixel == color) == is) {
                    // Right and bottom are exclusive. A single match at (5, 7) gives (5, 7, 6, 8),
                    // which is 1 px wide.
                    found.set(Math.min(found.left, x), Math.min(found.top, y), Math.max(found.right, x + 1), Math.max(found.bottom, y + 1));
                }
            }
        }
        return found;
    }
}
