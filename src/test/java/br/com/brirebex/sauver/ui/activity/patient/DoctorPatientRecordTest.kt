/*
 * Opens PatientActivity, the patient record, as a signed-in doctor. It also reaches the patient
 * detail page through MainActivity's doctor tab, checking each screen against documents written to
 * Firestore first. open passes the patient as Gson JSON with PATIENT_PERMISSION false. requests
 * counts the contactRequest documents one doctor sent one patient, so a repeated permission
 * request is checked in storage as well as on screen.
 */
package br.com.brirebex.sauver.ui.activity.patient

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.patient.prescription.PatientDetailFragment
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.AllowedInteractionDoctor
import br.com.brirebex.sauver.model.firebase.firestore.Doctor
import br.com.brirebex.sauver.model.firebase.firestore.ExamOrder
import br.com.brirebex.sauver.model.firebase.firestore.Patient
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.RequestPermissionUser
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.OpenPdfActivity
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
        // setup runs the activity through resume. The idle after it lets its Firestore reads
        // deliver before the caller looks at views.
        return Robolectric.buildActivity(PatientActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun requests(doctor: User, patient: User): Int {
        // n starts at -1, so a query whose listener never ran reads as -1 rather than as an empty
        // result.
        var n = -1
        FirebaseFirestore.getInstance().collection("contactRequest")
            .whereEqualTo(RequestPermissionUser.SENDER_ID, doctor.id)
            .whereEqualTo(RequestPermissionUser.RECEIVER_ID, patient.id)
            .get().addOnSuccessListener { n = it.size() }
        idle()
        return n
    }

    /** The patient record: profile, this doctor's prescriptions and the exams tab; a data permission request, refused while one is open. */
    @Test
    fun recordShowsTabsAndRequestsPermissionOnce() {
        val doctor = DoctorTests.signInDoctor()
        val patient = DoctorTests.patient("Bia", DoctorTests.word())
        // This is the only prescription linking the doctor and the patient, so the record's list
        // is expected to hold one row.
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

        // The menu item opens a confirm dialog, and confirming sends the request. The shown text
        // is passed as the assertion message, so a failure prints it.
        shadowOf(activity).clickMenuItem(R.id.menu_patient_no_chat)
        DoctorTests.click(DoctorTests.latestDialog().findViewById(R.id.dialog_inflate_alert_confirm))
        DoctorTests.dialogText().let { assertTrue(it, it.contains(activity.getString(R.string.dialog_request_permission_success))) }
        assertEquals(1, requests(doctor, patient))

        // A second request while the first is stored is refused with the already-exists text, and
        // the count stays at 1.
        shadowOf(activity).clickMenuItem(R.id.menu_patient_no_chat)
        DoctorTests.click(DoctorTests.latestDialog().findViewById(R.id.dialog_inflate_alert_confirm))
        DoctorTests.dialogText().let { assertTrue(it, it.contains(activity.getString(R.string.dialog_request_permission_error_already_exists))) }
        assertEquals(1, requests(doctor, patient))
    }

    /** Exam orders in a doctor's view: a patient picked on the Order page shows only this doctor's orders for that patient; a tap opens the order's PDF. */
    @Test
    fun orderPageListsThePatientsOrdersAndOpensThePdf() {
        val doctor = DoctorTests.signInDoctor()
        val family = DoctorTests.word()
        val patient = DoctorTests.patient("Ivo", family)
        val other = DoctorTests.patient("Rui", DoctorTests.word())
        // Saves an exam order for [user] under [doctorId], always naming this test's doctor as the
        // order's doctor.
        fun order(user: User, doctorId: String) = ExamOrder().apply {
            userId = user.id; this.doctorId = doctorId; name = "Order"; this.doctor = Doctor(doctor); save()
        }
        // Only mine matches both this patient and this doctor's id. The second order has another
        // patient, and the third a doctorId made unique with the family word.
        val mine = order(patient, doctor.id)
        order(other, doctor.id)
        order(patient, "other-doctor-$family")
        AllowedInteractionDoctor().apply { id = doctor.id }.save()
        idle()

        // Page type 3 is searched with Ivo's family. Rui has another word, so Ivo is expected as
        // the only match and at row 0.
        val (activity, patients) = DoctorTests.searchDoctorTab(3, family)
        DoctorTests.layout(patients, 2000)
        patients.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()

        // The detail fragment can sit in a child fragment manager, so fragments walks all of them.
        // single fails unless exactly one is found.
        val detail = DoctorTests.fragments(activity.supportFragmentManager).filterIsInstance<PatientDetailFragment>().single()
        val orders = detail.requireView().findViewById<RecyclerView>(R.id.custom_exam_orders)
        DoctorTests.layout(orders, 2000)
        assertEquals(1, orders.adapter!!.itemCount)
        orders.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<View>(R.id.item_custom_exam_order_card_view).performClick()
        idle()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(OpenPdfActivity::class.java.name, opened.component!!.className)
        // The OPEN_PDF string must contain the tapped order's own examOrder/{id}/pdf path.
        assertTrue(opened.getStringExtra("OPEN_PDF")!!.contains("/examOrder/${mine.id}/pdf"))
    }
}
