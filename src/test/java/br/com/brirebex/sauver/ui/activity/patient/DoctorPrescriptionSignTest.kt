/*
 * Signs prescriptions from PatientActivity's list as a doctor whose signature data holds one slot.
 * sign lays the list out, taps a row and picks Sign in its options sheet. What happens next
 * depends on the doctor's signature session, shown by the key icon my_data_prescriptions_token.
 * field reads single values back from Firestore. Each test thus checks both the prescription's
 * signed flag and the session status on the doctor's users document.
 */
package br.com.brirebex.sauver.ui.activity.patient

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Doctor
import br.com.brirebex.sauver.model.firebase.firestore.Patient
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.model.firebase.firestore.UserSignatureData
import br.com.brirebex.sauver.model.firebase.firestore.UserSignatureSession
import br.com.brirebex.sauver.ui.activity.patient.DoctorTests.idle
import br.com.velrorex.myutils.view.EditTextEasyView
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DoctorPrescriptionSignTest {

    private val slot = UserSignatureData.DoctorSlot("1234", "SP")

    /**
     * The configure block runs on the User before signInDoctor saves it and stores it in
     * preferences. Both copies therefore carry the slot as the only entry of doctorSlots and as
     * the current slot.
     */
    private fun doctorWithSlot() = DoctorTests.signInDoctor {
        signatureData = UserSignatureData().apply { doctorSlots.add(slot); currentDoctorSlot = slot }
    }

    /**
     * Saves and idles before returning, so the prescription is stored before any screen reads it.
     */
    private fun prescriptionFor(doctor: User, patient: User) = Prescription().apply {
        this.doctor = Doctor(doctor); this.patient = Patient(patient); userId = patient.id; doctorId = doctor.id
    }.also { it.save(); idle() }

    private fun open(patient: User): PatientActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), PatientActivity::class.java)
            .putExtra("PATIENT", Gson().toJson(patient))
        return Robolectric.buildActivity(PatientActivity::class.java, intent).setup().get().also { idle() }
    }

    /** Taps prescription [row] and picks Sign in its options sheet. */
    private fun sign(activity: PatientActivity, row: Int) {
        val recycler = activity.findViewById<RecyclerView>(R.id.custom_prescriptions)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 2000)
        recycler.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        DoctorTests.latestDialog().findViewById<View>(R.id.dialog_prescription_options_sign).performClick()
        idle()
    }

    /**
     * Returns null when the document or field is missing, or when the read has not delivered by
     * the end of idle.
     */
    private fun field(path: String, name: String): Any? {
        var value: Any? = null
        FirebaseFirestore.getInstance().document(path).get().addOnSuccessListener { value = it.get(name) }
        idle()
        return value
    }

    /** A one-time token signs and opens a session, the live session signs directly, the key icon revokes it. */
    @Test
    fun signWithTokenThenWithSessionThenRevoke() {
        val doctor = doctorWithSlot()
        val patient = DoctorTests.patient("Eva", DoctorTests.word())
        val first = prescriptionFor(doctor, patient)
        val second = prescriptionFor(doctor, patient)
        val activity = open(patient)
        val key = activity.findViewById<View>(R.id.my_data_prescriptions_token)
        // Hidden at first, since signInDoctor gave this doctor no session.
        assertEquals(View.GONE, key.visibility)
        // The test does not fix the order of the two rows, so each prescription's row is found
        // through the adapter's indexOfItem.
        val rowOf = { p: Prescription ->
            (activity.findViewById<RecyclerView>(R.id.custom_prescriptions).adapter as card.adapter.PrescriptionAdapter).indexOfItem(p)
        }

        sign(activity, rowOf(first))   // no live session: confirm CRM/UF (step 3), then the token (step 4)
        DoctorTests.click(DoctorTests.latestDialog().findViewById(R.id.dialog_prescription_sign_step_3_save))
        val step4 = DoctorTests.latestDialog()
        // Signing with this token sets signed on the first document and starts a session, which
        // makes the key visible.
        step4.findViewById<EditTextEasyView>(R.id.dialog_prescription_sign_step_4_token).setText("654321")
        DoctorTests.click(step4.findViewById(R.id.dialog_prescription_sign_step_4_sign))
        assertTrue(DoctorTests.dialogText().contains(activity.getString(R.string.custom_prescriptions_sign_success)))
        assertEquals(true, field("prescriptions/${first.id}", "signed"))
        assertEquals(View.VISIBLE, key.visibility)

        sign(activity, rowOf(second))  // the live session signs with no sheet
        assertEquals(true, field("prescriptions/${second.id}", "signed"))
        assertTrue(DoctorTests.dialogText().contains(activity.getString(R.string.custom_prescriptions_sign_success)))

        // The key opens the session information dialog. Revoke writes OFF-SESSION to the doctor's
        // stored session and hides the key.
        key.performClick()
        DoctorTests.click(DoctorTests.latestDialog().findViewById(R.id.dialog_prescription_sign_information_revoke))
        assertEquals("OFF-SESSION", (field("users/${doctor.id}", "signatureSession") as Map<*, *>)["status"])
        assertEquals(View.GONE, key.visibility)
    }

    /** A session that looks live here but that the signing service no longer holds: requireOtp ends it locally. */
    @Test
    fun sessionRefusedByTheServiceIsClosed() {
        val doctor = doctorWithSlot()
        val patient = DoctorTests.patient("Fabi", DoctorTests.word())
        val prescription = prescriptionFor(doctor, patient)
        // The live session is written only to the preferences copy of the doctor, expiring
        // 3_600_000 ms (one hour) from now. The users document was saved earlier without it.
        getPreferenceManager(PreferenceManager.getInstance()).saveUser(doctor.apply {
            signatureSession = UserSignatureSession().apply {
                status = "ON-SESSION"; expiration = Timestamp(Date(System.currentTimeMillis() + 3_600_000))
            }
        })
        val activity = open(patient)
        val key = activity.findViewById<View>(R.id.my_data_prescriptions_token)
        // The key shows from that stored copy alone.
        assertEquals(View.VISIBLE, key.visibility)

        // Row 0 is the only prescription. The refused attempt leaves it unsigned, hides the key
        // and writes OFF-SESSION to the doctor's document.
        sign(activity, 0)
        assertEquals(false, field("prescriptions/${prescription.id}", "signed"))
        assertEquals(View.GONE, key.visibility)
        assertEquals("OFF-SESSION", (field("users/${doctor.id}", "signatureSession") as Map<*, *>)["status"])
    }
}
