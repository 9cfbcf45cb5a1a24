/*
 * Shows prescriptions for one patient and doctor pair, or all prescriptions when either user is
 * absent, with pull-to-refresh, a live text filter and an icon that opens a sheet for revoking the
 * doctor's signing session. Both users travel through the arguments bundle as JSON and are
 * restored in onCreateView. bindViews assigns the lateinit views that setupListeners then uses, so
 * it has to run first. The doctor field is shared state: onUserSelected and
 * PrescriptionsFragmentListener replace it, and each then recomputes the revoke icon's visibility.
 */
package app.mydata.exams

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.ui.base.fragment.BaseFragment
import app.prescription.sign.DismissClickListener
import app.prescription.sign.PrescriptionSignClickListener
import app.telemedicine.callback.CallListener
import app.text.helpers.TextHelper
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.model.firebase.firestore.UserSignatureData
import br.com.brirebex.sauver.model.firebase.firestore.UserSignatureSession
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.brirebex.sauver.ui.view.CustomSwipeRefreshLayout
import br.com.brirebex.sauver.ui.view.EditSearchView
import br.com.brirebex.sauver.ui.view.prescript.PrescriptionsView
import br.com.velrorex.myutils.view.EditTextEasyView
import br.com.velrorex.myutils.view.TextViewPlus
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * MyDataPrescriptionsFragment
 */
