/*
 * Shows a photo in a frame of six image views and turns drags and pinches on the first view into
 * panBy and scaleBy calls on a separate zoom view. onCreateView inflates the layout, binds the
 * views, shows the shared photo and attaches the touch handler in that order, since the later
 * steps use views that bindViews looks up. Each mask the zoom view emits replaces the picture in
 * all six views. Both touches and zoom state changes report activity through listener.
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
import pritero.fdahb.fdskaho.screen.Effect2DScreen;

public class Frame2dFragment1 extends BaseShapeFragment {




    /**
     * firstImage both displays the picture and is the only view that gets the touch handler;
     * image2 to image6 only mirror the mask.
     */
    private ImageView firstImage, image2, image3, image4, image5, image6;

    MaskScrollImageViewTouch zoomView;

    PointF midPoint = new PointF();
    PointF lastPoint = new PointF();
    float rotation;
    /**
     * Squared finger distance at the last pinch step. touchMode becomes 3 only right after this
     * field is refreshed, so the initial 5 is never the divisor of a zoom step.
     */
    float spacing = 5f;
    // 1 = trascinamento, 2 = dito alzato, 3 = pizzico
    int touchMode = 0;
    ImageView colorView;

    /**
     * Reports user activity on the frame; every call in this class passes true.
     */
    public interface Frame1ChangeListener {
        void onInteraction(boolean isInteracting);
    }

    public Frame1ChangeListener listener;

    Bitmap sourceBitmap;
    Bitmap maskBitmap;
    /**
     * Direction in degrees, between -180 and 180, of the line from pointer 1 to pointer 0; pointer
     * 0 at (100, 100) and pointer 1 at (0, 0) give 45.
     */
    private float angle(MotionEvent event) {
        float delta_x = event.getX(0) - event.getX(1);
        float delta_y = event.getY(0) - event.getY(1);
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }



    /**
     * colorView is only bound in bindViews, so this needs onCreateView to have run.
     */
    @Override
    public void setShapeColor(int color) {
        colorView.setColorFilter(color);
    }

    private void setupTouchListener() {
        this.firstImage.setOnTouchListener(new Frame1TouchListener());
    }

    private void midpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Returns the squared distance and skips the square root: fingers at (0, 0) and (30, 40) give
     * 2500, not 50.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return x * x + y * y;
    }

    View rootView;

    /**
     * Needs rootView. The colour indicator and the zoom view start from the static colour and
     * photo held in Effect2DScreen.
     */
    private void bindViews() {
        this.firstImage = (ImageView) rootView.findViewById(R.id.img_1);
        this.image2 = (ImageView) rootView.findViewById(R.id.img_2);
        this.image3 = (ImageView) rootView.findViewById(R.id.img_3);
        this.image4 = (ImageView) rootView.findViewById(R.id.img_4);
        this.image5 = (ImageView) rootView.findViewById(R.id.img_5);
        this.image6 = (ImageView) rootView.findViewById(R.id.img_6);

        this.colorView = (ImageView) rootView.findViewById(R.id.iv_Shape_color);
        this.colorView.setColorFilter(Effect2DScreen.selectedColor);

        // Collego la vista con zoom
        zoomView = (MaskScrollImageViewTouch) rootView.findViewById(R.id.mainTouchView);

        // Gli do subito la foto di partenza
        zoomView.setImageBitmap(Effect2DScreen.sourceBitmap);

        // Mi metto in ascolto: quando arriva una nuova maschera,
        // il metodo setMaskBitmap la cattura al volo.
        zoomView.stateChangeListener = new Frame1ScaleListener();
        zoomView.bitmapChangeListener = new Frame1MaskListener();
        zoomView.setDoubleTapToZoomEnabled(false);
    }

    class Frame1MaskListener implements MaskScrollImageViewTouch.OnBitmapChangeListener
    {
        @Override
        public void onBitmapChanged(Bitmap newMask)
        {
            setMaskBitmap(newMask);
        }
    }

    /**
     * The state value is ignored; any state change counts as interaction.
     */
    class Frame1ScaleListener implements MaskScrollImageViewTouch.OnStateChangeListener
    {
        @Override
        public void onStateChanged(int state)
        {
            // Accendo il semaforo anche per lo zoom (pizzico)
            if (listener != null)listener.onInteraction(true);
        }
    }

    /**
     * The photo stays here until the first mask reaches setMaskBitmap and replaces it.
     */
    private void showSourceImage() {
        this.firstImage.setImageBitmap(this.sourceBitmap);
    }




    /**
     * The old mask is recycled only when a non-null, different bitmap replaces one not yet
     * recycled. A null argument empties the field without recycling and leaves the six views
     * unchanged; passing the current mask again only redisplays it.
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
            this.image4.setImageBitmap(this.maskBitmap);
            this.image5.setImageBitmap(this.maskBitmap);
            this.image6.setImageBitmap(this.maskBitmap);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.frame2d_1, container, false);
        bindViews();
        this.sourceBitmap = Effect2DScreen.sourceBitmap;
        showSourceImage();
        setupTouchListener();
        return this.rootView;
    }

    /**
     * Constructed only in setupTouchListener, so view is always firstImage. Returning true for
     * every event keeps each gesture coming to firstImage.
     */
    private class Frame1TouchListener implements View.OnTouchListener {
        private Frame1TouchListener() {
        }

        public boolean onTouch(View view, MotionEvent event) {

            // Accendo il semaforo quando ti sposti col dito
            if (listener != null)listener.onInteraction(true);

            // Single-pointer events also reach the pinch block, where getX(1) fails; this catch
            // absorbs that, so those events keep the mode the switch set.
            try {
                int action = event.getAction();
                // ACTION_UP and ACTION_POINTER_DOWN have no case and reach the pinch block directly.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        Frame2dFragment1.this.touchMode = 1;
                        Frame2dFragment1.this.lastPoint.set(event.getX(), event.getY());
                        break;
                    // The mode checks run in order, so a move that turns mode 2 into 1 is not
                    // panned until the next move.
                    case MotionEvent.ACTION_MOVE:
                        // Pans by the finger's step: moving from (200, 300) to (210, 295) pans by
                        // (10, -5).
                        if (Frame2dFragment1.this.touchMode == 1) {
                            if (view == Frame2dFragment1.this.firstImage) {
                                zoomView.panBy(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                            }
                            Frame2dFragment1.this.lastPoint.set(event.getX(), event.getY());
                        }
                        // Re-anchors at the finger still down without panning, so lifting one
                        // finger does not jump the image by the gap between them.
                        if (Frame2dFragment1.this.touchMode == 2) {
                            Frame2dFragment1.this.touchMode = 1;
                            Frame2dFragment1.this.lastPoint.set(event.getX(), event.getY());
                        }
                        if (Frame2dFragment1.this.touchMode == 3) {
                            // This local hides the field, hence the qualified
                            // Frame2dFragment1.this.spacing below.
                            float spacing = Frame2dFragment1.this.spacing(event);
                            // Squared spacings make diff the square of the finger ratio. 100 px
                            // to 110 px apart gives 12100 / 10000 = 1.21, which zooms by 1.1.
                            float diff = spacing / Frame2dFragment1.this.spacing;
                            if (event.getPointerCount() > 1) {
                                zoomView.scaleBy((float) Math.sqrt(diff));
                            } else {
                                Frame2dFragment1.this.touchMode = 1;
                            }
                            Frame2dFragment1.this.spacing = spacing;
                            break;
                        }
                        break;
                    // Returning here skips the pinch block, so mode 2 holds until the next move.
                    case MotionEvent.ACTION_POINTER_UP:
                        Frame2dFragment1.this.touchMode = 2;
                        return true;
                }


                // Runs after every case but the pointer-up and completes only with two or more
                // pointers. Each such event resets the baseline and forces mode 3.
                Frame2dFragment1.this.spacing = Frame2dFragment1.this.spacing(event);
                Frame2dFragment1.this.rotation = Frame2dFragment1.this.angle(event);

                Frame2dFragment1.this.touchMode = 3;
                Frame2dFragment1.this.midpoint(Frame2dFragment1.this.midPoint, event);
            } catch (Exception e) {
                System.out.println("error:" + e.getMessage());
            }

            return true;
        }
    }



}
