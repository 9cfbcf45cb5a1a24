/*
 * Switcher for the prescriptions frame that hands creation of the page at each position to
 * PrescriptionsFragment.showPage with its second argument true, passing frame and manager
 * unchanged to FragmentSwitcher.
 */
package app.patient.prescription

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.scroll.FragmentSwitcher

class PatientPrescriptionPagesAdapter(
    private val prescriptionFragment: PrescriptionsFragment,
    frame: ViewGroup,
    manager: FragmentManager
) : FragmentSwitcher(frame, manager)
{
    override fun createFragment(position: Int): Fragment?
    {
        return prescriptionFragment.showPage(position, true)
    }
}
