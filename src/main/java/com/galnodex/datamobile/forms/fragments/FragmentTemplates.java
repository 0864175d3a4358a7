/*
 * Shows a list of templates that the user can pull to refresh and tap to open that template's
 * settings. onCreateView sets up the toolbar and binds the views, onActivityCreated attaches the
 * adapter and starts the first load, and every load runs through the inner LoadTemplates task.
 * That task turns the refresh spinner on, fetches the list, stores it in mListTemplates and calls
 * setContent. setContent then shows either the list or an empty-state message.
 */
package com.galnodex.datamobile.forms.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.adapters.recyclers.RVTemplatesAdapter;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.dmelements.classes.DMAsyncLoader;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.datamobile.common.helpers.DMLinearLayoutManager;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.Template;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.datamobile.forms.activities.MainActivity;
import com.galnodex.datamobile.forms.fragments.settings.SettingsCurrentTemplateFragment;
import com.galnodex.dmelements.interfaces.OnItemClickListener;

import java.util.ArrayList;

public class FragmentTemplates extends DMBaseFragment {

    RecyclerView rvTemplates;
    SwipeRefreshLayout srlTemplates;
    TextView tvTemplatesState;

    RVTemplatesAdapter mAdapter;
    /**
     * Starts out empty rather than null so that the adapter built in onActivityCreated has a list
     * to hold. Each finished load replaces this reference, with null when fetching failed.
     */
    ArrayList<Template> mListTemplates = new ArrayList<>();

    public FragmentTemplates() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_templates, null);

        getParentActivity().setCameraButtonVisibility(false);
        getParentActivity().initToolbar(R.menu.menu_templates, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_menu_templates), null, R.drawable.ic_menu_w);

        // The navigation icon opens or closes the drawer; the cast needs the host activity to be a
        // MainActivity.
        setToolbarNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getParentActivity()).toggleDrawer();
            }
        });

        rvTemplates = view.findViewById(R.id.rvTemplates);
        srlTemplates = view.findViewById(R.id.srlTemplates);
        tvTemplatesState = view.findViewById(R.id.tvTemplatesState);

        // Pull-to-refresh goes through the same load path as the first display.
        srlTemplates.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateContent();
            }
        });


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rvTemplates is already bound when the layout manager and
        // adapter are attached here.
        DMLinearLayoutManager linearLayoutManager = new DMLinearLayoutManager(this.getParentActivity(), DMLinearLayoutManager.VERTICAL, false);
        rvTemplates.setLayoutManager(linearLayoutManager);
        mAdapter = new RVTemplatesAdapter(this, mListTemplates);
        rvTemplates.setAdapter(mAdapter);

        // The position indexes into mListTemplates as it stands at click time, which is the list
        // last passed to the adapter by setContent. The template's id and name are handed to the
        // settings screen, with isDoc set to false.
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View itemView, int position) {
                Bundle args = new Bundle();
                args.putBoolean("isDoc", false);
                args.putString("templateID", mListTemplates.get(position).getId());
                args.putString("templateName", mListTemplates.get(position).getName());
                getParentActivity().setFragment(new SettingsCurrentTemplateFragment(), args, getParentActivity().TAG_FRAGMENT, true);
            }
        });

        updateContent();
    }

    @Override
    public void updateContent() {
        // A new loader and task are created on every call, whether it comes from onActivityCreated
        // or from the swipe gesture.
        DMAsyncLoader loader = DMAsyncLoader.newInstance();
        loader.startTask(new LoadTemplates());
    }

    @Override
    public void setContent() {
        try{
            // The null check covers a failed load, because doInBackground returns null after an
            // exception.
            if (mListTemplates == null || mListTemplates.isEmpty()) {
                tvTemplatesState.setVisibility(View.VISIBLE);
                rvTemplates.setVisibility(View.GONE);
                tvTemplatesState.setText(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_state_list_of_templates_is_empty));
            }
            else {
                rvTemplates.setVisibility(View.VISIBLE);
                tvTemplatesState.setVisibility(View.GONE);
                // The adapter is handed the current reference, because each load swaps
                // mListTemplates for a new list object instead of filling the old one.
                mAdapter.updateList(rvTemplates, mListTemplates);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error_set_content), e.getMessage());
        }
    }


    /**
     * Results reach the fragment only through its fields: onPreExecute shows the spinner,
     * doInBackground fetches, and onPostExecute stores the result and redraws.
     */
    class LoadTemplates extends DMAsyncTask<ArrayList<Template>> {

        public LoadTemplates() {
            super(getParentActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                // Each view is null-checked so that a missing one does not stop the other step;
                // the spinner stays on until onPostExecute.
                if (srlTemplates != null) srlTemplates.setRefreshing(true);
                if (tvTemplatesState != null) tvTemplatesState.setVisibility(View.GONE);
            } catch (Exception e) { e.printStackTrace(); }
        }

        @Override
        protected ArrayList<Template> doInBackground(Object... params) {
            try {
                return Template.Companion.getList();
            } catch (Exception e) {
                e.printStackTrace();
                AlertInstruments.Companion.getInstance().showDialogOneBtn(FragmentTemplates.this.getActivity(), null, "" + e, "\u041e\u043a", null);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Template> result) {
            super.onPostExecute(result);
            try {
                // The spinner is stopped before the content is set, whether the load succeeded or
                // not.
                if (srlTemplates != null) srlTemplates.setRefreshing(false);
                mListTemplates = result;
                setContent();
            }
            catch (Exception e) { e.printStackTrace(); }
        }
    }
}
