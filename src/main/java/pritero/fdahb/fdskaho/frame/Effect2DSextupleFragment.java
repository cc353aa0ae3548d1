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
import pritero.fdahb.fdskaho.frame.Frame2dFragment1.Frame1ChangeListener;
import pritero.fdahb.fdskaho.imagezoom.MaskScrollImageViewTouch;
import pritero.fdahb.fdskaho.imagezoom.PorterShapeImageView;
import pritero.fdahb.fdskaho.screen.Effect2DScreen;

/**
 * Shows the shared source bitmap in a base view and five shape views. Gestures on the base view
 * pan and scale the touch view, whose bitmap changes are fanned out to all six views.
 */
public class Effect2DSextupleFragment extends BaseShapeFragment 
{

	View rootView3;
	PorterShapeImageView shapeImageOne3, shapeImageTwo3,shapeImageThree,shapeImageFour,shapeImageFive;
	Bitmap sourceBitmap3,resultBitmap3;
	private  ImageView baseImage;
	private ImageView shapeColorImage;
	
	MaskScrollImageViewTouch touchView3;
	public Frame1ChangeListener zoomCallback3;
	PointF lastTouchPoint3 = new PointF(), midPoint3 = new PointF();
	int touchMode3 = 0;
	/**
	 * This is overwritten at line 391 whenever mode 3 is entered, so the 5f default never reaches
	 * the division at line 379.
	 */
	float touchSpacing3 = 5f;
	float touchAngle3;
	
	

	private float calcTouchAngle(MotionEvent motionEvent) {
		double delta_x = (motionEvent.getX(0) - motionEvent.getX(1));
		double delta_y = (motionEvent.getY(0) - motionEvent.getY(1));
		double radians = Math.atan2(delta_y, delta_x);

		return (float) Math.toDegrees(radians);
	}

	private void attachTouchListener() {

		baseImage.setOnTouchListener(new ShapeTouchListener());

	}

	

	/**
	 * Pointers at (100,200) and (300,400) give a midpoint of (200,300). The halving is done in
	 * double before the cast back to float.
	 */
	private void computeMidpoint(PointF pointF, MotionEvent motionEvent) {
		float f = motionEvent.getX(0) + motionEvent.getX(1);
		float f1 = motionEvent.getY(0) + motionEvent.getY(1);
		pointF.set((float) (f / 2D), (float) (f1 / 2D));
	}

	// Squared distance between the first two pointers
	private float computeSpacing(MotionEvent motionEvent) {
		// Pointers at (0,0) and (30,40) give 2500 rather than 50.
		float f = motionEvent.getX(0) - motionEvent.getX(1);
		float f1 = motionEvent.getY(0) - motionEvent.getY(1);
		return f * f + f1 * f1;
	}

	private void bindViews() {
		baseImage = (ImageView) rootView3.findViewById(R.id.img_1);
		shapeImageOne3 = (PorterShapeImageView) rootView3.findViewById(R.id.img_2);
		shapeImageTwo3 = (PorterShapeImageView) rootView3.findViewById(R.id.img_3);
		shapeImageThree = (PorterShapeImageView) rootView3.findViewById(R.id.img_4);
		shapeImageFour = (PorterShapeImageView) rootView3.findViewById(R.id.img_5);
		shapeImageFive = (PorterShapeImageView) rootView3.findViewById(R.id.img_6);
		shapeColorImage = (ImageView) rootView3.findViewById(R.id.iv_Shape_color);
		shapeColorImage.setColorFilter(Effect2DScreen.selectedColor);
		
		touchView3 = (MaskScrollImageViewTouch) rootView3.findViewById(R.id.mainTouchView);
		touchView3.setImageBitmap(Effect2DScreen.sourceBitmap);
		touchView3.stateChangeListener = new ZoomListener();
		touchView3.bitmapChangeListener = new BitmapCallback();
		touchView3.setDoubleTapToZoomEnabled(false);
	}

	private void showSourceBitmap() {
		baseImage.setImageBitmap(sourceBitmap3);
	}

