/*
 * Shows the blog screen: a swipe-to-refresh layout around a list of posts and a category menu,
 * with the toolbar titled and its progress flag set. bindViews must run before setupListeners,
 * because the listeners use the lateinit views that bindViews assigns. A swipe reloads both the
 * posts for the currently selected category and the category list.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.view.blog.BlogCategoriesView
import br.com.brirebex.sauver.ui.view.blog.BlogsView
import app.ui.base.fragment.BaseFragment

class BlogFragment: BaseFragment<BlogFragment>() {

    lateinit var refreshLayout: SwipeRefreshLayout
    lateinit var blogsView: BlogsView
    lateinit var categoriesView: BlogCategoriesView


    override fun configureToolbar() {
        baseActivity()?.setToolbarProgress(true)
        baseActivity()?.setToolbarTitle(getString(R.string.blog_title))
    }

    override fun setupListeners() {
        // Tints the refresh spinner with the tertiary selected color, resolved against the host
        // activity.
        refreshLayout.setColorSchemeColors(
            ContextCompat.getColor(hostActivity(), R.color.colorTertiarySelected))

        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refreshLayout.isRefreshing = true
                // refresh contents
                blogsView.loadBlogs(blogsView.selectedCategoryId)
                categoriesView.loadCategories()
                // The indicator is cleared as soon as both load calls return.
                refreshLayout.setRefreshing(false)

            }

        })
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_blog, container, false)
    }


    override fun bindViews() {
        // A view that is missing from fragment_blog, or has a different type, fails here at
        // assignment time rather than later.
        refreshLayout = rootView.findViewById(R.id.blog_refresh)
        blogsView = rootView.findViewById(R.id.blog_blogs)
        categoriesView = rootView.findViewById(R.id.blog_menu_blog_category)
    }

    override fun clearListeners() {

    }

    override fun releaseViews() {

    }


}
