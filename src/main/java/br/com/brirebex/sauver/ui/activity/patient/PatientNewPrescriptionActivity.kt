/*
 * Builds a new prescription for a patient. The screen takes an optional patient as JSON in the
 * PATIENT extra. The user can pick or change the patient through PatientSearchActivity (request
 * 1002) and add medicaments through MedicamentSearchActivity (request 1003). Both searches return
 * JSON extras that onActivityResult parses back into User or Medicament objects, updating the
 * patient field or the medicaments adapter. The save listener then reads those same fields to fill
 * a Prescription. The doctor comes from the stored preference user in loadData, and saving is
 * skipped until it has been set.
 */
package br.com.brirebex.sauver.ui.activity.patient

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import app.patient.callbacks.PrescriptionSaveCallback
import app.text.helpers.TextHelper
import app.ui.animation.AnimationType
import app.ui.base.BaseActivity
import app.util.NavigationRunnable

import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.exceptions.UIErrorException
import br.com.brirebex.sauver.model.firebase.firestore.Doctor
import br.com.brirebex.sauver.model.firebase.firestore.Medicament
import br.com.brirebex.sauver.model.firebase.firestore.Patient
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.medicament.MedicamentSearchActivity
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.brirebex.sauver.ui.view.EditSearchView
import br.com.brirebex.sauver.ui.view.prescript.PrescriptionMedicamentsView

import com.google.gson.Gson

import java.util.Date

class PatientNewPrescriptionActivity: BaseActivity<PatientNewPrescriptionActivity>() {

	lateinit var root: LinearLayout
	lateinit var searchView: EditSearchView
	lateinit var medicamentsView: PrescriptionMedicamentsView
	lateinit var addMedicamentButton: ButtonApp
	lateinit var saveButton: ButtonApp

	/**
	 * Set in loadData from the preference user; SaveClickListener checks isInitialized before
	 * reading it, because loadData leaves it unset when no user is stored.
	 */
	lateinit var doctor: User
	/**
	 * Null until a patient arrives through the PATIENT extra in onCreate or from the patient
	 * search result; saving is refused with an error while it is null.
	 */
	var patient: User? = null

	/**
	 * Holds the activity as Any and acts only when it is a PatientNewPrescriptionActivity, so with
	 * any other host a click does nothing.
	 */
	private class AddMedicamentClickListener(private val host: Any) : View.OnClickListener {
		override fun onClick(view: View) {
			when(host) {
				is PatientNewPrescriptionActivity -> {
					val anim = AnimationType.FROM_LEFT_TO_RIGHT
					val intent = Intent(host, MedicamentSearchActivity::class.java)
						.putExtra("MEDICAMENT_DOSAGE_ACTIVE", true)

					// Request code 1003 is the one onActivityResult matches to read back
					// MEDICAMENT and MEDICAMENT_DOSAGE.
					host.startActivityForResult(intent, 1003)
					// The transition is picked by the enum's ordinal: ordinal 0 or any value above
					// 4 matches no branch and keeps the default animation.
					when (anim.ordinal) {
						1    -> host.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
						2    -> host.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
						3    -> host.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
						4    -> host.overridePendingTransition(R.anim.fade_in, R.anim.slide_top_to_bottom)
					}
				}
			}
		}
	}


	private class SaveClickListener(private val host: Any) : View.OnClickListener {
		override fun onClick(view: View) {
			when(host) {
				is PatientNewPrescriptionActivity -> {
					// Checks run in order: a missing patient is reported first, then an empty
					// medicament list, where a null adapter counts as empty, so at most one error
					// dialog is shown per click.
					val result = if(host.patient == null) {
						host.showError(UIErrorException(content = host.getString(R.string.patient_new_prescription_dialog_alert_user)))
						false
					} else {
						if((host.medicamentsView.adapter?.items ?: arrayListOf<Medicament>()).isNotEmpty()) {
						true
					} else {
						host.showError(UIErrorException(content = host.getString(R.string.patient_new_prescription_dialog_alert_medicament)))
						false
					}
				}
					// If doctor was never initialised, a form that passed both checks is dropped
					// with no dialog.
					if (result && host::doctor.isInitialized) {
						// The waiting dialog is shown before the save starts, and
						// PrescriptionSaveCallback receives the activity as host for the
						// completion.
						host.showWaitingDialog()

						val prescription = Prescription().apply {
							doctor = Doctor(host.doctor)
							// patient was checked non-null above, so the User() fallback only
							// satisfies the nullable type.
							patient = Patient(host.patient ?: User())
							userId = host.patient?.id ?: ""
							// Reads the Doctor assigned two lines above, so these assignments must
							// keep this order.
							doctorId = this.doctor.key
							medicaments.addAll(host.medicamentsView.adapter?.items ?: arrayListOf())
						}
						prescription.save(onCompletion = PrescriptionSaveCallback(host))
					}
				}
			}
		}
	}

