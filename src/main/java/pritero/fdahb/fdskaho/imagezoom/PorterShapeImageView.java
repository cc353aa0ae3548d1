/*
 * Masks the normal image drawing with the siShape drawable. The image is drawn into an offscreen
 * layer, and the shape into a second layer that is merged onto it with DST_IN when the layers are
 * restored in nested order. Where the shape is transparent the image's pixels are cleared, and the
 * shape is stretched to the full view size on every draw.
 */
package pritero.fdahb.fdskaho.imagezoom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import pritero.fdahb.fdskaho.R;

/**
 * An image view that shows its image only where the shape drawable of the layout attribute
 * app:siShape is opaque. With no shape it is a plain image view.
 */
public class PorterShapeImageView extends AppCompatImageView {

    private Drawable shape;
    private final Paint maskPaint = new Paint();

    public PorterShapeImageView(Context context) {
        this(context, null);
    }

    public PorterShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PorterShapeImageView);
        shape = a.getDrawable(R.styleable.PorterShapeImageView_siShape);
        a.recycle();
        // DST_IN keeps the destination, the image, weighted by the source's alpha and ignores the
        // shape's colour.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shape == null) {
            super.onDraw(canvas);
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int imageLayer = canvas.saveLayer(0, 0, width, height, null);
        super.onDraw(canvas);
        // The shape's layer is merged with DST_IN: the image stays only where the shape is opaque.
        int maskLayer = canvas.saveLayer(0, 0, width, height, maskPaint);
        shape.setBounds(0, 0, width, height);
        shape.draw(canvas);
        canvas.restoreToCount(maskLayer);
        canvas.restoreToCount(imageLayer);
    }
}
