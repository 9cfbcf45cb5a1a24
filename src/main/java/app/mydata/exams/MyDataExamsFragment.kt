/*
 * Hosts the exams area as two switchable child pages, shown in a frame through an
 * ExamsPagerAdapter: position 0 is the folders page and any other position is the tags page.
 * Patient, doctor and a permission flag come from the arguments. When both users are present, the
 * screen opens on the tags page and hides the add-folder and layout buttons. One search text is
 * kept here and pushed into whichever child pages onAttachFragment has recorded. New pages receive
 * that text as SEARCH_TEXT.
 */
package app.mydata.exams

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import app.ui.base.fragment.BaseFragment
import app.dialog.exam.ExamFolderDialog
import app.scroll.FragmentSwitcher
import app.ui.exams.ExamTagsFragment
import app.ui.exams.ExamsFoldersFragment
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.view.EditSearchView
import br.com.velrorex.myutils.view.EditTextEasyView
import app.text.helpers.TextHelper
import com.google.gson.Gson

class MyDataExamsFragment : BaseFragment<MyDataExamsFragment>() {

    private var patient: User? = null
    private var doctor: User? = null
    private var patientPermission: Boolean? = null

    private lateinit var rootLayout: LinearLayout
    private lateinit var frameLayout: FrameLayout
    private lateinit var addFolderButton: ImageView
    private lateinit var typeLayoutButton: ImageView
    private lateinit var searchView: EditSearchView
    /**
     * Holds the ExamsPagerAdapter made in setupViews. A showPage call with reload false made
     * before that reads this lateinit field unset and throws.
     */
    private lateinit var fragmentManager: FragmentSwitcher

    var examsFragment: ExamsFoldersFragment? = null
    private var orderFragment: ExamTagsFragment? = null

    /**
     * -1 means no page shown yet, so the first showPage call never takes the early return for an
     * already selected page.
     */
    private var selectedPage: Int = -1
    private var searchText: String = ""

    override fun onBeforeLoaded() {}

    override fun onLoadStarted() {}

    override fun onLoadFinished() {}

    override fun setupViews() {
        fragmentManager = ExamsPagerAdapter(this, frameLayout, childFragmentManager)

        // With both users set, only the tags page is used, because the buttons that create folders
        // or switch layout are hidden.
        if (doctor != null && patient != null) {
            addFolderButton.visibility = View.GONE
            typeLayoutButton.visibility = View.GONE
            showPage(1)
        } else {
            showPage(0)
        }

        // Both buttons share ClickListener; the number picks the action, 0 for the folder dialog
        // and 1 for the layout toggle.
        addFolderButton.setOnClickListener(ClickListener(0, this))
        typeLayoutButton.setOnClickListener(ClickListener(1, this))

        searchView.edeSearch.onTextChangedListener = object : EditTextEasyView.OnTextChangedListener {
            override fun onTextChanged(text: String) {
                // Kept so pages built later by showPage start with the current filter.
                searchText = text
                examsFragment?.let {
                    it.searchText = text
                    val exam = it.examsView
                    exam.textFilter = text
                    // Inside a folder, the current folder is reopened so it redraws under the new
                    // filter. With no current folder, or at top level, all items are filtered.
                    if (exam.secondLevel) {
                        exam.currentFolder?.let { folder -> exam.openFolder(folder) }
                                ?: exam.showExams(exam.items, text)
                    } else {
                        exam.showExams(exam.items, text)
                    }
                }
                orderFragment?.let {
                    it.searchText = text
                    val order = it.examsView
                    order.textFilter = text
                    // The tags page redraws its exams for its current category with the new text.
                    order.showExams(order.exams, order.category, text)
                }
            }

        }
        rootLayout.requestFocus()
    }

    override fun bindViews() {
        rootLayout = rootView.findViewById(R.id.my_data_exams_root)
        frameLayout = rootView.findViewById(R.id.my_data_exams_frame)
        addFolderButton = rootView.findViewById(R.id.my_data_exams_add_folder)
        typeLayoutButton = rootView.findViewById(R.id.my_data_exams_type_layout)
        searchView = rootView.findViewById(R.id.my_data_exams_search)
    }

