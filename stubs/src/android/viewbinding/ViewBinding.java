// Stand-in for android.viewbinding.ViewBinding (the view-binding runtime interface, not served by the
// Maven registry): ViewDataBinding of the data-binding runtime implements it.
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
