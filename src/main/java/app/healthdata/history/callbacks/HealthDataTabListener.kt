/*
 * Keeps the history screen's information panel and chart in step with the chosen tab by giving
 * both the tab's position.
 */
package app.healthdata.history.callbacks

import br.com.brirebex.sauver.model.firebase.firestore.HealthDataHistory
import br.com.brirebex.sauver.ui.activity.healthdata.HealthDataHistoryActivity

import com.google.android.material.tabs.TabLayout

class HealthDataTabListener(
    private val activity: HealthDataHistoryActivity,
    private val history: HealthDataHistory) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // The listener signature allows a null tab, and in that case both views keep their current
        // state.
        tab ?: return
        activity.informationView.bind(history, tab.position)
        activity.chartView.highlight(tab.position)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
