/*
 * Hosts the app's bottom-bar screens and decides what the back key does. initViews binds the bar
 * and the body frame, then initListeners wraps that frame and the support fragment manager in a
 * MainFragmentAdapter used as the FragmentSwitcher, registers this activity as the bar's listener
 * and selects the default tab on a fresh start. Each bar selection comes back through
 * onOptionSelected into createFragment, which asks the switcher for the tab and records it in
 * currentPosition. onAttachFragment keeps the exams and doctor-navigation fragments so that
 * finishWithAnimation can unwind their inner state before it pops the tab history. currentPosition
 * survives recreation through the instance-state bundle.
 */
package br.com.brirebex.sauver.ui.activity

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.ui.callback.MainFragmentAdapter
import app.ui.base.BaseActivity
import app.ui.fragment.BlogFragment
import app.ui.fragment.CommunicationFragment
import app.ui.fragment.DoctorNavigationFragment
import app.ui.fragment.HomeFragment
import app.ui.fragment.MyDataFragment
import app.ui.fragment.PlacesSearchFragment
import app.scroll.FragmentSwitcher
import app.util.NavigationRunnable
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Config
import br.com.brirebex.sauver.ui.activity.safety.StopAppActivity
import br.com.brirebex.sauver.ui.view.BottomBarNavigationView
import com.google.gson.Gson

class MainActivity : BaseActivity<MainActivity>(), BottomBarNavigationView.OnOptionSelectedListener {

    lateinit var bbvNavigation: BottomBarNavigationView
    private lateinit var fltBody: FrameLayout

    private lateinit var fragmentManager: FragmentSwitcher

    private var savedState: Bundle? = null

    var examsFragment: MyDataFragment? = null

    private var foldersFragment: DoctorNavigationFragment? = null

    /**
     * -1 means no tab has been shown yet, so it differs from every bar type and the first
     * selection never takes the early return in createFragment.
     */
    private var currentPosition = -1

    override fun initListeners() {
        // fltBody is lateinit, so initViews must have bound it before this line runs or the access
        // throws.
        fragmentManager = MainFragmentAdapter(this, fltBody, getSupportFragmentManager())

        bbvNavigation.let {
            it.optionListener = this
        }

        // savedState is non-null only after recreation, and then onRestoreInstanceState reselects
        // the saved tab instead of the default.
        if(savedState == null) {
            selectPosition(defaultPosition)
        }
    }

    override fun initViews() {
        bbvNavigation = findViewById(R.id.main_bottom_navigation)
        fltBody = findViewById(R.id.main_frame)
    }

    override fun applyTransition() {
    }

    /**
     * Back is handled in order, and each handled step returns so only one level is undone per
     * press: first the exams second level, then the doctor tabs, then the main tab history, and
     * only when that history is empty is the activity finished.
     */
    override fun finishWithAnimation() {
        examsFragment?.let {
            val examsList = it.tabFragment?.examsFragment
            if (examsList != null && examsList.isSelected && examsList.examsView.secondLevel) {
                // leaves the opened folder and shows the first level again
                examsList.examsView.secondLevel = false
                examsList.examsView.showExams(examsList.examsView.items, examsList.examsView.textFilter)
                return
            }
        }

        // takeIf limits this branch to the moment the doctor-navigation tab (type 5) is the
        // current bar tab.
        foldersFragment?.takeIf { currentPosition == 5 }?.let {
            if (it.currentTab != 1) {
                // removes the fragment of the current tab before going back to the previous one
                val manager = it.fragmentStateManager
                val position = it.currentTab
                val transaction = manager.fragmentManager.beginTransaction()
                // The tag is built from the container id and the tab index, so only that tab's
                // fragment is found and removed.
                val fragment = manager.fragmentManager.findFragmentByTag(
                        manager.tabTag(manager.container.id, position.toLong())
                )
                if (fragment != null) {
                    transaction.remove(fragment)
                    // The commit runs synchronously so the fragment is gone before showTab, and
                    // allowing state loss avoids an exception if state was already saved.
                    transaction.commitNowAllowingStateLoss()
                }

                val lastTab = it.fragmentStateManager.popLastTab()
                // -1 means the inner tab history is empty, so control falls through to the main
                // bar history below.
                if (lastTab != -1) {
                    it.showTab(lastTab, false)
                    return
                }
            }
        }

        // -1 means no earlier bar tab exists, otherwise the bar reselects the previous item.
        val lastPosition = fragmentManager.popLastTab()
        if(lastPosition == -1) {
            super.finishWithAnimation()
        } else {
            bbvNavigation.select(lastPosition)
        }
    }

    override fun finishIfEnabled() {
        if(!isFinishing) {
            // Skipped once the activity is finishing, so no navigation starts from a closing
            // screen.
            runOnUiThread(
                    NavigationRunnable(
                            activity = this,
                            clazz = GatekeeperActivity::class.java,
                            delete = true
                    )
            )
        }
    }

    override fun onConfigLoaded(config: Config) {
        // The config is serialized to JSON under the "CONFIG" key for the stop screen to read.
        val bundle = Bundle().apply {
                putString("CONFIG", Gson().toJson(config))
        }

        if(!isFinishing) {
            runOnUiThread(
                    NavigationRunnable(
                            bundle = bundle,
                            activity = this,
                            clazz = StopAppActivity::class.java,
                            delete = true
                    )
            )
        }
    }

    override fun onOptionSelected(type: Int) {
        createFragment(type, false)
    }

    fun selectPosition(item: Int) {
        bbvNavigation.let {
            it.select(item)
        }
    }

    /**
     * If init is false and the switcher returns a fragment, that fragment is returned as is when
     * its type is already current, otherwise the type is recorded and showTab's result is
     * returned. Example: tapping tab 2 twice sets currentPosition to 2 and shows it, then the
     * second tap returns early. If the switcher returns null or init is true, a new instance is
     * built (types 1 to 5 mapped, anything else such as 0 gives HomeFragment) and currentPosition
     * is left unchanged.
     */
    fun createFragment(type: Int, init: Boolean): Fragment {
        var fragment: Fragment? = null

        if (!init) {
            fragment = fragmentManager.createFragment(type)

            if (fragment != null) {
                if (currentPosition == type) {
                    return fragment
                }

                currentPosition = type

                return fragmentManager.showTab(type)
            }

            return when (type) {
                1 -> PlacesSearchFragment()
                2 -> MyDataFragment()
                3 -> CommunicationFragment()
                4 -> BlogFragment()
                5 -> DoctorNavigationFragment()
                else -> HomeFragment()
            }
        }

        return when (type) {
            1 -> PlacesSearchFragment()
            2 -> MyDataFragment()
            3 -> CommunicationFragment()
            4 -> BlogFragment()
            5 -> DoctorNavigationFragment()
            else -> HomeFragment()
        }
    }

    override fun onAttachFragment(fragment: Fragment) {
        // Only the most recently attached instance of each kind is kept for the back handling.
        if(fragment is MyDataFragment) {
            examsFragment = fragment
        } else if(fragment is DoctorNavigationFragment) {
            foldersFragment = fragment
        }
        super.onAttachFragment(fragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        savedState = savedInstanceState
        setHomeUpEnabled(false)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt gives 0 when the key is absent, which matches defaultPosition.
        selectPosition(savedInstanceState.getInt("SAVE_INSTANCE_POSITION_TYPE_MENU"))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores -1 if no tab was ever selected.
        outState.putInt("SAVE_INSTANCE_POSITION_TYPE_MENU", currentPosition)
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val defaultPosition = 0
    }

}
