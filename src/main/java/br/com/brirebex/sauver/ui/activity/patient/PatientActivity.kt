/*
 * Shows one patient's details to the signed-in doctor in three tabs, and offers chat, permission
 * requests, new prescriptions and exam orders from the menu. onCreate parses the patient from the
 * launching intent and closes the screen when none is given. The view setup then binds the patient
 * and the doctor read from preferences, fills the tabs and links them to the pager. The chat
 * permission lives in hasPermission: onActionResult stores it and shows either the chat or the
 * no-chat menu item, and the menu calls it once when it is built. The menu actions pass the
 * patient on as JSON.
 */
package br.com.brirebex.sauver.ui.activity.patient

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.viewpager.widget.ViewPager
import app.ui.actions.OpenAllowDoctorAction
import app.ui.actions.OpenChatAction
import app.ui.adapter.patient.PatientDetailPagerAdapter
import app.telemedicine.callback.CallListener
import app.ui.base.BaseActivity
import app.patient.callbacks.PatientPermissionConfirmListener
import app.dialog.alert.AlertDialog
import app.prefs.PreferenceManager
import app.util.NavigationRunnable
import app.ui.animation.AnimationType
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.view.user.card.UserHeadProfileView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import app.preference.access.getPreferenceManager
import java.util.Locale

