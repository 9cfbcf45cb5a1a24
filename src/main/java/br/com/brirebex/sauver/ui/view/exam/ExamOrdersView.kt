/*
 * Shows exam orders in one of three exclusive states: a shimmer placeholder while loading, the
 * recycler list, or an information message when there are none. Loads go through ExamOrder queries
 * that receive onCompletionAll, a callback built with this view. showOrders creates the adapter on
 * its first non-empty list and after that only filters it. While attached, the view observes
 * ExamOrdersChangedFlag and reloads on each notice, repeating the last patient-and-doctor query if
 * both are set.
 */
package br.com.brirebex.sauver.ui.view.exam

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.callbacks.ListCallback
import app.exam.adapter.ExamOrderAdapter
import app.observers.ExamOrdersChangedFlag
import app.preference.manager.listener.AdapterItemView
import app.ui.actions.ExamOrderPdfOpener
import app.ui.adapter.ExamOrdersLoadCallback
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamOrder
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.view.InformationView
import com.facebook.shimmer.ShimmerFrameLayout
import java.util.Observable
import java.util.Observer

class ExamOrdersView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), AdapterItemView<ExamOrder>, Observer {

    private var adapter: ExamOrderAdapter? = null

    private lateinit var recycler: RecyclerView
    private lateinit var placeholder: ShimmerFrameLayout
    private lateinit var informationView: InformationView

    /**
     * Set by loadOrdersByPatientAndDoctor. loadOrders uses the filtered query only when both are
     * non-null, and otherwise loads all orders.
     */
    var patient: User? = null
    var doctor: User? = null
    var orders: MutableList<ExamOrder> = ArrayList()
    var textFilter: String = ""
    val onCompletionAll: ListCallback<ExamOrder> = ExamOrdersLoadCallback(this)

    init {
        inflate(context, R.layout.custom_exam_orders, this)
        recycler = findViewById(R.id.custom_exam_orders)
        placeholder = findViewById(R.id.custom_exam_orders_placeholder)
        informationView = findViewById(R.id.custom_exam_orders_information)
    }

    override fun onItemLongClick(item: ExamOrder, position: Int?) {
        val order = item as ExamOrder
    }

    /**
     * A tap opens the order's PDF through ExamOrderPdfOpener, using this view's context.
     */
    override fun onItemClick(item: ExamOrder, position: Int?) {
        val order = item as ExamOrder
        ExamOrderPdfOpener.open(context, order)
    }

    /**
     * When the list is empty, the not-found title and message from string resources take the
     * list's place.
     */
    override fun onEmptyChanged(isEmpty: Boolean) {
        if (!isEmpty) {
            showList()
        } else {
            val title = context.getString(R.string.custom_exam_order_not_title)
            showInformation(title, context.getString(R.string.custom_exam_order_not_found))
        }
    }

    fun showInformation(message: String?, content: String?) {
        // showList is called first so the shimmer stops and the placeholder hides. The recycler is
        // then hidden again, so only the information view remains.
        showList()
        recycler.visibility = View.GONE
        informationView.title = message
        informationView.content = content
        informationView.visibility = View.VISIBLE
    }

    fun loadOrdersByPatientAndDoctor(patient: User, doctor: User) {
        // The placeholder shows before the query starts. Storing patient and doctor makes later
        // reloads from update repeat this same filtered query.
        showPlaceholder()
        this.patient = patient
        this.doctor = doctor
        ExamOrder()
            .getByPatientAndDoctor(
                patient.id,
                doctor.id,
                onCompletionAll
            )
    }

    // Mostra as ordens de exames na tela.
    fun showOrders(examOrders: MutableList<ExamOrder>, textFilter: String) {
        // An empty result only switches to the information state and leaves any existing adapter
        // as it was.
        if (examOrders.isEmpty()) {
            onEmptyChanged(true)
        } else {
            showList()
            // Only the first non-empty result builds the adapter and a vertical layout manager,
            // and it filters only when the text is non-empty. For example, a first call with ""
            // shows all orders, and a later call with "abc" goes to filterOrders with the new
            // list.
            if (adapter == null) {
                adapter = ExamOrderAdapter(examOrders, this)
                val layout = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                recycler.layoutManager = layout
                recycler.isFocusable = false
                recycler.isFocusableInTouchMode = false
                recycler.adapter = adapter
                if (textFilter != "")
                    adapter?.filterOrders(examOrders, textFilter)
            } else if (adapter != null) {
                adapter?.filterOrders(examOrders, textFilter)
            }
        }
    }

    // Recarrega as ordens do paciente e doutor, se definidos; senão carrega todas.
    fun loadOrders() {
        if (patient != null && doctor != null) {
            // Both were checked just above. !! is needed because they are mutable properties, so
            // the compiler cannot smart-cast them.
            loadOrdersByPatientAndDoctor(patient!!, doctor!!)
        } else {
            showPlaceholder()
            ExamOrder().all(onCompletionAll)
        }
    }

    fun showList() {
        informationView.visibility = View.GONE
        recycler.visibility = View.VISIBLE
        // The shimmer is stopped before the placeholder is hidden, so the animation does not keep
        // running out of sight.
        placeholder.stopShimmer()
        placeholder.visibility = View.GONE
    }

    fun showPlaceholder() {
        informationView.visibility = View.GONE
        placeholder.visibility = View.VISIBLE
        recycler.visibility = View.GONE
        placeholder.startShimmer()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering on attach and removing on detach means a detached view gets no reloads. It
        // also means the shared flag does not keep holding this view.
        ExamOrdersChangedFlag.getInstance().addObserver(this)
    }

    override fun onDetachedFromWindow() {
        ExamOrdersChangedFlag.getInstance().deleteObserver(this)
        super.onDetachedFromWindow()
    }

    /**
     * Any notification from ExamOrdersChangedFlag reloads the orders. The event value is ignored.
     */
    override fun update(observable: Observable?, event: Any?) {
        // Notifications from any other Observable are ignored.
        if (observable is ExamOrdersChangedFlag) {
            loadOrders()
        }
    }

    companion object {
        private const val DEFAULT_STATE = 0
    }

}
