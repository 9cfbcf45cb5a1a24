/*
 * Robolectric tests for the bottom navigation of MainActivity. A patient gets tabs tagged 0 to 4,
 * and a doctor gets an extra tag 5 at the end. Leaving a tab hides its fragment, and returning
 * shows the same instance. Back walks a history in which a revisited tab moves to the end, and it
 * finishes the activity once only the start tab is left. On the doctor's tab, Back first resets
 * that tab's inner tab before stepping through the main history.
 */
package br.com.brirebex.sauver.ui.activity

import app.ui.fragment.BlogFragment
import app.ui.fragment.DoctorNavigationFragment
import app.ui.fragment.HomeFragment
import app.ui.fragment.MyDataFragment
import app.ui.fragment.PlacesSearchFragment
import androidx.core.view.children
import br.com.brirebex.sauver.ui.activity.MainScreen.idle
import br.com.brirebex.sauver.ui.activity.MainScreen.shown
import br.com.brirebex.sauver.ui.activity.MainScreen.signIn
import br.com.brirebex.sauver.ui.activity.MainScreen.start
import br.com.brirebex.sauver.ui.activity.MainScreen.tab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainTabsTest {

    @Test
    fun patientTabsSwitchAndBackWalksTheHistoryThenLeaves() {
        signIn(doctor = false)
        val activity = start()

        // The tags are the option numbers that tab() matches, in bar order.
        assertEquals(listOf(0, 1, 2, 3, 4), activity.bbvNavigation.bodyLayout.children.map { it.tag }.toList())
        val home = shown(activity)
        assertTrue(home is HomeFragment)

        tab(activity, 2)
        val myData = shown(activity)
        assertTrue(myData is MyDataFragment)
        // A tab that is left stays in the fragment manager, hidden rather than removed.
        assertTrue(home!!.isHidden)
        tab(activity, 4)
        assertTrue(shown(activity) is BlogFragment)
        tab(activity, 2)
        // Identity (===) proves that returning to a tab reuses its fragment instance.
        assertTrue(shown(activity) === myData)

        // History 0, 4, 2: a revisited tab moves to the end.
        activity.onBackPressed(); idle()
        assertTrue(shown(activity) is BlogFragment)
        activity.onBackPressed(); idle()
        assertTrue(shown(activity) === home)
        assertFalse(home.isHidden)
        // The home tab is on top and no history remains, so the next Back is the one that must
        // finish the activity.
        assertFalse(activity.isFinishing)
        activity.onBackPressed(); idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun doctorsLastTabIsTheDoctorNavigationAndBackOnAnotherTabKeepsItsHistory() {
        signIn(doctor = true)
        val activity = start()
        assertEquals(5, activity.bbvNavigation.bodyLayout.children.last().tag)

        tab(activity, 5)
        val doctor = shown(activity) as DoctorNavigationFragment
        // The doctor tab's inner tab starts at 1, and onBlogSelected moves it to 4.
        assertEquals(1, doctor.currentTab)
        doctor.onBlogSelected(); idle()
        assertEquals(4, doctor.currentTab)

        // Back on the search tab goes back to the doctor tab, leaving its inner tab as it was.
        tab(activity, 1)
        assertTrue(shown(activity) is PlacesSearchFragment)
        activity.onBackPressed(); idle()
        assertTrue(shown(activity) === doctor)
        assertEquals(4, doctor.currentTab)

        // On the doctor tab, Back first closes its inner tab, then goes back through the main tabs.
        activity.onBackPressed(); idle()
        assertEquals(1, doctor.currentTab)
        // Closing the inner tab also removes its BlogFragment from the child manager.
        assertTrue(doctor.childFragmentManager.fragments.none { it is BlogFragment })
        activity.onBackPressed(); idle()
        // The history here was home, doctor and search, so after the inner reset, Back lands on
        // home.
        assertTrue(shown(activity) is HomeFragment)
    }
}