	@Override
	public void setShapeColor(int color) {
		shapeColorImage.setColorFilter(color);
	}
	
	/**
	 * Display the result bitmap
	 */
	public void setResultBitmap(Bitmap inputBitmap) {
		
		// Skipping the recycle when the same bitmap comes back keeps the displayed bitmap usable.
		// Any earlier result is released here when a different, non-null one arrives, so a caller
		// must not keep drawing one it has already handed in.
		if (inputBitmap != null && resultBitmap3 != inputBitmap && resultBitmap3 != null && 
				!resultBitmap3.isRecycled()) {
			// If we had previously created a bitmap, then do some cleanup
			resultBitmap3.recycle();
		}
		resultBitmap3 = null;
		if (inputBitmap != null) {
			resultBitmap3 = inputBitmap;
			// Display the bitmap
			baseImage.setImageBitmap(inputBitmap);
			shapeImageOne3.setImageBitmap(inputBitmap);
			shapeImageTwo3.setImageBitmap(inputBitmap);
			shapeImageThree.setImageBitmap(inputBitmap);
			shapeImageFour.setImageBitmap(inputBitmap);
			shapeImageFive.setImageBitmap(inputBitmap);
		}
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
	{
		  // bindViews must run first because it assigns baseImage, which showSourceBitmap draws
		  // into.
		  rootView3 = paramLayoutInflater.inflate(R.layout.frame2d_4,
						paramViewGroup, false);
		  bindViews();

		 sourceBitmap3 = Effect2DScreen.sourceBitmap; 
		 showSourceBitmap();
		// Attach touch listener to main image
		attachTouchListener();
		return rootView3;
	}

	class BitmapCallback implements MaskScrollImageViewTouch.OnBitmapChangeListener {

		BitmapCallback() {
		}

		@Override
		public void onBitmapChanged(Bitmap paramBitmap) {
			setResultBitmap(paramBitmap);
		}
	}

	class ZoomListener implements MaskScrollImageViewTouch.OnStateChangeListener {

		ZoomListener() {
		}

		@Override
		public void onStateChanged(int paramInt) {

			if (zoomCallback3 != null) {
				zoomCallback3.onInteraction(true);
			}
		}
	}

	private class ShapeTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View paramView, MotionEvent event) {

			if (zoomCallback3 != null) {
				zoomCallback3.onInteraction(true);
			}

			try {

				// Masking with ACTION_MASK strips the pointer index, so POINTER_UP matches
				// whichever finger lifts.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					touchMode3 = 1;
					lastTouchPoint3.set(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_POINTER_UP:
					touchMode3 = 2;
					return true;
				case MotionEvent.ACTION_MOVE:

					if (touchMode3 == 1) {
						if (paramView == baseImage) {
							touchView3.panBy(event.getX() - lastTouchPoint3.x, event.getY() - lastTouchPoint3.y);
						}
						lastTouchPoint3.set(event.getX(), event.getY());
					} else if (touchMode3 == 2) {
						touchMode3 = 1;
						lastTouchPoint3.set(event.getX(), event.getY());
					} else if (touchMode3 == 3) {
						float spacing = computeSpacing(event);
						// Both values are squared distances, so a spread from 200 to 100 px scales
						// by the square root of 10000 / 40000 = 0.25, so 0.5.
						float scale = spacing / touchSpacing3;
						if (event.getPointerCount() > 1) {
							touchView3.scaleBy((float) Math.sqrt(scale));
						} else {
							touchMode3 = 1;
						}
						touchSpacing3 = spacing;
					}

					break;
				}

				// With fewer than two pointers, computeSpacing throws and the catch skips the
				// rest. With two or more, mode is forced to 3 after every event but POINTER_UP.
				touchSpacing3 = computeSpacing(event);
				touchAngle3 = calcTouchAngle(event);
				touchMode3 = 3;
				computeMidpoint(midPoint3, event);

			} catch (Exception ed) {
				System.out.println("error:" + ed.getMessage());
			}
			// Consuming every event, including ACTION_DOWN, is what keeps the rest of the gesture
			// delivered here.
			return true;
		}
	}

}
