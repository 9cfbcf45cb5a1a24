/*
 * Shows the measurement history of one exam item, parsed from a JSON extra, as a date range
 * subtitle, one tab per measurement, a line chart and an information panel. onCreate parses the
 * extra and either sets the layout or finishes. initListeners reads the views that bindViews
 * assigns, so bindViews must run first. initListeners then builds tabs and chart entries from the
 * same time-sorted list, so a position means the same measurement in the tabs, the chart and the
 * panel. Chart selections come back through onValueSelected, which moves the tab and rebinds the
 * panel.
 */
package br.com.brirebex.sauver.ui.activity.healthdata

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat
import app.dialog.alert.AlertDialog
import app.ui.base.BaseActivity
import app.healthdata.history.callbacks.HealthDataRemoveListener
import app.healthdata.history.callbacks.HealthDataTabListener
import app.ui.healthdata.chart.HealthDataHistoryMarkerView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.HealthDataHistory
import br.com.brirebex.sauver.ui.view.healthdata.HealthDataHistoryChartView
import br.com.brirebex.sauver.ui.view.healthdata.HealthDataHistoryInformationView
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import app.ui.animation.AnimationType
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs

class HealthDataHistoryActivity : BaseActivity<HealthDataHistoryActivity>(), HealthDataHistoryChartView.ValueSelectionListener {
	private lateinit var tabLayout: TabLayout
	lateinit var informationView: HealthDataHistoryInformationView
	lateinit var chartView: HealthDataHistoryChartView

	var healthDataHistory: HealthDataHistory? = null
	private var dataList: List<HealthDataHistory.Data> = ArrayList()

