/*
 * Root settings screen: a ViewPager of FragmentSettingsGeneralTab pages, one per Enums.TabSettings
 * constant, linked to a TabLayout. onCreateView also sets up the toolbar: back navigation, plus
 * menu items that open the QR settings and sounds screens through setFragment. Each page receives
 * its enum constant in its arguments under Core.BUNDLE_TYPE_TAB_SETTINGS. Page titles come from a
 * string array indexed by the same position.
 */
package com.galnodex.datamobile.forms.fragments.settings;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.Core;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.utils.UtilsNew;

/**
 * Корневая страница настроек: вкладки FragmentSettingsGeneralTab, по одной на Enums.TabSettings.
 * Кнопки вкладок открывают разделы в окне настроек, меню - QR-настройки и звуки.
 */
public class FragmentSettingsGeneral extends DMBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated against the container without being attached; the fragment manager
        // attaches it.
        View v = inflater.inflate(R.layout.fragment_settings_general_tabs, container, false);

        getParentActivity().initToolbar(R.menu.menu_settings,
                UtilsNew.Companion.getInstance().getResourcesString(R.string.res_menu_settings), null, R.drawable.ic_back);
        getParentActivity().setToolbarNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentActivity().onBackPressed();
            }
        });
        // Every menu item returns true, including unknown ones, so a click never falls through to
        // other handlers.
        getParentActivity().setToolbarOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_settings_scan_qr)
                    getParentActivity().setFragment(new FragmentSettingsScanQR(), null, null, true);
                else if (item.getItemId() == R.id.menu_settings_sounds)
                    getParentActivity().setFragment(new FragmentSettingsSounds(), null, null, true);
                return true;
            }
        });
        // Вкладки лежат прямо под панелью, без тени
        setBarElevation(0);

        final String[] titles = getResources().getStringArray(R.array.res_settings_tabs);
        ViewPager pager = (ViewPager) v.findViewById(R.id.vpSettingsGeneral);
        // Pages are created by the child fragment manager, so they belong to this fragment and not
        // to the activity.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                // The page position is used as the enum ordinal, so page order follows the
                // declaration order of TabSettings.
                args.putSerializable(Core.BUNDLE_TYPE_TAB_SETTINGS, Enums.TabSettings.values()[position]);
                FragmentSettingsGeneralTab tab = new FragmentSettingsGeneralTab();
                tab.setArguments(args);
                return tab;
            }

            @Override
            public int getCount() {
                // The page count comes from the enum, not from the titles array.
                return Enums.TabSettings.values().length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // res_settings_tabs must hold one title per TabSettings constant, in the same
                // order, or this index runs past the array.
                return titles[position];
            }
        });
        ((TabLayout) v.findViewById(R.id.tlSettingsGeneral)).setupWithViewPager(pager);
        return v;
    }
}
