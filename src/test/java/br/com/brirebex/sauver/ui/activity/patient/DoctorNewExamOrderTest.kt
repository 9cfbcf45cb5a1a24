/*
 * Tests the doctor's new exam order form under Robolectric: filling a page through the procedure
 * search, applying a template, and deleting procedures from a page. The row helper measures a
 * RecyclerView 1080 by 40000 px so view holders exist, ordersOf reads the patient's saved orders
 * from clientExamsOrders, and saveNamed goes through the name dialog that saving opens. The search
 * screen's result is handed back to the form by hand with receiveResult, since the two activities
 * are built separately.
 */
package br.com.brirebex.sauver.ui.activity.patient

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedure
import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedureItem
import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedureModel
import br.com.brirebex.sauver.ui.activity.exam.ExamProcedureSearchActivity
import br.com.brirebex.sauver.ui.activity.patient.DoctorTests.idle
import br.com.brirebex.sauver.ui.view.EditSearchView
import app.exam.adapter.ExamProcedureAdapter
import br.com.velrorex.myutils.view.EditTextEasyView
import com.google.firebase.firestore.DocumentSnapshot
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
class DoctorNewExamOrderTest {

    private fun row(activity: Activity, recyclerId: Int): View = row(activity.findViewById<RecyclerView>(recyclerId), 0)

    /**
     * Exact measure and layout bind holders for every row within the height; without this,
     * findViewHolderForAdapterPosition returns null and the !! throws.
     */
    private fun row(recycler: RecyclerView, index: Int): View {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 40000)
        return recycler.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /**
     * The listener fills the list only on success, and idle() lets the query complete. On failure
     * or while pending, an empty list comes back.
     */
    private fun ordersOf(patientId: String): List<DocumentSnapshot> {
        var saved: List<DocumentSnapshot> = emptyList()
        FirebaseFirestore.getInstance().collection("clientExamsOrders").whereEqualTo("userId", patientId).get()
            .addOnSuccessListener { saved = it.documents }
        idle()
        return saved
    }

    /**
     * Saving first opens a dialog asking for the order's name; the order is written only after it
     * is confirmed.
     */
    private fun saveNamed(form: Activity, name: String) {
        DoctorTests.click(form.findViewById(R.id.doctor_new_exam_order_save))
        val dialog = DoctorTests.latestDialog()
        dialog.findViewById<EditTextEasyView>(R.id.dialog_inflate_exam_order_create_name).setText(name)
        DoctorTests.click(dialog.findViewById(R.id.dialog_inflate_exam_order_create_confirm))
    }

    /** A new exam order: a page filled from the procedure search, a name, save writes `clientExamsOrders`; an empty page is refused. */
    @Test
    fun newExamOrderFillsAPageAndSaves() {
        val doctor = DoctorTests.signInDoctor()
        val patient = DoctorTests.patient("Duda", DoctorTests.word())
        val word = DoctorTests.word()
        // One procedure whose description carries the unique word, so the search finds exactly it.
        FirebaseFirestore.getInstance().collection("tuss").document()
            .set(mapOf("tussCode" to 40304361L, "tussDescription" to "Hemograma $word"))
        idle()
        val intent = Intent(ApplicationProvider.getApplicationContext(), PatientNewExamOrderActivity::class.java)
            .putExtra("PATIENT", Gson().toJson(patient))
        val form = Robolectric.buildActivity(PatientNewExamOrderActivity::class.java, intent).setup().get()
        idle()

        // Saving with an empty page is refused, and the alert names page 1 through the format
        // argument.
        DoctorTests.click(form.findViewById(R.id.doctor_new_exam_order_save))
        assertTrue(DoctorTests.dialogText().contains(
            form.getString(R.string.custom_exam_procedure_lists_dialog_alert_page_invalid).format(1)))

        // The add button on the first page's card starts the procedure search for a result.
        DoctorTests.click(row(form, R.id.custom_exam_procedure_lists).findViewById(R.id.custom_exam_procedure_list_card_add))
        val started = shadowOf(form).nextStartedActivityForResult
        // The search screen is built from the intent the form started, so it runs in pick mode.
        val search = Robolectric.buildActivity(ExamProcedureSearchActivity::class.java, started.intent).setup().get()
        idle()
        search.findViewById<EditSearchView>(R.id.doctor_exam_procedure_search).edeSearch.apply {
            setText(word); onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        idle()
        row(search, R.id.custom_exam_procedures).findViewById<View>(R.id.item_custom_exam_procedure_card_view).performClick()
        idle()
        // Passes the search screen's result back as the answer to the form's request, which adds
        // the procedure to the page.
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(search).resultIntent)
        idle()

        saveNamed(form, "Checkup")
        assertTrue(DoctorTests.dialogText().contains(form.getString(R.string.custom_new_exam_order_save_success_dialog_content)))
        val saved = ordersOf(patient.id)
        assertEquals(1, saved.size)
        assertEquals("Checkup", saved[0].get("name"))
        assertEquals(doctor.id, saved[0].get("doctorId"))
        // The saved pages hold the chosen procedure's description.
        assertTrue(saved[0].get("pages").toString().contains("Hemograma $word"))
    }

