package com.galnodex.datamobile.common.elements;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;

import com.galnodex.dmelements.views.DMToolbar;

/**
 * Toolbar search (action view of the list screens' search item) that can be opened from code,
 * e.g. with a scanned barcode as the query.
 */
public class DMSearchView extends SearchView {

    private DMToolbar mToolbar;

    public DMSearchView(Context context) {
        super(context);
    }

    public DMSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DMSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The toolbar whose menu holds this view. */
    public void SetToolbar(DMToolbar toolbar) {
        mToolbar = toolbar;
    }

    /** Expands the search: the menu item first (collapsible action view), then the field. */
    public void OpenSearch() {
        if (mToolbar != null) {
            Menu menu = mToolbar.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.getActionView() == this && !item.isActionViewExpanded())
                    item.expandActionView();
            }
        }
        setIconified(false);
    }

    /** Opens the search with the given text in the field, without submitting it. */
    public void OpenSearch(String query) {
        OpenSearch();
        setQuery(query, false);
        clearFocus();
    }
}
