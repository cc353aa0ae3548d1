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

/**
 * Shows the shared 3D source bitmap in a base view and three more image views. Pan and pinch
 * gestures on the base view drive the touch view.
 */
public class Effect3DQuadFragment extends Fragment {
	View rootView;
	private  ImageView baseImage, shapeImageOne,shapeImageTwo,shapeImageThree;
	
	MaskScrollImageViewTouch touchView;
	public Frame1ChangeListener zoomCallback;
	Bitmap sourceBitmap,resultBitmap;
	
	PointF lastTouchPoint = new PointF(), midPoint = new PointF();
	int touchMode = 0;
	/**
	 * Only read as a divisor in mode 3, and onTouch always refreshes it before mode 3 is set, so
	 * this initial value is never used there.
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

		baseImage.setOnTouchListener(new TouchListener());

	}

	private void computeMidpoint(PointF pointF, MotionEvent motionEvent) {
		float x = motionEvent.getX(0) + motionEvent.getX(1);
		// Pointers at (100,200) and (300,400) give a midpoint of (200,300).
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

	private void bindViews() 
	{
		baseImage = (ImageView) rootView.findViewById(R.id.img_1);
		shapeImageOne = (ImageView) rootView.findViewById(R.id.img_2);
		shapeImageTwo = (ImageView) rootView.findViewById(R.id.img_3);
		shapeImageThree = (ImageView) rootView.findViewById(R.id.img_4);
		touchView = (MaskScrollImageViewTouch) rootView.findViewById(R.id.mainTouchView);
		touchView.setImageBitmap(Effect3D_Screen.sourceBitmap);
		touchView.stateChangeListener = new ZoomListener();
		touchView.bitmapChangeListener = new BitmapCallback();
		touchView.setDoubleTapToZoomEnabled(false);
	}

	
	 
	private void showSourceBitmap() {
		baseImage.setImageBitmap(sourceBitmap);
	}

	/**
	 * Display the result bitmap
	 */
	public void setResultBitmap(Bitmap inputBitmap) 
	{
		// Recycling is skipped for the bitmap being set again, because all four views would then
		// draw a recycled bitmap. A null input only clears the field and recycles nothing.
		if (inputBitmap != null && resultBitmap != inputBitmap && resultBitmap != null && !resultBitmap.isRecycled()) {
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
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.effect_11_3d, container,
				false);
		bindViews();

		sourceBitmap = Effect3D_Screen.sourceBitmap;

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

	private class TouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			if (zoomCallback != null) {
				zoomCallback.onInteraction(true);
			}

			try {

				// ACTION_MASK removes the pointer index bits, so POINTER_UP matches for any
				// finger.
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
						// Squared spacings make this the square of the distance ratio. For
						// example, 200 to 100 px gives 0.25, whose root, 0.5, is applied.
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

				// Runs after every case but ACTION_POINTER_UP. With one pointer, getX(1) throws and
				// the catch skips these lines, keeping the mode set in the switch. With two
				// pointers, mode ends at 3 after every event that gets here.
				touchSpacing = computeSpacing(event);
				touchAngle = calcTouchAngle(event);
				touchMode = 3;
				computeMidpoint(midPoint, event);

			} catch (Exception e) {
				System.out.println("error:" + e.getMessage());
			}
			return true;
		}
	}
	
	
}
