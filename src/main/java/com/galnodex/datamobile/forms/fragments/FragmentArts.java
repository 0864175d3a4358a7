/*
 * Shows the local catalogue of arts as a paged, searchable list, and handles scans, creation,
 * deletion and unloading around that list. updateContent closes the shared SQLite cursor, bumps
 * mLoadGeneration and starts a GetListArts task. That task opens a fresh query. Each later task,
 * started by scrolling near the end, reads the next page of up to mQtyLoad rows from the same
 * cursor, and onPostExecute appends those rows to mListArts before setContent redraws. The cursor
 * and the generation are guarded by locking on mListArts, so a task built before a reload or
 * onDestroy returns nothing or has its rows dropped. Scanned barcodes go through FindArtByBC,
 * which opens one card, offers a choice list, or offers to create or join an art when nothing
 * matches.
 */
package com.galnodex.datamobile.forms.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.adapters.recyclers.RVArtsAdapter;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.elements.dialogs.DMCreateArtDialog_OnlyName;
import com.galnodex.datamobile.common.extensions.SQLExtKt;
import com.galnodex.datamobile.common.helpers.BCTemplatesCore;
import com.galnodex.datamobile.common.helpers.Constants;
import com.galnodex.dmelements.classes.DMAsyncLoader;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.datamobile.common.helpers.DMLinearLayoutManager;
import com.galnodex.datamobile.common.helpers.SOAP_Old;
import com.galnodex.datamobile.common.helpers.SQLQuery;
import com.galnodex.datamobile.common.helpers.SQLiteDB;
import com.galnodex.dmelements.classes.interfaces.TaskCallback;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.Art;
import com.galnodex.datamobile.common.obj.Barcode;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.DMLicType;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.obj.SelectedArt;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.datamobile.forms.activities.MainActivity;
import com.galnodex.datamobile.forms.activities.ChoiceArtsActivity;
import com.galnodex.dmelements.classes.DMThreadTask;
import com.galnodex.dmelements.dialogs.DMListDialog;
import com.galnodex.dmelements.dialogs.DMWaitDialog;
import com.galnodex.dmelements.dialogs.DMYesNoDialog;
import com.galnodex.dmelements.interfaces.OnDialogInputTextListener;
import com.galnodex.dmelements.interfaces.OnDialogListItemSelectedListener;
import com.galnodex.dmelements.interfaces.OnItemClickListener;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class FragmentArts extends DMBaseFragment {
    RecyclerView rvArts;
    SwipeRefreshLayout srlArts;
    TextView tvArtsState;
    RVArtsAdapter mAdapter;
    /**
     * Backing list shared with RVArtsAdapter, and also the lock object for mArtsCursor and
     * mLoadGeneration. The code clears it instead of reassigning it, which keeps the adapter and
     * the lock on the same object.
     */
    ArrayList<Art> mListArts = new ArrayList<>();
    /**
     * Query result kept open between GetListArts runs, so each run continues reading where the
     * previous one stopped. Null means the next run opens a new query.
     */
    Cursor mArtsCursor;
    /**
     * Page size: the most rows one GetListArts pass reads.
     */
    private int mQtyLoad = 100;
    /**
     * Incremented on every reload and in onDestroy. Each task records the value when it is built,
     * and its results count only while the value still matches.
     */
    private int mLoadGeneration = 0;

    /**
     * Public no-argument constructor that the framework uses when it recreates the fragment.
     */
    public FragmentArts(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Layout
        View v = inflater.inflate(R.layout.fragment_arts, null);

        rvArts = (RecyclerView) v.findViewById(R.id.rvArts);
        srlArts = (SwipeRefreshLayout) v.findViewById(R.id.srlArts);
        // Pull-to-refresh hides and disables the list until GetListArts.onPostExecute shows it
        // again, then reloads with no filter.
        srlArts.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (rvArts != null) {
                    rvArts.setEnabled(false);
                    rvArts.setVisibility(View.GONE);
                }
                updateContent();
            }
        });
        tvArtsState = (TextView) v.findViewById(R.id.tvArtsState);

        // Toolbar
        getParentActivity().setCameraButtonVisibility(true);
        getParentActivity()
                .initToolbar(
                        R.menu.menu_arts,
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_menu_arts),
                        null,
                        R.drawable.ic_menu_w
                );

        // The navigation icon toggles the drawer of the parent activity, cast to MainActivity.
        setToolbarNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getParentActivity()).toggleDrawer();
            }
        });

        setToolbarOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Add opens the name dialog with no barcode attached. Unload starts the background
                // upload. The search item only sets the search view iconified.
                switch (item.getItemId()) {
                    case R.id.action_toolbar_arts_add : {
                        showCreateArtDialog(false, "");
                    } break;
                    case R.id.action_toolbar_arts_unload_new : {
                        unloadUpdatedArts();
                    } break;
                    case R.id.action_toolbar_arts_search : {
                        getParentActivity().getSearchView().setIconified(true);
                    } break;
                    default: break;
                }
                return true;
            }
        });

        // Submitting a query reloads the list with it as the filter. Typing alone does nothing,
        // since onQueryTextChange only returns true.
        getParentActivity().setSearchView(R.id.action_toolbar_arts_search, getResources().getString(R.string.res_layout_arts_search_hint), new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                getParentActivity().getSearchView().clearFocus();
                getParentActivity().getSearchView().setIconified(false);
                // An empty submission becomes a null filter, which builds the unfiltered query.
                updateContent(s.isEmpty() ? null : s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return true;
            }
        });
        getParentActivity().getSearchView().setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search drops the filter and reloads the full list.
                updateContent();
                return false;
            }
        });

        // Non-short-circuit OR: the add button is hidden when DM_STANDART is set or when the user
        // may not edit arts.
        if (DMLicType.INSTANCE.getDM_STANDART() | !DMSettings.UserCanEditArts) {
            getParentActivity().setToolbarButtonVisibility(R.id.action_toolbar_arts_add, View.GONE);
        }
        return v;
    }

    @Override
    public void updateContent() {
        updateContent(null);
    }
    /**
     * Order matters. The old cursor is closed and the generation bumped under the lock first. A
     * page task that is reading holds that lock, so the close waits for it; a task that has not
     * read yet then sees a changed generation and returns null. Only after this is the list
     * cleared and a new task started with the new generation.
     */
    public void updateContent(String filter) {
        synchronized (mListArts) {
            if (mArtsCursor != null) mArtsCursor.close();
            mArtsCursor = null;
            mLoadGeneration++;
        }
        // The list is emptied without notifying the adapter; the view catches up when setContent
        // runs after the load.
        mListArts.clear();
        DMAsyncLoader.newInstance().startTask(new GetListArts(filter));
    }

    /**
     * Starts another page read in the current generation. The filter is used only when the cursor
     * is null, so while a cursor is open the next page continues that cursor's search.
     */
    public void loadPartOfArts() {
        DMAsyncLoader.newInstance().startTask(new GetListArts(null));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final DMLinearLayoutManager llm = new DMLinearLayoutManager(getParentActivity(), RecyclerView.VERTICAL, false);
        rvArts.setLayoutManager(llm);
        rvArts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads more once the last visible row is within three of the end. With 100 items,
                // first visible position 90 and 8 rows shown, 98 ≥ 97 triggers a page. No load
                // starts while the refresh spinner is on, and GetListArts turns it on in
                // onPreExecute.
                boolean loadMore = (llm.getChildCount() + llm.findFirstVisibleItemPosition() >= llm.getItemCount() - 3);
                if (!srlArts.isRefreshing() & loadMore) loadPartOfArts();
            }
        });

        // Рекапчер-вью
        mAdapter = new RVArtsAdapter(this, mListArts);
        rvArts.setAdapter(mAdapter);
        // A tap opens the card of the art at that position, by its id.
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View view, int pos) {
                try {
                    if (mListArts == null || mListArts.size() < pos) return;
                    openCard(mListArts.get(pos).getId(), false, "");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A fresh start loads the list. After a state restore, only the views are refreshed from
        // mListArts.
        if (savedInstanceState == null) updateContent();
        else setContent();
    }

    @Override
    public void setContent() {
        try {
            boolean listIsEmpty = (mListArts == null || mListArts.isEmpty());
            if (listIsEmpty) {
                tvArtsState.setVisibility(View.VISIBLE);
                rvArts.setVisibility(View.GONE);
                tvArtsState.setText(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_state_list_of_arts_is_empty));
            } else {
                rvArts.setVisibility(View.VISIBLE);
                tvArtsState.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            AlertInstruments.Companion.getInstance().showError(
                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error_set_content),
                    e.getMessage()
            );
        }
    }

    /**
     * addBC and barcode pass through AddArt to openCard, so an art created from an unknown scan
     * opens its card with that barcode handed along.
     */
    public void showCreateArtDialog(boolean addBC, String barcode) {
        DMCreateArtDialog_OnlyName dialog = DMCreateArtDialog_OnlyName.newInstance();
        dialog.setOnDialogInputTextListener(new OnDialogInputTextListener() {
            @Override
            public void onTextInputComplete(String name, String id) {
                DMAsyncLoader.newInstance().startTask(new AddArt(name, addBC, barcode));
            }
        });
        dialog.show(getFragmentManager(), "TAG_AddArtDialog");
    }

    /**
     * Before onActivityCreated has built the adapter, the new art is picked up by a full reload
     * instead. Otherwise a copy with id, name and price 0 is appended at the end, not in name
     * order, so its place can differ from what the next reload shows.
     */
    public void addArtInList(Art art) {
        if (mAdapter == null) {
            updateContent();
            return;
        }

        Art newArt = new Art();
        newArt.setId(art.getId());
        newArt.setName(art.getName());
        newArt.setPrice(0.0F);
        mListArts.add(newArt);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Runs both unloads on a background thread behind a cancellable progress dialog. Both calls
     * always run, since they are separate statements before the OR, and success is reported if
     * either returned true.
     */
    public void unloadUpdatedArts() {
        DMAsyncLoader.newInstance().startTask(DMThreadTask.Companion.newInstance(
                getParentActivity(),
                null,
                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_unload_updated_arts),
                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel),
                "UnloadUpdatedArts",
                new TaskCallback<Boolean>() {
                    @Override
                    public Boolean doInBackground() throws Exception {
                        boolean arts_ok = Art.Companion.unloadAllOffline();
                        boolean barcodes_ok = Barcode.unloadOffline();
                        return arts_ok || barcodes_ok;
                    }

                    @Override
                    public void onPostExecute(Boolean result) {
                        // A null result is treated as failure.
                        if (result != null && result)
                            AlertInstruments.Companion.getInstance().showSnackBar(
                                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_art_unload_success));
                        else
                            AlertInstruments.Companion.getInstance().showError(
                                    UtilsNew.Companion.getInstance().getResourcesString(R.string.data_not_unloaded)
                            );
                    }

                    @Override
                    public void onTaskError(@NotNull Exception e) {
                        AlertInstruments.Companion.getInstance().showError(
                                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),
                                e.getMessage());
                    }
                }
        ));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 with RESULT_OK delivers a "barcode" extra, which is handled exactly like
        // a scan.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String barcode = data.getStringExtra("barcode");
            onBarcodeScanned(new BarcodeArgs(barcode));
            return;
        }
        // Return from ChoiceArtsActivity - JoinBCToArt
        if (requestCode == Constants.REQUEST_JOIN_BC_TO_ART && resultCode == Activity.RESULT_OK) {
            // Opens the chosen art's card in add-barcode mode with the barcode from the
            // unknown-art dialog.
            openCard(
                    data.getStringExtra("ArtID"),
                    true,
                    data.getStringExtra("Barcode")
            );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Same teardown as a reload: closing the cursor under the lock and bumping the generation
        // makes any task still in flight return null or have its rows ignored.
        synchronized (mListArts) {
            if (mArtsCursor != null) mArtsCursor.close();
            mArtsCursor = null;
            mLoadGeneration++;
        }
        super.onDestroy();
    }

    /**
     * Names are built in list order, so the position the dialog reports indexes straight back into
     * listArt.
     */
    private void showAllArtsOnBC(final ArrayList<SelectedArt> listArt) {
        try {
            String[] arrArtsNames = new String[listArt.size()];
            for (int i = 0; i < listArt.size(); i++)
                arrArtsNames[i] = listArt.get(i).getArt().getName();

            DMListDialog dialog = DMListDialog.newInstanceChecked(
                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_select_art),
                    arrArtsNames,
                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel),
                    null
            );
            dialog.setOnDialogListItemSelectedListener(new OnDialogListItemSelectedListener() {
                @Override
                public void onItemSelected(String itemValue, int position) {
                    openCard(listArt.get(position).getArt().getId(), false, "");
                }
                @Override
                public void onItemsSelected(String[] items, int[] positions) {}
            });
            dialog.show(getFragmentManager(), "ShowAllArtOnBCDialog");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openCard(String artID, boolean openAddBC, String newBC) {
        FragmentArtCard.open(getParentActivity(), artID, openAddBC, newBC);
    }

    /**
     * Offers three outcomes for an unmatched barcode: create a new art carrying it, cancel with no
     * action, or pick an existing art in ChoiceArtsActivity. That choice comes back through
     * onActivityResult under REQUEST_JOIN_BC_TO_ART.
     */
    public void addDialogArtUnknow(final String barcode) {
        DMYesNoDialog dialog = DMYesNoDialog.newInstance(
                null,
                String.format(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_art_not_found_by_bc), barcode),
                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_create),
                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel),
                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_bc_join_to_art)
        );
        dialog.setPositiveButtonClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showCreateArtDialog(true, barcode);
            }
        });
        dialog.setNegativeButtonClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setNeutralButtonClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getParentActivity(), ChoiceArtsActivity.class);
                intent.putExtra("TypeSelectArt", Enums.TypeSelectArt.JoinArt);
                intent.putExtra("INTENT_BARCODE", barcode);
                startActivityForResult(intent, Constants.REQUEST_JOIN_BC_TO_ART);
            }
        });
        dialog.show(getFragmentManager(), "UnknownArtDialog");
    }

    @Override
    public void showListItemMenu(View view, int pos) {
        try {
            // The art is captured when the menu is built, so delete acts on this object even if
            // the list reloads meanwhile.
            final Art mArt = mListArts.get(pos);

            PopupMenu dropDownMenu = new PopupMenu(getParentActivity(), view);
            dropDownMenu.inflate(R.menu.popupmenu_art_in_list);
            dropDownMenu.setGravity(Gravity.RIGHT);
            setWriteMode(dropDownMenu);

            dropDownMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    int itemID = item.getItemId();
                    if (itemID == R.id.popupitem_art_in_list_delete) {
                        try {
                            // After deletion the whole list is reloaded from the first page,
                            // rather than one row being removed.
                            mArt.delete();
                            updateContent();
                        } catch (Exception e) {
                            e.printStackTrace();
                            AlertInstruments.Companion.getInstance().showError(
                                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),
                                    e.getMessage()
                            );
                        }
                        return true;
                    }
                    return false;
                }
            });
            dropDownMenu.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete is visible only if DMSettings.UserCanEditArts is true at the moment the menu is
     * built.
     */
    private void setWriteMode(PopupMenu dropDownMenu) {
        boolean mode = DMSettings.UserCanEditArts;

        dropDownMenu.getMenu()
                .findItem(R.id.popupitem_art_in_list_delete)
                .setVisible(mode);
    }

    @Override
    public void onBarcodeScanned(BarcodeArgs args) {
        // Runs the scanned code through the barcode templates. If that yields an empty string, the
        // raw barcode is searched instead.
        String article = BCTemplatesCore.getBarcodeByTemplates(args.getBarcode(), "Товар");
        if (article.isEmpty()) DMAsyncLoader.newInstance().startTask(new FindArtByBC(args.getBarcode()));
        else DMAsyncLoader.newInstance().startTask(new FindArtByBC(article));
    }

    // Поиск товара по штрихкоду
    class FindArtByBC extends DMAsyncTask<ArrayList<SelectedArt>> {
        /**
         * Code being searched; it also appears in the not-found message and is passed to the
         * unknown-art dialog.
         */
        String mBarcode;
        public FindArtByBC(String barcode) {
            super(getParentActivity());
            mBarcode = barcode;
            // The wait dialog is shown in the constructor, before the task is started.
            showWaitProgressDialog(DMWaitDialog.newInstanceSpinner(
                    null,
                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_art_finding),
                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel))
                    , "FindArtByBC");
        }

        @Override
        protected ArrayList<SelectedArt> doInBackground(Object... args) {
            try {
                // With web use on, the lookup goes to the server; otherwise it reads the local
                // tables through SelectedArt.getByBC.
                if (DMSettings.WebUse) {
                    ArrayList<SelectedArt> arts = SOAP_Old.GetArtOnBC(mBarcode);
                    // Карточка читает товар из локальной базы: товар с сервера, которого там нет, сохраняется
                    if (arts != null)
                        for (SelectedArt found : arts)
                            if (Art.getByID(found.getArt().getId()) == null) {
                                // The art and its barcode are stored only for ids not yet in the
                                // local table, so repeated scans don't insert the same art twice.
                                found.getArt().insert();
                                found.getBarcode().insert();
                            }
                    return arts;
                } else
                    return SelectedArt.Companion.getByBC(mBarcode);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed lookup returns null, which onPostExecute treats the same as no match.
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<SelectedArt> listSelectedArt) {
            super.onPostExecute(listSelectedArt);
            try {
                if (listSelectedArt == null || listSelectedArt.size() == 0) {
                    // Non-short-circuit AND: the create-or-join dialog appears only when
                    // DM_STANDART is not set and the user may edit arts. Otherwise a toast just
                    // reports the miss.
                    if (!DMLicType.INSTANCE.getDM_STANDART() & DMSettings.UserCanEditArts)
                        addDialogArtUnknow(mBarcode);
                    else AlertInstruments.Companion.getInstance().showToast(
                            String.format(
                                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_art_not_found_by_bc),
                                mBarcode
                            )
                    );
                    return;
                }
                // One match opens its card directly; two or more let the user pick from a list.
                if (listSelectedArt.size() == 1) openCard(listSelectedArt.get(0).getArt().getId(), false, "");
                else showAllArtsOnBC(listSelectedArt);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Поиск товара по первому атрибуту
    class FindArtByAttr1 extends DMAsyncTask<ArrayList<SelectedArt>> {
        /**
         * Value matched against the first attribute through SelectedArt.getByAttr1; it is also
         * used in the not-found message and dialog.
         */
        String mBarcode;

        public FindArtByAttr1(String barcode) {
            super(getParentActivity());
            mBarcode = barcode;
            showWaitProgressDialog(DMWaitDialog.newInstanceSpinner(
                    null,
                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_art_finding),
                    UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel))
                    , "FindArtByBC");
        }

        @Override
        protected ArrayList<SelectedArt> doInBackground(Object... args) {
            try {
                return SelectedArt.Companion.getByAttr1(mBarcode);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<SelectedArt> listSelectedArt) {
            super.onPostExecute(listSelectedArt);
            try {
                if (listSelectedArt == null || listSelectedArt.size() == 0) {
                    // Same no-match handling as FindArtByBC, so an unknown value can still be
                    // created or joined as a barcode.
                    if (!DMLicType.INSTANCE.getDM_STANDART() & DMSettings.UserCanEditArts) addDialogArtUnknow(mBarcode);
                    else
                        AlertInstruments.Companion.getInstance().showToast(
                                String.format(
                                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_art_not_found_by_bc),
                                        mBarcode
                                )
                        );
                    return;
                }
                if (listSelectedArt.size() == 1) openCard(listSelectedArt.get(0).getArt().getId(), false, "");
                else showAllArtsOnBC(listSelectedArt);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class GetListArts extends DMAsyncTask<ArrayList<Art>> {
        String mFilter;
        int mGeneration;
        public GetListArts(String filter) {
            super(getParentActivity());
            mFilter = filter;
            // Generation captured on the UI thread when the task is built, then compared in
            // doInBackground and again in onPostExecute.
            mGeneration = mLoadGeneration;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Turning the spinner on also stops the scroll listener from queuing more pages
                // until this task ends.
                if (srlArts != null) srlArts.setRefreshing(true);
                if (tvArtsState != null) tvArtsState.setVisibility(View.GONE);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected ArrayList<Art> doInBackground(Object... objects) {
            try {
                // Rows go into a local page. mListArts itself changes only in onPostExecute.
                ArrayList<Art> page = new ArrayList<>();
                synchronized (mListArts) {
                // Stale task: a reload or onDestroy has run since it was built, so it must not
                // touch the new cursor.
                if (mGeneration != mLoadGeneration) return null;
                if (mArtsCursor == null) {
                    // The LEFT JOIN lets a filter match any of an art's barcodes, and GROUP BY
                    // a.id folds the extra rows that several barcodes produce back into one row
                    // per art. Names are compared through name_upper with an upper-cased filter;
                    // attributes and barcodes use the filter as typed. IFNULL yields empty strings
                    // and zeros in place of nulls.
                    String sql =
                            "SELECT IFNULL(a.id, '') as id, \n" +
                            "       IFNULL(a.name, '') as name, \n" +
                            "       IFNULL(a.price, 0) as price, \n" +
                            "       IFNULL(a.priceDiscount, 0) as priceDiscount, \n" +
                            "       IFNULL(a.Attr1, '') as Attr1, \n" +
                            "       IFNULL(a.Attr2, '') as Attr2 \n" +
                            "FROM Arts as a\n" +
                            "LEFT JOIN barcodes as b on a.id = b.idArt \n" +
                            (
                                mFilter == null ? "\n" :
                                    "WHERE \n" +
                                    "a.name_upper like "  + SQLExtKt.toSqlLike(mFilter.toUpperCase()) + " OR \n" +
                                    "a.Attr1 like "       + SQLExtKt.toSqlLike(mFilter) + " OR \n" +
                                    "a.Attr2 like "       + SQLExtKt.toSqlLike(mFilter) + " OR \n" +
                                    "a.Attr3 like "       + SQLExtKt.toSqlLike(mFilter) + " OR \n" +
                                    "a.Attr4 like "       + SQLExtKt.toSqlLike(mFilter) + " OR \n" +
                                    "a.Attr5 like "       + SQLExtKt.toSqlLike(mFilter) + " OR \n" +
                                    "a.Attr6 like "       + SQLExtKt.toSqlLike(mFilter) + " OR \n" +
                                    "a.Attr7 like "       + SQLExtKt.toSqlLike(mFilter) + " OR \n" +
                                    "a.Attr8 like "       + SQLExtKt.toSqlLike(mFilter) + " OR \n" +
                                    "a.Attr9 like "       + SQLExtKt.toSqlLike(mFilter) + " OR \n" +
                                    "a.Attr10 like "      + SQLExtKt.toSqlLike(mFilter) + " OR \n" +
                                    "b.barcode like "     + SQLExtKt.toSqlLike(mFilter) + " \n"
                            ) +
                            "GROUP BY a.id\n" +
                            "ORDER BY a.name \n";

                    // In demo mode the query gets LIMIT 5, so at most five rows ever reach the
                    // list.
                    if (DMLicType.INSTANCE.getDM_DEMO())
                        //Для демо версии загрузим только 5 артикулов
                        sql = sql + " LIMIT 5";
                    // Opened only on the first pass after a reset, so that pass's filter fixes the
                    // rows for every later page.
                    mArtsCursor = SQLiteDB.getInstance().rawQuery(sql, null);
                }

                int i = 0;

                // The cursor stays open between calls. Each pass reads at most mQtyLoad rows from
                // where the last pass stopped, and onPostExecute appends them to mListArts. With 250 matching
                // rows, three calls add 100, 100 and 50. After that the cursor is after the last
                // row, and further scroll loads add nothing.
                if (mArtsCursor != null && !mArtsCursor.isAfterLast())
                    while (mArtsCursor.moveToNext()) {
                        Art art = new Art();
                        // Column lookups use the aliases from the SELECT, so renaming an alias
                        // there breaks these reads.
                        art.setId(mArtsCursor.getString(mArtsCursor.getColumnIndex("id")));
                        art.setName(mArtsCursor.getString(mArtsCursor.getColumnIndex("name")));
                        art.setPrice(mArtsCursor.getFloat(mArtsCursor.getColumnIndex("price")));
                        art.setPriceDiscount(mArtsCursor.getFloat(mArtsCursor.getColumnIndex("priceDiscount")));
                        art.setAttr1(mArtsCursor.getString(mArtsCursor.getColumnIndex("Attr1")));
                        art.setAttr2(mArtsCursor.getString(mArtsCursor.getColumnIndex("Attr2")));
                        page.add(art);
                        i++;
                        if (i == mQtyLoad) break;
                    }
                }
                // This returns only the rows read in this pass. On an exception the method
                // returns null and nothing is appended.
                return page;
            }
            catch (Exception e) {
                e.printStackTrace();
                AlertInstruments.Companion.getInstance().showError(
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error_getting_data),
                        e.getMessage()
                );
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Art> arts) {
            super.onPostExecute(arts);
            try {
                // Rows are appended only if no reload has happened since the task was built. The
                // spinner and the list are restored either way, and setContent redraws.
                if (arts != null && mGeneration == mLoadGeneration) mListArts.addAll(arts);
                if (srlArts != null) srlArts.setRefreshing(false);
                if (rvArts != null){
                    rvArts.setEnabled(true);
                    rvArts.setVisibility(View.VISIBLE);
                }
                setContent();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public class AddArt extends DMAsyncTask <Boolean> {
        Art mArt;
        boolean withBC;
        String mBarcode;
        String mArtName;

        /**
         * The constructor shows the wait dialog. The name comes from the create dialog, and addBC
         * with barcode describe a barcode to hand to the card.
         */
        public AddArt(String artName, boolean addBC, String barcode) {
            super(getParentActivity());
            withBC = addBC;
            mBarcode = barcode;
            mArtName = artName;
            showWaitProgressDialog(
                    DMWaitDialog.newInstanceSpinner(
                        null,
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_creating_art),
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel)
                        )
            ,
            "AddArt");
        }

        @Override
        protected Boolean doInBackground(Object... objects) {
            try {
                // Demo mode refuses to create an art once the arts table holds more than five
                // rows, and returns false so nothing is added or opened.
                if (DMLicType.INSTANCE.getDM_DEMO() && SQLQuery.getQtyRowsInTable("arts", null) > 5) {
                    AlertInstruments.Companion.getInstance().showToast(
                            UtilsNew.Companion.getInstance().getResourcesString(R.string.res_demo_arts)
                    );
                    return false;
                }

                if (DMSettings.WebUse) {
                    // Server mode creates the art remotely and uses the returned object. A null
                    // reply becomes an exception and ends in the catch as an error alert.
                    mArt = SOAP_Old.UpdateArt(mArtName);
                    if (mArt == null) throw new Exception("Не удалось создать товар на сервере!");
                } else {
                    // Offline mode builds the id from "dm" plus a generated number, for example 12
                    // gives "dm12", and flags the art as updated and manually changed.
                    int localID = Art.Companion.generateLocalArtID();
                    mArt = new Art();
                    mArt.setId("dm" + localID);
                    mArt.setName(mArtName);
                    mArt.setUpdated(true);
                    mArt.setManuallyChanged(true);
                }

                // Both branches store the art locally before the list and card use it.
                mArt.insert();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                AlertInstruments.Companion.getInstance().showError(
                        UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error),
                        e.getMessage()
                );
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // Non-short-circuit AND of the result and a non-null art. On success the art is
                // appended to the list and its card opened, passing the barcode request along.
                if (result & (mArt != null)) {
                    addArtInList(mArt);
                    openCard(mArt.getId(), withBC, mBarcode);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
