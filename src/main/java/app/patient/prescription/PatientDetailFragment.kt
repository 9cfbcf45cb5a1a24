/*
 * Shows one patient for the signed-in doctor: a profile header, a frame whose page comes through a
 * FragmentSwitcher, and an options menu for prescriptions, exam orders and chat. onCreateView
 * reads the patient, doctor and permission flag from the arguments. setupViews then replaces the
 * doctor with the stored user, builds the switcher and calls bindPatient. bindPatient either
 * refreshes the cached MyDataExamOrdersFragment child or asks getFragmentAt for page 1. The
 * permission flag decides which chat item is visible, and the request item opens a dialog whose
 * listener starts a permission request.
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
import app.mydata.exams.MyDataExamOrdersFragment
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

/**
 * Class PatientDetailFragment.
 * Page to show patient data and actions.
 *
 * @see PatientNewPrescriptionActivity
 */
class PatientDetailFragment : BaseFragment<PatientDetailFragment>(),
    CallListener,
    UserHeadProfileView.OnActionListener
{
    lateinit var upvUser: UserHeadProfileView
    lateinit var fltBody: FrameLayout

    // Built in setupViews only when a stored user exists, so the non-forced path of getFragmentAt
    // needs setupViews to have run with one.
    private lateinit var fragmentManager: FragmentSwitcher

    // Set by onAttachFragment when a MyDataExamOrdersFragment child attaches; while it is null,
    // bindPatient goes through getFragmentAt instead.
    private var chatFragment: MyDataExamOrdersFragment? = null

    lateinit var patient : User
    lateinit var doctor : User

    // Seeded from the PATIENT_PERMISSION argument and updated by bindPatient and onActionResult;
    // it picks which of the two chat menu items is visible.
    private var hasPermission = false
    private var chatMenuItem : MenuItem? = null
    private var noChatMenuItem : MenuItem? = null

    // Position last passed to showTab by getFragmentAt; -1 means none yet, so the first non-forced
    // request for any position reaches showTab.
    private var currentPosition = -1

    override fun releaseResources()
    {
    }

    // Exactly one of the two chat items is left visible, and the ?. calls do nothing while the
    // menu has not been created yet.
    override fun onActionResult(result: Boolean, message: String?) {
        hasPermission = result
        if (hasPermission) {
            noChatMenuItem?.isVisible = false
            chatMenuItem?.isVisible = true
        } else {
            chatMenuItem?.isVisible = false
            noChatMenuItem?.isVisible = true
        }
    }

    override fun findViews() {
        upvUser = rootView.findViewById(R.id.patient_order_user)
        fltBody = rootView.findViewById(R.id.patient_order_frame)
    }

    override fun onOfferRegistered() {
        refreshActivityContent()
    }

    override fun onLocalDescriptionSet() {
        showLoading()
    }

    // Needs doctor, upvUser and the switcher set beforehand; setupViews assigns them before calling this.
    fun bindPatient(user : User, hasPermission: Boolean) {
        this.patient = user
        this.hasPermission = hasPermission
        setHasOptionsMenu(true)
        this.upvUser.bindUserAndDoctor(user, doctor)
        this.upvUser.onAction = this

        // also returns the fragment it was given, so the elvis branch runs only when no
        // exam-orders child is cached; a cached one gets the new patient and doctor and reloads
        // its data.
        chatFragment?.also {
            it.patient = this.patient
            it.doctor = this.doctor
            it.refreshData()
        } ?: getFragmentAt(1, false)

    }

    // With force false it asks the switcher for page id, and PatientOrderPagesAdapter calls back
    // here with force true, which always returns a new fragment. For example, with currentPosition
    // -1, bindPatient's call with 1 stores 1 and returns showTab(1), and a second call with 1
    // returns the new fragment without showTab. With force true, any id yields a
    // MyDataExamOrdersFragment carrying patient and doctor as Gson JSON under PATIENT and DOCTOR,
    // the same keys this fragment reads from its own arguments.
    fun getFragmentAt(id : Int, force : Boolean) : Fragment {
        var fragment: Fragment? = null
        if (!force) {
            fragment = fragmentManager.createFragment(id)
            if (fragment != null) {
                if (currentPosition == id) {
                    return fragment
                }

                currentPosition = id
                return fragmentManager.showTab(id)
            }
        }

        val patient = this.patient
        val doctor = this.doctor
        fragment = MyDataExamOrdersFragment()

        val bundle = Bundle()
        bundle.putString("PATIENT", Gson().toJson(patient))
        bundle.putString("DOCTOR", Gson().toJson(doctor))
        fragment.arguments = bundle

        return fragment
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // A missing PATIENT leaves patient uninitialized, which setupViews checks before binding;
        // DOCTOR is replaced there whenever a stored user exists.
        arguments?.getString("PATIENT")?.let {
            patient = Gson().fromJson(it, User::class.java)
        }

        arguments?.getString("DOCTOR")?.let {
            doctor = Gson().fromJson(it, User::class.java)
        }

        // Defaults to false when the key is absent, so the request-permission item is the one
        // shown.
        arguments?.let { hasPermission = it.getBoolean("PATIENT_PERMISSION", false) }

        return inflater.inflate(R.layout.fragment_patient_order, container, false)
    }

    override fun onError(e: Exception)
    {
        // The error is dropped when no base activity is available.
        getBaseActivity()?.let { it.showError(e) }
    }

    override fun setupViews() {
        // Without a stored user nothing here runs: the doctor from the arguments stays, the
        // switcher is not built and bindPatient is not called.
        getPreferenceManager(PreferenceManager.getInstance()).user?.let { user ->
            doctor = user
            fragmentManager = PatientOrderPagesAdapter(
                this,
                fltBody,
                childFragmentManager
            )
            if (this::patient.isInitialized) {
                bindPatient(patient, hasPermission)
            }
        }
    }

    /**
     * Update ui properties to show and set title
     */
    override fun onShown() {
        getBaseActivity()?.setToolbarVisible(true)
        getBaseActivity()?.setTitleText("")
    }

    override fun onHidden() { }

    override fun onAttachFragment(childFragment: Fragment) {
        // Caches any exam-orders child as it attaches, so bindPatient can refresh it rather than
        // requesting page 1 again.
        if (childFragment is MyDataExamOrdersFragment)
            chatFragment = childFragment
        super.onAttachFragment(childFragment)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_patient, menu)

        // The new items take the resource's visibility, so the known permission state is applied.
        chatMenuItem = menu.findItem(R.id.menu_patient_chat)
        noChatMenuItem = menu.findItem(R.id.menu_patient_no_chat)

        // Reads doctor.id, so doctor must be initialized by the time the menu is created.
        onActionResult(hasPermission, doctor.id)
    }

    // The prescription and exam-order items start their activities with the current patient, and
    // every branch still returns the superclass result.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_patient_actions_prescription -> PatientNewPrescriptionActivity.start(getmActivity(), patient)
            R.id.menu_patient_actions_exam_order -> PatientNewExamOrderActivity.start(getmActivity(), patient)
            R.id.menu_patient_chat -> {
                val activity = getmActivity()
                val destiny = Place(patient)
                // Loading is shown here and onOfferRegistered refreshes the content inside also,
                // so both run before openChat is called on the OpenChatAction.
                onLocalDescriptionSet()
                OpenChatAction(
                    activity, destiny, true
                ).also {
                    OpenAllowDoctorAction(
                        activity,
                        destiny
                    )
                    onOfferRegistered()
                }.openChat()
            }
            R.id.menu_patient_no_chat -> {
                // On a positive dismissal, PatientOrderPermissionListener requests the permission
                // for this fragment's patient and doctor.
                AlertDialog().apply {
                    show(
                        getmActivity(),
                        getmActivity().getString(R.string.dialog_request_permission_title),
                        getmActivity().getString(R.string.dialog_request_permission_content),
                        getmActivity().getString(R.string.dialog_confirm_request),
                        getmActivity().getString(R.string.dialog_negative_cancel),
                        PatientOrderPermissionListener(this@PatientDetailFragment)
                    )
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}// end fragment
