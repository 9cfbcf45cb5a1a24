package app.signature.doctor

import androidx.fragment.app.Fragment
import app.doctor.search.DoctorPatientSearchFragment
import f.m.a.i_2
import f.m.a.q

// 1 — возобновлять только текущий фрагмент
class DoctorSlotPagerAdapter(fragmentManager: i_2)
    : q(fragmentManager,
        1) {

    /**
     * Only positions 0 and 1 pass showInfo = true; every other position goes to the last branch.
     */
    override fun a(position: Int): Fragment {
         return when(position){
            0 -> DoctorPatientSearchFragment.factory.newInstance(3, showInfo = true)
            1 -> DoctorPatientSearchFragment.factory.newInstance(action = 4, showInfo = true)
            else -> DoctorPatientSearchFragment.factory.newInstance(2)
        }
    }

    override fun getCount(): Int {
        // Matches the branches in a(), so positions run from 0 to 2.
        return 3
    }

}
