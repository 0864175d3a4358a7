/*
 * Shows a form for a barcode template: a template-type spinner, a barcode-type spinner, a prefix,
 * a total length and start/end positions for the code body. It also has switchable start/end pairs
 * for kg, gm, serial and quantity segments. newInstance packs the new-flag and the template into
 * the arguments. onCreateDialog reads them back before delegating to the base dialog, and
 * getBodyView relies on them to prefill the form. getBodyView inflates and binds the views and
 * attaches the listeners that show and hide segment rows. For an existing template it selects
 * spinner entries by string match and copies the numbers into the fields.
 */
package com.galnodex.datamobile.common.elements.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnodex.datamobile.R;
import com.galnodex.datamobile.common.helpers.interfaces.OnBCTemplateEditorListener;
import com.galnodex.datamobile.common.instruments.AlertInstruments;
import com.galnodex.datamobile.common.obj.BCTemplate;
import com.galnodex.datamobile.common.utils.UtilsNew;
import com.galnodex.dmelements.dialogs.DMBaseDialog;
import com.galnodex.dmelements.views.DMEditText;
import com.galnodex.dmelements.views.DMSwitchView;

@Deprecated
public class DMAddDBTemplateDialog extends DMBaseDialog {
    /**
     * Containers for each optional segment's start/end inputs. Each one is shown only while its
     * matching switch is checked.
     */
    RelativeLayout rel_bc_template_kg;
    RelativeLayout rel_bc_template_gm;
    RelativeLayout rel_bc_template_sn;
    RelativeLayout rel_bc_template_qty;
    /**
     * Switches that enable the optional segments. Their listeners in getBodyView toggle the rel_*
     * rows.
     */
    DMSwitchView check_bc_template_kg;
    DMSwitchView check_bc_template_gm;
    DMSwitchView check_bc_template_sn;
    DMSwitchView check_bc_template_qty;
    AppCompatSpinner spinner_bc_template_type;
    AppCompatSpinner spinner_bc_template_barcode_type;
    TextView text_bc_template_bc_s;
    TextView text_bc_template_bc_po;
    DMEditText edit_bc_template_prefix;
    DMEditText edit_bc_template_length;
    DMEditText edit_bc_template_bc_s;
    DMEditText edit_bc_template_bc_po;
    DMEditText edit_bc_template_kg_s;
    DMEditText edit_bc_template_kg_po;
    DMEditText edit_bc_template_gm_s;
    DMEditText edit_bc_template_gm_po;
    DMEditText edit_bc_template_sn_s;
    DMEditText edit_bc_template_sn_po;
    DMEditText edit_bc_template_qty_s;
    DMEditText edit_bc_template_qty_po;

    /**
     * When true, the form is left at its layout defaults even if a template was passed.
     */
    boolean isNew;
    /**
     * Template read from the arguments. If it is null, the prefill block in getBodyView is
     * skipped.
     */
    BCTemplate mBCTemplate;

    /**
     * Receives editor events. It is taken from the host activity in onAttach, or set through
     * setOnBCTemplateEditorListener.
     */
    OnBCTemplateEditorListener mOnBCTemplateEditorListener;

