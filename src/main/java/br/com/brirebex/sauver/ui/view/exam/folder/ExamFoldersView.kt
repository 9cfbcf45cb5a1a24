/*
 * Shows exam folders in one of three states: a shimmer placeholder while loading, the recycler
 * list, or an information panel when nothing is found. Construction inflates the layout, shows the
 * placeholder and starts loading all folders through a callback built on this view. Adapter events
 * arrive through the AdapterItemView methods and go to the optional onBaseAdapterAction listener,
 * and onEmptyChanged also switches the visible state.
 */
package br.com.brirebex.sauver.ui.view.exam.folder

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.exam.adapter.ExamFoldersAdapter
import app.preference.manager.listener.AdapterItemView
import exam.folder.callback.ExamFoldersCallback
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamFolder
import br.com.brirebex.sauver.ui.view.InformationView
import com.facebook.shimmer.ShimmerFrameLayout

class ExamFoldersView : LinearLayout, AdapterItemView<ExamFolder> {
    var onBaseAdapterAction: AdapterItemView<ExamFolder>? = null
    var presenter: ExamFoldersAdapter? = null
    lateinit var recycler: RecyclerView
    private lateinit var sflPlaceholder: ShimmerFrameLayout
    private lateinit var itvInformation: InformationView
    /**
     * Inflation must come before setupViews, because findViewById there only finds children once
     * the layout is attached.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.custom_exam_folders, this)

        setupViews()
    }

    private fun setupViews() {
        recycler = findViewById(R.id.custom_exam_folders)
        sflPlaceholder = findViewById(R.id.custom_exam_folders_placeholder)
        itvInformation = findViewById(R.id.custom_exam_folders_information)
        // Starts in the loading state, with only the placeholder visible until onEmptyChanged or a
        // show call switches it.
        itvInformation.setVisibility(GONE)
        sflPlaceholder.setVisibility(VISIBLE)
        recycler.setVisibility(GONE)
        sflPlaceholder.startShimmer()
        // Loads all folders; the callback reports the result back to this view
        ExamFolder().all(ExamFoldersCallback(this))
    }

    /**
     * Forwards the click, and drops it when no listener is set.
     */
    override fun onItemClick(o: ExamFolder, integer: Int?) {
        onBaseAdapterAction?.onItemClick(o, integer)
    }

    override fun onItemLongClick(o: ExamFolder, integer: Int?) {
        onBaseAdapterAction?.onItemLongClick(o, integer)
    }

    /**
     * Notifies the listener first, then shows the empty panel for true and the list for false.
     */
    override fun onEmptyChanged(isEmpty: Boolean) {
        onBaseAdapterAction?.onEmptyChanged(isEmpty)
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
        message: String?,
        content: String?
    ) {
        // Reuses showContent to stop the shimmer and hide the placeholder, then hides the recycler
        // again so only the panel shows.
        showContent()
        recycler.setVisibility(GONE)
        itvInformation.title = message
        itvInformation.content = content
        itvInformation.setVisibility(VISIBLE)
    }

    fun showContent() {
        itvInformation.setVisibility(GONE)
        recycler.setVisibility(VISIBLE)
        sflPlaceholder.stopShimmer()
        sflPlaceholder.setVisibility(GONE)
    }

    companion object {
        private const val DEFAULT_VALUE = 0
    }
}
