/*
 * Keeps the views of the SN entry layout in step with EnterSnViewModel. Seven MutableLiveData
 * fields of the view model are registered under local ids 0 to 6, and a change to one sets its bit
 * in mDirtyFlags. Setting the view model sets bit 0x80, and invalidateAll sets bit 0x100.
 * executeBindings takes and clears those bits, re-reads only the expressions whose mask matches,
 * then writes the results into the views. Two inverse listeners copy text typed into the two edit
 * fields back into their LiveData, and a click on the OK button reaches viewModel.commitStep
 * through mCallback5.
 */
package com.galnodex.datamobile.databinding;

import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galnodex.datamobile.R;

public class FragmentEnterSnStepBindingImpl extends FragmentEnterSnStepBinding implements com.galnodex.datamobile.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no binding expression get the fixed slots 10 to 12 in the
        // bindings array, after the expression-bound views in slots 0 to 9.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.imgbtnDocSNsCalendar, 10);
        sViewsWithIds.put(R.id.tvDocSNsState, 11);
        sViewsWithIds.put(R.id.fbDocSNsCancel, 12);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * These are unnamed views at slots 0 to 2. The visibility of slot 1 follows currentVisibility,
     * and slot 2 shows the wait text from snStepSettings.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    // Inverse Binding Event Handlers
    private InverseBindingListener editSecondSNandroidTextAttrChanged = new InverseBindingListener() {
        // Runs on every text change in editSecondSN and writes the text into viewModel.secondSn.
        // When there is no view model or its LiveData is null, the typed text is not stored
        // anywhere.
        @Override
        public void onChange() {
            // Inverse of viewModel.secondSn.getValue()
            //         is viewModel.getSecondSn().setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(editSecondSN);
            // localize variables for thread safety
            // viewModel
            com.galnodex.datamobile.mvvm.sn.viemodel.EnterSnViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getSecondSn()
            android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSecondSn = null;
            // viewModel != null
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // viewModel.getSecondSn()
                viewModelSecondSn = viewModel.getSecondSn();
                // viewModel.getSecondSn() != null
                boolean viewModelSecondSnJavaLangObjectNull = false;
                viewModelSecondSnJavaLangObjectNull = (viewModelSecondSn) != (null);
                if (viewModelSecondSnJavaLangObjectNull) {




                    // Setting the value sets flag 0x8 and triggers a rebind that writes the same
                    // text back; TextViewBindingAdapter.setText skips text that has not changed,
                    // so the loop stops there.
                    viewModelSecondSn.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    private InverseBindingListener etSnStepCurrentSnandroidTextAttrChanged = new InverseBindingListener() {
        // Works the same as the listener above, but for etSnStepCurrentSn and viewModel.currentSn.
        @Override
        public void onChange() {
            // Inverse of viewModel.currentSn.getValue()
            //         is viewModel.getCurrentSn().setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(etSnStepCurrentSn);
            // localize variables for thread safety
            // viewModel
            com.galnodex.datamobile.mvvm.sn.viemodel.EnterSnViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.getCurrentSn()
            android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelCurrentSn = null;
            // viewModel != null
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                // viewModel.getCurrentSn()
                viewModelCurrentSn = viewModel.getCurrentSn();
                // viewModel.getCurrentSn() != null
                boolean viewModelCurrentSnJavaLangObjectNull = false;
                viewModelCurrentSnJavaLangObjectNull = (viewModelCurrentSn) != (null);
                if (viewModelCurrentSnJavaLangObjectNull) {




                    viewModelCurrentSn.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * One bit for each entry in the flag mapping at the end of the class. It starts with every bit
     * set, and the constructor's invalidateAll narrows it to 0x100.
     */
    private long mDirtyFlags = -1;

    public FragmentEnterSnStepBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the size of the bindings array (slots 0 to 12), which is filled from the root
        // view's binding tags and from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentEnterSnStepBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 7 is the number of watched LiveData fields, local ids 0 to 6, as dispatched in
        // onFieldChange.
        super(bindingComponent, root, 7
            , (com.galnodex.dmelements.views.DMEditText) bindings[5]
            , (com.galnodex.dmelements.views.DMEditText) bindings[4]
            , (android.support.design.widget.FloatingActionButton) bindings[12]
            , (android.support.design.widget.FloatingActionButton) bindings[8]
            , (android.widget.ImageButton) bindings[10]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.support.v7.widget.RecyclerView) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[11]
            );
        // The tags that marked bound views during mapBindings are cleared once each view is
        // resolved.
        this.editSecondSN.setTag(null);
        this.etSnStepCurrentSn.setTag(null);
        this.fbDocSNsOK.setTag(null);
        this.llDocSNOnTask.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.progressContainer.setTag(null);
        this.rvTaskSn.setTag(null);
        this.tvAdditionalArtInfo.setTag(null);
        setRootTag(root);
        // listeners
        mCallback5 = new com.galnodex.datamobile.generated.callback.OnClickListener(this, 1);
        // Schedules the first full binding pass, which also installs the text watchers and the
        // click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only the 0x100 bit is set, but every mask tested in executeBindings includes it,
                // so a full invalidate re-evaluates every expression.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true while any flag is set; this binding has no included child bindings to
            // check.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 3 is the variable id this binding uses for viewModel, the same id passed to
        // notifyPropertyChanged in setViewModel. Any other id is reported as not set.
        if (3 == variableId) {
            setViewModel((com.galnodex.datamobile.mvvm.sn.viemodel.EnterSnViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.galnodex.datamobile.mvvm.sn.viemodel.EnterSnViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Every expression mask includes 0x80, so a new view model causes all values to be
            // re-read and every LiveData registration to be redone against the new instance.
            mDirtyFlags |= 0x80L;
        }
        // Tells observers of the @Bindable viewModel property that it was replaced.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id that executeBindings gave to updateLiveDataRegistration.
        // Returning true makes ViewDataBinding schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSnData((android.arch.lifecycle.MutableLiveData<java.util.List<com.galnodex.datamobile.common.obj.DMSn>>) object, fieldId);
            case 1 :
                return onChangeViewModelEmptyVisibility((android.arch.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelSecondSnVisibility((android.arch.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelSecondSn((android.arch.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelCurrentVisibility((android.arch.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 5 :
                return onChangeViewModelSnStepSettings((android.arch.lifecycle.MutableLiveData<com.galnodex.datamobile.mvvm.sn.step.SnStepSettings>) object, fieldId);
            case 6 :
                return onChangeViewModelCurrentSn((android.arch.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        // An unknown id changes nothing and causes no rebind.
        return false;
    }
    /**
     * fieldId 0 means the whole LiveData value changed. Each handler here sets its own bit from
     * the flag mapping: 0x1 for snData here, then 0x2 to 0x40 for the other six.
     */
    private boolean onChangeViewModelSnData(android.arch.lifecycle.MutableLiveData<java.util.List<com.galnodex.datamobile.common.obj.DMSn>> ViewModelSnData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelEmptyVisibility(android.arch.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelEmptyVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSecondSnVisibility(android.arch.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelSecondSnVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSecondSn(android.arch.lifecycle.MutableLiveData<java.lang.String> ViewModelSecondSn, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCurrentVisibility(android.arch.lifecycle.MutableLiveData<java.lang.Integer> ViewModelCurrentVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSnStepSettings(android.arch.lifecycle.MutableLiveData<com.galnodex.datamobile.mvvm.sn.step.SnStepSettings> ViewModelSnStepSettings, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCurrentSn(android.arch.lifecycle.MutableLiveData<java.lang.String> ViewModelCurrentSn, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock, so a change that arrives while this
        // pass runs sets fresh bits for the next pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field variables
        java.lang.String viewModelSecondSnGetValue = null;
        android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelSecondSn = null;
        java.util.List<com.galnodex.datamobile.common.obj.DMSn> viewModelSnDataGetValue = null;
        com.galnodex.datamobile.mvvm.sn.viemodel.EnterSnViewModel viewModel = mViewModel;
        com.galnodex.datamobile.mvvm.sn.step.SnStepSettings viewModelSnStepSettingsGetValue = null;
        android.arch.lifecycle.MutableLiveData<java.lang.Integer> viewModelCurrentVisibility = null;
        int safeUnboxViewModelCurrentVisibilityGetValue = 0;
        java.lang.String viewModelSnStepSettingsGetWaitSnString = null;
        int viewModelSecondSnVisibilityGetValueViewVISIBLEViewGONE = 0;
        int viewModelCurrentVisibilityGetValueViewGONEViewVISIBLEViewGONE = 0;
        com.galnodex.datamobile.mvvm.sn.SnStepAdapter viewModelAdapter = null;
        android.arch.lifecycle.MutableLiveData<java.lang.String> viewModelCurrentSn = null;
        boolean safeUnboxViewModelEmptyVisibilityGetValue = false;
        java.lang.String viewModelCurrentSnGetValue = null;
        boolean viewModelCurrentVisibilityGetValueViewGONE = false;
        android.arch.lifecycle.MutableLiveData<com.galnodex.datamobile.mvvm.sn.step.SnStepSettings> viewModelSnStepSettings = null;
        android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSecondSnVisibility = null;
        java.lang.Boolean viewModelSecondSnVisibilityGetValue = null;
        android.arch.lifecycle.MutableLiveData<java.util.List<com.galnodex.datamobile.common.obj.DMSn>> viewModelSnData = null;
        java.lang.Integer viewModelCurrentVisibilityGetValue = null;
        java.lang.Boolean viewModelEmptyVisibilityGetValue = null;
        android.text.Spanned viewModelBindAdditionalInfo = null;
        android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelEmptyVisibility = null;

        // Each block's mask is its own LiveData bit plus 0x80 (view model replaced) plus 0x100
        // (full invalidate). For example, 0x188 is 0x100, 0x80 and 0x8 for secondSn, and 0x1ff is
        // the union of all these bits.
        if ((dirtyFlags & 0x1ffL) != 0) {

                // read viewModel.secondSn.getValue()
                if ((dirtyFlags & 0x188L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getSecondSn()
                        viewModelSecondSn = viewModel.getSecondSn();
                    }
                    // Attaches the observer to whichever LiveData the current view model returns.
                    // Passing null when there is no view model drops the earlier registration
                    // under id 3.
                    updateLiveDataRegistration(3, viewModelSecondSn);


                    if (viewModelSecondSn != null) {
                        // read viewModel.secondSn.getValue()
                        viewModelSecondSnGetValue = viewModelSecondSn.getValue();
                    }
                }
                // read viewModel.snData.getValue()
                if ((dirtyFlags & 0x181L) != 0) {

                    // getAdapter is not a LiveData, so it is re-read only when snData, the view
                    // model or everything is invalidated.
                    if (viewModel != null) {
                        // read viewModel.getSnData()
                        viewModelSnData = viewModel.getSnData();
                        // read viewModel.getAdapter()
                        viewModelAdapter = viewModel.getAdapter();
                    }
                    updateLiveDataRegistration(0, viewModelSnData);


                    if (viewModelSnData != null) {
                        // read viewModel.snData.getValue()
                        viewModelSnDataGetValue = viewModelSnData.getValue();
                    }
                }
                // read viewModel.currentSn.getValue()
                if ((dirtyFlags & 0x1c0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getCurrentSn()
                        viewModelCurrentSn = viewModel.getCurrentSn();
                    }
                    updateLiveDataRegistration(6, viewModelCurrentSn);


                    if (viewModelCurrentSn != null) {
                        // read viewModel.currentSn.getValue()
                        viewModelCurrentSnGetValue = viewModelCurrentSn.getValue();
                    }
                }
                // read viewModel.bindAdditionalInfo()
                if ((dirtyFlags & 0x180L) != 0) {

                        // bindAdditionalInfo is a plain method with no observed field, so it is
                        // re-evaluated only on mask 0x180, meaning a new view model or a full
                        // invalidate.
                        if (viewModel != null) {
                            // read viewModel.bindAdditionalInfo()
                            viewModelBindAdditionalInfo = viewModel.bindAdditionalInfo();
                        }
                }
                // read viewModel.emptyVisibility.getValue()
                if ((dirtyFlags & 0x182L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getEmptyVisibility()
                        viewModelEmptyVisibility = viewModel.getEmptyVisibility();
                    }
                    updateLiveDataRegistration(1, viewModelEmptyVisibility);


                    // A null value, whether from a missing view model, LiveData or value, unboxes
                    // to false just below.
                    if (viewModelEmptyVisibility != null) {
                        // read viewModel.emptyVisibility.getValue()
                        viewModelEmptyVisibilityGetValue = viewModelEmptyVisibility.getValue();
                    }


                    // read safeUnbox(viewModel.emptyVisibility.getValue())
                    safeUnboxViewModelEmptyVisibilityGetValue = ViewDataBinding.safeUnbox(viewModelEmptyVisibilityGetValue);
                }
                // read viewModel.secondSnVisibility.getValue()
                if ((dirtyFlags & 0x184L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getSecondSnVisibility()
                        viewModelSecondSnVisibility = viewModel.getSecondSnVisibility();
                    }
                    updateLiveDataRegistration(2, viewModelSecondSnVisibility);


                    if (viewModelSecondSnVisibility != null) {
                        // read viewModel.secondSnVisibility.getValue()
                        viewModelSecondSnVisibilityGetValue = viewModelSecondSnVisibility.getValue();
                    }

                    // A null Boolean unboxes to false, so editSecondSN stays GONE until
                    // secondSnVisibility holds true.
                    boolean safeUnboxViewModelSecondSnVisibilityGetValue = ViewDataBinding.safeUnbox(viewModelSecondSnVisibilityGetValue);
                    if ((dirtyFlags & 0x184L) != 0) {
                        if (safeUnboxViewModelSecondSnVisibilityGetValue) {
                            dirtyFlags |= 0x400L;
                        }
                        else {
                            dirtyFlags |= 0x200L;
                        }
                    }

                    // read (viewModel.secondSnVisibility.getValue()) ? (View.VISIBLE) : (View.GONE)
                    viewModelSecondSnVisibilityGetValueViewVISIBLEViewGONE = safeUnboxViewModelSecondSnVisibilityGetValue ? View.VISIBLE : View.GONE;
                }
                // read viewModel.currentVisibility.getValue()
                if ((dirtyFlags & 0x190L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getCurrentVisibility()
                        viewModelCurrentVisibility = viewModel.getCurrentVisibility();
                    }
                    updateLiveDataRegistration(4, viewModelCurrentVisibility);


                    if (viewModelCurrentVisibility != null) {
                        // read viewModel.currentVisibility.getValue()
                        viewModelCurrentVisibilityGetValue = viewModelCurrentVisibility.getValue();
                    }

                    // A null Integer unboxes to 0, which equals View.VISIBLE. With no value, the
                    // view at slot 1 is visible and the progress container is gone. A value of
                    // View.GONE (8) hides slot 1 and shows the progress container.
                    safeUnboxViewModelCurrentVisibilityGetValue = ViewDataBinding.safeUnbox(viewModelCurrentVisibilityGetValue);

                    // read viewModel.currentVisibility.getValue() == View.GONE
                    viewModelCurrentVisibilityGetValueViewGONE = safeUnboxViewModelCurrentVisibilityGetValue == View.GONE;
                    if ((dirtyFlags & 0x190L) != 0) {
                        if (viewModelCurrentVisibilityGetValueViewGONE) {
                            dirtyFlags |= 0x1000L;
                        }
                        else {
                            dirtyFlags |= 0x800L;
                        }
                    }

                    // the progress container is shown only while the current-SN block is gone
                    viewModelCurrentVisibilityGetValueViewGONEViewVISIBLEViewGONE = viewModelCurrentVisibilityGetValueViewGONE ? View.VISIBLE : View.GONE;
                }
                // read viewModel.snStepSettings.getValue()
                if ((dirtyFlags & 0x1a0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.getSnStepSettings()
                        viewModelSnStepSettings = viewModel.getSnStepSettings();
                    }
                    updateLiveDataRegistration(5, viewModelSnStepSettings);


                    if (viewModelSnStepSettings != null) {
                        // read viewModel.snStepSettings.getValue()
                        viewModelSnStepSettingsGetValue = viewModelSnStepSettings.getValue();
                    }


                    // The wait text stays null, which clears the text of mboundView2, when either
                    // the LiveData or its value is null.
                    if (viewModelSnStepSettingsGetValue != null) {
                        // read viewModel.snStepSettings.getValue().waitSnString
                        viewModelSnStepSettingsGetWaitSnString = viewModelSnStepSettingsGetValue.getWaitSnString();
                    }
                }
        }
        // Each write below is guarded by the same mask used to read its value, so a view is
        // touched only when one of its inputs changed.
        if ((dirtyFlags & 0x188L) != 0) {

            TextViewBindingAdapter.setText(this.editSecondSN, viewModelSecondSnGetValue);
        }
        if ((dirtyFlags & 0x184L) != 0) {

            // Uses the VISIBLE or GONE constant computed above, not the Boolean itself.
            this.editSecondSN.setVisibility(viewModelSecondSnVisibilityGetValueViewVISIBLEViewGONE);
        }
        // Only a full invalidate (0x100) installs the text watchers and the OK click listener, so
        // they are attached once and not on every value change.
        if ((dirtyFlags & 0x100L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.editSecondSN, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, editSecondSNandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.etSnStepCurrentSn, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, etSnStepCurrentSnandroidTextAttrChanged);
            this.fbDocSNsOK.setOnClickListener(mCallback5);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {

            TextViewBindingAdapter.setText(this.etSnStepCurrentSn, viewModelCurrentSnGetValue);
        }
        if ((dirtyFlags & 0x182L) != 0) {

            // A static helper on EnterSnViewModel sets the visibility of llDocSNOnTask from the
            // unboxed boolean.
            com.galnodex.datamobile.mvvm.sn.viemodel.EnterSnViewModel.setVisibility(this.llDocSNOnTask, safeUnboxViewModelEmptyVisibilityGetValue);
        }
        if ((dirtyFlags & 0x190L) != 0) {

            // The Integer from currentVisibility is used directly as a View visibility constant.
            this.mboundView1.setVisibility(safeUnboxViewModelCurrentVisibilityGetValue);
            this.progressContainer.setVisibility(viewModelCurrentVisibilityGetValueViewGONEViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView2, viewModelSnStepSettingsGetWaitSnString);
        }
        if ((dirtyFlags & 0x181L) != 0) {

            // Passes the list and the adapter to a static helper on EnterSnViewModel; both are
            // null when there is no view model.
            com.galnodex.datamobile.mvvm.sn.viemodel.EnterSnViewModel.setAdapterToRecycler(this.rvTaskSn, viewModelSnDataGetValue, viewModelAdapter);
        }
        if ((dirtyFlags & 0x180L) != 0) {

            // The value is a Spanned, so any styling that bindAdditionalInfo returns is kept in
            // the text view.
            TextViewBindingAdapter.setText(this.tvAdditionalArtInfo, viewModelBindAdditionalInfo);
        }
    }
    /**
     * Click callback for fbDocSNsOK, created in the constructor with source id 1.
     */
    private final com.galnodex.datamobile.generated.callback.OnClickListener mCallback5;
    /**
     * There is only one click callback, so sourceId is not checked. Without a view model the click
     * does nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.galnodex.datamobile.mvvm.sn.viemodel.EnterSnViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.commitStep();
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.snData
        flag 1 (0x2L): viewModel.emptyVisibility
        flag 2 (0x4L): viewModel.secondSnVisibility
        flag 3 (0x8L): viewModel.secondSn
        flag 4 (0x10L): viewModel.currentVisibility
        flag 5 (0x20L): viewModel.snStepSettings
        flag 6 (0x40L): viewModel.currentSn
        flag 7 (0x80L): viewModel
        flag 8 (0x100L): null
        flag 9 (0x200L): viewModel.secondSnVisibility.getValue() false
        flag 10 (0x400L): viewModel.secondSnVisibility.getValue() true
        flag 11 (0x800L): viewModel.currentVisibility.getValue() != View.GONE
        flag 12 (0x1000L): viewModel.currentVisibility.getValue() == View.GONE
    flag mapping end*/
}
