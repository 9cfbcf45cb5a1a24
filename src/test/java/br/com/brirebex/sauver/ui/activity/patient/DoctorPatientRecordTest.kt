package br.com.brirebex.sauver.ui.activity.patient

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Doctor
import br.com.brirebex.sauver.model.firebase.firestore.Patient
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.RequestPermissionUser
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.patient.DoctorTests.idle
import com.google.android.material.tabs.TabLayout
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DoctorPatientRecordTest {

    private fun open(patient: User): PatientActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), PatientActivity::class.java)
            .putExtra("PATIENT", Gson().toJson(patient)).putExtra("PATIENT_PERMISSION", false)
        return Robolectric.buildActivity(PatientActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun requests(doctor: User, patient: User): Int {
        var n = -1
        FirebaseFirestore.getInstance().collection("contactRequest")
            .whereEqualTo(RequestPermissionUser.SENDER_ID, doctor.id)
            .whereEqualTo(RequestPermissionUser.RECEIVER_ID, patient.id)
            .get().addOnSuccessListener { n = it.size() }
        idle()
        return n
    }

    /** Job 2: profile, this doctor's prescriptions and the exams tab; a data permission request, refused while one is open. */
    @Test
    fun recordShowsTabsAndRequestsPermissionOnce() {
        val doctor = DoctorTests.signInDoctor()
        val patient = DoctorTests.patient("Bia", DoctorTests.word())
        Prescription().apply {
            this.doctor = Doctor(doctor); this.patient = Patient(patient); userId = patient.id; doctorId = doctor.id
        }.save()
        idle()

        val activity = open(patient)
        assertEquals(patient.email,
            activity.findViewById<android.widget.TextView>(R.id.custom_patient_data_email).text.toString())
        val tabs = activity.findViewById<TabLayout>(R.id.patient_tab)
        assertEquals(3, tabs.tabCount)
        assertEquals(activity.getString(R.string.patient_tab_exams).uppercase(), tabs.getTabAt(2)!!.text.toString())
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.custom_prescriptions).adapter!!.itemCount)

        shadowOf(activity).clickMenuItem(R.id.menu_patient_no_chat)
        DoctorTests.click(DoctorTests.latestDialog().findViewById(R.id.dialog_inflate_alert_confirm))
        DoctorTests.dialogText().let { assertTrue(it, it.contains(activity.getString(R.string.dialog_request_permission_success))) }
        assertEquals(1, requests(doctor, patient))

        shadowOf(activity).clickMenuItem(R.id.menu_patient_no_chat)
        DoctorTests.click(DoctorTests.latestDialog().findViewById(R.id.dialog_inflate_alert_confirm))
        DoctorTests.dialogText().let { assertTrue(it, it.contains(activity.getString(R.string.dialog_request_permission_error_already_exists))) }
        assertEquals(1, requests(doctor, patient))
    }
}
