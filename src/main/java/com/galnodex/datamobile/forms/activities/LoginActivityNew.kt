/*
 * Runs the login screen. It loads the user list off the main thread into a spinner and checks the
 * typed password against the selected user. It then runs the version check (online mode only) and
 * the login interactor in a coroutine before opening MainActivity. Scanning a barcode that matches
 * a user's Login logs in without the password, and the same scan path also accepts QR codes
 * carrying connection or device settings. State is shared through DMSettings: onResume clears the
 * session user name, onLoginSuccess fills it again, and the online checkbox reads and writes
 * WebUse.
 */
package com.galnodex.datamobile.forms.activities

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.view.View

import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.Core
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.adapters.spinners.UsersAdapter
import com.galnodex.datamobile.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.common.elements.DMCameraScanner
import com.galnodex.datamobile.common.helpers.Constants
import com.galnodex.datamobile.common.helpers.DBHelper
import com.galnodex.datamobile.common.helpers.QRDeviceSettings
import com.galnodex.datamobile.common.helpers.QRSettingsHelper
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.instruments.MyAsyncListener
import com.galnodex.datamobile.common.instruments.MyAsyncLoader
import com.galnodex.datamobile.common.instruments.SoundInstruments
import com.galnodex.datamobile.common.obj.BarcodeArgs
import com.galnodex.datamobile.common.obj.DMLicType
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.obj.User
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.datamobile.domain.interactors.CheckVersionInteractor
import com.galnodex.datamobile.domain.interactors.LoginInteractor

import java.util.concurrent.CancellationException

