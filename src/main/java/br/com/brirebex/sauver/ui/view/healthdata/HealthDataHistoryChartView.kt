package br.com.brirebex.sauver.ui.view.healthdata

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.telemedicine.callback.CallListener
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.HealthDataHistory
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

/**
 * Wraps the line chart from custom_health_data_history_chart and forwards its value selections as
 * index-based callbacks.
 */
class HealthDataHistoryChartView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), OnChartValueSelectedListener {
    var onAction: ValueSelectionListener? = null

    lateinit var healthDataHistory: HealthDataHistory

    lateinit var chart: LineChart

    init {
        View.inflate(context, R.layout.custom_health_data_history_chart, this)
        chart = findViewById(R.id.custom_health_data_history_chart)
    }

    /**
     * Callback will return the highlighted values
     * @param e chart entry obj
     * @param h highlight obj
     */
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        e?.let {
            // The entry's x is truncated to Int and passed as the position, so x values are
            // expected to be whole indexes.
            onAction?.onValueSelected(it.x.toInt(), it)
        }
    }

    /**
     * Set the highlight to a position in the chart
     * @param position of highlight
     */
    fun highlight(position: Int) {
        // With no entries there is nothing to point at, so any existing highlight is cleared
        // instead.
        if (chart.data.entryCount <= 0) {
            chart.highlightValue(null, true)
        } else {
            // A NaN y matches the entry by x alone, in data set 0 with no stack index; true makes
            // the chart notify its selection listener.
            chart.highlightValue(Highlight(position.toFloat(), Float.NaN, 0, -1), true)
        }
    }

    /**
     * Called when is no selected any value on chart
     */
    override fun onNothingSelected() {

    }

    /**
     * Listener that returns the selected value in the graph
     */
    interface ValueSelectionListener : CallListener {
        /**
         * Called when selected an value in chart
         * @param position of selected value
         * @param entry value selected
         */
        fun onValueSelected(position: Int, entry: Entry)
    }

}
