/*
 * Builds an exam order for a patient across several procedure pages before it is submitted. The
 * patient arrives as Gson JSON under "PATIENT" in the start extras, or comes back the same way
 * from the patient search screen (request 1002), and the search field then shows the patient's
 * full name. Tapping a page stores its position and opens the procedure search (request 1004), and
 * the procedure that comes back is appended to that stored page. The three buttons pass their
 * clicks to ButtonClickListener with action codes 0, 1 and 2, which read the patient and list view
 * held here.
 */
package br.com.brirebex.sauver.ui.activity.patient

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import app.ui.animation.AnimationType
import app.util.NavigationRunnable
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import app.telemedicine.callback.CallListener
import app.ui.base.BaseActivity
import app.ui.base.BaseDialogActivity

import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.exceptions.UIErrorException
import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedure
import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedureItem
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.exam.ExamProcedureSearchActivity
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.brirebex.sauver.ui.view.EditSearchView
import br.com.brirebex.sauver.ui.view.exam.ExamProcedureListsView

import com.google.gson.Gson

class PatientNewExamOrderActivity: BaseActivity<PatientNewExamOrderActivity>(),
    CallListener, ExamProcedureListsView.ListAction {

    /**
     * These are set in bindViews, and reading any of these lateinit views before then throws.
     */
    lateinit var rootLayout: LinearLayout
    lateinit var searchView: EditSearchView
    lateinit var procedureListsView: ExamProcedureListsView
    lateinit var modelsButton: ButtonApp
    lateinit var newPageButton: ButtonApp
    lateinit var saveButton: ButtonApp

    var doctor: User? = null
    var patient: User? = null
    var templateId: String? = null
    var orderName: String? = null

    /**
     * -1 means no page has been chosen yet; the isValidPosition check in onActivityResult stops a
     * result from landing on a page when no valid position is stored.
     */
    var selectedProcedurePosition = -1

    companion object {

        fun start(ctx: Context, user: User?) {
            // The cast throws ClassCastException if the context is not an Activity. Navigation is
            // skipped when that activity is already finishing, and the user travels as JSON text.
            val activity = ctx as Activity
            val bundle = Bundle()
            bundle.putString("PATIENT", Gson().toJson(user))

            if (!activity.isFinishing) {
                activity.runOnUiThread(NavigationRunnable(bundle, activity, PatientNewExamOrderActivity::class.java,
                    AnimationType.FROM_LEFT_TO_RIGHT, false))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An intent without the "PATIENT" extra leaves patient null, and the save action later
        // rejects a null patient.
        intent.extras?.also {
            it.getString("PATIENT")?.also { patient ->
                this.patient = Gson().fromJson(patient, User::class.java)
            }
        }

        setContentView(R.layout.activity_patient_new_exam_order)
        setScreenTitle(getString(R.string.patient_new_exam_order_title))
    }

    override fun loadData() {
        // With no stored user nothing here runs: doctor stays null, the list view gets no action
        // handler, and the patient name is not shown.
        getPreferenceManager(PreferenceManager.getInstance()).user?.also {
            this@PatientNewExamOrderActivity.doctor = it
            procedureListsView.onAction = this@PatientNewExamOrderActivity

            showPatientName()
        }
    }

    override fun bindViews() {
        rootLayout = findViewById(R.id.doctor_patient_new_exam_order_root)
        searchView = findViewById(R.id.doctor_new_exam_order_search)
        modelsButton = findViewById(R.id.doctor_new_exam_order_models)
        newPageButton = findViewById(R.id.doctor_new_exam_order_new_page)
        saveButton = findViewById(R.id.doctor_new_exam_order_save)
        procedureListsView = findViewById(R.id.doctor_new_exam_order_procedures)

        bindRootView(R.id.doctor_patient_new_exam_order_root)

        searchView.edeSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                toggleKeyboard(false)

                // A search needs at least two characters: "Jo" opens the patient search, while "J"
                // shows an error formatted with the number 2.
                searchView.edeSearch.textToString.also { text ->
                    if (text.length >= 2) {
                        rootLayout.requestFocus()
                        startActivityForResult(Intent(this, PatientSearchActivity::class.java).also {
                            it.putExtra("SEARCH_TEXT", text)
                        }, 1002)
                        overrideTransition(AnimationType.FROM_LEFT_TO_RIGHT)
                    } else {
                        val errorException = UIErrorException(content = String.format(getString(R.string.doctor_patient_search_dialog_character), 2))
                        BaseDialogActivity.showError(this, errorException)
                    }
                }
            }

            // The editor event is reported as handled for every action id, not only for search.
            return@setOnEditorActionListener true
        }

        modelsButton.setOnClickListener(ButtonClickListener(0, this))
        newPageButton.setOnClickListener(ButtonClickListener(1, this))
        saveButton.setOnClickListener(ButtonClickListener(2, this))
    }

    override fun applyBackTransition() {
        overrideTransition(AnimationType.FROM_RIGHT_TO_LEFT)
    }

    // Picks the enter/exit animations by the ordinal of the animation type
    private fun overrideTransition(animation: AnimationType) {
        // An ordinal depends on the declaration order of AnimationType, so reordering that enum
        // changes which animations play. Ordinal 0, or any value above 4, leaves the default
        // transition.
        when (animation.ordinal) {
            1 -> overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            2 -> overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            3 -> overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            4 -> overridePendingTransition(R.anim.fade_in, R.anim.slide_top_to_bottom)
        }
    }

    override fun onOfferRegistered() {}

    override fun onLocalDescriptionSet() {}

    /**
     * Errors reported to this activity are shown as a dialog, including the empty-page error that
     * the list view raises on save.
     */
    override fun onError(exception: Exception) {
        BaseDialogActivity.showError(this, exception)
    }

    override fun onItemSelected(procedureItem: ExamProcedureItem, position: Int) {
        // The position is kept in a field because the chosen procedure comes back later in
        // onActivityResult, not here.
        selectedProcedurePosition = position
        startActivityForResult(Intent(this, ExamProcedureSearchActivity::class.java).also {
            it.putExtra("SEARCH_TEXT", null as String?)
        }, 1004)
        overrideTransition(AnimationType.FROM_LEFT_TO_RIGHT)
    }

    private fun showPatientName() {
        patient?.also {
            searchView.edeSearch.setText(it.fullName)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1002 && resultCode == Activity.RESULT_OK && data != null) {
            // The result replaces the current patient; a result without the "PATIENT" extra
            // changes nothing.
            data.getStringExtra("PATIENT")?.also { json ->
                patient = Gson().fromJson(json, User::class.java)
                showPatientName()
            }
        }

        if (requestCode == 1004 && resultCode == Activity.RESULT_OK && data != null) {
            data.getStringExtra("EXAM_PROCEDURE")?.also { json ->
                val procedure = Gson().fromJson(json, ExamProcedure::class.java)

                val position = selectedProcedurePosition
                if (procedureListsView.adapter?.isValidPosition(position) == true) {
                    procedureListsView.adapter?.also { adapter ->
                        adapter.getItem(position)?.examProcedures?.add(procedure)
                        adapter.updateItem(position, adapter.items[position])
                    }
                }
            }
        }
    }
}
