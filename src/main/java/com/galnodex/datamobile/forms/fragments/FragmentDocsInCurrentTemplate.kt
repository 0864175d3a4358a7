/*
 * Lists the documents of one template, read from the local database by template ID and document
 * kind. A document opens in NewDocActivity on tap, or when a scanned barcode equals its barcode or
 * number. Refresh either has GetDocHeadsClass fetch document headers when DMSettings.WebUse is
 * set, or just rereads the list. The list is also reread in onResume, after an activity result,
 * when the fetch reports back through onGetDocHeadsCanceled, and after search, create, delete or
 * clear. updateContent fills docs, and setContent redraws from it and stops the pull-to-refresh
 * spinner.
 */
package com.galnodex.datamobile.forms.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.DMSettings
import com.galnodex.datamobile.common.elements.DMBaseFragment
import com.galnodex.datamobile.common.elements.DMBaseFragmentActivity
import com.galnodex.datamobile.common.helpers.Constants
import com.galnodex.datamobile.common.helpers.GetDocHeadsClass
import com.galnodex.datamobile.common.helpers.interfaces.GetDocHeadsListener
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.obj.BarcodeArgs
import com.galnodex.datamobile.common.obj.Doc
import com.galnodex.datamobile.common.obj.DocEgaisOpt
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.obj.IsNewData
import com.galnodex.datamobile.common.obj.Template
import com.galnodex.datamobile.common.obj.TemplateEgaisOpt
import com.galnodex.datamobile.forms.activities.NewDocActivity
import com.galnodex.dmelements.dialogs.DMInputTextDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Документы шаблона: номер, дата, комментарий, клиент, состояние и вью; обновление (онлайн —
 * заголовки с сервера), поиск, создание нового документа, если шаблон разрешает, удаление и очистка.
 */
class FragmentDocsInCurrentTemplate : DMBaseFragment(), GetDocHeadsListener {

