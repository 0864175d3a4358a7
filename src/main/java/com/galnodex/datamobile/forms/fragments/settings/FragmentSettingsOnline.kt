/*
 * Shows the web-server exchange settings and saves each edit straight away. Values are read from
 * DMSettings into switch and subtitle views, and every change writes the new value back to
 * DMSettings and calls saveDMSettings. The web path is edited in a DMInputTextDialog, or on short
 * screens in an AlertDialog. Both editors show or hide the certificate block depending on whether
 * the path starts with "https". checkConnection runs two interactors in a coroutine on the main
 * thread, using the values shown on screen. onDestroyView cancels that work, and
 * setNewOnlineSettings lets other code push fresh DMSettings values back into three subtitles.
 */
package com.galnodex.datamobile.forms.fragments.settings

import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.elements.DMBaseFragment
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.datamobile.domain.interactors.CheckVersionInteractor
import com.galnodex.datamobile.domain.interactors.GetServerInfoInteractor
import com.galnodex.dmelements.dialogs.DMInputTextDialog
import com.galnodex.dmelements.dialogs.DMListDialog
import com.galnodex.dmelements.dialogs.DMWaitDialog
import com.galnodex.dmelements.interfaces.OnDialogInputTextListener
import com.galnodex.dmelements.interfaces.OnDialogListItemSelectedListener
import com.galnodex.dmelements.views.DMSubtitleView
import com.galnodex.dmelements.views.DMSwitchView
import java.net.ProtocolException
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * The fragment is its own CoroutineScope, so checkConnection can call launch directly and its
 * lifetime is managed in onDestroyView.
 */
