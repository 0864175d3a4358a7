/*
 * Shows a card for one art item, looked up by string ID, with its name, attributes, prices, rest,
 * gallery and barcode list, plus actions to add, edit, delete, print and generate barcodes.
 * onCreate reads the arguments, and onViewCreated wires the views and the adapter and then starts
 * LoadData. LoadData fills dmArt and mBarcodes in the background and, on the UI thread, calls
 * setContent, starts GetArtRest and may open the add-barcode form. GenerateBC and DeleteBarcode
 * change barcodes and then refresh the list, either directly through setBarcodes or by running
 * LoadData again.
 */
package com.galnodex.datamobile.forms.fragments

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.adapters.recyclers.RVBarcodeAdapter
import com.galnodex.datamobile.common.elements.DMBaseFragment
import com.galnodex.datamobile.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.common.elements.DMRVGallery
import com.galnodex.datamobile.common.extensions.formatUI
import com.galnodex.datamobile.common.extensions.round3String
import com.galnodex.datamobile.common.helpers.Constants
import com.galnodex.dmelements.classes.DMAsyncLoader
import com.galnodex.dmelements.classes.DMAsyncTask
import com.galnodex.datamobile.common.helpers.DMLinearLayoutManager
import com.galnodex.datamobile.common.helpers.SOAP_Old
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.obj.Art
import com.galnodex.datamobile.common.obj.Barcode
import com.galnodex.datamobile.common.obj.BarcodeArgs
import com.galnodex.datamobile.common.obj.DMLicType
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.datamobile.forms.activities.NewDocActivity
import com.galnodex.dmelements.dialogs.DMBaseDialog
import com.galnodex.dmelements.dialogs.DMWaitDialog
import com.galnodex.dmelements.dialogs.DMYesNoDialog

/**
 * Fragment that hosts the card; the inner tasks write dmArt and mBarcodes from background work,
 * and the UI methods read them afterwards.
 */
class FragmentArtCard : DMBaseFragment() {

    /**
     * String ID of the art, taken from the "id" argument; it is the key for both Art.getByID and
     * Barcode.getOnArtID and is empty when the argument is absent.
     */
    var artID: String = ""
    /**
     * Created in onViewCreated and fed through setBarcodes; stays null before the view exists,
     * which the safe calls tolerate.
     */
    var mBarcodesAdapter: RVBarcodeAdapter? = null
    /**
     * Tasks replace this reference with a freshly loaded list instead of mutating it, so the
     * adapter only sees new data when setBarcodes passes it the current list.
     */
    var mBarcodes: ArrayList<Barcode> = ArrayList()
    /**
     * Null until LoadData succeeds; setContent, GenerateBC and GetArtRest dereference it with !!,
     * so they must only run after a successful load.
     */
    var dmArt: Art? = null
    /**
     * Set from the arguments, cleared in onResume and briefly restored by LoadData around
     * setContent, where it suppresses the empty-list generation prompt while the add-barcode form
     * is about to open.
     */
    @Volatile
    var addBC: Boolean = false
    /**
     * Barcode used to prefill the add form when the card opens in add mode; empty string when the
     * argument is missing.
     */
    var barcodeToAdd: String? = null
    /**
     * Kept from onCreateView so LoadData can tell a fresh open (null) from a recreation and open
     * the add form only on a fresh open.
     */
    var savedInstanceState: Bundle? = null
    /**
     * Decides which back-stack tag showAddNewBCForm uses.
     */
    var fromDoc: Boolean = false


