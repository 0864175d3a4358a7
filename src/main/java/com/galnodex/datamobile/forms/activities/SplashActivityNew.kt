/*
 * Holds app startup behind runtime permissions, then runs device, licence and template setup in
 * the background before opening the welcome or login screen. onCreate calls tryToGoNext. If
 * permissions are missing, the first call asks for them, and the permission result calls
 * tryToGoNext again. After that first request, missing permissions show a panel whose button asks
 * again. Once everything is granted, a coroutine on startupScope shows a wait dialog, runs setup
 * on the IO dispatcher, shows any SaaS message and then calls nextActivity. onDestroy cancels
 * startupJob, which stops that coroutine.
 */
package com.galnodex.datamobile.forms.activities

import android.Manifest
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.Core
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.Licensing
import com.galnodex.datamobile.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.common.helpers.BCTemplatesCore
import com.galnodex.datamobile.common.helpers.WaitInfoService
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.instruments.CameraInstruments
import com.galnodex.datamobile.common.instruments.FileInstruments
import com.galnodex.datamobile.common.instruments.PhoneInstruments
import com.galnodex.datamobile.common.obj.DMLicType
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.saas.viewmodel.SaasCheckerViewModel
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.datamobile.forms.fragments.settings.license.SaasSettings
import com.galnodex.dmelements.dialogs.DMWaitDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivityNew : DMBaseFragmentActivity() {
    val tag = "SplashScreen"
    private var tvSplashPermissions: TextView? = null
    private var btnSplashCheckPermissions: Button? = null
    private var llSplashPermissions: LinearLayout? = null
    lateinit var waitDialog: DMWaitDialog
    var saasCheckerViewModel: SaasCheckerViewModel? = null
    /**
     * Stays true until requestPermissions first runs, so tryToGoNext opens the system request on
     * its own only once; later failures show the permission panel instead.
     */
    private var isFirstRequest = true
    /**
     * Parent job of startupScope, so cancelling it in onDestroy cancels the startup coroutine
     * launched in tryToGoNext.
     */
    private val startupJob = Job()
    private val startupScope = CoroutineScope(Dispatchers.Main + startupJob)

    /**
     * Runs at construction, before onCreate, so the dialog exists before tryToGoNext can show it;
     * being cancelable lets the user close it early.
     */
    init {
        waitDialog = DMWaitDialog.newInstanceSpinner(null, UtilsNew.instance.getResourcesString(R.string.res_loading), null)
        waitDialog.setCancelable(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        //Получение вью модели
        saasCheckerViewModel = ViewModelProviders.of(this).get(SaasCheckerViewModel::class.java)
        tvSplashPermissions = findViewById(R.id.tvSplashPermissions)
        btnSplashCheckPermissions = findViewById(R.id.btnSplashCheckPermissions)
        llSplashPermissions = findViewById(R.id.llSplashPermissions)

        btnSplashCheckPermissions?.setOnClickListener { requestPermissions() }
        tryToGoNext()
    }

    /**
     * Below API 23 (M) permissions are granted at install time, so this returns true; otherwise
     * all three instrument checks must pass, and the && stops at the first one that fails.
     */
    private fun checkPermissions(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //Версия Андроида ниже 6-ой, разрешения выдавать не надо
            return true
        }
        //Версия Андроида 6 и выше, нужно проверить, выданы ли разрешения
        return CameraInstruments.instance.checkPermissions()
                && PhoneInstruments.instance.checkPermissions()
                && FileInstruments.instance.checkPermissions()
    }

    /**
     * Request code 1 is not checked on return: onRequestPermissionsResult ignores the code and
     * grant results and checks again through checkPermissions.
     */
    private fun requestPermissions() {
        isFirstRequest = false
        ActivityCompat.requestPermissions(
                this,
                arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                ),
                1
        )
    }

    /**
     * Fills the resource format string with "да" or "нет" for the camera and file permissions, in
     * that order.
     */
    private val permissionText: String
        get() = String.format(
                UtilsNew.instance.getResourcesString(R.string.res_request_permissions_text),
                if (CameraInstruments.instance.checkPermissions()) "да" else "нет",
                if (FileInstruments.instance.checkPermissions()) "да" else "нет")

    /**
     * Whatever the user chose, this goes back through tryToGoNext, which either moves on or shows
     * the panel, since isFirstRequest is now false.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        tryToGoNext()
    }

    /**
     * This is the only entry to startup: it is called from onCreate and after each permission
     * result.
     */
    private fun tryToGoNext() {
        if (!checkPermissions()) {
            if (isFirstRequest) {
                requestPermissions()
            } else {
                //Показываем значения текущих разрешений
                llSplashPermissions?.visibility = View.VISIBLE
                tvSplashPermissions?.text = permissionText
            }
            return
        }

        startupScope.launch(Dispatchers.Main) {
            waitDialog.show(supportFragmentManager, tag)

            // Returns an empty string unless SaaS is used and its check gives a message; if an
            // exception is thrown first, result stays empty and navigation still happens.
            val saasMessage = withContext(Dispatchers.IO) {
                var result = ""
                try {
                    DMSettings.initialization(this@SplashActivityNew)
                    DMSettings.checkViewDoc()
                    FileInstruments.instance.checkDirs()
                    Core.checkSounds()

                    DMSettings.useSaas = SaasSettings(this@SplashActivityNew).useSaas

                    DMSettings.DeviceID = Licensing.GetDeviceID(this@SplashActivityNew)
                    // Concatenating with an empty string stores DeviceID as a string.
                    DMSettings.SAVED_ID = "" + DMSettings.DeviceID
                    Licensing.GetLicenseInfo(this@SplashActivityNew)

                    BCTemplatesCore().read()

                    // Standard licences turn web use off and set the web path and credentials to
                    // "0".
                    if (DMLicType.DM_STANDART || DMLicType.DM_STANDART_PRO) {
                        DMSettings.WebUse = false
                        DMSettings.WebPath = "0"
                        DMSettings.WebLogin = "0"
                        DMSettings.WebPass = "0"
                    }

                    if (DMSettings.UseNotif) {
                        val serviceIntent = Intent(applicationContext, WaitInfoService::class.java)
                        serviceIntent.addCategory("WaitInfoService")
                        startService(serviceIntent)
                    }

                    // Any licence that is not online is switched to Bluetooth printing.
                    if (!DMLicType.DM_ONLINE && DMSettings.PrintVariant !== Enums.PrintingType.Bluetooth) {
                        DMSettings.PrintVariant = Enums.PrintingType.Bluetooth
                    }

                    // Saved after the licence-based changes above, so those changes are written
                    // with the rest of the settings.
                    DMSettings.saveSettings()

                    if (DMSettings.useSaas) {
                        //Выполняем и ожидаем окончания проверки
                        val saasState = saasCheckerViewModel?.checkGuidSynch()
                        if (saasState?.saasState != Enums.SaasStates.SUCCESS) {
                            DMLicType.setDemo()
                        }

                        result = saasState!!.message
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    AlertInstruments.instance.showError(UtilsNew.instance.getResourcesString(R.string.res_error), e.message
                            ?: "Неизвестная ошибка")
                }

                return@withContext result
            }

            // Dismissing with state loss allowed avoids an exception if the activity state was
            // already saved while setup was running.
            waitDialog?.dismissAllowingStateLoss()

            //Выведем сообщение проверки SaaS
            if (saasMessage.isNotEmpty()) {
                //Покажем ошибку
                AlertInstruments.instance.showDialogOneBtn(
                        this@SplashActivityNew, message = saasMessage,
                        listener = DialogInterface.OnClickListener { _, _ -> nextActivity() })
            } else {
                // With no SaaS message the app moves on at once; otherwise it waits for the dialog
                // button.
                nextActivity()
            }

        }
    }

    /**
     * IsFirstLaunch picks WelcomePageNew, otherwise LoginActivityNew; finish removes the splash
     * screen from the back stack.
     */
    internal fun nextActivity() {
        if (DMSettings.IsFirstLaunch) {
            startActivity(Intent(this, WelcomePageNew::class.java))
        } else {
            startActivity(Intent(this, LoginActivityNew::class.java))
        }

        finish()
    }

    /**
     * The job is cancelled before super.onDestroy, so the coroutine cannot resume and navigate
     * from an activity that is being destroyed.
     */
    override fun onDestroy() {
        startupJob.cancel()
        super.onDestroy()
    }


}
