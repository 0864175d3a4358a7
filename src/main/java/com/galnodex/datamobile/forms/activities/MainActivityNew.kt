/*
 * Runs the main screen after login: a frame that holds one content fragment at a time, a toolbar,
 * and a side navigation drawer with menu items plus exit, about and settings buttons. onCreate
 * first sends users who are not logged in back to the login screen, then wires the views, restores
 * or creates the document templates fragment and may open a template chosen in settings. Every
 * drawer open, close and lock goes through mDrawerLayout, and the drawer is neither toggled nor
 * auto-closed while UtilsNew reports tablet landscape. The about dialog opens the user manual PDF
 * from local storage, first downloading it in the background when the file is missing. Back
 * presses go to the current fragment first, then close the drawer, and only then leave the
 * activity.
 */
package com.galnodex.datamobile.forms.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.Core
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.elements.DMBaseFragment
import com.galnodex.datamobile.common.elements.DMBaseFragmentActivity
import com.galnodex.dmelements.views.DMToolbar
import com.galnodex.datamobile.common.elements.dialogs.DMAboutDialog
import com.galnodex.datamobile.common.helpers.Constants
import com.galnodex.datamobile.common.helpers.interfaces.OnAboutDialogListener
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.instruments.MyAsyncListener
import com.galnodex.datamobile.common.instruments.MyAsyncLoader
import com.galnodex.datamobile.common.obj.DMLicType
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.obj.Template
import com.galnodex.datamobile.common.obj.TemplateEgaisOpt
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.datamobile.forms.fragments.FragmentDocsInCurrentTemplate
import com.galnodex.datamobile.forms.fragments.FragmentDocsWithTemplates

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList

class MainActivityNew : DMBaseFragmentActivity() {

