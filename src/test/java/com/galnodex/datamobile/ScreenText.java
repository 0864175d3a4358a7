/*
 * Turns a window's view tree into plain text for tests, one line per non-empty visible text view.
 * It walks depth first from the decor view of an activity or dialog. List adapters are asked for
 * their item views, and a pager contributes only its current page. Any view that is not `VISIBLE`
 * is skipped together with everything inside it.
 */
package com.galnodex.datamobile;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

/** What a screen shows: the texts of its visible views, one per line (test helper). */
public class ScreenText {
    /**
     * Starts at the decor view, so toolbars and other window decor are included along with the
     * content.
     */
    public static String of(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * The same walk for a dialog, whose views live in its own window rather than the activity's.
     */
    public static String of(android.app.Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Appends text in depth-first order, so the order of lines follows the view hierarchy rather
     * than the position on screen.
     */
    private static void collect(View view, StringBuilder out) {
        // An `INVISIBLE` or `GONE` view ends the walk for its whole subtree, including children
        // that are themselves visible.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        // For an adapter view, the items come from the adapter, not from the child views attached
        // at the moment, so items beyond the visible rows are included too.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            // The adapter is checked on every pass; a list with no adapter yet adds nothing.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // A bullet marks each item even when the item's view yields no text, so the item
                // count stays visible in the output.
                out.append("  • ");
                collect(list.getAdapter().getView(i, null, list), out);
            }
            // Returning here keeps the list's attached child rows from being collected a second
            // time.
            return;
        }
        if (view instanceof ViewPager) {
            // Only the current page: pages lie side by side, one pager width apart.
            ViewPager pager = (ViewPager) view;
            // Example: a pager 480 wide on item 2 keeps only the child whose left edge is 960.
            // Neighbouring pages kept in memory are left out.
            for (int i = 0; i < pager.getChildCount(); i++)
                if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth())
                    collect(pager.getChildAt(i), out);
            return;
        }
        // Any other container is walked child by child; a leaf that is not a text view adds
        // nothing.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
