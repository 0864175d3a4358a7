/*
 * A document step screen lets the user pick one user book element for a step from a spinner. The
 * choice is then either written to the database for each logged row, or kept in the host
 * activity's additional step values list. initView reads the step id, mode flag, row ids and art
 * id from the arguments, loads the elements through Repository.steps, and preselects a value the
 * activity already holds. onEnterPressed uses the element last reported by the spinner listener.
 * In writeNow mode it then shows DocFilterFragment; otherwise it calls commitStep.
 */
package com.galnodex.datamobile.forms.fragments.doc.newlogic

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.helpers.Constants
import com.galnodex.datamobile.domain.entities.DocStepsValueEntity
import com.galnodex.datamobile.domain.entities.UserBookElementEntity
import com.galnodex.datamobile.forms.fragments.doc.DocStepFragment
import com.galnodex.datamobile.repositories.Repository

class DocStepEnterUserBookElementFragment : DocStepFragment() {

    lateinit var stepId: String
    var bookElements: ArrayList<UserBookElementEntity> = arrayListOf()
    /**
     * Set only by the spinner's onItemSelected, so it stays null until the spinner reports a
     * selection.
     */
    private var currentElementEntity: UserBookElementEntity? = null
    /**
     * In the non-writeNow path this may point at an object already in the activity list, so
     * assigning its fields updates that entry in place.
     */
    var docStepsValueEntity: DocStepsValueEntity? = null
    var writeNow: Boolean = false
    var logArtsId: ArrayList<Int>? = null
    var artId: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_doc_step_enter_user_book_element, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView reads views through view!!, so it has to run here, after onCreateView has
        // returned the inflated layout.
        initView()

        val fab = this.view!!.findViewById<FloatingActionButton>(R.id.fragment_doc_step_enter_book_element_fab)
        fab.setOnClickListener {
            onEnterPressed()
        }
    }

    private fun initView() {
        arguments?.let { bundle ->
            stepId = bundle.getString(Constants.BUNDLE_DOC_STEP_ID)
            writeNow = bundle.getBoolean("writeNow")
            logArtsId = bundle.getIntegerArrayList("logArtsId")
            artId = bundle.getString("artId")

            val currentStepEntity = Repository.steps.getStepById(stepId)
            // The blank entry added next sits at index 0 and shifts every loaded element down by
            // one position.
            bookElements = Repository.steps.getUserBookElementsByStepId(stepId)

            // add blank value
            bookElements.add(0, UserBookElementEntity().apply { name = getString(R.string.res_doc_empty_user_book_element) })

            val label = view!!.findViewById<TextView>(R.id.fragment_doc_step_enter_book_element_label)
            label.text = currentStepEntity?.name

            val arrayAdapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_item, bookElements)
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

            val spinner = view!!.findViewById<Spinner>(R.id.fragment_doc_step_enter_book_element_value)
            spinner.apply { adapter = arrayAdapter }
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, itemSelected: View?, selectedItemPosition: Int, selectedId: Long) {
                    // Positions map straight onto bookElements because the adapter wraps that same
                    // list, blank entry included.
                    currentElementEntity = bookElements[selectedItemPosition]
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }

            // Set current stepValue
            val docStepsValueList = getDocActivity().getAdditionalStepsValues().filter{ it.stepId == stepId }
            // Only the first stored value for this step is used, matched against element ids;
            // setSelection leads the spinner to report the item, which updates
            // currentElementEntity.
            if (docStepsValueList.isNotEmpty()) {
                bookElements.forEach { stepElement ->
                    if (stepElement.id == docStepsValueList[0].stepValue) {
                        view!!.findViewById<Spinner>(R.id.fragment_doc_step_enter_book_element_value)
                            .setSelection(bookElements.indexOf(stepElement))
                    }
                }
            }
        }
    }

    override fun onEnterPressed(): Boolean {
        if (writeNow) {
            logArtsId?.let { ids ->
                for (logArtInID in ids) {
                    docStepsValueEntity = DocStepsValueEntity()
                    docStepsValueEntity?.stepId = stepId
                    docStepsValueEntity?.docId = getDocActivity().getDocOutID()
                    docStepsValueEntity?.rowId = logArtInID
                    docStepsValueEntity?.artId = artId ?: ""
                    docStepsValueEntity?.stepValue =
                        if (currentElementEntity!!.id == getString(R.string.res_doc_empty_user_book_element)) {
                            ""
                        } else {
                            currentElementEntity!!.id
                        }
                    // An empty value, which the blank comparison produces, is not written to the
                    // database.
                    if (docStepsValueEntity!!.stepValue.isNotEmpty()) {
                        Repository.steps.addDocStepValueToDb(docStepsValueEntity!!)
                    }
                }
            }
            // The filter screen is shown even when logArtsId is null and nothing was written.
            getDocActivity().setFragment(DocFilterFragment(), null, null, false)
        } else {
            // With no reported selection the step is committed without storing any value.
            if (currentElementEntity == null) {
                commitStep()
                return true
            }

            // Check exists additional step value in Activity list
            getDocActivity().getAdditionalStepsValues().forEach { item: DocStepsValueEntity ->
                if (item.stepId == stepId) {
                    docStepsValueEntity = item
                }
            }

            // Write value to Activity list
            if (docStepsValueEntity == null) {
                docStepsValueEntity = DocStepsValueEntity()
            }
            docStepsValueEntity?.stepId = stepId
            docStepsValueEntity?.stepValue =
                if (currentElementEntity!!.id == getString(R.string.res_doc_empty_user_book_element)) {
                    ""
                } else {
                    currentElementEntity!!.id
                }

            // The identity check stops the same object from being added twice. An empty value is
            // not added, but an entry that was already in the list keeps the empty value just
            // assigned to it.
            if (docStepsValueEntity != null && docStepsValueEntity!!.stepValue.isNotEmpty() &&
                getDocActivity().getAdditionalStepsValues().none { it === docStepsValueEntity }) {
                getDocActivity().getAdditionalStepsValues().add(docStepsValueEntity!!)
            }
            commitStep()
        }
        return true
    }

    override fun onBackPressed(): Boolean {
        // In writeNow mode back skips the base handling and returns to the filter screen, matching
        // where onEnterPressed goes.
        return if (writeNow) {
            getDocActivity().setFragment(DocFilterFragment(), null, null, false)
            true
        } else {
            return super.onBackPressed()
        }
    }
}
