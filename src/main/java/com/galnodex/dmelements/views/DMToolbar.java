/*
 * Toolbar whose title scrolls as a marquee. Each setTitle override calls the superclass first.
 * Until one attempt succeeds, it then uses reflection to reach the internal title TextView and
 * sets it to single-line with an endless marquee. After that it selects the view, because a
 * marquee animates only while its view is selected. The IsMarquee flag keeps the reflection from
 * running again once it has succeeded.
 */
package com.galnodex.dmelements.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.reflect.Field;

public class DMToolbar extends android.support.v7.widget.Toolbar {

    TextView ToolbarTitleTextView;
    /**
     * Becomes true once the title view is found and set up; while no title view exists it stays
     * false, so later setTitle calls try again.
     */
    boolean IsMarquee = false;
    Context context;

    public DMToolbar(Context context) {
        super(context);
        this.context = context;
    }

    public DMToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DMToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void setTitle(CharSequence title) {

        super.setTitle(title);

        if (!IsMarquee){
            IsMarquee = setTextMarquee();
        }
        // A new title text can reset the marquee, so the view is selected again after every
        // change.
        selectTitleTextView();
    }

    @Override
    public void setTitle(int resId) {
        super.setTitle(resId);
        if (!IsMarquee){
            IsMarquee = setTextMarquee();
        }
        selectTitleTextView();
    }

    /**
     * Reads the private support Toolbar field mTitleTextView by reflection. It stays null until a
     * non-empty title is first set, so setTitle calls this after super.setTitle.
     */
    private boolean setTextMarquee(){
        try {
            Field titleTextViewField = Toolbar.class.getDeclaredField("mTitleTextView");

            // getDeclaredField throws NoSuchFieldException rather than returning null, so a
            // missing field ends in the catch block.
            if (titleTextViewField==null) {
                return false;
            }

            titleTextViewField.setAccessible(true);
            Object fieldv = titleTextViewField.get(this);

            if (fieldv == null) {
                return false;
            }

            ToolbarTitleTextView = (TextView)fieldv;
            ToolbarTitleTextView.setSingleLine();
            ToolbarTitleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // -1 means repeat without limit.
            ToolbarTitleTextView.setMarqueeRepeatLimit(-1);

            return true;

        } catch (Exception e) {
            // Any reflection failure leaves the title as a plain, non-scrolling view, and the
            // method returns false so a later setTitle retries.
            e.printStackTrace();
            return false;
        }
    }

    public void selectTitleTextView(){
        // This is null until setTextMarquee has succeeded, so until then the call does nothing.
        if (ToolbarTitleTextView != null) {
            ToolbarTitleTextView.setSelected(true);
        }
    }

}
