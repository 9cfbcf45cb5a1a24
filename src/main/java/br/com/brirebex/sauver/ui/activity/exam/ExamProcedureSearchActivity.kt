/*
 * Hosts ExamProcedureSearchFragment and returns the procedure the user picks to the calling
 * activity. The fragment is wired to this activity in onAttachFragment, and a selection comes back
 * through onProcedureSelected as Gson JSON under KEY_EXAM_PROCEDURE with RESULT_OK.
 */
package br.com.brirebex.sauver.ui.activity.exam

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.ui.animation.AnimationType
import app.ui.base.BaseActivity
import app.doctor.search.ExamProcedureSearchFragment
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedure
import br.com.brirebex.sauver.ui.view.exam.ExamProceduresView
import com.google.gson.Gson

class ExamProcedureSearchActivity : BaseActivity<ExamProcedureSearchActivity>(), ExamProceduresView.ProcedureAction {
    override fun applyTransition() {
        // Animação de transição conforme o tipo de animação padrão
        when (AnimationType.FROM_RIGHT_TO_LEFT.ordinal) {
            1 -> overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            2 -> overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            3 -> overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            4 -> overridePendingTransition(R.anim.fade_in, R.anim.slide_top_to_bottom)
        }
    }

    override fun initViews() {
        rootViewId = R.id.doctor_exam_procedure_search_container
    }

    override fun initListeners() = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_procedure_search)
        intent.extras?.run {
            getString(KEY_SEARCH_TEXT)
        }

        // On recreation the fragment manager restores the fragment itself, so a new instance is
        // only created on first launch; onAttachFragment still wires the restored one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.doctor_exam_procedure_search_container, ExamProcedureSearchFragment()).commit()
        }
        setTitleText(getString(R.string.patient_exam_procedures_title))
    }


    override fun onOfferRegistered() {
        hideProgress()
    }

    override fun onLocalDescriptionSet() {
        showWaitingDialog()
    }

    override fun onProcedureSelected(examProcedure: ExamProcedure) {
        Intent().also { data ->
            data.putExtra(KEY_EXAM_PROCEDURE, Gson().toJson(examProcedure))
            setResult(Activity.RESULT_OK, data)
            finishWithAnimation()
        }
    }

    override fun onAttachFragment(fragment: Fragment) {
        // Attachment happens both on the first add and on restore, so the listener is set in
        // either case.
        if (fragment is ExamProcedureSearchFragment) {
            fragment.procedureListener = this
        }
        super.onAttachFragment(fragment)
    }

    override fun onError(error: Exception) {
        showError(error)
    }

    companion object {
        const val KEY_EXAM_PROCEDURE = "EXAM_PROCEDURE"
        const val KEY_SEARCH_TEXT = "SEARCH_TEXT"
    }
}
