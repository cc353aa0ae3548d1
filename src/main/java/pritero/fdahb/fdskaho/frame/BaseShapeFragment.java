/*
 * Abstract Fragment whose subclasses must accept a colour through setShapeColor.
 */
package pritero.fdahb.fdskaho.frame;

import android.app.Fragment;

public abstract class BaseShapeFragment extends Fragment {
    public abstract void setShapeColor(int color);
}