	/**
	 * A missing extra leaves healthDataHistory null, so the activity finishes without setting a
	 * layout; the toolbar title is the exam item's name.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val json = intent.extras?.getString("HEALTH_DATA_HISTORY")
		if (json != null) {
			healthDataHistory = Gson().fromJson(json, HealthDataHistory::class.java)
		}

		if (healthDataHistory != null) {
			setContentView(R.layout.activity_health_data_history)
			setToolbarTitle(healthDataHistory!!.examItem.name.value)
		} else {
			finishWithAnimation()
		}
	}

	/**
	 * Picks an enter and exit animation pair from the ordinal of FROM_RIGHT_TO_LEFT; an ordinal
	 * outside 1 to 4 applies no transition.
	 */
	override fun overrideTransition() {
		when (AnimationType.FROM_RIGHT_TO_LEFT.ordinal) {
			1 -> overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
			2 -> overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
			3 -> overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
			4 -> overridePendingTransition(R.anim.fade_in, R.anim.slide_top_to_bottom)
		}
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.menu_health_data_history, menu)
		return super.onCreateOptionsMenu(menu)
	}

	/**
	 * The remove item opens a confirmation dialog whose callback is a HealthDataRemoveListener
	 * bound to this activity; the super result is returned for every item.
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.menu_health_data_history -> {
				val alertDialog = AlertDialog()
				val title = getString(R.string.health_data_history_dialog_remove_title)
				val content = getString(R.string.health_data_history_dialog_remove_content)
				val confirmText = getString(R.string.health_data_history_dialog_remove_confirm)
				val negativeText = getString(R.string.dialog_negative_cancel)
				alertDialog.callback = HealthDataRemoveListener(this)
				alertDialog.content = content
				alertDialog.negativeText = negativeText
				alertDialog.confirmText = confirmText
				alertDialog.initDialog(this, title, alertDialog)
				alertDialog.applyWindowPosition()
			}
		}
		return super.onOptionsItemSelected(item)
	}

	override fun bindViews() {
		tabLayout = findViewById(R.id.health_data_history_tab)
		informationView = findViewById(R.id.health_data_history_information)
		chartView = findViewById(R.id.health_data_history_chart)
	}

	/**
	 * Does nothing when healthDataHistory is null, which leaves the tabs and the chart empty.
	 */
	override fun initListeners() {
		healthDataHistory?.let { healthDataHistory ->
			dataList = healthDataHistory.dataInListSortedTime()
			var title = ""
			val sdf = SimpleDateFormat(getString(R.string.format_date_simple), Locale.getDefault())
			// Two or more measurements give a "first - last" date range, one gives a single date,
			// and none leaves the subtitle empty.
			if (dataList.size > 1) {
				title = sdf.format(dataList[0].date.toDate()) + " - " + sdf.format(dataList.last().date.toDate())
			} else if (dataList.isNotEmpty()) {
				title = sdf.format(dataList[0].date.toDate())
			}
			setSubtitleText(title)

			val sdfTab = SimpleDateFormat(getString(R.string.format_date_simple_1_1), Locale.getDefault())
			dataList.forEach {
				// The second argument is true only while the tab bar is still empty, so only the
				// first tab starts selected.
				tabLayout.addTab(tabLayout.newTab().also { tab -> tab.setText(sdfTab.format(it.date.toDate())) }, tabLayout.tabCount == 0)
			}
			// This counts healthDataHistory.data rather than dataList: more than three items let
			// the tabs scroll, otherwise they share the width.
			if (healthDataHistory.data.size > 3) {
				tabLayout.tabMode = TabLayout.MODE_AUTO
			} else {
				tabLayout.tabMode = TabLayout.MODE_FIXED
			}
			tabLayout.addOnTabSelectedListener(HealthDataTabListener(this, healthDataHistory))

			chartView.healthDataHistory = healthDataHistory
			chartView.chart.setBackgroundColor(ContextCompat.getColor(chartView.chart.context, R.color.colorPrimaryDark_1))
			chartView.chart.description.isEnabled = false
			chartView.chart.setDrawGridBackground(false)
			chartView.chart.setTouchEnabled(true)
			chartView.chart.isDragEnabled = true
			chartView.chart.setScaleEnabled(true)
			chartView.chart.setPinchZoom(false)

			val referenceMin = healthDataHistory.examItem.referenceMin.toFloat()
			val referenceMax = healthDataHistory.examItem.referenceMax.toFloat()
			// Both limits at zero mean the item has no reference range, so no limit lines are
			// drawn and the axis bounds are left unset here.
			if (referenceMin != 0f || referenceMax != 0f) {
				val xAxis = chartView.chart.xAxis
				val leftAxis = chartView.chart.axisLeft
				val rightAxis = chartView.chart.axisRight
				xAxis.setDrawLabels(true)
				leftAxis.setDrawLabels(true)
				rightAxis.setDrawLabels(true)
				// Pads each side by a third of the range; for limits 70 and 100 the padding is 10,
				// giving an axis from 60 to 110.
				leftAxis.axisMinimum = referenceMin - abs(referenceMax - referenceMin) / 3
				leftAxis.axisMaximum = referenceMax + abs(referenceMax - referenceMin) / 3
				// The label shows the limit with one decimal and then the item's unit, for example
				// "100.0" followed by the unit.
				var limitLine = LimitLine(referenceMax, String.format("%.1f %s", referenceMax, chartView.healthDataHistory.examItem.unit))
				limitLine.lineWidth = 1f
				limitLine.enableDashedLine(10f, 10f, 0f)
				limitLine.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
				limitLine.textSize = 12f
				limitLine.lineColor = ContextCompat.getColor(chartView.context, R.color.gray_6)
				limitLine.textColor = ContextCompat.getColor(chartView.context, R.color.white)
				leftAxis.addLimitLine(limitLine)
				limitLine = LimitLine(referenceMin, String.format("%.1f %s", referenceMin, chartView.healthDataHistory.examItem.unit))
				limitLine.lineWidth = 1f
				limitLine.enableDashedLine(10f, 10f, 0f)
				limitLine.labelPosition = LimitLine.LimitLabelPosition.RIGHT_BOTTOM
				limitLine.textSize = 12f
				limitLine.lineColor = ContextCompat.getColor(chartView.context, R.color.gray_6)
				limitLine.textColor = ContextCompat.getColor(chartView.context, R.color.white)
				leftAxis.addLimitLine(limitLine)
				leftAxis.setDrawLimitLinesBehindData(true)
				xAxis.setDrawLimitLinesBehindData(true)
			}

			val markerView = HealthDataHistoryMarkerView(chartView.context)
			markerView.chartView = chartView.chart
			chartView.chart.marker = markerView

			// Running bounds used to widen the left axis when a value falls outside the reference range
			var min = referenceMin
			var max = referenceMax
			val entries = ArrayList<Entry>()
			// Entries follow the time order of the tabs and the information panel, so each entry's x
			// index is its position in dataList.
			dataList.forEachIndexed { index, data ->
				data.unit = chartView.healthDataHistory.examItem.unit ?: ""
				val value = data.valueNumber.toFloat()
				// The icon is "undefined" when there is no reference range, "normal" when the
				// value lies inside the range including both ends, and "alert" otherwise. The
				// measurement itself is the entry's data object.
				entries.add(Entry(index.toFloat(), value, when {
					referenceMin == 0f && referenceMax == 0f -> ContextCompat.getDrawable(chartView.context, R.drawable.healh_data_chart_undefined)
					value >= referenceMin && value <= referenceMax -> ContextCompat.getDrawable(chartView.context, R.drawable.healh_data_chart_normal)
					else -> ContextCompat.getDrawable(chartView.context, R.drawable.healh_data_chart_alert)
				}, data))
				// The else means one value moves only one bound. With limits 70 and 100, a value
				// of 130 sets max to 130 and the axis maximum to 130 + 60 / 3 = 150. Without a
				// range both bounds start at 0, so a first value of 6 gives an axis maximum of 8.
				if (value > max) {
					max = value
					chartView.chart.axisLeft.axisMaximum = max + abs(max - min) / 3
				} else if (value < min) {
					min = value
					chartView.chart.axisLeft.axisMinimum = min - abs(max - min) / 3
				}
			}
			val lineDataSet = LineDataSet(entries, null)
			lineDataSet.lineWidth = 2f
			lineDataSet.setColor(ContextCompat.getColor(chartView.context, R.color.buttonAppSelected))
			lineDataSet.setDrawValues(false)
			lineDataSet.setDrawHorizontalHighlightIndicator(false)
			lineDataSet.setDrawVerticalHighlightIndicator(false)

			val lineData = LineData(lineDataSet)
			chartView.chart.data = lineData
			chartView.chart.axisLeft.setDrawAxisLine(false)
			chartView.chart.axisLeft.isEnabled = false
			chartView.chart.axisLeft.spaceTop = 40f
			chartView.chart.axisLeft.spaceBottom = 40f
			chartView.chart.axisRight.isEnabled = false
			chartView.chart.xAxis.isEnabled = false
			// Adds one x unit of margin before the first point and after the last, so neither
			// point sits on the chart's edge.
			chartView.chart.xAxis.spaceMin = 1f
			chartView.chart.xAxis.spaceMax = 1f
			chartView.chart.legend.isEnabled = false
			// Highlights position 0 to match the first tab selected above and the panel bound to
			// index 0 below.
			chartView.highlight(0)
			chartView.chart.setOnChartValueSelectedListener(chartView)

			informationView.bind(healthDataHistory, 0)
			informationView.onAction = this
			chartView.onAction = this
		}
	}


	/**
	 * Keeps the tabs and the panel in step with the chart point the user picked; position is the
	 * same index used for the entries and the tabs.
	 */
	override fun onValueSelected(position: Int, entry: Entry) {
		healthDataHistory?.let {
			tabLayout.getTabAt(position)?.select()
			informationView.bind(it, position)
		}
	}

	/**
	 * Shows the waiting dialog; onOfferRegistered hides it again, and onError passes the exception
	 * to showError.
	 */
	override fun onLocalDescriptionSet() {
		showWaitingDialog()
	}

	override fun onOfferRegistered() {
		hideWaitingDialog()
	}

	override fun onError(exception: Exception) {
		showError(exception)
	}

}
