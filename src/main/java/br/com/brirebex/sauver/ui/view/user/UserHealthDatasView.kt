/*
 * Horizontal list of exam items taken from the stored user's UserHealth record. A shimmer
 * placeholder, the recycler and an information panel share the space: the placeholder shows while
 * loading, the recycler once data arrives, and the panel on empty or error results. Loading runs
 * at construction and on each HealthDataChangedFlag notification while attached. Tapping an item
 * notifies onAction, then requests that item's history through HealthDataHistoryCallback.
 */
package br.com.brirebex.sauver.ui.view.user

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks.FirestoreModel
import app.data.callbacks.ItemCallback
import app.preference.manager.listener.AdapterItemView
import app.prefs.PreferenceManager
import app.observers.HealthDataChangedFlag
import app.ui.adapter.exam.ExamItemAdapter
import app.telemedicine.callback.CallListener
import app.ui.user.head.HealthDataHistoryCallback
import app.util.ErrorMapper
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamItem
import br.com.brirebex.sauver.model.firebase.firestore.HealthDataHistory
import br.com.brirebex.sauver.model.firebase.firestore.UserHealth
import br.com.brirebex.sauver.ui.view.InformationView
import com.facebook.shimmer.ShimmerFrameLayout
import app.preference.access.getPreferenceManager
import java.util.Observable
import java.util.Observer

class UserHealthDatasView(context: Context, attrs: AttributeSet): LinearLayout(context, attrs), AdapterItemView<ExamItem>, Observer {

    companion object {
        const val defaultIndex = 0
    }

    var adapter: ExamItemAdapter? = null
    lateinit var recycler: RecyclerView
    lateinit var sflPlaceholder: ShimmerFrameLayout
    lateinit var itvInformation: InformationView
    /**
     * Optional listener, told of an item click before the history request starts.
     */
    var onAction: CallListener? = null

    init {
        inflate(context, R.layout.custom_user_health_datas,this)
        this.recycler = findViewById(R.id.custom_user_health_datas)
        this.sflPlaceholder = findViewById(R.id.custom_user_health_datas_placeholder)
        this.itvInformation = findViewById(R.id.custom_user_health_datas_information)
        this.loadData()
    }

    override fun onItemLongClick(item: ExamItem, index: Int?) {
        val examItem = item as ExamItem
    }

    override fun onItemClick(item: ExamItem, index: Int?) {
        val examItem = item as ExamItem

        onAction?.onLocalDescriptionSet()

        // History is looked up by the clicked item's key, and the callback receives this view.
        HealthDataHistory().byItemId(examItem.key,HealthDataHistoryCallback(this))
    }

    override fun onEmptyChanged(empty: Boolean) {
        if(empty) showMessage(context.getString(R.string.custom_user_health_datas_not_found_title),context.getString(R.string.custom_user_health_datas_not_found))
        else showContent()
    }

    /**
     * showContent runs first so the shimmer is stopped and hidden. The list is then hidden and the
     * panel shown with the given text.
     */
    fun showMessage(title: String, message: String?) {
        showContent()
        recycler.visibility = GONE
        itvInformation.title = title
        itvInformation.content = message
        itvInformation.visibility = VISIBLE
    }

    fun loadData() {
        // Resets to the loading state: the panel and list are hidden, and the placeholder is
        // visible and animating until a result arrives.
        itvInformation.visibility = GONE
        sflPlaceholder.visibility = VISIBLE
        recycler.visibility = View.GONE

        sflPlaceholder.startShimmer()

        val user = getPreferenceManager(PreferenceManager.getInstance()).user

        // With no stored user, the request is skipped and the message mapped from a plain
        // Exception is shown.
        if(user != null) UserHealth(user.id).get(object:
            ItemCallback<UserHealth> {
            override fun onSuccess(item: UserHealth) {
                val health = item as UserHealth
                // An empty data map shows the not-found title and text instead of the list.
                if(health.data.isEmpty()) onEmptyChanged(true)
                else {

                    // Map values become the list in the map's iteration order, with null values
                    // dropped, so three entries with one null give two items.
                    val array = health.data.entries.mapNotNull { entry -> entry.value }.toMutableList()

                    val currentAdapter = adapter
                    // The first result creates the adapter and sets up a non-focusable horizontal
                    // layout. Later reloads only pass the new list to the existing adapter.
                    if(currentAdapter == null) {
                        adapter = ExamItemAdapter(array,this@UserHealthDatasView)

                        val manager = LinearLayoutManager(context, HORIZONTAL,false)

                        recycler.layoutManager = manager
                        recycler.isFocusable = false
                        recycler.isFocusableInTouchMode = false
                        recycler.adapter = adapter
                    } else currentAdapter.updateItems(array)

                    showContent()

                }
            }

            // An error shows the mapped message's content as the panel title, with no body text.
            override fun onError(e: Exception) = showMessage(ErrorMapper.toUIErrorException(e).content,null)

        })
        else showMessage(ErrorMapper.toUIErrorException(Exception()).content,null)

    }

    private fun showContent() {
        itvInformation.visibility = GONE
        recycler.visibility = View.VISIBLE
        sflPlaceholder.stopShimmer()
        sflPlaceholder.visibility = View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        HealthDataChangedFlag.getInstance().addObserver(this)
    }

    override fun onDetachedFromWindow() {
        HealthDataChangedFlag.getInstance().deleteObserver(this)
        super.onDetachedFromWindow()
    }

    override fun update(o: Observable?, arg: Any?) {
        // Any notification reloads, whichever observable sent it, and this restarts the
        // placeholder.
        loadData()
    }

}
