/*
 * Puts a photo in a frame of three views, two of them PorterShapeImageView, and forwards
 * one-finger drags and two-finger pinches on the first view to a zoom view as panBy and scaleBy.
 * onCreateView inflates the layout, binds the views and the zoom callbacks, shows the shared
 * photo, then attaches the touch handler. Each mask the zoom view emits is routed through
 * setMaskBitmap into all three views, and touches and zoom state changes are reported to listener.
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

public class Frame2dFragment7 extends BaseShapeFragment {


    /**
     * Display only: they show the mask, while touches are handled on firstImage.
     */
    PorterShapeImageView image2,image3;
    private ImageView firstImage,colorView;
    MaskScrollImageViewTouch zoomView;

    PointF midPoint = new PointF();
    PointF lastPoint = new PointF();
    float rotation;
    /**
     * Squared pointer distance from the last pinch step; the starting 5 is never a divisor because
     * mode 3 is set only just after this is refreshed.
     */
    float spacing = 5f;
    // 1 = trascinamento, 2 = dito alzato, 3 = pizzico
    int touchMode = 0;


    public Frame2dFragment1.Frame1ChangeListener listener;

    Bitmap sourceBitmap;
    Bitmap maskBitmap;
    /**
     * Angle in degrees of the line from pointer 1 to pointer 0, within -180 to 180; pointer 0 at
     * (0, 0) and pointer 1 at (0, 40) give -90.
     */
    private float angle(MotionEvent event) {
        float delta_x = event.getX(0) - event.getX(1);
        float delta_y = event.getY(0) - event.getY(1);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }



    /**
     * colorView exists only after onCreateView has run bindViews.
     */
    @Override
    public void setShapeColor(int color) {
        colorView.setColorFilter(color);
    }

    private void setupTouchListener() {
        this.firstImage.setOnTouchListener(new Frame7TouchListener());
    }

    private void midpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return x * x + y * y;
    }

    View rootView;

    /**
     * Requires rootView; starts the colour and the zoom view's photo from the static state of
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
        zoomView.stateChangeListener = new Frame7ScaleListener();
        zoomView.bitmapChangeListener = new Frame7MaskListener();
        zoomView.setDoubleTapToZoomEnabled(false);
    }

    class Frame7MaskListener implements MaskScrollImageViewTouch.OnBitmapChangeListener
    {
        @Override
        public void onBitmapChanged(Bitmap newMask)
        {
            setMaskBitmap(newMask);
        }
    }

    /**
     * Any state change, whatever its value, counts as interaction.
     */
    class Frame7ScaleListener implements MaskScrollImageViewTouch.OnStateChangeListener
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
     * A different non-null bitmap causes the old mask to be recycled unless it is already
     * recycled. A null argument only empties the field: no recycle and no view update.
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
        // Order matters: bindViews reads rootView, and the next two steps read firstImage.
        this.rootView = inflater.inflate(R.layout.frame2d_7, container, false);
        bindViews();
        this.sourceBitmap = Effect2DScreen.sourceBitmap;
        showSourceImage();
        setupTouchListener();
        return this.rootView;
    }

    /**
     * Created only in setupTouchListener, so view is always firstImage, and true is returned on
     * every path so the gesture keeps arriving there.
     */
    private class Frame7TouchListener implements View.OnTouchListener {
        private Frame7TouchListener() {
        }

        public boolean onTouch(View view, MotionEvent event) {
            if (listener != null)listener.onInteraction(true);
            // With a single pointer the pinch block fails on getX(1); this catch absorbs it, and
            // the mode set by the switch remains.
            try {
                int action = event.getAction();
                // Actions without a case go straight to the pinch block.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        Frame2dFragment7.this.touchMode = 1;
                        Frame2dFragment7.this.lastPoint.set(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Drag step: moving from (100, 100) to (90, 120) pans by (-10, 20).
                        if (Frame2dFragment7.this.touchMode == 1) {
                            if (view == Frame2dFragment7.this.firstImage) {
                                zoomView.panBy(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                            }
                            Frame2dFragment7.this.lastPoint.set(event.getX(), event.getY());
                        }
                        // Picks up the finger left after a lift without panning, so no jump
                        // follows.
                        if (Frame2dFragment7.this.touchMode == 2) {
                            Frame2dFragment7.this.touchMode = 1;
                            Frame2dFragment7.this.lastPoint.set(event.getX(), event.getY());
                        }
                        if (Frame2dFragment7.this.touchMode == 3) {
                            // The local hides the field, which is why the old baseline is read as
                            // Frame2dFragment7.this.spacing.
                            float spacing = spacing(event);
                            // Ratio of squared spacings. 100 px to 110 px apart gives 1.21 and sends
                            // its root, 1.1, to scaleImage.
                            float diff = spacing / Frame2dFragment7.this.spacing;
                            if (event.getPointerCount() > 1) {
                                zoomView.scaleBy((float) Math.sqrt(diff));
                            } else {
                                // Only one pointer remains, so the gesture reverts to a drag.
                                touchMode = 1;
                            }
                            Frame2dFragment7.this.spacing = spacing;
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Skipping the pinch block here keeps mode 2 for the next move.
                        touchMode = 2;
                        return true;
                }


                // Runs after every case but pointer-up; completes only for two or more pointers. It
                // resets the baseline and sets mode 3 on every such event, overriding the switch.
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
