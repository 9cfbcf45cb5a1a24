package br.com.brirebex.sauver.ui.view.exam.folder

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.core.ui.base.adapter.action.OnBaseAdapterAction
import exam.folder.callback.ExamFoldersCallback
import app.ui.presenter.exam.folder.ExamFoldersPresenter
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamFolder
import br.com.brirebex.sauver.ui.view.InformationView
import com.facebook.shimmer.ShimmerFrameLayout

class ExamFoldersView : LinearLayout, OnBaseAdapterAction<ExamFolder?> {
    var onBaseAdapterAction: OnBaseAdapterAction<ExamFolder?>? = null
    private lateinit var presenter: ExamFoldersPresenter
    private lateinit var recycler: RecyclerView
    private lateinit var sflPlaceholder: ShimmerFrameLayout
    private lateinit var itvInformation: InformationView
    /**
     * Only the XML-inflation constructor exists, so this view can only be created from a layout.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.custom_exam_folders, this)

        setupViews()
    }

    private fun setupViews() {
        recycler = findViewById(R.id.custom_exam_folders)
        sflPlaceholder = findViewById(R.id.custom_exam_folders_placeholder)
        itvInformation = findViewById(R.id.custom_exam_folders_information)
        // Until the load reports back, only the shimmer placeholder is shown; the list and
        // information panel stay hidden.
        itvInformation.setVisibility(GONE)
        sflPlaceholder.setVisibility(VISIBLE)
        recycler.setVisibility(GONE)
        sflPlaceholder.b()
        // Loads all folders; the callback reports the result back to this view
        ExamFolder().all(ExamFoldersCallback(this))
    }

    /**
     * Item actions are forwarded to the outer listener; while none is set they are dropped.
     */
    override fun onPrimaryAction(o: ExamFolder?, integer: Int?) {
        onBaseAdapterAction?.onPrimaryAction(o, integer)
    }

    override fun onSecondaryAction(o: ExamFolder?, integer: Int?) {
        onBaseAdapterAction?.onSecondaryAction(o, integer)
    }

    override fun onLoaded(isEmpty: Boolean) {
        onBaseAdapterAction?.onLoaded(isEmpty)
        // An empty result swaps in the not-found message instead of an empty list.
        if (isEmpty) {
            showInformation(
                getContext().getString(R.string.custom_exam_folder_not_found_title),
                getContext().getString(R.string.custom_exam_folder_not_found)
            )
        } else {
            showContent()
        }
    }

    fun showInformation(
        message: String,
        content: String
    ) {
        // Reuses showContent to stop and hide the placeholder, then hides the list again; this
        // must come after showContent, which makes the list visible.
        showContent()
        recycler.setVisibility(GONE)
        itvInformation.setTitle(message)
        itvInformation.setContent(content)
        itvInformation.setVisibility(VISIBLE)
    }

    fun showContent() {
        itvInformation.setVisibility(GONE)
        recycler.setVisibility(VISIBLE)
        sflPlaceholder.c()
        sflPlaceholder.setVisibility(GONE)
    }

    companion object {
        private const val DEFAULT_VALUE = 0
    }
}
