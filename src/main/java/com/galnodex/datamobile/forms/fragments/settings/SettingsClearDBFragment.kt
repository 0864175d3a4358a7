/*
 * Lets the user delete the rows of chosen groups of local database tables from a settings screen.
 * onCreateView sets up the parent activity's toolbar and inflates the layout. onViewCreated binds
 * each button to a fixed array of table entries. showDialogClearTable passes that array to
 * clearTable only after the user confirms. clearTable deletes every entry in a loader task, and
 * when the array contains "users" it restores the default user and finishes the activity with a
 * result.
 */
package com.galnodex.datamobile.forms.fragments.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.galnodex.datamobile.R
import com.galnodex.datamobile.common.elements.DMBaseFragment
import com.galnodex.dmelements.classes.DMAsyncLoader
import com.galnodex.datamobile.common.helpers.SQLiteDB
import com.galnodex.dmelements.classes.interfaces.TaskCallback
import com.galnodex.datamobile.common.instruments.AlertInstruments
import com.galnodex.datamobile.common.obj.DMLicType
import com.galnodex.datamobile.common.obj.User
import com.galnodex.datamobile.common.utils.UtilsNew
import com.galnodex.dmelements.classes.DMThreadTask as ThreadTask
import com.galnodex.dmelements.dialogs.DMYesNoDialog

class SettingsClearDBFragment : DMBaseFragment() {

    /**
     * Each clear sets this from its own table list. When true, the clear re-adds the
     * default user and closes the activity with the "userIsCleared" result.
     */
    var usersIsCleared: Boolean = false

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The base class's returned view is discarded; this method returns its own inflated layout
        // instead.
        super.onCreateView(inflater, container, savedInstanceState)

        getParentActivity().setCameraButtonVisibility(false)

        // An empty menu leaves the toolbar with only the title and the back icon.
        getParentActivity().initToolbar(
                R.menu.menu_empty,
                UtilsNew.getInstance().getResourcesString(R.string.res_settings_clear_db),
                null,
                R.drawable.ic_back
        )

        // Назначение обработчика событий для кнопки панели инструментов
        getParentActivity().setToolbarNavigationOnClickListener {
            getParentActivity().onBackPressed()
        }

        // The layout is inflated without a parent, so the root's layout_ attributes are not
        // resolved against the container.
        return inflater.inflate(R.layout.fragment_settings_base_table, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Кнопка Список шаблонов
        requireView().findViewById<Button>(R.id.btnSettingsDBClearTemplates).setOnClickListener {
            // Entries are appended verbatim after DELETE FROM, so an entry may carry a WHERE
            // clause. Here the statement becomes DELETE FROM doc_view WHERE templateId <> '' AND
            // templateId not null, which removes only the view and label rows that point at a
            // template.
            showDialogClearTable(
                arrayOf(
                    "templates",
                        //Очищаем данные представлений и этикеток, ссылающиеся на шаблоны
                    "doc_view WHERE templateId <> '' AND templateId not null",
                    "doc_label WHERE templateId <> '' AND templateId not null"
                )
            )
        }

        // Кнопка Очистить документы
        requireView().findViewById<Button>(R.id.btnSettingsDBClearDocs).setOnClickListener {
            // Unlike the template clear, this one empties doc_view and doc_label completely.
            showDialogClearTable(
                arrayOf(
                    "docs", "docselectlog", "docselecttask",
                    "docinsertlog", "docinserttask", "doc_view", "doc_label"
                )
            )
        }

        // Кнопка Очистить документы ЕГАИС Опт
        requireView().findViewById<Button>(R.id.btnSettingsDBClearDocsEgaisOpt)
            .setOnClickListener {
                showDialogClearTable(
                    arrayOf(
                        "DocsEgaisOpt",
                        "DocEgaisOptLog",
                        "DocEgaisOptTask"
                    )
                )
            }
        // Both EGAIS Opt buttons get listeners whatever the license, but they are hidden with GONE
        // unless DMLicType.DM_EGAIS_OPT is set. Clear all deletes those tables either way.
        requireView().findViewById<Button>(R.id.btnSettingsDBClearDocsEgaisOpt).visibility =
            if (DMLicType.DM_EGAIS_OPT) View.VISIBLE else View.GONE
        requireView().findViewById<Button>(R.id.btnSettingsDBClearTemplatesEgaisOpt).visibility =
            if (DMLicType.DM_EGAIS_OPT) View.VISIBLE else View.GONE

        // Кнопка Очистить клиентов
        requireView().findViewById<Button>(R.id.btnSettingsDBClearClients).setOnClickListener {
            showDialogClearTable(arrayOf("Clients"))
        }

        // Кнопка Очистить ячейки
        requireView().findViewById<Button>(R.id.btnSettingsDBClearCells).setOnClickListener {
            showDialogClearTable(arrayOf("Cells"))
        }

        // Кнопка Очистить штрихкоды
        requireView().findViewById<Button>(R.id.btnSettingsDBClearBarcodes).setOnClickListener {
            showDialogClearTable(arrayOf("BarCodes"))
        }

        // Кнопка Очистить items
        requireView().findViewById<Button>(R.id.btnSettingsDBClearArts).setOnClickListener {
            showDialogClearTable(arrayOf("Arts", "EgaisArts", "marks"))
        }

        // Кнопка Очистить единицы измерения
        requireView().findViewById<Button>(R.id.btnSettingsDBClearUnits).setOnClickListener {
            showDialogClearTable(arrayOf("units"))
        }

        // Кнопка Очистить шаблоны реквизитов
        requireView().findViewById<Button>(R.id.btnSettingsDBClearTemplatesEgaisOpt)
            .setOnClickListener {
                showDialogClearTable(arrayOf("TemplatesEgaisOpt"))
            }

        // Кнопка Пользователи
        requireView().findViewById<Button>(R.id.btnSettingsDBClearUsers).setOnClickListener {
            showDialogClearTable(arrayOf("users"))
            // clearTable recomputes this flag from its own array once the user confirms, so this
            // value only stands until then.
            usersIsCleared = true
        }

        // Кнопка Очистить склады
        requireView().findViewById<Button>(R.id.btnSettingsDBClearWarehouses)
                .setOnClickListener {
                    showDialogClearTable(arrayOf("warehouses"))
                }

        // Кнопка Очистить всё
        requireView().findViewById<Button>(R.id.btnSettingsDBClearAll).setOnClickListener {
            // These 22 entries cover every table the other buttons clear, plus docFilters, which
            // no single button clears. doc_view and doc_label lose all rows here, not only the
            // template-linked ones. Because "users" is included, the activity closes afterwards.
            showDialogClearTable(
                    arrayOf(
                            "Arts", "EgaisArts", "BarCodes", "Cells",
                            "Clients", "templates", "docs", "docselectlog",
                            "docselecttask", "docinsertlog", "docinserttask", "units",
                            "DocsEgaisOpt", "DocEgaisOptLog", "DocEgaisOptTask",
                            "TemplatesEgaisOpt", "users", "marks",
                            "docFilters", "warehouses", "doc_view", "doc_label"
                    )
            )
            usersIsCleared = true
        }
    }

