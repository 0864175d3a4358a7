/*
 * Shows the document templates of one kind and opens FragmentDocsInCurrentTemplate for a tapped
 * template. The kind comes from the Constants.BUNDLE_DOC_KIND argument, and the templates are read
 * on the IO dispatcher from Template or TemplateEgaisOpt. The fragment is its own coroutine scope
 * on the main dispatcher, and loads started by updateContent are cancelled with the view.
 * setContent builds the names in the same order as the loaded list, so a tapped position indexes
 * that list directly.
 */
package com.galnodex.datamobile.forms.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.adapters.listviews.SingleLineAdapter
import com.galnodex.datamobile.common.elements.DMBaseFragment
import com.galnodex.datamobile.common.helpers.Constants
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.obj.Enums
import com.galnodex.datamobile.common.obj.Template
import com.galnodex.datamobile.common.obj.TemplateEgaisOpt
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.datamobile.forms.activities.MainActivity

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The main screen: document templates from the database, usual or EGAIS-opt ones by the
 * Constants.BUNDLE_DOC_KIND argument. A tap opens the template's documents.
 */
class FragmentDocsWithTemplates : DMBaseFragment(), CoroutineScope {

    /**
     * SupervisorJob keeps one failed load from cancelling the scope; onDestroyView cancels only
     * the children, so the scope can launch again when the view is recreated.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    var docKind: Enums.DocKind = Enums.DocKind.USUAL
    /**
     * Only the list that matches docKind is filled and read.
     */
    var templates: List<Template> = ArrayList()
    var templatesEgaisOpt: List<TemplateEgaisOpt> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_docs_with_templates, null)

        // A missing or foreign argument falls back to USUAL.
        docKind = arguments?.getSerializable(Constants.BUNDLE_DOC_KIND) as? Enums.DocKind ?: Enums.DocKind.USUAL

        getParentActivity().setCameraButtonVisibility(false)
        getParentActivity().initToolbar(R.menu.menu_main_empty, UtilsNew.getInstance().getResourcesString(
            if (docKind == Enums.DocKind.EGAIS_OPT) R.string.res_menu_docs_egais_opt else R.string.res_menu_docs), null, R.drawable.ic_menu_w)
        setToolbarNavigationOnClickListener(View.OnClickListener {
            (getParentActivity() as MainActivity).toggleDrawer()
        })

        // The position indexes the list for docKind, in the order setContent used for the names.
        // The documents screen is added to the back stack, so it shows a back icon.
        view.findViewById<ListView>(R.id.lvDocsTemplates)!!.setOnItemClickListener { _, _, position, _ ->
            if (docKind == Enums.DocKind.EGAIS_OPT)
                FragmentDocsInCurrentTemplate.open(templatesEgaisOpt[position], true, docKind, getParentActivity())
            else
                FragmentDocsInCurrentTemplate.open(templates[position], true, docKind, getParentActivity())
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first load runs once the activity exists; setContent then finds the view in place.
        updateContent()
    }

    override fun onDestroyView() {
        // Running loads are cancelled before the view goes away, so they cannot write to a
        // destroyed view.
        coroutineContext.cancelChildren()
        super.onDestroyView()
    }

    override fun updateContent() {
        launch {
            try {
                withContext(Dispatchers.IO) {
                    // Only the list for the current kind is replaced; the other keeps whatever it
                    // held.
                    if (docKind == Enums.DocKind.EGAIS_OPT) templatesEgaisOpt = TemplateEgaisOpt.getList()
                    else templates = Template.getList()
                }
                // Back on the main thread, because launch uses this fragment's Dispatchers.Main
                // context.
                setContent()
            } catch (e: Exception) {
                // Cancellation from onDestroyView is not an error and is dropped without a
                // message.
                if (e is CancellationException) return@launch
                AlertInstruments.getInstance().showError(UtilsNew.getInstance().getResourcesString(R.string.res_docs_templates_load_error), e.message)
            }
        }
    }

    override fun setContent() {
        val view = view ?: return
        // The string template turns a null name into the text "null" instead of failing.
        val names = ArrayList(if (docKind == Enums.DocKind.EGAIS_OPT) templatesEgaisOpt.map { "${it.name}" } else templates.map { "${it.name}" })
        view.findViewById<ListView>(R.id.lvDocsTemplates)!!.adapter = SingleLineAdapter(getParentActivity(), names)
        // The empty-state text shows only when no template was loaded.
        view.findViewById<TextView>(R.id.tvDocsTemplatesState)!!.visibility = if (names.isEmpty()) View.VISIBLE else View.GONE
    }
}
