/*
 * Tests the 2D frame screen end to end. It covers opening on the frame named by
 * EffectEditingScreen.effectCode, the strip of 30 thumbnails and switching between frames, and
 * recolouring through the colour picker. It also covers capturing on done, resetting on back, and
 * decoding with scaling and EXIF rotation. Screens are opened through AppFlow.pickPhoto, as the
 * start screen opens them. The statics effectCode, selectedColor and resultBitmap carry state from
 * one screen to the next, so they are reset before each test. The helpers check that the shown
 * fragment, its container and the highlighted thumbnail all agree.
 */
package pritero.fdahb.fdskaho.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pritero.fdahb.fdskaho.AppFlow.assertColor;
import static pritero.fdahb.fdskaho.AppFlow.idle;
import static pritero.fdahb.fdskaho.AppFlow.waitFor;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import pritero.fdahb.fdskaho.AppFlow;
import pritero.fdahb.fdskaho.R;

@RunWith(RobolectricTestRunner.class)
public class Effect2DScreenTest {

    /**
     * This is the colour that the back and done buttons restore, as the tests below check, and
     * that each test starts from.
     */
    private static final int DEFAULT_COLOR = -10724517;

    @Before
    public void resetStatics() {
        // These are statics and would keep values from earlier tests in the same process, so each
        // test resets them.
        EffectEditingScreen.effectCode = 0;
        Effect2DScreen.selectedColor = DEFAULT_COLOR;
        Effect2DScreen.resultBitmap = null;
    }

    /** Opens the screen as the app does: start screen, 2D button, the picked photo. */
    static Effect2DScreen open(File photo) {
        Effect2DScreen screen = AppFlow.pickPhoto(R.id.btn2d, photo, Effect2DScreen.class);
        idle();
        return screen;
    }

    static File photo() throws Exception {
        return AppFlow.writePhoto("photo.jpg", 600, 800, 0);
    }

    /** The thumbnail of the given row, scrolled into view. */
    static ImageView thumb(Effect2DScreen screen, int index) {
        // The row has to be scrolled into view first, because a view holder exists only for
        // laid-out rows.
        screen.thumbRecycler.scrollToPosition(index);
        idle();
        RecyclerView.ViewHolder holder = screen.thumbRecycler.findViewHolderForAdapterPosition(index);
        return holder.itemView.findViewById(R.id.effect_image);
    }

    static void tapThumb(Effect2DScreen screen, int index) {
        thumb(screen, index).performClick();
        // The tap replaces the fragment through the FragmentManager, and running pending
        // transactions commits that change before anything is checked.
        screen.getFragmentManager().executePendingTransactions();
        idle();
    }

    /** The frame fragment the screen holds, after checking it is the one shown in effect2d_view. */
    static Fragment shownFrame(Effect2DScreen screen, int index) {
        Fragment shown = screen.getFragmentManager().findFragmentById(R.id.effect2d_view);
        assertSame(screen.currentFragment, shown);
        // Tags count from 1, so index 17 is shown as "Frame2D_18".
        assertEquals("Frame2D_" + (index + 1), shown.getTag());
        ViewGroup container = screen.findViewById(R.id.effect2d_view);
        // Exactly one child, the fragment's own view, shows that the old frame was removed rather
        // than stacked under the new one.
        assertEquals(1, container.getChildCount());
        assertSame(shown.getView(), container.getChildAt(0));
        return shown;
    }

    static Bitmap bitmapOf(View root, int id) {
        // The image must hold a BitmapDrawable, or the cast fails.
        return ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap();
    }

    /** Asserts the thumbnail of the index is highlighted and the other bound rows are not. */
    static void assertHighlighted(Effect2DScreen screen, int index) {
        // A non-null background on a thumbnail marks the highlight. Only rows that are bound right
        // now are checked for having none.
        assertNotNull(thumb(screen, index).getBackground());
        RecyclerView strip = screen.thumbRecycler;
        for (int i = 0; i < strip.getChildCount(); i++) {
            View row = strip.getChildAt(i);
            if (strip.getChildAdapterPosition(row) != index) {
                assertNull(row.findViewById(R.id.effect_image).getBackground());
            }
        }
    }