    /** A template from clientExamsTemplates fills the pages, and its id goes with the saved order. */
    @Test
    fun templateFillsThePagesAndIsSavedWithTheOrder() {
        DoctorTests.signInDoctor()
        val patient = DoctorTests.patient("Iris", DoctorTests.word())
        val name = DoctorTests.word()
        ExamProcedureModel().apply {
            this.name = name; templateId = "tpl-$name"; numbersOfPage = 1
            pages = listOf(ExamProcedureItem().apply {
                // A one-page template whose single procedure carries the unique name.
                pageNumber = 1; examProcedures.add(ExamProcedure().apply { code = 40302040; description = "Glicemia $name" })
            })
        }.save()
        idle()
        val intent = Intent(ApplicationProvider.getApplicationContext(), PatientNewExamOrderActivity::class.java)
            .putExtra("PATIENT", Gson().toJson(patient))
        val form = Robolectric.buildActivity(PatientNewExamOrderActivity::class.java, intent).setup().get()
        idle()

        DoctorTests.click(form.findViewById(R.id.doctor_new_exam_order_models))
        val models = DoctorTests.latestDialog().findViewById<RecyclerView>(R.id.custom_exam_procedure_models)
        // Other templates may exist, so the row is found by name. Items are cast as nullable
        // because the list may hold nulls.
        val index = (models.adapter as app.preference.manager.ListAdapter<*>).items
            .indexOfFirst { (it as ExamProcedureModel?)?.name == name }
        // Tapping the template row loads its pages into the form and records its templateId.
        row(models, index).performClick()
        idle()
        saveNamed(form, "From template")
        val saved = ordersOf(patient.id)
        assertEquals(1, saved.size)
        assertEquals("tpl-$name", saved[0].get("templateId"))
        assertTrue(saved[0].get("pages").toString().contains("Glicemia $name"))
    }

    /** Deleting row 0 of a page's procedures twice removes A then B: the second tap acts on the row's current position. */
    @Test
    fun deletingTheFirstProcedureTwiceKeepsTheLast() {
        DoctorTests.signInDoctor()
        // Built without a PATIENT extra; this test never saves.
        val form = Robolectric.buildActivity(PatientNewExamOrderActivity::class.java).setup().get()
        idle()
        // Pages are given to the view directly, so no search or Firestore data is involved.
        form.procedureListsView.showItems(listOf(ExamProcedureItem().apply {
            pageNumber = 1; listOf("A", "B", "C").forEach { examProcedures.add(ExamProcedure().apply { description = it }) }
        }))
        val inner = row(form, R.id.custom_exam_procedure_lists).findViewById<RecyclerView>(R.id.custom_exam_procedure_items)
        repeat(2) {
            row(inner, 0).findViewById<View>(R.id.custom_exam_procedure_item_card_delete).performClick()
            idle()
        }
        // Two deletions at row 0 leave only the last procedure.
        assertEquals(listOf("C"), (inner.adapter as ExamProcedureAdapter).items.map { it?.description })
    }
}
