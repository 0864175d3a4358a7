/*
 * Acts as the app's main screen after login and hosts every feature screen as a fragment inside
 * flMain, normally under TAG_FRAGMENT. When no user is logged in, it only sends the user to the
 * login screen and closes the task. Otherwise it fills the shared directory and operations lists
 * in MenuCreator with callbacks to its open methods, and routes sidebar items, favourites and
 * those callbacks through setFragment. On resume it rebuilds the favourites submenu. The About
 * dialog either opens the manual PDF or downloads it first with the LoadManual background task.
 */
package com.galnodex.datamobile.forms.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.Core;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.elements.DMBaseFragmentActivity;
import com.galnodex.datamobile.common.elements.dialogs.DMAboutDialog;
import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.datamobile.common.helpers.Constants;
import com.galnodex.dmelements.classes.DMAsyncLoader;
import com.galnodex.dmelements.classes.DMAsyncTask;
import com.galnodex.datamobile.common.helpers.interfaces.OnAboutDialogListener;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.DMLicType;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.obj.Template;
import com.galnodex.datamobile.common.obj.TemplateEgaisOpt;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.datamobile.domain.menuCreation.MenuCreator;
import com.galnodex.datamobile.domain.menuCreation.MenuElement;
import com.galnodex.datamobile.forms.fragments.FragmentArts;
import com.galnodex.datamobile.forms.fragments.FragmentCells;
import com.galnodex.datamobile.forms.fragments.FragmentCheckMark;
import com.galnodex.datamobile.forms.fragments.FragmentClients;
import com.galnodex.datamobile.forms.fragments.FragmentDocsInCurrentTemplate;
import com.galnodex.datamobile.forms.fragments.FragmentDocsWithTemplates;
import com.galnodex.datamobile.forms.fragments.FragmentFastAccess;
import com.galnodex.datamobile.forms.fragments.FragmentLoadData;
import com.galnodex.datamobile.forms.fragments.FragmentPrint;
import com.galnodex.datamobile.forms.fragments.FragmentScan;
import com.galnodex.datamobile.forms.fragments.FragmentTemplates;
import com.galnodex.datamobile.forms.fragments.FragmentUnits;
import com.galnodex.datamobile.forms.fragments.FragmentWarehouses;
import com.galnodex.datamobile.forms.fragments.menu.MenuFragment;
import com.galnodex.datamobile.forms.fragments.FragmentLicense;
import com.galnodex.dmelements.dialogs.DMWaitDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class MainActivity extends DMBaseFragmentActivity {
    /**
     * Request code passed to startActivityForResult for the settings screen and matched again in
     * onActivityResult.
     */
    private final int RESULT_FROM_SETTINGS = 31;

    /**
     * Looked up in onCreate; the drawer toggle and slide animation are wired only when the layout
     * provides it.
     */
    private DrawerLayout mDrawerLayout;

    NavigationView nvSidebarMain;
    ImageButton ibSidebarExit, ibSidebarSettings, ibSidebarAbout;
    TextView textUserCategory;
    CoordinatorLayout layoutMainContent;
    FrameLayout flMain;

    /**
     * Each of these two instances is reused on every sidebar selection: its menuList is reassigned
     * from MenuCreator and the same fragment object is set again.
     */
    MenuFragment menuFragmentDir = new MenuFragment();
    MenuFragment menuFragmentOperations = new MenuFragment();

    /**
     * Assigned at the end of onCreate; the About dialog checks whether this file exists to choose
     * between downloading and opening the manual.
     */
    File manualPDFFile;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates to the base class; key handling is unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An empty username or the literal default counts as not logged in, so the screen is not
        // built.
        if(DMSettings.Username.equals("") || DMSettings.Username.equals("default"))
        // Ну или проверка на то, что пользователь не авторизовался
        {
            Intent loginIntent = new Intent(getApplicationContext(), LoginActivityNew.class);
            // The extra carries the message the login screen receives; CLEAR_TOP removes
            // activities above an existing login activity.
            loginIntent.putExtra("NotificationIntent", "Пользователь не авторизован");
            // Закрываем все Activity до нужной
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loginIntent);
            finishAffinity();
            // super.onCreate must still be called before returning, because Android requires it
            // even when the activity finishes right away.
            super.onCreate(savedInstanceState);
            return;
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        flMain = findViewById(R.id.flMain);
        // Кладём по умолчанию в Core
        Core.setCurrentView(flMain);

        layoutMainContent = findViewById(R.id.layoutMainContent);
        // The container is handed to the base class before any setFragment call below places a
        // fragment into it.
        setFrameFragment(flMain);

        nvSidebarMain = findViewById(R.id.nvSidebarMain);
        ibSidebarExit = findViewById(R.id.ibSidebarExit);
        ibSidebarAbout = findViewById(R.id.ibSidebarAbout);
        ibSidebarSettings = findViewById(R.id.ibSidebarSettings);

        textUserCategory = findViewById(R.id.textUserCategory);
        textUserCategory.setText(DMSettings.Username);

        mDrawerLayout = findViewById(R.id.dlMain);

        // The toolbar must be set before setToolbarNavigationOnClickListener runs, because that
        // override does nothing while getToolbar() is null.
        setToolbar(findViewById(R.id.mainToolbar));
        setAppBarLayout(findViewById(R.id.mainAppBar));

        setToolbarNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });

        // After recreation, such as a rotation, the fragment manager restores the fragment saved
        // under TAG_FRAGMENT. The default document list is added only when nothing was restored,
        // which avoids stacking a second fragment.
        setCurrentFragment((DMBaseFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT));

        if (getCurrentFragment() == null) showDocTemplates();

        if(mDrawerLayout != null) {
            // A transparent scrim keeps the content from being dimmed while the drawer is open,
            // since the content slides aside instead.
            mDrawerLayout.setScrimColor(UtilsNew.Companion.getInstance().getResourcesColor(android.R.color.transparent));

            ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, getToolbar(), R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                public void onDrawerClosed(View view) {
                }

                public void onDrawerOpened(View drawerView) {
                }

                // Скользящая анимация основной части
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    // Получаем ширину выезжающей
                    float moveFactor = nvSidebarMain.getWidth() * slideOffset;
                    layoutMainContent.setTranslationX(moveFactor);
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                }
            };

            mDrawerLayout.addDrawerListener(actionBarDrawerToggle);

            // Matches the toolbar icon to the drawer's current open or closed state, which matters
            // when the activity is recreated with the drawer open.
            actionBarDrawerToggle.syncState();
            mDrawerLayout.setScrimColor(UtilsNew.Companion.getInstance().getResourcesColor(android.R.color.transparent));
        }

        // The shared menu lists are filled before any selection can show them. setEgaisOptSettings
        // then hides the EGAIS opt item when the licence does not allow it.
        setDirsMenu();
        setOperationsMenu();
        setEgaisOptSettings();

        nvSidebarMain.setNavigationItemSelectedListener(
            new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    // Очищаем тулбар
                    getToolbar().getMenu().clear();

                    // Each branch replaces the current fragment. Item ids without a case change
                    // nothing except the cleared toolbar menu and the closed drawer.
                    switch (menuItem.getItemId()) {
                        case R.id.menu_main_sidebar_docs_egais_opt:
                            Bundle args = new Bundle();
                            // The DocKind argument tells FragmentDocsWithTemplates which kind of
                            // template documents to list; showDocTemplates passes USUAL for the
                            // same fragment.
                            args.putSerializable(Constants.BUNDLE_DOC_KIND, Enums.DocKind.EGAIS_OPT);
                            // Заменяем текущий фрагмент на фрагмент со списком документов ЕГАИС опт
                            setFragment(new FragmentDocsWithTemplates(), args, TAG_FRAGMENT, false);
                            break;
                        case R.id.menu_main_sidebar_docs:
                            showDocTemplates();
                            break;
                        case R.id.menu_main_sidebar_dirs:
                            args = new Bundle();
                            args.putString("tbText", UtilsNew.Companion.getInstance().getResourcesString(R.string.res_menu_dirs));
                            // The list comes from MenuCreator, which setDirsMenu filled with this
                            // activity's callbacks.
                            menuFragmentDir.menuList = MenuCreator.INSTANCE.getMenuDirs();
                            setFragment(menuFragmentDir, args, TAG_FRAGMENT, false);
                            break;
                        case R.id.menu_main_sidebar_operations:
                            args = new Bundle();
                            args.putString("tbText", UtilsNew.Companion.getInstance().getResourcesString(R.string.res_menu_operations));
                            menuFragmentOperations.menuList = MenuCreator.INSTANCE.getMenuOperations();
                            setFragment(menuFragmentOperations, args, TAG_FRAGMENT, false);
                    }

                    // Returning true marks the item as selected; the drawer is closed in either
                    // case, except in tablet landscape, where hideDrawer leaves it alone.
                    hideDrawer();

                    return true;

                }
            }
        );

        // setElevation exists only from API 21, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) nvSidebarMain.setElevation(0);

        ibSidebarExit.setOnClickListener(v -> {
                        // Unlike the redirect in onCreate, this login intent has no message extra
                        // and no flags. finishAffinity exists from API 16; older devices only
                        // finish this activity.
                        Intent login = new Intent(getApplicationContext(), LoginActivityNew.class);;
                        startActivity(login);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) finishAffinity(); else finish();
        });

        ibSidebarAbout.setOnClickListener(v -> {
                showAbout();
                // The drawer is open when this button is tapped, so the toggle closes it behind
                // the dialog.
                toggleDrawer();
        });

        ibSidebarSettings.setOnClickListener(v -> {
            // Only admins reach settings; the result comes back in onActivityResult under
            // RESULT_FROM_SETTINGS.
            if(DMSettings.UserIsAdmin) {
                Intent intent = new Intent(this, SettingsActivityNew.class);
                startActivityForResult(intent, RESULT_FROM_SETTINGS);
            } else {
                AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_need_admin));
            }
            });

        //region OPEN TEMPLATE ON LOGIN
        if(DMSettings.OpenTemplateOnLogin) {
            List<Template> templates = new ArrayList<Template>();
            List<TemplateEgaisOpt> templates_egais_opt = new ArrayList<TemplateEgaisOpt>();

            try {
                int count = 0;
                // The sign of OpenTemplateOnLoginID chooses the list. For example, 5 opens the
                // usual template whose id is "5", but only if it can create new documents; -3
                // opens the EGAIS opt template "3"; 0 takes the EGAIS opt branch and looks for
                // "0".
                if (DMSettings.OpenTemplateOnLoginID > 0) {
                    templates = Template.Companion.getList();
                    count = templates.size();
                } else {
                    templates_egais_opt = TemplateEgaisOpt.Companion.getList();
                    count = templates_egais_opt.size();
                }

                // The loop stops at the first match. With no match nothing is opened and the
                // default document list stays. Any exception is only logged.
                for (int i = 0; i < count; i++) {
                    if (DMSettings.OpenTemplateOnLoginID > 0) {
                        if (templates.get(i).getId().equals("" + DMSettings.OpenTemplateOnLoginID) && templates.get(i).getCanCreateNew()) {
                            FragmentDocsInCurrentTemplate.Companion.open(templates.get(i), false, Enums.DocKind.USUAL,this);
                            break;
                        }
                    } else {
                        // Отрицательный ID обозначает шаблон ЕГАИС опт
                        if (templates_egais_opt.get(i).getId().equals("" + (-DMSettings.OpenTemplateOnLoginID))) {
                            FragmentDocsInCurrentTemplate.Companion.open(templates_egais_opt.get(i), false, Enums.DocKind.EGAIS_OPT, this);
                            break;
                        }
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        //endregion OPEN TEMPLATE ON LOGIN

        // Путь к файлу руководства на устройстве
        manualPDFFile = new File(Constants.rootPath() + "Manual_DM_Android.pdf");
    }

    /**
     * Clears the shared list before refilling it, so a second onCreate, for example after
     * rotation, does not duplicate entries. It adds six entries in a fixed order, keyed dirs1 to
     * dirs6.
     */
    private void setDirsMenu() {
        // список меню будет: Шаблоны, Ячейки, Склады, Артикулы, Клиенты и Ед. измерения.
        List<MenuElement> menu = MenuCreator.INSTANCE.getMenuDirs();
        menu.clear();

        MainActivity activity = this;
        // The open methods return Unit so their method references fit the Kotlin function type
        // that MenuElement stores and later runs through getOnClickFun().invoke().
        menu.add(new MenuElement(activity::openTemplates, R.mipmap.ic_templates_white, getResources().getString(R.string.res_menu_templates), "dirs1"));
        menu.add(new MenuElement(activity::openCells, R.mipmap.ic_cells_white, getResources().getString(R.string.res_menu_cells), "dirs2"));
        menu.add(new MenuElement(activity::openWarehouses, R.mipmap.ic_warehouses_white, getResources().getString(R.string.res_menu_warehouses), "dirs3"));
        menu.add(new MenuElement(activity::openArts, R.mipmap.ic_arts_white, getResources().getString(R.string.res_menu_arts), "dirs4"));
        menu.add(new MenuElement(activity::openClients, R.mipmap.ic_clients_white, getResources().getString(R.string.res_menu_clients), "dirs5"));
        menu.add(new MenuElement(activity::openUnits, R.mipmap.ic_unity_white, getResources().getString(R.string.res_menu_units), "dirs6"));
    }

    private void setOperationsMenu() {
        // Same clear-then-fill pattern as setDirsMenu, giving six operation entries keyed opers1
        // to opers6.
        List<MenuElement> menu = MenuCreator.INSTANCE.getMenuOperations();
        menu.clear();
        MainActivity activity = this;

        menu.add(new MenuElement(activity::openLoadData, R.mipmap.ic_load_data_white, getResources().getString(R.string.res_menu_load), "opers1"));
        menu.add(new MenuElement(activity::openFastAccess, R.mipmap.ic_fast_access_white, getResources().getString(R.string.res_menu_fa), "opers2"));
        menu.add(new MenuElement(activity::openCheckMarks, R.mipmap.ic_checkmark_white, getResources().getString(R.string.res_menu_check_mark), "opers3"));
        menu.add(new MenuElement(activity::openPrint, R.mipmap.ic_print_white, getResources().getString(R.string.res_menu_print), "opers4"));
        menu.add(new MenuElement(activity::openScanner, R.drawable.icon_scanner, getResources().getString(R.string.res_menu_scanner), "opers5"));
        menu.add(new MenuElement(activity::openLicenseKeys, R.mipmap.ic_key_white, getResources().getString(R.string.res_menu_lics), "opers6"));
    }

    private void setMenuFavourites() {
        // Runs from onResume, so favourites changed on another screen show up when the user
        // returns. The submenu is cleared first so each rebuild replaces the old items instead of
        // appending to them.
        MenuCreator.INSTANCE.loadFavourites(); // Наполняем список

        NavigationView menuItem = nvSidebarMain;
        Menu menu = menuItem.getMenu().findItem(R.id.menu_sidebar_favourites).getSubMenu();
        menu.clear();

        List<MenuElement> list = MenuCreator.INSTANCE.getMenuFavourites();
        for (MenuElement item : list) {
            MenuItem elem = menu.add(item.getText());
            elem.setIcon(item.getImageId());
            // Each item runs the stored callback and then closes the drawer. Most open methods do
            // not close it themselves.
            elem.setOnMenuItemClickListener(clickedItem -> {
                item.getOnClickFun().invoke();
                hideDrawer();
                return true;
            });
        }
    }

    // region section [ COMMAND ]
    // Заменяем текущий фрагмент на фрагмент со списком шаблонов
    private Unit openTemplates() {
        // Templates are admin-only; on success this method closes the drawers itself, and a
        // non-admin only gets the error message.
        if(DMSettings.UserIsAdmin) {
            setFragment(new FragmentTemplates(), null, TAG_FRAGMENT, false);
            mDrawerLayout.closeDrawers();
        } else {
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_need_admin));
        }
        return Unit.INSTANCE;
    }

    private Unit openCells() {
        setFragment(new FragmentCells(), null, TAG_FRAGMENT, false);
        return Unit.INSTANCE;
    }

    private Unit openWarehouses() {
        setFragment(new FragmentWarehouses(), null, TAG_FRAGMENT, false);
        return Unit.INSTANCE;
    }

    private Unit openArts() {
        setFragment(new FragmentArts(), null, TAG_FRAGMENT, false);
        return Unit.INSTANCE;
    }

    private Unit openClients() {
        setFragment(new FragmentClients(), null, TAG_FRAGMENT, false);
        return Unit.INSTANCE;
    }

    private Unit openUnits() {
        setFragment(new FragmentUnits(), null, TAG_FRAGMENT, false);
        return Unit.INSTANCE;
    }

    private Unit openLoadData() {
        setFragment(new FragmentLoadData(), null, TAG_FRAGMENT, false);
        return Unit.INSTANCE;
    }

    private Unit openFastAccess() {
        // Checks run in order and the first failing one shows its message: network use must be
        // enabled, then the online licence must be present.
        if(!DMSettings.WebUse) {
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_need_network_for_operation));
            return Unit.INSTANCE;
        }
        if(!DMLicType.INSTANCE.getDM_ONLINE()) {
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_need_only_online));
            return Unit.INSTANCE;
        }

        setFragment(new FragmentFastAccess(), null, TAG_FRAGMENT, false);
        return Unit.INSTANCE;
    }

    private Unit openCheckMarks() {
        // Проверка на лиц. ман. ЕГАИС
        if (!DMLicType.INSTANCE.getDM_EGAIS() || DMLicType.INSTANCE.getDM_DEMO()) {
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_egais_lic_not_found));
            return Unit.INSTANCE;
        }

        // Проверка на заполненность настроек ЕГАИС

        // Сбрасываем куки от последней авторизации
        DMSettings.CheckmarkCookies = null;
        DMSettings.CheckmarkCSRF = null;

        // Required settings are checked in order: INN, then password, then the anticaptcha ID,
        // which is needed only when UseAnticaptcha is on. Only the first missing one is reported.
        if(CommonExtKt.javaNullOrEmpty(DMSettings.EgaisINN)) {
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_checkmark_enter_inn));
            return Unit.INSTANCE;
        } else if(CommonExtKt.javaNullOrEmpty(DMSettings.EgaisPassword)) {
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_checkmark_enter_password));
            return Unit.INSTANCE;
        } else if(DMSettings.UseAnticaptcha && CommonExtKt.javaNullOrEmpty(DMSettings.AnticaptchaID)) {
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_checkmark_enter_anticaptcha_id));
            return Unit.INSTANCE;
        }

        setFragment(new FragmentCheckMark(), null, TAG_FRAGMENT, false);
        return Unit.INSTANCE;

    }

    private Unit openPrint() {
        // Функция доступна для всех, кроме базовой
        if(!DMLicType.INSTANCE.getDM_STANDART()) {
            setFragment(new FragmentPrint(), null, "FragmentPrint", false);
            mDrawerLayout.closeDrawers();
        } else {
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_lic_incorrect_for_print));
        }
        return Unit.INSTANCE;
    }

    private Unit openScanner() {
        setFragment(new FragmentScan(), null, TAG_FRAGMENT, false);
        return Unit.INSTANCE;
    }

    private Unit openLicenseKeys() {
        setFragment(new FragmentLicense(), null, TAG_FRAGMENT, false);
        return Unit.INSTANCE;
    }
    //endregion section [ COMMAND ]

    /***
     *  Пункт меню ЕГАИС опт виден только при лицензии ЕГАИС опт или демо.
     */
    public void setEgaisOptSettings() {
        try {
            // Visible when either the EGAIS opt or the demo licence flag is set. Exceptions, such
            // as the item being absent, are only logged.
            nvSidebarMain.getMenu().findItem(R.id.menu_main_sidebar_docs_egais_opt).setVisible(DMLicType.INSTANCE.getDM_EGAIS_OPT() || DMLicType.INSTANCE.getDM_DEMO());

        } catch (Exception ex) { ex.printStackTrace(); }
    }

    // Отображаем список шаблонов всех документов (не ЕГАИС опт)
    public void showDocTemplates() {
        // Serves as the start screen and the handler for the documents sidebar item.
        Bundle args = new Bundle();
        args.putSerializable(Constants.BUNDLE_DOC_KIND, Enums.DocKind.USUAL);
        // Заменяем текущий фрагмент на фрагмент со списком документов
        setFragment(new FragmentDocsWithTemplates(), args, TAG_FRAGMENT, false);
    }

    /** Скрыть Drawer меню */
    public void hideDrawer() {
        // In tablet landscape this does nothing and the drawer stays as it is.
        try { if (!UtilsNew.Companion.getInstance().isTabletLandscape()) mDrawerLayout.closeDrawer(GravityCompat.START);
        } catch (Exception e) { e.printStackTrace(); }
    }

    //todo вынести в общий интерфейс???
    /** Запретить перемещать меню, только программно */
    public void lockDrawer() { mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); }

    /** Разрешить */
    public void unlockDrawer() { mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED); }

    @Override
    protected void onStart() {
        super.onStart();
        // Points Core back at this activity's frame whenever the activity becomes visible again.
        Core.setCurrentView(flMain);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops here when the activity is finishing, such as after the login redirect in onCreate,
        // where no views were looked up and nvSidebarMain is still null.
        if (isFinishing()) return;

        // Кладём по умолчанию в Core
        Core.setCurrentView(flMain);

        setMenuFavourites();
    }

    private void showAbout() {
        try {
            DMAboutDialog aboutDialog = DMAboutDialog.newInstance();
            aboutDialog.setOnAboutDialogListener(new OnAboutDialogListener() {
                @Override
                public void onManualButtonClicked() {
                    // The download does not open the file. A later tap finds it and takes the open
                    // branch.
                    if(!manualPDFFile.exists()) {
                        DMAsyncLoader loader = DMAsyncLoader.newInstance();
                        loader.startTask(new LoadManual(MainActivity.this, Constants.rootPath() + "Manual_DM_Android.pdf"));
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(manualPDFFile), "application/pdf");
                        // NO_HISTORY keeps the PDF viewer out of the back stack. A chooser is
                        // used, and the catch turns "no app can open PDF" into an error message.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                        Intent intentChooser = Intent.createChooser(intent, UtilsNew.Companion.getInstance().getResourcesString(R.string.res_manual_open));
                        try {
                            startActivity(intentChooser);
                        } catch (Exception e) {
                            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_manual_open_no_apps));
                        }
                    }
                }
            });
            aboutDialog.show(getSupportFragmentManager(), "ABOUT_DIALOG");
        } catch (Exception e) { e.printStackTrace(); }
    }

    /** Если в настройках пользователи были очищены, возвращаемся к входу */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a settings result with RESULT_OK, data present and userIsCleared true leads back to
        // login. The super call runs in every case.
        if(requestCode == RESULT_FROM_SETTINGS) {
            if (resultCode == RESULT_OK && data != null) {
                // В настройках пользователи были очищены
                if (data.getBooleanExtra("userIsCleared", false)) {
                    startActivity(new Intent(this, LoginActivityNew.class));
                    finish();
                }
            }
        } super.onActivityResult(requestCode, resultCode, data);
    }

    /** Кнопка Меню переключает боковое меню */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Toggles the drawer each time the framework calls this. Returning false means no options
        // menu is shown.
        toggleDrawer();
        return false;
    }

    /** Переключить боковое меню */
    public void toggleDrawer() {
        try {
            // In tablet landscape the toggle is skipped entirely. Exceptions are only logged.
            if (!UtilsNew.Companion.getInstance().isTabletLandscape())
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) mDrawerLayout.closeDrawer(GravityCompat.START);
                else mDrawerLayout.openDrawer(GravityCompat.START);
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) { super.onSaveInstanceState(outState); }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) { super.onRestoreInstanceState(savedInstanceState); }


    @Override
    public void setToolbarNavigationOnClickListener(View.OnClickListener listener) {
        // A null toolbar makes this a no-op. A null listener installs the menu icon and a drawer
        // toggle; any other listener replaces the navigation click handler as given.
        if(getToolbar() == null) return;
        else if (listener == null) {
            getToolbar().setNavigationIcon(R.drawable.ic_menu_w);
            getToolbar().setNavigationOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) { toggleDrawer(); }
            });
        } else getToolbar().setNavigationOnClickListener(listener);
    }

    /**
     * Back is handled in order: the current fragment first, then an open drawer is closed, and
     * only then does the system back run.
     */
    @Override
    public void onBackPressed() {
        // Если текущий фрагмент сам обработал кнопку назад
        if(getCurrentFragment().onBackPressed()) { return; }
        else {
            // Если меню открыто, то просто закрываем его
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) { mDrawerLayout.closeDrawer(GravityCompat.START); }
            // Иначе обрабатываем событие нажатия кнопки назад через системный вызов
            else super.onBackPressed();
        }
    }

    /**
     * Downloads the manual into filePDF in the background and shows a wait dialog, tagged
     * LoadManual, for the duration.
     */
    class LoadManual extends DMAsyncTask {
        String filePDF;

        public LoadManual(DMBaseFragmentActivity activity, String filePDF) {
            super(activity);
            this.filePDF = filePDF;

            // The wait dialog is shown as soon as the task is constructed, on the caller's thread,
            // before startTask runs it.
            showWaitProgressDialog(DMWaitDialog.newInstanceSpinner(null, getResources().getString(R.string.res_load_manual), getResources().getString(R.string.res_cancel)), "LoadManual");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Stops the current fragment from refreshing its data while the download runs;
            // onPostExecute turns this back on.
            if(getCurrentFragment() != null) getCurrentFragment().setCanUpdateData(false);
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                if (UtilsNew.Companion.getInstance().isNetworkConnected()) {
                    // Copies the response in 1024-byte chunks. loaded becomes true only after the
                    // whole stream is written. If the connection drops midway, the finally block
                    // closes the streams, disconnects and deletes the partial file, so the next
                    // tap retries the download instead of opening a broken PDF.
                    URL url = new URL("https://www.manual-host.example/files/Manual_DM_Android.pdf");
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    FileOutputStream fos = null;
                    InputStream is = null;
                    boolean loaded = false;
                    try {
                        c.connect();
                        is = c.getInputStream();
                        fos = new FileOutputStream(filePDF);
                        byte[] buffer = new byte[1024];
                        int len1 = 0;
                        while ((len1 = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, len1);
                        }
                        fos.close();
                        loaded = true;
                    } finally {
                        if (is != null) try { is.close(); } catch (Exception e) { e.printStackTrace(); }
                        if (fos != null) try { fos.close(); } catch (Exception e) { e.printStackTrace(); }
                        c.disconnect();
                        if (!loaded) new File(filePDF).delete();
                    }
                    // Reached only after a complete copy, because an exception skips straight to
                    // the outer catch, where it is only logged.
                    AlertInstruments.Companion.getInstance().showToast(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_manual_loaded_correctly));
                } else
                    AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_need_network_for_operation));
            } catch (Exception ex) { ex.printStackTrace(); }
            // The result is not used: onPostExecute only calls super and re-enables updates.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Runs whether or not the download succeeded, so the fragment always gets updates
            // back.
            if(getCurrentFragment() != null) getCurrentFragment().setCanUpdateData(true);
        }
    }
}