    @Test
    public void opensOnTheUprightPhotoInTheRecordedFrame() throws Exception {
        EffectEditingScreen.effectCode = 17;
        // The photo is 2400x1600 and rotated a quarter turn, with effectCode set beforehand so the
        // screen opens on frame index 17.
        Effect2DScreen screen = open(AppFlow.writePhoto("turned.jpg", 2400, 1600, ExifInterface.ORIENTATION_ROTATE_90));

        // 2400x1600 fits the box as 1080x720; turned a quarter clockwise, the blue corner is top-left.
        Bitmap photo = Effect2DScreen.sourceBitmap;
        // After rotation the 1080x720 fit becomes 720x1080. (620, 100) sits in the top-right
        // quadrant.
        assertEquals(720, photo.getWidth());
        assertEquals(1080, photo.getHeight());
        assertColor(Color.BLUE, photo.getPixel(100, 100));
        assertColor(Color.RED, photo.getPixel(620, 100));
        assertColor(Color.YELLOW, photo.getPixel(100, 980));

        View frame = shownFrame(screen, 17).getView();
        // The touch view holds the very same Bitmap instance as sourceBitmap, which assertSame
        // checks rather than equal pixels.
        assertSame(photo, ((FastBitmapDrawable) ((ImageView) frame.findViewById(R.id.mainTouchView)).getDrawable()).getBitmap());
        // The frame's img_1 bitmap is as wide as the frame view.
        assertEquals(frame.getWidth(), bitmapOf(frame, R.id.img_1).getWidth());
        assertHighlighted(screen, 17);
    }

    @Test
    public void theStripShowsTheThirtyFrameThumbnailsInFrameOrder() throws Exception {
        Effect2DScreen screen = open(photo());
        assertEquals(30, screen.thumbRecycler.getAdapter().getItemCount());
        // File numbers are padded to two digits and run from 01 for index 0 to 30 for index 29.
        assertEquals("assets://effect_thumb_2d/frame2d_01.png", screen.thumbUrls.get(0));
        assertEquals("assets://effect_thumb_2d/frame2d_30.png", screen.thumbUrls.get(29));
        ImageView first = thumb(screen, 0);
        // The thumbnail image arrives after binding, so the test waits until the drawable is set.
        waitFor(() -> first.getDrawable() != null);
    }

    /** For every index: opening on it and tapping its thumbnail show the same frame, each its own. */
    @Test
    public void everyIndexOpensAndSwitchesToItsOwnFrame() throws Exception {
        File photo = photo();
        Class<?>[] opened = new Class<?>[30];
        Class<?>[] tapped = new Class<?>[30];
        for (int i = 0; i < 30; i++) {
            EffectEditingScreen.effectCode = i;
            Effect2DScreen screen = open(photo);
            opened[i] = shownFrame(screen, i).getClass();
            assertHighlighted(screen, i);

            // The modulo wraps the last index, so (29 + 1) % 30 taps thumbnail 0.
            int next = (i + 1) % 30;
            tapThumb(screen, next);
            View frame = shownFrame(screen, next).getView();
            tapped[next] = screen.currentFragment.getClass();
            assertHighlighted(screen, next);
            // Tapping a thumbnail also records its index in EffectEditingScreen.effectCode.
            assertEquals(next, EffectEditingScreen.effectCode);
            assertEquals(frame.getWidth(), bitmapOf(frame, R.id.img_1).getWidth());
        }
        // For each index, the fragment class shown on opening must match the class shown on
        // tapping. The set of 30 classes shows no two indices share a frame.
        assertArrayEquals(opened, tapped);
        assertEquals(30, new HashSet<>(Arrays.asList(opened)).size());
    }

