/*
 * Mirrors the source image into a layered frame: a MaskScrollImageViewTouch holds
 * Effect2DScreen.sourceBitmap, and setCurrentBitmap pushes each bitmap it reports to the top image
 * and two PorterShapeImageView layers. TouchHandler listens on the top image and turns one-finger
 * drags into panBy calls and two-finger pinches into scaleBy calls on the zoom view. It carries
 * touchMode, lastTouchPoint and previousDistance from one event to the next. onCreateView inflates
 * the frame2d_17 layout, binds the views and attaches the listener, so it must come before
 * setShapeColor, setCurrentBitmap or any touch.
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

public class ZoomFrame17Fragment extends BaseShapeFragment {
    private ImageView topImage;

    MaskScrollImageViewTouch zoomImage;

    Bitmap originalBitmap;

    Bitmap currentBitmap;

    PorterShapeImageView layer2Image;
    PorterShapeImageView layer3Image;
    View rootView;
  

    private ImageView shapeColorImage;

     /**
      * May be left null; when set, it is told of every touch event and every zoom-view state
      * change.
      */
     public Frame2dFragment1.Frame1ChangeListener touchCallback;

     // Luu gia tri de move, zoom, rotation
     PointF midpoint = new PointF();
     /**
      * Each drag step pans by the movement since this point; going from (50, 60) to (45, 80) pans
      * by (-5, 20).
      */
     PointF lastTouchPoint = new PointF();
     int touchMode = 0; // 0: none, 1: translate, 2: pointer up, 3: scale
     float previousAngle;
 
     float previousDistance = 5f;

    /**
     * Runs on touchMode: a first finger down starts panning and a second finger starts scaling.
     * After a finger lifts, the next move only resets the reference point.
     */
    private class TouchHandler implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) 
        {
             //bao view:
             if(touchCallback != null)  touchCallback.onInteraction(true);

            try
            {
                // Masking removes the pointer index bits, so a second or later finger matches the
                // POINTER cases whatever its index.
                int maskedAction = (motionEvent.getAction() & MotionEvent.ACTION_MASK);
                switch (maskedAction) {
                    case MotionEvent.ACTION_DOWN: {
                        touchMode = 1;
                        lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: {
                        touchMode = 2;
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        previousDistance =
                                distanceSquared(motionEvent);
    
                        previousAngle =
                                angleBetween(motionEvent);
                        touchMode = 3;
                        computeMidpoint(midpoint, motionEvent);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // translate
                        if (touchMode == 1) {
                            if (view == topImage) {
                                zoomImage.panBy(motionEvent.getX() - lastTouchPoint.x, motionEvent.getY() - lastTouchPoint.y);
                            } 
                            lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                        }
                        //Up roi moi toi day:
                        if (touchMode == 2)
                        {
                            // After a lift, pointer 0 can be another finger, so panning from the
                            // stored point would jump the image; this move only re-anchors it.
                            touchMode = 1;
                            lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                        }
    
                        // scale
                        if (touchMode == 3) {
    
                            float newDistance = distanceSquared(motionEvent);
    
                            // This is a ratio of squared gaps. Fingers moving from 50 to 100
                            // pixels apart give 2500 then 10000, a factor of 4, which zooms by 2.
                            float scaleFactor = newDistance / previousDistance;
    
                            if (motionEvent.getPointerCount() > 1) {
                                zoomImage.scaleBy((float) Math.sqrt(scaleFactor));
                            } 
                            else
                            {
                                touchMode = 1;
                            }
                            // Scaling is step by step: gaps of 200, 180 then 160 pixels scale by
                            // 0.9 and then about 0.889, whose product 0.8 equals 160 / 200.
                            previousDistance = newDistance;
                        }
    
                    }
                    break;
    
                }
            }
            catch(Exception e)
            {
                System.out.println("error:" + e.getMessage());
            }


            // Returning true for every event keeps the later move and up events of the gesture
            // coming here.
            return true;
        }
    }

    /**
     * Needs at least two pointers; (0, 0) and (60, 80) give 3600 + 6400 = 10000, the gap of 100
     * squared.
     */
    private float distanceSquared(MotionEvent motionEvent)
    {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);

        return (x * x) + (y * y);
    }

    /**
     * Averages the first two pointer positions into the given point; (100, 200) and (300, 400)
     * give (200, 300).
     */
    private void computeMidpoint(PointF midpoint, MotionEvent motionEvent) {
        float x = (motionEvent.getX(0) + motionEvent.getX(1)) / 2;
        float y = (motionEvent.getY(0) + motionEvent.getY(1)) / 2;
        midpoint.set(x, y);
    }

    /**
     * Degrees of the line from pointer 1 to pointer 0, in the range -180 to 180; pointer 0 at (0,
     * 100) and pointer 1 at (100, 100) give 180.
     */
    private float angleBetween(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);

        double angleRadians = Math.atan2(y, x);
        return (float) Math.toDegrees(angleRadians);
    }

    private void attachTouchListener()
    {
        topImage.setOnTouchListener(new TouchHandler());
    }

    /**
     * Any state change of the zoom view counts as an interaction, and the state number is ignored.
     */
    class ZoomChangeListener implements MaskScrollImageViewTouch.OnStateChangeListener {
		@Override
		public void onStateChanged(int state) {
            if(touchCallback != null) touchCallback.onInteraction(true);
		}
    }


    class BitmapChangeListener implements MaskScrollImageViewTouch.OnBitmapChangeListener {

		@Override
		public void onBitmapChanged(Bitmap bitmap) {
            setCurrentBitmap(bitmap);
		}
    }

   
    /**
     * Needs rootView inflated; it finds each view by id and hooks the zoom view to the shared
     * source bitmap and both listeners, with double-tap zoom disabled.
     */
    private void bindViews() 
    {
        topImage = (ImageView) rootView.findViewById(R.id.img_1);
        layer2Image =  (PorterShapeImageView) rootView.findViewById(R.id.img_2);
        layer3Image =  (PorterShapeImageView) rootView.findViewById(R.id.img_3);
        shapeColorImage = (ImageView) rootView.findViewById(R.id.iv_Shape_color);
        shapeColorImage.setColorFilter(Effect2DScreen.selectedColor);

        zoomImage = (MaskScrollImageViewTouch) rootView.findViewById(R.id.mainTouchView);
        zoomImage.setImageBitmap(Effect2DScreen.sourceBitmap);
        zoomImage.stateChangeListener =  new ZoomChangeListener();
        zoomImage.bitmapChangeListener =  new BitmapChangeListener();     
        zoomImage.setDoubleTapToZoomEnabled(false);

    }

    private void showOriginalImage() {
        topImage.setImageBitmap(originalBitmap);
    }

    @Override
    public void setShapeColor(int color)
    {
         shapeColorImage.setColorFilter(color);
    }


    /**
     * A new, different bitmap first recycles the previous one unless it is already recycled, then
     * is shown on the top image and both layers. The same bitmap again only re-sets the views.
     * Null empties the field without recycling anything or changing the views.
     */
    public void setCurrentBitmap(Bitmap bitmap) 
    {
        if(bitmap != null && currentBitmap != bitmap)
        {
            if(currentBitmap != null && !currentBitmap.isRecycled())
            {
                currentBitmap.recycle();

            }
        }

        currentBitmap = null;

        if(bitmap != null)
        {
            currentBitmap = bitmap;
            topImage.setImageBitmap(bitmap);

            layer2Image.setImageBitmap(bitmap);

            layer3Image.setImageBitmap(bitmap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.frame2d_17, container, false);
		
        // topImage must be bound before showOriginalImage and attachTouchListener use it.
        bindViews();

        // Until the zoom view reports a bitmap, the top image shows this shared source bitmap.
        originalBitmap = Effect2DScreen.sourceBitmap;
        showOriginalImage();
        attachTouchListener();

		return rootView;
    }




}//class
