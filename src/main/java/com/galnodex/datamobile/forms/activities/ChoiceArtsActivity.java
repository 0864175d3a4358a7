/*
 * Lets the user pick an article from a searchable, pull-to-refresh list, then loads that article's
 * barcodes and finishes with a result whose contents depend on the TypeSelectArt intent extra.
 * onCreate reads the extras, wires the toolbar, search view and list, and starts GetListArts,
 * whose onPostExecute stores the list in mListArts and calls setContent to draw it. Tapping a row
 * calls getBarcodes, which runs GetBarcodes for that row's article and hands its result to
 * setBarcodes, where the mode decides whether to return at once, offer a barcode choice dialog, or
 * return the article id with the incoming barcode. mListArts is shared by the loader, the adapter
 * and the row click handler, so a row position always refers to the most recently loaded list.
 */
package com.galnodex.datamobile.forms.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.Core;
import com.galnodex.datamobile.common.adapters.recyclers.RVArtsAdapter;
import com.galnodex.datamobile.common.elements.DMBaseFragmentActivity;
import com.galnodex.dmelements.views.DMToolbar;
import com.galnodex.datamobile.common.helpers.Constants;
import com.galnodex.dmelements.classes.DMAsyncLoader;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.datamobile.common.helpers.DMLinearLayoutManager;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.Art;
import com.galnodex.datamobile.common.obj.Barcode;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.dmelements.dialogs.DMListDialog;
import com.galnodex.dmelements.dialogs.DMWaitDialog;
import com.galnodex.dmelements.interfaces.OnDialogListItemSelectedListener;
import com.galnodex.dmelements.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Marked deprecated; still a working picker whose behaviour is driven by mTypeSelectArt.
 */
@Deprecated()
public class ChoiceArtsActivity extends DMBaseFragmentActivity {
    // region Controls
    SwipeRefreshLayout srlChoiceArt;
    TextView tvChoiceArtState;
    RecyclerView rvChoiceArt;
    // endregion Controls

    // region INTENT parameters
    String INTENT_BARCODE;
    /**
     * Filled only in ToPrintFromDoc mode from the "CurrentDocTask" extra.
     */
    Enums.DMDocTypeTask CurrentDocTask;
    // endregion INTENT parameters

