package android.viewbinding;

import android.view.View;

/**
 * A binding of a layout's views. The data-binding runtime's ViewDataBinding implements it; the
 * library that declares it is not served here, so the app carries it.
 */
public interface ViewBinding {

    /**
     * The root view of the bound layout.
     */
    View getRoot();
}
