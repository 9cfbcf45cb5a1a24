/*
 * A custom LinearLayout that lists prescriptions, with a shimmer placeholder while loading and an
 * information panel when nothing is found. Layout attributes set type (1 gives horizontal cards,
 * any other value vertical ones) and the query limit. loadAll and loadByPatientAndDoctor show the
 * placeholder and start a query whose results go to onCompletionAll, a PrescriptionsLoadCallback
 * holding this view. While attached, the view observes PrescriptionsChangedFlag; each notification
 * calls reload, which repeats the patient/doctor query if both were set and otherwise loads all. A
 * click opens the prescription's PDF when no doctor is set, or otherwise a bottom sheet of
 * options.
 */
package br.com.brirebex.sauver.ui.view.prescript

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.attr.AttrIds
import app.data.callbacks.ListCallback
import app.observers.PrescriptionsChangedFlag
import app.preference.manager.listener.AdapterItemView
import app.prescription.sign.DismissClickListener
import app.telemedicine.callback.CallListener
import app.ui.actions.PrescriptionPdfOpener
import app.ui.prescription.PrescriptionSignListener
import app.ui.prescription.PrescriptionsLoadCallback
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.view.InformationView
import br.com.velrorex.myutils.view.TextViewPlus
import card.adapter.PrescriptionAdapter
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Observable
import java.util.Observer

