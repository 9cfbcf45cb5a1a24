/*
 * Hosts a doctor's tabbed navigation inside one frame and switches child fragments by integer
 * position through a FragmentSwitcher built in setUpViews. Child fragments register themselves in
 * the fragments map as they attach, so findFragment and setUpToolbar can reach them by position.
 * Patient selections either launch PatientActivity or switch to tab 2 or 3 and push the patient
 * into that tab's fragment. setUpViews reads bodyFrame, so bindViews has to have run first.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.doctor.search.DoctorFragment
import app.scroll.FragmentSwitcher
import app.ui.animation.AnimationType
import app.ui.base.fragment.BaseFragment
import app.patient.prescription.PatientDetailFragment
import app.patient.prescription.PrescriptionsFragment
import app.util.NavigationRunnable
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.patient.PatientActivity
import br.com.brirebex.sauver.ui.view.patient.PatientsView.PatientActionListener
import com.google.gson.Gson

class DoctorNavigationFragment : BaseFragment<DoctorNavigationFragment>(),
        PatientActionListener, DoctorFragment.DoctorNavListener {

    /**
     * -1 means no tab is shown yet, so the first showTab(1) is not caught by the same-tab early
     * return.
     */
    var currentTab = -1

    lateinit var bodyFrame: FrameLayout
    lateinit var fragmentStateManager: FragmentSwitcher

    /**
     * Keys are tab positions 1 to 4, filled from onAttachFragment; a re-attached fragment
     * overwrites the old entry for its position.
     */
    val fragments = linkedMapOf<Int, BaseFragment<*>>()

    /**
     * Returns null when nothing is registered at the position or when the stored fragment's exact
     * runtime class differs from clazz, so a subclass does not match; the final cast is unchecked.
     */
    fun <T> findFragment(position: Int, clazz: Class<T>): T? {
        val fragment = fragments[position] ?: return null
        return if (fragment.javaClass != clazz) {
            null
        } else fragment as T
    }

    override fun onAttachFragment(fragment: Fragment) {

        when (fragment) {

            is DoctorFragment -> {
                // DoctorFragment gets this fragment as its listener so it can call back into
                // onBlogSelected.
                fragment.navListener = this
                fragments[1] =  fragment
            }

            is PrescriptionsFragment -> fragments[3] = fragment

            is PatientDetailFragment -> fragments[2] = fragment

            is BlogFragment -> fragments[4] = fragment
        }

        super.onAttachFragment(fragment)
    }

    override fun onBlogSelected() {
        showTab(4)
    }

    override fun setUpViews() {

        fragmentStateManager = SectionPagerAdapter(this, bodyFrame, childFragmentManager)

        showTab(1)
    }

    override fun bindViews() {

        bodyFrame = rootView.findViewById(R.id.doctor_navigation_frame)
        baseActivity?.run {
            appBar.setLiftOnScrollTargetViewId(R.id.doctor_navigation_frame)
        }
    }

    override fun setUpAppBar() {
        baseActivity?.setAppBarLiftEnabled(false)
    }

    override fun setUpToolbar() {
        fragments[currentTab]?.setUpToolbar()
        // Tab 1 is the root tab, so only the other tabs show the Up arrow.
        val hasDynamicUp = currentTab != 1
        baseActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(hasDynamicUp)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_doctor_navigation, container, false)
    }

    override fun onOfferRegistered() {
        endCall()
    }

    override fun onLocalDescriptionSet() {
        refresh()
    }

    override fun onError(e: Exception) {
        baseActivity?.showError(e)
    }

    /**
     * Unless override is set, asks the switcher for the fragment at position; if the switcher
     * returns one, showTab returns it directly when the tab is already current, otherwise it
     * records the new currentTab and lets the switcher show it. When override is true or the
     * switcher returns null, a fresh, unattached instance is returned and currentTab stays as it
     * was. For example, showTab(4) with currentTab 1 sets currentTab to 4, while showTab(7, true)
     * returns a new BlogFragment.
     */
    fun showTab(position: Int, override: Boolean = false): Fragment {

        // The Up arrow is set before any early return, so it is updated even when the tab does not
        // change.
        val hasDynamicUp = position != 1
        baseActivity?.supportActionBar?.setDisplayHomeAsUpEnabled(hasDynamicUp)

        var fragment: Fragment? = null
        if (!override) {
            fragment = fragmentStateManager.createFragment(position)
        }

        if (fragment != null) {
            if (currentTab == position) {
                return fragment
            }

            currentTab = position
            return fragmentStateManager.showTab(position)
        }

        return when (position) {
            1 -> DoctorFragment()
            2 -> PatientDetailFragment()
            3 -> PrescriptionsFragment()
            else -> BlogFragment()
        }
    }

    /**
     * position selects the action: 2 opens PatientActivity, 3 shows tab 2, 4 shows tab 3, and any
     * other value does nothing.
     */
    override fun onPatientSelected(patient: User, position: Int, showActions: Boolean) {
        when (position) {
            2 -> {
                hostActivity.run {
                    val bundle = Bundle().apply {
                        putString("PATIENT", Gson().toJson(patient))
                        putBoolean("PATIENT_PERMISSION", showActions)
                    }

                    // Navigation is skipped while the host activity is finishing.
                    if (!isFinishing) {
                        runOnUiThread(NavigationRunnable(bundle, this, PatientActivity::class.java, AnimationType.FROM_LEFT_TO_RIGHT,false))
                    }
                }
            }

            3 -> {
                // The patient is delivered through the fragments map, so bindPatient runs only if
                // a PatientDetailFragment has already attached at position 2.
                showTab(2).apply {
                    findFragment(2, PatientDetailFragment::class.java)
                            ?.bindPatient(patient, showActions)
                }
            }

            4 -> {
                showTab(3).apply {
                    findFragment(3, PrescriptionsFragment::class.java)
                            ?.showPatient(patient, showActions)
                }
            }
        }
    }

    override fun onDataCleared() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
