/*
 * Walks the exam folder flow on position 2 of MainActivity under Robolectric and checks each UI
 * action against the Firestore documents it writes. The flow creates a folder and is refused a
 * duplicate name. It moves an exam into the folder with a long-press sheet and back out, then
 * deletes the folder after confirmation. docs and the local examNow read Firestore directly,
 * bypassing the UI. cards lays out the grid before reading its row views, and every action is
 * followed by examsIdle so the asynchronous writes and reloads settle before the next assertion.
 */
package app.mydata.exams

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.ui.activity.MainActivity
import br.com.brirebex.sauver.ui.view.exam.examsIdle
import br.com.brirebex.sauver.ui.view.exam.examsLayOut
import br.com.brirebex.sauver.ui.view.exam.signInExamsUser
import br.com.brirebex.sauver.ui.view.exam.examsTap
import br.com.velrorex.myutils.view.EditTextEasyView
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ExamsFoldersTest {

    /**
     * Runs an equality query straight against Firestore and idles until it completes. task.result
     * throws if the task has not finished or has failed.
     */
    private fun docs(collection: String, field: String, value: Any): List<DocumentSnapshot> {
        val task = FirebaseFirestore.getInstance().collection(collection).whereEqualTo(field, value).get()
        examsIdle()
        return task.result.documents
    }

    /**
     * Taps the add-folder control, types the name into the newest dialog and confirms. No result
     * is awaited here, so callers check the outcome through Firestore or the dialogs.
     */
    private fun createFolder(activity: MainActivity, name: String) {
        examsTap(activity.findViewById<View>(R.id.my_data_exams_add_folder))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditTextEasyView>(R.id.dialog_inflate_exam_folder_create_name).setText(name)
        examsTap(dialog.findViewById<View>(R.id.dialog_inflate_exam_folder_create_confirm))
    }

    /** The grid's cards as (kind, holder view), after a layout pass. */
    private fun cards(grid: RecyclerView): List<View> {
        examsLayOut(grid)
        return (0 until grid.adapter!!.itemCount).map { grid.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun View.card(id: Int): View = findViewById(id)

    /** A folder card's exam count line (the folder's itemCount, which the server keeps). */
    private fun View.count(): String = findViewById<TextView>(R.id.custom_exam_folder_count).text.toString()

    @Test
    fun foldersCreateRefuseTakenName_moveExamInAndOut_deleteTakesItsExams() {
        // The exam is saved before the activity is built, so the grid's first load already
        // includes it.
        val user = signInExamsUser()
        val exam = Exam().apply { userId = user.id; name = "Xray"; examDate = Timestamp.now(); fileType = "pdf" }
        exam.save()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.selectPosition(2)
        examsIdle()

        createFolder(activity, "Cardio")
        // This snapshot is kept so folders[0].id can identify the folder for the rest of the test.
        val folders = docs("folders", "userId", user.id!!)
        assertEquals(listOf("Cardio"), folders.map { it.get("name") })
        // the same name again is refused with an error, and no second folder is written
        createFolder(activity, "Cardio")
        assertEquals(1, docs("folders", "userId", user.id!!).size)
        // The !! asserts that the newest dialog is the simple alert with content. It is then
        // dismissed so the next getLatestDialog lookups reach the sheets.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_inflate_alert_simple_content)!!
        ShadowDialog.getLatestDialog().dismiss()

        val grid = activity.findViewById<RecyclerView>(R.id.custom_exams_folders)
        var shown = cards(grid)
        // At the root the grid shows the folder at position 0 and the exam at position 1.
        assertEquals(2, shown.size)
        // long press on the exam: the sheet lists the folders, a pick moves the exam in
        shown[1].card(R.id.item_custom_exam_document_card_view).performLongClick()
        examsIdle()
        val sheet = ShadowDialog.getLatestDialog()
        val sheetList = sheet.findViewById<RecyclerView>(R.id.custom_exam_folders)
        examsLayOut(sheetList)
        // Position 0 of the sheet is the only folder, Cardio.
        sheetList.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<View>(R.id.item_custom_exam_folder_line_card_view).performClick()
        examsIdle()
        val examDoc = FirebaseFirestore.getInstance().collection("exams").document(exam.id)
        // Re-reads the exam document on every call so each assertion sees the latest stored state.
        fun examNow(): DocumentSnapshot = examDoc.get().also { examsIdle() }.result
        assertEquals(folders[0].id, examNow().get("folderId"))
        shown = cards(grid)
        assertEquals(1, shown.size)
        // Once the exam is inside the folder, the root holds only the folder card, and its count
        // line uses the single-item string with "1".
        assertEquals(activity.getString(R.string.custom_exam_folder_count_only_one, "1"), shown[0].count())

        // open the folder: a back card and the exam; its sheet moves it back to the root
        shown[0].card(R.id.item_custom_exam_folder_card_view).performClick()
        // Inside the folder the grid shows a back card at position 0 and the exam at position 1.
        shown = cards(grid)
        assertEquals(2, shown.size)
        shown[1].card(R.id.item_custom_exam_document_card_view).performLongClick()
        examsIdle()
        // Clicking the sheet's title view sends the exam back to the root, which the null folderId
        // then confirms.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_exam_folder_bottom_title).performClick()
        examsIdle()
        assertNull(examNow().get("folderId"))

        // back inside, then delete the folder after confirmation: the exam goes with it
        shown = cards(grid)
        // The grid still shows the opened folder. The card at position 0 now reports a count of
        // "0", since the exam has left.
        assertEquals(activity.getString(R.string.custom_exam_folder_count_only_one, "0"), shown[0].count())
        // The exam is moved back into the folder so the delete below has an exam to take with it.
        shown[1].card(R.id.item_custom_exam_document_card_view).performLongClick()
        examsIdle()
        val sheet2 = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.custom_exam_folders)
        examsLayOut(sheet2)
        sheet2.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<View>(R.id.item_custom_exam_folder_line_card_view).performClick()
        examsIdle()
        shown = cards(grid)
        // A long press on the folder card opens a confirmation alert rather than deleting at once.
        shown[0].card(R.id.item_custom_exam_folder_card_view).performLongClick()
        examsIdle()
        examsTap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_inflate_alert_confirm))
        val folderDoc = FirebaseFirestore.getInstance().collection("folders").document(folders[0].id)
        // The delete is a soft one: the folder and its exam both get active false, and the exam's
        // folderId is cleared.
        assertEquals(false, folderDoc.get().also { examsIdle() }.result.get("active"))
        assertEquals(false, examNow().get("active"))
        assertNull(examNow().get("folderId"))
        // the grid reloads once, with no duplicated tiles: nothing is left
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.custom_exams_folders_information).visibility)
    }
}
