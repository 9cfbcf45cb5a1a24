/*
 * Lets the user pick a medicament and returns it to the calling screen as an activity result.
 * onCreate reads the dosage flag from the launching intent and adds the search fragment on a fresh
 * start. onAttachFragment then gives that fragment the flag and this activity as its listener.
 * When the fragment reports a choice, onMedicamentAction returns the medicament as JSON with the
 * dosage text and closes the screen.
 */
package br.com.brirebex.sauver.ui.activity.medicament

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.ui.base.BaseActivity
import app.doctor.search.MedicamentSearchFragment
import app.ui.animation.AnimationType
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Medicament
import br.com.brirebex.sauver.ui.view.medicament.MedicamentsView
import com.google.gson.Gson

class MedicamentSearchActivity : BaseActivity<MedicamentSearchActivity>(), MedicamentsView.OnMedicamentActionListener {

    /**
     * Copied into the search fragment on attach; false unless the launching intent sets
     * MEDICAMENT_DOSAGE_ACTIVE.
     */
    private var dosageActive = false

    override fun initViews() {
        setAppBarLiftTarget(R.id.doctor_medicament_search_container)
    }

    override fun initListeners() {

    }
    override fun applyTransition() {
        // The ordinal of the transition type selects the enter and exit animations
        when (AnimationType.FROM_RIGHT_TO_LEFT.ordinal) {
            1 -> overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            2 -> overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            3 -> overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            4 -> overridePendingTransition(R.anim.fade_in, R.anim.slide_top_to_bottom)
        }
    }

    /**
     * Runs both for the fragment added in onCreate and for one the fragment manager restores after
     * recreation, so both get the flag and the listener.
     */
    override fun onAttachFragment(fragment: Fragment) {
        when(fragment){
            is MedicamentSearchFragment -> with(fragment){
                dosageActive = this@MedicamentSearchActivity.dosageActive
                listener = this@MedicamentSearchActivity
            }
        }
        super.onAttachFragment(fragment)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, which attaches a restored fragment on recreation.
        dosageActive = intent.extras?.getBoolean("MEDICAMENT_DOSAGE_ACTIVE") ?: false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_medicament_search)

        // Only on a fresh start; after recreation the manager already holds the restored fragment,
        // and adding here would put a second one in the container.
        if(savedInstanceState == null) with(supportFragmentManager.beginTransaction()){
            add(R.id.doctor_medicament_search_container, MedicamentSearchFragment())
            commit()
        }

        val title = getString(R.string.patient_medicament_title)
        setTitleText(title)
    }

    /**
     * The caller gets MEDICAMENT as a Gson JSON string, to parse back into Medicament, and
     * MEDICAMENT_DOSAGE as given.
     */
    override fun onMedicamentAction(medicament: Medicament, dosage: String, position: Int) {
        val data = Intent().apply {
            putExtra("MEDICAMENT", Gson().toJson(medicament))
            putExtra("MEDICAMENT_DOSAGE", dosage)
        }

        setResult(Activity.RESULT_OK, data)

        finishWithAnimation()
    }

}
