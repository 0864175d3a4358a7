package com.galnodex.dmelements.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnodex.dmelements.R;

/**
 * Settings row with a title, an optional subtitle and a switch. A tap anywhere on the row toggles
 * the switch. Attributes: dmTitle, dmSubtitle, dmChecked.
 */
public class DMSwitchView extends LinearLayout {

    TextView mTitle;
    TextView mSubtitle;
    SwitchCompat mSwitch;
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

    public DMSwitchView(Context context) {
        super(context);
        init(null);
    }

    public DMSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DMSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.dm_switch_view, this, true);
        mTitle = findViewById(R.id.tvDMSwitchViewTitle);
        mSubtitle = findViewById(R.id.tvDMSwitchViewSubtitle);
        mSwitch = findViewById(R.id.swDMSwitchView);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.DMSwitchView);
        setTitle(ta.getString(R.styleable.DMSwitchView_dmTitle));
        setSubtitle(ta.getString(R.styleable.DMSwitchView_dmSubtitle));
        mSwitch.setChecked(ta.getBoolean(R.styleable.DMSwitchView_dmChecked, false));
        ta.recycle();

        // The switch reports to the listener set through setOnCheckChangedListener.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mOnCheckedChangeListener != null)
                    mOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSwitch.isEnabled()) mSwitch.toggle();
            }
        });
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    /** Changes the state and notifies the listener (if the state changes). */
    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    /** Changes the state without notifying the listener. */
    public void setCheckedWithoutListener(boolean checked) {
        CompoundButton.OnCheckedChangeListener listener = mOnCheckedChangeListener;
        mOnCheckedChangeListener = null;
        mSwitch.setChecked(checked);
        mOnCheckedChangeListener = listener;
    }

    public void setOnCheckChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /** An empty subtitle hides its line. */
    public void setSubtitle(String subtitle) {
        mSubtitle.setText(subtitle);
        mSubtitle.setVisibility(subtitle == null || subtitle.isEmpty() ? GONE : VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mSwitch.setEnabled(enabled);
        mTitle.setEnabled(enabled);
        mSubtitle.setEnabled(enabled);
    }
}
