/*
 * Shows a paged, searchable list of users and reports the one the user picks through onAction. The
 * companion loadUsers clears state when a new search starts and shows the shimmer placeholder
 * while nothing is loaded. It then stores the current doctor and search text and calls the remote
 * search function with a PatientsSearchCallback built on this view. The adapter calls
 * onEmptyChanged to switch between the not-found message and the list. A click goes through
 * selectPatient, which needs doctor to be set by an earlier loadUsers call whenever
 * allowedInteractions is still null.
 */
package br.com.brirebex.sauver.ui.view.patient

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.preference.manager.listener.AdapterItemView
import app.prefs.PreferenceManager
import app.attr.AttrIds
import app.functions.call.FunctionCaller
import app.functions.response.SearchHitsForwarder
import app.ui.adapter.patient.PatientAdapter
import app.telemedicine.callback.CallListener
import app.ui.patient.PatientDoctorCallback
import app.ui.patient.PatientsSearchCallback
import app.scroll.EndlessScrollListener
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.PaginationDataOnCall
import br.com.brirebex.sauver.model.firebase.firestore.AllowedInteractionDoctor
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.model.firebase.oncall.SearchHits
import br.com.brirebex.sauver.model.firebase.oncall.query.UserQuery
import br.com.brirebex.sauver.ui.view.InformationView
import com.facebook.shimmer.ShimmerFrameLayout
import app.preference.access.getPreferenceManager

class PatientsView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs), AdapterItemView<User> {

    interface PatientActionListener: CallListener {
        fun onPatientSelected(user: User, type:Int, allowed:Boolean)
    }

    internal var presenter: PatientAdapter? = null
    internal var scrollListener: EndlessScrollListener? = null
    private lateinit var doctor: User
    /**
     * Set from the styled attribute at index NONE, with 1 as the default, and passed unchanged to
     * onPatientSelected.
     */
    var type = 1

    /**
     * Stays null until it is set from outside, and its presence decides which branch selectPatient
     * takes.
     */
    internal var allowedInteractions: AllowedInteractionDoctor? = null

    internal lateinit var recycler: RecyclerView
    private lateinit var placeholder: ShimmerFrameLayout
    private lateinit var information: InformationView

    var onAction: PatientActionListener? = null
    /**
     * A size of 0 means no page has loaded yet, and loadUsers uses that to decide whether to show
     * the placeholder.
     */
    internal val pagination = PaginationDataOnCall()

    var searchText = ""

    override fun onItemLongClick(bean: User, event: Int?) {
        // Nothing to do for this event.
    }

    override fun onItemClick(bean: User, event: Int?) {
        selectPatient(bean, event)
    }

    override fun onEmptyChanged(isEmpty: Boolean) {
        if (isEmpty) {
            showInformation(
                context.getString(R.string.custom_patients_not_title),
                context.getString(R.string.custom_patients_not_found)
            )
        } else {
            showList()
        }
    }

    init {
        View.inflate(context, R.layout.custom_patients, this)
        attrs?.let {
            val a = context.obtainStyledAttributes(it, AttrIds.patientsView)
            // Index NONE is 0, so this reads the first attribute of AttrIds.patientsView and gives
            // 1 when the attribute is absent.
            type = a.getInt(NONE, 1)
            a.recycle()
        }
        findComponents()
    }

    private fun findComponents() {
        recycler = findViewById(R.id.custom_patients)
        placeholder = findViewById(R.id.custom_patients_placeholder)
        information = findViewById(R.id.custom_patients_information)
    }

    internal fun showInformation(title: String?, content: String?) {
        // showList also stops and hides the shimmer, and the recycler is hidden again right after,
        // so only the information view is left visible.
        showList()

        recycler.visibility = View.GONE
        information.title = title
        information.content = content

        information.visibility = View.VISIBLE
    }

    internal fun selectPatient(user: User, event: Int?) {
        allowedInteractions?.let {
            // For example, if the map holds the clicked user's id, onPatientSelected gets true,
            // otherwise false, and no fetch is made.
            val connected = it.patients.containsKey(user.id)
            onAction?.onPatientSelected(user, type, connected)
            return
        }
        // Interactions not loaded yet: fetch them for the current doctor first.
        onAction?.onLocalDescriptionSet()
        // Builds the request from doctor.id, which is lateinit and is assigned only in loadUsers,
        // so the view must have loaded users before this line runs. The original user and event go
        // to the callback.
        AllowedInteractionDoctor()
            .apply { id = doctor.id }
            .get(PatientDoctorCallback(this, user, event))
    }

    internal fun showList() {
        information.visibility = View.GONE
        recycler.visibility = View.VISIBLE
        placeholder.stopShimmer()
        placeholder.visibility = View.GONE
    }

    /**
     * With the defaults, from is 0 and nothing is cleared, so results add to the current list
     * unless isNewSearch is true.
     */
    fun loadUsers(search: String, from: Long = 0, isNewSearch: Boolean = false) =
        loadUsers(this, search, from, isNewSearch)

    internal companion object {
        private const val NONE = 0
        fun loadUsers(
            view: PatientsView,
            search: String = "",
            page:Long = 0,
            clear:Boolean = false) {

            // Resetting the scroll listener, adapter and pagination together brings
            // pagination.size back to 0, so the check below shows the placeholder again.
            if (clear) {
                view.scrollListener?.reset()
                view.presenter?.clear()
                view.pagination.reset()
            }

            // Only the first load shows the shimmer, and later pages keep the list visible while
            // they load.
            if (view.pagination.size == 0L) {
                view.information.visibility = View.GONE
                view.placeholder.visibility = View.VISIBLE
                view.recycler.visibility = View.GONE
                view.placeholder.startShimmer()
            }

            // Falls back to an empty User when preferences return null, so doctor is always
            // initialised here.
            view.doctor = getPreferenceManager(PreferenceManager.getInstance()).user ?: User()
            view.searchText = search

            UserQuery(search, page)
                .let {
                    FunctionCaller(SearchHits::class.java)
                        .callFunction(
                            "search-listUsersCall",
                            it, SearchHitsForwarder(PatientsSearchCallback(view))
                        )
                }
        }
    }
}
