package pritero.fdahb.fdskaho.Text_sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

import java.util.HashMap;

/**
 * An EditText whose text size is the largest that lets the whole wrapped text fit inside the
 * view, up to the size set through setTextSize. It can also draw a shadow and an outline, and
 * scale and fade its text.
 */
public class ResizeTextView extends EditText {

    private static final float MIN_TEXT_SIZE = 2.0F;

    /** Set at the end of the constructors: TextView's constructor calls the overridden methods. */
    private boolean ready;
    private float maxTextSize;
    private boolean sizeCacheEnabled;
    private HashMap<String, Float> sizeCache;
    private float scale = 1.0F;
    private boolean outlined;
    private float outlineWidth;
    private float outlineDx;
    private float outlineDy;
    private int outlineColor;

    public ResizeTextView(Context context) {
        super(context);
        init();
    }

    public ResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        maxTextSize = getTextSize();
        sizeCache = new HashMap<>();
        ready = true;
    }

    public void setEnableSizeCache(boolean enable) {
        sizeCacheEnabled = enable;
        sizeCache.clear();
    }

    /**
     * The size given here is the largest the text may take; the shown size is fitted to the box.
     */
    @Override
    public void setTextSize(int unit, float size) {
        if (!ready) {
            super.setTextSize(unit, size);
            return;
        }
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        refitText();
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        if (ready) {
            sizeCache.clear();
            refitText();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            refitText();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText();
    }

    /**
     * Sets the text size to the largest one, up to the maximum, at which the wrapped text fits
     * the view's width and height less padding, times the scale. Does nothing before layout.
     */
    public void refitText() {
        if (!ready) {
            return;
        }
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        String text = getText().toString();
        String key = text + "\u0000" + width + "x" + height + "@" + maxTextSize;
        Float cached = sizeCacheEnabled ? sizeCache.get(key) : null;
        float size;
        if (cached != null) {
            size = cached;
        } else {
            size = fitSize(text, width, height);
            if (sizeCacheEnabled) {
                sizeCache.put(key, size);
            }
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * scale);
    }

    /** Binary search over sizes between MIN_TEXT_SIZE and maxTextSize. */
    private float fitSize(String text, int width, int height) {
        TextPaint paint = new TextPaint(getPaint());
        if (fits(paint, text, maxTextSize, width, height)) {
            return maxTextSize;
        }
        float low = MIN_TEXT_SIZE;
        float high = maxTextSize;
        while (high - low > 0.5F) {
            float mid = (low + high) / 2.0F;
            if (fits(paint, text, mid, width, height)) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return low;
    }

    private boolean fits(TextPaint paint, String text, float size, int width, int height) {
        paint.setTextSize(size);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
        return layout.getHeight() <= height;
    }

    public void applyShadow(float dx, float dy, float radius) {
        setShadowLayer(radius, dx, dy, Color.BLACK);
    }

    /** An outline stroke of the given width, offset and colour, drawn behind the text. */
    public void applyOutline(float width, float dx, float dy, int color) {
        outlined = true;
        outlineWidth = width;
        outlineDx = dx;
        outlineDy = dy;
        outlineColor = color;
        invalidate();
    }

    public void clearOutline() {
        outlined = false;
        invalidate();
    }

    /**
     * Scale multiplies the fitted size. Opacity is a transparency from 0 (text fully visible) to
     * 100 (text invisible).
     */
    public void applyScaleAndOpacity(float scale, int opacity) {
        this.scale = scale;
        int transparency = Math.max(0, Math.min(100, opacity));
        setAlpha((100 - transparency) / 100.0F);
        refitText();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (outlined && getLayout() == null) {
            // A refit during layout drops the text layout; TextView would rebuild it only inside
            // super.onDraw, after the outline pass. onPreDraw rebuilds it now.
            onPreDraw();
        }
        Layout layout = getLayout();
        if (outlined && layout != null) {
            TextPaint paint = getPaint();
            int color = paint.getColor();
            Paint.Style style = paint.getStyle();
            float strokeWidth = paint.getStrokeWidth();
            Paint.Join join = paint.getStrokeJoin();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(outlineWidth);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(outlineColor);
            canvas.save();
            canvas.translate(getCompoundPaddingLeft() + outlineDx,
                    getExtendedPaddingTop() + verticalOffset(layout) + outlineDy);
            layout.draw(canvas);
            canvas.restore();
            paint.setStyle(style);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeJoin(join);
            paint.setColor(color);
        }
        super.onDraw(canvas);
    }

    /** Where TextView puts the text inside the box for the vertical gravity. */
    private int verticalOffset(Layout layout) {
        int box = getHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom();
        int textHeight = layout.getHeight();
        if (textHeight >= box) {
            return 0;
        }
        int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        if (gravity == Gravity.BOTTOM) {
            return box - textHeight;
        } else if (gravity == Gravity.CENTER_VERTICAL) {
            return (box - textHeight) / 2;
        }
        return 0;
    }
}