class MyDataPrescriptionsFragment : BaseFragment<MyDataPrescriptionsFragment>(), CallListener,
    PrescriptionsView.PrescriptionActionListener {

    // Paciente e Médico
    var patient: User? = null
    var doctor: User? = null

    // Swipe Refresh Layout
    lateinit var refreshLayout: CustomSwipeRefreshLayout

    // Linear Layout
    lateinit var rootLayout: LinearLayout

    // Prescrições
    lateinit var prescriptionsView: PrescriptionsView

    // Pesquisar
    lateinit var searchView: EditSearchView

    // Revogar token
    lateinit var revokeTokenView: ImageView
    ////////////////////////////////////////////////////////////////////////////////

    companion object {
        /**
         * Serializes both users with Gson under the keys PATIENT and DOCTOR, which must match the
         * keys read back in onCreateView.
         */
        fun newInstance(patient: User?, doctor: User?) =
            MyDataPrescriptionsFragment().apply {
                val bundle = Bundle()
                bundle.putString("PATIENT", Gson().toJson(patient))
                bundle.putString("DOCTOR", Gson().toJson(doctor))
                arguments = bundle
            }
    }

    /**
     * Only the doctor and the icon are updated here; the loaded list is not reloaded.
     */
    override fun onUserSelected(user: User) {
        doctor = user
        updateRevokeButtonVisibility()
    }

    override fun onMessageShown(title: String, message: String) {
        baseActivity()?.showErrorDialog(title, message)
    }

    fun onPrescriptionsRefreshed() {
    }

    fun onPrescriptionsCleared() {
    }

    fun onPrescriptionsEmpty() {
    }

    override fun setupListeners() {
        refreshLayout.setOnRefreshListener { refreshPrescriptions() }
        // Each text change stores the filter and re-renders the already loaded prescriptions
        // instead of fetching them again.
        searchView.edeSearch.onTextChangedListener = object : EditTextEasyView.OnTextChangedListener {
            override fun onTextChanged(newText: String) {
                prescriptionsView.textFilter = newText
                prescriptionsView.showPrescriptions(prescriptionsView.prescriptions, newText)
            }
        }
        prescriptionsView.onAction = this
        // Copying the mutable properties into locals lets the null checks smart-cast them for the
        // load call.
        val patient = this.patient
        val doctor = this.doctor
        // The pair-specific load runs only when both users are known; otherwise everything is
        // loaded and the icon keeps its layout visibility.
        if (patient != null && doctor != null) {
            prescriptionsView.loadByPatientAndDoctor(patient, doctor)
            updateRevokeButtonVisibility()
        } else {
            prescriptionsView.loadAll()
        }
        rootLayout.requestFocus()
    }

    override fun bindViews() {
        refreshLayout = rootView.findViewById(R.id.my_data_prescriptions_refresh)
        rootLayout = rootView.findViewById(R.id.my_data_prescriptions_root)
        prescriptionsView = rootView.findViewById(R.id.my_data_prescriptions)
        searchView = rootView.findViewById(R.id.my_data_prescriptions_search)
        revokeTokenView = rootView.findViewById(R.id.my_data_prescriptions_token)
        revokeTokenView.setOnClickListener {
            // With no doctor set, the click does nothing.
            doctor?.let { doctor ->
                val activity = hostActivity()
                // Sign results go through this wrapper, so a successful signing replaces the
                // doctor and refreshes the icon.
                val listener = PrescriptionsFragmentListener(this)
                val dialog = BottomSheetDialog(activity, 0)
                val view = activity.layoutInflater.inflate(
                    R.layout.dialog_prescription_sign_information, FrameLayout(activity)
                )
                dialog.setContentView(view)
                val formatDateComplete = SimpleDateFormat(
                    activity.getString(R.string.format_date_complete), Locale.getDefault()
                )
                val content = view
                    .findViewById<TextViewPlus>(R.id.dialog_prescription_sign_information_content)
                val confirm = view
                    .findViewById<ButtonApp>(R.id.dialog_prescription_sign_information_confirm)
                val revoke = view
                    .findViewById<ButtonApp>(R.id.dialog_prescription_sign_information_revoke)
                val information = activity.getString(R.string.dialog_prescription_sign_information_content)
                // A missing session or expiration makes the sheet show the current date and time
                // instead.
                val expiration = doctor.signatureSession?.expiration
                val contentText = String.format(
                    information,
                    formatDateComplete.format(expiration?.toDate() ?: Date())
                )
                content.text = contentText
                // Revoke hands the doctor, the listener and the dialog to
                // PrescriptionSignClickListener, while confirm only dismisses the sheet.
                revoke.setOnClickListener(PrescriptionSignClickListener(listener, doctor, dialog))
                confirm.setOnClickListener(DismissClickListener(dialog))
                dialog.show()
            }
        }
    }

    override fun onOfferRegistered() {
        baseActivity()?.hideProgress()
    }

    override fun onLocalDescriptionSet() {
        baseActivity()?.showWaitingDialog()
    }

    override fun onError(e: Exception) {
        baseActivity()?.showError(e)
    }

    fun refreshPrescriptions() {
        refreshLayout.setRefreshing(true)
        // The current users are pushed into the view before reloading, so a doctor replaced after
        // the first load is used.
        prescriptionsView.patient = patient
        prescriptionsView.doctor = doctor
        prescriptionsView.reload()
        refreshLayout.setRefreshing(false)
    }

    /**
     * The icon is visible only when the status is ON-SESSION, the expiration is later than now and
     * a current doctor slot exists. Missing session or signature data are replaced by new default
     * objects rather than dereferenced. With no doctor, visibility is left unchanged.
     */
    fun updateRevokeButtonVisibility() {
        doctor?.let { doctor ->
            val signatureSession = doctor.signatureSession ?: UserSignatureSession()
            val signatureData = doctor.signatureData ?: UserSignatureData()
            val doctorSlot = signatureData.currentDoctorSlot
            val sessionValid = signatureSession.status == "ON-SESSION" &&
                    signatureSession.expiration?.toDate()?.time ?: 0L > Date().time
            val hasDoctorSlot = doctorSlot != null
            revokeTokenView.visibility = if (sessionValid && hasDoctorSlot) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Reads back the JSON written by newInstance; an absent key leaves that user null.
        arguments?.let { bundle ->
            val patient = bundle.getString("PATIENT")
            this.patient = patient?.let { TextHelper.parseJson(it, User::class.java) }
            val doctor = bundle.getString("DOCTOR")
            this.doctor = doctor?.let { TextHelper.parseJson(it, User::class.java) }
        }
        return inflater.inflate(R.layout.fragment_my_data_prescriptions, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
