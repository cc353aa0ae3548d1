/*
 * Tests the 3D effect screen end to end. It covers decoding within 1080x1920 with EXIF rotation,
 * opening on the effect named by EffectEditingScreen.effectCode, and the strip of 20 thumbnails
 * with switching between effects. It also covers pinching and dragging the photo in every effect,
 * capturing on done and resetting on back. Photos are written with four coloured quadrants, so
 * checks at quadrant centres and near the middle show both the orientation and the placement.
 * Every image view an effect shows must hold one shared bitmap, and after a gesture that bitmap
 * must match what the effect's touch view draws.
 */
package pritero.fdahb.fdskaho.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pritero.fdahb.fdskaho.AppFlow.assertColor;
import static pritero.fdahb.fdskaho.AppFlow.event;
import static pritero.fdahb.fdskaho.AppFlow.idle;
import static pritero.fdahb.fdskaho.AppFlow.waitFor;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pritero.fdahb.fdskaho.AppFlow;
import pritero.fdahb.fdskaho.R;

@RunWith(RobolectricTestRunner.class)
public class Effect3D_ScreenTest {

    /** The effect shown for each thumbnail position, as the issue numbers them. */
    private static final String[] EFFECTS = {"Effect1Fragment", "Effect2Fragment", "Effect3Fragment",
            "Effect4Fragment", "Effect5Fragment", "Effect6Fragment", "Effect7Fragment", "Effect8Fragment",
            "Effect9Fragment", "Effect3DBaseFragment", "Effect3DQuadFragment", "Effect12Fragment",
            "Effect13Fragment", "Effect14Fragment", "Effect15Fragment", "Effect16Fragment",
            "Effect17Fragment", "Effect18Fragment", "Effect19Fragment", "Effect20Fragment"};
    /**
     * No effect is required to have all five. Ids an effect lacks are found as null and skipped.
     */
    private static final int[] IMAGES = {R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4, R.id.img_5};

    @Before
    public void reset() {
        // The statics outlive each screen, so each test clears them.
        EffectEditingScreen.effectCode = 0;
        Effect3D_Screen.isProcessing = false;
        Effect3D_Screen.resultBitmap = null;
    }

    /** Asserts the quadrant colours of a bitmap: top-left, top-right, bottom-left, bottom-right. */
    static void assertQuadrants(Bitmap bitmap, int... colors) {
        // The samples are taken at quadrant centres, away from the seams. For 400x300 they fall at
        // (100, 75), (300, 75), (100, 225) and (300, 225).
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        assertColor(colors[0], bitmap.getPixel(w / 4, h / 4));
        assertColor(colors[1], bitmap.getPixel(3 * w / 4, h / 4));
        assertColor(colors[2], bitmap.getPixel(w / 4, 3 * h / 4));
        assertColor(colors[3], bitmap.getPixel(3 * w / 4, 3 * h / 4));
    }

    static Effect3D_Screen open(File photo) {
        Effect3D_Screen screen = AppFlow.pickPhoto(R.id.btn3d, photo, Effect3D_Screen.class);
        idle();
        return screen;
    }

    static Fragment effect(Effect3D_Screen screen) {
        // Reads whichever fragment currently sits in effect3d_view, rather than a reference held
        // by the screen.
        return screen.getFragmentManager().findFragmentById(R.id.effect3d_view);
    }

