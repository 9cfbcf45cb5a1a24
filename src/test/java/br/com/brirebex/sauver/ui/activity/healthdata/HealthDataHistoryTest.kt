/*
 * Tests the home health-data card and the history screen it opens, seeding Firestore directly
 * through AllowTests. patientWithGlucose writes a bookmarked glucose item and a history of three
 * readings whose map keys are out of time order. openFromHomeCard checks the card's text, taps it
 * and returns the intent it started, which the second test uses to build the history screen. That
 * screen must show tabs, subtitle, chart and panel in date order, and removing the item must clear
 * both documents and switch the home cards to their empty message.
 */
package br.com.brirebex.sauver.ui.activity.healthdata

import android.content.Intent
import android.view.View
import android.widget.TextView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.MainActivity
import br.com.brirebex.sauver.ui.activity.allow.AllowTests
import br.com.brirebex.sauver.ui.activity.allow.AllowTests.idle
import br.com.brirebex.sauver.ui.activity.allow.AllowTests.read
import br.com.brirebex.sauver.ui.activity.allow.AllowTests.set
import br.com.brirebex.sauver.ui.view.user.UserHealthDatasView
import br.com.brirebex.sauver.ui.view.user.card.UserHealthDataCardView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.Timestamp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.GregorianCalendar

/** The home health-data cards and the history screen they open. */
@RunWith(RobolectricTestRunner::class)
class HealthDataHistoryTest {

    /**
     * One string serves as the item's id, its refId and its key in the data map, so removal has to
     * find the item under that key.
     */
    private val key = "glucose"
    private lateinit var patient: User
    private lateinit var historyId: String
    private lateinit var main: MainActivity

    /**
     * GregorianCalendar months are zero-based: month 0 is January 2024, each reading dated noon on
     * the 1st.
     */
    private fun reading(exam: String, value: Double, status: String, month: Int) = mapOf(
        "examId" to exam, "valueNumber" to value, "status" to status,
        "date" to Timestamp(GregorianCalendar(2024, month, 1, 12, 0).time))

    /** A patient whose bookmarked glucose has three readings whose keys are not in time order. */
    private fun patientWithGlucose() {
        patient = AllowTests.signIn()
        // Reference range 70 to 99, so the current 120 is kHigh.
        val item = mapOf("id" to key, "refId" to key, "name" to mapOf("ptbr" to "Glicose"), "type" to "number",
            "valueNumber" to 120.0, "unit" to "mg/dL", "status" to "kHigh", "referenceMin" to 70.0, "referenceMax" to 99.0)
        set("userHealthData", patient.id, mapOf("userId" to patient.id, "data" to mapOf(key to item)))
        historyId = AllowTests.word()
        set("userHealthDataHistory", historyId, mapOf("userId" to patient.id, "itemId" to key, "item" to item,
            "data" to mapOf("e1" to reading("e1", 120.0, "kHigh", 2), "e2" to reading("e2", 90.0, "kNormal", 0),
                "e3" to reading("e3", 100.0, "kHigh", 1))))
    }

    /** The home card shows the reading; tapping it opens the history screen. Returns its intent. */
    private fun openFromHomeCard(): Intent {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val cards = main.findViewById<UserHealthDatasView>(R.id.home_user_healths)
        val card = AllowTests.row(cards.recycler, 0).findViewById<UserHealthDataCardView>(R.id.item_custom_user_health_data_card_view)
        assertEquals("Glicose", card.txtName.text.toString())
        assertEquals("120.0 mg/dL", card.txtValue.text.toString())
        card.performClick()
        idle()
        // Drains started activities until the history screen's intent. If none was started,
        // nextStartedActivity returns null, which ends the sequence, and first() throws.
        return generateSequence { shadowOf(main).nextStartedActivity }
            .first { it.component?.className == HealthDataHistoryActivity::class.java.name }
    }

    @Test
    fun homeCardShowsTheReadingAndOpensItsHistory() {
        patientWithGlucose()
        // The history is passed as a serialized extra, so a reading key like "e3" appears in it.
        assertTrue(openFromHomeCard().getStringExtra("HEALTH_DATA_HISTORY")!!.contains("e3"))
    }

    /** The history screen: tabs, subtitle, chart and panel in time order; removal through the function reloads the home cards. */
    @Test
    fun historyShowsReadingsInTimeOrderAndRemovesTheItem() {
        patientWithGlucose()
        val history = Robolectric.buildActivity(HealthDataHistoryActivity::class.java, openFromHomeCard()).setup().get()
        idle()

        val tabs = history.findViewById<TabLayout>(R.id.health_data_history_tab)
        // Tab labels read day/month: January, February and March of 2024.
        assertEquals(listOf("01/01", "01/02", "01/03"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals("01/01/2024 - 01/03/2024", history.subtitleActionBar.text.toString())
        val chart = history.chartView.chart
        // The chart points follow date order (90, 100, 120), not key order.
        assertEquals(listOf(90f, 100f, 120f), chart.data.dataSets[0].entries.map { it.y })
        // Limit lines come as the reference maximum (99) and then the minimum (70).
        assertEquals(listOf(99f, 70f), chart.axisLeft.limitLines.map { it.limit })
        val panelTitle = history.findViewById<TextView>(R.id.custom_health_data_history_information_title)
        // The first tab, January's 90, is within range, so the panel reports normal; tab 2,
        // March's 120, reports high.
        assertEquals("Glicose is normal", panelTitle.text.toString())
        tabs.getTabAt(2)!!.select()
        idle()
        assertEquals("Glicose is high", panelTitle.text.toString())

        // The menu action asks for confirmation; only after confirmDialog are the current entry
        // and the history document gone.
        shadowOf(history).clickMenuItem(R.id.menu_health_data_history)
        AllowTests.confirmDialog()
        assertFalse((read("userHealthData", patient.id)["data"] as Map<*, *>).containsKey(key))
        // The history document reads back as an empty map once deleted.
        assertTrue(read("userHealthDataHistory", historyId).isEmpty())
        // Confirming the success alert finishes the screen, and the home cards show their empty
        // message.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_inflate_alert_simple_confirm).performClick()
        idle()
        assertTrue(history.isFinishing)
        assertEquals(View.VISIBLE, main.findViewById<UserHealthDatasView>(R.id.home_user_healths).itvInformation.visibility)
    }
}
