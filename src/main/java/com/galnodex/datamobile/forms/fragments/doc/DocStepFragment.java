package com.galnodex.datamobile.forms.fragments.doc;

import com.galnodex.datamobile.common.elements.DMBaseFragment;
import com.galnodex.datamobile.common.obj.BarcodeArgs;
import com.galnodex.datamobile.common.obj.Doc;
import com.galnodex.datamobile.common.obj.template_settings.TaskSettings;
import com.galnodex.datamobile.forms.activities.NewDocActivity;

/**
 * Основа фрагментов шагов документа: доступ к NewDocActivity, документу и настройкам его стороны;
 * завершение шага передаёт управление активности.
 */
public abstract class DocStepFragment extends DMBaseFragment {

    public NewDocActivity getDocActivity() {
        return (NewDocActivity) getActivity();
    }

    public Doc getDoc() {
        return getDocActivity().getDoc();
    }

    public TaskSettings getTaskSettings() {
        return getDocActivity().getTaskSettings();
    }

    /** Шаг выполнен: следующий шаг или запись строки */
    public void commitStep() {
        getDocActivity().commitStep();
    }

    @Override
    public void onBarcodeScanned(BarcodeArgs args) {
        onBarcodeScanned(args, false);
    }

    /** Скан на шаге: по умолчанию обрабатывается как на базовом шаге (ячейка / товар) */
    public void onBarcodeScanned(BarcodeArgs barcodeArgs, boolean isPalletArt) {
        getDocActivity().processBarcode(barcodeArgs, isPalletArt);
    }

    /** Назад на шаге — к предыдущему шагу */
    @Override
    public boolean onBackPressed() {
        getDocActivity().previousStep();
        return true;
    }
}
