/*
 * Hosts DoctorPatientSearchFragment so the user can pick a patient and return it to the caller.
 * SEARCH_TEXT from the launching intent is passed into the fragment, which is added only on a
 * fresh create so a recreated activity keeps the restored one. onAttachFragment wires the
 * fragment's actionListener to this activity. A selection is sent back as JSON in the PATIENT
 * extra with RESULT_OK, and errors go to showError.
 */
package br.com.brirebex.sauver.ui.activity.patient

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import app.doctor.search.DoctorPatientSearchFragment
import app.ui.animation.AnimationType
import app.ui.base.BaseActivity

import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.view.patient.PatientsView

import com.google.gson.Gson

class PatientSearchActivity: BaseActivity<PatientSearchActivity>(), PatientsView.PatientActionListener {

	var searchText: String? = null

	/**
	 * These two callbacks only hide or show the waiting dialog.
	 */
	override fun onOfferRegistered() {
		hideWaitingDialog()
	}

	override fun onLocalDescriptionSet() {
		showWaitingDialog()
	}

	override fun onAttachFragment(fragment: Fragment) {
		// Set on attach rather than in onCreate, so a fragment restored by the system also gets
		// this listener.
		if(fragment is DoctorPatientSearchFragment) {
			fragment.actionListener = this
		}
		super.onAttachFragment(fragment)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_patient_search)

		intent.extras?.let { bundle ->
			searchText = bundle.getString("SEARCH_TEXT")
		}

		if (savedInstanceState == null) {
			supportFragmentManager
				.beginTransaction()
				.add(R.id.doctor_patient_search_container, DoctorPatientSearchFragment.newInstance(1, false, searchText))
				.commit()
		}
		setToolbarTitle(getString(R.string.patient_search_title))
	}

	override fun initViews() {
		bindRootView(R.id.doctor_patient_search_container)
	}

	override fun loadData() {

	}

	override fun onPatientSelected(patient: User, type: Int, hasPermission: Boolean) {
		val intent = Intent()
		// PatientNewPrescriptionActivity reads this PATIENT extra for request 1002; type and
		// hasPermission are not used.
		intent.putExtra("PATIENT", Gson().toJson(patient))
		setResult(Activity.RESULT_OK, intent)
		finishWithAnimation()
	}

	override fun onError(e1: Exception) {
		showError(e1)
	}

	override fun applyExitTransition() {
		val anim = AnimationType.FROM_RIGHT_TO_LEFT

		when (anim.ordinal) {
			1    -> overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
			2    -> overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
			3    -> overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
			4    -> overridePendingTransition(R.anim.fade_in, R.anim.slide_top_to_bottom)
		}
	}
}
