/*
 * Holds every setting of one showcase overlay in mutable properties: title text and style, colors,
 * focus shape and geometry, animation values, listeners and the focused and clickable target
 * views. equals, hashCode and toString each cover all 36 properties in declaration order, giving
 * data-class behavior by hand. Because all but animationDuration are var, the hash changes
 * whenever one of them is set, so an instance should not be mutated while it is a key in a hashed
 * set or map.
 */
package showcase.config

import showcase.FocusShape
import showcase.listener.AnimationListener
import showcase.listener.DismissListener
import showcase.listener.QueueListener
import showcase.listener.ViewInflateListener

/**
 * Defaults apply to any argument left out: focusShape starts as CIRCLE but may be set to null,
 * roundRectRadius is 20, closeOnTouch and focusAnimationEnabled are true, and titleGravity,
 * titleSize and titleSizeUnit start at -1. animationDuration is the only val, fixed at 400 unless
 * given at construction. A new property must be added to toString, equals and hashCode as well.
 */
class ShowCaseProperties(
    var title: String? = null,
    var fancyId: String? = null,
    var focusCircleRadiusFactor: Double = 1.0,
    var backgroundColor: Int = 0,
    var focusBorderColor: Int = 0,
    var titleGravity: Int = -1,
    var titleStyle: Int = 0,
    var titleSize: Int = -1,
    var titleSizeUnit: Int = -1,
    var customViewRes: Int = 0,
    var focusBorderSize: Int = 0,
    var roundRectRadius: Int = 20,
    var closeOnTouch: Boolean = true,
    var enableTouchOnFocusedView: Boolean = false,
    var fitSystemWindows: Boolean = false,
    var focusShape: FocusShape? = FocusShape.CIRCLE,
    var delay: Long = 0,
    var autoPosText: Boolean = false,
    val animationDuration: Int = 400,
    var focusAnimationMaxValue: Int = 20,
    var focusAnimationStep: Int = 1,
    var centerX: Int = 0,
    var centerY: Int = 0,
    var focusPositionX: Int = 0,
    var focusPositionY: Int = 0,
    var focusCircleRadius: Int = 0,
    var focusRectangleWidth: Int = 0,
    var focusRectangleHeight: Int = 0,
    var focusAnimationEnabled: Boolean = true,
    var viewInflateListener: ViewInflateListener? = null,
    var animationListener: AnimationListener? = null,
    var fancyImageView: FancyImageView? = null,
    var dismissListener: DismissListener? = null,
    var queueListener: QueueListener? = null,
    var focusedView: TargetView? = null,
    var clickableView: TargetView? = null,

    ) {
    /**
     * Lists every property by name and value under the label Properties; listener and view entries
     * print with their own toString.
     */
    override fun toString(): String {
        return ("Properties(title=" + title
                + ", fancyId=" + fancyId
                + ", focusCircleRadiusFactor=" + focusCircleRadiusFactor
                + ", backgroundColor=" + backgroundColor
                + ", focusBorderColor=" + focusBorderColor
                + ", titleGravity=" + titleGravity
                + ", titleStyle=" + titleStyle
                + ", titleSize=" + titleSize
                + ", titleSizeUnit=" + titleSizeUnit
                + ", customViewRes=" + customViewRes
                + ", focusBorderSize=" + focusBorderSize
                + ", roundRectRadius=" + roundRectRadius
                + ", closeOnTouch=" + closeOnTouch
                + ", enableTouchOnFocusedView=" + enableTouchOnFocusedView
                + ", fitSystemWindows=" + fitSystemWindows
                + ", focusShape=" + focusShape
                + ", delay=" + delay
                + ", autoPosText=" + autoPosText
                + ", animationDuration=" + animationDuration
                + ", focusAnimationMaxValue=" + focusAnimationMaxValue
                + ", focusAnimationStep=" + focusAnimationStep
                + ", centerX=" + centerX
                + ", centerY=" + centerY
                + ", focusPositionX=" + focusPositionX
                + ", focusPositionY=" + focusPositionY
                + ", focusCircleRadius=" + focusCircleRadius
                + ", focusRectangleWidth=" + focusRectangleWidth
                + ", focusRectangleHeight=" + focusRectangleHeight
                + ", focusAnimationEnabled=" + focusAnimationEnabled
                + ", viewInflateListener=" + viewInflateListener
                + ", animationListener=" + animationListener
                + ", fancyImageView=" + fancyImageView
                + ", dismissListener=" + dismissListener
                + ", queueListener=" + queueListener
                + ", focusedView=" + focusedView
                + ", clickableView=" + clickableView
                + ")")
    }

    override
    fun equals(o: Any?): Boolean {
        // The same instance short-circuits to true; anything that is not a ShowCaseProperties,
        // including null, is unequal.
        if (o === this) return true
        if (o !is ShowCaseProperties) return false
        // All 36 properties must match; the Double factor goes through compareTo, and listeners
        // and views go through their own equals, which is identity unless their classes override
        // it.
        return title == o.title && fancyId == o.fancyId && focusCircleRadiusFactor.compareTo(o.focusCircleRadiusFactor) == 0 && backgroundColor == o.backgroundColor && focusBorderColor == o.focusBorderColor && titleGravity == o.titleGravity && titleStyle == o.titleStyle && titleSize == o.titleSize && titleSizeUnit == o.titleSizeUnit && customViewRes == o.customViewRes && focusBorderSize == o.focusBorderSize && roundRectRadius == o.roundRectRadius && closeOnTouch == o.closeOnTouch && enableTouchOnFocusedView == o.enableTouchOnFocusedView && fitSystemWindows == o.fitSystemWindows && focusShape == o.focusShape && delay == o.delay && autoPosText == o.autoPosText && animationDuration == o.animationDuration && focusAnimationMaxValue == o.focusAnimationMaxValue && focusAnimationStep == o.focusAnimationStep && centerX == o.centerX && centerY == o.centerY && focusPositionX == o.focusPositionX && focusPositionY == o.focusPositionY && focusCircleRadius == o.focusCircleRadius && focusRectangleWidth == o.focusRectangleWidth && focusRectangleHeight == o.focusRectangleHeight && focusAnimationEnabled == o.focusAnimationEnabled && viewInflateListener == o.viewInflateListener && animationListener == o.animationListener && fancyImageView == o.fancyImageView && dismissListener == o.dismissListener && queueListener == o.queueListener && focusedView == o.focusedView && clickableView == o.clickableView
    }

    override
    /**
     * Folds each property in the same order as equals with the usual multiply-by-31 step: nulls
     * add 0, booleans add 1 or 0, Int properties add themselves, and Int overflow wraps silently.
     * Example: title "a" (hash 97) and a null fancyId give 97 * 31 + 0 = 3007 after the first two
     * steps.
     */
    fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        result = result * 31 + (fancyId?.hashCode() ?: 0)
        result = result * 31 + focusCircleRadiusFactor.hashCode()
        result = result * 31 + backgroundColor
        result = result * 31 + focusBorderColor
        result = result * 31 + titleGravity
        result = result * 31 + titleStyle
        result = result * 31 + titleSize
        result = result * 31 + titleSizeUnit
        result = result * 31 + customViewRes
        result = result * 31 + focusBorderSize
        result = result * 31 + roundRectRadius
        result = result * 31 + (if (closeOnTouch) 1 else 0)
        result = result * 31 + (if (enableTouchOnFocusedView) 1 else 0)
        result = result * 31 + (if (fitSystemWindows) 1 else 0)
        result = result * 31 + (focusShape?.hashCode() ?: 0)
        // delay is a Long, so its hashCode folds its upper and lower halves into one Int.
        result = result * 31 + delay.hashCode()
        result = result * 31 + (if (autoPosText) 1 else 0)
        result = result * 31 + animationDuration
        result = result * 31 + focusAnimationMaxValue
        result = result * 31 + focusAnimationStep
        result = result * 31 + centerX
        result = result * 31 + centerY
        result = result * 31 + focusPositionX
        result = result * 31 + focusPositionY
        result = result * 31 + focusCircleRadius
        result = result * 31 + focusRectangleWidth
        result = result * 31 + focusRectangleHeight
        result = result * 31 + (if (focusAnimationEnabled) 1 else 0)
        result = result * 31 + (viewInflateListener?.hashCode() ?: 0)
        result = result * 31 + (animationListener?.hashCode() ?: 0)
        result = result * 31 + (fancyImageView?.hashCode() ?: 0)
        result = result * 31 + (dismissListener?.hashCode() ?: 0)
        result = result * 31 + (queueListener?.hashCode() ?: 0)
        result = result * 31 + (focusedView?.hashCode() ?: 0)
        result = result * 31 + (clickableView?.hashCode() ?: 0)
        return result
    }
}
