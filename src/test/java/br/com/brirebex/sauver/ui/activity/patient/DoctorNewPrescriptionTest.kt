/*
 * Drives PatientNewPrescriptionActivity under Robolectric, after seeding Firestore through the
 * app's model classes. The form starts picker screens for a result. runForResult builds and taps
 * through those screens for real, while addMedicament answers the request with a hand-made intent.
 * In both cases receiveResult delivers the answer to the form. Rows exist only after an explicit
 * measure and layout, so firstRow does that before every row lookup. Each step that posts work
 * ends with idle, so listeners have run before anything is asserted.
 */
package br.com.brirebex.sauver.ui.activity.patient

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Medicament
import br.com.brirebex.sauver.ui.activity.medicament.MedicamentSearchActivity
import br.com.brirebex.sauver.ui.activity.patient.DoctorTests.idle
import br.com.brirebex.sauver.ui.view.EditSearchView
import androidx.test.core.app.ApplicationProvider
import card.adapter.MedicamentAdapter
import com.google.gson.Gson
import br.com.velrorex.myutils.view.EditTextEasyView
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DoctorNewPrescriptionTest {

    /**
     * Types into the inner edeSearch field and fires the search action as the keyboard key would.
     * idle then runs what the search posted, so the caller can read results at once.
     */
    private fun search(activity: Activity, id: Int, text: String) {
        val view = activity.findViewById<EditSearchView>(id).edeSearch
        view.setText(text)
        view.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
    }

    /**
     * A RecyclerView that was never laid out has no view holders. findViewHolderForAdapterPosition
     * would then return null and the !! would throw. Laying it out at a fixed 1080 by 2000 px
     * binds the rows that fit, row 0 among them.
     */
    private fun firstRow(activity: Activity, recyclerId: Int): View {
        val recycler = activity.findViewById<RecyclerView>(recyclerId)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 2000)
        return recycler.findViewHolderForAdapterPosition(0)!!.itemView
    }

    /** Runs the screen the form started for a result, lets [pick] choose, and hands the result back. */
    private fun <T : Activity> runForResult(form: Activity, type: Class<T>, pick: (T) -> Unit): Intent {
        // Takes the request the form started for a result. The assertion fails if that request
        // targets a screen other than [type].
        val started = shadowOf(form).nextStartedActivityForResult
        assertEquals(type.name, started.intent.component!!.className)
        // The picker is built from the very intent the form sent, so the form's extras reach it.
        val picker = Robolectric.buildActivity(type, started.intent).setup().get()
        idle()
        pick(picker)
        idle()
        // Fails unless [pick] led the picker to RESULT_OK. The picker's result intent then goes to
        // the form's onActivityResult. The request is returned so callers can check its extras.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        idle()
        return started.intent
    }

    /** A new prescription: patient from PatientSearchActivity, medicament from MedicamentSearchActivity with a dosage, then edited; save writes `prescriptions` and opens its PDF. */
    @Test
    fun newPrescriptionPicksPatientAndDosedMedicamentAndSaves() {
        // The family name and the medicament's search word are fresh random words, so each search
        // sees only this test's rows.
        val doctor = DoctorTests.signInDoctor()
        val family = DoctorTests.word()
        val patient = DoctorTests.patient("Caio", family)
        val word = DoctorTests.word()
        Medicament().apply { name = "Amoxicilina"; laboratory = "Lab"; search = mutableListOf(word) }.save()
        idle()
        val form = Robolectric.buildActivity(PatientNewPrescriptionActivity::class.java).setup().get()
        idle()

        // Saving before a patient is chosen must only show the alert asking for the user.
        DoctorTests.click(form.findViewById(R.id.doctor_new_prescription_save))
        assertTrue(DoctorTests.dialogText().contains(form.getString(R.string.patient_new_prescription_dialog_alert_user)))

        // The form's search starts PatientSearchActivity for a result rather than listing patients
        // itself. The first row there is the one picked.
        search(form, R.id.doctor_new_prescription_search, family)
        runForResult(form, PatientSearchActivity::class.java) {
            firstRow(it, R.id.custom_patients).performClick()
        }
        assertEquals("Caio", form.patient?.name)
        // The field shows the name, then the family with its first letter raised. For example,
        // family "zqabcdefgh" gives "Caio Zqabcdefgh".
        assertEquals("Caio " + family.replaceFirstChar { c -> c.uppercase() },
            form.findViewById<EditSearchView>(R.id.doctor_new_prescription_search).edeSearch.text.toString())

        DoctorTests.click(form.findViewById(R.id.doctor_new_prescription_add_medicament))
        // Inside the search screen, the medicament row opens a dosage dialog. The dosage is typed
        // and confirmed before runForResult checks for RESULT_OK.
        val request = runForResult(form, MedicamentSearchActivity::class.java) {
            search(it, R.id.doctor_medicament_search, word)
            firstRow(it, R.id.custom_medicaments).performClick()
            val dialog = DoctorTests.latestDialog()
            dialog.findViewById<EditTextEasyView>(R.id.dialog_inflate_medicament_dosage_create_dosage).setText("1 every 8h")
            DoctorTests.click(dialog.findViewById(R.id.dialog_inflate_medicament_dosage_create_confirm))
        }
        // The form asked the search screen for the dosage step through the
        // MEDICAMENT_DOSAGE_ACTIVE extra.
        assertTrue(request.getBooleanExtra("MEDICAMENT_DOSAGE_ACTIVE", false))
        assertEquals(1, form.findViewById<RecyclerView>(R.id.custom_prescription_medicaments).adapter!!.itemCount)
        // a tap on the added medicament edits its dosage
        firstRow(form, R.id.custom_prescription_medicaments)
            .findViewById<View>(R.id.custom_prescription_medicament_card_medicament).performClick()
        // The edit dialog opens prefilled with the dosage chosen in the search screen.
        val edit = DoctorTests.latestDialog().findViewById<EditTextEasyView>(R.id.dialog_inflate_medicament_dosage_create_dosage)
        assertEquals("1 every 8h", edit.text.toString())
        edit.setText("2 every 12h")
        DoctorTests.click(DoctorTests.latestDialog().findViewById(R.id.dialog_inflate_medicament_dosage_create_confirm))

        DoctorTests.click(form.findViewById(R.id.doctor_new_prescription_save))
        assertTrue(DoctorTests.dialogText().contains(form.getString(R.string.custom_prescription_save_success_dialog_content)))
        var saved: List<DocumentSnapshot> = emptyList()
        // The success listener runs on the main looper, so saved stays empty until idle. The
        // patient is fresh, so exactly one document is expected.
        FirebaseFirestore.getInstance().collection("prescriptions").whereEqualTo("userId", patient.id).get()
            .addOnSuccessListener { saved = it.documents }
        idle()
        assertEquals(1, saved.size)
        assertEquals(doctor.id, saved[0].get("doctorId"))
        val medicaments = saved[0].get("medicamentList") as List<*>
        // The stored dosage is the edited one, not the one picked in the search screen.
        assertEquals("2 every 12h", (medicaments[0] as Map<*, *>)["dosage"])

        // "Yes" on the success dialog opens the saved prescription's PDF
        DoctorTests.click(DoctorTests.latestDialog().findViewById(R.id.dialog_inflate_alert_confirm))
        // nextStartedActivity returns null once none are left, which ends generateSequence. first
        // then takes the first intent with OPEN_PDF, or throws if the confirm started none.
        assertEquals(1, DoctorTests.openPdf(generateSequence { shadowOf(form).nextStartedActivity }.first { it.hasExtra("OPEN_PDF") }).pdfView.pageCount)
    }

    /** Adds a medicament named [name] with a dosage, as MedicamentSearchActivity hands it back. */
    private fun addMedicament(form: Activity, name: String) {
        // The picker screen is never built here: the request the click started is answered at
        // once. The medicament goes in as Gson JSON under MEDICAMENT and its dosage under
        // MEDICAMENT_DOSAGE.
        DoctorTests.click(form.findViewById(R.id.doctor_new_prescription_add_medicament))
        shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
            .putExtra("MEDICAMENT", Gson().toJson(Medicament().apply { this.name = name })).putExtra("MEDICAMENT_DOSAGE", "1 a day"))
        idle()
    }

    /** With no stored user the doctor is never loaded: save with a patient and a medicament neither crashes nor writes. */
    @Test
    fun saveWithoutStoredUserWritesNoPrescription() {
        // No signInDoctor call here. The patient arrives in the PATIENT extra as Gson JSON instead
        // of through the search.
        val patient = DoctorTests.patient("Lia", DoctorTests.word())
        val intent = Intent(ApplicationProvider.getApplicationContext(), PatientNewPrescriptionActivity::class.java)
            .putExtra("PATIENT", Gson().toJson(patient))
        val form = Robolectric.buildActivity(PatientNewPrescriptionActivity::class.java, intent).setup().get()
        idle()
        addMedicament(form, "Dipirona")

        DoctorTests.click(form.findViewById(R.id.doctor_new_prescription_save))
        // saved starts as null, not empty, so the !! fails if the query never completed. A size of
        // 0 then means the query ran and found nothing.
        var saved: List<DocumentSnapshot>? = null
        FirebaseFirestore.getInstance().collection("prescriptions").whereEqualTo("userId", patient.id).get()
            .addOnSuccessListener { saved = it.documents }
        idle()
        assertEquals(0, saved!!.size)
    }

    /** Deleting row 0 twice removes A then B: the second tap acts on the row's current position. */
    @Test
    fun deletingTheFirstRowTwiceKeepsTheLastMedicament() {
        DoctorTests.signInDoctor()
        val form = Robolectric.buildActivity(PatientNewPrescriptionActivity::class.java).setup().get()
        idle()
        listOf("A", "B", "C").forEach { addMedicament(form, it) }
        repeat(2) {
            // firstRow lays the list out again on each pass. The second delete therefore hits the
            // row now at position 0, which by then holds B.
            firstRow(form, R.id.custom_prescription_medicaments)
                .findViewById<View>(R.id.custom_prescription_medicament_card_delete).performClick()
            idle()
        }
        val adapter = form.findViewById<RecyclerView>(R.id.custom_prescription_medicaments).adapter as MedicamentAdapter
        assertEquals(listOf("C"), adapter.items.map { it.name })
    }
}