    // Unless a reload is requested, switches to the page held by the switcher;
    // otherwise builds a new page fragment with its arguments.
    fun showPage(position: Int, reload: Boolean = false): Fragment {
        // With reload false the adapter is asked first. Its createFragment calls back here with
        // reload true and gets a new fragment, so this branch returns. If the position is already
        // selected, that fragment is returned directly. Otherwise the position is recorded and
        // showTab's result is returned. The code below therefore runs only with reload true.
        if (!reload) {
            fragmentManager.createFragment(position)?.let { fragment ->
                if (selectedPage == position) return fragment
                selectedPage = position
                return fragmentManager.showTab(position)
            }
        }
        // Only the tags page gets the users, as Gson JSON, and the permission flag. A key is left
        // out when its value is null.
        val fragment: Fragment = when (position) {
            0 -> ExamsFoldersFragment().apply {
                arguments = Bundle().apply { putString("SEARCH_TEXT", searchText) }
            }
            else -> ExamTagsFragment().apply {
                arguments = Bundle().apply { putString("SEARCH_TEXT", searchText) }.apply {
                    patient?.let { putString("PATIENT", Gson().toJson(it)) }
                    doctor?.let { putString("DOCTOR", Gson().toJson(it)) }
                    patientPermission?.let { putBoolean("PATIENT_PERMISSION", it) }
                }
            }
        }

        return fragment
    }

    /**
     * Records the latest attached instance of each page type, so the search listener can reach
     * them. Before a page attaches, its field stays null and search skips it.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        when (childFragment) {
            is ExamsFoldersFragment -> examsFragment = childFragment
            is ExamTagsFragment -> orderFragment = childFragment
        }
        super.onAttachFragment(childFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        arguments?.let {
            patient = it.getString("PATIENT")?.let { json -> TextHelper.parseJson(json, User::class.java) }
            doctor = it.getString("DOCTOR")?.let { json -> TextHelper.parseJson(json, User::class.java) }
            // getBoolean gives false for a missing key, so this is non-null whenever arguments
            // exist.
            patientPermission = it.getBoolean("PATIENT_PERMISSION")
        }
        return inflater.inflate(R.layout.fragment_my_data_exams, container, false)
    }

    // kind 0: create a folder, kind 1: toggle between folder and list layouts
    private class ClickListener(private val kind: Int, private val owner: Any) : View.OnClickListener {
        override fun onClick(view: View) {
            when (kind) {
                // owner is cast back to the fragment, so any other owner would throw
                // ClassCastException. The dialog's texts come from the host activity, and
                // FolderDialogHandler receives its confirm.
                0 -> with(owner as MyDataExamsFragment) {
                    val dialog = ExamFolderDialog()
                    val activity = hostActivity()
                    val handler = FolderDialogHandler(this)
                    val title = activity.getString(R.string.dialog_exam_folder_create_title)
                    val content = activity.getString(R.string.dialog_exam_folder_create_content)
                    val confirmText = activity.getString(R.string.dialog_create)
                    val cancelText = activity.getString(R.string.dialog_negative_cancel)
                    dialog.callback = handler
                    dialog.content = content
                    dialog.confirmText = confirmText
                    dialog.cancelText = cancelText
                    dialog.initDialog(activity, title, dialog)
                    dialog.applyWindowPosition()
                }
                1 -> with(owner as MyDataExamsFragment) {
                    // The tag records the shown layout, with 1 for the tags page. Until a click
                    // sets it, any tag other than the Int 1 takes the else branch, so the first
                    // click switches to page 1.
                    if (typeLayoutButton.tag == 1) {
                        typeLayoutButton.tag = 0
                        showPage(0)
                        typeLayoutButton.setImageResource(R.drawable.layout_grid_line)
                        addFolderButton.visibility = View.VISIBLE
                    } else {
                        typeLayoutButton.tag = 1
                        showPage(1)
                        typeLayoutButton.setImageResource(R.drawable.layout_column_line)
                        addFolderButton.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
