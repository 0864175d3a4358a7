/*
 * Builds five pages, each taken from its own inflation of welcome_pages, and shows them in a
 * ViewPager with Back and Next buttons and a progress bar. A page-change listener keeps the
 * progress bar, the visibility of Back and the label of Next in step with the current page. The
 * Next handler uses the same last-index test to choose between moving on and finishing.
 * WelcomePagesAdapter hands the prebuilt views to the pager and removes them again, and keeps no
 * state of its own.
 */
package com.galnodex.datamobile.forms.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.helpers.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Five-page introduction. On the last page, Next clears IsFirstLaunch, saves settings and opens
 * LoginActivityNew.
 */
public class WelcomePageNew extends Activity {
    ViewPager vpWelcomeScreenMain;
    Button btnWelcomeScreenBack;
    Button btnWelcomeScreenNext;
    ProgressBar pgWelcomeScreenState;

    WelcomePagesAdapter mWelcomePagesAdapter;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.welcome );

        vpWelcomeScreenMain = (ViewPager) findViewById( R.id.vpWelcomeScreenMain );
        btnWelcomeScreenBack = (Button) findViewById( R.id.btnWelcomeScreenBack );
        btnWelcomeScreenNext = (Button) findViewById( R.id.btnWelcomeScreenNext );
        pgWelcomeScreenState = (ProgressBar) findViewById( R.id.pgWelcomeScreenState );

        // A limit of 5 covers every other page from any position among five, so the pager keeps
        // all views alive instead of destroying and recreating them.
        vpWelcomeScreenMain.setOffscreenPageLimit( 5 );

        List<View> pages = new ArrayList<>();
        // Inflating welcome_pages once per page gives each page its own view tree, so the five
        // views are separate instances from one layout.
        RelativeLayout page1 = (RelativeLayout) getLayoutInflater().inflate( R.layout.welcome_pages, null ).findViewById( R.id.Page_1 );
        RelativeLayout page2 = (RelativeLayout) getLayoutInflater().inflate( R.layout.welcome_pages, null ).findViewById( R.id.Page_2 );
        RelativeLayout page3 = (RelativeLayout) getLayoutInflater().inflate( R.layout.welcome_pages, null ).findViewById( R.id.Page_3 );
        RelativeLayout page4 = (RelativeLayout) getLayoutInflater().inflate( R.layout.welcome_pages, null ).findViewById( R.id.Page_4 );
        RelativeLayout page5 = (RelativeLayout) getLayoutInflater().inflate( R.layout.welcome_pages, null ).findViewById( R.id.Page_5 );
        pages.add( page1 );
        pages.add( page2 );
        pages.add( page3 );
        pages.add( page4 );
        pages.add( page5 );

        mWelcomePagesAdapter = new WelcomePagesAdapter( pages );
        vpWelcomeScreenMain.setAdapter( mWelcomePagesAdapter );
        vpWelcomeScreenMain.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {

            }

            @Override
            public void onPageSelected( int position ) {
                // Progress is one-based against a max equal to the page count: the first page
                // shows 1 of 5, the last 5 of 5.
                pgWelcomeScreenState.setProgress( position + 1 );
                // INVISIBLE still reserves the button's space in the layout, unlike GONE.
                btnWelcomeScreenBack.setVisibility( position == 0 ? View.INVISIBLE : View.VISIBLE );
                // With 5 pages the last index is 4; Next then shows the finish text, matching the
                // test in the Next click handler.
                if( position == (mWelcomePagesAdapter.getCount() - 1) )
                    btnWelcomeScreenNext.setText( Utils.getResourcesString( R.string.res_finish ) );
                else
                    btnWelcomeScreenNext.setText( Utils.getResourcesString( R.string.res_next ) );
            }

            @Override
            public void onPageScrollStateChanged( int state ) {

            }
        });

        btnWelcomeScreenBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                showPreviousPage();
            }
        });

        btnWelcomeScreenNext.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Same last-index test as in onPageSelected; only this branch clears the
                // first-launch flag and saves it, so the flag stays set if the intro is left
                // before this point.
                if( vpWelcomeScreenMain.getCurrentItem() == (mWelcomePagesAdapter.getCount() - 1)) {
                    DMSettings.IsFirstLaunch = false;
                    DMSettings.saveSettings();

                    startActivity( new Intent( WelcomePageNew.this, LoginActivityNew.class ) );
                    finish();
                } else {
                    showNextPage();
                }
            }
        });

        pgWelcomeScreenState.setMax( mWelcomePagesAdapter.getCount() );
    }

    public void showNextPage() {
        // ViewPager clamps the index to the page range, so on the last page this leaves the pager
        // where it is.
        vpWelcomeScreenMain.setCurrentItem( vpWelcomeScreenMain.getCurrentItem() + 1 );
    }

    public void showPreviousPage() {
        // Back is hidden on page 0, and the pager would clamp -1 to 0 in any case.
        vpWelcomeScreenMain.setCurrentItem( vpWelcomeScreenMain.getCurrentItem() - 1 );
    }

    /*
        <ADAPTERS>
    */
    private class WelcomePagesAdapter extends PagerAdapter {
        List<View> pages = null;

        public WelcomePagesAdapter( List<View> pages ) {
            this.pages = pages;
        }

        @Override
        public Object instantiateItem( View collection, int position ) {
            View view = pages.get( position );
            // Each page still hangs in its inflated welcome_pages tree: detach it before adding it.
            if( view.getParent() != null )
                ((ViewGroup) view.getParent()).removeView( view );
            ((ViewPager) collection).addView( view, 0 );
            // The view itself serves as the key object, which isViewFromObject matches with
            // equals.
            return view;
        }

        @Override
        public void destroyItem( View collection, int position, Object view ) {
            ((ViewPager) collection).removeView( (View) view );
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject( View arg0, Object arg1 ) {
            return arg0.equals(arg1);
        }

        @Override
        public void restoreState( Parcelable arg0, ClassLoader arg1 ) {

        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved or restored; the pages are rebuilt in onCreate.
            return null;
        }

        @Override
        public void startUpdate( View arg0 ) {

        }

        @Override
        public void finishUpdate( View arg0 ) {

        }
    }
    /*
        </ADAPTERS>
    */
}
