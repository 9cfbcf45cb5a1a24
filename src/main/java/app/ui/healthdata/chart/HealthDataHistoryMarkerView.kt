/*
 * Chart marker that shows a highlighted point's value in a bubble. refreshContent fills the bubble
 * from the entry's attached data, and getOffset places the marker above the point.
 */
package app.ui.healthdata.chart

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.HealthDataHistory
import com.cpiz.android.bubbleview.BubbleTextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

class HealthDataHistoryMarkerView(context: Context): MarkerView(context, R.layout.custom_health_data_history_chart_marker) {

    var bubbleText : BubbleTextView = findViewById(R.id.custom_health_data_history_chart_maker)

    override fun refreshContent(entry: Entry, highlight: Highlight?) {
        entry.data?.let { data ->
            when (data) {
                is HealthDataHistory.Data -> {
                    // One decimal then the unit, e.g. 72.46 and "kg" give "72.5 kg"; the default
                    // locale picks the decimal separator.
                    this.bubbleText.text = String.format("%.1f %s", data.valueNumber, data.unit)
                    this.bubbleText.typeface = ResourcesCompat.getFont(this.context, R.font.roboto_black)
                }
            }
        }

        super.refreshContent(entry, highlight)
    }

    override fun getOffset(): MPPointF {
        // Shifts left by half the width and up by the full height, so the bottom centre sits on
        // the point; e.g. a 100x40 marker gives (-50, -40).
        return MPPointF(-(width / 2).toFloat(), -height.toFloat())
    }
}
