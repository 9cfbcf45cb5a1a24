/*
 * Runs the intro pager: three page layouts, a row of bullet buttons marking the current page, a
 * next button and a skip link. The page index lives in currentPage and changes only through
 * updatePage, whether from a swipe or the next button. Once the index reaches the number of
 * bullets, the gatekeeper screen opens, and skip opens it directly.
 */
package br.com.brirebex.sauver.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import app.signature.pager.LayoutPagerAdapter
import app.ui.base.BaseDialogActivity
import app.util.NavigationRunnable
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.velrorex.myutils.view.TextViewPlus

/**
 * Intro activity
 */
class IntroActivity : BaseDialogActivity<IntroActivity>(), LayoutPagerAdapter.PageListener {


    lateinit var pager : ViewPager
    lateinit var bulletsLayout : RelativeLayout
    lateinit var nextButton : ButtonApp
    lateinit var skipText : TextViewPlus

    private var currentPage = FIRST_PAGE
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            updatePage(this@IntroActivity, position)
        }

    }


    companion object {
        const val FIRST_PAGE = 0

        /**
         * A null position advances one page, as the next button does; a given position comes from
         * a swipe. With three bullets, pressing next on page 2 sets currentPage to 3, and since 3
         * is not below 3 the gatekeeper opens instead of a bullet being highlighted.
         */
        fun updatePage(activity: IntroActivity, integer: Int?) {

            integer?.let { activity.currentPage = it } ?: run { activity.currentPage += 1 }
            activity.pager.setCurrentItem(activity.currentPage)

            // The end test counts children of the bullet layout, not adapter pages, so a different
            // number of bullets changes where the intro ends.
            if (activity.currentPage >= activity.bulletsLayout.childCount) {
                activity.openGatekeeper()
            }

            else {
                activity.highlightBullet(activity.currentPage)
            }

        }
    }


    /*
     * Created
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)

        // h.j.a.a_2.a(this): an unidentified library call with no visible effect (see README).
    }


    /*
     * Init views
     */
    override fun initViews() {
        pager = findViewById(R.id.intro_view_pager)
        bulletsLayout = findViewById(R.id.intro_bullets)
        nextButton = findViewById(R.id.intro_next)
        skipText = findViewById(R.id.intro_skip)
    }


    /*
     * Init listeners
     */
    override fun initListeners() {

        val pages = mutableListOf(R.layout.intro_top_1,
            R.layout.intro_top_2, R.layout.intro_top_3)

        val adapter = LayoutPagerAdapter(this, pages, this@IntroActivity)
        pager.setAdapter(adapter)

        // The first bullet is lit here because the page change listener reports only later
        // selections.
        highlightBullet(FIRST_PAGE)

        pager.addOnPageChangeListener(pageChangeListener)

        nextButton.setOnClickListener(IntroClickListener(0, this))
        skipText.setOnClickListener(IntroClickListener(1, this))
    }


    /*
     * Page inflated
     */
    override fun onPageInflated(view: View, position: Int) {

    }


    /*
     * Highlight bullet
     */
    fun highlightBullet(position : Int) {
        // Every child of the bullet layout is cast to ImageButton, so any other child type throws.
        // A position outside the range leaves all bullets idle.
        for (i in 0 until bulletsLayout.childCount) {
            val button = bulletsLayout.getChildAt(i) as ImageButton
            if (position == i) {
                button.setImageResource(R.drawable.bullet_active)
            }
            else {
                button.setImageResource(R.drawable.bullet_idle)
            }
        }
    }


    /*
     * Open gatekeeper
     */
    fun openGatekeeper() {
        if (!isFinishing) {
            runOnUiThread(NavigationRunnable(null, this, GatekeeperActivity::class.java, null, true))
        }
    }
}