    /** Scrolls the strip to a thumbnail and returns it. */
    static ImageView thumbnail(Effect3D_Screen screen, int position) {
        RecyclerView strip = screen.findViewById(R.id.effectdisplay3dview);
        // The row has to be scrolled into view first, because a view holder exists only for
        // laid-out rows.
        strip.scrollToPosition(position);
        idle();
        return strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.effect_image);
    }

    /** Asserts that the shown effect is the one for position, highlighted, with the photo in each image view. */
    static void assertShows(Effect3D_Screen screen, int position) {
        Fragment fragment = effect(screen);
        assertEquals(EFFECTS[position], fragment.getClass().getSimpleName());
        // Tags count from 1, so position 12 is tagged "Effect_13_3D".
        assertEquals("Effect_" + (position + 1) + "_3D", fragment.getTag());
        assertEquals(position, EffectEditingScreen.effectCode);
        assertNotNull(thumbnail(screen, position).getBackground());
        // One neighbour's thumbnail must have no background: position 1 when the position is 0,
        // otherwise the row before it.
        assertNull(thumbnail(screen, position == 0 ? 1 : position - 1).getBackground());
        // If an effect had none of the IMAGES ids, shown would stay null and the colour check
        // below would fail with a NullPointerException.
        Bitmap shown = null;
        for (int id : IMAGES) {
            ImageView image = fragment.getView().findViewById(id);
            if (image != null) {
                Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
                assertFalse(bitmap.isRecycled());
                if (shown != null) {
                    // Each effect must show one bitmap in all its image views, not separate
                    // copies.
                    assertSame(shown, bitmap);
                }
                shown = bitmap;
            }
        }
        // The photo fills the middle of what the effect shows.
        assertColor(Color.RED, shown.getPixel(shown.getWidth() / 2 - 20, shown.getHeight() / 2 - 20));
        assertColor(Color.YELLOW, shown.getPixel(shown.getWidth() / 2 + 20, shown.getHeight() / 2 + 20));
    }

    @Test
    public void decodeFitsThePhotoInside1080x1920AndTurnsItUprightByItsExif() throws Exception {
        Effect3D_Screen screen = open(AppFlow.writePhoto("small.jpg", 400, 300, 0));
        // A photo smaller than the bounds keeps its 400 px width.
        assertEquals(400, Effect3D_Screen.sourceBitmap.getWidth());
        assertQuadrants(Effect3D_Screen.sourceBitmap, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);

        Bitmap tall = screen.decodeScaledBitmap(AppFlow.writePhoto("tall.jpg", 1000, 3000, 0).getPath());
        // 1000x3000 is held to a height of 1920, so the width becomes 640.
        assertEquals(640, tall.getWidth());
        assertEquals(1920, tall.getHeight());
        // EXIF orientation 6 is a quarter turn clockwise. 2400x1200 fits at 0.45 as 1080x540, then
        // the turn makes it 540x1080.
        Bitmap right = screen.decodeScaledBitmap(AppFlow.writePhoto("wide.jpg", 2400, 1200, 6).getPath());
        assertEquals(540, right.getWidth());
        assertEquals(1080, right.getHeight());
        assertQuadrants(right, Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
        // Orientation 3 is a half turn, so each colour moves to the opposite corner.
        Bitmap upsideDown = screen.decodeScaledBitmap(AppFlow.writePhoto("down.jpg", 400, 300, 3).getPath());
        assertQuadrants(upsideDown, Color.YELLOW, Color.BLUE, Color.GREEN, Color.RED);
        // Orientation 8 is a three-quarter turn, so the 400 px width becomes 300.
        Bitmap left = screen.decodeScaledBitmap(AppFlow.writePhoto("left.jpg", 400, 300, 8).getPath());
        assertEquals(300, left.getWidth());
        assertQuadrants(left, Color.GREEN, Color.YELLOW, Color.RED, Color.BLUE);
    }

    @Test
    public void opensInTheEffectEffectCodeNamesWithItsThumbnailHighlighted() throws Exception {
        EffectEditingScreen.effectCode = 12;
        Effect3D_Screen screen = open(AppFlow.writePhoto("photo.jpg", 300, 300, 0));
        assertShows(screen, 12);
    }

    @Test
    public void theStripShowsTheTwentyThumbnailsAndEachSwitchesToItsEffect() throws Exception {
        Effect3D_Screen screen = open(AppFlow.writePhoto("photo.jpg", 300, 300, 0));
        assertShows(screen, 0);
        // The names are padded to two digits, from effect3d_01 to effect3d_20.
        assertEquals(20, screen.effectNames.size());
        for (int i = 0; i < 20; i++) {
            assertEquals(String.format("effect_thumb_3d/effect3d_%02d.png", i + 1), screen.effectNames.get(i));
        }
        ImageView first = thumbnail(screen, 0);
        waitFor(() -> first.getDrawable() != null);

        // The loop walks from 19 down to 0, starting away from the shown 0, so every tap switches
        // to a different effect.
        for (int i = 19; i >= 0; i--) {
            thumbnail(screen, i).performClick();
            idle();
            assertShows(screen, i);
        }
    }

    /** Asserts that every image view of the effect shows one bitmap: what the touch view now draws. */
    static void assertImagesShowTheTouchView(View root) {
        View touchView = root.findViewById(R.id.mainTouchView);
        // The touch view is drawn at its own size, and each image's bitmap must equal that drawing
        // pixel for pixel.
        Bitmap drawn = Bitmap.createBitmap(touchView.getWidth(), touchView.getHeight(), Bitmap.Config.ARGB_8888);
        touchView.draw(new Canvas(drawn));
        for (int id : IMAGES) {
            ImageView image = root.findViewById(id);
            if (image != null) {
                assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(drawn));
            }
        }
    }

    @Test
    public void aPinchAndADragOnTheFirstImageScaleAndPanThePhotoInEveryEffect() throws Exception {
        Effect3D_Screen screen = open(AppFlow.writePhoto("photo.jpg", 300, 300, 0));
        for (int i = 0; i < 20; i++) {
            thumbnail(screen, i).performClick();
            idle();
            View root = effect(screen).getView();
            View first = root.findViewById(R.id.img_1);
            ImageViewTouch touchView = root.findViewById(R.id.mainTouchView);
            // The current scale is kept because each effect may start at its own scale, so the
            // pinch is checked relative to it.
            float scale = touchView.getScale();

            // Fingers 50 px apart along the diagonal spread to 90 px: the photo scales 1.8 times.
            first.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
            // (1 << 8) puts pointer index 1 into the action, which marks the second finger.
            first.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 100, 100, 150, 150));
            // Along the diagonal, 50 px per axis grows to 90 px per axis, and 90 / 50 gives a
            // scale of 1.8.
            first.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 80, 80, 170, 170));
            first.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << 8), 80, 80, 170, 170));
            // The finger left pans again: its first move re-anchors, the second pans by (-20, -10).
            RectF lifted = new RectF(touchView.getBitmapRect());
            first.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 80, 80));
            first.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 60, 70));
            first.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 60, 70));
            assertEquals(scale * 1.8f, touchView.getScale(), 0.01f);
            assertEquals(lifted.left - 20, touchView.getBitmapRect().left, 0.01f);
            assertEquals(lifted.top - 10, touchView.getBitmapRect().top, 0.01f);
            assertImagesShowTheTouchView(root);

            // A fresh one-finger drag must move the photo's rect by (40, 20) exactly.
            RectF before = new RectF(touchView.getBitmapRect());
            first.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
            first.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 140, 120));
            first.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 140, 120));
            RectF after = touchView.getBitmapRect();
            assertEquals(before.left + 40, after.left, 0.01f);
            assertEquals(before.top + 20, after.top, 0.01f);
            assertImagesShowTheTouchView(root);
        }
    }

    @Test
    public void doneCapturesTheLayoutAndOpensTheEditingScreenWithThePhotoPath() throws Exception {
        File photo = AppFlow.writePhoto("photo.jpg", 300, 300, 0);
        Effect3D_Screen screen = open(photo);
        thumbnail(screen, 4).performClick();
        idle();

        List<Runnable> background = new ArrayList<>();
        // The executor is replaced only after open, so the only work collected is from the done
        // task.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Effect3D_Screen.resultBitmap = null;
        screen.findViewById(R.id.btneffect3ddone).performClick();
        // The layout is captured on the main thread, before the task's background work runs.
        assertNotNull(Effect3D_Screen.resultBitmap);
        background.forEach(Runnable::run);
        // The progress dialog is still up before the task's result arrives.
        ProgressDialog progress = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The test waits until the screen starts finishing, which shows the task has completed.
        waitFor(screen::isFinishing);

        Intent editing = shadowOf(screen).getNextStartedActivity();
        assertEquals(EffectEditingScreen.class.getName(), editing.getComponent().getClassName());
        assertEquals(photo.getPath(), editing.getStringExtra("temp_url"));
        // By then the dialog has been dismissed, isProcessing is left true, and effectCode still
        // names effect 4.
        assertFalse(progress.isShowing());
        assertTrue(Effect3D_Screen.isProcessing);
        assertEquals(4, EffectEditingScreen.effectCode);
        View layout = screen.findViewById(R.id.main3d_layout);
        Bitmap result = Effect3D_Screen.resultBitmap;
        // The captured result is the whole main3d_layout, size for size, with the photo's red and
        // yellow quadrants about its middle.
        assertEquals(layout.getWidth(), result.getWidth());
        assertEquals(layout.getHeight(), result.getHeight());
        assertColor(Color.RED, result.getPixel(result.getWidth() / 2 - 20, result.getHeight() / 2 - 20));
        assertColor(Color.YELLOW, result.getPixel(result.getWidth() / 2 + 20, result.getHeight() / 2 + 20));
    }

    @Test
    public void backResetsTheEffectAndCloses() throws Exception {
        Effect3D_Screen screen = open(AppFlow.writePhoto("photo.jpg", 300, 300, 0));
        // Effect 7 is chosen first, so the reset to 0 on back can be seen.
        thumbnail(screen, 7).performClick();
        idle();
        assertEquals(7, EffectEditingScreen.effectCode);
        screen.findViewById(R.id.btn3dback).performClick();
        assertEquals(0, EffectEditingScreen.effectCode);
        assertTrue(screen.isFinishing());
    }
}
