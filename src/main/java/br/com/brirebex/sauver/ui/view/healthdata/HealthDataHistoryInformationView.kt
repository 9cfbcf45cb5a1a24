/*
 * Shows the status of one reading from a health data history as an icon, a title, a subtitle and a
 * description. bind stores the history and sorts its readings by time. It then takes the reading
 * at the requested position and compares its numeric value with the exam item's reference range to
 * choose the status. The exam text view sends its clicks to a HealthDataHistoryClickListener built
 * with this view.
 */
package br.com.brirebex.sauver.ui.view.healthdata

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.telemedicine.callback.CallListener
import app.ui.healthdata.HealthDataHistoryClickListener
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.HealthDataHistory
import br.com.velrorex.myutils.view.TextViewPlus

/**
 * View to show details of an health data history
 */
class HealthDataHistoryInformationView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var onAction: CallListener? = null

    private lateinit var healthDataHistory: HealthDataHistory

    /**
     * Starts empty, so getDataAt returns null before the first bind instead of throwing.
     */
    private var dataList: List<HealthDataHistory.Data> = mutableListOf()

    private lateinit var imgStatus: ImageView
    private lateinit var txtTitle: TextViewPlus
    private lateinit var txtSubtitle: TextViewPlus
    private lateinit var txtDescription: TextViewPlus
    private lateinit var txtExam: TextViewPlus

    /**
     * Holds the position last passed to bind, even when that position has no reading.
     */
    var dataPosition: Int = 0

    /**
     * Returns null when the position is past the end. For example, with 3 readings, position 3
     * gives 3 < 4 and returns null, while position 2 returns the last reading.
     */
    fun getDataAt(position: Int): HealthDataHistory.Data? {
        return if (dataList.size < position + 1) {
            null
        } else {
            dataList[position]
        }
    }

    init {
        View.inflate(context, R.layout.custom_health_data_history_information, this)

        imgStatus = findViewById(R.id.custom_health_data_history_information_status)
        txtTitle = findViewById(R.id.custom_health_data_history_information_title)
        txtSubtitle = findViewById(R.id.custom_health_data_history_information_subtitle)
        txtDescription = findViewById(R.id.custom_health_data_history_information_description)
        txtExam = findViewById(R.id.custom_health_data_history_information_exam)

        // The listener gets this view itself, so clicks on the exam text are handled outside this
        // class.
        txtExam.setOnClickListener(HealthDataHistoryClickListener(this))
    }

    /**
     * Bind data based in HealthDataHistory object
     * @param healthDataHistory health data history obj
     * @param positionData position of the data to show
     */
    fun bind(healthDataHistory: HealthDataHistory, positionData: Int) {
        this.healthDataHistory = healthDataHistory
        this.dataPosition = positionData

        // The list is sorted again on every bind, so positions always index readings in time
        // order.
        this.dataList = healthDataHistory.dataInListSortedTime()

        // When the position has no reading, none of the views change and they keep whatever the
        // previous bind showed.
        this.getDataAt(positionData)?.let { data ->
            txtDescription.text = when (healthDataHistory.examItem.description.value) {
                "" -> {
                    context.getString(R.string.custom_health_data_history_information_not_found_description)
                }
                else -> {
                    healthDataHistory.examItem.description.value
                }
            }

            val minValue: Double = healthDataHistory.examItem.referenceMin
            val maxValue: Double = healthDataHistory.examItem.referenceMax
            val value: Double = data.valueNumber

            when {
                // Reference bounds that are both zero mean there is no range, so the status is
                // indeterminate whatever the value is.
                minValue == 0.0 && maxValue == 0.0 -> {
                    imgStatus.setImageResource(R.drawable.status_unknown_light)
                    txtTitle.text = String.format(context.getString(R.string.custom_health_data_history_information_indeterminate_title), this.healthDataHistory.examItem.name.value)
                    txtSubtitle.text = context.getString(R.string.custom_health_data_history_information_indeterminate_subtitle)
                }
                // The range includes both ends. With min 70.0 and max 99.0, the values 70.0 and
                // 99.0 both show as normal.
                value in minValue..maxValue -> {
                    imgStatus.setImageResource(R.drawable.status_ok_light)
                    txtTitle.text = String.format(context.getString(R.string.custom_health_data_history_information_normal_title), this.healthDataHistory.examItem.name.value)
                    // The subtitle fills the variation string with min, max and unit in that
                    // order, and the low and high branches do the same.
                    txtSubtitle.text = String.format(context.getString(R.string.custom_health_data_history_information_variation), minValue, maxValue, this.healthDataHistory.examItem.unit)
                }
                value < minValue -> {
                    imgStatus.setImageResource(R.drawable.status_bad_light)
                    txtTitle.text = String.format(context.getString(R.string.custom_health_data_history_information_low_title), this.healthDataHistory.examItem.name.value)
                    txtSubtitle.text = String.format(context.getString(R.string.custom_health_data_history_information_variation), minValue, maxValue, this.healthDataHistory.examItem.unit)
                }
                else -> {
                    imgStatus.setImageResource(R.drawable.status_bad_light)
                    txtTitle.text = String.format(context.getString(R.string.custom_health_data_history_information_high_title), this.healthDataHistory.examItem.name.value)
                    txtSubtitle.text = String.format(context.getString(R.string.custom_health_data_history_information_variation), minValue, maxValue, this.healthDataHistory.examItem.unit)
                }
            }
        }

    }

}
