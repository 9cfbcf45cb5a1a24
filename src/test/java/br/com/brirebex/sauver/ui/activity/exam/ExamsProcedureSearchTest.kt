/*
 * Exercises the procedure search screen against the "tuss" collection under Robolectric. It seeds
 * 25 documents sharing a unique token, checks that a one-character query only raises an alert, and
 * then pages through the results by scrolling past the end. Tapping a row must set RESULT_OK with
 * the chosen procedure in the KEY_EXAM_PROCEDURE extra and finish the screen.
 */
package br.com.brirebex.sauver.ui.activity.exam

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.view.EditSearchView
import br.com.brirebex.sauver.ui.view.exam.examsIdle
import br.com.brirebex.sauver.ui.view.exam.examsLayOut
import br.com.brirebex.sauver.ui.view.exam.signInExamsUser
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ExamsProcedureSearchTest {

    @Test
    fun procedureSearchNeedsTwoCharacters_pagesToTheTotal_returnsThePick() {
        signInExamsUser()
        // A letters-only token, unique per run, so only the 25 documents seeded here can match the
        // search.
        val token = "zk" + UUID.randomUUID().toString().filter { it.isLetter() }.take(8)
        val tuss = FirebaseFirestore.getInstance().collection("tuss")
        (0 until 25).forEach { i ->
            tuss.document("$token-$i").set(mapOf("tussCode" to 40_000 + i, "tussDescription" to "Echo $token $i"))
        }
        examsIdle()
        val activity = Robolectric.buildActivity(ExamProcedureSearchActivity::class.java).setup().get()
        examsIdle()
        val search = activity.findViewById<EditSearchView>(R.id.doctor_exam_procedure_search).edeSearch
        val list = activity.findViewById<RecyclerView>(R.id.custom_exam_procedures)

        // one character: an error, and no search
        search.setText("z")
        // Sends the keyboard search action, which is what starts the search; setting text alone
        // does not.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        examsIdle()
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_inflate_alert_simple_content))
        // The adapter is still unset, which shows that no query ran for the short text.
        assertEquals(null, list.adapter)
        ShadowDialog.getLatestDialog().dismiss()

        search.setText(token)
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        examsIdle()
        // The first page holds 20 of the 25 matches.
        assertEquals(20, list.adapter!!.itemCount)
        // scrolling to the end loads the next page, and no further page once the total is reached
        repeat(3) {
            examsLayOut(list)
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            examsLayOut(list)
            list.scrollBy(0, 5000)
            examsIdle()
        }
        assertEquals(25, list.adapter!!.itemCount)

        examsLayOut(list)
        // Row 3 is expected to be the procedure "Echo <token> 3", which is what the result extra
        // is checked against.
        list.findViewHolderForAdapterPosition(3)!!.itemView
            .findViewById<View>(R.id.item_custom_exam_procedure_card_view).performClick()
        examsIdle()
        val shadow = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        val picked = shadow.resultIntent.getStringExtra(ExamProcedureSearchActivity.KEY_EXAM_PROCEDURE)!!
        assertTrue(picked, picked.contains("Echo $token 3"))
        assertTrue(activity.isFinishing)
    }
}
