/*
 * Exposes the views of the fragment_enter_sn_step layout that carry an id or a binding as final
 * typed fields, together with the bindable EnterSnViewModel they display. The static inflate and
 * bind methods all pass that layout id to ViewDataBinding.inflateInternal or bind. The overloads
 * without a component argument supply DataBindingUtil's default component. The concrete subclass
 * implements setViewModel and the code that pushes view-model values into these views.
 */
package com.galnodex.datamobile.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.mvvm.sn.viemodel.EnterSnViewModel;
import com.galnodex.dmelements.views.DMEditText;

public abstract class FragmentEnterSnStepBinding extends ViewDataBinding {
  @NonNull
  public final DMEditText editSecondSN;

  @NonNull
  public final DMEditText etSnStepCurrentSn;

  @NonNull
  public final FloatingActionButton fbDocSNsCancel;

  @NonNull
  public final FloatingActionButton fbDocSNsOK;

  @NonNull
  public final ImageButton imgbtnDocSNsCalendar;

  @NonNull
  public final LinearLayout llDocSNOnTask;

  @NonNull
  public final RelativeLayout progressContainer;

  @NonNull
  public final RecyclerView rvTaskSn;

  @NonNull
  public final TextView tvAdditionalArtInfo;

  @NonNull
  public final TextView tvDocSNsState;

  /**
   * Read by getViewModel and written only through the subclass's setViewModel, which also
   * schedules a rebind.
   */
  @Bindable
  protected EnterSnViewModel mViewModel;

  /**
   * The views arrive already resolved from the layout. _localFieldCount is the number of
   * observable fields the subclass tracks, 7 in FragmentEnterSnStepBindingImpl.
   */
  protected FragmentEnterSnStepBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DMEditText editSecondSN, DMEditText etSnStepCurrentSn, FloatingActionButton fbDocSNsCancel,
      FloatingActionButton fbDocSNsOK, ImageButton imgbtnDocSNsCalendar,
      LinearLayout llDocSNOnTask, RelativeLayout progressContainer, RecyclerView rvTaskSn,
      TextView tvAdditionalArtInfo, TextView tvDocSNsState) {
    super(_bindingComponent, _root, _localFieldCount);
    this.editSecondSN = editSecondSN;
    this.etSnStepCurrentSn = etSnStepCurrentSn;
    this.fbDocSNsCancel = fbDocSNsCancel;
    this.fbDocSNsOK = fbDocSNsOK;
    this.imgbtnDocSNsCalendar = imgbtnDocSNsCalendar;
    this.llDocSNOnTask = llDocSNOnTask;
    this.progressContainer = progressContainer;
    this.rvTaskSn = rvTaskSn;
    this.tvAdditionalArtInfo = tvAdditionalArtInfo;
    this.tvDocSNsState = tvDocSNsState;
  }

  /**
   * Implementations must store the model in mViewModel and request a rebind so the views pick up
   * its values.
   */
  public abstract void setViewModel(@Nullable EnterSnViewModel viewModel);

  @Nullable
  public EnterSnViewModel getViewModel() {
    // Null until setViewModel is called, or after it is called with null.
    return mViewModel;
  }

  @NonNull
  public static FragmentEnterSnStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the application-wide default component; root and attachToRoot behave as they do in
    // LayoutInflater.inflate.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentEnterSnStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentEnterSnStepBinding>inflateInternal(inflater, R.layout.fragment_enter_sn_step, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentEnterSnStepBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentEnterSnStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must place the returned root
    // view itself.
    return ViewDataBinding.<FragmentEnterSnStepBinding>inflateInternal(inflater, R.layout.fragment_enter_sn_step, null, false, component);
  }

  public static FragmentEnterSnStepBinding bind(@NonNull View view) {
    // Binds a view that is already inflated from this layout instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentEnterSnStepBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentEnterSnStepBinding)bind(component, view, R.layout.fragment_enter_sn_step);
  }
}
