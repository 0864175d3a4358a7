/*
 * Drives entry of one document row at a time as a fixed list of steps built from the template's
 * task settings: an optional cell before the item, whatever step NewDocPack adds, the item, serial
 * number, quantity, each reference-book step, and an optional cell after the item. A scan or
 * dialog completes the current step, and commitStep moves to the next one. After the last step,
 * checkTask checks task and limit quantities and writeRow inserts the row into the document log
 * with the collected step values. The current item, cell, step and step values are fields shared
 * by these methods and by the fragments that read them through the getters. Server loading,
 * sending and group polling run on background threads and report back through runOnUiThread.
 */
package com.galnodex.datamobile.forms.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.text.InputType;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.DMSettings;
import com.galnodex.datamobile.common.SOAP;
import com.galnodex.datamobile.common.helpers.SOAP_Old;
import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.extensions.CommonExtKt;
import com.galnodex.datamobile.common.elements.DMBaseFragmentActivity;
import com.galnodex.datamobile.common.helpers.Constants;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.instruments.SoundInstruments;
import com.galnodex.datamobile.common.marking.MarkingLocator;
import com.galnodex.datamobile.common.model.doc.DocUtils;
import com.galnodex.datamobile.common.obj.Art;
import com.galnodex.datamobile.common.obj.Barcode;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Cell;
import com.galnodex.datamobile.common.obj.DMSn;
import com.galnodex.datamobile.common.obj.Doc;
import com.galnodex.datamobile.common.obj.DocEgaisOpt;
import com.galnodex.datamobile.common.obj.DocStep;
import com.galnodex.datamobile.common.obj.DocView;
import com.galnodex.datamobile.common.obj.Enums;
import com.galnodex.datamobile.common.obj.SelectedArt;
import com.galnodex.datamobile.common.obj.template_settings.TaskSettings;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.datamobile.domain.entities.DocStepsValueEntity;
import com.galnodex.datamobile.domain.entities.StepsEntity;
import com.galnodex.datamobile.forms.fragments.FragmentPrint;
import com.galnodex.datamobile.forms.fragments.doc.DocStepFragment;
import com.galnodex.datamobile.forms.fragments.doc.newlogic.DocEnterSNFragment;
import com.galnodex.datamobile.forms.fragments.doc.newlogic.DocFilterFragment;
import com.galnodex.datamobile.forms.fragments.doc.newlogic.DocStepEnterUserBookElementFragment;
import com.galnodex.datamobile.mvvm.sn.StepEnterSnFragment;
import com.galnodex.datamobile.repositories.Repository;
import com.galnodex.dmelements.dialogs.DMInputTextDialog;
import com.galnodex.dmelements.dialogs.DMListDialog;
import com.galnodex.dmelements.interfaces.OnDialogListItemSelectedListener;
import com.galnodex.dmelements.views.DMToolbar;

import java.util.ArrayList;
import java.util.List;


/**
 * Ввод документа: шаги шаблона по порядку (ячейка, товар, серийный номер, количество, шаги
 * справочников, ячейка после товара), проверки задания и запись строки в журнал документа.
 * Базовый экран — строки документа (DocFilterFragment).
 */
public class NewDocActivity extends DMBaseFragmentActivity {

    /**
     * Fragment tags: step screens use TAG_STEP_FRAGMENT and the print screen uses
     * TAG_OTHER_FRAGMENT, while the rows screen uses the inherited TAG_FRAGMENT.
     */
    public static final String TAG_OTHER_FRAGMENT = "TAG_OTHER_FRAGMENT";
    public static final String TAG_STEP_FRAGMENT = "TAG_STEP_FRAGMENT";
    /**
     * Intent extra holding the task side (Select or Insert); when it is absent, onCreate picks the
     * side from the template.
     */
    public static final String INTENT_TYPE_TASK = "TypeTask";
    /**
     * Request code for the item picker started by choiceArt; REQUEST_OPEN_DOC is the code the
     * opener gets back from open().
     */
    public static final int REQUEST_CHOICE_ART_DOC = 110;
    public static final int REQUEST_OPEN_DOC = 111;

    /**
     * Set once in onCreate from the intent's out id. It is either a plain Doc or a DocEgaisOpt,
     * and several branches below test for the latter.
     */
    private Doc doc;
    /**
     * Side being entered; for the whole session it selects the settings, the task table and the
     * log table.
     */
    private Enums.DMDocTypeTask currentTypeTask = Enums.DMDocTypeTask.Select;
    /**
     * Item of the row being entered. It is null before the first item and after a refusal, and
     * checkTask and showQtyDialog treat null as nothing to work on.
     */
    private SelectedArt currentSelectedArt;
    /**
     * Cell chosen before the item. It is kept across rows until another cell is scanned or
     * finishCellIfDone resets it; an empty barcode means no cell is chosen.
     */
    private Cell currentCell = new Cell();
    private DocView currentDocView = new DocView();
    /**
     * Steps in entry order, rebuilt only by buildSteps. Element 0 is the base step; WaitArt is
     * always added, so the list is never empty.
     */
    private final ArrayList<DocStep> steps = new ArrayList<>();
    /**
     * Step being handled; commitStep and previousStep find its position with indexOf on steps.
     */
    private DocStep currentStep;
    /**
     * Values entered on reference-book steps for the current row. They are saved with the row,
     * then cleared after writing or when the row is abandoned.
     */
    private final ArrayList<DocStepsValueEntity> additionalStepsValues = new ArrayList<>();
    private String currentSN = "";
    /**
     * Set in QtySN mode to keep the serial-number screen open after each written serial.
     */
    private boolean notSkipFragmentFromSnQty = false;
    /** Открыт экран печати записанной строки: базовый шаг покажется по Назад с него */
    private boolean printShown = false;
    /**
     * Main-thread handler for group polling; onDestroy removes its pending task.
     */
    private final Handler groupHandler = new Handler(Looper.getMainLooper());
    /**
     * Re-posts itself on every run, so polling continues until the callbacks are removed.
     */
    private Runnable groupTask;
    /** Паллета/короб документа ЕГАИС опт */
    public final NewDocPack packs = new NewDocPack(this);

