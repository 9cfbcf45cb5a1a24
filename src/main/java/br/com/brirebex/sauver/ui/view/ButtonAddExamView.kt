/*
 * Makes a floating button that can be dragged within its parent and opens CreateExamActivity when
 * tapped. onTouch moves the view with the finger while keeping it inside the parent. On release, a
 * movement under 10 pixels on both axes counts as a click, and performClick then reaches onClick.
 * A longer drag animates the button to a resting spot: the horizontal centre if it is released in
 * the middle third of the parent width, otherwise the nearer side, and the top or bottom edge
 * depending on which half it is released in. The parent's size is read at the first touch and then
 * cached.
 */
package br.com.brirebex.sauver.ui.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import app.util.NavigationRunnable
import app.ui.animation.AnimationType

import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.activity.exam.CreateExamActivity

class ButtonAddExamView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs),
    View.OnTouchListener, View.OnClickListener {

    private var downRawX: Float = 0.toFloat()
    private var downRawY: Float = 0.toFloat()
    private var offsetX: Float = 0.toFloat()
    private var offsetY: Float = 0.toFloat()

    private var parentWidth: Int = 0
    private var parentHeight: Int = 0

    private var edgeSpacing: Float = 0.toFloat()
    private var buttonSize: Float = 0.toFloat()

    init {

        View.inflate(context, R.layout.custom_button_add_exam, this)

        edgeSpacing = resources.getDimension(R.dimen.spacing_normal)
        buttonSize = resources.getDimension(R.dimen.add_button_exam)

        setOnTouchListener(this)
        setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The view must be created with an Activity context, or this cast throws.
        val activity = context as Activity
        if(!activity.isFinishing)
            activity.runOnUiThread(NavigationRunnable(
                null,
                activity,
                CreateExamActivity::class.java,
                AnimationType.FROM_LEFT_TO_RIGHT,
                false))
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {

        // The parent's width and height are read only while they are still zero or less, so a
        // parent resized after the first touch keeps the old values.
        if (parentWidth <= 0)
            parentWidth = (view.parent as View).width
        if (parentHeight <= 0)
            parentHeight = (view.parent as View).height

        // The central band is 33% of the parent width, centred on parentMiddle; for a width of
        // 1000 it spans 335 to 665.
        val parentViewFormat = (parentWidth * 33f) / 100f
        val parentMiddle = parentWidth / 2f
        val positionBeginX = parentMiddle - parentViewFormat / 2f
        val positionBeginY = 0

        when (motionEvent.action) {

            MotionEvent.ACTION_DOWN -> {
                downRawX = motionEvent.rawX
                downRawY = motionEvent.rawY
                // Storing the offset from the finger to the view's corner keeps the grab point
                // under the finger: with the view at 200 and the finger at 260 the offset is -60,
                // so moving the finger to 300 puts the view at 240.
                offsetX = view.x - downRawX
                offsetY = view.y - downRawY
            }

            MotionEvent.ACTION_MOVE -> {
                val newX = motionEvent.rawX + offsetX
                val newY = motionEvent.rawY + offsetY
                // x is clamped to 0..parentWidth-width and y the same way, so the view never
                // leaves the parent; a duration of 0 makes the move immediate.
                val maxX = kotlin.math.max(0f, newX)
                val minX = kotlin.math.min(parentWidth - view.width.toFloat(), maxX)
                val maxY = kotlin.math.max(0f, newY)
                val minY = kotlin.math.min(parentHeight - view.height.toFloat(), maxY)

                view
                        .animate()
                        .x(minX)
                        .y(minY)
                        .setDuration(0)
                        .start()
            }

            MotionEvent.ACTION_UP -> {

                val upRawX = motionEvent.rawX
                val upRawY = motionEvent.rawY

                val upDX = upRawX - downRawX
                val upDY = upRawY - downRawY

                // A short movement counts as a click; otherwise the button snaps to the centre area or an edge
                if (kotlin.math.abs(upDY) < 10f && kotlin.math.abs(upDX) < 10f)
                    return performClick()
                else{
                    val newX = motionEvent.rawX + offsetX
                    val newY = motionEvent.rawY + offsetY
                    val midBetweenMiddleAndEnd = parentMiddle + parentViewFormat / 2f
                    val viewWidth = view.width
                    val viewHeight = view.height

                    // Inside the band the button is centred at parentMiddle - buttonSize/2, for
                    // example 500 - 75 = 425 for a 150-pixel button; right of the middle it
                    // targets parentWidth - edgeSpacing, and left of it edgeSpacing.
                    val xAnimated = if(newX > positionBeginX && newX < midBetweenMiddleAndEnd)
                        if(newX > positionBeginX)
                            parentMiddle - buttonSize / 2f
                        else
                            parentMiddle + buttonSize / 2f
                    else if(newX > parentMiddle)
                        parentWidth - edgeSpacing
                    else
                        positionBeginY + edgeSpacing

                    // A release in the lower half of the parent targets the bottom edge and one in
                    // the upper half targets the top, each offset by edgeSpacing.
                    val yAnimated = if(newY > parentHeight / 2f)
                        parentHeight - edgeSpacing
                    else
                        positionBeginY + edgeSpacing


                    // The final clamp pulls edge targets back inside the parent: with a width of
                    // 1000, a 150-pixel view and 40 spacing, the right target 960 becomes 810.
                    val maxX = kotlin.math.max(0f, xAnimated)
                    val minX = kotlin.math.min(parentWidth - viewWidth - edgeSpacing, maxX)
                    val maxY = kotlin.math.max(0f, yAnimated)
                    val minY = kotlin.math.min(parentHeight - viewHeight - edgeSpacing, maxY)

                    view
                        .animate()
                        .x(minX)
                        .y(minY)
                        .setDuration(400)
                        .start()
                }
            }

            else -> return super@ButtonAddExamView.onTouchEvent(motionEvent)
        }

        // Down, move and up events are consumed by returning true; any other action is passed to
        // this view's own onTouchEvent instead.
        return true
    }
}
