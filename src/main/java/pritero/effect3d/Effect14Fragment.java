/*
 * Shows the shared source bitmap in a zoomable view and puts each bitmap that view reports onto
 * four image tiles, while drags and two-finger pinches on the first tile pan and scale the
 * zoomable view. onCreateView inflates the layout, bindViews wires the views and the zoom view's
 * two callbacks, and then the first tile gets the source image and the touch listener. Gesture
 * state lives in the outer fields touchMode, lastPoint and spacing. Each touch, and each zoom
 * state change, is reported to editListener when it is set.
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
import pritero.fdahb.fdskaho.frame.Frame2dFragment1.Frame1ChangeListener;
import pritero.fdahb.fdskaho.imagezoom.MaskScrollImageViewTouch;
import pritero.fdahb.fdskaho.screen.Effect3D_Screen;

public class Effect14Fragment extends Fragment {
    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;
    private ImageView fourthImage;
    Bitmap sourceBitmap;
    /**
     * setPreviewBitmap recycles this bitmap once a different one replaces it, so any other holder
     * of the old reference is left with a recycled bitmap.
     */
    Bitmap previewBitmap;
    View rootView;
    MaskScrollImageViewTouch zoomView;

    PointF midPoint = new PointF();
    /**
     * Position of pointer 0 at the previous drag step. Pans use the difference from it, so it is
     * reset whenever the tracked finger may have changed.
     */
    PointF lastPoint = new PointF();
    // 1 = drag, 2 = a pointer went up, 3 = pinch
    int touchMode = 0;
    // squared distance between the first two pointers
    float spacing = 5f;
    float angle;
    public Frame1ChangeListener editListener;

    /**
     * Must run after bindViews, or firstImage is still null. Only firstImage gets this listener,
     * so the view == firstImage test in onTouch matches every event the listener handles.
     */
    private void attachTouchListener() {
        firstImage.setOnTouchListener(new TouchListener());
    }
    class ZoomCallback implements MaskScrollImageViewTouch.OnStateChangeListener {
        @Override
        public void onStateChanged(int i) {
            if (Effect14Fragment.this.editListener != null) {
                Effect14Fragment.this.editListener.onInteraction(true);
            }
        }
    }

    /**
     * Reads pointers 0 and 1, so it throws on a one-pointer event. Pointer 0 at (100,100) and
     * pointer 1 at (0,0) give atan2(100,100) = 45 degrees; swapped, they give -135. Results lie
     * between -180 and 180.
     */
    private float calculateAngle(MotionEvent motionEvent) {
        return (float) Math.toDegrees(Math.atan2((double) (motionEvent.getY(0) - motionEvent.getY(1)), (double) (motionEvent.getX(0) - motionEvent.getX(1))));
    }

    private void computeMidpoint(PointF pointF, MotionEvent motionEvent) {
        pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
    }

    private void bindViews() {
        this.firstImage = ((ImageView) this.rootView.findViewById(R.id.img_1));
        this.secondImage = ((ImageView) this.rootView.findViewById(R.id.img_2));
        this.thirdImage = ((ImageView) this.rootView.findViewById(R.id.img_3));
        this.fourthImage = ((ImageView) this.rootView.findViewById(R.id.img_4));
        this.zoomView = ((MaskScrollImageViewTouch) this.rootView.findViewById(R.id.mainTouchView));
        this.zoomView.setImageBitmap(Effect3D_Screen.sourceBitmap);
        this.zoomView.stateChangeListener = new ZoomCallback();
        this.zoomView.bitmapChangeListener = new BitmapCallback();
        this.zoomView.setDoubleTapToZoomEnabled(false);
    }

    class BitmapCallback implements MaskScrollImageViewTouch.OnBitmapChangeListener {
        @Override
        public void onBitmapChanged(Bitmap bitmap) {
            Effect14Fragment.this.setPreviewBitmap(bitmap);
        }
    }
    /**
     * No square root is taken: pointers at (0,0) and (30,40) are 50 px apart and give 2500. Like
     * calculateAngle, it throws when only one pointer is down.
     */
    private float computeSpacingSquared(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (x * x) + (y * y);
    }
    private void showSourceImage() {
        this.firstImage.setImageBitmap(this.sourceBitmap);
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        // previewBitmap is owned here. A different old bitmap is recycled before it is replaced;
        // the same object, null, or an already recycled bitmap is left alone, as is the old one
        // when the argument is null.
        if (bitmap != null && !(this.previewBitmap == bitmap || this.previewBitmap == null || this.previewBitmap.isRecycled())) {
            this.previewBitmap.recycle();
        }
        // A null argument clears the field while the tiles keep showing the old bitmap. Because
        // the field no longer refers to that bitmap, no later call recycles it.
        this.previewBitmap = null;
        if (bitmap != null) {
            this.previewBitmap = bitmap;
            this.firstImage.setImageBitmap(this.previewBitmap);
            this.secondImage.setImageBitmap(this.previewBitmap);
            this.thirdImage.setImageBitmap(this.previewBitmap);
            this.fourthImage.setImageBitmap(this.previewBitmap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // rootView has to be set before bindViews, which finds every view through it. bindViews in
        // turn has to run before the calls below that use firstImage.
        this.rootView = layoutInflater.inflate(R.layout.effect_14_3d, viewGroup, false);
        bindViews();
        this.sourceBitmap = Effect3D_Screen.sourceBitmap;
        showSourceImage();
        attachTouchListener();
        return this.rootView;
    }

    /**
     * Keeps a small state machine in the outer touchMode. ACTION_DOWN starts a drag (1), and
     * ACTION_POINTER_UP marks a lifted finger (2). Any event that reaches the end of the switch
     * with two or more pointers starts or continues a pinch (3).
     */
    private class TouchListener implements View.OnTouchListener {
        private TouchListener() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (Effect14Fragment.this.editListener != null) {
                Effect14Fragment.this.editListener.onInteraction(true);
            }
            try {
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        Effect14Fragment.this.touchMode = 1;
                        Effect14Fragment.this.lastPoint.set(motionEvent.getX(), motionEvent.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    // These cases do no work in the switch. With two or more pointers down,
                    // ACTION_POINTER_DOWN reaches the code after the switch and enters pinch mode.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Mode 1 is tested before mode 2, so a move that turns 2 into 1 only
                        // rebases lastPoint and does not pan in that event.
                        if (Effect14Fragment.this.touchMode == 1) {
                            if (view == Effect14Fragment.this.firstImage) {
                                Effect14Fragment.this.zoomView.panBy(motionEvent.getX() - Effect14Fragment.this.lastPoint.x, motionEvent.getY() - Effect14Fragment.this.lastPoint.y);
                            }
                            Effect14Fragment.this.lastPoint.set(motionEvent.getX(), motionEvent.getY());
                        }
                        if (Effect14Fragment.this.touchMode == 2) {
                            // After a finger lifts, pointer 0 may be a different finger, so
                            // lastPoint is reset instead of panning by that jump.
                            Effect14Fragment.this.touchMode = 1;
                            Effect14Fragment.this.lastPoint.set(motionEvent.getX(), motionEvent.getY());
                        }
                        if (Effect14Fragment.this.touchMode == 3) {
                            float newSpacing = Effect14Fragment.this.computeSpacingSquared(motionEvent);
                            // This is the square of the linear change, so its root is applied:
                            // 100 px to 110 px gives 12100 / 10000 = 1.21, a step of 1.1. A
                            // previous spacing of 0 yields Infinity or NaN, not an exception.
                            float scaleRatio = newSpacing / Effect14Fragment.this.spacing;
                            if (motionEvent.getPointerCount() > 1) {
                                Effect14Fragment.this.zoomView.scaleBy((float) Math.sqrt(scaleRatio));
                            } else {
                                Effect14Fragment.this.touchMode = 1;
                            }
                            // Stored so the next move scales against this one. The break leads to
                            // the code after the switch, which stores the same value again while
                            // two pointers are down.
                            Effect14Fragment.this.spacing = newSpacing;
                            break;
                        }
                        break;
                    // Returns before the code after the switch, so mode 2 survives even when two
                    // or more pointers remain, and spacing keeps its last pinch value.
                    case MotionEvent.ACTION_POINTER_UP:
                        Effect14Fragment.this.touchMode = 2;
                        return true;
                }
                // Runs after every case but ACTION_POINTER_UP. With one pointer, getX(1) throws and the catch
                // ends the event, keeping the mode set above. With two or more pointers, the mode
                // becomes 3 and the reference values come from pointers 0 and 1.
                Effect14Fragment.this.spacing = Effect14Fragment.this.computeSpacingSquared(motionEvent);
                Effect14Fragment.this.angle = Effect14Fragment.this.calculateAngle(motionEvent);
                Effect14Fragment.this.touchMode = 3;
                Effect14Fragment.this.computeMidpoint(Effect14Fragment.this.midPoint, motionEvent);
                return true;
            } catch (Exception e) {
                // Failures are printed and dropped, including the pointer-index error on each
                // one-pointer event, and the event still counts as handled.
                System.out.println("error:" + e.getMessage());
            }
            return true;
        }
    }

}
