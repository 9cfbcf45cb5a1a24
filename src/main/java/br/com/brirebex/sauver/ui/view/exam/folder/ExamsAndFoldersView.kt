/*
 * A custom LinearLayout that shows exam folders and exams without a folder as a grid, and can open
 * one folder to show only its exams. On loading, it fetches folders and then exams, keeps
 * folder-bound exams apart in `exams`, and builds the root list `items` from folders plus loose
 * exams. Clicks and long clicks come back from the adapter through the AdapterItemView callbacks.
 * They can open a folder, return to the root, or open a move or delete dialog. While the view is
 * attached, any notice from the exam or folder change flags reloads everything.
 */
package br.com.brirebex.sauver.ui.view.exam.folder

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.attr.AttrIds
import app.data.callbacks.ListCallback
import app.dialog.alert.AlertDialog
import app.exam.adapter.ExamItemAdapter
import app.exam.dialog.BackToRootClickListener
import app.exam.dialog.ExamClickListener
import app.exam.dialog.ExamFolderActionListener
import app.observers.ExamsChangedFlag
import app.observers.FoldersChangedFlag
import app.preference.manager.listener.AdapterItemView
import app.telemedicine.callback.CallListener
import app.ui.map.decoration.SpacingItemDecoration
import app.util.ErrorMapper
import app.util.AndroidUtils
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.model.firebase.firestore.ExamFolder
import br.com.brirebex.sauver.ui.view.InformationView
import br.com.brirebex.sauver.ui.view.exam.ExamsView
import br.com.velrorex.myutils.view.TextViewPlus
import com.facebook.shimmer.ShimmerFrameLayout
import exam.folder.callback.ExamFolderConfirmListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Observable
import java.util.Observer

/**
 * Acts as the adapter's click target and as an observer of the exam and folder change flags.
 */
class ExamsAndFoldersView : LinearLayout, AdapterItemView<Any>, Observer {

    var onAction: CallListener? = null

    @JvmField
    var adapter: ExamItemAdapter? = null
    lateinit var recycler: RecyclerView
    lateinit var sflPlaceholder: ShimmerFrameLayout
    lateinit var itvInformation: InformationView
    lateinit var lnlPlaceholder: LinearLayout

    @JvmField
    var currentFolder: ExamFolder? = null
    /**
     * True while one folder's contents are shown; it selects which bottom sheet a long click on an
     * exam opens.
     */
    var secondLevel: Boolean = false
    @JvmField
    var items: MutableList<Any> = java.util.ArrayList()
    /**
     * Only exams with a folderId; openFolder picks its contents from here, so the root list never
     * holds them.
     */
    var exams: MutableList<Exam> = java.util.ArrayList()
    var textFilter = ""

