/*
 * Drives the 2D effect screen through all 30 frames and checks that gestures on a frame's first
 * image view reach the zoomable view behind it, and that every img_ view then shows one shared,
 * re-rendered bitmap. For each frame it picks the frame in the strip, collects the img_ children
 * in child order, and compares the bitmap rect, the scale and sampled pixels of the four-colour
 * photo before and after a pinch and two drags. Each replaced bitmap must also have been recycled.
 */
package pritero.fdahb.fdskaho.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static pritero.fdahb.fdskaho.AppFlow.assertColor;
import static pritero.fdahb.fdskaho.AppFlow.event;
import static pritero.fdahb.fdskaho.AppFlow.idle;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import pritero.fdahb.fdskaho.AppFlow;
import pritero.fdahb.fdskaho.R;
import pritero.fdahb.fdskaho.screen.Effect2DScreen;
import pritero.fdahb.fdskaho.screen.EffectEditingScreen;

@RunWith(RobolectricTestRunner.class)
public class FrameGesturesTest {

    private static void touch(View view, MotionEvent... events) {
        for (MotionEvent e : events) {
            view.dispatchTouchEvent(e);
        }
    }

    private static Bitmap shown(ImageView view) {
        // A view showing anything but a BitmapDrawable throws here and fails the test.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The bitmap every img_ view of the frame shows, which must be one and the same. */
    private static Bitmap shownByAll(List<ImageView> views) {
        Bitmap bitmap = shown(views.get(0));
        for (ImageView view : views) {
            assertSame(bitmap, shown(view));
        }
        return bitmap;
    }

    /**
     * In each of the 30 frames, a pinch (its last finger dragging on) then a drag on img_1 zoom and
     * move the photo, and every image view of the frame shows the new picture.
     */
    @Test
    public void aPinchAndADragOnTheFirstImageReachEveryViewOfEveryFrame() throws Exception {
        EffectEditingScreen.effectCode = 0;
        Effect2DScreen screen = AppFlow.pickPhoto(R.id.btn2d, AppFlow.writePhoto("photo.jpg", 600, 800, 0), Effect2DScreen.class);
        RecyclerView strip = screen.findViewById(R.id.effectdisplay2dview);
        for (int index = 0; index < 30; index++) {
            // The strip recycles its rows, so each position is scrolled into view and the looper
            // idled before its view holder is looked up.
            strip.scrollToPosition(index);
            idle();
            strip.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.effect_image).performClick();
            // Runs the fragment change the click queued, so findFragmentById below finds the new
            // frame.
            screen.getFragmentManager().executePendingTransactions();
            idle();

            ViewGroup frame = (ViewGroup) screen.getFragmentManager().findFragmentById(R.id.effect2d_view).getView();
            ImageViewTouch touchView = frame.findViewById(R.id.mainTouchView);
            List<ImageView> views = new ArrayList<>();
            for (int i = 0; i < frame.getChildCount(); i++) {
                View child = frame.getChildAt(i);
                // Only children whose id name starts with img_ are gathered, in child order; the
                // assertSame below requires img_1 to come first.
                if (child.getId() != View.NO_ID && frame.getResources().getResourceEntryName(child.getId()).startsWith("img_")) {
                    views.add((ImageView) child);
                }
            }
            String name = "frame " + (index + 1);
            ImageView first = frame.findViewById(R.id.img_1);
            assertSame(name, first, views.get(0));

            // The photo fits the view's height, so left of it the view shows nothing.
            Bitmap fitted = shownByAll(views);
            assertEquals(name, 0, Color.alpha(fitted.getPixel(20, 100)));

            // Two fingers 100 px apart spread to 140, which zooms by 140 / 100 = 1.4.
            touch(first, event(MotionEvent.ACTION_DOWN, 110, 160),
                    event(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 110, 160, 210, 160),
                    event(MotionEvent.ACTION_MOVE, 100, 160, 220, 160),
                    event(MotionEvent.ACTION_MOVE, 90, 160, 230, 160),
                    event(MotionEvent.ACTION_POINTER_UP | (1 << 8), 90, 160, 230, 160));
            RectF pinched = new RectF(touchView.getBitmapRect());
            // The finger left down drags on: its first move re-anchors, the next pans by (10, -10).
            touch(first, event(MotionEvent.ACTION_MOVE, 80, 170),
                    event(MotionEvent.ACTION_MOVE, 90, 160),
                    event(MotionEvent.ACTION_UP, 90, 160));
            RectF dragged = touchView.getBitmapRect();
            assertEquals(name, pinched.left + 10, dragged.left, 0.5f);
            assertEquals(name, pinched.top - 10, dragged.top, 0.5f);
            // Only the pinch changes the scale, since the drags only pan; 0.01 allows for float
            // rounding.
            assertEquals(name, 1.4f, touchView.getScale(), 0.01f);
            Bitmap zoomed = shownByAll(views);
            assertNotSame(name, fitted, zoomed);
            // The bitmap shown before the pinch must be recycled once the new one has replaced it
            // in the views.
            assertTrue(name, fitted.isRecycled());
            // After the zoom, the red top-left quadrant covers both the former empty margin at
            // (20, 100) and the point (159, 143).
            assertColor(Color.RED, zoomed.getPixel(20, 100));
            assertColor(Color.RED, zoomed.getPixel(159, 143));

            // A drag by (-30, -20) moves the photo's centre from (170, 153) past (159, 143) to
            // (149, 133), where its left edge meets the view's.
            touch(first, event(MotionEvent.ACTION_DOWN, 160, 160),
                    event(MotionEvent.ACTION_MOVE, 150, 150),
                    event(MotionEvent.ACTION_MOVE, 130, 140),
                    event(MotionEvent.ACTION_UP, 130, 140));
            Bitmap moved = shownByAll(views);
            assertTrue(name, zoomed.isRecycled());
            // Relative to the photo's centre, (159, 143) was at (-11, -10), in the red quadrant;
            // after the centre moves to (149, 133) it is at (+10, +10), in the yellow one.
            assertColor(Color.YELLOW, moved.getPixel(159, 143));
        }
    }
}