	companion object {

		/**
		 * The cast requires context to be an Activity; the patient is written as JSON only when
		 * non-null, and navigation is posted to the UI thread only if that activity is not
		 * finishing.
		 */
		fun start(context: Context, patient: User?) {
			val activity = context as Activity
			val extras = Bundle().apply {
				patient?.let { putString("PATIENT", Gson().toJson(it)) }
			}
			val anim = AnimationType.FROM_LEFT_TO_RIGHT

			if(!activity.isFinishing) {
				activity.runOnUiThread (NavigationRunnable(extras, activity, PatientNewPrescriptionActivity::class.java, anim, false))
			}
		}
	}

	override fun loadData() {
		// Without a stored user nothing here runs: doctor stays uninitialised and the list is not
		// set up.
		getPreferenceManager(PreferenceManager.getInstance()).user?.let {
			doctor = it
			fillPatientName()

			val medicaments = arrayListOf<Medicament>()
			// Show the loading placeholder while the list is (re)filled
			medicamentsView.itvInformation.visibility = View.GONE
			// Starts the shimmer placeholder and hands the view an empty list; medicaments are
			// then added one at a time from onActivityResult.
			medicamentsView.sflPlaceholder.visibility = View.VISIBLE
			medicamentsView.recycler.visibility = View.GONE
			medicamentsView.sflPlaceholder.startShimmer()
			medicamentsView.showMedicaments(medicaments)
		}
	}

	override fun initViews() {
		root = findViewById(R.id.doctor_patient_new_prescription_root)
		searchView = findViewById(R.id.doctor_new_prescription_search)
		addMedicamentButton = findViewById(R.id.doctor_new_prescription_add_medicament)
		saveButton = findViewById(R.id.doctor_new_prescription_save)
		medicamentsView = findViewById(R.id.doctor_new_prescription_prescription_medicaments)

		bindRootView(R.id.doctor_patient_new_prescription_root)

		with(searchView) {
			edeSearch.setOnEditorActionListener { _, actionId, _ ->
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					toggleKeyboard(false)

					val text = edeSearch.textToString
					// Searches need at least 2 characters; a shorter query shows the error with 2
					// formatted into its message.
					if(text.length >= 2) {
						val anim = AnimationType.FROM_LEFT_TO_RIGHT
						root.requestFocus()
						val intent = Intent(this@PatientNewPrescriptionActivity, PatientSearchActivity::class.java)
						intent.putExtra("SEARCH_TEXT", text)
						// Qualified: inside with(searchView) the bare call binds to View's own
						// startActivityForResult, whose result never reaches onActivityResult.
						this@PatientNewPrescriptionActivity.startActivityForResult(intent, 1002)

						when (anim.ordinal) {
							1    -> overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
							2    -> overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
							3    -> overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
							4    -> overridePendingTransition(R.anim.fade_in, R.anim.slide_top_to_bottom)
						}
					} else {
						showError(UIErrorException(content = String.format(getString(R.string.doctor_patient_search_dialog_character), 2)))
					}
				}
				// Returning true for every action, search or not, marks the event as consumed.
				true
			}
		}

		addMedicamentButton.setOnClickListener(AddMedicamentClickListener(this))
		saveButton.setOnClickListener(SaveClickListener(this))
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

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// The PATIENT extra written by start is decoded back into a User here.
		intent.extras?.getString("PATIENT")?.let {
			patient = TextHelper.fromJson(it, User::class.java) as User
		}

		setContentView(R.layout.activity_patient_new_prescription)
		setToolbarTitle(getString(R.string.patient_new_prescription_title))
	}

	fun fillPatientName() {
		patient?.let {
			searchView.edeSearch.setText(it.fullName)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		// Code 1002 matches the patient search launched from the keyboard action; a result without
		// a PATIENT extra leaves the current patient unchanged.
		if (requestCode == 1002 && resultCode == Activity.RESULT_OK && data != null) {
			data.getStringExtra("PATIENT")?.let { json ->
				patient = TextHelper.fromJson(json, User::class.java) as User
				fillPatientName()
			}
		}

		if (requestCode == 1003
			&& resultCode == Activity.RESULT_OK && data != null) {
			val medicament: Medicament? = data.getStringExtra("MEDICAMENT")?.let { json -> TextHelper.fromJson(json, Medicament::class.java) as Medicament }
			val dosage: String? = data.getStringExtra("MEDICAMENT_DOSAGE")

			if(dosage != null && medicament != null) {
				medicament.dosage = dosage
				// A timestamp in milliseconds taken at the moment of adding is stored in idTime.
				medicament.idTime = Date().time
				// The format string receives five arguments in this order: name, substance,
				// laboratory, price, presentation.
				medicament.description = String.format(
					medicamentsView.context.getString(R.string.custom_prescription_medicaments_description),
					medicament.name, medicament.substance, medicament.laboratory, medicament.price, medicament.presentation)

				// A null adapter means no list has been shown yet, so a new one-item list is shown
				// instead of appending.
				val adapter = medicamentsView.adapter
				if (adapter != null) {
					adapter.addItem(medicament)
				} else {
					medicamentsView.showMedicaments(mutableListOf(medicament))
				}
			}
		}
	}
}
