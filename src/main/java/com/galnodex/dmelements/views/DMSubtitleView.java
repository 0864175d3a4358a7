package com.galnodex.dmelements.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnodex.dmelements.R;

/**
 * Settings row: a title with the current value as subtitle below it. Attributes dmTitle and
 * dmSubtitle set the initial texts.
 */
public class DMSubtitleView extends LinearLayout {

    TextView mTitle;
    TextView mSubtitle;

    public DMSubtitleView(Context context) {
        super(context);
        init(null);
    }

    public DMSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DMSubtitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.dm_subtitle_view, this, true);
        mTitle = findViewById(R.id.tvDMSubtitleViewTitle);
        mSubtitle = findViewById(R.id.tvDMSubtitleViewSubtitle);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.DMSubtitleView);
        setTitle(ta.getString(R.styleable.DMSubtitleView_dmTitle));
        setSubtitle(ta.getString(R.styleable.DMSubtitleView_dmSubtitle));
        ta.recycle();
    }

    public String getTitle() {
        return mTitle.getText().toString();
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public String getSubtitle() {
        return mSubtitle.getText().toString();
    }

    /** A null subtitle shows as empty text. */
    public void setSubtitle(String subtitle) {
        mSubtitle.setText(subtitle);
    }
}
