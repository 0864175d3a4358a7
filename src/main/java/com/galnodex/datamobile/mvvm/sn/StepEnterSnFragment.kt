/*
 * Runs a document step that collects a serial number, and optionally a second one, for the article
 * currently selected in docActivity, using EnterSnViewModel. onCreateView builds the view model
 * from the STEP_SETTINGS and ADDITIONAL_INFO arguments, binds it to the layout, and wires up the
 * date picker, the hint and the text watcher. onViewCreated then fills the fields with the
 * article's stored serials. Input comes from the keyboard, the picker or a barcode scan, and both
 * Enter and a scan call viewModel.commitStep. The view model answers through two observed LiveData
 * streams: errors raise a sound and an alert, and snWriter results are passed to docActivity for
 * checking.
 */
package com.galnodex.datamobile.mvvm.sn

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.helpers.BCTemplatesCore
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.instruments.SoundInstruments
import com.galnodex.datamobile.common.obj.BarcodeArgs
import com.galnodex.datamobile.common.obj.DMSn
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.datamobile.common.elements.dialogs.DMDateTimePickerDialog
import com.galnodex.datamobile.databinding.FragmentEnterSnStepBinding
import com.galnodex.datamobile.forms.fragments.doc.DocStepFragment
import com.galnodex.datamobile.mvvm.data.ErrorState
import com.galnodex.datamobile.mvvm.sn.step.SnStepKind
import com.galnodex.datamobile.mvvm.sn.step.SnStepSettings
import com.galnodex.datamobile.mvvm.sn.viemodel.EnterSnViewModel
import com.galnodex.dmelements.views.DMEditText
import java.text.SimpleDateFormat

class StepEnterSnFragment : DocStepFragment() {


    lateinit var binding: FragmentEnterSnStepBinding
    lateinit var viewModel: EnterSnViewModel


    /**
     * Null and error-free states are ignored, so an empty or cleared ErrorState shows nothing.
     * Otherwise the keyboard is hidden first, then the error sound plays and the message is shown.
     */
    var errorObserver = Observer<ErrorState> { errorState ->

        if (errorState == null || !errorState.hasError)
            return@Observer

        UtilsNew.getInstance().hideKeyboard(this.activity!!)
        SoundInstruments.getInstance().play(Enums.SoundType.Error)
        AlertInstruments.getInstance().showError(
                errorState!!.errorMessage,
                errorState!!.errorMessage,
                null,
                null,
                Exception(errorState!!.errorMessage)
        )
    }

