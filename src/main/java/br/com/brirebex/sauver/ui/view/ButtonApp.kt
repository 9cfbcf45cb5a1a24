/*
 * A MaterialButton subclass that reads a button type and a font resource from XML attributes, then
 * styles itself once in the constructor through setTypeButton. The type picks the background tint,
 * ripple, stroke and text color from app resources, and every branch sets the text to 15sp. Click
 * listeners are wrapped so that taps arriving too soon after the last accepted one are dropped,
 * using the time kept in lastClickTime.
 */
package br.com.brirebex.sauver.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue.COMPLEX_UNIT_SP
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.attr.AttrIds
import br.com.brirebex.sauver.R
import com.google.android.material.button.MaterialButton

class ButtonApp(context: Context, attrs: AttributeSet?) : MaterialButton(context, attrs) {

    /**
     * Style selector read from attribute index 1. Values 2 to 6 have their own branch, and
     * anything else, including the default 1, gets the tertiary style.
     */
    private var buttonType: Int = 1
    /**
     * Stays -1 only when attrs is null, in which case no font is loaded. With attrs present, a
     * missing attribute falls back to roboto_medium.
     */
    private var fontResource = -1 as Int
    /**
     * Uptime in ms of the last click passed on. Starting at 0 lets the first click through once
     * the device has been up for over 300 ms.
     */
    private var lastClickTime = 0L

    init {

        if (attrs != null) {
            val attrArray = context.obtainStyledAttributes(attrs, AttrIds.buttonApp)
            buttonType = attrArray.getInt(1, 1)
            fontResource = attrArray.getResourceId(0, R.font.roboto_medium)
            attrArray.recycle()
        }

        // A font that fails to load is only logged, and the button keeps its inherited typeface.
        if (fontResource != -1)
            try {
                this.typeface = ResourcesCompat.getFont(context, fontResource)
            } catch (e: Exception) {
                Log.e("ButtonApp", String.format("%s: %s", "Problem to load font: ", e.message))
            }

        this.isAllCaps = false
        setTypeButton(null)
    }

    @SuppressLint("RestrictedApi")
    private fun setTypeButton(mTypeButton: Int?) {

        // A null argument re-applies the type already stored, which is how the constructor calls
        // it.
        buttonType = mTypeButton ?: this.buttonType

        when (buttonType) {

            2 -> {

                this.supportBackgroundTintList = ContextCompat.getColorStateList(context, R.color.colorPrimary)
                this.rippleColor = ContextCompat.getColorStateList(context, R.color.ripple_color)
                this.setTextSize(COMPLEX_UNIT_SP, 15f)
                this.setTextColor(ContextCompat.getColor(context, R.color.white))
            }

            3 -> {

                this.supportBackgroundTintList = ContextCompat.getColorStateList(context, R.color.white)
                this.rippleColor = ContextCompat.getColorStateList(context, R.color.ripple_color)
                this.setTextSize(COMPLEX_UNIT_SP, 15f)
                this.setStrokeWidthResource(R.dimen.spacing_very_small)
                this.setStrokeColorResource(R.color.mtrl_btn_stroke_color_selector)
                this.setTextColor(ContextCompat.getColor(context, R.color.colorTertiary))
            }

            4 -> {

                this.supportBackgroundTintList = ContextCompat.getColorStateList(context, R.color.red)
                this.rippleColor = ContextCompat.getColorStateList(context, R.color.ripple_color)
                this.setTextSize(COMPLEX_UNIT_SP, 15f)
                this.setTextColor(ContextCompat.getColor(context, R.color.white))
            }

            5 -> {

                // Replaces the background with a transparent color instead of tinting it; no
                // ripple or stroke is set in this branch.
                this.setBackgroundResource(R.color.transparent)
                this.setTextSize(COMPLEX_UNIT_SP, 15f)
                this.setTextColor(ContextCompat.getColor(context, R.color.colorTertiary))
            }

            6 -> {

                this.supportBackgroundTintList = ContextCompat.getColorStateList(context, R.color.telemedicine_on_call_accept)
                this.rippleColor = ContextCompat.getColorStateList(context, R.color.ripple_color)
                this.setTextSize(COMPLEX_UNIT_SP, 15f)
                this.setTextColor(ContextCompat.getColor(context, R.color.white))
            }

            else -> {

                this.supportBackgroundTintList = ContextCompat.getColorStateList(context, R.color.colorTertiary)
                this.rippleColor = ContextCompat.getColorStateList(context, R.color.ripple_color)
                this.setTextSize(COMPLEX_UNIT_SP, 15f)
                this.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
        }
    }

    /**
     * Registers a wrapper rather than e itself, so even a null listener installs a click handler
     * that then does nothing. Example: clicks at 1000, 1200 and 1350 ms pass the first, drop the
     * second (200 ms gap) and pass the third (350 ms gap).
     */
    override fun setOnClickListener(e: OnClickListener?) {
        super.setOnClickListener(OnClickListener {

            // Ignore clicks that follow the last accepted one within 300 ms
            if (SystemClock.elapsedRealtime() - lastClickTime > 300) {

                lastClickTime = SystemClock.elapsedRealtime()
                e?.onClick(it)
            }
        })
    }
}
