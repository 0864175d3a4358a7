/*
 * Binds the SaaS settings fragment layout to a SettingsSaasViewModel, keeping a merchant id field,
 * its label, a container, a progress bar and an on/off switch in step with the view model's
 * LiveData values. Each LiveData change, view model swap or full invalidation sets a bit in
 * mDirtyFlags and asks for a rebind, and executeBindings later reads only the values whose bits
 * are set and pushes them into the views. The switch is two-way: toggling it writes the new
 * checked state back into the view model's saasIsChecked LiveData through an inverse binding
 * listener. The static inflate and bind methods are the entry points, and bind only accepts a root
 * view carrying this layout's tag.
 */
package com.galnodex.datamobile.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.forms.fragments.settings.saas.SettingsSaasViewModel;

public class FragmentSaasSettingsBinding extends android.databinding.ViewDataBinding  {

    /**
     * Both stay null because the layout has no included layouts and all six views are reached
     * through their binding tags rather than by id.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    public final android.widget.EditText etMerchantId;
    /**
     * Swapped only through setViewModel, which also marks bit 0x10 so every expression gets
     * re-read on the next pass.
     */
    @Nullable
    private SettingsSaasViewModel mViewModel;
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView1;
    @NonNull
    public final android.widget.TextView merchantIdLabel;
    @NonNull
    public final android.widget.ProgressBar saasWaitingBar;
    @NonNull
    public final android.widget.Switch svSaasState;
    // Inverse Binding Event Handlers
    private android.databinding.InverseBindingListener svSaasStateandroidCheckedAttrChanged = new android.databinding.InverseBindingListener() {
        // Runs when the switch's checked state changes and copies it into viewModel.saasIsChecked;
        // if the view model or that LiveData is null the new state is dropped. Setting the
        // LiveData notifies its observers, which in turn mark bit 0x2 here through onFieldChange.
        @Override
        public void onChange() {
            // Inverse of viewModel.saasIsChecked.getValue()
            boolean svSaas = svSaasState.isChecked();
            // viewModel
            SettingsSaasViewModel viewModel = mViewModel;
            // viewModel.saasIsChecked != null
            boolean viewModelSaasIsCheckedJavaLangObjectNull = false;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.saasIsChecked
            android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSaasIsCheckedGetValue = null;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {



                viewModelSaasIsCheckedGetValue = viewModel.getSaasIsChecked();

                viewModelSaasIsCheckedJavaLangObjectNull = (viewModelSaasIsCheckedGetValue) != (null);
                if (viewModelSaasIsCheckedJavaLangObjectNull) {




                    viewModelSaasIsCheckedGetValue.setValue(((boolean) (svSaas)));
                }
            }
        }
    };
    // State Field Declarations
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * The 4 passed to the base class is the number of observed LiveData slots (local field ids 0
     * to 3), and the 6 is the number of tagged views in the layout.
     */
    public FragmentSaasSettingsBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 4);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.etMerchantId = (android.widget.EditText) bindings[4];
        // Each view's binding tag is cleared once it has been mapped, and setRootTag then links
        // the root view to this binding.
        this.etMerchantId.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.support.constraint.ConstraintLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.merchantIdLabel = (android.widget.TextView) bindings[3];
        this.merchantIdLabel.setTag(null);
        this.saasWaitingBar = (android.widget.ProgressBar) bindings[5];
        this.saasWaitingBar.setTag(null);
        this.svSaasState = (android.widget.Switch) bindings[2];
        this.svSaasState.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with the single full-rebind bit so the first
        // executeBindings sets every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Bit 0x20 is included in every mask checked in executeBindings, so it forces all views to
        // be refreshed.
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit, whether from a LiveData change, a new view model or invalidateAll, means a
        // binding pass is still owed.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the id of the viewModel variable
        if (1 == variableId) {
            setViewModel((SettingsSaasViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable SettingsSaasViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public SettingsSaasViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Maps each observed LiveData slot to its dirty bit: 0 showWaiting (0x1), 1 saasIsChecked
        // (0x2), 2 containerVisibilityState (0x4), 3 settingsVisibility (0x8). Returning true lets
        // the base class schedule a rebind; an unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelShowWaiting((android.arch.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 1 :
                return onChangeViewModelSaasIsChecked((android.arch.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelContainerVisibilityState((android.arch.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 3 :
                return onChangeViewModelSettingsVisibility((android.arch.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    /**
     * Only a whole-value change (field id 0) marks the bit; the other three handlers below follow
     * the same rule for their own bits.
     */
    private boolean onChangeViewModelShowWaiting(android.arch.lifecycle.MutableLiveData<java.lang.Integer> ViewModelShowWaiting, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSaasIsChecked(android.arch.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelSaasIsChecked, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelContainerVisibilityState(android.arch.lifecycle.MutableLiveData<java.lang.Integer> ViewModelContainerVisibilityState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSettingsVisibility(android.arch.lifecycle.MutableLiveData<java.lang.Integer> ViewModelSettingsVisibility, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock so a change arriving during this pass
        // sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelShowWaitingGetValueInt = 0;
        android.arch.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSaasIsChecked = null;
        android.widget.CompoundButton.OnCheckedChangeListener viewModelSaveSaasEnabled = null;
        int viewModelContainerVisibilityStateGetValueInt = 0;
        boolean viewModelSaasIsCheckedGetValue = false;
        android.arch.lifecycle.MutableLiveData<java.lang.Integer> viewModelShowWaiting = null;
        android.arch.lifecycle.MutableLiveData<java.lang.Integer> viewModelContainerVisibilityState = null;
        int viewModelSettingsVisibilityGetValueInt = 0;
        com.galnodex.datamobile.forms.fragments.settings.saas.SettingsSaasViewModel viewModel = mViewModel;
        android.arch.lifecycle.MutableLiveData<java.lang.Integer> viewModelSettingsVisibility = null;

        // 0x3f covers all six bits; with no bit set, nothing is read or written.
        if ((dirtyFlags & 0x3fL) != 0) {


            // Each block's mask is its own LiveData bit plus 0x30 (new view model or full
            // invalidation). For example, if only showWaiting changed, dirtyFlags is 0x1, so only
            // the 0x31 block matches and only the progress bar's visibility is updated.
            if ((dirtyFlags & 0x31L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.showWaiting
                        viewModelShowWaiting = viewModel.getShowWaiting();
                    }
                    // Re-registers slot 0 on the LiveData just read, so a replaced view model
                    // moves the observer to its new LiveData; with a null view model this passes
                    // null and leaves the slot without a LiveData.
                    updateLiveDataRegistration(0, viewModelShowWaiting);

                if (viewModelShowWaiting != null) {
                    // read viewModel.showWaiting.getValue()
                    viewModelShowWaitingGetValueInt = android.databinding.ViewDataBinding.safeUnbox(viewModelShowWaiting.getValue());
                }
            }
            if ((dirtyFlags & 0x32L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.saasIsChecked
                        viewModelSaasIsChecked = viewModel.getSaasIsChecked();
                    }
                    updateLiveDataRegistration(1, viewModelSaasIsChecked);

                if (viewModelSaasIsChecked != null) {
                    // read viewModel.saasIsChecked.getValue()
                    viewModelSaasIsCheckedGetValue = android.databinding.ViewDataBinding.safeUnbox(viewModelSaasIsChecked.getValue());
                }
            }
            if ((dirtyFlags & 0x34L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.containerVisibilityState
                        viewModelContainerVisibilityState = viewModel.getContainerVisibilityState();
                    }
                    updateLiveDataRegistration(2, viewModelContainerVisibilityState);

                if (viewModelContainerVisibilityState != null) {
                    // read viewModel.containerVisibilityState.getValue()
                    viewModelContainerVisibilityStateGetValueInt = android.databinding.ViewDataBinding.safeUnbox(viewModelContainerVisibilityState.getValue());
                }
            }
            // The check-changed listener is not LiveData, so it is read only when the view model
            // is set or everything is invalidated.
            if ((dirtyFlags & 0x30L) != 0) {



                    if (viewModel != null) {
                        // read viewModel.saveSaasEnabled
                        viewModelSaveSaasEnabled = viewModel.getSaveSaasEnabled();
                    }
            }
            if ((dirtyFlags & 0x38L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.settingsVisibility
                        viewModelSettingsVisibility = viewModel.getSettingsVisibility();
                    }
                    updateLiveDataRegistration(3, viewModelSettingsVisibility);

                if (viewModelSettingsVisibility != null) {
                    // read viewModel.settingsVisibility.getValue()
                    viewModelSettingsVisibilityGetValueInt = android.databinding.ViewDataBinding.safeUnbox(viewModelSettingsVisibility.getValue());
                }
            }
        }
        // The merchant id field and its label share one visibility value taken from
        // settingsVisibility.
        if ((dirtyFlags & 0x38L) != 0) {

            this.etMerchantId.setVisibility(viewModelSettingsVisibilityGetValueInt);
            this.merchantIdLabel.setVisibility(viewModelSettingsVisibilityGetValueInt);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            this.mboundView1.setVisibility(viewModelContainerVisibilityStateGetValueInt);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            this.saasWaitingBar.setVisibility(viewModelShowWaitingGetValueInt);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.svSaasState, viewModelSaasIsCheckedGetValue);
        }
        if ((dirtyFlags & 0x30L) != 0) {

            // Installs the view model's listener and the inverse listener together on the switch,
            // so a toggle both reaches the view model's handler and updates saasIsChecked; a null
            // view model installs a null listener from the view model.
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.svSaasState, (android.widget.CompoundButton.OnCheckedChangeListener)viewModelSaveSaasEnabled, (android.databinding.InverseBindingListener)svSaasStateandroidCheckedAttrChanged);
        }
    }

    @NonNull
    public static FragmentSaasSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentSaasSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Goes through DataBindingUtil, which inflates the layout and creates this binding for its
        // root.
        return (FragmentSaasSettingsBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_saas_settings, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static FragmentSaasSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentSaasSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and without attaching, then binds the resulting root view
        // directly.
        return bind(inflater.inflate(R.layout.fragment_saas_settings, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentSaasSettingsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentSaasSettingsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The layout processing tags the root view with this string; any other view, including one
        // from a different layout, is rejected with an exception instead of being mapped wrongly.
        if (!"layout/fragment_saas_settings_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentSaasSettingsBinding(bindingComponent, view);
    }
}
