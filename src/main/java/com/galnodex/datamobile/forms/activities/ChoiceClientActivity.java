/*
 * Shows a searchable list of clients and returns the one the user picks to the activity that
 * started it. Every load goes through updateContent(filter), which starts a GetListClients task;
 * that task fetches Client.getList(filter) in the background and passes the result to setContent,
 * which shows either the list or an empty-state message. Start-up, pull-to-refresh, search submit,
 * search close, a hardware barcode and a camera scan all lead to that call. mListClients is shared
 * by the task, setContent and the item click handler. A tap returns RESULT_OK with the client's ID
 * and name, and the close icon returns RESULT_CANCELED.
 */
package com.galnodex.datamobile.forms.activities;

import android.content.Intent;
import android.os.Bundle;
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
import com.galnodex.datamobile.common.adapters.recyclers.RVClientsAdapter;
import com.galnodex.datamobile.common.elements.DMBaseFragmentActivity;
import com.galnodex.dmelements.views.DMToolbar;
import com.galnodex.dmelements.classes.DMAsyncLoader;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.datamobile.common.helpers.DMLinearLayoutManager;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Client;
import com.galnodex.dmelements.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ChoiceClientActivity extends DMBaseFragmentActivity {
    /**
     * Built over the initial empty mListClients; later lists reach it only through updateList in
     * setContent.
     */
    RVClientsAdapter mAdapter;

    SwipeRefreshLayout srlChoiceClient;
    RecyclerView rvChoiceClient;
    TextView tvChoiceClientState;

    /**
     * Replaced as a whole by each finished load, and becomes null when a load fails; setContent
     * treats null the same as empty.
     */
    List<Client> mListClients = new ArrayList<>();

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_choice_client );

        rvChoiceClient = (RecyclerView) findViewById( R.id.rvChoiceClient );
        srlChoiceClient = (SwipeRefreshLayout) findViewById( R.id.srlChoiceClient );
        tvChoiceClientState = (TextView) findViewById( R.id.tvChoiceClientState );

        srlChoiceClient.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateContent();
            }
        } );

        setToolbar( (DMToolbar) findViewById( R.id.choiceClientToolbar ) );
        setAppBarLayout( (AppBarLayout) findViewById( R.id.choiceClientAppBar ) );
        // Returning true marks every toolbar menu click as handled, with no action taken here.
        setToolbarOnMenuItemClickListener( new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick( MenuItem item ) {
                return true;
            }
        });

        initToolbar(
                R.menu.menu_choice_client,
                getResources().getString( R.string.res_choice_client ),
                null,
                R.drawable.ic_close_w);
        setToolbarNavigationOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // Closing through the navigation icon cancels, so the caller receives no client
                // extras.
                ChoiceClientActivity.this.setResult( RESULT_CANCELED );
                ChoiceClientActivity.this.finish();
            }
        });

        setSearchView(
                R.id.action_toolbar_choice_client_search,
                getResources().getString( R.string.res_layout_arts_search_hint ),
                new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit( String s ) {
                // Clearing focus drops the keyboard, while setIconified(false) keeps the search
                // field expanded with the query still visible.
                getSearchView().clearFocus();
                getSearchView().setIconified(false);
                // An empty submit becomes a null filter, the same unfiltered load as
                // updateContent(); returning false lets the SearchView go on with its default
                // submit handling.
                updateContent( s.isEmpty() ? null : s );
                return false;
            }

            @Override
            public boolean onQueryTextChange( String s ) {
                // Typing alone starts no query; the list reloads only on submit, close or a scan.
                return true;
            }
        });

        getSearchView().setOnCloseListener( new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search reloads the full list with no filter.
                updateContent();
                return false;
            }
        });

        setCameraButtonVisibility( true );

        DMLinearLayoutManager llm = new DMLinearLayoutManager( this, LinearLayoutManager.VERTICAL, false );
        rvChoiceClient.setLayoutManager( llm );

        //Устанавливаем адаптер для списка
        mAdapter = new RVClientsAdapter( this, mListClients );
        rvChoiceClient.setAdapter( mAdapter );

        // Reads mListClients at tap time, so pos indexes the list that setContent last passed to
        // the adapter.
        mAdapter.setOnItemClickListener( new OnItemClickListener() {
            @Override
            public void onClick( View view, int pos ) {
                // The result intent carries only the tapped client's ID and Name, and finish()
                // delivers it to the activity that started this one for a result.
                Intent intent = new Intent();
                intent.putExtra( "client_id", mListClients.get(pos).ID );
                intent.putExtra( "client_name", mListClients.get(pos).Name );
                setResult( RESULT_OK, intent );
                finish();
            }
        });

        updateContent();
        // Opens and focuses the search field so a filter can be typed straight away.
        getSearchView().OpenSearch();
        getSearchView().requestFocus();

        updateContent();
    }

    /*
        <CORE>
    */
    @Override
    public void updateContent() {
        // Passes a null filter, the same value an empty search submit produces.
        updateContent( null );
    }

    @Override
    public void updateContent( String filter ) {
        // Returns at once; the list appears later, when the task's onPostExecute calls setContent.
        DMAsyncLoader.newInstance().startTask( new GetListClients( filter ) );
    }

    public void setContent() {
        // A failed load leaves mListClients null, which lands in the empty branch just like a
        // query with no matches.
        boolean isEmpty = (mListClients == null) || mListClients.isEmpty();

        if( isEmpty ) {
            tvChoiceClientState.setVisibility( View.VISIBLE );
            rvChoiceClient.setVisibility( View.GONE );

            tvChoiceClientState.setText(
                    UtilsNew.Companion.getInstance().getResourcesString( R.string.res_state_list_of_clients_is_empty ) );
        } else {
            rvChoiceClient.setVisibility( View.VISIBLE );
            tvChoiceClientState.setVisibility( View.GONE );

            // Only a non-empty list reaches the adapter, so after an empty result the adapter
            // keeps its previous rows while the RecyclerView is hidden.
            mAdapter.updateList( rvChoiceClient, mListClients );
        }
    }

    /*
        </CORE>
    */
    class GetListClients extends DMAsyncTask<ArrayList<Client>> {
        /**
         * Null for an unfiltered load, otherwise the submitted search text or a scanned barcode.
         */
        String mFilter;

        public GetListClients( String filter ) {
            super( ChoiceClientActivity.this );

            mFilter = filter;
        }

        @Override
        protected void onPreExecute() {
            // Shows the refresh spinner for every load, not only for pull-to-refresh, and hides
            // the empty-state text until the new result is known.
            super.onPreExecute();
            try {
                if( srlChoiceClient != null )
                    srlChoiceClient.setRefreshing( true );

                if( tvChoiceClientState != null )
                    tvChoiceClientState.setVisibility( View.GONE );
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }

        @Override
        protected ArrayList<Client> doInBackground( Object... params ) {
            try {
                return Client.getList( mFilter );
            } catch( Exception e ) {
                e.printStackTrace();
                AlertInstruments.Companion.getInstance().showError(
                        UtilsNew.Companion.getInstance().getResourcesString( R.string.res_error_getting_data ), e.getMessage() );
                // Returning null here makes onPostExecute show the empty-list message after the
                // error alert.
                return null;
            }
        }

        @Override
        protected void onPostExecute( ArrayList<Client> result ) {
            super.onPostExecute( result );
            try {
                if( srlChoiceClient != null )
                    srlChoiceClient.setRefreshing( false );

                // Assigned on the UI thread before setContent reads it.
                mListClients = result;

                setContent();
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }
    }

    /*
        <BARCODE_SCANNER>
    */
    @Override
    public void onBarcodeScanned( BarcodeArgs barcodeArgs ) {
        // Puts the code into the search field so the active filter is visible, then loads the
        // clients matching it.
        getSearchView().OpenSearch( barcodeArgs.getBarcode() );
        updateContent( barcodeArgs.getBarcode() );
    }
    /*
        </BARCODE_SCANNER>
    */

    /*
       <CAMERA_SCANNER>
   */
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        // Only camera-scan results are handled; other request codes end after the base class call
        // above.
        if( requestCode == Core.REQUEST_CAMERA_FOR_BC ) {
            if( resultCode == RESULT_OK ) {
                String barcode = data.getStringExtra( "barcode" );
                // Routes the camera result through onBarcodeScanned, so camera and hardware scans
                // filter in the same way.
                onBarcodeScanned( new BarcodeArgs(barcode) );
            }
        }
    }
    /*
        </CAMERA_SCANNER>
    */
}
