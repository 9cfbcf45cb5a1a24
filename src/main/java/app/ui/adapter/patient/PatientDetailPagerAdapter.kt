/*
 * Supplies the three tabs of a patient detail pager: profile, prescriptions and exams. Patient and
 * doctor reach the profile and exams fragments as Gson JSON strings in argument bundles, while the
 * prescriptions fragment is built through its newInstance factory.
 */
package app.ui.adapter.patient

import app.patient.prescription.PatientProfileFragment
import app.mydata.exams.MyDataExamsFragment
import app.mydata.exams.MyDataPrescriptionsFragment
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import br.com.brirebex.sauver.model.firebase.firestore.User
import com.google.gson.Gson

class PatientDetailPagerAdapter(
    val patient: User,
    val doctor: User,
    val patientPermission: Boolean,
    fm: FragmentManager
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> PatientProfileFragment().apply {
                val content = Gson().toJson(patient)
                val bundle = Bundle()
                bundle.putString("PATIENT", content)
                arguments = bundle
            }
            1 -> MyDataPrescriptionsFragment.newInstance(patient, doctor)
            else -> MyDataExamsFragment().apply {
                val content = Gson().toJson(patient)
                val content1 = Gson().toJson(doctor)
                val bundle = Bundle()
                bundle.putString("PATIENT", content)
                bundle.putString("DOCTOR", content1)
                bundle.putBoolean("PATIENT_PERMISSION", patientPermission)
                arguments = bundle
            }
        }
    }

    override fun getCount(): Int {
        return 3
    }
}
