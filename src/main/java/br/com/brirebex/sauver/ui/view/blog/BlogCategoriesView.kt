/*
 * Shows a vertical list of blog categories loaded asynchronously through BlogCategory().all, with
 * a shimmer placeholder while waiting and an information view for empty results or errors.
 * loadCategories resets the three views, then the callback either fills the list or shows a
 * message. The single adapter is built on the first non-empty result and reused afterwards.
 * Tapping a category opens a bottom sheet whose BlogsView loads that category's posts.
 */
package br.com.brirebex.sauver.ui.view.blog

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.toUIErrorException
import app.blog.adapter.BlogCategoryAdapter
import app.data.callbacks.ListCallback
import app.preference.manager.listener.AdapterItemView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.BlogCategory
import br.com.brirebex.sauver.ui.view.InformationView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialog

class BlogCategoriesView : LinearLayout, AdapterItemView<BlogCategory> {

    // region: Variables
    private lateinit var recycler       : RecyclerView
    private lateinit var sflPlaceholder : ShimmerFrameLayout
    private lateinit var itvInformation : InformationView
    /**
     * Null until the first non-empty result; whether it is set decides if the list is configured
     * or only updated.
     */
    private          var adapter        : BlogCategoryAdapter? = null
    // endregion

    // region: Constructors
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.custom_blog_categories, this)

        // Setup views
        recycler        = findViewById(R.id.custom_blog_categories)
        sflPlaceholder  = findViewById(R.id.custom_blog_categories_placeholder)
        itvInformation  = findViewById(R.id.custom_blog_categories_information)

        // Load categories
        loadCategories()
    }
    // endregion

    // region: Methods
    // Loads the blog categories
    fun loadCategories() {
        // Reset views
        itvInformation.visibility = View.GONE
        // Every call shows the placeholder and hides the list and the message, so a reload starts
        // from the loading state even after an earlier error.
        sflPlaceholder.visibility = View.VISIBLE
        recycler.visibility       = View.GONE

        // Start shimmer
        sflPlaceholder.startShimmer()

        // Search categories
        BlogCategory().all(object: ListCallback<BlogCategory> {
            override fun onSuccess(results: List<BlogCategory>) {
                if (results.isNotEmpty()) {
                    showContent()

                    // Setup runs once, because calling addItemDecoration on each reload would
                    // stack another divider every time; later results go through updateItems
                    // instead.
                    if (adapter == null) {
                        this@BlogCategoriesView.adapter = BlogCategoryAdapter(results.toMutableList(), this@BlogCategoriesView)

                        recycler.addItemDecoration(
                            DividerItemDecoration(this@BlogCategoriesView.context, LinearLayoutManager.VERTICAL)
                        )

                        recycler.layoutManager = LinearLayoutManager(this@BlogCategoriesView.context)
                        recycler.isFocusable                 = false
                        recycler.isFocusableInTouchMode      = false
                        // With nested scrolling off, the list does not take part in nested
                        // scrolling with an enclosing scroll view.
                        recycler.isNestedScrollingEnabled    = false

                        recycler.adapter = adapter
                    } else {
                        adapter?.updateItems(results)
                    }
                } else {
                    showMessage(context.getString(R.string.custom_blog_categories_not_title), context.getString(R.string.custom_blog_categories_not_found))
                }
            }

            override fun onError(error: Exception) {
                // The error text becomes the title and the content stays null.
                showMessage(toUIErrorException(error).content)
            }
        })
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
        // showContent is reused to stop the shimmer and hide the placeholder; the list is then
        // hidden again so only the message shows.
        showContent()
        recycler.visibility = View.GONE

        itvInformation.title = title
        itvInformation.content = content

        itvInformation.visibility = View.VISIBLE
    }

    // region: Protocol
    override fun onItemClick(value: BlogCategory, position: Int?) {
        val category = (value as BlogCategory)
        // The cast requires the view to live in an Activity context, otherwise it throws
        // ClassCastException.
        val context  = context as Activity

        // Create bottomsheet dialog
        val bottomSheetDialog = BottomSheetDialog(context, 0)
        val view = context.layoutInflater.inflate(R.layout.dialog_blog_category_bottom, null)

        // The sheet's BlogsView is given the category id, so it queries only that category's blogs
        // before the sheet is shown.
        bottomSheetDialog.setContentView(view)

        (view.findViewById<BlogsView>(R.id.dialog_blog_category_bottom)).loadBlogs(category.id)

        bottomSheetDialog.show()
    }

    override fun onItemLongClick(value: BlogCategory, position: Int?) { }

    /**
     * Switches to the not-found message when told the list became empty, and back to the list when
     * it has items again.
     */
    override fun onEmptyChanged(isEmpty: Boolean) {
        if (isEmpty) {
            val title = context.getString(R.string.custom_blog_categories_not_title)
            val content = context.getString(R.string.custom_blog_categories_not_found)

            showMessage(title, content)
        } else
            showContent()
    }
    // endregion
    // endregion

    companion object {

    }
}