class PrescriptionsView(context: Context, attrs: AttributeSet?) :
		LinearLayout(context, attrs), AdapterItemView<Prescription>, Observer {

	var type: Int = 1
	private var recycler: RecyclerView
	private var sflPlaceholder: ShimmerFrameLayout
	private var itvInformation: InformationView
	private var lnlPlaceholder: LinearLayout
	internal var adapter: PrescriptionAdapter? = null
	var onAction: PrescriptionActionListener? = null
	internal var patient: User? = null
	internal var doctor: User? = null
	internal var prescriptions: MutableList<Prescription> = mutableListOf()
	var textFilter: String = ""
	var limit: Long = DEFAULT_ZERO.toLong()

	/**
	 * One callback instance, created with this view, serves both loadAll and
	 * loadByPatientAndDoctor.
	 */
	val onCompletionAll: ListCallback<Prescription> = PrescriptionsLoadCallback(this)

	init {
		View.inflate(context, R.layout.custom_prescriptions, this)

		// Attributes
		attrs?.let {
			// Index 1 is read as type (default 1) and index 0 as limit (default 0). These reads
			// must happen before the placeholder setup below, because type picks the placeholder
			// layout.
			val attributeSet = context.obtainStyledAttributes(attrs, AttrIds.prescriptionsViewAttrs)

			this.type = attributeSet.getInt(1, 1)
			this.limit = attributeSet.getInt(0, DEFAULT_ZERO).toLong()

			attributeSet.recycle()
		}

		recycler = findViewById(R.id.custom_prescriptions)
		sflPlaceholder = findViewById(R.id.custom_prescriptions_placeholder)
		itvInformation = findViewById(R.id.custom_prescriptions_information)

		lnlPlaceholder = findViewById(R.id.custom_prescriptions_placeholder_l)
		// For any type other than 1, the information view is resized to fill its parent and the
		// placeholder row is stacked vertically.
		val customLayoutRes = if (this.type == 1) {
			R.layout.placeholder_prescription_card
		} else {
			val params = RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

			itvInformation.layoutParams = params
			lnlPlaceholder.orientation = LinearLayout.VERTICAL
			R.layout.placeholder_prescription_vertical_card
		}

		(0..4).forEach {
			// The range 0..4 is inclusive, so five placeholder cards are inflated.
			View.inflate(context, customLayoutRes, lnlPlaceholder)
		}
	}

	override fun onItemLongClick(view: Prescription, position: Int?) {
		view as Prescription
	}

	override fun onItemClick(view: Prescription, position: Int?) {
		view as Prescription
		// Copying the mutable property into a local allows the null check below to smart-cast it.
		val doctor = this.doctor

		if (doctor == null) {
			PrescriptionPdfOpener.open(context, view)
		} else {
			val onClickListener = PrescriptionSignListener(this)
			val activity = context as Activity

			val dialogPrescriptionOptions = BottomSheetDialog(activity, 0)
			val sheetView = activity.layoutInflater.inflate(R.layout.dialog_prescription_options, null)
			dialogPrescriptionOptions.setContentView(sheetView)

			val tvpOpen = sheetView.findViewById<TextViewPlus>(R.id.dialog_prescription_options_open)
			val tvpSign = sheetView.findViewById<TextViewPlus>(R.id.dialog_prescription_options_sign)
			val tvpCancel = sheetView.findViewById<TextViewPlus>(R.id.dialog_prescription_options_cancel)
			val lnlSign = sheetView.findViewById<LinearLayout>(R.id.dialog_prescription_options_l_sign)

			// If prescription is signed, dialog prescription options is not show sign button
			if (view.signed) {
				lnlSign.visibility = View.GONE
			}

			// Open calls onSuccess and Sign calls onFailure on the same PrescriptionSignListener,
			// and each then dismisses the sheet.
			tvpOpen.setOnClickListener {
				onClickListener.onSuccess(view)
				dialogPrescriptionOptions.dismiss()
			}
			tvpSign.setOnClickListener {
				onClickListener.onFailure(view)
				dialogPrescriptionOptions.dismiss()
			}
			tvpCancel.setOnClickListener(DismissClickListener(dialogPrescriptionOptions))

			dialogPrescriptionOptions.show()
		}
	}

	override fun onEmptyChanged(isEmpty: Boolean) {
		if (isEmpty) {
			val title = context.getString(R.string.custom_prescriptions_not_title)
			val content = context.getString(R.string.custom_prescriptions_not_found)

			showMessage(title, content)
		} else {
			showRecycler()
		}
	}

	fun showMessage(message: String, content: String?) {
		// showRecycler runs first to stop the shimmer. The recycler is then hidden again so that
		// only the message is visible.
		showRecycler()

		recycler.visibility = View.GONE
		itvInformation.title = message
		itvInformation.content = content
		itvInformation.visibility = View.VISIBLE
	}

	fun loadAll() {
		showPlaceholder()

		// limit comes from the layout attribute and is 0 unless that attribute sets it.
		Prescription().all(onCompletionAll, limit)
	}

	fun loadByPatientAndDoctor(patient: User, doctor: User) {
		showPlaceholder()

		// Storing patient and doctor lets reload repeat this query instead of falling back to
		// loadAll.
		this.patient = patient
		this.doctor = doctor

		Prescription().getByPatientAndDoctor(patient.id, doctor.id, onCompletionAll)
	}


	fun showPrescriptions(all: MutableList<Prescription>, textFilter: String) {
		// For an empty result the method shows the message and returns without touching the
		// adapter.
		if (all.isEmpty()) {
			onEmptyChanged(true)
			return
		}

		showRecycler()

		if (adapter == null) {
			// The first non-empty result creates the adapter with type, which also picks the
			// orientation: HORIZONTAL for 1, VERTICAL otherwise. On this first call the filter is
			// applied only for a non-empty textFilter. Later calls always pass the list and
			// filter, even an empty one, to filterPrescriptions.
			adapter = PrescriptionAdapter(all, this.type, this)

			val orientation =
					if (this.type == 1) {
						LinearLayoutManager.HORIZONTAL
					} else {
						LinearLayoutManager.VERTICAL
					}

			recycler.layoutManager = LinearLayoutManager(context, orientation, false)
			recycler.isFocusable = false
			recycler.isFocusableInTouchMode = false

			// Set Adapter
			recycler.adapter = adapter

			if (textFilter != "") {
				adapter?.filterPrescriptions(all, textFilter)
			}
		} else {
			adapter?.filterPrescriptions(all, textFilter)
		}
	}

	fun reload() {
		// Both users must be set, as they are after loadByPatientAndDoctor; otherwise reload falls
		// back to loadAll.
		val patient = patient
		val doctor = doctor

		if (patient != null && doctor != null) {
			loadByPatientAndDoctor(patient, doctor)
		} else {
			loadAll()
		}
	}

	fun showPlaceholder() {
		itvInformation.visibility = View.GONE

		sflPlaceholder.visibility = View.VISIBLE
		recycler.visibility = View.GONE

		sflPlaceholder.startShimmer()
	}

	fun showRecycler() {
		itvInformation.visibility = View.GONE
		recycler.visibility = View.VISIBLE

		sflPlaceholder.stopShimmer()
		sflPlaceholder.visibility = View.GONE
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// The view is registered on the shared flag only while attached. Removing it in
		// onDetachedFromWindow drops the observable's reference, so a detached view is not
		// reloaded.
		PrescriptionsChangedFlag.getInstance().addObserver(this)
	}

	override fun onDetachedFromWindow() {
		PrescriptionsChangedFlag.getInstance().deleteObserver(this)
		super.onDetachedFromWindow()
	}

	interface PrescriptionActionListener : CallListener {

		fun onMessageShown(message: String, content: String)

		fun onUserSelected(user: User)
	}

	override fun update(o: Observable?, arg: Any?) {
		// Only notifications from PrescriptionsChangedFlag trigger a reload; the arg value is
		// ignored.
		if (o is PrescriptionsChangedFlag) {
			reload()
		}
	}

	companion object {
		const val DEFAULT_ZERO = 0
	}

}
