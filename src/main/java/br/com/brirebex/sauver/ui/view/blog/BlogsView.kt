/*
 * Shows blogs in a horizontal list, either all of them or only those of one category, using the
 * same shimmer, information-view and single-adapter flow as the categories view. The constructor
 * reads one boolean styled attribute. When it is true, construction skips the initial load and a
 * caller must call loadBlogs itself. Tapping a blog opens a web page built from the blog's slug.
 */
package br.com.brirebex.sauver.ui.view.blog

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.attr.AttrIds
import app.util.toUIErrorException
import app.blog.adapter.BlogAdapter
import app.data.callbacks.ListCallback
import app.preference.manager.listener.AdapterItemView
import app.util.AndroidUtils
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Blog
import br.com.brirebex.sauver.ui.view.InformationView
import com.facebook.shimmer.ShimmerFrameLayout

class BlogsView : LinearLayout, AdapterItemView<Blog> {

    // region: Variables
    private   var loadOnCreate         : Boolean           = false
    /**
     * Holds the category id of the latest loadBlogs call, or null when all blogs were requested.
     */
    var selectedCategoryId           : String?           = null
    private   var adapter              : BlogAdapter? = null

    private lateinit var recycler       : RecyclerView
    private lateinit var sflPlaceholder : ShimmerFrameLayout
    private lateinit var itvInformation : InformationView
    // endregion

    // region: Constructors
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.custom_blogs, this)

        // Setup attribute set
        if (attrs != null) {
            // Index 0 of AttrIds.blogsViewAttrs is read as the load flag, defaulting to false, and
            // the typed array is recycled once read.
            val typedArray = context.obtainStyledAttributes(attrs, AttrIds.blogsViewAttrs)
            loadOnCreate = typedArray.getBoolean(0, false)

            typedArray.recycle()
        }

        // Setup views
        recycler        = findViewById(R.id.custom_blogs)
        sflPlaceholder  = findViewById(R.id.custom_blogs_placeholder)
        itvInformation  = findViewById(R.id.custom_blogs_information)

        // Load
        if (!loadOnCreate)
            // All blogs load at construction only when the flag is false; otherwise nothing is
            // queried until loadBlogs is called.
            loadBlogs()
    }
    // endregion

    // region: Methods
    // Loads the blogs, filtered by category when one is given
    fun loadBlogs(categoryId: String? = null) {
        // Reset views
        itvInformation.visibility = View.GONE
        // Each call resets to the loading state, so results from a previous category are hidden
        // while the new query runs.
        sflPlaceholder.visibility = View.VISIBLE
        recycler.visibility       = View.GONE

        // Start shimmer
        sflPlaceholder.startShimmer()

        // Setup categoryId
        selectedCategoryId = categoryId

        // Handles the search results
        val callback = object: ListCallback<Blog> {
            override fun onSuccess(results: List<Blog>) {
                if (results.isNotEmpty()) {
                    showContent()

                    // The adapter and horizontal layout manager are created on the first non-empty
                    // result; later loads only replace the items.
                    if (adapter == null) {
                        this@BlogsView.adapter = BlogAdapter(results.toMutableList(), this@BlogsView)

                        recycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                        recycler.isFocusable                 = false
                        recycler.isFocusableInTouchMode      = false

                        recycler.adapter = adapter
                    } else {
                        adapter?.updateItems(results)
                    }
                } else {
                    showMessage(context.getString(R.string.custom_blogs_not_title), context.getString(R.string.custom_blogs_not_found))
                }
            }

            override fun onError(error: Exception) {
                // The error content is shown as the title, with no body.
                showMessage(toUIErrorException(error).content)
            }
        }

        // Does search
        if (categoryId != null)
            // A non-null id selects the category query; null, including the default argument,
            // lists every blog.
            Blog().allByCategoryId(categoryId, callback)
        else
            Blog().all(callback)
    }

    // Where show content
    private fun showContent() {
        itvInformation.visibility = View.GONE
        recycler.visibility       = View.VISIBLE

        sflPlaceholder.stopShimmer()

        sflPlaceholder.visibility = View.GONE
    }

    // Where show information view with message
    private fun showMessage(title: String, content: String? = null) {
        // Reuses showContent to stop and hide the shimmer, then hides the list again so only the
        // message is visible.
        showContent()
        recycler.visibility = View.GONE

        itvInformation.title = title
        itvInformation.content = content

        itvInformation.visibility = View.VISIBLE
    }

    // region: Protocol
    override fun onItemClick(value: Blog, position: Int?) {
        val slug = (value as Blog).slug

        // Blogs without a slug are ignored. Otherwise the slug is inserted into the url_blog
        // format string and the page is opened through AndroidUtils.openUrl. The Activity cast
        // throws if the context is not an Activity.
        if (slug != null)
            AndroidUtils.openUrl(
                context as Activity,
                String.format(
                    context.getString(R.string.url_blog),
                    slug
                )
            )
    }

    override fun onItemLongClick(value: Blog, position: Int?) {

    }

    /**
     * Shows the not-found message when told the list became empty, and the list again when it has
     * items.
     */
    override fun onEmptyChanged(isEmpty: Boolean) {
        if (isEmpty) {
            val title = context.getString(R.string.custom_blogs_not_title)
            val content = context.getString(R.string.custom_blogs_not_found)

            showMessage(title, content)
        } else
            showContent()
    }
    // endregion
    // endregion

    companion object {

    }
}