    /** Открыть документ */
    public static void open(Activity activity, String docOutID, Enums.DMDocTypeTask typeTask) {
        Intent intent = new Intent(activity, NewDocActivity.class);
        intent.putExtra(Constants.BUNDLE_DOCOUTID, docOutID);
        intent.putExtra(INTENT_TYPE_TASK, typeTask);
        // Started for a result, so the opener can see RESULT_OK after sendDoc finishes the
        // document.
        activity.startActivityForResult(intent, REQUEST_OPEN_DOC);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_doc);
        setFrameFragment((FrameLayout) findViewById(R.id.flNewDoc));
        setToolbar((DMToolbar) findViewById(R.id.newDocToolbar));
        setAppBarLayout((AppBarLayout) findViewById(R.id.newDocAppBar));

        doc = Doc.getByOutID(getIntent().getStringExtra(Constants.BUNDLE_DOCOUTID));
        // The out id is looked up as a plain document first and only then as an EGAIS-opt
        // document.
        if (doc == null) doc = DocEgaisOpt.getByOutID(getIntent().getStringExtra(Constants.BUNDLE_DOCOUTID));
        // Without a document none of the steps can be built, so the screen closes before
        // buildSteps runs.
        if (doc == null) {
            AlertInstruments.Companion.getInstance().showToast(getString(R.string.res_doc_not_found));
            finish();
            return;
        }
        Enums.DMDocTypeTask type = (Enums.DMDocTypeTask) getIntent().getSerializableExtra(INTENT_TYPE_TASK);
        // Without an explicit side, Select is chosen when the template uses selection or does not
        // use insertion. Only a template with insertion on and selection off starts on the Insert
        // side.
        currentTypeTask = type != null ? type
                : (doc.getTemplate().getSelectSettings().getUse() || !doc.getTemplate().getInsertSettings().getUse()
                ? Enums.DMDocTypeTask.Select : Enums.DMDocTypeTask.Insert);
        // Order matters: buildSteps reads settings chosen by currentTypeTask, and showBaseStep
        // reads steps.get(0).
        setDocView(doc.getFilter());
        buildSteps();
        showBaseStep(null, false);
        loadRowsOnOpen();
        startGroupWork();
    }

    /** Строки задания с сервера при открытии документа, если так задано в шаблоне */
    private void loadRowsOnOpen() {
        // Runs only when the template asks for it, the web service is on and the document is not
        // EGAIS-opt.
        if (!doc.getTemplate().getLoadRowsOnOpen() || !DMSettings.WebUse || doc instanceof DocEgaisOpt) return;
        new Thread(() -> {
            try {
                // Both sides' task rows are loaded, whichever side is being entered.
                SOAP.GetDocRows(doc, "GetDocRowsSelect", doc.getTableTask(Enums.DMDocTypeTask.Select));
                SOAP.GetDocRows(doc, "GetDocRowsInsert", doc.getTableTask(Enums.DMDocTypeTask.Insert));
                doc.checkDetails();
                // The list is refreshed only if the rows screen is still shown, because the thread
                // may end after the user has moved to a step.
                runOnUiThread(() -> { if (getCurrentFragment() instanceof DocFilterFragment) getCurrentFragment().updateContent(); });
            } catch (Exception e) {
                runOnUiThread(() -> showDocError(e.getMessage()));
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending polling task so the handler does not run it after the screen is
        // destroyed.
        if (groupTask != null) groupHandler.removeCallbacks(groupTask);
        super.onDestroy();
    }

    // region Getters

    public Doc getDoc() { return doc; }

    public String getDocOutID() { return doc.getOutID(); }

    public SelectedArt getCurrentSelectedArt() { return currentSelectedArt; }

    public void setCurrentSelectedArt(SelectedArt art) { currentSelectedArt = art; }

    public DocView getCurrentDocView() { return currentDocView; }

    public Enums.DMDocTypeTask getCurrentTypeTask() { return currentTypeTask; }

    /** У документа есть задание для текущего вида (подбор или приход) */
    public boolean hasTask() { return currentTypeTask == Enums.DMDocTypeTask.Select ? doc.getHasTaskSelect() : doc.getHasTaskInsert(); }

    public Cell getCurrentCell() { return currentCell; }

    public List<DocStep> getSteps() { return steps; }

    public DocStep getCurrentStep() { return currentStep; }

    public ArrayList<DocStepsValueEntity> getAdditionalStepsValues() { return additionalStepsValues; }

    public String getCurrentSN() { return currentSN; }

    public void setCurrentSN(String sn) { currentSN = sn; }

    public boolean getNotSkipFragmentFromSnQty() { return notSkipFragmentFromSnQty; }

    public void setNotSkipFragmentFromSnQty(boolean value) { notSkipFragmentFromSnQty = value; }

    /** Настройки стороны документа (подбор или приход) */
    public TaskSettings getTaskSettings() {
        // The log and task tables below follow currentTypeTask too, so settings and tables always
        // belong to the same side.
        return currentTypeTask == Enums.DMDocTypeTask.Select
                ? doc.getTemplate().getSelectSettings() : doc.getTemplate().getInsertSettings();
    }

    public String getTableLog() { return doc.getTableLog(currentTypeTask); }

    public String getTableTask() { return doc.getTableTask(currentTypeTask); }

    /** Заголовок панели: номер документа и шаблон */
    public String getBarText() {
        return getString(R.string.res_doc_title, doc.getNumber(), doc.getTemplate().getName());
    }

    public boolean hasPreviousStep() {
        // Gives false on the first step, and also when the current step is not in the list
        // (indexOf gives -1).
        return currentStep != null && steps.indexOf(currentStep) > 0;
    }

    // endregion

    /** Текущее вью документа по фильтру */
    public void setDocView(Enums.DMDocFilters filter) {
        // Falls back to an empty view when no stored view has this filter; if several match, the
        // last one wins.
        currentDocView = new DocView();
        for (DocView view : DocView.getWithFilter(doc.getRowID(), doc.getTemplate().getId()))
            if (view.getDocFilter() == filter) currentDocView = view;
        // The filter is saved to the document only when it changes, so reopening restores it
        // without a write on every call.
        if (doc.getFilter() != filter) {
            doc.setFilter(filter);
            doc.update();
        }
    }

    /** Шаги по настройкам шаблона */
    private void buildSteps() {
        steps.clear();
        // Steps are added in entry order. Example: with the cell before the item and with SN and
        // quantity on, two reference steps give WaitCell, any pack step, WaitArt, WaitSN, WaitQty,
        // WaitStep, WaitStep.
        TaskSettings ts = getTaskSettings();
        if (ts.getUseCell() != Enums.UseCell.None && ts.getEnterCellType() == Enums.EnterCellType.BeforeArt)
            steps.add(new DocStep(Enums.DMDocState.WaitCell, "", ""));
        packs.addStep(steps);
        // Added unconditionally, so findStep(WaitArt) always succeeds and the list is never empty.
        steps.add(new DocStep(Enums.DMDocState.WaitArt, "", ""));
        if (ts.getUseSN() != Enums.UseSN.NotUse)
            steps.add(new DocStep(Enums.DMDocState.WaitSN, "", ""));
        if (ts.getQuantEnable())
            steps.add(new DocStep(Enums.DMDocState.WaitQty, "", ""));
        // Steps stored for the document itself take priority; the template's steps are used only
        // when the document has none.
        List<StepsEntity> userSteps = Repository.INSTANCE.getSteps().getStepsByDoc(doc.getOutID());
        if (userSteps.isEmpty())
            userSteps = Repository.INSTANCE.getSteps().getStepsByTemplate(doc.getTemplate().getId());
        for (StepsEntity step : userSteps)
            steps.add(new DocStep(Enums.DMDocState.WaitStep, step.getId(), step.getName()));
        if (ts.getUseCell() != Enums.UseCell.None && ts.getEnterCellType() == Enums.EnterCellType.AfterArt)
            steps.add(new DocStep(Enums.DMDocState.WaitCellAfterArt, "", ""));
    }

    private DocStep findStep(Enums.DMDocState state) {
        // Returns only the first match, which suits states that buildSteps adds once.
        for (DocStep step : steps) if (step.getState() == state) return step;
        return null;
    }

    /** Базовый шаг: строки документа, ожидание ячейки или товара */
    public void showBaseStep() {
        showBaseStep(null, false);
    }

    public void showBaseStep(BarcodeArgs barcodeArgs, boolean isPalletArt) {
        // The start of a new row no longer keeps the serial-number screen open.
        notSkipFragmentFromSnQty = false;
        // Returning from the print screen: only the step pointer is reset, and the print fragment
        // stays until it is closed.
        if (printShown) {
            printShown = false;
            currentStep = steps.get(0);
            return;
        }
        DocStep first = steps.get(0);
        // Ячейка до товара сохраняется между строками: при выбранной ячейке ждём товар
        if (first.getState() == Enums.DMDocState.WaitCell && !currentCell.getBarcode().isEmpty())
            first = findStep(Enums.DMDocState.WaitArt);
        // NewDocPack may return its own step to show in place of the chosen first step.
        doStep(packs.baseStep(first), barcodeArgs, isPalletArt);
    }

    /** Перейти к шагу; штрихкод, если есть, обрабатывается на этом шаге */
    public void doStep(DocStep step, BarcodeArgs barcodeArgs, boolean isPalletArt) {
        // A null step means the first step.
        if (step == null) step = steps.get(0);
        currentStep = step;
        // Cell, item and pack states fall to the default branch, which shows the rows screen that
        // waits for the scan.
        switch (step.getState()) {
            case WaitSN:
                setFragment(new DocEnterSNFragment(), null, TAG_STEP_FRAGMENT, false);
                break;
            case WaitQty:
                showQtyDialog();
                break;
            case WaitStep: {
                Bundle args = new Bundle();
                args.putString(Constants.BUNDLE_DOC_STEP_ID, step.getStepId());
                args.putBoolean("writeNow", false);
                setFragment(new DocStepEnterUserBookElementFragment(), args, TAG_STEP_FRAGMENT, false);
                break;
            }
            default:
                // The fragment is replaced only when another screen is shown; otherwise the
                // existing rows list refreshes.
                if (!(getCurrentFragment() instanceof DocFilterFragment))
                    setFragment(new DocFilterFragment(), null, TAG_FRAGMENT, false);
                else
                    ((DocFilterFragment) getCurrentFragment()).updateContent();
        }
        // A passed barcode is processed after the screen is set, against the new currentStep.
        if (barcodeArgs != null) processBarcode(barcodeArgs, isPalletArt);
    }

    /** Текущий шаг выполнен: следующий шаг или проверка задания и запись строки */
    public void commitStep() {
        int index = steps.indexOf(currentStep);
        // Example with steps [WaitArt, WaitQty]: after WaitArt, index 0 leads to WaitQty; after
        // WaitQty, index 1 is the last, so the row is checked and written. A step missing from the
        // list (-1) also goes to checking.
        if (index >= 0 && index + 1 < steps.size()) {
            doStep(steps.get(index + 1), null, false);
        } else {
            // The result is ignored: the base step is shown even after a refusal, and a question
            // dialog writes the row itself on Yes.
            checkTask();
            showBaseStep(null, false);
        }
    }

    /** Предыдущий шаг (Назад на шаге) */
    public void previousStep() {
        int index = steps.indexOf(currentStep);
        // Back never re-enters the item step. From the step right after WaitArt the row is
        // abandoned and the base step shown. Example: in [WaitCell, WaitArt, WaitQty], Back from
        // WaitQty goes to base and Back from WaitArt goes to WaitCell.
        if (index > 0 && steps.get(index - 1).getState() != Enums.DMDocState.WaitArt) doStep(steps.get(index - 1), null, false);
        else {
            currentSelectedArt = null;
            additionalStepsValues.clear();
            showBaseStep(null, false);
        }
    }

    @Override
    public void onBarcodeScanned(BarcodeArgs barcodeArgs) {
        DMBaseFragment fragment = getCurrentFragment();
        // Step fragments handle scans themselves; with no fragment, the activity applies the scan
        // to the current step; other screens use the base class handling.
        if (fragment instanceof DocStepFragment || fragment == null) {
            if (fragment != null) fragment.onBarcodeScanned(barcodeArgs);
            else processBarcode(barcodeArgs, false);
        } else super.onBarcodeScanned(barcodeArgs);
    }

    /** Штрихкод на шаге ячейки или товара */
    public void processBarcode(final BarcodeArgs barcodeArgs, final boolean isPalletArt) {
        // Scans are ignored until a step has been set.
        if (barcodeArgs == null || currentStep == null) return;
        // Only cell, pack and item steps accept scans here; other states drop the barcode.
        switch (currentStep.getState()) {
            case WaitCell:
            case WaitCellAfterArt:
                onCellScan(barcodeArgs.getBarcode());
                break;
            case WaitPallet:
            case WaitBox:
                packs.onScan(barcodeArgs.getBarcode());
                break;
            case WaitArt:
                // Classification must come first, because the last argument of launchFindArt reads
                // isMarkingCode and isUPL.
                markCodeKind(barcodeArgs);
                // A new item scan starts a fresh row, dropping any unfinished item and its step
                // values.
                currentSelectedArt = null;
                additionalStepsValues.clear();
                NewDocActivityExtKt.launchFindArt(this, barcodeArgs, null, isPalletArt,
                        doc.getTemplate().getMarkingSettings().isMarkingsDoc() && (barcodeArgs.isMarkingCode || barcodeArgs.isUPL));
                break;
            default:
                break;
        }
    }

    /** Документ с маркировкой: код паллеты/короба (УПЛ) — есть в задании или марках, код маркировки — DataMatrix или формат марки */
    private void markCodeKind(BarcodeArgs args) {
        if (!doc.getTemplate().getMarkingSettings().isMarkingsDoc()) return;
        // A code counts as a pallet or box when offline lookup finds items for it in this
        // document. That check wins, so a pallet code is never also a marking code.
        args.isUPL = !DocUtils.getPalletOrBoxArtsOffline(args.getBarcode(), doc.getOutID()).isEmpty();
        // Otherwise a DataMatrix or GS1 DataMatrix symbology, or any barcode a marking format
        // recognises, makes it a marking code.
        args.isMarkingCode = !args.isUPL && (args.barcodeType == Enums.BarcodeTypes.DATA_MATRIX
                || args.barcodeType == Enums.BarcodeTypes.GS1_DATA_MATRIX || MarkingLocator.getMarkingInstanceByBarcode(args.getBarcode()) != null);
    }

    private void onCellScan(String barcode) {
        // An unknown cell is refused unless the template's cell mode is NotFind. In that mode a
        // cell is made on the fly, with the scanned text as both barcode and name.
        Cell cell = Cell.getCellByBCClear(barcode);
        if (cell == null) {
            if (getTaskSettings().getUseCell() != Enums.UseCell.NotFind) {
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.UnknownBC);
                showDocError(getString(R.string.res_doc_cell_not_found, barcode));
                return;
            }
            cell = new Cell();
            cell.setBarcode(barcode);
            cell.setName(barcode);
        }
        SoundInstruments.Companion.getInstance().play(Enums.SoundType.SuccessCell);
        // A cell scanned after the item belongs to this row only. Before the item, or with no item
        // yet, it becomes the current cell kept for the following rows.
        if (currentStep.getState() == Enums.DMDocState.WaitCellAfterArt && currentSelectedArt != null) {
            currentSelectedArt.setCell(cell);
        } else {
            currentCell = cell;
        }
        commitStep();
    }

    /** Товары по штрихкоду или коду: локально или с сервера по настройке шаблона */
    public ArrayList<SelectedArt> getArtsOnBarcode(BarcodeArgs barcodeArgs, String artID, Enums.OnArtScan onArtScan, boolean isPalletArt) throws Exception {
        // Exactly one source is used, tried in this order: explicit id, pallet contents, EGAIS-opt
        // excise stamp, server lookup when configured and online, then local barcode lookup.
        ArrayList<SelectedArt> arts = null;
        if (artID != null) {
            arts = SelectedArt.Companion.getByID(artID);
        } else if (barcodeArgs != null) {
            if (isPalletArt) {
                arts = new ArrayList<>(DocUtils.getPalletOrBoxArtsOffline(barcodeArgs.getBarcode(), doc.getOutID()));
            } else if (doc instanceof DocEgaisOpt && !UtilsNew.Companion.getInstance().getDecodedPDF417Barcode(barcodeArgs.getBarcode()).isEmpty()) {
                arts = getArtsOnStamp(barcodeArgs.getBarcode());
            } else if (onArtScan == Enums.OnArtScan.OnServer && DMSettings.WebUse) {
                arts = SOAP_Old.GetArtOnBC(barcodeArgs.getBarcode());
            } else {
                arts = SelectedArt.Companion.getByBC(barcodeArgs.getBarcode());
            }
        }
        // Never returns null: no source or no match gives an empty list, which checkFindingArts
        // reports as not found.
        if (arts == null) arts = new ArrayList<>();
        for (SelectedArt art : arts) art.setPalletArt(isPalletArt);
        return arts;
    }

    /** Акцизная марка ЕГАИС опт: товар ЕГАИС по заданию документа или по локальным маркам */
    private ArrayList<SelectedArt> getArtsOnStamp(String stamp) {
        SelectedArt art = new SelectedArt();
        art.getEgaisArt().setPdfBarcode(stamp);
        art.getDataForNewMarkOpt(doc.getOutID(), true);
        ArrayList<SelectedArt> arts = new ArrayList<>();
        // The item is filled from the stamp by getDataForNewMarkOpt for this document; a stamp not
        // found in the base gives an empty list.
        if (!art.getEgaisArt().isFindInBase()) return arts;
        // When no alcocode came back, the decoded stamp text is used as the alcocode.
        if (art.getEgaisArt().getAlcocode().isEmpty()) art.getEgaisArt().setAlcocode(UtilsNew.Companion.getInstance().getDecodedPDF417Barcode(stamp));
        // The EGAIS name is copied into the article name shown in dialogs and messages.
        art.getArt().setName(art.getEgaisArt().getName());
        arts.add(art);
        return arts;
    }

    /** Результат поиска товара: нет — ошибка, один — выбран, несколько — выбор из списка */
    public void checkFindingArts(final ArrayList<SelectedArt> arts, final BarcodeArgs barcodeArgs) {
        // For marking-code scans, the scanned kiz is attached to every candidate before one is
        // chosen.
        if (barcodeArgs != null && barcodeArgs.isMarkingCode) for (SelectedArt art : arts) art.setKiz(barcodeArgs.kiz);
        // Switches to the UI thread, so callers can search on a worker thread.
        runOnUiThread(() -> {
            if (arts.isEmpty()) {
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.UnknownBC);
                showDocError(getString(R.string.res_doc_art_not_found, barcodeArgs != null ? barcodeArgs.getBarcode() : ""));
            } else if (arts.size() == 1) {
                selectArt(arts.get(0));
            } else {
                String[] names = new String[arts.size()];
                for (int i = 0; i < arts.size(); i++)
                    names[i] = arts.get(i).getArt().getName() + " (" + arts.get(i).getBarcode().Name + ")";
                DMListDialog dialog = DMListDialog.newInstanceSingle(getString(R.string.res_doc_choice_art), names,
                        new String[]{getString(R.string.res_doc_cancel)});
                dialog.setOnDialogListItemSelectedListener(new OnDialogListItemSelectedListener() {
                    @Override
                    public void onItemSelected(String item, int position) { selectArt(arts.get(position)); }

                    @Override
                    public void onItemsSelected(String[] items, int[] positions) { }
                });
                dialog.show(getSupportFragmentManager(), "ChoiceArtInDoc");
            }
        });
    }

    /** Выбран товар: количество по заданию и собранное, проверка товара вне задания, следующий шаг */
    public void selectArt(SelectedArt art) {
        // A barcode with a quantity above zero sets the row quantity; for example, a barcode
        // quantity of 12 gives qty 12.
        if (art.getBarcode().Quant > 0) art.setQty(art.getBarcode().Quant);
        // In cell-before-item mode the kept cell is stamped on the item now; in after-item mode
        // the cell comes at WaitCellAfterArt.
        if (getTaskSettings().getEnterCellType() == Enums.EnterCellType.BeforeArt) art.setCell(currentCell);
        // Must run before the task check below, which reads getTaskQty.
        NewDocActivityExtKt.verifyQty(this, art, false);
        currentSelectedArt = art;
        // Applies only when the document has a task. An item with zero task quantity is outside
        // it, and the template decides: refuse, ask, or accept for any other value.
        if (hasTask() && art.getTaskQty() == 0) {
            switch (doc.getTemplate().getOnNewArt()) {
                case NotAllow:
                    SoundInstruments.Companion.getInstance().play(Enums.SoundType.Error);
                    showDocError(getString(R.string.res_doc_art_not_in_task, art.getArt().getName()));
                    currentSelectedArt = null;
                    return;
                case Question:
                    AlertInstruments.Companion.getInstance().showDialogTwoBtns(this, null,
                            getString(R.string.res_doc_art_not_in_task_question, art.getArt().getName()), null, null,
                            (d, w) -> afterArtSelected(), (d, w) -> currentSelectedArt = null);
                    return;
                default:
                    break;
            }
        }
        afterArtSelected();
    }

    private void afterArtSelected() {
        SoundInstruments.Companion.getInstance().play(Enums.SoundType.SuccessScan);
        // Resets the step to WaitArt, so commitStep moves to the step after the item even when the
        // item came from a dialog or the picker.
        currentStep = findStep(Enums.DMDocState.WaitArt);
        commitStep();
    }

    /** Проверка по серийному номеру: задание и собранное по этому SN */
    public void checkTaskBySn(DMSn dmSn) {
        // Needs an item already chosen; the serial is set on it before its quantities are verified
        // per serial.
        currentSelectedArt.setSn(dmSn.getSn());
        currentSelectedArt.setSn2(dmSn.getSn2());
        NewDocActivityExtKt.verifyQty(this, currentSelectedArt, true);
    }

    /** Режим QtySN: каждый SN — строка количеством 1; до набора количества остаёмся на шаге */
    public void checkTaskBySnQty(DMSn dmSn, Boolean notSkip) {
        checkTaskBySn(dmSn);
        // Each serial is written as its own row of 1, and writeRow adds it to the collected
        // quantity of the same item.
        currentSelectedArt.setQty(1f);
        // A null notSkip counts as false.
        notSkipFragmentFromSnQty = notSkip != null && notSkip;
        checkTask();
        // Leaves the serial screen only when not told to stay, whatever checkTask returned.
        if (!notSkipFragmentFromSnQty) showBaseStep();
    }

    /**
     * Проверка задания и лимита по настройкам шаблона и запись строки. false, если строка не
     * записана сразу (отказ или вопрос пользователю).
     */
    public boolean checkTask() {
        final SelectedArt art = currentSelectedArt;
        if (art == null) return false;
        TaskSettings ts = getTaskSettings();
        // total is the quantity the item reaches with this row. Example: task 10, max task 12,
        // collected 9, qty 4 gives 13 > 12, so the task rule applies; qty 3 gives 12 and passes.
        float total = art.getSelectedQty() + art.getQty();
        // Applies only to items with a task quantity. The bound is the larger of task and max
        // task, so a max below the task has no effect.
        if (art.getTaskQty() > 0 && total > Math.max(art.getTaskQty(), art.getMaxTaskQty()) && ts.getOnTaskQty() != Enums.OnTaskQty.Ingnore) {
            return refuseOrAsk(ts.getOnTaskQty() == Enums.OnTaskQty.NotAllow,
                    getString(R.string.res_doc_over_task, CommonExtKt.formatUI(total),
                            CommonExtKt.formatUI(art.getTaskQty())));
        }
        // The limit is checked only after the task check passes, and only for a positive limit.
        if (art.getLimitQty() > 0 && total > art.getLimitQty() && ts.getOnLimitQty() != Enums.OnLimitQty.Ingnore) {
            return refuseOrAsk(ts.getOnLimitQty() == Enums.OnLimitQty.NotAllow,
                    getString(R.string.res_doc_over_limit, CommonExtKt.formatUI(total),
                            CommonExtKt.formatUI(art.getLimitQty())));
        }
        writeRow();
        return true;
    }

    private boolean refuseOrAsk(boolean refuse, String message) {
        // A refusal only reports the error and keeps the item. Asking writes the row and returns
        // to base only on Yes. Both paths return false because nothing has been written yet.
        if (refuse) {
            SoundInstruments.Companion.getInstance().play(Enums.SoundType.Error);
            showDocError(message);
        } else {
            AlertInstruments.Companion.getInstance().showDialogTwoBtns(this, null,
                    message + "\n" + getString(R.string.res_doc_write_question), null, null,
                    (d, w) -> { writeRow(); showBaseStep(); }, null);
        }
        return false;
    }

    /** Записать текущую позицию в журнал документа со значениями шагов справочников */
    public void writeRow() {
        // Writes currentSelectedArt, which must be set.
        SelectedArt art = currentSelectedArt;
        art.setTable(getTableLog());
        art.setUsername(DMSettings.Username);
        // Local date and time to the second, with no zone.
        art.setDate(UtilsNew.Companion.getInstance().getCurrentTimeAndDate("yyyy-MM-dd'T'HH:mm:ss"));
        art.setSend(false);
        // An item with no cell of its own (none scanned after the item) takes the current cell.
        if (art.getCell().getBarcode().isEmpty()) art.setCell(currentCell);
        // Lets NewDocPack mark the row with its current pallet or box before the insert.
        packs.stamp(art);
        int rowID;
        try {
            // The EGAIS flag is true for EGAIS templates and for EGAIS-opt documents. If the
            // insert fails, the step values are kept and the collected quantity is not increased.
            rowID = Doc.insertLog(art, doc.getOutID(), doc.getTemplate().getUseEgais() || doc instanceof DocEgaisOpt);
        } catch (Exception e) {
            showDocError(e.getMessage());
            return;
        }
        // Step values are linked to the new log row by its id, so they can only be saved after the
        // insert.
        for (DocStepsValueEntity value : additionalStepsValues) {
            value.setDocId(doc.getOutID());
            value.setRowId(rowID);
            value.setArtId(art.getArt().getId());
            Repository.INSTANCE.getSteps().addDocStepValueToDb(value);
        }
        additionalStepsValues.clear();
        // Следующая строка того же товара начнётся с собранного с учётом этой
        art.setSelectedQty(art.getSelectedQty() + art.getQty());
        // Runs after the collected update, for the cell actually stamped on the row.
        finishCellIfDone(art.getCell().getBarcode());
        // Строка открытой паллеты/короба уходит на сервер с её записью (CommitPalletOrBoxInteractor)
        if (getTaskSettings().getWriteRecordToWS() && DMSettings.WebUse && packs.getCurrent().isEmpty()) {
            new Thread(() -> {
                try {
                    doc.sendLogs();
                } catch (Exception e) {
                    runOnUiThread(() -> showDocError(e.getMessage()));
                }
            }).start();
        }
        SoundInstruments.Companion.getInstance().play(Enums.SoundType.ScannerOk);
        DMBaseFragment fragment = getCurrentFragment();
        // Lets the open serial-number screen refresh its item after the write.
        if (fragment instanceof DocEnterSNFragment) ((DocEnterSNFragment) fragment).updateSnItem();
        else if (fragment instanceof StepEnterSnFragment) ((StepEnterSnFragment) fragment).updateSnItem();
        // Печать этикетки записанной позиции по настройке шаблона
        Enums.PrintArt print = getTaskSettings().getPrintLabel();
        // OnlyDocRows prints only items in the task, that is, with a task quantity above zero.
        if (print == Enums.PrintArt.Always || (print == Enums.PrintArt.OnlyDocRows && art.getTaskQty() > 0)) {
            Bundle args = new Bundle();
            args.putBoolean(Constants.BUNDLE_FROM_DOC, true);
            args.putParcelable(Constants.BUNDLE_SELECTED_ART, art);
            setFragment(new FragmentPrint(), args, TAG_OTHER_FRAGMENT, false);
            // Makes the next showBaseStep keep the print screen and only reset the step.
            printShown = true;
        }
    }

    /** Задание ячейки собрано: по шаблону («ячейку полностью») ячейка закрывается, по настройке — выход из неё к шагу ячейки */
    private void finishCellIfDone(String cell) {
        // Returns early unless all hold: there is a task, the row has a cell, the document is not
        // EGAIS-opt, at least one of the two options is on, and the task lookup for the cell
        // returns no rows.
        if (!hasTask() || cell.isEmpty() || doc instanceof DocEgaisOpt || !(getTaskSettings().getDoFullyCell() || DMSettings.ExitFromCellOnFinish)
                || !Repository.INSTANCE.getTasks().getListByCell(currentTypeTask, doc.getOutID(), cell).isEmpty()) return;
        // The two actions are independent. Closing the cell depends on the template; leaving it
        // depends on the device setting and happens only when the finished cell is the current
        // one.
        if (getTaskSettings().getDoFullyCell()) Repository.INSTANCE.getTasks().finishCell(currentTypeTask, doc.getOutID(), cell);
        if (DMSettings.ExitFromCellOnFinish && cell.equals(currentCell.getBarcode())) currentCell = new Cell();
    }

    /** Шаг количества: ввод числа, пустое не принимается */
    private void showQtyDialog() {
        // With no item there is nothing to set a quantity for, so the base step is shown instead.
        if (currentSelectedArt == null) {
            showBaseStep();
            return;
        }
        DMInputTextDialog dialog = DMInputTextDialog.newInstance(getString(R.string.res_doc_enter_qty),
                currentSelectedArt.getArt().getName(), CommonExtKt.formatUI(currentSelectedArt.getQty()),
                getString(R.string.res_doc_ok), getString(R.string.res_doc_cancel), null,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The dialog rejects empty input and values below 0.001.
        dialog.setCanBeEmpty(false);
        dialog.setMinValue(0.001f);
        dialog.setOnDialogInputTextListener((text, tag) -> {
            // A comma is accepted as the decimal separator, so 2,5 becomes 2.5.
            currentSelectedArt.setQty(Float.parseFloat(text.trim().replace(',', '.')));
            commitStep();
        });
        // Cancel goes back one step; right after the item step this abandons the row.
        dialog.setNegativeButtonClick((d, w) -> previousStep());
        dialog.show(getSupportFragmentManager(), "DocEnterQty");
    }

    /** Пачка/паллета целиком: все позиции из задания или марок записываются в журнал */
    public void onPalletScan(BarcodeArgs barcodeArgs) {
        writePallet(barcodeArgs, false);
    }

    /** Частичная паллета: пишутся только ещё не собранные позиции */
    public void processPartialUPL(BarcodeArgs barcodeArgs) {
        writePallet(barcodeArgs, true);
    }

    private void writePallet(final BarcodeArgs barcodeArgs, final boolean onlyLost) {
        // Contents come from this document's offline data, with no server call.
        List<SelectedArt> arts = DocUtils.getPalletOrBoxArtsOffline(barcodeArgs.getBarcode(), doc.getOutID());
        if (barcodeArgs != null && barcodeArgs.isMarkingCode) for (SelectedArt art : arts) art.setKiz(barcodeArgs.kiz);
        runOnUiThread(() -> {
            if (arts.isEmpty()) {
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.UnknownBC);
                showDocError(getString(R.string.res_doc_art_not_found, barcodeArgs.getBarcode()));
                return;
            }
            // Паллета целиком сканируется в документе один раз
            if (!onlyLost && DocUtils.getPalletCountInLog(getTableLog(), barcodeArgs.getBarcode(), doc.getOutID()) > 0) {
                SoundInstruments.Companion.getInstance().play(Enums.SoundType.Error);
                showDocError(getString(R.string.res_barcode_already_exist));
                return;
            }
            for (SelectedArt art : arts) {
                art.setPallet(barcodeArgs.getBarcode());
                art.setPalletArt(true);
                // Each position gets its task quantity, or 1 when it has none.
                art.setQty(art.getTaskQty() > 0 ? art.getTaskQty() : 1f);
                // Partial mode skips positions whose stamp is already in the document log.
                if (onlyLost && SelectedArt.Companion.checkKizInLog(doc.getOutID(), art.getEgaisArt().getPdfBarcode()))
                    continue;
                currentSelectedArt = art;
                // Each position is written directly, without the task and limit checks of
                // checkTask.
                writeRow();
            }
            showBaseStep();
        });
    }

    /** Завершить документ: проверка расхождений по настройке шаблона, отправка или выгрузка */
    public void finishDoc() {
        // When commitBefore returns true, NewDocPack has taken over with finishDoc as the
        // callback, so finishing stops here for now.
        if (packs.commitBefore(this::finishDoc)) return;
        boolean incomplete = DocFilterFragment.Companion.hasDiscrepancy(doc, currentTypeTask);
        Enums.UnloadIncorrectDoc rule = doc.getTemplate().getOnUploadIncorrect();
        // Only NotAllow blocks an incomplete document; other rules ask a question that mentions
        // the incompleteness.
        if (incomplete && rule == Enums.UnloadIncorrectDoc.NotAllow) {
            SoundInstruments.Companion.getInstance().play(Enums.SoundType.Error);
            showDocError(getString(R.string.res_doc_incomplete_not_allowed));
            return;
        }
        AlertInstruments.Companion.getInstance().showDialogTwoBtns(this, null,
                getString(incomplete ? R.string.res_doc_incomplete_finish_question : R.string.res_doc_finish_question),
                null, null, (d, w) -> sendDoc(), null);
    }

    private void sendDoc() {
        AlertInstruments.Companion.getInstance().showProgressDialog(this, null, getString(R.string.res_doc_sending), () -> kotlin.Unit.INSTANCE);
        new Thread(() -> {
            String error = null;
            boolean ok = false;
            try {
                // A false result and an exception both count as failure; the exception message is
                // shown when there is one.
                ok = doc.finish();
            } catch (Exception e) {
                error = e.getMessage();
            }
            final boolean result = ok;
            final String message = error;
            runOnUiThread(() -> {
                AlertInstruments.Companion.getInstance().closeProgressDialog(this);
                if (result) {
                    AlertInstruments.Companion.getInstance().showToast(getString(R.string.res_doc_finished));
                    // RESULT_OK tells the opener, which used REQUEST_OPEN_DOC, that the document
                    // was finished.
                    setResult(RESULT_OK);
                    finish();
                } else showDocError(message != null ? message : getString(R.string.res_doc_not_sent));
            });
        }).start();
    }

    /** Групповая работа: периодически новые строки и собранное других устройств */
    private void startGroupWork() {
        // Group polling runs only for multi-device templates while the web service is on.
        if (!doc.getTemplate().isMultiDoc() || !DMSettings.WebUse) return;
        // The timeout is in seconds with a floor of 5: a template value of 2 gives 5000 ms, and 30
        // gives 30000 ms.
        final long timeout = Math.max(doc.getTemplate().getMultiDocTimeout(), 5) * 1000L;
        groupTask = () -> {
            new Thread(() -> {
                try {
                    if (!doc.loadGroupRows().isEmpty())
                        runOnUiThread(() -> { if (getCurrentFragment() != null) getCurrentFragment().updateContent(); });
                } catch (Exception e) {
                    // Failures are only printed; polling continues on the next tick.
                    e.printStackTrace();
                }
            }).start();
            // The next tick is scheduled without waiting for this tick's thread to finish.
            groupHandler.postDelayed(groupTask, timeout);
        };
        groupHandler.postDelayed(groupTask, timeout);
    }

    /** Выбор товара из списка (ChoiceArtsActivity) */
    public void choiceArt() {
        Intent intent = new Intent(this, ChoiceArtsActivity.class);
        // Asks the picker for an article-id selection.
        intent.putExtra("TypeSelectArt", Enums.TypeSelectArt.SelectArtID);
        startActivityForResult(intent, REQUEST_CHOICE_ART_DOC);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOICE_ART_DOC && resultCode == RESULT_OK && data != null) {
            Art art = data.getParcelableExtra(Constants.INTENT_ART);
            Barcode barcode = data.getParcelableExtra(Constants.INTENT_BARCODE);
            // Continues only for a confirmed result that has an article; the barcode is optional.
            if (art == null) return;
            // WaitArt is made current so that, once the item is selected, commitStep continues
            // from the item step.
            currentStep = findStep(Enums.DMDocState.WaitArt);
            SelectedArt selectedArt = new SelectedArt();
            selectedArt.setArt(art);
            if (barcode != null) selectedArt.setBarcode(barcode);
            ArrayList<SelectedArt> arts = new ArrayList<>();
            arts.add(selectedArt);
            // Takes the same path as a single scanned result, but with no barcode args, so no kiz
            // is attached.
            checkFindingArts(arts, null);
        }
    }

    /** Меню документа */
    public boolean onDocMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_toolbar_doc_add_art) choiceArt();
        else if (id == R.id.action_toolbar_doc_finish) finishDoc();
        else if (id == R.id.action_toolbar_doc_clear)
            AlertInstruments.Companion.getInstance().showDialogTwoBtns(this, null, getString(R.string.res_doc_clear_question),
                    null, null, (DialogInterface d, int w) -> {
                        // Clears the document log only after confirmation, then refreshes the
                        // screen shown.
                        doc.clearLog();
                        if (getCurrentFragment() != null) getCurrentFragment().updateContent();
                    }, null);
        else return false;
        // True tells the caller that the item was handled here.
        return true;
    }

    public void showDocError(String message) {
        AlertInstruments.Companion.getInstance().showError(getString(R.string.res_doc_error), message);
    }
}