    /**
     * Отображение диалогового окна для подтверждения удаления данных таблиц
     *
     * @param tables наименования таблиц для удаления данных
     */
    private fun showDialogClearTable(tables: Array<String>) {
        val dialog = DMYesNoDialog.newInstance(
            null,
            UtilsNew.getInstance()
                .getResourcesString(R.string.res_question_settings_clear)
        )
        // Deletion starts only from the positive button, with the same array the button handler
        // built.
        dialog.setPositiveButtonClick { _, _ -> clearTable(tables) }
        // The negative handler is empty, so declining leaves every table untouched.
        dialog.setNegativeButtonClick { _, _ -> }
        dialog.show(getParentActivity().supportFragmentManager, "showDialogClearTable")
    }

    /**
     * Очистка данных таблиц
     *
     * @param tables наименования таблиц для удаления данных
     */
    fun clearTable(tables: Array<String>) {
        // This is an exact element match. It is true for the Users and Clear all arrays; an entry
        // such as "users WHERE ..." would not count.
        usersIsCleared = tables.contains("users")

        // Создание асинхронной задачи для очистки таблиц
        val dmAsyncLoader = DMAsyncLoader.newInstance()
        // The deletes run in the TaskCallback below. doInBackground returns its result to
        // onPostExecute, and onTaskError shows an exception's message.
        dmAsyncLoader.startTask(ThreadTask.newInstance(
            getParentActivity(),
            null,
            UtilsNew.getInstance()
                .getResourcesString(R.string.res_state_settings_clear),
            UtilsNew.getInstance().getResourcesString(R.string.res_cancel),
            "CLEAR_TABLE_TASK",
            object : TaskCallback<Boolean>() {

                override fun doInBackground(): Boolean? {
                    tables.forEach {
                        // Each entry becomes one statement, e.g. "docs" gives DELETE FROM docs.
                        // The statements run one at a time and no transaction is opened here, so
                        // if one throws, the tables before it are already emptied.
                        SQLiteDB.getInstance().execSQL("DELETE FROM $it")
                    }
                    // The field is read at run time, and the default user is added only after all
                    // deletes, so it survives when "users" is among them.
                    if (usersIsCleared) { User.addDefaultUser() }
                    // Always true, so the success branch follows every run that finishes without
                    // throwing.
                    return true
                }

                override fun onPostExecute(result: Boolean?) {
                    // A null result fails this comparison and shows nothing.
                    if (result == true) {
                        AlertInstruments.getInstance().showSnackBar(
                            UtilsNew.getInstance()
                                .getResourcesString(R.string.res_settings_clear_data_success)
                        )
                        // After users are cleared, the activity ends with RESULT_OK and the extra
                        // userIsCleared set to true, for the activity that started it to read.
                        if (usersIsCleared) {
                            val intent = Intent()
                            intent.putExtra("userIsCleared", true)
                            getParentActivity().setResult(Activity.RESULT_OK, intent)
                            getParentActivity().finish()
                        }
                    }
                }

                override fun onTaskError(ex: Exception) {
                    // A null exception message is shown as an empty string.
                    AlertInstruments.getInstance().showError(
                        UtilsNew.getInstance().getResourcesString(R.string.res_error),
                        ex.message ?: ""
                    )
                }
            }
        ))
    }
}
