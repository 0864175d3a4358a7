/*
 * Callback that asks for a menu for a list item, anchored to the given view.
 */
package com.galnodex.dmelements.interfaces;

import android.view.View;

public interface OnListItemShowMenu {
    void onItemShowMenu(View anchor, int position);
}
