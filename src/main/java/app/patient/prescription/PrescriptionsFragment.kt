/*
 * Shows a doctor's view of one patient's prescriptions. The patient, doctor and permission flag
 * come from arguments. setupViews takes the doctor from the stored preference user and creates the
 * page switcher, and showPatient binds the header and either refreshes the attached
 * MyDataPrescriptionsFragment or opens page 1. The options menu shows a chat item or a no-chat
 * item depending on whether permission for the patient is held, and its other items start new exam
 * order or prescription screens for the patient.
 */
package app.patient.prescription

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.dialog.alert.AlertDialog
import app.mydata.exams.MyDataPrescriptionsFragment
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import app.scroll.FragmentSwitcher
import app.telemedicine.callback.CallListener
import app.ui.actions.OpenAllowDoctorAction
import app.ui.actions.OpenChatAction
import app.ui.base.fragment.BaseFragment
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.patient.PatientNewExamOrderActivity
import br.com.brirebex.sauver.ui.activity.patient.PatientNewPrescriptionActivity
import br.com.brirebex.sauver.ui.view.user.card.UserHeadProfileView
import com.google.gson.Gson

class PrescriptionsFragment : BaseFragment<PrescriptionsFragment>(), CallListener, UserHeadProfileView.OnActionListener {

    /**
     * Mirrors the last known permission, and onActionResult keeps it in step with the menu.
     */
    private var hasPatientPermission = false
    lateinit var patient: User
    internal lateinit var doctor: User

    /**
     * -1 means no page has been shown yet, so the first showPage call for any page switches tabs.
     */
    private var currentPage = -1

    private lateinit var fltBody: FrameLayout
    private lateinit var upvUser: UserHeadProfileView

    /**
     * Set from onAttachFragment; while it is null, showPatient opens a page instead of refreshing.
     */
    private var prescriptionFragment: MyDataPrescriptionsFragment? = null
    private var menuChat: MenuItem? = null
    private var menuNoChat: MenuItem? = null
    private lateinit var fragmentManager: FragmentSwitcher

    override fun findViews() {
        upvUser = rootView.findViewById(R.id.patient_prescription_user)
        fltBody = rootView.findViewById(R.id.patient_prescription_frame)
    }

    override fun releaseResources() {

    }

    override fun setupViews() {
        // With no stored user this block is skipped, which leaves fragmentManager unassigned and
        // no patient shown.
        getPreferenceManager(PreferenceManager.getInstance()).user?.let {
            doctor = it
            fragmentManager =
                PatientPrescriptionPagesAdapter(this, fltBody, childFragmentManager)
            // patient is set only by the "PATIENT" argument or by an earlier showPatient call.
            // doctor and fragmentManager must be assigned first because showPatient uses both.
            if (this::patient.isInitialized) {
                showPatient(patient, hasPatientPermission)
            }
        }
    }

    override fun onShown() {
        baseActivity?.setToolbarVisible(true)
        baseActivity?.setTitleText("")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun showPatient(patient: User, hasPatientPermission: Boolean) {

        this.patient = patient
        this.hasPatientPermission = hasPatientPermission
        setHasOptionsMenu(true)

        upvUser.bindUserAndDoctor(patient, doctor)
        upvUser.onAction = this
        // An attached prescriptions child is updated in place; otherwise showPage(1, false)
        // creates or shows it through the switcher.
        prescriptionFragment?.let {
            it.patient = patient
            it.doctor = doctor
            it.refreshPrescriptions()
        } ?: showPage(1,false)
    }

    override fun onHidden() {
    }

    /**
     * Returns the switcher's fragment for page and switches tabs only when page differs from
     * currentPage. For example, the first showPage(1, false) sets currentPage to 1 and calls
     * showTab(1), and a repeat call returns createFragment(1) without switching.
     */
    fun showPage(page: Int, now: Boolean): Fragment {

        var fragment: Fragment? = null
        if (!now) {
            fragment = fragmentManager.createFragment(page)
            if (fragment != null) {
                if (page == currentPage) {
                    return fragment
                } else {
                    currentPage = page
                    return fragmentManager.showTab(page)
                }
            }
        }

        // Reached when now is true or the switcher has no fragment for page. The new fragment is
        // only built with PATIENT and DOCTOR JSON and is not attached, so the caller must add it,
        // and patient must be initialized here.
        fragment = MyDataPrescriptionsFragment()
        val args = Bundle()
        args.putString("PATIENT", Gson().toJson(patient))
        args.putString("DOCTOR", Gson().toJson(doctor))
        fragment.arguments = args
        return fragment
    }

    override fun onAttachFragment(childFragment: Fragment) {
        // Keeps a reference to the prescriptions child so later showPatient calls can refresh it.
        if (childFragment is MyDataPrescriptionsFragment) {
            prescriptionFragment = childFragment
        }
        super.onAttachFragment(childFragment)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The new items take the resource's visibility, so the known permission state is applied.
        // The message argument is not read.
        inflater.inflate(R.menu.menu_patient, menu)
        menuChat = menu.findItem(R.id.menu_patient_chat)
        menuNoChat = menu.findItem(R.id.menu_patient_no_chat)
        // Needs doctor initialized, because doctor.id is read.
        onActionResult(hasPatientPermission, doctor.id)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        arguments?.let {
            it.getString("PATIENT")?.let {json ->
                patient = Gson().fromJson(json, User::class.java)
            }
            it.getString("DOCTOR")?.let {json ->
                doctor = Gson().fromJson(json, User::class.java)
            }
            hasPatientPermission = it.getBoolean("PATIENT_PERMISSION")
        }
        return inflater.inflate(R.layout.fragment_patient_prescription, container, false)
    }

    override fun onError(e: Exception) {
        baseActivity?.showError(e)
    }

    override fun onOfferRegistered() {
        refreshActivityContent()
    }

    override fun onLocalDescriptionSet() {
        showMessage()
    }

    /**
     * Runs both from menu creation and as the header view's action callback, and the menu items
     * are null-safe because this can run before the menu exists.
     */
    override fun onActionResult(isSuccessful: Boolean, message: String?) {
        hasPatientPermission = isSuccessful
        if (isSuccessful) {
            menuNoChat?.isVisible = false
            menuChat?.isVisible = true
        } else {
            menuChat?.isVisible = false
            menuNoChat?.isVisible = true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_patient_chat -> {
                val activity = getmActivity()
                // The chat item builds a Place from the patient, then calls showMessage and
                // refreshActivityContent through the CallListener methods before opening the chat.
                val place = Place(patient)
                onLocalDescriptionSet()
                val openChat = OpenChatAction(activity, place, true)
                OpenAllowDoctorAction(activity, place)
                onOfferRegistered()
                openChat.openChat()
            }
            R.id.menu_patient_no_chat -> {
                val dialog = AlertDialog()

                // Asks the user to confirm a permission request, and
                // PatientPrescriptionPermissionListener is given this fragment.
                dialog.show(getmActivity(),
                    getmActivity().getString(R.string.dialog_request_permission_title),
                    getmActivity().getString(R.string.dialog_request_permission_content),
                    getmActivity().getString(R.string.dialog_confirm_request),
                    getmActivity().getString(R.string.dialog_negative_cancel),
                    PatientPrescriptionPermissionListener(this))

            }

            R.id.menu_patient_actions_exam_order -> {
                PatientNewExamOrderActivity.start(getmActivity(), patient)
            }

            R.id.menu_patient_actions_prescription -> {
                PatientNewPrescriptionActivity.start(getmActivity(), patient)
            }
        }
        // Selected items still return the superclass result rather than true.
        return super.onOptionsItemSelected(item)
    }
}
