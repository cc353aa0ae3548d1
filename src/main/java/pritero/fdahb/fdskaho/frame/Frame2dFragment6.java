/*
 * Shows a photo in a frame of three views, two of them PorterShapeImageView, and forwards drags
 * and pinches on the first view to a zoom view through panBy and scaleBy. onCreateView inflates
 * the layout, binds the views and the zoom view's callbacks, shows the shared photo and then
 * attaches the touch handler. Masks emitted by the zoom view replace the picture in all three
 * views, and touches and zoom state changes are reported to listener.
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

public class Frame2dFragment6 extends BaseShapeFragment {


    /**
     * Mask-only views; the touch handler is attached to firstImage alone.
     */
    PorterShapeImageView image2,image3;
    private ImageView firstImage,colorView;
    MaskScrollImageViewTouch zoomView;

    PointF midPoint = new PointF();
    PointF lastPoint = new PointF();
    float rotation;
    /**
     * Squared spacing of the last pinch step; mode 3 is only set right after it is refreshed, so
     * the starting 5 is never divided by.
     */
    float spacing = 5f;
    // 1 = trascinamento, 2 = dito alzato, 3 = pizzico
    int touchMode = 0;

    /**
     * Gets true on each touch and each zoom state change; no call in this class passes false.
     */
    public Frame2dFragment1.Frame1ChangeListener listener;

    Bitmap sourceBitmap;
    Bitmap maskBitmap;
    /**
     * Angle in degrees of pointer 0 seen from pointer 1; pointer 0 at (0, 0) and pointer 1 at
     * (100, 0) give 180.
     */
    private float angle(MotionEvent event) {
        float delta_x = event.getX(0) - event.getX(1);
        float delta_y = event.getY(0) - event.getY(1);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }



    @Override
    public void setShapeColor(int color) {
        colorView.setColorFilter(color);
    }

    private void setupTouchListener() {
        this.firstImage.setOnTouchListener(new Frame6TouchListener());
    }

    private void midpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Squared distance between pointers 0 and 1; (0, 0) and (5, 12) give 169, the square of 13.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return x * x + y * y;
    }

    View rootView;

    /**
     * Call only after rootView is inflated; the colour and photo come from static fields of
     * Effect2DScreen.
     */
    private void bindViews() {
        this.firstImage = (ImageView) rootView.findViewById(R.id.img_1);
        this.image2 = (PorterShapeImageView) rootView.findViewById(R.id.img_2);
        this.image3 = (PorterShapeImageView) rootView.findViewById(R.id.img_3);

        this.colorView = (ImageView) rootView.findViewById(R.id.iv_Shape_color);
        this.colorView.setColorFilter(Effect2DScreen.selectedColor);

        zoomView = (MaskScrollImageViewTouch) rootView.findViewById(R.id.mainTouchView);
        zoomView.setImageBitmap(Effect2DScreen.sourceBitmap);
        zoomView.stateChangeListener = new Frame6ScaleListener();
        zoomView.bitmapChangeListener = new Frame6MaskListener();
        zoomView.setDoubleTapToZoomEnabled(false);
    }

    class Frame6MaskListener implements MaskScrollImageViewTouch.OnBitmapChangeListener
    {
        @Override
        public void onBitmapChanged(Bitmap newMask)
        {
            setMaskBitmap(newMask);
        }
    }

    class Frame6ScaleListener implements MaskScrollImageViewTouch.OnStateChangeListener
    {
        @Override
        public void onStateChanged(int state)
        {
            // Accendo il semaforo anche per lo zoom (pizzico)
            if (listener != null)listener.onInteraction(true);
        }
    }

    private void showSourceImage() {
        this.firstImage.setImageBitmap(this.sourceBitmap);
    }




    /**
     * Only a different, non-null bitmap triggers recycling of the previous mask, and only if it is
     * not already recycled. Null leaves the views unchanged but empties the field.
     */
    public void setMaskBitmap(Bitmap newMask) {


        if (newMask != null && this.maskBitmap != newMask && this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
            this.maskBitmap.recycle();
        }

        this.maskBitmap = null;
        if (newMask != null) {
            this.maskBitmap = newMask;
            this.firstImage.setImageBitmap(this.maskBitmap);
            this.image2.setImageBitmap(this.maskBitmap);
            this.image3.setImageBitmap(this.maskBitmap);

        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews needs rootView, and the two calls after it need firstImage, so this order must
        // stay.
        this.rootView = inflater.inflate(R.layout.frame2d_6, container, false);
        bindViews();
        this.sourceBitmap = Effect2DScreen.sourceBitmap;
        showSourceImage();
        setupTouchListener();
        return this.rootView;
    }

    /**
     * Only setupTouchListener creates it, so view is always firstImage; returning true on every
     * path keeps the gesture on firstImage. Unqualified touchMode and lastPoint here are the
     * fragment's fields.
     */
    private class Frame6TouchListener implements View.OnTouchListener {
        private Frame6TouchListener() {
        }

        public boolean onTouch(View view, MotionEvent event) {
            if (listener != null)listener.onInteraction(true);
            // One-pointer events make the pinch block fail on getX(1); the catch absorbs it and
            // the mode set by the switch stands.
            try {
                int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchMode = 1;
                        lastPoint.set(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Pans by the step since the last move: going from (10, 10) to (15, 4)
                        // pans by (5, -6).
                        if (touchMode == 1) {
                            if (view == firstImage) {
                                zoomView.panBy(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                            }
                            lastPoint.set(event.getX(), event.getY());
                        }
                        // First move after a finger lifts: re-anchor without panning so the image
                        // does not jump.
                        if (touchMode == 2) {
                            touchMode = 1;
                            lastPoint.set(event.getX(), event.getY());
                        }
                        if (touchMode == 3) {
                            // This local shadows the field, so the old baseline is read as
                            // Frame2dFragment6.this.spacing.
                            float spacing = spacing(event);
                            // 100 px to 120 px apart gives 14400 / 10000 = 1.44, so the zoom view
                            // gets its square root, 1.2.
                            float diff = spacing / Frame2dFragment6.this.spacing;
                            if (event.getPointerCount() > 1) {
                                zoomView.scaleBy((float) Math.sqrt(diff));
                            } else {
                                touchMode = 1;
                            }
                            Frame2dFragment6.this.spacing = spacing;
                            break;
                        }
                        break;
                    // Returning skips the pinch block, keeping mode 2 for the next move.
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = 2;
                        return true;
                }


                // Runs after every case but pointer-up, and completes only with two or more pointers.
                // It sets the pinch baseline and mode 3 on every such event, overriding the switch.
                spacing = spacing(event);
                rotation = angle(event);

                touchMode = 3;
                midpoint(midPoint, event);
            } catch (Exception e) {
                System.out.println("error:" + e.getMessage());
            }

            return true;
        }
    }



}
