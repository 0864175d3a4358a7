/*
 * Shows and edits the barcode decoder settings of the Honeywell75e scanner held in Core.Scanner,
 * as a bottom sheet. After the layout is inflated, onViewCreated calls initViewsData, which copies
 * each property from scanner.barcodeReader into its switch without firing listeners, and then
 * registers the fragment as the listener of all twelve switches. Any switch change writes every
 * switch state back to the reader and calls saveSettings, so the reader always mirrors the whole
 * screen. The Code 39 check digit mode row is shown only while the Code 39 switch is on; it opens
 * a list whose choice is written, saved and read back as the row's subtitle.
 */
package com.galnodex.datamobile.common.terminals

import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.Core
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.dmelements.views.DMSubtitleView
import com.galnodex.dmelements.views.DMSwitchView

/**
 * One onCheckedChanged handler serves every switch, because the fragment itself is registered as
 * their shared listener.
 */
class Honeywell75eSettingsDialog : BottomSheetDialogFragment(), CompoundButton.OnCheckedChangeListener {

    /**
     * The cast runs when the fragment is constructed, so creating this dialog fails unless
     * Core.Scanner holds a Honeywell75e.
     */
    private val scanner = Core.Scanner as Honeywell75e
    // Values for DEC_CODE39_CHECK_DIGIT_MODE, in the order shown in the selection list
    private val code39CheckDigitMode = mutableListOf("noCheck", "check", "checkAndStrip")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // sheet itself.
        return inflater.inflate(R.layout.dialog_honeywell75e_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before any listener is attached, and inside onViewCreated, where getView() already
        // returns the inflated layout, so the `!!` calls hold.
        initViewsData()

        // The safe call skips a switch that is missing from the layout; such a switch gets no
        // listener.
        getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_ean13)?.setOnCheckChangedListener(this)
            getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_ean13_plus_5)?.setOnCheckChangedListener(this)
            getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_code_93)?.setOnCheckChangedListener(this)
            getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_code_11)?.setOnCheckChangedListener(this)
            getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_code_128)?.setOnCheckChangedListener(this)
            getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_pdf_417)?.setOnCheckChangedListener(this)
            getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_ean8)?.setOnCheckChangedListener(this)
            getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_gs1_128)?.setOnCheckChangedListener(this)
            getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_upc_a)?.setOnCheckChangedListener(this)
            getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_translate_upc_a_to_ean13)?.setOnCheckChangedListener(this)
            getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_launch_browser)?.setOnCheckChangedListener(this)
            getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_code_39)?.setOnCheckChangedListener(this)
            // Clicking the check digit row opens a list of the raw values, titled with the row's
            // own title.
            getView()!!.findViewById<DMSubtitleView>(R.id.dmsv_code39_check_digit_mode)?.setOnClickListener(
            object: View.OnClickListener {
                override fun onClick(clickedView: View?) {
                    AlertInstruments.getInstance().showDialogList(
                        getView()!!.findViewById<DMSubtitleView>(R.id.dmsv_code39_check_digit_mode)?.getTitle(),
                        code39CheckDigitMode,
                        object: DialogInterface.OnClickListener{
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // Writes the chosen value, e.g. "checkAndStrip" for the third
                                // entry, before saving, so the persisted settings include it.
                                scanner.barcodeReader.setProperty(
                                    "DEC_CODE39_CHECK_DIGIT_MODE",
                                    code39CheckDigitMode[which])
                                scanner.saveSettings()

                                // The subtitle is read back from the reader rather than copied
                                // from the choice, so it shows the value the reader actually
                                // holds.
                                getView()!!.findViewById<DMSubtitleView>(R.id.dmsv_code39_check_digit_mode)?.
                                    setSubtitle(
                                        scanner.barcodeReader.getStringProperty(
                                            "DEC_CODE39_CHECK_DIGIT_MODE"))
                            }
                        }
                    )
                }
            }
        )
    }

    /**
     * Loads reader state into the views. If any property read throws, the switches after it keep
     * their layout defaults, so the method reports the error and dismisses the dialog instead of
     * letting the user edit half-loaded values.
     */
    private fun initViewsData() {
        try {
            getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_ean13)?.setCheckedWithoutListener(
                scanner.barcodeReader.getBooleanProperty("DEC_EAN13_ENABLED"))
            getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_ean13_plus_5)?.setCheckedWithoutListener(
                scanner.barcodeReader.getBooleanProperty("DEC_EAN13_5CHAR_ADDENDA_ENABLED"))
            getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_code_93)?.setCheckedWithoutListener(
                scanner.barcodeReader.getBooleanProperty("DEC_CODE93_ENABLED"))
            getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_code_11)?.setCheckedWithoutListener(
                scanner.barcodeReader.getBooleanProperty("DEC_CODE11_ENABLED"))
            getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_code_128)?.setCheckedWithoutListener(
                scanner.barcodeReader.getBooleanProperty("DEC_CODE128_ENABLED"))
            getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_pdf_417)?.setCheckedWithoutListener(
                scanner.barcodeReader.getBooleanProperty("DEC_PDF417_ENABLED"))
            getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_ean8)?.setCheckedWithoutListener(
                scanner.barcodeReader.getBooleanProperty("DEC_EAN8_ENABLED"))
            getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_gs1_128)?.setCheckedWithoutListener(
                scanner.barcodeReader.getBooleanProperty("DEC_GS1_128_ENABLED"))
            getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_upc_a)?.setCheckedWithoutListener(
                scanner.barcodeReader.getBooleanProperty("DEC_UPCA_ENABLE"))
            getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_translate_upc_a_to_ean13)?.setCheckedWithoutListener(
                scanner.barcodeReader.getBooleanProperty("DEC_UPCA_TRANSLATE_TO_EAN13"))
            getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_launch_browser)?.setCheckedWithoutListener(
                scanner.barcodeReader.getBooleanProperty("DPR_LAUNCH_BROWSER"))
            getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_code_39)?.setCheckedWithoutListener(
                scanner.barcodeReader.getBooleanProperty("DEC_CODE39_ENABLED"))

            // Derived from the switch just loaded, e.g. DEC_CODE39_ENABLED false leaves the switch
            // off and the row GONE.
            getView()!!.findViewById<DMSubtitleView>(R.id.dmsv_code39_check_digit_mode)?.visibility =
                if(getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_code_39)?.isChecked() == true)
                    View.VISIBLE
                else
                    View.GONE

            // Shows the stored value string as it stands, e.g. "noCheck", not a translated label.
            getView()!!.findViewById<DMSubtitleView>(R.id.dmsv_code39_check_digit_mode)?.
                setSubtitle(
                    scanner.barcodeReader.getStringProperty(
                    "DEC_CODE39_CHECK_DIGIT_MODE"))

        } catch (e: Exception) {
            e.printStackTrace()
            // Uses a fixed fallback message when the exception carries none.
            AlertInstruments.getInstance().showError(
                UtilsNew.getInstance().getResourcesString(R.string.res_error),
                e.message ?: "Ошибка при открытии настроек сканера"
            )
            // Closes the sheet so no switch stays on screen without matching reader state.
            dismiss()
        }
    }

    /**
     * Ignores which button changed and its new state; instead all twelve properties are rewritten
     * from the current switch states. If a switch is missing, its `!!` throws, writes made before
     * it stay on the reader, and saveSettings is not reached.
     */
    override fun onCheckedChanged(cButton: CompoundButton?, isChecked: Boolean) {
        try {
            scanner.barcodeReader.setProperty(
                "DEC_EAN13_ENABLED",
                getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_ean13)!!.isChecked
            )
            scanner.barcodeReader.setProperty(
                "DEC_EAN13_5CHAR_ADDENDA_ENABLED",
                getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_ean13_plus_5)!!.isChecked
            )
            scanner.barcodeReader.setProperty(
                "DEC_CODE93_ENABLED",
                getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_code_93)!!.isChecked
            )
            scanner.barcodeReader.setProperty(
                "DEC_CODE11_ENABLED",
                getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_code_11)!!.isChecked
            )
            scanner.barcodeReader.setProperty(
                "DEC_CODE128_ENABLED",
                getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_code_128)!!.isChecked
            )
            scanner.barcodeReader.setProperty(
                "DEC_PDF417_ENABLED",
                getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_pdf_417)!!.isChecked
            )
            scanner.barcodeReader.setProperty(
                "DEC_EAN8_ENABLED",
                getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_ean8)!!.isChecked
            )
            scanner.barcodeReader.setProperty(
                "DEC_GS1_128_ENABLED",
                getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_gs1_128)!!.isChecked
            )
            scanner.barcodeReader.setProperty(
                "DEC_UPCA_ENABLE",
                getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_upc_a)!!.isChecked
            )
            scanner.barcodeReader.setProperty(
                "DEC_UPCA_TRANSLATE_TO_EAN13",
                getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_translate_upc_a_to_ean13)!!.isChecked
            )
            scanner.barcodeReader.setProperty(
                "DPR_LAUNCH_BROWSER",
                getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_launch_browser)!!.isChecked
            )
            scanner.barcodeReader.setProperty(
                "DEC_CODE39_ENABLED",
                getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_code_39)!!.isChecked
            )

            // Recomputed after every change, so turning Code 39 off hides the mode row at once,
            // and turning it on shows it again with its last subtitle.
            getView()!!.findViewById<DMSubtitleView>(R.id.dmsv_code39_check_digit_mode)?.visibility =
                if(getView()!!.findViewById<DMSwitchView>(R.id.dmsv_honeywell75e_code_39)?.isChecked() == true)
                    View.VISIBLE
                else
                    View.GONE

            // Called only after all twelve writes succeed, so a failed write never persists a
            // partial set.
            scanner.saveSettings()
        } catch (e: Exception) {
            e.printStackTrace()
            // Unlike a load failure, a save failure leaves the dialog open so the user can retry.
            AlertInstruments.getInstance().showError(
                "Ошибка",
                e.message ?: "Неизвестная ошибка"
            )
        }
    }

    companion object {
        /**
         * Compile-time constant, readable without an instance as Honeywell75eSettingsDialog.TAG.
         */
        const val TAG = "honeywell75e_settings_dialog"
    }
}