    /**
     * Arguments are read only on the first creation; when the fragment is recreated, the fields
     * keep their declared defaults here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // При первом создании читаем аргументы
        if (savedInstanceState == null) {
            artID = arguments?.getString("id", "") ?: "" // Символьное ид номенклатуры
            addBC = arguments?.getBoolean(BUNDLE_ADD_BC, false) ?: false // Нужно ли запустить добавление штрихкода при открытии
            barcodeToAdd = arguments?.getString("barcode", "") ?: "" // штрихкод
            // The arguments Bundle stays attached to the fragment, so clearing the flag keeps a
            // later read of the same Bundle from asking for the add form again.
            arguments?.putBoolean(BUNDLE_ADD_BC, false) // После чтения нужно стереть
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val mView = inflater.inflate(R.layout.fragment_art_card, null)
        this.savedInstanceState = savedInstanceState
        arguments?.let {
            fromDoc = it.getBoolean(Constants.BUNDLE_FROM_DOC)
        }
        parentActivity.setCameraButtonVisibility(true)
        parentActivity.initToolbar(R.menu.menu_art_card, UtilsNew.instance.getResourcesString(R.string.res_toolbar_art_card),
                null, R.drawable.ic_back)
        setToolbarNavigationOnClickListener(View.OnClickListener { parentActivity.onBackPressed() })
        // Every toolbar menu item is consumed by returning true, and none triggers an action here.
        setToolbarOnMenuItemClickListener(Toolbar.OnMenuItemClickListener { true })
        return mView
    }

    override fun onViewCreated(mView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(mView, savedInstanceState)
        // The add-barcode button is hidden under the DM_STANDART license or without edit rights;
        // onBarcodeScanned applies the same license check.
        if (DMLicType.DM_STANDART || !DMSettings.UserCanEditArts) {
            mView.findViewById<FloatingActionButton>(R.id.fbArtCardAddBC)?.hide()
        }
        // ----------- Обработчики нажатий -----------
        // Показать все атрибуты
        mView.findViewById<Button>(R.id.cardButtonAttrShowAll)?.setOnClickListener {
            if (dmArt != null) {
                showDialogAttributes()
            }
        }

        // Добавить ШК
        mView.findViewById<FloatingActionButton>(R.id.fbArtCardAddBC)?.setOnClickListener { showAddNewBCForm(null) }

        // Галерея
        mView.findViewById<DMRVGallery>(R.id.rvgArtCardImages)?.visibility = if (DMSettings.TypeLoadPhoto_2 != Enums.TypeLoadPhoto.NOT_LOAD) View.VISIBLE else View.GONE
        mView.findViewById<DMRVGallery>(R.id.rvgArtCardImages)?.parentActivity = parentActivity

        // Перенос кнопки в лендскейпе
        val orientation = DMSettings.AppOrientation
        // In landscape the add button is moved to the bottom centre with a fixed left margin.
        if (orientation.isLandscape) {
            // Перенос кнопки
            val btn = mView.findViewById<FloatingActionButton>(R.id.fbArtCardAddBC)
            // The params are read as CoordinatorLayout.LayoutParams, so the button must sit
            // directly in a CoordinatorLayout.
            val params = btn?.layoutParams as CoordinatorLayout.LayoutParams
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            params.leftMargin = 500
            mView.findViewById<FloatingActionButton>(R.id.fbArtCardAddBC)?.layoutParams = params
        }

        // Инициализируем адаптер.
        val layoutRV = mView.findViewById<RecyclerView>(R.id.rvBarcodes)
        layoutRV?.layoutManager = DMLinearLayoutManager(parentActivity, LinearLayoutManager.VERTICAL, false)
        // The adapter receives the list object that exists now; later list replacements reach it
        // only through setBarcodes.
        mBarcodesAdapter = RVBarcodeAdapter(this, mBarcodes)
        mView.findViewById<RecyclerView>(R.id.rvBarcodes)?.adapter = mBarcodesAdapter
        // The current addBC value is copied into the task here, because onResume, which runs after
        // this, clears the field before the load finishes.
        DMAsyncLoader.newInstance().startTask(LoadData(addBC))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(BUNDLE_ADD_BC, addBC)
    }

    /**
     * Runs from LoadData.onPostExecute only after dmArt is non-null; it fills the text views,
     * refreshes the barcodes and may offer barcode generation.
     */
    override fun setContent() {
        // Галерея
        view!!.findViewById<DMRVGallery>(R.id.rvgArtCardImages)?.artID = dmArt!!.id
        view!!.findViewById<DMRVGallery>(R.id.rvgArtCardImages)?.artName = dmArt!!.name
        view!!.findViewById<TextView>(R.id.tvArtCardName)?.text = dmArt!!.name
        // Each attribute line is shown only when its value is non-empty, and it uses the attribute
        // caption from DMSettings as its label.
        if (dmArt?.attr1 != null && dmArt?.attr1!!.isNullOrEmpty().not()) {
            view!!.findViewById<TextView>(R.id.tvArtCardAttr1)?.text = "${DMSettings.Attr1}: ${dmArt!!.attr1}"
            view!!.findViewById<TextView>(R.id.tvArtCardAttr1)?.visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.tvArtCardAttr1)?.visibility = View.GONE
        }
        if (dmArt?.attr2 != null && dmArt?.attr2!!.isNullOrEmpty().not()) {
            view!!.findViewById<TextView>(R.id.tvArtCardAttr2)?.text = "${DMSettings.Attr2}: ${dmArt!!.attr2}"
            view!!.findViewById<TextView>(R.id.tvArtCardAttr2)?.visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.tvArtCardAttr2)?.visibility = View.GONE
        }
        view!!.findViewById<TextView>(R.id.tvArtCardPrice)?.text = String.format(UtilsNew.instance.getResourcesString(R.string.res_art_price_title),
                dmArt?.price?.formatUI(), DMSettings.CurrentCurrency)
        // A null discount counts as 0, so the discount line appears only for a positive value; for
        // example, 0 or null hides it and 12.5 shows it.
        if ((dmArt?.priceDiscount ?: 0f) > 0) {
            view!!.findViewById<TextView>(R.id.tvArtCardPriceDiscount)?.text = String.format(UtilsNew.instance.getResourcesString(R.string.res_art_price_discount_title),
                    dmArt?.priceDiscount?.formatUI(), DMSettings.CurrentCurrency)
            view!!.findViewById<TextView>(R.id.tvArtCardPriceDiscount)?.visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.tvArtCardPriceDiscount)?.visibility = View.GONE
        }
        setBarcodes()

        // Если включена логика для Карнавала, то надо проверить у товара, есть ли ШК или их надо генерировать
        if (DMSettings.CARNAVAL_LOGIC_USE && mBarcodes.size == 0 && !addBC) {
            if (DMSettings.WebUse) {
                val dialog = DMYesNoDialog.newInstance(null, UtilsNew.instance.getResourcesString(R.string.res_carnaval_new_bc_from_card))
                dialog.setPositiveButtonClick(DialogInterface.OnClickListener { d: DialogInterface, which: Int ->
                    if (DMSettings.WebUse) {
                        DMAsyncLoader.newInstance().startTask(GenerateBC(dmArt!!.id))
                    }
                })
                dialog.setNegativeButtonClick(DialogInterface.OnClickListener { d: DialogInterface, which: Int -> })
                dialog.show(fragmentManager, "TAG_CARNAVAL_GENERATE_BC_CARD")
            } else {
                AlertInstruments.instance.showToast(UtilsNew.instance.getResourcesString(R.string.res_need_network_for_operation))
            }
        }
    }

    // Обновить список ШК
    fun setBarcodes() {
        // Hands the adapter the current mBarcodes reference, which the tasks may have replaced
        // since the adapter was created.
        mBarcodesAdapter?.updateList(view!!.findViewById<RecyclerView>(R.id.rvBarcodes), mBarcodes)
    }

    override fun updateContent() {

    }

    // Удаление штрихкода
    private fun confirmDeleteBC(barcode: Barcode) {
        // Confirming closes the dialog first and then starts DeleteBarcode, which reloads the
        // whole card when it finishes.
        val dialog = DMBaseDialog.newInstance(UtilsNew.instance.getResourcesString(R.string.res_delete_bc), "Подтверждаете удаление?",
                UtilsNew.instance.getResourcesString(R.string.res_yes), UtilsNew.instance.getResourcesString(R.string.res_no), null, true)
        dialog.setPositiveButtonClick(DialogInterface.OnClickListener { d: DialogInterface, which: Int ->
            dialog.dismiss()
            DMAsyncLoader.newInstance().startTask(DeleteBarcode(barcode))
        })
        dialog.setNegativeButtonClick(DialogInterface.OnClickListener { d: DialogInterface, which: Int -> dialog.dismiss() })
        dialog.show(fragmentManager, "ShowDeleteBCDialog")
    }

    // Показать форму "Печать этикеток"
    private fun showPrintBarcodeForm(barcode: String) {
        // The print form gets the barcode string, the art ID and a fromCard flag.
        val args = Bundle()
        args.putString("barcode", barcode)
        args.putString(Constants.BUNDLE_ART_ID, artID)
        args.putBoolean("fromCard", true)
        parentActivity.setFragment(FragmentPrint(), args, null, true)
    }

    // Показать экран "Новый штрихкод"
    fun showAddNewBCForm(mBarcode: String?) {
        // A null barcode becomes an empty string; for example, the add button passes null, so the
        // form opens with an empty field.
        val newBC = mBarcode ?: ""
        val args = Bundle()
        args.putBoolean(Constants.BUNDLE_FROM_PRINT, false)
        args.putString(Constants.BUNDLE_BARCODE_STRING, newBC)
        args.putParcelable(Constants.BUNDLE_ART, dmArt)
        args.putSerializable(Constants.BUNDLE_TYPE_OPERATION_BARCODE, Enums.TypeOpenBarcodeForm.AddNewBC)
        // Opened from a document, the form uses NewDocActivity.TAG_OTHER_FRAGMENT as its tag;
        // otherwise it uses "FragmentPrint".
        parentActivity.setFragment(FragmentAddNewBC(), args, if (fromDoc) NewDocActivity.TAG_OTHER_FRAGMENT else "FragmentPrint", true)
    }

    // ------------- Показать экран редактирования ШК -------------------
    private fun showUpdateBCForm(mBarcode: Barcode?) {
        val args = Bundle()
        args.putBoolean(Constants.BUNDLE_FROM_PRINT, false)
        args.putParcelable(Constants.BUNDLE_ART, dmArt)
        args.putParcelable(Constants.BUNDLE_BARCODE, mBarcode)
        args.putSerializable(Constants.BUNDLE_TYPE_OPERATION_BARCODE, Enums.TypeOpenBarcodeForm.UpdateBC)
        parentActivity.setFragment(FragmentAddNewBC(), args, null, true)
    }

    /**
     * A scan of a barcode already on the card opens its edit form, and a new barcode opens the add
     * form only for users with edit rights; for example, with "123" listed, scanning "123" edits
     * it and scanning "456" offers to add "456".
     */
    override fun onBarcodeScanned(mBarcodeArgs: BarcodeArgs) {
        if (DMLicType.DM_STANDART) return
        // Если такой штрихкод уже есть в списке, то идем на форму редактирования
        var isFindedBarcode = false
        var barcode: Barcode? = null
        // A linear search by exact string match in which the first matching entry wins.
        for (bc in mBarcodes) {
            if (bc.Barcode == mBarcodeArgs.barcode) {
                isFindedBarcode = true
                barcode = bc
                break
            }
        }
        if (isFindedBarcode) {
            showUpdateBCForm(barcode)
            return
        }
        if (DMSettings.UserCanEditArts) {
            showAddNewBCForm(mBarcodeArgs.barcode)
        }
    }

    /**
     * Runs after onViewCreated has already handed the flag to LoadData, so clearing the field here
     * does not cancel the pending add form.
     */
    override fun onResume() {
        super.onResume()
        addBC = false
    }


    override fun onPause() {
        super.onPause()
    }

    // -------------- меню списка --------------------- ////////
    override fun showListItemMenu(mView: View, position: Int) {
        try {
            val mBarcode = mBarcodes.get(position)
            val menu = PopupMenu(parentActivity, mView)
            menu.inflate(R.menu.popupmenu_barcode_in_card)
            menu.gravity = Gravity.END
            // Only the print item stays visible to users without edit rights.
            setWriteMode(menu)
            menu.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.popupitem_bc_in_card_delete -> {
                        confirmDeleteBC(mBarcode)
                        true
                    }
                    R.id.popupitem_bc_in_card_edit -> {
                        showUpdateBCForm(mBarcode)
                        true
                    }
                    R.id.popupitem_bc_in_card_print -> {
                        showPrintBarcodeForm(mBarcode.Barcode)
                        true
                    }
                    else -> false
                }
            }
            menu.show()
        } catch (e: Exception) {
            e.printStackTrace()
            val errTitle = UtilsNew.instance.getResourcesString(R.string.res_error_show_menu)
            AlertInstruments.instance.showError(errTitle, e.message, null, null, e)
        }
    }

    // Без прав записи пункты удаления и редактирования скрыты
    private fun setWriteMode(menu: PopupMenu) {
        // Удаление ШК
        val d = menu.menu.findItem(R.id.popupitem_bc_in_card_delete)
        // Delete and edit follow the same UserCanEditArts setting, so they are always shown or
        // hidden together.
        d.isVisible = DMSettings.UserCanEditArts
        // Редактирование ШК
        val e = menu.menu.findItem(R.id.popupitem_bc_in_card_edit)
        e.isVisible = DMSettings.UserCanEditArts
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for request code 1 carrying a "barcode" extra is handled exactly like a
        // hardware scan.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            onBarcodeScanned(BarcodeArgs(data?.getStringExtra("barcode")))
        }
        // A newly taken art photo is handed back to the gallery view, which both supplies and
        // receives the created photo.
        if (requestCode == Constants.REQUEST_CREATE_NEW_ART_PHOTO && resultCode == Activity.RESULT_OK) {
            view!!.findViewById<DMRVGallery>(R.id.rvgArtCardImages)?.createPhoto(view!!.findViewById<DMRVGallery>(R.id.rvgArtCardImages)?.getCreatedPhoto())
        }
    }

    // ----------- Показать всплывающий диалог со значениями аттрибутов -----
    private fun showDialogAttributes() {
        // Builds ten "caption: value" lines, each ending with a newline, using the captions Attr1
        // to Attr10 from DMSettings.
        val attributes = DMSettings.Attr1 + ": " + dmArt?.attr1 + "\n" +
                DMSettings.Attr2 + ": " + dmArt?.attr2 + "\n" +
                DMSettings.Attr3 + ": " + dmArt?.attr3 + "\n" +
                DMSettings.Attr4 + ": " + dmArt?.attr4 + "\n" +
                DMSettings.Attr5 + ": " + dmArt?.attr5 + "\n" +
                DMSettings.Attr6 + ": " + dmArt?.attr6 + "\n" +
                DMSettings.Attr7 + ": " + dmArt?.attr7 + "\n" +
                DMSettings.Attr8 + ": " + dmArt?.attr8 + "\n" +
                DMSettings.Attr9 + ": " + dmArt?.attr9 + "\n" +
                DMSettings.Attr10 + ": " + dmArt?.attr10 + "\n"
        val dialog = DMBaseDialog.newInstance(UtilsNew.instance.getResourcesString(R.string.res_all_attrs_art), attributes, UtilsNew.instance.getResourcesString(R.string.res_close), null, null, false)
        dialog.setPositiveButtonClick(DialogInterface.OnClickListener { d: DialogInterface, which: Int -> dialog.dismiss() })
        dialog.show(fragmentManager, "ShowAttrsDialog")
    }

    // ---------------- Генерация нового ШК -----------------------------------------------------------
    inner class GenerateBC(var mArtID: String) : DMAsyncTask<Any>(this@FragmentArtCard.parentActivity) {

        /**
         * Asks the server to generate a barcode for the art and, on a non-null reply, stores it
         * locally under dmArt's ID and reloads the list; any exception yields false.
         */
        override fun doInBackground(vararg params: Any?): Any {
            try {
                val dmBarcode = SOAP_Old.GenerateNewBC(mArtID, UtilsNew.instance.getResourcesString(R.string.res_one_unit), "", "", "1")
                if (dmBarcode != null) {
                    dmBarcode.ArtID = dmArt!!.id
                    dmBarcode.updateOrInsert(null)
                    mBarcodes = Barcode.getOnArtID(artID)
                    return true
                }
            } catch (e: Exception) {
                println(e)
            }
            return false
        }

        /**
         * The init block runs on the constructing thread, so the wait dialog appears as soon as
         * the task is created, before it starts.
         */
        init {
            val dialog = DMWaitDialog.newInstanceSpinner(null, UtilsNew.instance.getResourcesString(R.string.res_bc_generating), UtilsNew.instance.getResourcesString(R.string.res_cancel))
            showWaitProgressDialog(dialog, "GenerateBC")
        }

        /**
         * The list is refreshed whatever the result, because a failure leaves mBarcodes unchanged.
         */
        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)
            try {
                setBarcodes()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    ///////////////////////// ---------------- Загрузить информацию ---------------------- /////////////////////////////////
    inner class LoadData(private var addBC: Boolean) : DMAsyncTask<Boolean>(this@FragmentArtCard.parentActivity) {

        /**
         * Pressing the dialog's cancel button leaves the card, because the card has nothing to
         * show without the loaded art.
         */
        init {
            val dialog = DMWaitDialog.newInstanceSpinner(null, UtilsNew.instance.getResourcesString(R.string.res_state_getting_data_about_art),
                    UtilsNew.instance.getResourcesString(R.string.res_cancel))
            dialog.setOnPositiveListener { d, w -> this@FragmentArtCard.parentActivity.onBackPressed() }
            dialog.setPositiveButtonClick { d, w -> this@FragmentArtCard.parentActivity.onBackPressed() }
            showWaitProgressDialog(dialog, "LoadData", true)
        }

        override fun doInBackground(vararg params: Any?): Boolean {
            try {
                // On an exception dmArt may stay null. onPostExecute then leaves the card, since
                // it cannot be shown without the art data.
                dmArt = Art.getByID(artID)
                mBarcodes = Barcode.getOnArtID(artID)
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            try {
                // A failed load or a missing art closes the card instead of showing empty fields.
                if (!result || dmArt == null) {
                    this@FragmentArtCard.parentActivity.onBackPressed()
                    return
                }
                // The constructor parameter shadows the fragment field, so the field is set for
                // setContent's empty-list check and cleared right after.
                this@FragmentArtCard.addBC = addBC
                setContent()
                this@FragmentArtCard.addBC = false
                DMAsyncLoader.newInstance().startTask(GetArtRest())
                // The add form opens only on a fresh open and only from this task's own copy of
                // the flag, which is then cleared so a repeat run does not reopen it.
                if (savedInstanceState == null && addBC) {
                    showAddNewBCForm(barcodeToAdd)
                    addBC = false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // ------------ Подсчет остатка по выбранной номенклатуре -------
    inner class GetArtRest : DMAsyncTask<Float>() {
        /**
         * Shows a placeholder in the rest field while the value is being computed.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            view!!.findViewById<TextView>(R.id.tvArtCardRest)?.text = UtilsNew.instance.getResourcesString(R.string.res_limit) + ": " + UtilsNew.instance.getResourcesString(R.string.res_get_art_drafts)
        }

        /**
         * Online, the rest comes from the server and is written into dmArt; offline, it is
         * computed locally by the art itself; any exception yields 0.
         */
        override fun doInBackground(vararg result: Any?): Float {
            try {
                if (DMSettings.WebUse) {
                    val rest = SOAP_Old.GetArtRest(dmArt!!.id)
                    dmArt!!.updateLimit(rest)
                    return rest
                } else {
                    return dmArt!!.getRest()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return 0f
        }

        /**
         * Uses a safe call on the view so that a result arriving after the view is gone is dropped
         * without error.
         */
        override fun onPostExecute(result: Float?) {
            super.onPostExecute(result)
            val infoText = UtilsNew.instance.getResourcesString(R.string.res_limit) + ": " + result?.round3String()
            view?.findViewById<TextView>(R.id.tvArtCardRest)?.text = infoText
        }
    }

    // --------------------- Удаление штрихкода -----------------------------
    inner class DeleteBarcode(var mBarcode: Barcode) : DMAsyncTask<Boolean>(this@FragmentArtCard.parentActivity) {
        override fun doInBackground(vararg result: Any?): Boolean {
            try {
                if (DMSettings.WebUse) {
                    if (!SOAP_Old.DeleteBarcodeOnline(mBarcode)) {
                        AlertInstruments.instance.showToast(UtilsNew.instance.getResourcesString(R.string.res_web_rejected_request))
                        return false
                    }
                }
                return mBarcode.delete()
            } catch (e: Exception) {
                e.printStackTrace()
                val errTitle = UtilsNew.instance.getResourcesString(R.string.res_delete_bc_err)
                AlertInstruments.instance.showError(errTitle, e.message, null, null, e)
                return false
            }
        }

        /**
         * The card is reloaded whatever the result; for example, deleting the last barcode with
         * CARNAVAL_LOGIC_USE on makes setContent find an empty list and offer generation again.
         */
        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            try {
                if (result == true) {
                    AlertInstruments.instance.showSnackBar(UtilsNew.instance.getResourcesString(R.string.res_delete_bc_ok))
                }
                DMAsyncLoader.newInstance().startTask(LoadData(addBC))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * As in the other tasks, the wait dialog is shown when the task is constructed.
         */
        init {
            showWaitProgressDialog(DMWaitDialog.newInstanceSpinner(null, UtilsNew.instance.getResourcesString(R.string.res_delete_bc),
                    UtilsNew.instance.getResourcesString(R.string.res_cancel)), "DeleteBarcode")
        }
    }

    companion object {
        /**
         * Key shared by the opening arguments and the saved instance state.
         */
        private const val BUNDLE_ADD_BC = "addBC"

        // Открыть из других фрагментов
        @JvmStatic
        fun open(mActivity: DMBaseFragmentActivity, artID: String?, addBC: Boolean, barcode: String?) {
            // Builds the same "id", addBC and "barcode" arguments that onCreate reads, and shows
            // the card under the activity's TAG_FRAGMENT tag.
            val args = Bundle()
            args.putString("id", artID)
            args.putBoolean(BUNDLE_ADD_BC, addBC)
            args.putString("barcode", barcode)
            mActivity.setFragment(FragmentArtCard(), args, mActivity.TAG_FRAGMENT, true)
        }
    }
}
