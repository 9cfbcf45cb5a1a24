/*
 * Draws the showcase dim layer in the properties' background colour, with a circular hole whose
 * centre and radius are read again on every draw.
 */
package showcase.config

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View

/**
 * Dims the whole screen except a circle at the properties' centre and radius.
 */
class FancyImageView(context: Context, private val props: ShowCaseProperties) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = props.backgroundColor
        path.reset()
        path.addCircle(props.centerX.toFloat(), props.centerY.toFloat(), props.focusCircleRadius.toFloat(), Path.Direction.CW)
        // INVERSE_WINDING fills everything outside the circle, so the circle stays clear; a radius
        // of 0 dims the whole view.
        path.fillType = Path.FillType.INVERSE_WINDING
        canvas.drawPath(path, paint)
    }
}