    /** Renders a view as it looks now. */
    static Bitmap render(View view) {
        // Draws the view in its current state onto a bitmap of its own size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void colourButtonOpensThePickerAndOkRecoloursTheFrame() throws Exception {
        Effect2DScreen screen = open(photo());
        screen.findViewById(R.id.btncolor2d).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The top-right corner of the saturation/value square: full saturation and value of the
        // hue of the grey default, which is red.
        View square = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // obtain takes down time, event time, action, x, y and meta state. x = width with y = 0
        // presses the square's top-right corner.
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, square.getWidth(), 0, 0));
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, square.getWidth(), 0, 0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The OK button saves the picked colour in the static selectedColor.
        assertEquals(Color.RED, Effect2DScreen.selectedColor);
        View frame = screen.currentFragment.getView();
        ImageView shape = frame.findViewById(R.id.iv_Shape_color);
        // The current frame's shape view is tinted red using SRC_ATOP.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), shape.getColorFilter());
        // The frame art at the left edge, outside the photo, now shows in red.
        assertEquals(Color.RED, render(frame).getPixel(3, frame.getHeight() / 2));

        // A frame chosen afterwards starts in the chosen colour.
        tapThumb(screen, 1);
        // The second frame's layout names this view iv_Shapecolor, without the underscore used in
        // the first.
        ImageView nextShape = screen.currentFragment.getView().findViewById(R.id.iv_Shapecolor);
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), nextShape.getColorFilter());
    }

    @Test
    public void doneCapturesTheFrameAndOpensTheEditingScreen() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // Background work is collected instead of run, so the test can look at what happened
        // before it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        File photo = photo();
        Effect2DScreen screen = open(photo);
        Effect2DScreen.selectedColor = Color.RED;
        // The colour is set on both the static and the fragment, so the expected render already
        // includes it.
        screen.currentFragment.setShapeColor(Color.RED);
        Bitmap expected = render(screen.findViewById(R.id.main2d_layout));

        // Clearing the static means the next check sees only what this click stored.
        Effect2DScreen.resultBitmap = null;
        screen.findViewById(R.id.btneffect2ddone).performClick();
        // The frame is captured on the main thread, before the task's background work runs.
        assertTrue(Effect2DScreen.resultBitmap.sameAs(expected));
        // Running the collected work and then idling lets the task finish and start the editing
        // screen.
        background.forEach(Runnable::run);
        idle();

        assertEquals(DEFAULT_COLOR, Effect2DScreen.selectedColor);
        Intent editing = shadowOf(screen).getNextStartedActivity();
        assertEquals(EffectEditingScreen.class.getName(), editing.getComponent().getClassName());
        // The editing screen gets the path of the picked photo in the "temp_url" extra.
        assertEquals(photo.getPath(), editing.getStringExtra("temp_url"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backResetsFrameAndColourAndCloses() throws Exception {
        // Frame index 5 and a red colour are set first, so the reset by back can be seen.
        EffectEditingScreen.effectCode = 5;
        Effect2DScreen screen = open(photo());
        Effect2DScreen.selectedColor = Color.RED;
        screen.findViewById(R.id.btn2dback).performClick();
        assertEquals(0, EffectEditingScreen.effectCode);
        assertEquals(DEFAULT_COLOR, Effect2DScreen.selectedColor);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theDecodeFitsTheBoxWithoutEnlargingSamplesNearItAndTurnsEachOrientation() throws Exception {
        Effect2DScreen screen = open(photo());
        // A 600x800 photo fits and is not enlarged. 1000x3000 is held to a height of 1920, scale
        // 0.64, which gives 640x1920. 1215x2160 scales by 1920/2160 to 1080x1920.
        assertSize(600, 800, screen.decodeScaledBitmap(photo().getPath()));
        assertSize(640, 1920, screen.decodeScaledBitmap(AppFlow.writePhoto("tall.jpg", 1000, 3000, 0).getPath()));
        assertSize(1080, 1920, screen.decodeScaledBitmap(AppFlow.writePhoto("box.jpg", 1215, 2160, 0).getPath()));

        // A half turn keeps 600x800 and moves the yellow corner to the top left.
        Bitmap half = screen.decodeScaledBitmap(AppFlow.writePhoto("half.jpg", 600, 800, ExifInterface.ORIENTATION_ROTATE_180).getPath());
        assertSize(600, 800, half);
        assertColor(Color.YELLOW, half.getPixel(100, 100));
        // A three-quarter turn swaps the sides, so the result is 800x600.
        Bitmap left = screen.decodeScaledBitmap(AppFlow.writePhoto("left.jpg", 600, 800, ExifInterface.ORIENTATION_ROTATE_270).getPath());
        assertSize(800, 600, left);
        assertColor(Color.GREEN, left.getPixel(100, 100));

        // calculateInSampleSize is reached through reflection with setAccessible, since the test
        // cannot call it directly.
        Method sampleSize = Effect2DScreen.class.getDeclaredMethod("calculateInSampleSize", BitmapFactory.Options.class, int.class, int.class);
        sampleSize.setAccessible(true);
        // The expected values follow the side ratio, rounded. For example, 3000/1080 ≈ 2.78 gives
        // 3 and 2400/1080 ≈ 2.22 gives 2. In the last row, 1392x2475 is about 3.45 million pixels,
        // below twice 1080x1920 (4.15 million), so it stays at 1.
        int[][] cases = {
                // width, height, requested width, height, sample size
                {600, 800, 600, 800, 1},
                {3000, 4000, 1080, 1440, 3},
                {2400, 1600, 1080, 720, 2},
                // Side ratios round to 1, but 4.36 million pixels are more than twice 1080x1920.
                {1566, 2784, 1080, 1920, 2},
                {1392, 2475, 1080, 1920, 1},
        };
        for (int[] c : cases) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = c[0];
            options.outHeight = c[1];
            // The message names the case's size, so a failing row identifies itself.
            assertEquals(c[0] + "x" + c[1], c[4], sampleSize.invoke(screen, options, c[2], c[3]));
        }
    }

    static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
