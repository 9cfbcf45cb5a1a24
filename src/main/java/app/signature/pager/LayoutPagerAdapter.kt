/*
 * Serves a ViewPager from a list of layout ids, one page per id. Each page is inflated on demand,
 * added to the container and passed to PageListener to be filled. The view itself is the page key
 * that isViewFromObject checks and destroyItem removes.
 */
package app.signature.pager

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * [PagerAdapter], который создаёт страницы из списка макетов
 */
class LayoutPagerAdapter(
        private val activity: Activity,
        private val layoutIds: List<Int>,
        private val listener: PageListener) : PagerAdapter() {

    interface PageListener {
        fun onPageInflated(view: View, position: Int)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // With attachToRoot false this returns the page, not the container, so the same view is
        // both added and returned as the key.
        val inflate = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(layoutIds[position], container, false)
        container.addView(inflate)
        // The listener runs after the page is already in the container.
        listener.onPageInflated(inflate, position)
        return inflate
    }

    override fun getCount(): Int {
        return layoutIds.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

}