    /**
     * Set in onCreateView and never null after it, because a template that is not found falls back
     * to an empty Template carrying the requested ID.
     */
    private lateinit var template: Template
    /**
     * Picks the Doc or DocEgaisOpt side for every list query, creation and header fetch in this
     * class.
     */
    private var docKind = Enums.DocKind.USUAL
    /**
     * Snapshot the adapter draws from, replaced as a whole in updateContent.
     */
    private var docs: List<Doc> = listOf()
    /**
     * Search text kept across rereads; empty at start, and trimmed when set from the dialog.
     */
    private var filter: String = ""
    private val getDocHeads = GetDocHeadsClass()
    private val adapter = DocsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // A missing argument becomes "" rather than null.
        val templateID = arguments?.getString(BUNDLE_TEMPLATE_ID) ?: ""
        docKind = arguments?.getSerializable(Constants.BUNDLE_DOC_KIND) as? Enums.DocKind ?: Enums.DocKind.USUAL
        // EGAIS_OPT documents look their template up in TemplateEgaisOpt, all others in Template.
        template = (if (docKind == Enums.DocKind.EGAIS_OPT) TemplateEgaisOpt.getByID(templateID) else Template.getByID(templateID))
            ?: Template().apply { id = templateID }
        // When opened with isAddToBackStack true, the navigation icon is a back arrow that goes
        // back; otherwise the menu icon is shown and no navigation listener is set here.
        val fromBackStack = arguments?.getBoolean(BUNDLE_BACK_STACK) ?: false
        parentActivity.initToolbar(R.menu.menu_docs_in_template, template.name, null,
            if (fromBackStack) R.drawable.ic_back else R.drawable.ic_menu_w)
        if (fromBackStack) setToolbarNavigationOnClickListener(View.OnClickListener { parentActivity.onBackPressed() })
        // The add button is hidden when the template forbids new documents; createDoc checks the
        // same flag again.
        parentActivity.setToolbarButtonVisibility(R.id.action_toolbar_docs_add, template.canCreateNew)
        setToolbarOnMenuItemClickListener(Toolbar.OnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_toolbar_docs_add -> createDoc()
                R.id.action_toolbar_docs_refresh -> refresh()
                R.id.action_toolbar_docs_search -> showFilterDialog()
            }
            // Every menu click is reported as handled, including items not matched above.
            true
        })
        // Results of the header fetch come back to this fragment through the GetDocHeadsListener
        // methods.
        getDocHeads.listener = this
        return inflater.inflate(R.layout.fragment_docs_in_template, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = view.findViewById<RecyclerView>(R.id.rvDocs)!!
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter
        // Pull to refresh takes the same path as the toolbar refresh item.
        view.findViewById<SwipeRefreshLayout>(R.id.srlDocs)!!.setOnRefreshListener { refresh() }
    }

    override fun onResume() {
        super.onResume()
        // Rereads on every resume, so changes made in NewDocActivity appear when the user returns.
        updateContent()
    }

    /** Обновить: онлайн — заголовки с сервера, затем список */
    private fun refresh() {
        // Online, the spinner runs until the fetch reports back and setContent stops it; offline,
        // the local list is just reread.
        if (DMSettings.WebUse) {
            view?.findViewById<SwipeRefreshLayout>(R.id.srlDocs)?.isRefreshing = true
            getDocHeads.start(if (docKind == Enums.DocKind.EGAIS_OPT) DocEgaisOpt::class.java else Doc::class.java)
        } else updateContent()
    }

    /**
     * Nothing to do on start, because refresh has already turned the spinner on.
     */
    override fun onGetDocHeadsStarted() {}

    override fun onGetDocHeadsCanceled(newData: IsNewData?) {
        // The list is reread when the fetch ends this way, and that also stops the spinner.
        updateContent()
    }

    override fun updateContent() {
        docs = getList(filter)
        setContent()
    }

    /**
     * onBarcodeScanned passes null here instead of the search text held in filter.
     */
    private fun getList(filter: String?): List<Doc> =
        if (docKind == Enums.DocKind.EGAIS_OPT) DocEgaisOpt.getList(template.id, filter) else Doc.getList(template.id, filter)

    override fun setContent() {
        // Coroutine and listener callbacks can arrive after the view is destroyed, and then
        // nothing is drawn.
        val v = view ?: return
        v.findViewById<SwipeRefreshLayout>(R.id.srlDocs)!!.isRefreshing = false
        val state = v.findViewById<TextView>(R.id.tvDocsState)!!
        // The empty-list message shows only when docs has no entries.
        state.visibility = if (docs.isEmpty()) View.VISIBLE else View.GONE
        state.text = getString(R.string.res_docs_list_empty)
        adapter.notifyDataSetChanged()
    }

    /** Поиск по номеру, комментарию, штрихкоду */
    override fun showFilterDialog() {
        val dialog = DMInputTextDialog.newInstance(getString(R.string.res_docs_search), null, filter,
            getString(R.string.res_doc_ok), getString(R.string.res_doc_cancel), null, InputType.TYPE_CLASS_TEXT)
        dialog.setOnDialogInputTextListener { text, _ ->
            filter = text.trim()
            updateContent()
        }
        dialog.show(parentActivity.supportFragmentManager, "DocsFilter")
    }

    /** Скан штрихкода документа открывает его */
    override fun onBarcodeScanned(args: BarcodeArgs) {
        // The scanned text is compared with each document's barcode and number, and the first
        // match in list order wins.
        val doc = getList(null).firstOrNull { it.barcode == args.barcode || it.number == args.barcode }
        if (doc != null) openDoc(doc)
        else AlertInstruments.getInstance().showError(getString(R.string.res_doc_not_found), args.barcode)
    }

    /** Новый документ: онлайн операцией сервера, офлайн локально */
    private fun createDoc() {
        // Guards direct calls when the template forbids creation, even though the add button is
        // hidden then.
        if (!template.canCreateNew) return
        view?.findViewById<SwipeRefreshLayout>(R.id.srlDocs)?.isRefreshing = true
        // GlobalScope is not tied to this fragment, so each point that resumes on the main thread
        // checks isAdded before touching the UI.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val doc = withContext(Dispatchers.IO) {
                    // Creation runs on the IO dispatcher; an EGAIS-opt template creates a
                    // DocEgaisOpt.
                    if (template is TemplateEgaisOpt) DocEgaisOpt.createNew(template as TemplateEgaisOpt) else Doc.createNew(template)
                }
                if (!isAdded) return@launch
                // The list is reread before the new document opens, which also stops the spinner.
                updateContent()
                if (doc != null) openDoc(doc)
                else AlertInstruments.getInstance().showError(getString(R.string.res_doc_not_created))
            } catch (e: Exception) {
                if (!isAdded) return@launch
                // setContent alone stops the spinner and redraws the unchanged list.
                setContent()
                AlertInstruments.getInstance().showError(getString(R.string.res_doc_not_created), e.message)
            }
        }
    }

    private fun openDoc(doc: Doc) {
        // Opens the document by its outID, the same ID DocFilterFragment.getRows binds as docID.
        NewDocActivity.open(parentActivity, doc.outID, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Rereads after any result, whatever the request and result codes are.
        updateContent()
    }

    private fun showDocMenu(anchor: View, doc: Doc) {
        val popup = PopupMenu(requireContext(), anchor)
        popup.inflate(R.menu.popupmenu_doc_in_list)
        popup.setOnMenuItemClickListener { item ->
            val question = if (item.itemId == R.id.popupitem_doc_delete) R.string.res_doc_delete_question else R.string.res_doc_clear_question
            AlertInstruments.getInstance().showDialogTwoBtns(parentActivity, null, getString(question), null, null, { _, _ ->
                if (item.itemId == R.id.popupitem_doc_delete) doc.delete(false) else doc.clearLog()
                updateContent()
            }, null)
            true
        }
        popup.show()
    }

    /**
     * Checks run in order and the first true one wins: a finished document shows as finished even
     * if it is also new, then come new, updated and local, and anything else is in work.
     */
    private fun stateText(doc: Doc): String = getString(when {
        doc.isOk -> R.string.res_doc_state_finished
        doc.isNew == Enums.IsNewDoc.New -> R.string.res_doc_state_new
        doc.isNew == Enums.IsNewDoc.Updated -> R.string.res_doc_state_updated
        doc.isLocal -> R.string.res_doc_state_local
        else -> R.string.res_doc_state_in_work
    })

    private inner class DocsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_doc_in_list, parent, false)) {}

        override fun getItemCount(): Int = docs.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val doc = docs[position]
            val v = holder.itemView
            v.findViewById<TextView>(R.id.tvDocInListNumber)!!.text = getString(R.string.res_doc_number_date, doc.number, doc.date)
            v.findViewById<TextView>(R.id.tvDocInListComment)!!.text =
                listOf(doc.client?.Name ?: "", doc.comment).filter { it.isNotEmpty() }.joinToString("\n")
            v.findViewById<TextView>(R.id.tvDocInListState)!!.text =
                stateText(doc) + " · " + resources.getStringArray(R.array.doc_filters)[doc.filter.value]
            v.setOnClickListener { openDoc(doc) }
            // A long press opens the delete/clear menu and consumes the event so no click follows.
            v.setOnLongClickListener { showDocMenu(it, doc); true }
        }
    }

    companion object {
        private const val BUNDLE_TEMPLATE_ID = "templateID"
        private const val BUNDLE_BACK_STACK = "addToBackStack"

        /** Открыть документы шаблона в активности */
        @JvmStatic
        fun open(template: Template, isAddToBackStack: Boolean, docKind: Enums.DocKind, activity: DMBaseFragmentActivity) {
            val args = Bundle()
            args.putString(BUNDLE_TEMPLATE_ID, template.id)
            args.putSerializable(Constants.BUNDLE_DOC_KIND, docKind)
            args.putBoolean(BUNDLE_BACK_STACK, isAddToBackStack)
            // onCreateView reads these arguments back; the back-stack flag also picks the
            // navigation icon there.
            activity.setFragment(FragmentDocsInCurrentTemplate(), args, activity.TAG_FRAGMENT, isAddToBackStack)
        }
    }
}