    public static DMAddDBTemplateDialog newInstance(boolean isNew,
                                                    BCTemplate bcTemplate) {
        DMAddDBTemplateDialog dialog = new DMAddDBTemplateDialog();
        Bundle args = new Bundle();
        // These keys must match the getters in onCreateDialog. "TitleText" is left for the base
        // dialog to read.
        args.putBoolean("IsNew", isNew);
        args.putParcelable("BCTemplate", bcTemplate);
        args.putString("TitleText", UtilsNew.Companion.getInstance().getResourcesString(R.string.res_bc_templates_new));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments are read before the super call, so isNew and mBCTemplate are already set
        // when the body view is built.
        isNew = getArguments().getBoolean("IsNew");
        mBCTemplate = getArguments().getParcelable("BCTemplate");

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    protected AlertDialog.Builder getDialogBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getBodyView());
        // Cancel only dismisses, so nothing typed in the form is passed on.
        builder.setNegativeButton(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
        builder.setPositiveButton(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_save),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Save routes through commit, which is public and can also be called
                        // directly.
                        commit();
                    }
                });
        // The single & does not short-circuit, so both getters always run. The neutral button is
        // added only when both the text and the listener are non-null.
        if (getNeutralButtonText() != null & getClickNeutralButton() != null)
            builder.setNeutralButton(getNeutralButtonText(), getClickNeutralButton());
        return builder;
    }

    /**
     * Entry point for the save button. It reads the listener stored by onAttach or by the setter.
     */
    public void commit() {
        // todo метод сохранения данных диалога
        OnBCTemplateEditorListener editorListener = getOnBCTemplateEditorListener();
    }

    /**
     * Switches the gm/kg switches and the barcode-start field and label together. The rel_* rows
     * are not touched, so a row opened earlier by a checked switch keeps its visibility.
     */
    private void setViewVisibility(int SV) {
        check_bc_template_gm.setVisibility(SV);
        check_bc_template_kg.setVisibility(SV);
        edit_bc_template_bc_s.setVisibility(SV);
        text_bc_template_bc_s.setVisibility(SV);
    }

    protected View getBodyView() {
        try {
            Activity activity = getActivity();

            // Inflated with a null parent because the AlertDialog supplies the container once the
            // view is set on the builder.
            View dialogView = activity.getLayoutInflater().inflate(R.layout.fragment_template_bc_details, null);

            check_bc_template_kg = dialogView.findViewById(R.id.check_bc_template_kg);
            check_bc_template_gm = dialogView.findViewById(R.id.check_bc_template_gm);
            check_bc_template_sn = dialogView.findViewById(R.id.check_bc_template_sn);
            check_bc_template_qty = dialogView.findViewById(R.id.check_bc_template_qty);

            rel_bc_template_kg = dialogView.findViewById(R.id.rel_bc_template_kg);
            rel_bc_template_gm = dialogView.findViewById(R.id.rel_bc_template_gm);
            rel_bc_template_sn = dialogView.findViewById(R.id.rel_bc_template_sn);
            rel_bc_template_qty = dialogView.findViewById(R.id.rel_bc_template_qty);

            spinner_bc_template_type = dialogView.findViewById(R.id.spinner_bc_template_type);
            spinner_bc_template_barcode_type = dialogView.findViewById(R.id.spinner_bc_template_barcode_type);

            edit_bc_template_prefix = dialogView.findViewById(R.id.edit_bc_template_prefix);

            edit_bc_template_bc_s = dialogView.findViewById(R.id.edit_bc_template_bc_s);
            edit_bc_template_bc_po = dialogView.findViewById(R.id.edit_bc_template_bc_po);

            edit_bc_template_kg_s = dialogView.findViewById(R.id.edit_bc_template_kg_s);
            edit_bc_template_kg_po = dialogView.findViewById(R.id.edit_bc_template_kg_po);

            edit_bc_template_gm_s = dialogView.findViewById(R.id.edit_bc_template_gm_s);
            edit_bc_template_gm_po = dialogView.findViewById(R.id.edit_bc_template_gm_po);

            edit_bc_template_sn_s = dialogView.findViewById(R.id.edit_bc_template_sn_s);
            edit_bc_template_sn_po = dialogView.findViewById(R.id.edit_bc_template_sn_po);

            edit_bc_template_qty_s = dialogView.findViewById(R.id.edit_bc_template_qty_s);
            edit_bc_template_qty_po = dialogView.findViewById(R.id.edit_bc_template_qty_po);

            edit_bc_template_length = dialogView.findViewById(R.id.edit_bc_template_length);
            text_bc_template_bc_s = dialogView.findViewById(R.id.text_bc_template_bc_s);
            text_bc_template_bc_po = dialogView.findViewById(R.id.text_bc_template_bc_po);

            // The selected position picks the layout. Position 6 hides the weight switches and the
            // start field and relabels the end field. Position 0 shows everything. Any other
            // position keeps the start field but hides both weight switches.
            spinner_bc_template_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                    if (position == 6) {
                        setViewVisibility(View.GONE);
                        // The position-6 branch gives the end field a different caption from the
                        // other branches. Positions 0 and the rest set it back.
                        text_bc_template_bc_po.setText("Длинна штрихкода");
                    } else if (position == 0) {
                        setViewVisibility(View.VISIBLE);
                        text_bc_template_bc_po.setText("по");
                    } else {
                        edit_bc_template_bc_s.setVisibility(View.VISIBLE);
                        text_bc_template_bc_s.setVisibility(View.VISIBLE);

                        check_bc_template_gm.setVisibility(View.GONE);
                        check_bc_template_kg.setVisibility(View.GONE);

                        text_bc_template_bc_po.setText("по");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Each segment switch shows its row when checked and hides it when unchecked. The same
            // pattern repeats for sn, qty and gm below.
            check_bc_template_kg.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        rel_bc_template_kg.setVisibility(View.VISIBLE);
                    } else {
                        rel_bc_template_kg.setVisibility(View.GONE);
                    }
                }
            });

            check_bc_template_sn.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        rel_bc_template_sn.setVisibility(View.VISIBLE);
                    } else {
                        rel_bc_template_sn.setVisibility(View.GONE);
                    }
                }
            });

            check_bc_template_qty.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        rel_bc_template_qty.setVisibility(View.VISIBLE);
                    } else {
                        rel_bc_template_qty.setVisibility(View.GONE);
                    }
                }
            });

            check_bc_template_gm.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        rel_bc_template_gm.setVisibility(View.VISIBLE);
                    } else {
                        rel_bc_template_gm.setVisibility(View.GONE);
                    }
                }
            });

            // Prefill runs only for an existing template. A new one keeps the layout defaults.
            if (!isNew && mBCTemplate != null) {
                String[] bc_types = getResources().getStringArray(R.array.res_bc_types);

                // The loop does not break, so if the same string appears twice the last matching
                // index is selected. With no match the spinner keeps its default position. If Type
                // is null, equals throws and the catch below handles it.
                for (int i = 0; i < bc_types.length; i++) {
                    if (mBCTemplate.Type.equals(bc_types[i]))
                        spinner_bc_template_type.setSelection(i);
                }
                // Appending "" turns the value into its string form, so a TotalLength of 13 shows
                // as "13".
                edit_bc_template_length.setText(mBCTemplate.TotalLength + "");

                String[] barcode_types = getResources().getStringArray(R.array.res_bc_barcode_types);

                // Same lookup as for the template type, but against the barcode-type array. The
                // last match wins here too.
                for (int i = 0; i < barcode_types.length; i++) {

                    if (mBCTemplate.BarcodeType.equals(barcode_types[i]))
                        spinner_bc_template_barcode_type.setSelection(i);
                }
                edit_bc_template_prefix.setText(mBCTemplate.Prefix + "");

                edit_bc_template_bc_s.setText(mBCTemplate.BCStart + "");
                edit_bc_template_bc_po.setText(mBCTemplate.BCEnd + "");

                // A -1 in either bound marks the segment as absent. For example, KGStart=7 and
                // KGEnd=12 check the switch, show the row and fill "7" and "12". KGStart=7 with
                // KGEnd=-1 leaves the row hidden and the fields empty.
                if (mBCTemplate.KGStart != -1 && mBCTemplate.KGEnd != -1) {
                    rel_bc_template_kg.setVisibility(View.VISIBLE);
                    check_bc_template_kg.setChecked(true);

                    edit_bc_template_kg_s.setText(mBCTemplate.KGStart + "");
                    edit_bc_template_kg_po.setText(mBCTemplate.KGEnd + "");
                }

                // The gm, sn and qty blocks follow the same -1 rule as kg, each with its own pair
                // of bounds.
                if (mBCTemplate.GMStart != -1 && mBCTemplate.GMEnd != -1) {
                    check_bc_template_gm.setChecked(true);
                    rel_bc_template_gm.setVisibility(View.VISIBLE);

                    edit_bc_template_gm_s.setText(mBCTemplate.GMStart + "");
                    edit_bc_template_gm_po.setText(mBCTemplate.GMEnd + "");
                }

                if (mBCTemplate.SNStart != -1 && mBCTemplate.SNEnd != -1) {
                    check_bc_template_sn.setChecked(true);
                    rel_bc_template_sn.setVisibility(View.VISIBLE);

                    edit_bc_template_sn_s.setText(mBCTemplate.SNStart + "");
                    edit_bc_template_sn_po.setText(mBCTemplate.SNEnd + "");
                }

                if (mBCTemplate.QTYStart != -1 && mBCTemplate.QTYEnd != -1) {
                    check_bc_template_qty.setChecked(true);
                    rel_bc_template_qty.setVisibility(View.VISIBLE);

                    edit_bc_template_qty_s.setText(mBCTemplate.QTYStart + "");
                    edit_bc_template_qty_po.setText(mBCTemplate.QTYEnd + "");
                }

            }
            return dialogView;
        } catch (Exception ex) {
            // Any exception while binding or prefilling shows an error dialog. The method then
            // returns null, so the builder receives a null view.
            AlertInstruments.Companion.getInstance().showError(UtilsNew.Companion.getInstance().getResourcesString(R.string.res_error_dialog),
                    ex.getMessage());
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is picked up only if the host activity implements the interface. Otherwise
        // the setter must be used, and a later setter call replaces it.
        if (context instanceof OnBCTemplateEditorListener)
            mOnBCTemplateEditorListener = (OnBCTemplateEditorListener)context;
    }

    public OnBCTemplateEditorListener getOnBCTemplateEditorListener() {
        return mOnBCTemplateEditorListener;
    }

    public void setOnBCTemplateEditorListener(OnBCTemplateEditorListener onBCTemplateEditorListener) {
        this.mOnBCTemplateEditorListener = onBCTemplateEditorListener;
    }
}
