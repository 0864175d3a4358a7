/*
 * A hand-written data binding for the document-view settings layout. setDocView (or setVariable)
 * stores a DocView and marks the binding dirty, and requestRebind leads to executeBindings.
 * executeBindings reads 29 flags from the DocView and sets the switch at the same index. A dirty
 * flag guarded by the binding's monitor records whether a pass is pending. onFieldChange always
 * returns false, so changes inside a DocView are not picked up; only setDocView or invalidateAll
 * refreshes the switches.
 */
package com.galnodex.datamobile.databinding;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.obj.DocView;
import com.galnodex.dmelements.views.DMSwitchView;

/**
 * Binding of fragment_settings_doc_view (variable docView): shows the DocView flags in the
 * switches. The switches are set without their listeners, so binding saves nothing.
 */
public class FragmentSettingsDocViewBinding extends android.databinding.ViewDataBinding {

    /**
     * Switch ids in the same order as the values array in executeBindings. Index i here pairs with
     * index i there, so a new flag must be added at the same position in both, or switches show
     * the wrong values.
     */
    private static final int[] SWITCHES = {
            R.id.dmswSettingsTemplateSumOfAll, R.id.dmswSettingsTemplateName, R.id.dmswSettingsTemplateBarcode,
            R.id.dmswSettingsTemplateTaskSelected, R.id.dmswSettingsTemplateLimit, R.id.dmswSettingsTemplatePrice,
            R.id.dmswSettingsTemplateSumOfRows, R.id.dmswSettingsTemplateLostSelect, R.id.dmswSettingsTemplateSN,
            R.id.dmswSettingsTemplateCell, R.id.dmswSettingsTemplatePack, R.id.dmswSettingsTemplateLogRowsCount,
            R.id.dmswSettingsTemplateAttr1, R.id.dmswSettingsTemplateAttr2, R.id.dmswSettingsTemplateAttr3,
            R.id.dmswSettingsTemplateAttr4, R.id.dmswSettingsTemplateAttr5, R.id.dmswSettingsTemplateAttr6,
            R.id.dmswSettingsTemplateAttr7, R.id.dmswSettingsTemplateAttr8, R.id.dmswSettingsTemplateAttr9,
            R.id.dmswSettingsTemplateAttr10, R.id.dmswSettingsTemplateComment, R.id.dmswSettingsTemplateEgaisManufacturer,
            R.id.dmswSettingsTemplateEgaisImporter, R.id.dmswSettingsTemplateEgaisAlcocode,
            R.id.dmswSettingsTemplateEgaisPercentAlco, R.id.dmswSettingsTemplateEgaisCapacity,
            R.id.dmswSettingsTemplateEgaisTypeAlco};

    @Nullable
    private DocView mDocView;
    /**
     * Starts true so that a binding pass is pending from the start. It is read and written only
     * inside synchronized(this).
     */
    private boolean mDirty = true;

    public FragmentSettingsDocViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Marks the binding dirty and asks for the first binding pass.
        invalidateAll();
    }

    @NonNull
    public static FragmentSettingsDocViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflated without attaching so the view is added to root by hand, and only when
        // attachToRoot is set and root is non-null.
        View view = inflater.inflate(R.layout.fragment_settings_doc_view, root, false);
        if (attachToRoot && root != null)
            root.addView(view);
        return new FragmentSettingsDocViewBinding(null, view);
    }

    /**
     * Any DocView, or null, triggers a full pass. With null, the switches keep their current
     * state.
     */
    public void setDocView(@Nullable DocView docView) {
        mDocView = docView;
        invalidateAll();
    }

    @Nullable
    public DocView getDocView() {
        return mDocView;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirty;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any non-DocView, including null, is rejected without looking at variableId, so null can
        // be set only through setDocView.
        if (!(variable instanceof DocView)) return false;
        setDocView((DocView) variable);
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared before the flags are read, so an invalidateAll during the pass marks the
            // binding dirty again and is not lost.
            mDirty = false;
        }
        DocView d = mDocView;
        if (d == null) return;
        // safeUnbox turns any null entry into false. For example, a null isShowPrice() leaves the
        // price switch unchecked.
        Boolean[] values = {d.isShowSumOfAll(), d.isShowArtName(), d.isShowBarcode(), d.isShowTaskSelected(),
                d.isShowLimit(), d.isShowPrice(), d.isShowSumOfRows(), d.isShowLostSelect(), d.isShowSN(),
                d.isShowCell(), d.isShowPack(), d.isShowLogRowsCount(), d.isShowAttr1(), d.isShowAttr2(),
                d.isShowAttr3(), d.isShowAttr4(), d.isShowAttr5(), d.isShowAttr6(), d.isShowAttr7(),
                d.isShowAttr8(), d.isShowAttr9(), d.isShowAttr10(), d.isShowTaskComment(),
                d.isShowEgaisManufacter(), d.isShowEgaisImporter(), d.isShowEgaisAlcocode(),
                d.isShowEgaisPercentAlco(), d.isShowEgaisCapacity(), d.isShowEgaisTypeAlco()};
        for (int i = 0; i < SWITCHES.length; i++) {
            // Looked up by id on each pass. An id absent from the inflated layout gives null, and
            // that flag is skipped.
            DMSwitchView sw = getRoot().findViewById(SWITCHES[i]);
            if (sw != null) sw.setCheckedWithoutListener(safeUnbox(values[i]));
        }
    }
}