class FragmentSettingsOnline : DMBaseFragment(), CoroutineScope {
    /**
     * Dispatchers.Main lets coroutine code touch views directly. SupervisorJob keeps the scope
     * alive after a failed child, so later connection checks can still launch.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view: View = inflater.inflate(R.layout.fragment_settings_online, container, false)

        // Sets up the shared activity toolbar for this screen with an empty menu, the settings
        // title and a back icon.
        parentActivity.initToolbar(R.menu.menu_empty, UtilsNew.getInstance().getResourcesString(R.string.res_menu_settings),
        null, R.drawable.ic_back)

        // The toolbar back arrow takes the same path as the system back button.
        parentActivity.setToolbarNavigationOnClickListener { v -> parentActivity.onBackPressed() }

        return view
    }

    /**
     * Initial values are pushed into the views before any listener from this method is attached,
     * so filling the form does not trigger a save.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireView().findViewById<DMSwitchView>(R.id.dmswSettingsExchangeOnlineUseWS)!! as DMSwitchView).setChecked(DMSettings.WebUse)
        (requireView().findViewById<DMSwitchView>(R.id.dmswShowOnLoginScreen)!! as DMSwitchView).setChecked(DMSettings.ShowWebUseOnLoginScreen)
        (requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineWebPath)!! as DMSubtitleView).setSubtitle(DMSettings.WebPath)
        (requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineLogin)!! as DMSubtitleView).setSubtitle(DMSettings.WebLogin)
        (requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlinePassword)!! as DMSubtitleView).setSubtitle(DMSettings.WebPass)
        // The certificate password view is looked up with a safe call, so a layout without it
        // skips this step instead of throwing.
        requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineCertPassword)?.setSubtitle(DMSettings.WebCertPass)

        //Отображение формы Совместимость с СК на экране авторизации
        (requireView().findViewById<DMSwitchView>(R.id.dmswShowOnLoginScreen)!! as DMSwitchView).setOnCheckChangedListener { button, isChecked ->
            DMSettings.ShowWebUseOnLoginScreen = isChecked
            // The setting is persisted on every toggle, not when the screen closes.
            DMSettings.saveDMSettings()
        }

        //Включение/выключение использования совместимости с СК
        (requireView().findViewById<DMSwitchView>(R.id.dmswSettingsExchangeOnlineUseWS)!! as DMSwitchView).setOnCheckChangedListener { button, isChecked ->
            DMSettings.WebUse = isChecked
            DMSettings.saveDMSettings()
        }

        //Настройка параметров веб-сервера;Параметры подключения к веб-серверу
        requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineWebPath).setOnClickListener { view ->
            val activity = activity!!

            //Диалог ввода для экранов высотой более 450 пикселей
            if (activity.resources.displayMetrics.heightPixels > 450) {
                // On tall screens the dialog is prefilled from the subtitle on screen. The
                // short-screen branch prefills from DMSettings.WebPath instead.
                val dialog = DMInputTextDialog.newInstance(requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineWebPath).title,
                        null, requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineWebPath).subtitle,
                        UtilsNew.getInstance().getResourcesString(R.string.res_apply),
                        UtilsNew.getInstance().getResourcesString(R.string.res_cancel), null, InputType.TYPE_CLASS_TEXT)
                dialog.setOnDialogInputTextListener(object : OnDialogInputTextListener {
                    override fun onTextInputComplete(text: String?, tag: String?) {
                        // The entered text is stored as given, including null, before the subtitle
                        // and certificate block are updated.
                        DMSettings.WebPath = text
                        DMSettings.saveDMSettings()

                        requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineWebPath).setSubtitle(text)

                        requireView().findViewById<LinearLayout>(R.id.llSettingsExchangeOnlineCert)?.apply {
                            visibility = if (text!!.startsWith("https")) View.VISIBLE else View.GONE
                        }
                    }
                })
                // The dialog is shown through the fragment's own fragmentManager under the tag
                // "DIALOG_EDIT", which the login and password editors also use.
                dialog.show(fragmentManager!!, "DIALOG_EDIT")
            } else {
                //Диалог ввода для экранов с малой высотой
                val scale = activity.resources.displayMetrics.density
                // Screens 450 pixels tall or less get a plain AlertDialog with a custom orange
                // title and a bare EditText in place of DMInputTextDialog.
                val builder = AlertDialog.Builder(context)

                val tv = TextView(builder.context)
                tv.setBackgroundColor(resources.getColor(R.color.colorOrangeLigth))
                tv.setTextColor(resources.getColor(R.color.colorWhite))
                // This is in sp; the platform applies the display scaling.
                tv.textSize = 20f
                // The dialog title reuses the title of the web path subtitle view, so both editors
                // show the same caption.
                tv.text = requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineWebPath).title
                builder.setCustomTitle(tv)
                val input = EditText(context)
                input.inputType = InputType.TYPE_CLASS_TEXT

                input.setText(DMSettings.WebPath)
                builder.setView(input)

                // Apply repeats the tall-screen path: store the text, save, update the subtitle,
                // then recompute the certificate block visibility from the same prefix rule.
                builder.setPositiveButton(UtilsNew.getInstance().getResourcesString(R.string.res_apply)) { dialog, which ->
                    DMSettings.WebPath = input.text.toString()
                    DMSettings.saveDMSettings()
                    requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineWebPath).setSubtitle(input.text.toString())

                    requireView().findViewById<LinearLayout>(R.id.llSettingsExchangeOnlineCert)?.apply {
                        visibility = if (input.text.toString().startsWith("https")) View.VISIBLE else View.GONE
                    }
                }
                // Cancel has an empty handler, so the dialog just closes and DMSettings stays
                // unchanged.
                builder.setNegativeButton(UtilsNew.getInstance().getResourcesString(R.string.res_cancel)) { dialog, which -> }

                val alertDialog = builder.create()
                // Display the alert dialog on interface
                alertDialog.show()
            }
        }

        //Логин
        requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineLogin).setOnClickListener { view ->
            val dialog = DMInputTextDialog.newInstance(requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineLogin).title,
                    null, requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineLogin).subtitle,
                    UtilsNew.getInstance().getResourcesString(R.string.res_apply),
                    UtilsNew.getInstance().getResourcesString(R.string.res_cancel), null, InputType.TYPE_CLASS_TEXT)
            // Accepting the login stores it, saves it and mirrors it in the subtitle.
            // checkConnection later reads the login from that subtitle.
            dialog.setOnDialogInputTextListener(object : OnDialogInputTextListener {
                override fun onTextInputComplete(text: String?, tag: String?) {
                    DMSettings.WebLogin = text
                    DMSettings.saveDMSettings()
                    requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineLogin).setSubtitle(text)
                }
            })
            dialog.show(fragmentManager!!, "DIALOG_EDIT")
        }

        //Пароль
        requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlinePassword).setOnClickListener { view ->
            val dialog = DMInputTextDialog.newInstance(requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlinePassword).title,
                    null, requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlinePassword).subtitle,
                    UtilsNew.getInstance().getResourcesString(R.string.res_apply),
                    UtilsNew.getInstance().getResourcesString(R.string.res_cancel), null,
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            // The password dialog masks the input with the password variation. The stored value is
            // also written into the subtitle.
            dialog.setOnDialogInputTextListener(object : OnDialogInputTextListener {
                override fun onTextInputComplete(text: String?, tag: String?) {
                    DMSettings.WebPass = text
                    DMSettings.saveDMSettings()
                    requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlinePassword).setSubtitle(text)
                }
            })
            dialog.show(fragmentManager!!, "DIALOG_EDIT")
        }

        //Сертификат и пароль от него
        requireView().findViewById<LinearLayout>(R.id.llSettingsExchangeOnlineCert)?.apply {
            // On first display the certificate block follows the stored WebPath, using the same
            // "https" prefix rule as the two editors.
            visibility = if (DMSettings.WebPath.startsWith("https")) View.VISIBLE else View.GONE
        }

        // установка типа протокола
        requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineProtocolType)
                ?.let { it.setSubtitle(DMSettings.WebCertProtocol.typeName) }

        // Opens a single-choice list of protocol types, built when the view is clicked so it
        // reflects the running API level.
        requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineProtocolType)
                ?.let {
                    it.setOnClickListener {
                        // TLS 1.1 and 1.2 entries are offered from API 16 (JELLY_BEAN). TLS 1.3 is
                        // offered from API 29.
                        val isTLS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                        val isTLS13 = Build.VERSION.SDK_INT >= 29
                        val protocolList = mutableListOf<String>()
                        // Entries are added in enum declaration order. Any entry outside the three
                        // TLS cases is always added.
                        Enums.CertType.values().forEach {
                            when (it) {
                                Enums.CertType.TLS_V1_1 -> {
                                    if( isTLS){
                                        protocolList.add(it.typeName)
                                    }
                                }
                                Enums.CertType.TLS_V1_2 -> {
                                    if( isTLS){
                                        protocolList.add(it.typeName)
                                    }
                                }
                                Enums.CertType.TLS_V1_3 -> {
                                    if( isTLS13){
                                        protocolList.add(it.typeName)
                                    }
                                }
                                else -> { //все без поддержки
                                    protocolList.add(it.typeName)
                                }
                            }
                        }
                        // The preselected row index is WebCertProtocol.code.
                        DMListDialog.newInstanceChecked("Выберите тип сертификата",protocolList.toTypedArray(),
                                UtilsNew.getInstance().getResourcesString(R.string.res_close), DMSettings.WebCertProtocol.code)
                                .apply {
                                    setOnDialogListItemSelectedListener(object  : OnDialogListItemSelectedListener{
                                        override fun onItemsSelected(typeNameList: Array<out String>?, positionList: IntArray?) {
                                        }

                                        override fun onItemSelected(typeName: String?, position: Int) {
                                            // The chosen position indexes Enums.CertType.values()
                                            // directly, not protocolList. That enum entry is
                                            // stored and its typeName shown.
                                            Enums.CertType.values()[position].let {
                                                DMSettings.WebCertProtocol = it
                                                DMSettings.saveDMSettings()
                                                // The this@FragmentSettingsOnline qualifier is
                                                // needed because inside apply the receiver is the
                                                // dialog. Without it, requireView would resolve
                                                // against the dialog.
                                                this@FragmentSettingsOnline.requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineProtocolType)?.let {
                                                    it.setSubtitle(Enums.CertType.values()[position].typeName)
                                                }
                                            }
                                        }
                                    })
                                    // Shown through the fragment's childFragmentManager. The
                                    // qualifier stops apply from picking the dialog's own manager.
                                    show(this@FragmentSettingsOnline.childFragmentManager, "SELECT_CERT_TYPE")
                                }
                    }
                }

        //сертификат
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsExchangeOnlineCertPass)?.setCheckedWithoutListener(DMSettings.WebCertUse)
        // The switch is preset with setCheckedWithoutListener. The listener then shows or hides
        // the certificate password row and persists WebCertUse.
        requireView().findViewById<DMSwitchView>(R.id.dmswSettingsExchangeOnlineCertPass)?.setOnCheckChangedListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineCertPassword)?.setVisibility(if (isChecked) View.VISIBLE else View.GONE)
                DMSettings.WebCertUse = isChecked
                DMSettings.saveDMSettings()
            }
        })

        // On load, the certificate password row is visible only when WebCertUse is already on.
        requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineCertPassword)?.apply {
            visibility = if (DMSettings.WebCertUse) View.VISIBLE else View.GONE
        }
        requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineCertPassword)?.setOnClickListener { view: View? ->
            val dialog = DMInputTextDialog.newInstance(
                    requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineCertPassword).title,
                    null, requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineCertPassword).subtitle,
                    UtilsNew.getInstance().getResourcesString(R.string.res_apply),
                    UtilsNew.getInstance().getResourcesString(R.string.res_cancel), null,
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            dialog.setOnDialogInputTextListener(object : OnDialogInputTextListener {
                override fun onTextInputComplete(text: String?, tag: String?) {
                    // The certificate password is stored as typed, with null allowed, and also
                    // shown in its subtitle.
                    DMSettings.WebCertPass = text;
                    DMSettings.saveDMSettings()
                    requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineCertPassword).setSubtitle(text)
                }
            })
            dialog.show(fragmentManager!!, "DIALOG_EDIT")
        }

        //Попытка подключиться к веб-серверу
        (requireView().findViewById<Button>(R.id.btnSettingsExchangeOnlineCheckConnection)!! as Button).setOnClickListener { view: View? ->
            checkConnection()
        }
    }

    /**
     * Only the children are cancelled, so a running checkConnection stops before it can touch a
     * destroyed view. The SupervisorJob itself stays active for a recreated view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        coroutineContext.cancelChildren()
    }

    private var waitDialog: DMWaitDialog? = null

    /**
     * Runs on the main dispatcher and returns the launched Job. Every step below runs in order
     * inside that one coroutine.
     */
    private fun checkConnection() = launch {
        // Credentials come from the subtitles rather than DMSettings. The check therefore uses
        // exactly what the form currently shows.
        val webPath = requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineWebPath).subtitle
        val webLogin = requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineLogin).subtitle
        val webPass = requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlinePassword).subtitle

        try {
            // Both interactors are created before the progress dialog, so its cancel callback can
            // stop either of them.
            val checkVersionInteractor = CheckVersionInteractor(webPath, webLogin, webPass)
            val getServerInfoInteractor = GetServerInfoInteractor(webPath, webLogin, webPass)

            //Проверка доступности версии сервера
            AlertInstruments.getInstance().showProgressDialog(context, null, "Проверка соединения"
            ) {
                // Cancelling the progress dialog stops both interactors, whichever one is running.
                checkVersionInteractor.stop()
                getServerInfoInteractor.stop()
            }

            // The version check runs first. If it throws, the server info request never runs and
            // control goes to the catch blocks.
            checkVersionInteractor.exec()
            val infoTxt = getServerInfoInteractor.exec()
            // On success, the text returned by the server info interactor is shown in a snackbar.
            AlertInstruments.getInstance().showSnackBar(infoTxt)

        } catch (e: ProtocolException) {
            // A ProtocolException gets its own connection-error message that tells the user to
            // check the connection.
            e.printStackTrace()
            AlertInstruments.getInstance().showError(UtilsNew.getInstance().getResourcesString(R.string.res_connection_error),
                    UtilsNew.getInstance().getResourcesString(R.string.res_need_check_connection), error = e)
        } catch (e: Exception) {
            // Kotlin's CancellationException is an alias of the java.util.concurrent class.
            // Cancellation from onDestroyView therefore ends quietly, without an error dialog.
            if (e !is CancellationException)
                AlertInstruments.getInstance().showError(UtilsNew.getInstance().getResourcesString(R.string.res_error),
                        e.message, error = e)
        } finally {
            // The progress dialog is closed on success, on failure and on cancellation alike.
            AlertInstruments.getInstance().closeProgressDialog(context)
        }

    }

    /**
     * Refreshes the web path, login and password subtitles from DMSettings. It needs the view to
     * exist, since requireView throws otherwise. Certificate visibility and protocol type are left
     * untouched.
     */
    fun setNewOnlineSettings() {
        requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineWebPath).setSubtitle(DMSettings.WebPath)
        requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlineLogin).setSubtitle(DMSettings.WebLogin)
        requireView().findViewById<DMSubtitleView>(R.id.dmsvSettingsExchangeOnlinePassword).setSubtitle(DMSettings.WebPass)
    }
}
