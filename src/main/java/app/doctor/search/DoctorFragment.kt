/*
 * Shows a doctor's screen with three tabs in a pager and passes events from its child pages on to
 * a single navigation listener. onCreateView inflates the layout only when preferences hold a
 * user, and it keeps that user for the toolbar title. bindViews then finds the tab strip and the
 * pager, and bindListeners adds the tabs, sets the pager adapter and keeps the selected tab and
 * the current page in step in both directions. Each DoctorPatientSearchFragment child that
 * attaches gets this fragment as its action listener. That way patient selections, offers, local
 * descriptions and errors all reach navListener, and so does the blog menu item.
 */
package app.doctor.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import app.ui.base.fragment.BaseFragment
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import app.signature.doctor.DoctorSlotPagerAdapter
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.view.patient.PatientsView
import java.util.Locale

/**
 * Doctor fragment
 */
class DoctorFragment : BaseFragment<DoctorFragment>(), PatientsView.PatientActionListener {

    lateinit var tabLayout: TabLayout
    lateinit var pager: ViewPager
    /**
     * Set only in onCreateView, and only when preferences hold a user; updateTitle checks
     * isInitialized before it reads this.
     */
    lateinit var user: User

    /**
     * Receives every forwarded event; while it is null, each event is dropped.
     */
    var navListener: DoctorNavListener? = null

    /**
     * Gets each DoctorPatientSearchFragment child in the order it attaches; nothing in this class
     * removes entries.
     */
    val fragments = mutableListOf<DoctorPatientSearchFragment>()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun bindViews() {
        tabLayout = rootView.findViewById(R.id.doctor_tab)
        pager = rootView.findViewById(R.id.doctor_pager)
    }

    /**
     * Reads tabLayout and pager, so bindViews must run first or the lateinit access throws. The
     * tabs are added in order (0 order, 1 prescriptions, 2 patients), and onTabSelected passes
     * these positions to the pager as page indexes.
     */
    override fun bindListeners() {
        tabLayout.newTab().setText(
                getString(R.string.doctor_tab_order).toUpperCase(Locale.getDefault())
        ).run {
            tabLayout.addTab(this)
        }

        tabLayout.newTab().setText(
                getString(R.string.doctor_tab_prescriptions).toUpperCase(Locale.getDefault())
        ).run {
            tabLayout.addTab(this)
        }

        tabLayout.newTab().setText(
                getString(R.string.doctor_tab_patients).toUpperCase(Locale.getDefault())
        ).run {
            tabLayout.addTab(this)
        }

        pager.adapter = DoctorSlotPagerAdapter(childFragmentManager)

        // Swiping pages moves the tab indicator, and the tab listener below does the reverse, so
        // each control drives the other.
        pager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        // Keeps up to three pages on each side alive, so all three tab pages stay created while
        // the user switches between them.
        pager.offscreenPageLimit = 3

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabReselected(tab: TabLayout.Tab?) { }

            override fun onTabUnselected(tab: TabLayout.Tab?) { }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab returns early and leaves the current page unchanged.
                pager.currentItem = tab?.position ?: return
            }

        })

        pager.currentItem = 0

    }

    override fun onPrepare() { }

    override fun onFinish() { }

    override fun updateTitle() {
        // The toolbar is shown even when no user is set; only the title depends on the user.
        getBaseActivity()?.setToolbarVisible(true)

        if (!::user.isInitialized) return

        // Joins the doctor label and the user's full name with one space; for example, label X and
        // name Y give the title "X Y".
        getBaseActivity()?.setToolbarTitle(
            String.format(
                "%s %s",
                getString(R.string.doctor),
                user.fullName
            )
        )
    }

    override fun onOfferRegistered() {
        navListener?.onOfferRegistered()
    }

    override fun onLocalDescriptionSet() {
        navListener?.onLocalDescriptionSet()
    }

    /**
     * Child pages are wired here instead of holding navListener themselves; the base
     * implementation still runs after the wiring.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        if (childFragment is DoctorPatientSearchFragment) {
            fragments.add(childFragment)
            childFragment.actionListener = this
        }

        super.onAttachFragment(childFragment)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_doctor_nav, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no stored user, nothing is inflated and null is returned, so the fragment has no
        // view and the options menu is never enabled.
        getPreferenceManager(PreferenceManager.getInstance()).user?.let { user ->
            this.user = user

            setHasOptionsMenu(true)

            return inflater.inflate(R.layout.fragment_doctor, container, false)
        }

        return null
    }

    override fun onError(e: Exception) {
        navListener?.onError(e)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The blog item notifies the listener, but the method still returns the super result,
            // so this handler does not mark the item as consumed.
            R.id.menu_doctor_nav_blog -> navListener?.onBlogSelected()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPatientSelected(patient: User, position: Int, videoCall: Boolean) {
        navListener?.onPatientSelected(patient, position, videoCall)
    }

    /**
     * Doctor nav listener
     */
    interface DoctorNavListener : PatientsView.PatientActionListener {

        fun onBlogSelected()

    }

}