    /**
     * Assigned only in onCreate after the login check passes; onStart and onResume read it, so it
     * must be set before they run.
     */
    private lateinit var flMain: FrameLayout
    private var mDrawerLayout: DrawerLayout? = null
    var layoutMainContent: CoordinatorLayout? = null
    var nvSidebarMain: NavigationView? = null
    private var ibSidebarExit: ImageButton? = null
    private var ibSidebarAbout: ImageButton? = null
    private var ibSidebarSettings: ImageButton? = null
    private var textUserCategory: TextView? = null
    /**
     * Request code for the settings screen, matched again in onActivityResult to spot a cleared
     * user.
     */
    private val RESULT_FROM_SETTINGS = 31
    /**
     * Set at the end of onCreate; showAbout opens this file if it exists, otherwise loadManual
     * downloads to the same path.
     */
    private var manualPDFFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        // Redirect to login when there is no real user; super.onCreate is still called because
        // Android requires it even for an activity that finishes at once, and the return skips all
        // view wiring.
        if (DMSettings.Username.equals("") || DMSettings.Username.equals("default")) {
            val SelectIntent = Intent(applicationContext, LoginActivityNew::class.java)
            SelectIntent.putExtra("NotificationIntent", "Пользователь не авторизован")
            SelectIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(SelectIntent)
            // finishAffinity also closes the activities below this one in the task, so Back cannot
            // return to a screen from before the redirect.
            finishAffinity()
            super.onCreate(savedInstanceState)
            return
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        flMain = findViewById<FrameLayout>(R.id.flMain)!!
        // Registers the frame as Core's current view; onStart and onResume repeat this so it
        // points back here whenever the activity returns to the foreground.
        Core.setCurrentView(flMain)

        //Контейнер для боковой панели
        layoutMainContent = findViewById<CoordinatorLayout>(R.id.layoutMainContent)!!
        setFrameFragment(flMain)

        //Боковое меню
        nvSidebarMain = findViewById<NavigationView>(R.id.nvSidebarMain)!!
        ibSidebarExit = findViewById<ImageButton>(R.id.ibSidebarExit)!!
        ibSidebarAbout = findViewById<ImageButton>(R.id.ibSidebarAbout)!!
        ibSidebarSettings = findViewById<ImageButton>(R.id.ibSidebarSettings)!!
        textUserCategory = findViewById<TextView>(R.id.textUserCategory)!!

        if (textUserCategory != null) {
            textUserCategory!!.setText(DMSettings.Username)
        }

        // The cast keeps the drawer nullable, and every drawer call below checks it for null
        // before use.
        mDrawerLayout = findViewById(R.id.dlMain) as DrawerLayout?
        setToolbar(findViewById<DMToolbar>(R.id.mainToolbar)!!)
        setAppBarLayout(findViewById<AppBarLayout>(R.id.mainAppBar)!!)

        // Clicking the toolbar navigation icon opens or closes the drawer through toggleDrawer.
        setToolbarNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                toggleDrawer()
            }
        })
        // After recreation the fragment manager restores the content fragment under TAG_FRAGMENT;
        // reusing it and creating the templates fragment only when none is found avoids stacking a
        // second copy.
        setCurrentFragment(supportFragmentManager.findFragmentByTag(TAG_FRAGMENT) as DMBaseFragment?)
        if (getCurrentFragment() == null) {
            showDocTemplates()
        }

        if (mDrawerLayout != null) {
            //Прозрачный фон вне боковой панели
            if (mDrawerLayout != null)
                mDrawerLayout!!.setScrimColor(UtilsNew.getInstance().getResourcesColor(android.R.color.transparent))

            // Настройка бокового меню
            val mDrawerToggle = object : ActionBarDrawerToggle(this, mDrawerLayout, toolbar as Toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                override fun onDrawerOpened(drawerView: View) {}

                override fun onDrawerClosed(drawerView: View) {}

                // Slides the main content along with the drawer: with a 300 px wide sidebar and
                // slideOffset 0.5, the content moves 150 px; with no sidebar it stays at 0.
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                    // Установите содержимое (main_content) для перемещения drawerView
                    val moveValue = (if (nvSidebarMain == null) null else nvSidebarMain!!.width * slideOffset)
                    layoutMainContent?.translationX = (moveValue ?: 0f)
                }

                override fun onDrawerStateChanged(arg0: Int) {}
            }
            if (mDrawerLayout != null)
                mDrawerLayout!!.addDrawerListener(mDrawerToggle)
            // Aligns the toggle's indicator with the drawer's current open or closed state.
            mDrawerToggle.syncState()
            //Прозрачный фон вне боковой панели
            if (mDrawerLayout != null)
                mDrawerLayout!!.setScrimColor(UtilsNew.getInstance().getResourcesColor(android.R.color.transparent))
        }

        // Must run after nvSidebarMain is found, since it looks up the EGAIS Opt item in the
        // sidebar menu.
        setEgaisOptSettings()

        //Нажатие на пункты меню
        if (nvSidebarMain != null) {
            nvSidebarMain!!.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {
                override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                    val b = Bundle()
                    // The documents item reloads the usual templates; the EGAIS Opt item opens the
                    // same fragment class with DocKind EGAIS_OPT in the bundle.
                    when (menuItem.getItemId()) {
                        R.id.menu_main_sidebar_docs -> showDocTemplates()
                        R.id.menu_main_sidebar_docs_egais_opt -> {
                            b.putSerializable(Constants.BUNDLE_DOC_KIND, Enums.DocKind.EGAIS_OPT)
                            setFragment(FragmentDocsWithTemplates(), b, TAG_FRAGMENT, false)
                        }
                    }
                    // The drawer closes after any item, including unknown ids, and returning true
                    // marks the item as selected.
                    hideDrawer()
                    return true
                }
            })
        }

        //Тень боковой панели
        if (android.os.Build.VERSION.SDK_INT >= 21 && nvSidebarMain != null) nvSidebarMain!!.setElevation(0f)

        //Выход из приложения
        if (ibSidebarExit != null) {
            ibSidebarExit!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Starts login and closes every activity of this affinity, which ends the
                    // session screen stack.
                    startActivity(Intent(this@MainActivityNew, LoginActivityNew::class.java))
                    finishAffinity()
                }
            })
        }
        if (ibSidebarAbout != null) {
            ibSidebarAbout!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    showAbout()
                    // The drawer is toggled after the dialog is shown, so an open drawer closes
                    // behind it.
                    toggleDrawer()
                }
            })
        }
        if (ibSidebarSettings != null) {
            ibSidebarSettings!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Only admins may open settings; the result comes back to onActivityResult
                    // under RESULT_FROM_SETTINGS.
                    if (DMSettings.UserIsAdmin!!)
                        startActivityForResult(Intent(this@MainActivityNew, SettingsActivityNew::class.java), RESULT_FROM_SETTINGS)
                    else
                        AlertInstruments.getInstance().showError(UtilsNew.getInstance().getResourcesString(R.string.res_need_admin))
                }
            })
        }

        // Открываем сразу нужную группу, если была такая настройка
        if (DMSettings.OpenTemplateOnLogin!!) {
            // A positive OpenTemplateOnLoginID selects from the usual templates and a zero or
            // negative one from the EGAIS Opt templates; only the list that is needed is loaded.
            var tmplArr = ArrayList<Template>()
            var tmplEgaisOptArr = ArrayList<TemplateEgaisOpt>()
            try {
                var sz = 0
                if (DMSettings.OpenTemplateOnLoginID > 0) {
                    tmplArr = Template.getList()
                    sz = tmplArr.size
                } else {
                    tmplEgaisOptArr = TemplateEgaisOpt.getList()
                    sz = tmplEgaisOptArr.size
                }
                for (i in 0 until sz) {
                    if (DMSettings.OpenTemplateOnLoginID > 0) {
                        // Ids are compared as strings: ID 5 matches a template whose id is "5",
                        // and only if canCreateNew is true; the first match opens and the loop
                        // stops.
                        if (tmplArr[i].id.equals("" + DMSettings.OpenTemplateOnLoginID) &&
                            tmplArr[i].canCreateNew!!) {
                            FragmentDocsInCurrentTemplate.open(tmplArr[i], false, Enums.DocKind.USUAL, this)
                            break
                        }
                    } else {
                        // The stored ID is negated for EGAIS Opt: ID -3 matches an EGAIS Opt
                        // template with id "3".
                        if (tmplEgaisOptArr[i].id.equals("" + -DMSettings.OpenTemplateOnLoginID)) {
                            FragmentDocsInCurrentTemplate.open(tmplEgaisOptArr[i], false, Enums.DocKind.EGAIS_OPT, this)
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure while loading or opening a template is only logged, so the main
                // screen still appears.
                e.printStackTrace()
            }
        }
        // The manual's local path, also used by showAbout as the download target.
        manualPDFFile = File(Constants.rootPath() + "Manual_DM_Android.pdf")
    }

    override fun onStart() {
        super.onStart()
        Core.setCurrentView(flMain)

    }

    override fun onResume() {
        super.onResume()
        Core.setCurrentView(flMain)

    }

    /*
    * Опции для ЕГАИС Опт
    */
    private fun setEgaisOptSettings() {
        try {
            // Устанавливаем в меню отображение раздела для ЕГАИС (Опт),
            if (nvSidebarMain != null && nvSidebarMain!!.getMenu() != null) {
                val i = nvSidebarMain!!.getMenu().findItem(R.id.menu_main_sidebar_docs_egais_opt)
                // The EGAIS Opt section is visible only with the EGAIS Opt or demo license flag; a
                // null flag throws and is caught below.
                i?.setVisible(DMLicType.DM_EGAIS_OPT!! || DMLicType.DM_DEMO!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /*
    * Отображение основной группы - Документы
    */
    private fun showDocTemplates() {
        val b = Bundle()
        b.putSerializable(Constants.BUNDLE_DOC_KIND, Enums.DocKind.USUAL)
        setFragment(FragmentDocsWithTemplates(), b, TAG_FRAGMENT, false)
    }

    /*
    * Закрываем моментально в боковом меню
    */
    private fun hideDrawer() {
        try {
            // In tablet landscape the drawer is left as it is; elsewhere it is closed at once.
            if (!UtilsNew.getInstance().isTabletLandscape()) {
                if (mDrawerLayout != null)
                    mDrawerLayout!!.closeDrawer(Gravity.START)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /*
    * Блокируем боковую панель
    */
    fun lockDrawer() {
        if (mDrawerLayout != null)
            // LOCKED_CLOSED closes the drawer and stops it from being opened by swiping.
            mDrawerLayout!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /*
    * Разблокировать боковую панель
    */
    fun unlockDrawer() {
        if (mDrawerLayout != null)
            // Restores normal swipe and toggle behaviour after lockDrawer.
            mDrawerLayout!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    /*
    * Отображение диалога о программе
    */
    private fun showAbout() {
        try {
            val mDMAboutDialog = DMAboutDialog.newInstance()
            // Устанавливаем обработчик нажатия на кнопку "Руководство пользователя"
            mDMAboutDialog.setOnAboutDialogListener(object : OnAboutDialogListener {
                override fun onManualButtonClicked() {
                    // A manual already on disk opens in a PDF viewer; otherwise it is downloaded
                    // and the user must press the button again to view it.
                    if (manualPDFFile != null && manualPDFFile!!.exists()) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(Uri.fromFile(manualPDFFile), "application/pdf")
                        // NO_HISTORY keeps the viewer out of the back stack, so returning leaves
                        // it.
                        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                        // The chooser lets the user pick a PDF app; startActivity throws when no
                        // app can handle it, which is turned into an error message.
                        val chooserIntent = Intent.createChooser(intent, UtilsNew.getInstance().getResourcesString(R.string.res_manual_open))
                        try {
                            startActivity(chooserIntent)
                        } catch (e: Exception) {
                            AlertInstruments.getInstance().showError(
                                UtilsNew.getInstance().getResourcesString(R.string.res_manual_open_no_apps))
                        }
                    } else {
                        loadManual(Constants.rootPath() + "Manual_DM_Android.pdf")
                    }
                }
            })
            // Показываем диалог
            mDMAboutDialog.show(supportFragmentManager, "ABOUT_DIALOG")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /*
    * Загрузка руководства
    */
    private fun loadManual(filePDF: String) {
        // Stops the current fragment from refreshing its data while the download runs; onResult
        // turns it back on.
        if (getCurrentFragment() != null)
            getCurrentFragment()!!.setCanUpdateData(false)
        val myAsyncLoader = MyAsyncLoader<String>(this@MainActivityNew)
        myAsyncLoader.startTask(true, "", "Загрузка инструкции", object : MyAsyncListener<String> {

            @Throws(IOException::class)
            override fun onProgress(): String {

                // With no network, nothing is written and only an error is shown; the result is
                // still an empty string.
                if (UtilsNew.getInstance().isNetworkConnected()) {
                    val url = URL("https://downloads.example/files/Manual_DM_Android.pdf")
                    val c = url.openConnection() as HttpURLConnection
                    try {
                        c.connect()
                        // Copies the response in 1024-byte chunks until read returns -1 at end of
                        // stream, or 0.
                        FileOutputStream(filePDF).use { fos ->
                            c.inputStream.use { `is` ->

                                var len1 = 0
                                val buffer = ByteArray(1024)
                                len1 = `is`.read(buffer)
                                while (len1 > 0) {
                                    fos.write(buffer, 0, len1)
                                    len1 = `is`.read(buffer)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // The partial file is removed so showAbout's exists check does not treat a
                        // broken download as the manual, and the error is rethrown to the loader.
                        File(filePDF).delete()
                        throw e
                    } finally {
                        // Runs whether the copy succeeds or fails, releasing the connection.
                        c.disconnect()
                    }
                    AlertInstruments.getInstance().showToast(
                        UtilsNew.getInstance().getResourcesString(R.string.res_manual_loaded_correctly))
                } else {
                    AlertInstruments.getInstance().showError(
                        UtilsNew.getInstance().getResourcesString(R.string.res_need_network_for_operation))
                }
                // The string result carries no data; onResult only re-enables fragment updates.
                return ""
            }


            // Re-enables data updates paused at the start of loadManual.
            override fun onResult(result: String) {
                if (getCurrentFragment() != null)
                    getCurrentFragment()!!.setCanUpdateData(true)
            }

            override fun onCanceled() {}

        })
    }

    /*
    * Обработка полученных результатов
    */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        //Чистим юзера, выходим на авторизацию
        if (requestCode == RESULT_FROM_SETTINGS && resultCode == Activity.RESULT_OK && data != null) {
            // Settings reports a cleared user through the userIsCleared extra; the app then
            // returns to login and closes this screen.
            if (data.getBooleanExtra("userIsCleared", false)) {
                startActivity(Intent(this, LoginActivityNew::class.java))
                finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /*
    * Создаем меню - скрытие/отображение бокового меню
    */
    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning false means no options menu is shown; creating the menu only toggles the
        // drawer.
        this.toggleDrawer()
        return false
    }

    /*
    * Нажатие на кнопку скрытия/отображения бокового меню
    */
    fun toggleDrawer() {
        if (!UtilsNew.getInstance().isTabletLandscape()) {
            // show is null without a drawer layout, so neither branch runs; true closes the drawer
            // and false opens it.
            val show = if (mDrawerLayout == null) null else mDrawerLayout!!.isDrawerOpen(Gravity.START)
            if (show == true) {
                if (mDrawerLayout != null)
                    mDrawerLayout!!.closeDrawer(Gravity.START)
            } else if (show == false) {
                if (mDrawerLayout != null)
                    mDrawerLayout!!.openDrawer(Gravity.START)
            }
        }
    }

    /*
    * Обработчик нажатия на кнопку навигации в toolbar
    */
    public override fun setToolbarNavigationOnClickListener(mListener: View.OnClickListener?) {

        // Without a toolbar there is nothing to attach a listener to.
        if (toolbar == null)
            return

        // A null listener restores the menu icon and drawer toggling; a non-null one replaces the
        // click action but leaves the icon as it is.
        if (mListener == null) {
            toolbar.setNavigationIcon(R.drawable.ic_menu_w)
            toolbar.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    toggleDrawer()
                }
            })
        } else {
            toolbar.setNavigationOnClickListener(mListener)
        }
    }

    /*
    * Нажатие кнопки назад
    */
    override fun onBackPressed() {
        // Пробуем передать нажатие назад в текущий fragment..
        if (getCurrentFragment()!!.onBackPressed())
            // The fragment has handled Back itself.
            return

        // With no drawer layout show is null and neither branch runs, so the back press is
        // ignored.
        val show = mDrawerLayout?.isDrawerOpen(Gravity.START)
        if (show == true) {
            if (mDrawerLayout != null)
                mDrawerLayout!!.closeDrawer(Gravity.START)
        } else if (show == false) {
            // Only with the drawer already closed does Back reach the default handling and leave
            // the activity.
            super.onBackPressed()
        }
    }
}
