/*
 * Shows one image in five image views and turns touches on the first into pan and pinch-zoom calls
 * on a MaskScrollImageViewTouch. onCreateView inflates the layout, binds all six views, loads the
 * shared Effect3D_Screen.sourceBitmap into the touch view and registers its listeners. Bitmaps the
 * touch view reports go through setBitmap to all five image views, replacing and recycling the one
 * held before. TouchHandler reads and updates touchMode, lastPoint and lastSpacing across events
 * to tell panning from pinching, and each touch or touch-view state change is passed to
 * interactionListener if it is set.
 */
package pritero.effect3d;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import pritero.fdahb.fdskaho.R;
import pritero.fdahb.fdskaho.frame.Frame2dFragment1;
import pritero.fdahb.fdskaho.imagezoom.MaskScrollImageViewTouch;
import pritero.fdahb.fdskaho.screen.Effect3D_Screen;

public class Effect9Fragment extends Fragment {

    public Effect9Fragment() {
        // Required empty public constructor
    }
    /**
     * Holds the bitmap from the last non-null setBitmap call; it is the one recycled when a
     * different bitmap arrives, and null until then.
     */
    Bitmap currentBitmap;
    View rootView;
    private ImageView imageView1, imageView2, imageView3, imageView4, imageView5;
    Bitmap originalBitmap;
    PointF midPoint = new PointF();
    private void showOriginal() {
        this.imageView1.setImageBitmap(this.originalBitmap);
    }
    /**
     * Public and possibly null; both TouchHandler and ZoomListener check it before calling
     * onInteraction(true).
     */
    public Frame2dFragment1.Frame1ChangeListener interactionListener;
    public void setBitmap(Bitmap bitmap) {
        // The old bitmap is recycled only if it differs from the new one and is not yet recycled.
        // Recycling the bitmap being set would leave five views drawing a recycled bitmap. Null
        // only clears currentBitmap, recycling nothing; the views keep their images.
        if ((bitmap != null) && (this.currentBitmap != bitmap) && (this.currentBitmap != null) && (!this.currentBitmap.isRecycled())) {
            this.currentBitmap.recycle();
        }
        this.currentBitmap = null;
        if (bitmap != null) {
            this.currentBitmap = bitmap;
            this.imageView1.setImageBitmap(bitmap);
            this.imageView2.setImageBitmap(bitmap);
            this.imageView3.setImageBitmap(bitmap);
            this.imageView4.setImageBitmap(bitmap);
            this.imageView5.setImageBitmap(bitmap);
        }
    }
    MaskScrollImageViewTouch touchView;
    private void attachTouchListener() {
        // The handler is attached only to imageView1; its gestures drive touchView, not the image
        // view.
        this.imageView1.setOnTouchListener(new TouchHandler());
    }
    /**
     * Reads from rootView, so it must follow inflation. The two listeners set here make touchView
     * push new bitmaps into setBitmap and state changes into interactionListener; double-tap zoom
     * is disabled.
     */
    private void findViews() {
        this.imageView1 = (ImageView)this.rootView.findViewById(R.id.img_1);
        this.imageView2 = (ImageView)this.rootView.findViewById(R.id.img_2);
        this.imageView3 = (ImageView)this.rootView.findViewById(R.id.img_3);
        this.imageView4 = (ImageView)this.rootView.findViewById(R.id.img_4);
        this.imageView5 = (ImageView)this.rootView.findViewById(R.id.img_5);
        this.touchView = ((MaskScrollImageViewTouch)this.rootView.findViewById(R.id.mainTouchView));
        this.touchView.setImageBitmap(Effect3D_Screen.sourceBitmap);
        this.touchView.stateChangeListener = new ZoomListener();
        this.touchView.bitmapChangeListener = new ImageChangeListener();
        this.touchView.setDoubleTapToZoomEnabled(false);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: rootView is needed by findViews, and imageView1 must be bound before
        // showOriginal and attachTouchListener use it.
        rootView=inflater.inflate(R.layout.effect_9_3d, container, false);
        findViews();
        this.originalBitmap =Effect3D_Screen.sourceBitmap;
        showOriginal();
        attachTouchListener();
        return rootView;
    }
    float rotation;
    PointF lastPoint = new PointF();
    /**
     * Gesture mode: 0 before the first touch, 1 panning with one finger, 2 right after a finger
     * lifts, 3 pinching with two.
     */
    int touchMode = 0;
    float lastSpacing = 5;

