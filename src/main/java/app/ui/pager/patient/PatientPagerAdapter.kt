/*
 * Provides the three tabs of the patient's own data pager, exams, prescriptions and exam orders,
 * each created without arguments.
 */
package app.ui.pager.patient

import app.mydata.exams.MyDataExamOrdersFragment
import app.mydata.exams.MyDataExamsFragment
import app.mydata.exams.MyDataPrescriptionsFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class PatientPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> MyDataExamsFragment()
            1 -> MyDataPrescriptionsFragment()
            else -> MyDataExamOrdersFragment()
        }
    }

    override fun getCount(): Int {
        return 3
    }
}
