/*
 * Shows exam procedure models, starting the load through ExamProcedureModel().all as soon as the
 * view is built, with a shimmer placeholder until then. The load callback is created with this
 * view, and onEmptyChanged chooses between showing the list and a not-found message. Both outcomes
 * stop the shimmer through showContent. Tapping a row forwards the model to the ModelAction
 * listener.
 */
package br.com.brirebex.sauver.ui.view.exam

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamProcedureModel
import br.com.brirebex.sauver.ui.view.InformationView

import com.facebook.shimmer.ShimmerFrameLayout

import app.exam.adapter.ExamProcedureModelAdapter
import app.ui.adapter.ExamProcedureModelsCallback
import app.telemedicine.callback.CallListener
import app.preference.manager.listener.AdapterItemView

class ExamProcedureModelsView(context: Context?, attrs: AttributeSet?) :
    FrameLayout(context, attrs), AdapterItemView<ExamProcedureModel> {

    lateinit var recycler: RecyclerView
    lateinit var sflPlaceholder: ShimmerFrameLayout
    lateinit var itvInformation: InformationView

    var presenter: ExamProcedureModelAdapter? = null
    var onAction: ModelAction? = null

    init {
        inflate(context, R.layout.custom_exam_procedure_models, this)
        recycler = findViewById(R.id.custom_exam_procedure_models)
        sflPlaceholder = findViewById(R.id.custom_exam_procedure_models_placeholder)
        itvInformation = findViewById(R.id.custom_exam_procedure_models_information)
        itvInformation.visibility = GONE
        sflPlaceholder.visibility = VISIBLE
        recycler.visibility = GONE
        // The shimmer starts before the load call so the placeholder animates while it runs.
        sflPlaceholder.startShimmer()
        ExamProcedureModel().all(ExamProcedureModelsCallback(this))
    }

    override fun onItemLongClick(o: ExamProcedureModel, position: Int?) {
    }

    override fun onItemClick(o: ExamProcedureModel, position: Int?) {
        val model = o as ExamProcedureModel
        onAction?.onModelSelected(model)
    }

    override fun onEmptyChanged(isEmpty: Boolean) {
        if (isEmpty) {
            val title = context.getString(R.string.custom_exam_procedure_models_not_title)
            showMessage(title, context.getString(R.string.custom_exam_procedure_models_not_found))
        } else {
            showContent()
        }
    }

    /**
     * showContent runs first to stop the shimmer and hide the placeholder, then the list is hidden
     * so only the title and message show; the message may be null.
     */
    fun showMessage(title: String, message: String?) {
        showContent()
        recycler.visibility = GONE
        itvInformation.title = title
        itvInformation.content = message
        itvInformation.visibility = VISIBLE
    }

    /**
     * Both branches of onEmptyChanged pass through here, so the placeholder is stopped and hidden
     * whichever content ends up visible.
     */
    fun showContent() {
        itvInformation.visibility = GONE
        recycler.visibility = VISIBLE
        sflPlaceholder.stopShimmer()
        sflPlaceholder.visibility = GONE
    }

    interface ModelAction : CallListener {
        fun onModelSelected(model: ExamProcedureModel)
    }

    companion object {
        const val DEFAULT_PAGE = 0
    }
}