    class ImageChangeListener implements MaskScrollImageViewTouch.OnBitmapChangeListener {
        ImageChangeListener() {
        }

        @Override
        public void onBitmapChanged(Bitmap bitmap) {
            setBitmap(bitmap);
        }
    }
    class ZoomListener implements MaskScrollImageViewTouch.OnStateChangeListener {
        ZoomListener() {
        }

        @Override
        public void onStateChanged(int zoomLevel) {
            if (interactionListener != null) {
                interactionListener.onInteraction(true);
            }
        }
    }
    /**
     * Degrees of the line from pointer 1 to pointer 0, in -180 to 180: pointer 0 at (200, 100) and
     * pointer 1 at (100, 100) give atan2(0, 100) = 0.
     */
    private float rotationAngle(MotionEvent mEvent) {
        float xa, xb, ya, yb;
        xa = mEvent.getX(0);
        xb = mEvent.getX(1);
        ya = mEvent.getY(0);
        yb = mEvent.getY(1);
        return (float) Math.toDegrees(Math.atan2(ya - yb, xa - xb));
    }
    /**
     * Returns the squared distance of the first two pointers: offsets of 30 and 40 give 2500.
     * Callers only compare such values as a ratio.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (x * x + y * y);
    }
    /**
     * Averages the first two pointers: (100, 100) and (200, 300) give (150, 200).
     */
    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    private class TouchHandler implements View.OnTouchListener {

        public boolean onTouch(View v, MotionEvent event) {
            if (interactionListener != null) {
                interactionListener.onInteraction(true);
            }
            try {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        // Mode 1 survives this event because the two-pointer block below throws
                        // with a single pointer before it can set mode 3.
                        touchMode = 1;
                        lastPoint.set(event.getX(), event.getY());
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (touchMode == 1) {

                            if (v == imageView1) {
                                // Moves the image by the finger's change since the last event:
                                // (100, 100) to (110, 95) gives panBy(10, -5).
                                touchView.panBy(event.getX() - (lastPoint.x),
                                        event.getY() - (lastPoint.y));
                            }
                            lastPoint.set(event.getX(), event.getY());
                        }
                        // Checked after mode 1, so a move in mode 2 only resets lastPoint and
                        // switches to panning; the image does not jump to the remaining finger's
                        // position.
                        if (touchMode == 2) {
                            touchMode = 1;
                            lastPoint.set(event.getX(), event.getY());
                        }
                        if (touchMode == 3) {
                            float newSpacing = spacing(event);
                            // Both spacings are squared distances, so the ratio is squared as
                            // well. Fingers going from 100 px to 200 px apart give 40000 / 10000 =
                            // 4, whose root, 2, is applied. A zero lastSpacing yields Infinity or
                            // NaN instead of an exception.
                            float ratio = newSpacing / lastSpacing;
                            if (event.getPointerCount() > 1) {
                                touchView.scaleBy((float) Math.sqrt(ratio));
                            } else {
                                touchMode = 1;
                            }
                            lastSpacing = newSpacing;
                        }
                        break;
                    }
                    // The event still carries both pointers, so falling through would reset mode
                    // 3; returning first keeps mode 2 for the next move.
                    case MotionEvent.ACTION_POINTER_UP: {
                        touchMode = 2;
                        return true;
                    }
                }
                // Runs after every case but ACTION_POINTER_UP and needs two pointers; with a
                // single pointer this throws and is caught below.
                lastSpacing = spacing(event);
                rotation = rotationAngle(event);
                // With two readable pointers, every event reaching here ends in pinch mode 3,
                // whatever the switch set. Mode 3 is reached only here, right after lastSpacing is
                // refreshed, so the initial 5 is never used as a divisor.
                touchMode = 3;
                computeMidPoint(midPoint, event);
            } catch (Exception e) {
                System.out.println("error:" + e.getMessage());
            }
            // Returning true for every event, even after an exception, keeps the rest of the
            // gesture coming to this handler.
            return true;
        }

    }

}