    /**
     * QtySN results only go to the quantity check and do not commit here. Every other step kind
     * checks the serial and then commits the step.
     */
    var stepTaskObserver = Observer<SnStepKind> { taskTrKind ->

        if (taskTrKind == null)
            return@Observer

        when (taskTrKind!!.stepKind) {
            Enums.UseSN.QtySN -> doQtySnLogic(taskTrKind.dmSn)
            else -> doMainLogicForSn(taskTrKind.dmSn)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val stepSettings: SnStepSettings
        val additionalInfo: String
        // These keys are the ones written by getInstance. Without arguments the step falls back to
        // default settings and empty additional info.
        if (arguments != null) {
            stepSettings = arguments!!.getParcelable("STEP_SETTINGS")!!
            additionalInfo = arguments!!.getString("ADDITIONAL_INFO")!!
        } else {
            stepSettings = SnStepSettings()
            additionalInfo = ""
        }

        viewModel = ViewModelProviders.of(
            this,
            SnStepInjector.getSnViewModelFactory(stepSettings, additionalInfo)
        )
            .get(EnterSnViewModel::class.java)
        // In web mode the view model's non-empty rule follows the task's requireEnterSn flag.
        if (DMSettings.WebUse) {
            viewModel.utils.snSettings.snInDocIsNotEmpty = docActivity.taskSettings.requireEnterSn
        }
        // With no selected article the quantity starts at 0.
        viewModel.currentSnQty.value = docActivity.currentSelectedArt?.qty ?: 0f

        // Creating an instance of binding class
        binding = FragmentEnterSnStepBinding.inflate(inflater, container, false)
        // Setting the view model to a generated class object.
        binding.viewModel = viewModel
        // Initializing LiveData Actions
        binding.lifecycleOwner = this

        // Calendar show
        binding.imgbtnDocSNsCalendar.setOnClickListener { v: View? ->
            val dialog: DMDateTimePickerDialog = DMDateTimePickerDialog.newInstance()
            dialog.setOnDateTimeListener { dateTime ->
                var inputFormat: String
                // For DATE, snRule is lowercased and then m becomes M, so "DD.MM.YYYY" turns into
                // "dd.MM.yyyy". For DEFAULT, the template's D, m and Y become d, M and y, so
                // "DD.mm.YY" gives "dd.MM.yy". With no template, and for any other type,
                // "dd.MM.yy" is used.
                when (stepSettings.snType) {
                    Enums.SNType.DATE -> inputFormat = stepSettings.snRule!!.toLowerCase().replace("m", "M")
                    Enums.SNType.DEFAULT -> inputFormat =  if (DMSettings.DocArtSnDateFormatTemplate.length > 0)
                        DMSettings.DocArtSnDateFormatTemplate.replace("D", "d")
                        .replace("m", "M")
                        .replace("Y", "y") else "dd.MM.yy"
                    else -> inputFormat = "dd.MM.yy"
                }
                val format = SimpleDateFormat(inputFormat)
                // The picked date is formatted with that pattern and posted into currentSn, which
                // the bound field displays.
                viewModel.currentSn.postValue(format.format(dateTime.time))
            }
            dialog.show(docActivity.supportFragmentManager, "DateTimePickerTag")
        }


        // The hint follows the expected input: the date template or snRule when one applies, and
        // otherwise the layout's own hint.
        val hint: CharSequence? = when (stepSettings.snType) {
            Enums.SNType.DEFAULT -> if (DMSettings.DocArtSnDateFormatTemplate.isNullOrEmpty()) {
                binding.etSnStepCurrentSn.hint
            } else {
                DMSettings.DocArtSnDateFormatTemplate
            }
            Enums.SNType.DATE -> stepSettings.snRule
            Enums.SNType.STRING -> binding.etSnStepCurrentSn.hint
        }
        binding.etSnStepCurrentSn.hint = hint

        // Adding text changed listener
        binding.etSnStepCurrentSn.addTextChangedListener(viewModel.getSnTextWatcher())


        subscribeUI()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.ignoreMask = true
        // The stored serial and second serial are posted, and an empty string is used when no
        // article is selected. ignoreMask is set just before this.
        viewModel.currentSn.postValue(docActivity.currentSelectedArt?.sn ?: "")
        viewModel.secondSn.postValue(docActivity.currentSelectedArt?.sn2 ?: "")

        // When snFromKb is set, the field takes focus and the soft keyboard opens at once.
        if (viewModel.utils.snSettings.snFromKb) {
            view.findViewById<DMEditText>(R.id.etSnStepCurrentSn).requestFocus()
            UtilsNew.getInstance().showKeyboard(binding.etSnStepCurrentSn)
        }
    }

    private fun subscribeUI() {
        val errorListener = viewModel.getErrorListener()
        errorListener.observe(this, errorObserver)
        viewModel.snWriter.observe(this, stepTaskObserver)
    }

    fun updateSnItem() {
        AlertInstruments.getInstance().showSnackBar("Запись завершена")
        viewModel.updateSnItem()
    }

    /**
     * The view model commits first, then the base class handles Enter and its result is returned.
     */
    override fun onEnterPressed(): Boolean {
        viewModel.commitStep()
        return super.onEnterPressed()
    }

    private fun doMainLogicForSn(dmSn: DMSn) {
        docActivity.checkTaskBySn(dmSn)
        commitStep()
    }

    private fun doQtySnLogic(dmSn: DMSn) {
        docActivity.checkTaskBySnQty(dmSn, viewModel.getNotSkipFragment())
    }

    /**
     * A scan is resolved in this order: a matching barcode template, then GS1 tags marked useAsSN,
     * then a pending docActivity.currentSN, and last the raw barcode. Each branch puts the value
     * in the field and presses Enter.
     */
    override fun onBarcodeScanned(barcodeArgs: BarcodeArgs) {
        val currentTaskStep = docActivity.currentStep
        val bcTemplate = BCTemplatesCore.getBCTemplate(barcodeArgs, currentTaskStep?.state)
        if (bcTemplate.isFind) {
            binding.etSnStepCurrentSn.setText(bcTemplate.SN)
            onEnterPressed()
        }
        else if (barcodeArgs.gS1Tags != null && barcodeArgs.gS1Tags.data.any { it.useAsSN }) {
            // Add default parse gs1 for S/N
            val gs1Tags = barcodeArgs.gS1Tags.data
            val sns = gs1Tags.filter { it.useAsSN }
            // One flagged GS1 tag: its data becomes the serial.
            if (sns.size == 1) {
                val sn = sns.single()
                binding.etSnStepCurrentSn.setText(sn.data)
                onEnterPressed()
            }
            else if (sns.size > 1) {
                if (DMSettings.UseSecondarySN) {
                    if (gs1Tags.any { it.useAsSN2 }) {
                        val sn2 = gs1Tags.firstOrNull {  it.useAsSN2}
                        binding.editSecondSN.setText(sn2?.data.toString())
                    }
                }
                binding.etSnStepCurrentSn.setText(sns.joinToString("") { String.format("[%s]%s", it.code, it.data) })
                onEnterPressed()
            }
        }
        else {
            // A pending currentSN is used once and then cleared, so the next plain scan falls back
            // to the raw barcode.
            if (docActivity.currentSN != "") {
                binding.etSnStepCurrentSn.setText(docActivity.currentSN)
                docActivity.currentSN = ""
                onEnterPressed()
            }
            else {
                binding.etSnStepCurrentSn.setText(barcodeArgs.barcode)
                onEnterPressed()
            }
        }
    }

    companion object {

        /**
         * Packs the settings and additional info under the argument keys that onCreateView reads
         * back.
         */
        fun getInstance(
            additionalInfo: String,
            stepSettings: SnStepSettings
        ): StepEnterSnFragment {
            val fragment = StepEnterSnFragment()
            val args = Bundle()
            args.putParcelable("STEP_SETTINGS", stepSettings)
            args.putString("ADDITIONAL_INFO", additionalInfo)
            fragment.arguments = args
            return fragment
        }
    }
}
