/*
 * Drives a seven-view frame layout: one picture is shown in a plain first view and six
 * PorterShapeImageView views, and touches on the first view pan or pinch-zoom a
 * MaskScrollImageViewTouch. onCreateView sets everything up in order: it binds the views, shows
 * Effect2DScreen.sourceBitmap on the first view and attaches the touch handler. Between events the
 * handler keeps its state in fragment fields: the mode, the last finger position and the last
 * squared span. The zoom view feeds changed bitmaps back through setCurrentBitmap, which shows
 * them in all seven views and recycles the bitmap it held. Each touch and zoom-view state change
 * calls editListener when it is set.
 */
package pritero.fdahb.fdskaho.frame;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import pritero.fdahb.fdskaho.R;
import pritero.fdahb.fdskaho.imagezoom.MaskScrollImageViewTouch;
import pritero.fdahb.fdskaho.imagezoom.PorterShapeImageView;
import pritero.fdahb.fdskaho.screen.Effect2DScreen;

public class PorterShapeFrame7Fragment extends BaseShapeFragment {

    /**
     * Halfway point between the first two pointers, written at the end of each two-finger event.
     */
    PointF midPoint = new PointF();
    /**
     * The previous one-finger position, used to turn each move into a pan offset.
     */
    PointF lastPoint = new PointF();
    // 1 = drag, 2 = pointer lifted, 3 = pinch zoom
    int touchMode = 0;
    /**
     * Squared span of the first two pointers on the latest two-finger event. It is written just
     * before touchMode is set to 3, so a pinch never divides by the start value 5.
     */
    float lastSpan = 5.0F;
    /**
     * Public hook set by the owner; null-checked on each use.
     */
    public Frame2dFragment1.Frame1ChangeListener editListener;
    View rootView;
    Bitmap sourceBitmap;
    /**
     * The bitmap last passed to setCurrentBitmap; this fragment recycles it when a different one
     * arrives.
     */
    Bitmap currentBitmap;

    PorterShapeImageView shape2Image;
    PorterShapeImageView shape3Image;
    PorterShapeImageView shape4Image;
    PorterShapeImageView shape5Image;
    PorterShapeImageView shape6Image;
    PorterShapeImageView shape7Image;

    private ImageView firstImage, colorImage;
    MaskScrollImageViewTouch touchView;
    float rotation;