class PatientActivity : BaseActivity<PatientActivity>(), CallListener,
    UserHeadProfileView.OnActionListener {

    companion object {

        /**
         * Pager page shown first, the data tab, since that tab is added first.
         */
        const val DEFAULT_INDEX = 0

    }

    private lateinit var upvPatient: UserHeadProfileView

    private lateinit var tab: TabLayout

    private lateinit var pager: ViewPager

    /**
     * Taken from the stored user in initListeners; left unset when no user is stored.
     */
    internal lateinit var doctor: User
    /**
     * Set in onCreate from the PATIENT extra; the screen finishes before inflating its layout when
     * it stays unset.
     */
    internal lateinit var patient: User
    /**
     * Read from PATIENT_PERMISSION in onCreate and updated by onActionResult.
     */
    private var hasPermission: Boolean = false

    /**
     * Filled in onCreateOptionsMenu and null until then, so the safe calls in onActionResult skip
     * them before the menu exists.
     */
    private var chatMenuItem: MenuItem? = null
    private var noChatMenuItem: MenuItem? = null

    override fun initViews() {
        upvPatient = findViewById(R.id.patient_user)
        tab = findViewById(R.id.patient_tab)
        pager = findViewById(R.id.patient_pager)

        setAppBarLiftTarget(R.id.patient_tab)
    }

    override fun initListeners() {
        // Everything below runs only when a user is stored; with none, no profile binding, tabs,
        // adapter or tab listeners are set up.
        getPreferenceManager(PreferenceManager.getInstance()).user?.let {
            doctor = it
            upvPatient.bindUserAndDoctor(patient, doctor)
            upvPatient.onAction = this@PatientActivity

            with(tab){

                addTab(
                    newTab()
                        .setText(
                            getString(R.string.patient_tab_data)
                                .toUpperCase(Locale.getDefault())
                        )
                )

                addTab(
                    newTab()
                        .setText(
                            getString(R.string.patient_tab_prescriptions)
                                .toUpperCase(Locale.getDefault())
                        )
                )

                addTab(
                    newTab()
                        .setText(
                            getString(R.string.patient_tab_exams)
                                .toUpperCase(Locale.getDefault())
                        )
                )

            }
            // The adapter gets hasPermission as it is now; later onActionResult calls change only
            // the field and the menu items, not this value.
            pager.adapter = PatientDetailPagerAdapter(
                patient,
                doctor,
                hasPermission,
                supportFragmentManager
            )
            // Swiping the pager selects the matching tab, and the tab listener below moves the
            // pager when a tab is tapped, keeping the two in step.
            pager.addOnPageChangeListener(
                TabLayout.TabLayoutOnPageChangeListener(tab)
            )
            // With three pages, a limit of 3 keeps every page alive, so switching tabs does not
            // recreate their views.
            pager.offscreenPageLimit = 3
            tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
                override fun onTabSelected(selectedTab: TabLayout.Tab?) {
                    selectedTab?.let {
                        pager.currentItem = it.position
                    }
                }

                override fun onTabUnselected(unselectedTab: TabLayout.Tab?) {

                }

                override fun onTabReselected(reselectedTab: TabLayout.Tab?) {

                }
            })
            pager.currentItem = DEFAULT_INDEX
        }
    }
    /**
     * Afterwards exactly one of the two chat items is visible: chat with permission, no-chat
     * without it.
     */
    override fun onActionResult(hasPermission: Boolean, doctorId: String?) {
        this.hasPermission = hasPermission
        if(hasPermission){
            noChatMenuItem?.isVisible = false
            chatMenuItem?.isVisible = true
        } else {
            chatMenuItem?.isVisible = false
            noChatMenuItem?.isVisible = true
        }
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

    override fun onOfferRegistered() {
        hideWaitingDialog()
    }

    override fun onLocalDescriptionSet() {
        showWaitingDialog()
    }

    /**
     * Parses the patient before setContentView; when the PATIENT extra is missing, the activity
     * finishes at once without a layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        with(intent) {
            extras?.let {
                it.getString("PATIENT")?.let {
                    patient = Gson().fromJson(it, User::class.java)
                }
                hasPermission = it.getBoolean("PATIENT_PERMISSION", false)
            }
        }

        if (!::patient.isInitialized) {
            finishWithAnimation()
            return
        }
        setContentView(R.layout.activity_patient)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_patient, menu)
        chatMenuItem = menu?.findItem(R.id.menu_patient_chat)
        noChatMenuItem = menu?.findItem(R.id.menu_patient_no_chat)
        // The items start from the permission the screen holds now.
        onActionResult(hasPermission, null)
        return true
    }

    override fun onError(e: Exception) {
        showError(e)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Shows the waiting dialog, builds the chat and allow-doctor actions for a Place made
            // from the patient, hides the dialog again and opens the chat.
            R.id.menu_patient_chat -> {
                val place = Place(patient)
                onLocalDescriptionSet()
                val action = OpenChatAction(
                    this@PatientActivity,
                    place,
                    true
                )
                OpenAllowDoctorAction(this@PatientActivity, place)
                onOfferRegistered()
                action.openChat()

            }
            // Without permission, asks the doctor to confirm a permission request;
            // PatientPermissionConfirmListener is the dialog's callback.
            R.id.menu_patient_no_chat -> {
                val title = getString(R.string.dialog_request_permission_title)
                val message = getString(R.string.dialog_request_permission_content)
                val confirmText = getString(R.string.dialog_confirm_request)
                val negativeText = getString(R.string.dialog_negative_cancel)

                with(AlertDialog()) {
                    callback = PatientPermissionConfirmListener(this@PatientActivity)
                    content = message
                    this.confirmText = confirmText
                    this.negativeText = negativeText
                    initDialog(this@PatientActivity, title, this)
                }
            }
            // Opens the new-prescription screen with the patient as JSON under PATIENT, the same
            // key this screen reads; skipped while finishing.
            R.id.menu_patient_actions_prescription -> {
                val bundle = Bundle()
                bundle.putString("PATIENT", Gson().toJson(patient))
                val animation = AnimationType.FROM_LEFT_TO_RIGHT
                if (!isFinishing) {
                    runOnUiThread(
                        NavigationRunnable(bundle, this, PatientNewPrescriptionActivity::class.java, animation, false)
                    )
                }
            }
            // Same as the prescription case, but opens the new exam order screen.
            R.id.menu_patient_actions_exam_order -> {
                val bundle = Bundle()
                bundle.putString("PATIENT", Gson().toJson(patient))
                val animation = AnimationType.FROM_LEFT_TO_RIGHT
                if (!isFinishing) {
                    runOnUiThread(
                        NavigationRunnable(bundle, this, PatientNewExamOrderActivity::class.java, animation, false)
                    )
                }
            }
        }
        // Returns the superclass result for every item, handled here or not.
        return super.onOptionsItemSelected(item)
    }
}