    /**
     * Read from the first styled attribute (index 0), default false, and later applied to the
     * recycler's nested scrolling.
     */
    var allowNestedScroll = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.custom_exams_folders, this)

        if (attrs != null) {
            // Attributes are read only when the layout supplied them; the TypedArray must be
            // recycled once the value is taken.
            val array = context.obtainStyledAttributes(attrs, AttrIds.examsAndFoldersViewAttrs)
            allowNestedScroll = array.getBoolean(0, false)
            array.recycle()
        }

        recycler = findViewById(R.id.custom_exams_folders)
        sflPlaceholder = findViewById(R.id.custom_exams_folders_placeholder)
        itvInformation = findViewById(R.id.custom_exams_folders_information)
        lnlPlaceholder = findViewById(R.id.custom_exams_folders_placeholder_l)

        val minFolderSizePX = context.resources.getDimensionPixelSize(R.dimen.exam_folder_width)
        val minFolderSizeDensity =
            AndroidUtils.toDensityScaled(context, minFolderSizePX.toFloat()).toInt()
        // The column count comes from the folder width run through the AndroidUtils helpers,
        // capped at 4; below 1 no spacing is computed.
        var phoneSpan = AndroidUtils.pixelsToDp(context, minFolderSizeDensity.toInt())
        if(phoneSpan > 4) phoneSpan = 4

        // Smallest spacing (dp) at which the folders and their margins fill the screen width
        var spacing = 0
        if (phoneSpan >= 1) {
            val screenWidthDp =
                (context.resources.displayMetrics.widthPixels / context.resources.displayMetrics.density).toInt()
            val foldersWidth = minFolderSizeDensity * phoneSpan
            spacing = 1
            // Example: screen 360 dp, 3 columns, folders 3×100 = 300. The loop grows spacing until
            // 6×spacing + 300 ≥ 360, stopping at spacing 10.
            while (phoneSpan * 2 * spacing + foldersWidth < screenWidthDp)
                spacing++
        }
        // The dp spacing becomes pixels because setMargins takes pixels.
        val sizeSpace = AndroidUtils.dpToPixels(context, spacing).toInt()

        // Two rows of phoneSpan placeholder cards fill the shimmer area while data loads.
        for (i in 0..1) {
            val ll = LinearLayout(context)
            ll.orientation = HORIZONTAL
            lnlPlaceholder.addView(ll)
            for(y in 0 until phoneSpan) {
                val card = inflate(context, R.layout.placeholder_exam_folder_card, null)
                ll.addView(card)
                // The card width is the raw pixel dimension, not the density-scaled value used for
                // the column math.
                val layout = LayoutParams(minFolderSizePX, LayoutParams.WRAP_CONTENT)
                layout.setMargins(sizeSpace, sizeSpace, sizeSpace, sizeSpace)
                card.layoutParams = layout
            }
        }
        // Loading starts in the constructor, so the shimmer shows as soon as the view is built.
        loadAllExams()
    }

    override fun onItemLongClick(any: Any, position: Int?) {
        if(any is Exam) {
            if(!secondLevel) {
                // The context must be an Activity; the cast throws otherwise, since the bottom
                // sheet and inflater are taken from it.
                val activity = context as Activity
                val dialog = BottomSheetDialog(activity, 0)
                val sheetView = activity.layoutInflater.inflate(R.layout.dialog_exam_folder_bottom, null)
                val folders: ExamFoldersView = sheetView.findViewById(R.id.dialog_exam_folder_bottom_folders)
                val title: TextViewPlus = sheetView.findViewById(R.id.dialog_exam_folder_bottom_title)
                val subtitle: TextViewPlus = sheetView.findViewById(R.id.dialog_exam_folder_bottom_subtitle)
                subtitle.setOnClickListener(ExamClickListener(dialog, context, any, onAction))
                // At the root the sheet lists folders; choosing one is handled by
                // ExamFolderActionListener with this exam and onAction.
                folders.onBaseAdapterAction = ExamFolderActionListener(dialog, any, onAction)
                dialog.setContentView(sheetView)
                dialog.show()
            } else {
                val activity = context as Activity
                val dialog = BottomSheetDialog(activity, 0)
                val sheetView = activity.layoutInflater.inflate(R.layout.dialog_exam_folder_bottom, null)
                val folders: ExamFoldersView = sheetView.findViewById(R.id.dialog_exam_folder_bottom_folders)
                val title: TextViewPlus = sheetView.findViewById(R.id.dialog_exam_folder_bottom_title)
                val subtitle: TextViewPlus = sheetView.findViewById(R.id.dialog_exam_folder_bottom_subtitle)
                subtitle.setOnClickListener(ExamClickListener(dialog, context, any, onAction))
                // Inside a folder the sheet offers moving the exam back to the root
                folders.visibility = GONE
                title.text = context.getString(R.string.dialog_exam_folder_bottom_back_root)
                title.setOnClickListener(BackToRootClickListener(dialog, any, onAction))
                dialog.setContentView(sheetView)
                dialog.show()
            }
        } else if(any is ExamFolder) {
            // A long click on a folder asks for confirmation before deleting it; the listener
            // receives this view and the folder.
            val editDialog = AlertDialog()
            editDialog.show(
                context as Activity,
                context.getString(R.string.custom_exam_folder_dialog_delete_folder_title),
                context.getString(R.string.custom_exam_folder_dialog_delete_folder_content),
                callback = ExamFolderConfirmListener(this@ExamsAndFoldersView, any))
            editDialog.applyWindowPosition()
        }
    }

    /**
     * Items that are neither Exam nor ExamFolder reach the last branch, such as the bare Any()
     * that openFolder puts first. That branch brings back the root list.
     */
    override fun onItemClick(any: Any, position: Int?) {
        if(any is Exam) {
            ExamsView.showExamContent(context, any)
        } else if(any is ExamFolder) {
            openFolder(any)
        } else {
            secondLevel = false
            showExams(items, textFilter)
        }
    }

    fun openFolder(examFolder: ExamFolder) {
        // The leading plain Any() is the back entry; onItemClick's else branch turns a click on it
        // into a return to the root.
        val newItems: MutableList<Any> = mutableListOf(Any())
        // Example: for a folder with id "x", every exam in `exams` whose folderId equals "x"
        // follows the back entry, in load order.
        val cExams = exams.toMutableList().filter { it.folderId == examFolder.id }.toMutableList()
        newItems.addAll(cExams)
        secondLevel = true
        currentFolder = examFolder
        showExams(newItems, textFilter)
    }

    /**
     * An empty list swaps the grid for the information view with the "not found" texts.
     */
    override fun onEmptyChanged(empty: Boolean) {
        if (empty) showInformation(
            context.getString(R.string.custom_exams_not_title),
            context.getString(R.string.custom_exams_not_found)
        )
        else showContent()
    }

    /**
     * showContent runs first so the shimmer is stopped and hidden; the recycler is then hidden
     * again in favour of the message.
     */
    fun showInformation(message: String?, content: String?) {
        showContent()
        recycler.visibility = GONE
        itvInformation.title = message
        itvInformation.content = content
        itvInformation.visibility = VISIBLE
    }

    /**
     * Each reload resets the view to the shimmer state before any data arrives.
     */
    fun loadAllExams() {
        itvInformation.visibility = GONE
        sflPlaceholder.visibility = VISIBLE
        recycler.visibility = GONE

        sflPlaceholder.startShimmer()

        // Every reload starts at the root and rebuilds both lists from scratch, in lists of its
        // own: loads started by several change notices at once then don't add to each other's.
        secondLevel = false
        val loadedItems: MutableList<Any> = java.util.ArrayList()
        val loadedExams: MutableList<Exam> = java.util.ArrayList()

        // First load folders
        ExamFolder().all(object : ListCallback<ExamFolder> {
            override fun onError(exception: Exception) {
                showInformation(ErrorMapper.toUIErrorException(exception).content, null)
            }

            override fun onSuccess(list: List<ExamFolder>) {
                loadedItems.addAll(list)

                // Second pass to load exams
                Exam().all(object : ListCallback<Exam> {
                    override fun onError(exception: Exception) {
                        showInformation(ErrorMapper.toUIErrorException(exception).content, null)
                    }

                    override fun onSuccess(list: List<Exam>) {
                        // Exams split by folderId: folder-bound ones go to `exams`, loose ones
                        // join the folders in the root list.
                        loadedExams.addAll(list.filter { it.folderId != null })
                        loadedItems.addAll(list.filter { it.folderId == null })
                        items = loadedItems
                        exams = loadedExams

                        // The adapter receives a copy, not the live items list.
                        showExams(items.toMutableList(), textFilter)
                    }
                })
            }
        })
    }

    /**
     * An empty list returns early and leaves the adapter untouched, so the old grid data stays
     * behind the information view.
     */
    fun showExams(anys: MutableList<Any>, textFilter: String) {
        if (anys.isEmpty()) {
            onEmptyChanged(true)
            return
        }
        showContent()

        // The first non-empty call builds the adapter, grid and decoration; later calls only
        // refilter. Because of this, the spacing decoration is added once.
        if (adapter == null) {
            adapter = ExamItemAdapter(anys, this@ExamsAndFoldersView)
            // This repeats the constructor's column and spacing math, but it reads the float
            // dimension instead of the pixel size.
            val minFolderSizePX = context.resources.getDimension(R.dimen.exam_folder_width)
            val minFolderSizeDensity =
                AndroidUtils.toDensityScaled(context, minFolderSizePX).toInt()
            var phoneSpan = AndroidUtils.pixelsToDp(context, minFolderSizeDensity.toInt())
            if(phoneSpan > 4) phoneSpan = 4

            // Smallest spacing (dp) at which the folders and their margins fill the screen width
            var spacing = 0
            if (phoneSpan >= 1) {
                val screenWidthDp =
                    (context.resources.displayMetrics.widthPixels / context.resources.displayMetrics.density).toInt()
                val foldersWidth = minFolderSizeDensity * phoneSpan
                spacing = 1
                while (phoneSpan * 2 * spacing + foldersWidth < screenWidthDp)
                    spacing++
            }

            recycler.layoutManager = GridLayoutManager(context, phoneSpan)
            recycler.addItemDecoration(SpacingItemDecoration(context, spacing, false))
            recycler.isFocusable = false
            recycler.isNestedScrollingEnabled = allowNestedScroll
            recycler.isFocusableInTouchMode = false
            recycler.adapter = adapter

            // A new adapter already holds the list, so filtering is needed only when a filter text
            // is set.
            if(textFilter != "")
                adapter?.filterItems(anys, textFilter)
        } else {
            adapter?.filterItems(anys, textFilter)
        }
    }

    /**
     * Shows the grid and stops the shimmer, so the placeholder animation does not keep running
     * behind loaded content.
     */
    fun showContent() {
        itvInformation.visibility = GONE
        recycler.visibility = VISIBLE
        sflPlaceholder.stopShimmer()
        sflPlaceholder.visibility = GONE
    }

    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * Observing only while attached keeps detached views from being reloaded by change notices.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ExamsChangedFlag.getInstance().addObserver(this)
        FoldersChangedFlag.getInstance().addObserver(this)
    }

    /**
     * Removing itself from both flags stops them from holding and reloading this view after it
     * leaves the window.
     */
    override fun onDetachedFromWindow() {
        ExamsChangedFlag.getInstance().deleteObserver(this)
        FoldersChangedFlag.getInstance().deleteObserver(this)
        super.onDetachedFromWindow()
    }

    /**
     * The source and argument are ignored: any notice from either flag triggers a full reload from
     * the root.
     */
    override fun update(
        o: Observable?,
        arg: Any?
    ) {
        loadAllExams()
    }
}
