/*
 * Switcher for the patient detail frame that builds pages through
 * PatientDetailFragment.getFragmentAt with force true, so every position gets a new
 * MyDataExamOrdersFragment.
 */
package app.patient.prescription

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.scroll.FragmentSwitcher

class PatientOrderPagesAdapter(
    private val order: PatientDetailFragment,
    frame: ViewGroup,
    manager: FragmentManager
) : FragmentSwitcher(frame, manager)
{
    override fun createFragment(position: Int): Fragment?
    {
        return order.getFragmentAt(position, true)
    }
}