    // region Fields
    List<Art> mListArts = new ArrayList<>();
    RVArtsAdapter mAdapter;
    /**
     * The default is overwritten in onCreate by the "TypeSelectArt" extra.
     */
    Enums.TypeSelectArt mTypeSelectArt = Enums.TypeSelectArt.ShowBarcodes;
    // endregion Fields

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choice_arts);

        // region Activity Parameters
        // TypeSelectArt - это параметр с типом вызова активити, например специально для загрузки артикула или просмотра его дополнительных штрихкодов
        mTypeSelectArt = (Enums.TypeSelectArt) getIntent().getSerializableExtra("TypeSelectArt");
        // Only JoinArt and ToPrintFromDoc need an extra parameter; the other modes use just the
        // mode itself.
        if (mTypeSelectArt == Enums.TypeSelectArt.JoinArt) {
            INTENT_BARCODE = getIntent().getStringExtra("INTENT_BARCODE");
        }
        else if (mTypeSelectArt == Enums.TypeSelectArt.ToPrintFromDoc) {
            CurrentDocTask = (Enums.DMDocTypeTask) getIntent().getSerializableExtra("CurrentDocTask");
        }
        // endregion Activity Parameters

        rvChoiceArt = findViewById(R.id.rvChoiceArt);
        srlChoiceArt = findViewById(R.id.srlChoiceArt);
        tvChoiceArtState = findViewById(R.id.tvChoiceArtState);

        srlChoiceArt.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh reloads the full list without a search filter.
                        updateContent();
                    }
                }
        );

        // region DMToolbar

        setToolbar((DMToolbar) findViewById(R.id.choiceArtToolbar));
        setAppBarLayout((AppBarLayout) findViewById(R.id.choiceArtAppBar));

        // Inflates the menu holding the search action, sets the title and uses a close icon as the
        // navigation button.
        initToolbar(R.menu.menu_choice_art
                , getResources().getString(R.string.res_choice_arts)
                , null, R.drawable.ic_close_w);

        setToolbarNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing through the navigation button finishes with RESULT_CANCELED and
                        // no data.
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
        );

        setToolbarOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Returning true marks every menu click as handled, with no other action
                        // here.
                        return true;
                    }
                }
        );

        // endregion DMToolbar

        setSearchView(R.id.action_toolbar_choice_art_search
                , getResources().getString(R.string.res_layout_arts_search_hint)
                , new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Нажатие на кнопку "Найти" с клавиатуры
                        getSearchView().clearFocus();
                        getSearchView().setIconified(false);
                        // An empty submitted query becomes null, so pressing "Find" with nothing
                        // typed reloads the whole list instead of filtering by an empty string.
                        updateContent(query.isEmpty() ? null : query);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Фильтрация выполняется только по нажатию кнопки "Найти"
                        return true;
                    }
                });

        // Clearing the search restores the unfiltered list.
        getSearchView().setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                updateContent();
                return false;
            }
        });


        // Vertical, not reversed, so the first article is at the top.
        DMLinearLayoutManager mLinearLayoutManager = new DMLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvChoiceArt.setLayoutManager(mLinearLayoutManager);
        mAdapter = new RVArtsAdapter(this, mListArts);
        rvChoiceArt.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(
                new OnItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // The position indexes mListArts, which is the same list the adapter last
                        // received in setContent.
                        getBarcodes(position);
                    }
                }
        );

        // The first load starts here, so the list fills even if the search field is never used.
        updateContent();

        // In portrait the search field opens with focus at once, so the user can start typing
        // straight away.
        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            getSearchView().OpenSearch();
            getSearchView().requestFocus();
        }
    }

    // region Base Methods

    @Override
    public void updateContent() {
        // The no-argument form means "no filter" and is what refresh and search-close use.
        updateContent(null);
    }

    @Override
    public void updateContent(String filter) {
        // Loading runs in GetListArts; the view is updated only from its onPostExecute.
        DMAsyncLoader.newInstance().startTask(new GetListArts(filter));
    }

    public void setContent() {
        try {
            // Null and an empty list are treated alike, so a failed load shows the empty-state
            // text.
            boolean isEmpty = mListArts == null || mListArts.isEmpty() ? true : false;
            if (isEmpty) {
                tvChoiceArtState.setVisibility(View.VISIBLE);
                rvChoiceArt.setVisibility(View.GONE);
                tvChoiceArtState.setText(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_state_list_of_cells_is_empty));
            } else {
                rvChoiceArt.setVisibility(View.VISIBLE);
                tvChoiceArtState.setVisibility(View.GONE);
                // The adapter is given the new list each time because mListArts may now be a
                // different object than the one passed at construction.
                mAdapter.updateList(rvChoiceArt, mListArts);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Display errors are shown to the user instead of being thrown out of the async
            // callback.
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error_set_content) , e.getMessage(), this, Core.getCurrentView(), e);
        }
    }

    public void getBarcodes(int position) {
        DMAsyncLoader.newInstance().startTask(new GetBarcodes(mListArts.get(position)));
    }

    public void setBarcodes(final Art mArt, final ArrayList<Barcode> mList) {
        // With a single check, SelectArtID takes this branch only when barcodes exist. For
        // example, ShowBarcodes with 0 barcodes returns just the article, ShowBarcodes or
        // SelectArtID with 3 barcodes opens a 3-row dialog, and SelectArtID with 0 barcodes falls
        // through to the next branch.
        if (mTypeSelectArt == Enums.TypeSelectArt.ShowBarcodes || (mTypeSelectArt == Enums.TypeSelectArt.SelectArtID & mList.size() > 0)) {
            if (mList.size() == 0) {
                Intent intent = new Intent();
                intent.putExtra(Constants.INTENT_ART, mArt);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Предлагаем выбрать штрихкод для указанного артикула:
                String[] dataInitParams = new String[mList.size()];
                for (int i = 0; i < mList.size(); i++) {
                    // Each row reads "barcode, name [quantity]", e.g. "123, Box [12]".
                    dataInitParams[i] = mList.get(i).Barcode + ", " + mList.get(i).Name + " [" + mList.get(i).Quant + "]";
                }

                DMListDialog listDialog = DMListDialog.newInstanceChecked(
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_bc_choice)
                        , dataInitParams
                        , UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel)
                        , null);

                listDialog.setOnDialogListItemSelectedListener(
                        new OnDialogListItemSelectedListener() {
                            @Override
                            public void onItemSelected(String dialogId, int itemID) {
                                Intent intent = new Intent();
                                intent.putExtra(Constants.INTENT_ART, mArt);
                                // itemID is a row index and the rows were built in mList order, so
                                // it selects the matching Barcode.
                                intent.putExtra(Constants.INTENT_BARCODE, (Parcelable) mList.get(itemID));
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void onItemsSelected(String[] items, int[] itemsID) {

                            }
                        }
                );

                listDialog.show(getSupportFragmentManager(), "BARCODES");
            }
        } else if (mTypeSelectArt == Enums.TypeSelectArt.SelectArtID) {
            Intent intent = new Intent();
            intent.putExtra(Constants.INTENT_ART, mArt);
            // With no barcodes to choose from, an empty Barcode is returned beside the article so
            // the caller always finds both extras.
            intent.putExtra(Constants.INTENT_BARCODE, new Barcode());
            setResult(RESULT_OK, intent);
            finish();
        } else if (mTypeSelectArt == Enums.TypeSelectArt.JoinArt) {
            Intent intent = new Intent();
            // JoinArt returns the chosen article id and the barcode that came in, so the loaded
            // barcode list plays no part in this result.
            intent.putExtra("ArtID", mArt.getId());
            intent.putExtra("Barcode", INTENT_BARCODE);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    // endregion Base Methods

    // region AsyncTasks

    class GetListArts extends DMAsyncTask<ArrayList<Art>> {
        /**
         * Null means no filter; it is passed on unchanged to the Art list queries.
         */
        String mFilter = null;

        public GetListArts(String filter) {
            super(ChoiceArtsActivity.this);
            mFilter = filter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // The null checks keep the pre-execute step from failing if the views are not set.
                if (srlChoiceArt != null)
                    srlChoiceArt.setRefreshing(true);
                if (tvChoiceArtState != null)
                    tvChoiceArtState.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected ArrayList<Art> doInBackground(Object... params) {
            try {
                // When printing from a document the articles come from the document task and not
                // from the general catalogue.
                if (mTypeSelectArt == Enums.TypeSelectArt.ToPrintFromDoc) {
                    return Art.Companion.getListFromDocTask(mFilter, mTypeSelectArt);
                } else {
                    return Art.Companion.getList(mFilter);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error_getting_data) , e.getMessage(), getApplicationContext(), Core.getCurrentView(), e);
            }
            // On failure the result is null, which onPostExecute stores and setContent shows as an
            // empty list.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Art> mList) {
            super.onPostExecute(mList);
            try {
                if (srlChoiceArt != null)
                    srlChoiceArt.setRefreshing(false);
                // Stored before setContent so that both drawing and later row clicks use this
                // result.
                mListArts = mList;
                setContent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class GetBarcodes extends DMAsyncTask<ArrayList<Barcode>> {
        Art mArt = null;

        public GetBarcodes(Art art) {
            super(ChoiceArtsActivity.this);
            mArt = art;

            // The wait dialog appears as soon as the task object is built, that is, when
            // getBarcodes runs, before any background work starts.
            DMWaitDialog waitDialog = DMWaitDialog.newInstanceSpinner(
                    null
                    , UtilsNew.Companion.getInstance().getResourcesString(R.string.res_state_getting_barcodes)
                    , UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel));
            showWaitProgressDialog(waitDialog, "GetBarcodes");
        }

        @Override
        protected ArrayList<Barcode> doInBackground(Object... params) {
            try {
                // Barcodes are fetched by the article's id, so their order in the list is the
                // order used by the dialog rows and itemID.
                return Barcode.getOnArtID(mArt.getId());
            } catch (Exception e) {
                e.printStackTrace();
                AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error_getting_data), e.getMessage(), getApplicationContext(), Core.getCurrentView(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Barcode> mList) {
            super.onPostExecute(mList);
            try {
                // Hands the article and its barcodes to setBarcodes, which makes the result
                // decision on the UI thread.
                setBarcodes(mArt, mList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // endregion AsyncTasks
}
