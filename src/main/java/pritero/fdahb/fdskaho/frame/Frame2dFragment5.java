/*
 * Displays a photo in a frame of six views, five of them PorterShapeImageView, and forwards
 * one-finger drags and two-finger pinches on the first view to a zoom view as panBy and scaleBy
 * calls. onCreateView inflates the layout, bindViews looks up the views and wires the zoom view's
 * callbacks, then the photo is shown and the touch handler attached. New masks go through
 * setMaskBitmap into all six views, and activity is reported to listener, which reuses the
 * interface declared in Frame2dFragment1.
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

public class Frame2dFragment5 extends BaseShapeFragment {




    /**
     * These five only ever show the mask bitmap; unlike firstImage they get no touch handler.
     */
    PorterShapeImageView image2,image3,image4,image5,image6;
    private ImageView firstImage,colorView;
    MaskScrollImageViewTouch zoomView;

    PointF midPoint = new PointF();
    PointF lastPoint = new PointF();
    float rotation;
    /**
     * Baseline squared distance between the first two pointers. Mode 3 is set only right after
     * this is refreshed, so the starting 5 never divides a zoom step.
     */
    float spacing = 5f;
    // 1 = trascinamento, 2 = dito alzato, 3 = pizzico
    int touchMode = 0;

    /**
     * Notified with true on every touch and every zoom state change; if left null, nothing is
     * notified.
     */
    public Frame2dFragment1.Frame1ChangeListener listener;

    Bitmap sourceBitmap;
    Bitmap maskBitmap;
    /**
     * Angle in degrees of the vector from pointer 1 to pointer 0, in -180 to 180: pointer 0 at (0,
     * 50) with pointer 1 at (0, 0) gives 90.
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
        this.firstImage.setOnTouchListener(new Frame5TouchListener());
    }

    private void midpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Squared, not plain, distance: pointers at (0, 0) and (6, 8) give 100 rather than 10, which
     * is why scaling takes a square root.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return x * x + y * y;
    }

    View rootView;

    /**
     * rootView must be inflated first. The colour filter and the zoom view's photo come from
     * static fields of Effect2DScreen, so each new fragment starts from the current selection.
     */
    private void bindViews() {
        this.firstImage = (ImageView) rootView.findViewById(R.id.img_1);
        this.image2 = (PorterShapeImageView) rootView.findViewById(R.id.img_2);
        this.image3 = (PorterShapeImageView) rootView.findViewById(R.id.img_3);
        this.image4 = (PorterShapeImageView) rootView.findViewById(R.id.img_4);
        this.image5 = (PorterShapeImageView) rootView.findViewById(R.id.img_5);
        this.image6 = (PorterShapeImageView) rootView.findViewById(R.id.img_6);

        this.colorView = (ImageView) rootView.findViewById(R.id.iv_Shape_color);
        this.colorView.setColorFilter(Effect2DScreen.selectedColor);

        // Collego la vista con zoom
        zoomView = (MaskScrollImageViewTouch) rootView.findViewById(R.id.mainTouchView);

        // Gli do subito la foto di partenza
        zoomView.setImageBitmap(Effect2DScreen.sourceBitmap);

        // Mi metto in ascolto: quando arriva una nuova maschera,
        // il metodo setMaskBitmap la cattura al volo.
        zoomView.stateChangeListener = new Frame5ScaleListener();
        zoomView.bitmapChangeListener = new Frame5MaskListener();
        zoomView.setDoubleTapToZoomEnabled(false);
    }

    class Frame5MaskListener implements MaskScrollImageViewTouch.OnBitmapChangeListener
    {
        @Override
        public void onBitmapChanged(Bitmap newMask)
        {
            setMaskBitmap(newMask);
        }
    }

    class Frame5ScaleListener implements MaskScrollImageViewTouch.OnStateChangeListener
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
     * Passing null clears the field without recycling the old bitmap and leaves the views as they
     * were; passing the current mask skips the recycle and redisplays it.
     */
    public void setMaskBitmap(Bitmap newMask) {


        // Recycles the outgoing mask only when a different non-null bitmap takes its place and it
        // is not already recycled.
        if (newMask != null && this.maskBitmap != newMask && this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
            this.maskBitmap.recycle();
        }

        this.maskBitmap = null;
        if (newMask != null) {
            this.maskBitmap = newMask;
            this.firstImage.setImageBitmap(this.maskBitmap);
            this.image2.setImageBitmap(this.maskBitmap);
            this.image3.setImageBitmap(this.maskBitmap);
            this.image4.setImageBitmap(this.maskBitmap);
            this.image5.setImageBitmap(this.maskBitmap);
            this.image6.setImageBitmap(this.maskBitmap);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The calls depend on this order: bindViews needs rootView, and showSourceImage and
        // setupTouchListener need firstImage.
        this.rootView = inflater.inflate(R.layout.frame2d_5, container, false);
        bindViews();
        this.sourceBitmap = Effect2DScreen.sourceBitmap;
        showSourceImage();
        setupTouchListener();
        return this.rootView;
    }

    /**
     * Built only by setupTouchListener, so view is always firstImage; every path returns true, so
     * firstImage keeps receiving each gesture to its end.
     */
    private class Frame5TouchListener implements View.OnTouchListener {
        private Frame5TouchListener() {
        }

        public boolean onTouch(View view, MotionEvent event) {

            // Accendo il semaforo quando ti sposti col dito
            if (listener != null)listener.onInteraction(true);

            // For one-pointer events the pinch block's getX(1) fails and lands in this catch,
            // which leaves the mode the switch chose in place.
            try {
                int action = event.getAction();
                // ACTION_UP and ACTION_POINTER_DOWN have no case and go straight to the pinch
                // block below.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        Frame2dFragment5.this.touchMode = 1;
                        Frame2dFragment5.this.lastPoint.set(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Frame2dFragment5.this.touchMode == 1) {
                            if (view == Frame2dFragment5.this.firstImage) {
                                // A finger moving from (50, 80) to (47, 90) pans by (-3, 10).
                                zoomView.panBy(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                            }
                            Frame2dFragment5.this.lastPoint.set(event.getX(), event.getY());
                        }
                        // Re-anchors on the finger that remains without panning, so the first move
                        // after a lift causes no jump.
                        if (Frame2dFragment5.this.touchMode == 2) {
                            Frame2dFragment5.this.touchMode = 1;
                            Frame2dFragment5.this.lastPoint.set(event.getX(), event.getY());
                        }
                        if (Frame2dFragment5.this.touchMode == 3) {
                            // The local hides the field of the same name, which is why the field
                            // is written as Frame2dFragment5.this.spacing.
                            float spacing = Frame2dFragment5.this.spacing(event);
                            // This is a ratio of squared distances, so the scale follows its
                            // square root, the finger ratio. Going from 100 px to 110 px apart gives
                            // 12100 / 10000 = 1.21, a zoom of 1.1.
                            float diff = spacing / Frame2dFragment5.this.spacing;
                            if (event.getPointerCount() > 1) {
                                zoomView.scaleBy((float) Math.sqrt(diff));
                            } else {
                                Frame2dFragment5.this.touchMode = 1;
                            }
                            Frame2dFragment5.this.spacing = spacing;
                            break;
                        }
                        break;
                    // Returns before the pinch block so mode 2 is not overwritten.
                    case MotionEvent.ACTION_POINTER_UP:
                        Frame2dFragment5.this.touchMode = 2;
                        return true;
                }


                // Runs after every case but the pointer-up and completes only with two or more
                // pointers. Every such event resets the baseline and forces mode 3.
                Frame2dFragment5.this.spacing = Frame2dFragment5.this.spacing(event);
                Frame2dFragment5.this.rotation = Frame2dFragment5.this.angle(event);

                Frame2dFragment5.this.touchMode = 3;
                Frame2dFragment5.this.midpoint(Frame2dFragment5.this.midPoint, event);
            } catch (Exception e) {
                System.out.println("error:" + e.getMessage());
            }

            return true;
        }
    }



}
