/*
 * A LinearLayout holding a minus button, a numeric edit text and a plus button, all built in code
 * from styled attributes. A click moves the value by step, stops at the min or max bound, then
 * notifies the listener with the step and the resulting value. All state lives in the edit text:
 * value parses the text on each read and rewrites it on each set, so doPlus and doMinus go through
 * the same formatting.
 */
package com.galnodex.dmelements.views

import android.content.Context
import android.support.v7.view.ContextThemeWrapper
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.galnodex.dmelements.R
import com.galnodex.dmelements.classes.DMUtils

open class DMPlusMinusView : LinearLayout {
    enum class TypeOperationPlusMinus {
        PLUS,
        MINUS
    }

    /**
     * Called after each click that passed the bound check; a click ignored at a bound fires
     * nothing.
     */
    interface OnPlusMinusClickListener {
        fun onClick(type: TypeOperationPlusMinus, countChange: Float, currentCount: Float)
    }

    /**
     * Style resource ids read from attributes. A value of 0 means no style, and the view is then
     * built with the plain context.
     */
    var buttonMinusStyle =  0
    var buttonPlusStyle =   0
    var textStyle =         0

    lateinit var btnMinus: Button
    lateinit var btnPlus: Button
    lateinit var editText: DMEditText
    var step = 1f
    var onPlusMinusClickListener: OnPlusMinusClickListener? = null
    /**
     * Backed by the edit text. Empty text reads as 0, and other non-numeric text also reads as 0.
     * The setter formats through DMUtils.formatFloat.
     */
    var value: Float
        get() {
            return if (DMUtils.nullOrEmpty(editText.text.toString()))
                0f
            else
                editText.text.toString().toFloatOrNull() ?: 0f
        }
        set(value) {
            editText.setText(DMUtils.formatFloat(value))
        }
    /**
     * The click handlers treat -1 as no bound; initFields replaces both with the attribute or
     * ±999999.
     */
    var minValue: Float = -1f
    var maxValue: Float = -1f

    constructor(context: Context?) : super(context) {
        initFields(null)
    }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initFields(attrs)
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initFields(attrs)
    }

    fun initFields(attrs: AttributeSet?) {
        // Uses no default style; the array is recycled once all attributes are read.
        val ta = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.DMPlusMinusView,
                0,
                0)

        buttonMinusStyle =      ta.getResourceId(R.styleable.DMPlusMinusView_btnMinusStyle, 0)
        buttonPlusStyle =       ta.getResourceId(R.styleable.DMPlusMinusView_btnPlusStyle, 0)
        textStyle =             ta.getResourceId(R.styleable.DMPlusMinusView_textStyle, 0)

        // A non-zero style id is applied both through a theme wrapper and as the constructor's
        // third argument.
        btnMinus =                       if (buttonMinusStyle > 0)   Button(ContextThemeWrapper(context, buttonMinusStyle), null, buttonMinusStyle)
                                         else                        Button(context)
        btnPlus =                        if (buttonPlusStyle > 0)    Button(ContextThemeWrapper(context, buttonPlusStyle), null, buttonPlusStyle)
                                         else                        Button(context)
        editText =                       if (textStyle > 0)          DMEditText(ContextThemeWrapper(context, textStyle), null, textStyle)
                                         else                        DMEditText(context)

        btnMinus.text =         ta.getString(R.styleable.DMPlusMinusView_btnMinusText)
        btnPlus.text =          ta.getString(R.styleable.DMPlusMinusView_btnPlusText)
        // Setting value writes to editText, so it must come after the views are created.
        value =                 ta.getFloat(R.styleable.DMPlusMinusView_value, 0f)
        step =                  ta.getFloat(R.styleable.DMPlusMinusView_step, 1f)
        // Unset bounds default to ±999999 rather than -1, so the bound checks stay active.
        minValue =              ta.getFloat(R.styleable.DMPlusMinusView_minValue, -999999f)
        maxValue =              ta.getFloat(R.styleable.DMPlusMinusView_maxValue, 999999f)
        ta.recycle()

        btnMinus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A step that overshoots the bound is clamped to it. At 4 with min 3 and step 2,
                // one click gives 3.
                if (minValue != -1f && value <= minValue) return
                doMinus(step)
                if (minValue != -1f && value < minValue) value = minValue
                // The listener gets the configured step even when clamping made the actual change
                // smaller.
                onPlusMinusClickListener?.onClick(TypeOperationPlusMinus.MINUS, step, value)
            }
        })
        btnPlus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Ignored when already at or above the max: value 10 with max 10 does nothing and
                // fires no callback.
                if (maxValue != -1f && value >= maxValue) return
                doPlus(step)
                // Clamps an overshoot: value 9 with step 2 and max 10 becomes 11, then 10.
                if (maxValue != -1f && value > maxValue) value = maxValue
                onPlusMinusClickListener?.onClick(TypeOperationPlusMinus.PLUS, step, value)
            }
        })

        // Child order sets the layout: minus, text, plus.
        addView(btnMinus)
        addView(editText)
        addView(btnPlus)
    }

    /**
     * No bound check here; only the click handlers clamp.
     */
    fun doPlus(mCount: Float) {
        editText.setText(DMUtils.formatFloat(value + mCount))
    }
    fun doMinus(mCount: Float) {
        editText.setText(DMUtils.formatFloat(value - mCount))
    }

}
