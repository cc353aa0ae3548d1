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

	View rootView;
	PorterShapeImageView shapeImageOne, shapeImageTwo,shapeImageThree,shapeImageFour,shapeImageFive;
	Bitmap sourceBitmap,resultBitmap;
	private  ImageView baseImage;
	private ImageView shapeColorImage;
	
	MaskScrollImageViewTouch touchView;
	public Frame1ChangeListener zoomCallback;
	PointF lastTouchPoint = new PointF(), midPoint = new PointF();
	int touchMode = 0;
	/**
	 * This is overwritten whenever mode 3 is entered, so the 5f default never reaches the
	 * division in the pinch branch.
	 */
	float touchSpacing = 5f;
	float touchAngle;
	
	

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
		float x = motionEvent.getX(0) + motionEvent.getX(1);
		float y = motionEvent.getY(0) + motionEvent.getY(1);
		pointF.set((float) (x / 2D), (float) (y / 2D));
	}

	// Squared distance between the first two pointers
	private float computeSpacing(MotionEvent motionEvent) {
		// Pointers at (0,0) and (30,40) give 2500 rather than 50.
		float x = motionEvent.getX(0) - motionEvent.getX(1);
		float y = motionEvent.getY(0) - motionEvent.getY(1);
		return x * x + y * y;
	}

	private void bindViews() {
		baseImage = (ImageView) rootView.findViewById(R.id.img_1);
		shapeImageOne = (PorterShapeImageView) rootView.findViewById(R.id.img_2);
		shapeImageTwo = (PorterShapeImageView) rootView.findViewById(R.id.img_3);
		shapeImageThree = (PorterShapeImageView) rootView.findViewById(R.id.img_4);
		shapeImageFour = (PorterShapeImageView) rootView.findViewById(R.id.img_5);
		shapeImageFive = (PorterShapeImageView) rootView.findViewById(R.id.img_6);
		shapeColorImage = (ImageView) rootView.findViewById(R.id.iv_Shape_color);
		shapeColorImage.setColorFilter(Effect2DScreen.selectedColor);
		
		touchView = (MaskScrollImageViewTouch) rootView.findViewById(R.id.mainTouchView);
		touchView.setImageBitmap(Effect2DScreen.sourceBitmap);
		touchView.stateChangeListener = new ZoomListener();
		touchView.bitmapChangeListener = new BitmapCallback();
		touchView.setDoubleTapToZoomEnabled(false);
	}

	private void showSourceBitmap() {
		baseImage.setImageBitmap(sourceBitmap);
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
		if (inputBitmap != null && resultBitmap != inputBitmap && resultBitmap != null && 
				!resultBitmap.isRecycled()) {
			// If we had previously created a bitmap, then do some cleanup
			resultBitmap.recycle();
		}
		resultBitmap = null;
		if (inputBitmap != null) {
			resultBitmap = inputBitmap;
			// Display the bitmap
			baseImage.setImageBitmap(inputBitmap);
			shapeImageOne.setImageBitmap(inputBitmap);
			shapeImageTwo.setImageBitmap(inputBitmap);
			shapeImageThree.setImageBitmap(inputBitmap);
			shapeImageFour.setImageBitmap(inputBitmap);
			shapeImageFive.setImageBitmap(inputBitmap);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		  // bindViews must run first because it assigns baseImage, which showSourceBitmap draws
		  // into.
		  rootView = inflater.inflate(R.layout.frame2d_4,
						container, false);
		  bindViews();

		 sourceBitmap = Effect2DScreen.sourceBitmap; 
		 showSourceBitmap();
		// Attach touch listener to main image
		attachTouchListener();
		return rootView;
	}

	class BitmapCallback implements MaskScrollImageViewTouch.OnBitmapChangeListener {

		BitmapCallback() {
		}

		@Override
		public void onBitmapChanged(Bitmap bitmap) {
			setResultBitmap(bitmap);
		}
	}

	class ZoomListener implements MaskScrollImageViewTouch.OnStateChangeListener {

		ZoomListener() {
		}

		@Override
		public void onStateChanged(int state) {

			if (zoomCallback != null) {
				zoomCallback.onInteraction(true);
			}
		}
	}

	private class ShapeTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			if (zoomCallback != null) {
				zoomCallback.onInteraction(true);
			}

			try {

				// Masking with ACTION_MASK strips the pointer index, so POINTER_UP matches
				// whichever finger lifts.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					touchMode = 1;
					lastTouchPoint.set(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_POINTER_UP:
					touchMode = 2;
					return true;
				case MotionEvent.ACTION_MOVE:

					if (touchMode == 1) {
						if (view == baseImage) {
							touchView.panBy(event.getX() - lastTouchPoint.x, event.getY() - lastTouchPoint.y);
						}
						lastTouchPoint.set(event.getX(), event.getY());
					} else if (touchMode == 2) {
						touchMode = 1;
						lastTouchPoint.set(event.getX(), event.getY());
					} else if (touchMode == 3) {
						float spacing = computeSpacing(event);
						// Both values are squared distances, so a spread from 200 to 100 px scales
						// by the square root of 10000 / 40000 = 0.25, so 0.5.
						float scale = spacing / touchSpacing;
						if (event.getPointerCount() > 1) {
							touchView.scaleBy((float) Math.sqrt(scale));
						} else {
							touchMode = 1;
						}
						touchSpacing = spacing;
					}

					break;
				}

				// With fewer than two pointers, computeSpacing throws and the catch skips the
				// rest. With two or more, mode is forced to 3 after every event but POINTER_UP.
				touchSpacing = computeSpacing(event);
				touchAngle = calcTouchAngle(event);
				touchMode = 3;
				computeMidpoint(midPoint, event);

			} catch (Exception e) {
				System.out.println("error:" + e.getMessage());
			}
			// Consuming every event, including ACTION_DOWN, is what keeps the rest of the gesture
			// delivered here.
			return true;
		}
	}

}