import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class LoginActivityNew : DMBaseFragmentActivity(), CoroutineScope {

    /**
     * SupervisorJob lets one failed launch end without cancelling the others; onDestroy cancels
     * only the children, so the scope stays usable for the life of the object.
     */
    override val coroutineContext = Dispatchers.Main + SupervisorJob()

    var adapter: UsersAdapter? = null
    /**
     * Users in spinner order. auth and onBarcodeScanned treat spinner positions as indices into
     * this list, which holds because setContent builds the adapter from this same list.
     */
    var mUsers: ArrayList<User> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        requestedOrientation = DMSettings.AppOrientation.value
        // The root view is handed to Core again in onStart and onResume, so each return to the
        // front passes this screen's root again.
        Core.setCurrentView(clLoginRoot)
        setCameraButtonVisibility(false)

        // Focus is taken off both inputs and given to the focusable root, so neither field starts
        // focused.
        etLoginPassword?.clearFocus()
        spnrLoginUsers?.clearFocus()
        clLoginRoot?.requestFocus()

        clLoginRoot?.isFocusable = true

        btnDoLogin?.setOnClickListener { onEnterPressed() }

        btnLoginOpenPhotoScanner?.setOnClickListener{
            // TypeCameraView 0 opens DMCameraScanner and 1 opens CameraClass; any other value
            // makes the button do nothing.
            if(DMSettings.TypeCameraView == 0){
                DMCameraScanner.open(this@LoginActivityNew)
            }else if(DMSettings.TypeCameraView == 1){
                CameraClass.open(this@LoginActivityNew)
            }
        }

        tvLicenseTypeNFR?.visibility = if (!DMLicType.DM_NFR) View.GONE else View.VISIBLE

        if (DMSettings.ShowRateMe) {
            // The counter grows on each creation of this screen and is saved each time, so the
            // prompt appears on the 10th, 20th, 30th creation and so on, until ShowRateMe is
            // turned off.
            DMSettings.CountForRateMe++
            if (DMSettings.CountForRateMe % 10 == 0)
                showRateDialog()
            DMSettings.saveSettings()
        }
    }

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        cbLoginUseOnline?.setOnCheckChangedListener { view, isChecked ->

            if (cbLoginUseOnline?.visibility == View.VISIBLE) {

                val msg = if (!isChecked)
                    "Выключить онлайн режим?"
                else
                    "Включить онлайн режим?"

                AlertInstruments.getInstance().showDialogTwoBtns(this, null, msg, null, null,
                        DialogInterface.OnClickListener { dialog, which ->
                            DMSettings.WebUse = cbLoginUseOnline?.isChecked ?: throw NullPointerException()
                            DMSettings.saveSettings()
                            cbLoginUseOnline?.setCheckedWithoutListener(isChecked)
                        },
                        DialogInterface.OnClickListener { dialog, which ->
                            cbLoginUseOnline?.setCheckedWithoutListener(!isChecked)
                        })

            } else
                cbLoginUseOnline?.setCheckedWithoutListener(isChecked)

        }
        return super.onCreateView(name, context, attrs)
    }

    override fun onStart() {
        super.onStart()
        Core.setCurrentView(clLoginRoot)
    }

    override fun onDestroy() {
        coroutineContext.cancelChildren()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        Core.setCurrentView(clLoginRoot)

        // The user list is reloaded in the background. Meanwhile the session is ended here: the
        // stored user name is cleared and saved, and the password field is emptied.
        updateContent()

        DMSettings.Username = ""
        DMSettings.saveSessionSettings()
        etLoginPassword?.setText("")

        updateUI()

        // A non-empty "NotificationIntent" extra on the launching intent is shown in a one-button
        // dialog.
        intent?.let {
            val strNotfyIntent = intent.getStringExtra("NotificationIntent")
            if (strNotfyIntent != null && strNotfyIntent != "")
                AlertInstruments.getInstance().showDialogOneBtn(this, null, strNotfyIntent)
        }
    }

    private fun updateUI() {
        setVisibleUseOnline()
        cbLoginUseOnline?.setCheckedWithoutListener(DMSettings.WebUse)
        btnLoginOpenPhotoScanner?.visibility = if(DMSettings.UseSoftScannerButton) View.VISIBLE else View.GONE
    }

    private fun setVisibleUseOnline() {
        if (DMSettings.ShowWebUseOnLoginScreen)
            cbLoginUseOnline?.visibility = View.VISIBLE
        else
            cbLoginUseOnline?.visibility = View.GONE
    }


    override fun onEnterPressed(): Boolean {
        auth(false)
        return true
    }

    /**
     * Runs on the main dispatcher; withoutPassword is true only for barcode logins.
     */
    private fun auth(withoutPassword: Boolean) = launch {

        val isOnline = cbLoginUseOnline?.isChecked ?: throw NullPointerException()
        val password = etLoginPassword?.text.toString()
        // With nothing selected the position is -1, so getOrNull returns null and the coroutine
        // ends with no message.
        val user = mUsers.getOrNull(spnrLoginUsers?.selectedItemPosition ?: throw NullPointerException()) ?: return@launch

        //Проверка пароля
        if (!withoutPassword && user.Password != password) {
            AlertInstruments.getInstance().showToast("Неверный пароль")
            return@launch
        }

        try {
            val checkVersionInteractor = CheckVersionInteractor(DMSettings.WebPath, DMSettings.WebLogin, DMSettings.WebPass)
            val loginInteractor = LoginInteractor(user.UserName, isOnline)

            // Cancelling the progress dialog stops both interactors.
            AlertInstruments.getInstance().showProgressDialog(this@LoginActivityNew,
                    null, "Авторизация",
                    {
                        checkVersionInteractor.stop()
                        loginInteractor.stop()
                    })

            // In online mode the version check runs first, and an exception from it skips the
            // login interactor entirely.
            if (isOnline)
                checkVersionInteractor.exec()
            loginInteractor.exec()
            AlertInstruments.getInstance().closeProgressDialog(this@LoginActivityNew)
            onLoginSuccess(user)

        } catch (e: Exception) {
            // After an online failure the online checkbox is made visible even if settings hide
            // it, so the user can switch modes.
            if (isOnline)
                cbLoginUseOnline?.visibility = View.VISIBLE
            // Coroutine cancellation (for example from onDestroy) arrives as this exception type,
            // so it ends the attempt without an error message.
            if (e is CancellationException)
                return@launch
            AlertInstruments.getInstance().showError(e.message ?: e.toString())
            AlertInstruments.getInstance().closeProgressDialog(this@LoginActivityNew)
        }

    }

    /**
     * Copies the user's name and rights into the session settings and saves them before
     * MainActivity starts, so the next screen can read them.
     */
    fun onLoginSuccess(user: User) {
        DMSettings.Username = user.UserName
        DMSettings.UserIsAdmin = user.IsAdmin
        DMSettings.UserCanEditArts = user.IsNewArt
        DMSettings.saveSessionSettings()

        etLoginPassword?.setText("")

        val startApp = Intent(this, MainActivity::class.java)
        startActivity(startApp)
    }


    /**
     * Refreshes the license text first and then loads users through MyAsyncLoader; onProgress does
     * the loading and onResult applies it.
     */
    override fun updateContent() {
        checkLicenseState()

        val loader = MyAsyncLoader<ArrayList<User>>(this@LoginActivityNew)

        loader.startTask(true, null, "Получение списка пользователей", object : MyAsyncListener<ArrayList<User>> {

            override fun onProgress(): ArrayList<User> {
                var users: ArrayList<User>

                try {
                    users = User.getList()

                } catch (e: Exception) {
                    // A read failure shows the damaged-database error and yields an empty list, so
                    // the spinner is left empty.
                    e.printStackTrace()
                    AlertInstruments.getInstance().showError(
                            "База данных повреждена, переустановите приложение",
                            null, this@LoginActivityNew)
                    users = ArrayList<User>()
                }

                return users
            }

            override fun onResult(t: ArrayList<User>) {
                // The list is cleared and refilled in place rather than replaced, so the same list
                // object stays shared.
                mUsers.clear()
                mUsers.addAll(t)

                setContent()
            }

            override fun onCanceled() {}
        })
    }

    /**
     * Rebuilds the adapter on each load and selects the first user whose UserName equals
     * DMSettings.Username at the time the result arrives; with no match, the spinner keeps its
     * default position.
     */
    fun setContent() {
        adapter = UsersAdapter(this, mUsers)
        spnrLoginUsers?.adapter = adapter

        var i: Int = 0
        for (user in mUsers) {
            if (user.UserName == DMSettings.Username) {
                spnrLoginUsers?.setSelection(i)
                break
            }
            i++
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only successful camera results are used; the "barcode" extra is passed on as read, even
        // if it is absent.
        if (requestCode == Constants.REQUEST_CAMERA_FOR_BC && resultCode == Activity.RESULT_OK) {
            var barcodeVal: String? = data?.getStringExtra("barcode")
            onBarcodeScanned(BarcodeArgs(barcodeVal))
        }
    }

    /**
     * The checks run in a fixed order: connection settings, then device settings, then a user
     * Login match. The first one that applies ends the handling.
     */
    override fun onBarcodeScanned(mBarcodeArgs: BarcodeArgs) {
        /***
         * Если штрихкод содержит название настроек синхронизации
         */
        if(mBarcodeArgs.barcode.contains("ConnectSettings")){
            // Tables are cleared only when the helper reports the settings were applied; the toast
            // is shown in both cases.
            if (QRSettingsHelper.setConnectSettingsFromQrCode(mBarcodeArgs.barcode, true)) {
                DBHelper.clearAllTables(this, false)
            }

            AlertInstruments.getInstance().showToast("Настройки online обмена считаны")
            return
        }

        /***
         * Если штрихкод содержит название настроек сканера
         */
        if((runCatching { QRSettingsHelper.getDecryptString(mBarcodeArgs.barcode) }.getOrNull() ?: mBarcodeArgs.barcode).contains("DM_QR_SETTINGS")){
            // The marker test above tries the decrypted text first and falls back to the raw
            // barcode if decryption throws; readFromString always receives the raw barcode.
            QRDeviceSettings.readFromString(mBarcodeArgs.barcode)
            return
        }

        // A barcode equal to a user's Login selects that user and logs in with auth(true),
        // skipping the password check.
        for (i in mUsers.indices) {
            if (mUsers.get(i).Login == mBarcodeArgs.barcode) {
                spnrLoginUsers?.setSelection(i)
                auth(true)
                return
            }
        }

        // No matching user: an error sound plays and the scanned text is shown in the not-found
        // message.
        SoundInstruments.getInstance().play(Enums.SoundType.Error)
        AlertInstruments.getInstance().showToast(String.format(UtilsNew.getInstance().getResourcesString(R.string.res_user_not_found), mBarcodeArgs.barcode))
    }

    /**
     * Handles notification text delivered to an already running instance, with the same
     * empty-or-null filtering as onResume.
     */
    override fun onNewIntent(intent: Intent?) {
        if (intent == null)
            return
        var strNotfyIntent: String? = intent.getStringExtra("NotificationIntent")
        if (strNotfyIntent == null || strNotfyIntent.length <= 0)
            return
        AlertInstruments.getInstance().showDialogOneBtn(this, null, strNotfyIntent)
        return
    }

    override fun onBackPressed() {
       finish()
    }

    private fun showRateDialog() {
        // Only two listeners are passed, and both set ShowRateMe to false and save it, which stops
        // the counter in onCreate from prompting again.
        AlertInstruments.getInstance().showDialogThreeBtns(this, null,
                "Нам очень важно Ваше мнение о нашем приложении! Пожалуйста, оцените его в Google Play.",
                "Оценить", "Нет", "Позже",
                DialogInterface.OnClickListener { dialog, which ->
                    DMSettings.ShowRateMe = false
                    DMSettings.saveSettings()
                    try {
                        // If no app can handle the store scheme, startActivity throws, and the web
                        // page for the same app id is opened instead.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galnodex.datamobile")))
                    } catch (e: Exception) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.galnodex.datamobile")))
                    }
                },
                DialogInterface.OnClickListener { dialog, which ->
                    DMSettings.ShowRateMe = false
                    DMSettings.saveSettings()
                })
    }

    /**
     * Sets the license status text and its color for each state; any state other than the three
     * named ones gets the same text as ERROR.
     */
    private fun checkLicenseState() {
        val licStateStr: String
        if (DMLicType.DM_LICENSE_STATE === DMLicType.LicenseState.NOT_FOUND) {
            licStateStr = getString(R.string.res_lic_not_found) + "\nID: " +
                    DMSettings.DeviceID + "\n" + getString(R.string.res_lic_demo)
            tvLoginLicenseState?.text = licStateStr
            tvLoginLicenseState?.setTextColor(Color.parseColor("#a42300"))
        } else if (DMLicType.DM_LICENSE_STATE === DMLicType.LicenseState.ERROR) {
            licStateStr = getString(R.string.res_lic_incorrect) + "\nID: " +
                    DMSettings.DeviceID + "\n" + getString(R.string.res_lic_demo)
            tvLoginLicenseState?.text = licStateStr
            tvLoginLicenseState?.setTextColor(Color.parseColor("#a42300"))
        } else if (DMLicType.DM_LICENSE_STATE === DMLicType.LicenseState.OK) {
            licStateStr = getString(R.string.res_lic) + ": " + DMLicType.DM_LICENSE_STATE_TEXT
            tvLoginLicenseState?.text = licStateStr
            tvLoginLicenseState?.setTextColor(Color.parseColor("#0e7700"))
        } else {
            licStateStr = getString(R.string.res_lic_incorrect) + "\nID: " +
                    DMSettings.DeviceID + "\n" + getString(R.string.res_lic_demo)
            tvLoginLicenseState?.text = licStateStr
            tvLoginLicenseState?.setTextColor(Color.parseColor("#a42300"))
        }

        // Standard editions force offline mode: the checkbox is unchecked and hidden, WebUse is
        // cleared, and the web path and credentials are overwritten with "0", so any later
        // CheckVersionInteractor receives those values.
        if (DMLicType.DM_STANDART || DMLicType.DM_STANDART_PRO) {
            cbLoginUseOnline?.setCheckedWithoutListener(false)
            cbLoginUseOnline?.visibility = View.GONE
            DMSettings.WebUse = false
            DMSettings.WebPath = "0"
            DMSettings.WebLogin = "0"
            DMSettings.WebPass = "0"
        }
    }
}
