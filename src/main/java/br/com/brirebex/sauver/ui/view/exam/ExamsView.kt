/*
 * A LinearLayout that lists exams in a RecyclerView, shows a shimmering placeholder while a query
 * runs and shows an InformationView when the result is empty. loadAllExams and loadExams both call
 * showLoading first. They then start an Exam query that reports to the shared onCompletionAll
 * callback. showExams creates the adapter on its first non-empty call and refilters into that same
 * adapter afterwards. The companion holds the delete and open actions that item clicks use. While
 * attached, the view observes ExamsChangedFlag, and reload repeats the last query from the stored
 * patient, doctor and permission.
 */
package br.com.brirebex.sauver.ui.view.exam

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.attr.AttrIds
import app.data.callbacks.ListCallback
import app.exam.adapter.ExamAdapter
import app.observers.ExamsChangedFlag
import app.preference.manager.listener.AdapterItemView
import app.telemedicine.callback.CallListener
import app.ui.adapter.DeleteConfirmDialogAction
import app.ui.adapter.DeleteExamAction
import app.ui.adapter.DeleteSuccessDialogAction
import app.ui.adapter.ExamsLoadCallback
import app.ui.animation.AnimationType
import app.util.NavigationRunnable
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.OpenPdf
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.model.firebase.firestore.ExamCategory
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.OpenPdfActivity
import br.com.brirebex.sauver.ui.activity.exam.ExamEvaluatedActivity
import br.com.brirebex.sauver.ui.view.InformationView
import com.facebook.shimmer.ShimmerFrameLayout
import com.github.tntkhang.fullscreenimageview.library.FullScreenImageViewActivity
import com.google.gson.Gson
import java.util.Observable
import java.util.Observer

class ExamsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
        AdapterItemView<Exam>, Observer {

    /**
     * Named companion, so callers can run these actions from a Context and an Exam without an
     * ExamsView instance.
     */
    companion object ExamNavigator {
        // Deletes the exam, optionally asking for confirmation first
        fun handleExamAction(
            context: Context,
            exam: Exam,
            showConfirmDialog: Boolean = true,
            actionListener: CallListener? = null
        ) {
            // Each action is built with the next one: success dialog inside the delete action,
            // delete action inside the confirm dialog, so confirming leads to deletion and then to
            // the success dialog.
            val successAction = DeleteSuccessDialogAction(context)
            val deleteExamAction = DeleteExamAction(actionListener, exam, successAction)
            val dialogAction = DeleteConfirmDialogAction(context, deleteExamAction)

            // showConfirmDialog defaults to true, so onItemLongClick always goes through the
            // confirm dialog first.
            if (showConfirmDialog) {
                dialogAction.showDeleteConfirmDialog()
            } else {
                deleteExamAction.deleteExam()
            }
        }

        // Evaluated exams open the evaluation screen; otherwise the file is shown by its type
        fun showExamContent(
            context: Context,
            exam: Exam,
            isMutableAction: Boolean = false,
            isAskingOwnerAction: Boolean = false
        ) {
            // Passing isMutableAction = true skips the evaluation screen even for an evaluated
            // exam and falls through to the file-type branch.
            if (exam.isEvaluated && !isMutableAction) {
                val extras = Bundle()
                // The whole exam travels as JSON under the "EXAM" key, so the receiving activity
                // must read that same key.
                extras.putString("EXAM", Gson().toJson(exam))

                // context must be an Activity, or this cast throws ClassCastException.
                val activity = context as Activity
                // Navigation is skipped if the activity is already finishing.
                if (!activity.isFinishing) {
                    activity.runOnUiThread(
                        NavigationRunnable(
                            extras,
                            activity,
                            ExamEvaluatedActivity::class.java,
                            AnimationType.FROM_LEFT_TO_RIGHT,
                            false
                        )
                    )
                }
            } else {
                // fileType is matched as exact strings; any other value, including null, does
                // nothing.
                when (exam.fileType) {
                    "pdf", "pdfImage" -> {
                        // With a null pdfUrl nothing is opened.
                        exam.pdfUrl?.let { pdfUrl ->
                            val activity = context as Activity
                            val extras = Bundle()
                            // The name falls back to "PDF" when null, and images are attached only
                            // for "pdfImage"; for "pdf" they are null.
                            extras.putString(
                                "OPEN_PDF", Gson().toJson(
                                    OpenPdf(
                                        name = exam.name ?: "PDF",
                                        url = pdfUrl,
                                        images = if (exam.fileType == "pdfImage") exam.imageUrls else null
                                    )
                                )
                            )

                            if (!activity.isFinishing) {
                                activity.runOnUiThread(
                                    NavigationRunnable(
                                        extras,
                                        activity,
                                        OpenPdfActivity::class.java,
                                        AnimationType.FROM_LEFT_TO_RIGHT,
                                        false
                                    )
                                )
                            }
                        }
                    }

                    "image" -> {
                        val activity = context as Activity
                        // putStringArrayListExtra needs an ArrayList, so imageUrls is copied into
                        // one.
                        val images = java.util.ArrayList(exam.imageUrls.toTypedArray().asList())
                        val intent = Intent(activity, FullScreenImageViewActivity::class.java).apply {
                            putStringArrayListExtra("URI_LIST_DATA", images)
                            // The viewer opens at the first image, and sharing is enabled.
                            putExtra("IMAGE_FULL_SCREEN_CURRENT_POS", 0)
                            putExtra("IMAGE_FULL_SCREEN_SHARE", true)
                        }
                        activity.startActivity(intent)
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * These three stay null until loadExams runs; only when all three are set do reload and
     * onEmptyChanged take the patient/doctor path.
     */
    private var patient: User? = null
    private var doctor: User? = null
    private var permission: Boolean? = null
    /**
     * 1 gives horizontal cards with placeholder_exams_card; any other value gives a vertical list
     * with placeholder_exams_card_2.
     */
    var type: Int = 1
    var textFilter: String = ""
    var category: ExamCategory? = null
    /**
     * Used only by loadAllExams; it stays 0 unless set here or through the layout attribute.
     */
    var limit : Long = 0
    var onAction: CallListener? = null
    private var adapter: ExamAdapter? = null
    var exams: MutableList<Exam> = ArrayList()
    /**
     * One callback instance serves every query, bound to this view.
     */
    val onCompletionAll: ListCallback<Exam> = ExamsLoadCallback(this)
    private val recycler: RecyclerView
    private val sflPlaceholder: ShimmerFrameLayout
    private val itvInformation: InformationView
    private val lnlPlaceholder: LinearLayout

    override fun update(o: Observable?, arg: Any?) {
        reload()
    }

    init {
        inflate(context, R.layout.custom_exams, this)

        if (attrs != null) {
            // Values are read by index into the AttrIds.ExamsView array: index 1 sets type and
            // index 0 sets limit, both defaulting as the fields do.
            val a = context.obtainStyledAttributes(attrs, AttrIds.ExamsView)
            type = a.getInt(1, 1)
            limit = a.getInt(0, 0).toLong()
            // The TypedArray must be recycled after reading.
            a.recycle()
        }

        // These views exist only after custom_exams was inflated above.
        this.recycler = this.findViewById(R.id.custom_user_exams)
        this.sflPlaceholder = this.findViewById(R.id.custom_user_exams_placeholder)
        this.itvInformation = this.findViewById<InformationView>(R.id.custom_user_exams_information)
        this.lnlPlaceholder = this.findViewById(R.id.custom_user_exams_placeholder_l)
        val layout: Int
        // type has to be read from attrs before this point, because it picks the placeholder
        // layout and orientation.
        if (type == 1) {
            layout = R.layout.placeholder_exams_card
        } else {
            val params = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            itvInformation.layoutParams = params
            lnlPlaceholder.orientation = LinearLayout.VERTICAL
            layout = R.layout.placeholder_exams_card_2
        }

        // 0..3 is inclusive, so four placeholder cards are inflated.
        for (i in 0..3) {
            inflate(this.context, layout, this.lnlPlaceholder)
        }
    }

    /**
     * Long-press deletes with confirmation and passes onAction through to the delete action.
     */
    override fun onItemLongClick(item: Exam, params: Int?) {
        ExamNavigator.handleExamAction(
            context = context,
            exam = item as Exam,
            actionListener = onAction
        )
    }

    /**
     * With default flags, an evaluated exam opens the evaluation screen and any other exam opens
     * its file.
     */
    override fun onItemClick(item: Exam, params: Int?) {
        ExamNavigator.showExamContent(context, item as Exam)
    }

    override fun onEmptyChanged(items: Boolean) {
        // The doctor-specific message needs all three stored values; after loadAllExams, doctor is
        // null, so custom_exams_not_found is shown.
        if (items) {
            showInformation(
                context.getString(R.string.custom_exams_not_title),
                if (this.doctor == null || this.patient == null || this.permission == null)
                    context.getString(R.string.custom_exams_not_found)
                else
                    context.getString(R.string.custom_exams_not_found_doctor)
            )
        } else {
            showContent()
        }
    }

    /**
     * showContent runs first to stop the shimmer and hide the placeholder; the next lines then
     * undo its recycler and information visibility.
     */
    fun showInformation(title: String?, content: String?) {
        showContent()
        this.recycler.visibility = View.GONE
        this.itvInformation.title = title
        this.itvInformation.content = content
        this.itvInformation.visibility = View.VISIBLE
    }

    fun loadAllExams() {
        this.showLoading()
        // Only this query uses limit.
        Exam().all(this.onCompletionAll, this.limit)
    }

    fun loadExams(patient: User, doctor: User, permission: Boolean) {
        // Storing these before querying lets reload() repeat the same query when ExamsChangedFlag
        // notifies.
        this.showLoading()
        this.patient = patient
        this.doctor = doctor
        this.permission = permission

        // When permission is true the query uses the patient alone; otherwise it uses both patient
        // and doctor ids. The !! cannot fail, since the fields were just assigned.
        if (permission) {
            Exam().all(this.patient!!, this.onCompletionAll)
        } else {
            Exam().getByPatientAndDoctor(this.patient!!.id, this.doctor!!.id, this.onCompletionAll)
        }
    }

    /**
     * An empty list leaves the adapter untouched and shows the empty message instead; category and
     * textFilter come from the parameters, not the fields.
     */
    fun showExams(items: List<Exam>, category: ExamCategory?, textFilter: String?) {
        if (items.isEmpty()) {
            this.onEmptyChanged(true)
        } else {
            this.showContent()
            val adapterLocal: ExamAdapter? = this.adapter
            // The layout manager and adapter are set up once. Later calls replace items with
            // filterExams output, with a null textFilter passed as "".
            if (adapterLocal == null) {
                this.adapter = ExamAdapter(items.toMutableList(), this.type, category, textFilter ?: "", this)
                val orientation = if (type == 1) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
                val manager = LinearLayoutManager(this.context, orientation, false)
                this.recycler.layoutManager = manager
                // The list itself never takes focus.
                this.recycler.isFocusable = false
                this.recycler.isFocusableInTouchMode = false
                this.recycler.adapter = this.adapter
            } else {
                adapterLocal.setItems(adapterLocal.filterExams(items.toMutableList(), category, textFilter ?: ""))
            }
        }
    }

    fun reload() {
        // Local copies let the null checks smart-cast these mutable properties.
        val patient = patient
        val doctor = doctor
        val permission = permission

        // If any of the three is null, the unfiltered query runs instead.
        if (patient != null && doctor != null && permission != null) {
            loadExams(patient, doctor, permission)
        } else {
            loadAllExams()
        }
    }

    fun showContent() {
        this.recycler.visibility = View.VISIBLE
        // Stopping the shimmer pairs with startShimmer in showLoading.
        this.sflPlaceholder.stopShimmer()
        this.sflPlaceholder.visibility = View.GONE
        this.itvInformation.visibility = View.GONE
    }

    /**
     * The view observes the shared ExamsChangedFlag only while attached, and each notification
     * triggers reload().
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ExamsChangedFlag.getInstance().addObserver(this)
    }

    override fun onDetachedFromWindow() {
        // java.util.Observable keeps every registered observer in its list, so without this a
        // detached view would stay referenced and keep reloading.
        ExamsChangedFlag.getInstance().deleteObserver(this)
        super.onDetachedFromWindow()
    }

    /**
     * Shows only the shimmer, hiding both the list and the information view, until a result
     * arrives.
     */
    fun showLoading() {
        this.itvInformation.visibility = View.GONE
        this.sflPlaceholder.visibility = View.VISIBLE
        this.recycler.visibility = View.GONE
        this.sflPlaceholder.startShimmer()
    }
}
