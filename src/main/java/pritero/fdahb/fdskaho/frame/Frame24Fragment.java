/*
 * Shows one bitmap in a main image view and in five PorterShapeImageView views from the frame2d_24
 * layout. Finger gestures on the main view pan and zoom a separate MaskScrollImageViewTouch.
 * onCreateView inflates the layout, and initView finds the views and hooks two listeners into the
 * touch view. The fragment then shows the Effect2DScreen source bitmap and attaches the touch
 * handler. When the touch view reports a new bitmap, BitmapForwarder passes it to setBitmap, which
 * recycles the previous one and puts the new one in all six views. The touch handler keeps its
 * gesture state in the fields mode, start and oldDist between events.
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

public class Frame24Fragment extends BaseShapeFragment {

    PorterShapeImageView frameView2;
    PorterShapeImageView frameView3;
    PorterShapeImageView frameView4;
    PorterShapeImageView frameView5;
    PorterShapeImageView frameView6;
    View rootView;

    private ImageView iv_main_img;
    private ImageView iv_Shape_color;

    Bitmap oldBitmap;
    Bitmap currentBitmap;
    /**
     * Optional and public so the host can set it. When it is not null, each touch on the main view
     * and each state change of the touch view reports onInteraction(true) to it.
     */
    public Frame2dFragment1.Frame1ChangeListener stateListener;

    PointF mid = new PointF();
    MaskScrollImageViewTouch mainTouchView;
    // 1 = drag, 2 = second pointer lifted, 3 = pinch
    int mode;
    /**
     * ACTION_POINTER_DOWN overwrites this before it sets mode to 3, so a pinch never divides by
     * this starting value.
     */
    float oldDist = 5.0f;
    /**
     * Last pointer position seen while dragging. Each pan moves by the offset from here, then
     * start moves to the current position.
     */
    PointF start = new PointF();
    float rotate;

    /**
     * Needs at least two pointers. Returns the angle in degrees, from -180 to 180, of the vector
     * from pointer 1 to pointer 0. With pointer 0 at (100, 100) and pointer 1 at (0, 0),
     * atan2(100, 100) gives 45.
     */
    private float angle(MotionEvent motionEvent) {
        double x = (double) (motionEvent.getX(0) - motionEvent.getX(1));
        return (float) Math.toDegrees(Math.atan2((double) (motionEvent.getY(0) - motionEvent.getY(1)), x));
    }

    /**
     * Reports any state change of the touch view as an interaction and ignores the state value i.
     */
    class ZoomListener implements MaskScrollImageViewTouch.OnStateChangeListener {

        @Override
        public void onStateChanged(int i) {
            if (Frame24Fragment.this.stateListener != null) {
                Frame24Fragment.this.stateListener.onInteraction(true);
            }
        }
    }

    /**
     * Feeds each bitmap the touch view reports back into setBitmap.
     */
    class BitmapForwarder implements MaskScrollImageViewTouch.OnBitmapChangeListener {
        BitmapForwarder() {
        }

        @Override
        public void onBitmapChanged(Bitmap bitmap) {
            Frame24Fragment.this.setBitmap(bitmap);
        }
    }

    /**
     * Needs rootView to be inflated first. The casts throw ClassCastException unless the layout's
     * img_2 to img_6 are PorterShapeImageView. The touch view starts from the same source bitmap
     * the main view shows.
     */
    private void initView() {
        iv_main_img = (ImageView) rootView.findViewById(R.id.img_1);
        this.frameView2 = (PorterShapeImageView) rootView.findViewById(R.id.img_2);
        this.frameView3 = (PorterShapeImageView) rootView.findViewById(R.id.img_3);
        this.frameView4 = (PorterShapeImageView) rootView.findViewById(R.id.img_4);
        this.frameView5 = (PorterShapeImageView) rootView.findViewById(R.id.img_5);
        this.frameView6 = (PorterShapeImageView) rootView.findViewById(R.id.img_6);
        iv_Shape_color = (ImageView) rootView.findViewById(R.id.iv_Shape_color);
        this.iv_Shape_color.setColorFilter(Effect2DScreen.selectedColor);
        this.mainTouchView = (MaskScrollImageViewTouch) rootView.findViewById(R.id.mainTouchView);
        this.mainTouchView.setImageBitmap(Effect2DScreen.sourceBitmap);
        this.mainTouchView.stateChangeListener = new ZoomListener();
        this.mainTouchView.bitmapChangeListener = new BitmapForwarder();
        this.mainTouchView.setDoubleTapToZoomEnabled(false);
    }

    /**
     * Needs onCreateView to have run, because iv_Shape_color is assigned in initView.
     */
    @Override
    public void setShapeColor(int i) {
        this.iv_Shape_color.setColorFilter(i);
    }

    // squared distance between the first two pointers
    private float space(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (x * x) + (y * y);
    }

    /**
     * The listener goes only on iv_main_img, so gestures are read there while panBy and scaleBy
     * act on mainTouchView.
     */
    private void imageViewTouched() {
        this.iv_main_img.setOnTouchListener(new TouchHandler());
    }

    /**
     * Writes the midpoint of the first two pointers into pointF. Pointers at (0, 0) and (200, 100)
     * give (100, 50).
     */
    private void mid(PointF pointF, MotionEvent motionEvent) {
        pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.frame2d_24, viewGroup, false);
        // initView must run before displayPriview and imageViewTouched, which both use the
        // iv_main_img it assigns.
        initView();
        oldBitmap = Effect2DScreen.sourceBitmap;
        displayPriview();
        imageViewTouched();
        return rootView;
    }

    private void displayPriview() {
        this.iv_main_img.setImageBitmap(oldBitmap);
    }

    /**
     * The bitmap it replaces gets recycled, so a caller must not keep drawing a bitmap after
     * passing a different one here.
     */
    public void setBitmap(Bitmap bitmap) {
        // Recycles the previous bitmap unless it or the new one is null, it is already recycled, or
        // it is set again. The first call recycles nothing, because currentBitmap starts null.
        if (bitmap != null && !(this.currentBitmap == bitmap || this.currentBitmap == null || this.currentBitmap.isRecycled())) {
            this.currentBitmap.recycle();
        }
        // This is cleared before the null check, so a null argument leaves currentBitmap null
        // without recycling, and the views keep showing the last bitmap.
        this.currentBitmap = null;
        if (bitmap != null) {
            this.currentBitmap = bitmap;
            this.iv_main_img.setImageBitmap(this.currentBitmap);
            this.frameView2.setImageBitmap(this.currentBitmap);
            this.frameView3.setImageBitmap(this.currentBitmap);
            this.frameView4.setImageBitmap(this.currentBitmap);
            this.frameView5.setImageBitmap(this.currentBitmap);
            this.frameView6.setImageBitmap(this.currentBitmap);
        }
    }

    private class TouchHandler implements View.OnTouchListener {
        TouchHandler() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (Frame24Fragment.this.stateListener != null) {
                Frame24Fragment.this.stateListener.onInteraction(true);
            }
            try {
                // ACTION_MASK strips the pointer index bits, so POINTER_DOWN and POINTER_UP match
                // for any finger. ACTION_UP has no case, and mode keeps its value until the next
                // ACTION_DOWN sets it to 1.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        Frame24Fragment.this.mode = 1;
                        Frame24Fragment.this.start.set(motionEvent.getX(), motionEvent.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Frame24Fragment.this.mode == 1) {
                            if (view == Frame24Fragment.this.iv_main_img) {
                                // The offset is measured from the previous MOVE, so the pan steps
                                // add up. Moving from x 50 to 58 pans by 8.
                                Frame24Fragment.this.mainTouchView.panBy(motionEvent.getX() - Frame24Fragment.this.start.x, motionEvent.getY() - Frame24Fragment.this.start.y);
                            }
                            Frame24Fragment.this.start.set(motionEvent.getX(), motionEvent.getY());
                        }
                        // After a finger lifts, the first MOVE only re-anchors start at the
                        // current pointer, so the next MOVE pans from there instead of jumping to
                        // the old anchor. Mode 1 was already tested above, so this event does not
                        // pan.
                        if (Frame24Fragment.this.mode == 2) {
                            Frame24Fragment.this.mode = 1;
                            Frame24Fragment.this.start.set(motionEvent.getX(), motionEvent.getY());
                        }
                        if (Frame24Fragment.this.mode == 3) {
                            float newDist = Frame24Fragment.this.space(motionEvent);
                            // Both distances are squared, so scale is the square of the spacing
                            // change and its root is the zoom. Fingers going from 100 to 200 px
                            // apart give 10000 to 40000, a factor of 4, which zooms by 2.
                            float scale = newDist / Frame24Fragment.this.oldDist;
                            if (motionEvent.getPointerCount() > 1) {
                                Frame24Fragment.this.mainTouchView.scaleBy((float) Math.sqrt(scale));
                            } else {
                                Frame24Fragment.this.mode = 1;
                            }
                            // Storing the new spacing makes each factor relative to the previous
                            // MOVE, and the factors multiply: 1.1 then 1.1 gives a total zoom of
                            // 1.21.
                            Frame24Fragment.this.oldDist = newDist;
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // The spacing at the moment the second finger lands becomes the base for
                        // the first pinch factor.
                        Frame24Fragment.this.oldDist = Frame24Fragment.this.space(motionEvent);
                        Frame24Fragment.this.rotate = Frame24Fragment.this.angle(motionEvent);
                        Frame24Fragment.this.mode = 3;
                        Frame24Fragment.this.mid(Frame24Fragment.this.mid, motionEvent);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        Frame24Fragment.this.mode = 2;
                        break;
                }
            } catch (Exception e) {
                System.out.println("error:" + e.getMessage());
            }
            return true;
        }
    }
}
