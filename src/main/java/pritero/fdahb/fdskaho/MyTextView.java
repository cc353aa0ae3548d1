/*
 * Loads the typeface from the asset apptypeface.ttf in every constructor, so views built in code
 * and from layouts look alike; each view creates its own Typeface from the file.
 */
package pritero.fdahb.fdskaho;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn in the app's typeface, the asset apptypeface.ttf.
 */
public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
        applyAppTypeface();
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAppTypeface();
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAppTypeface();
    }

    private void applyAppTypeface() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "apptypeface.ttf"));
    }
}