    /**
     * Degrees from -180 to 180 of the offset from pointer 1 to pointer 0: pointer 0 at (-10,0) and
     * pointer 1 at (0,0) give 180.
     */
    private float computeAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }

    private void attachTouchListener() {
        // The handler is attached only to the first view, so only that view drives the pan and
        // zoom.
        this.firstImage.setOnTouchListener(new PorterShapeFrame7Fragment.TouchHandler());
    }

    private void computeMidpoint(PointF point, MotionEvent event) {
        // Pointers at (10,10) and (30,50) give a midpoint of (20,30).
        point.set((event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1)) / 2.0F);
    }

    private float computeDistanceSquared(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // The span is left squared: pointers at (0,0) and (5,12) give 25 + 144 = 169.
        return x * x + y * y;
    }

    private void bindViews() {
        this.firstImage = (ImageView) rootView.findViewById(R.id.img_1);
        // Each of these ids must be a PorterShapeImageView in frame2d_21; any other view type
        // makes the cast throw.
        this.shape2Image = ((PorterShapeImageView) this.rootView.findViewById(R.id.img_2));
        this.shape3Image = ((PorterShapeImageView) this.rootView.findViewById(R.id.img_3));
        this.shape4Image = ((PorterShapeImageView) this.rootView.findViewById(R.id.img_4));
        this.shape5Image = ((PorterShapeImageView) this.rootView.findViewById(R.id.img_5));
        this.shape6Image = ((PorterShapeImageView) this.rootView.findViewById(R.id.img_6));
        this.shape7Image = ((PorterShapeImageView) this.rootView.findViewById(R.id.img_7));
        this.colorImage = ((ImageView) this.rootView.findViewById(R.id.iv_Shape_color));
        // The tint starts from Effect2DScreen.selectedColor until setShapeColor is called.
        this.colorImage.setColorFilter(Effect2DScreen.selectedColor);

        this.touchView = ((MaskScrollImageViewTouch) this.rootView.findViewById(R.id.mainTouchView));
        // The zoom view is given the shared source bitmap straight from Effect2DScreen.
        this.touchView.setImageBitmap(Effect2DScreen.sourceBitmap);
        this.touchView.stateChangeListener = new ScaleListener();
        this.touchView.bitmapChangeListener = new BitmapCallback();
        this.touchView.setDoubleTapToZoomEnabled(false);
    }

    private void showSourceBitmap() {
        // Only the first view shows the source at the start; the six shape views get a bitmap only
        // from setCurrentBitmap.
        firstImage.setImageBitmap(this.sourceBitmap);
    }

    @Override
    public void setShapeColor(int color) {
        // Works only after onCreateView, because colorImage is bound in bindViews.
        this.colorImage.setColorFilter(color);
    }

    public void setCurrentBitmap(Bitmap bitmap) {
        // A non-null bitmap that differs from a held, unrecycled one frees the held one; the same
        // bitmap passed twice is kept.
        if ((bitmap != null) && (this.currentBitmap != bitmap) && (this.currentBitmap != null) && (!this.currentBitmap.isRecycled())) {
            this.currentBitmap.recycle();
        }
        // Reset before the null check, so setCurrentBitmap(null) drops the reference without
        // recycling it and leaves all seven views unchanged.
        this.currentBitmap = null;
        if (bitmap != null) {
            this.currentBitmap = bitmap;
            this.firstImage.setImageBitmap(bitmap);
            this.shape2Image.setImageBitmap(bitmap);
            this.shape3Image.setImageBitmap(bitmap);
            this.shape4Image.setImageBitmap(bitmap);
            this.shape5Image.setImageBitmap(bitmap);
            this.shape6Image.setImageBitmap(bitmap);
            this.shape7Image.setImageBitmap(bitmap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frame2d_21, container, false);
        // Binding must happen first: showSourceBitmap and attachTouchListener both dereference
        // firstImage.
        bindViews();
        sourceBitmap = Effect2DScreen.sourceBitmap;
        showSourceBitmap();
        attachTouchListener();
        return this.rootView;
    }

    class BitmapCallback implements MaskScrollImageViewTouch.OnBitmapChangeListener {
        BitmapCallback() {
        }

        @Override
        public void onBitmapChanged(Bitmap bitmap) {
            // Zoom-view bitmap changes are shown in all seven views via setCurrentBitmap.
            setCurrentBitmap(bitmap);
        }
    }

    class ScaleListener implements MaskScrollImageViewTouch.OnStateChangeListener {
        ScaleListener() {
        }

        @Override
        public void onStateChanged(int state) {
            // The reported state is not read; any change counts as an interaction.
            if (PorterShapeFrame7Fragment.this.editListener != null) {
                PorterShapeFrame7Fragment.this.editListener.onInteraction(true);
            }
        }
    }

    private class TouchHandler implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Fires before the action is decoded, so every event counts, including ones that later
            // throw.
            if (PorterShapeFrame7Fragment.this.editListener != null) {
                PorterShapeFrame7Fragment.this.editListener.onInteraction(true);
            }
            try {
                // Masking removes the pointer-index bits, so ACTION_POINTER_UP matches
                // for any finger.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    // ACTION_POINTER_DOWN has no case of its own; it reaches the shared block
                    // below, which starts the pinch once two fingers are down.
                    case MotionEvent.ACTION_DOWN:
                        PorterShapeFrame7Fragment.this.touchMode = 1;
                        PorterShapeFrame7Fragment.this.lastPoint.set(event.getX(), event.getY());
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (PorterShapeFrame7Fragment.this.touchMode == 1) {
                            if (view == PorterShapeFrame7Fragment.this.firstImage) {
                                // The pan is the finger's travel since the last event: from
                                // (200,100) to (190,130) gives panBy(-10, 30).
                                touchView.panBy(event.getX() - PorterShapeFrame7Fragment.this.lastPoint.x, event.getY() - PorterShapeFrame7Fragment.this.lastPoint.y);
                            }
                            PorterShapeFrame7Fragment.this.lastPoint.set(event.getX(), event.getY());
                        }
                        if (PorterShapeFrame7Fragment.this.touchMode == 2) {
                            // The first move after a lift only re-anchors on the remaining finger;
                            // the drag check above has already run, so no pan happens on this
                            // event.
                            PorterShapeFrame7Fragment.this.touchMode = 1;
                            PorterShapeFrame7Fragment.this.lastPoint.set(event.getX(), event.getY());
                        }
                        if (PorterShapeFrame7Fragment.this.touchMode == 3) {
                            // The factor is a ratio of squared spans. Spans of 100 then 110 px
                            // give 1.21, whose root 1.1 is the zoom.
                            float span = PorterShapeFrame7Fragment.this.computeDistanceSquared(event);
                            float scale = span / PorterShapeFrame7Fragment.this.lastSpan;
                            if (event.getPointerCount() > 1) {
                                touchView.scaleBy((float) Math.sqrt(scale));
                            } else {
                                // Once the second finger is gone, moves are treated as a drag
                                // again.
                                PorterShapeFrame7Fragment.this.touchMode = 1;
                            }
                            PorterShapeFrame7Fragment.this.lastSpan = span;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // A pointer-up still includes the lifting finger, so with two fingers the
                        // shared block would switch straight back to pinch; returning here keeps
                        // mode 2.
                        PorterShapeFrame7Fragment.this.touchMode = 2;
                        return true;
                }
                // These lines follow every action but pointer-up. On one-finger events, getX(1) throws,
                // the catch skips them, and the switch's mode stays. With two fingers, span, angle
                // and midpoint update and the mode becomes pinch.
                PorterShapeFrame7Fragment.this.lastSpan = PorterShapeFrame7Fragment.this.computeDistanceSquared(event);
                PorterShapeFrame7Fragment.this.rotation = PorterShapeFrame7Fragment.this.computeAngle(event);
                PorterShapeFrame7Fragment.this.touchMode = 3;
                PorterShapeFrame7Fragment.this.computeMidpoint(PorterShapeFrame7Fragment.this.midPoint, event);

            } catch (Exception e) {
                System.out.println("error:" + e.getMessage());
            }
            // Returning true consumes each event, so the rest of the gesture keeps arriving at
            // this view.
            return true;
        }
    }
}
