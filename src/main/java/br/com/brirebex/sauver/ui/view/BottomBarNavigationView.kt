/*
 * Builds a bottom bar from the stored user: five inflated items are each tagged with an option id,
 * tinted grey and wired to BottomBarItemClickListener. select finds items by tag rather than by
 * position, highlights the new option, clears the previous one, stores the id in selectedIndex and
 * then notifies optionListener. When no user is stored at construction time, nothing is inflated
 * and bodyLayout stays unassigned, so select would throw on the lateinit access.
 */
package br.com.brirebex.sauver.ui.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.view.children

import app.preference.access.getPreferenceManager
import app.presenter.BottomBarItemClickListener
import app.prefs.PreferenceManager

import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.User

/**
 * Bottom navigation bar whose option views are tagged with their option id.
 */
class BottomBarNavigationView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    lateinit var bodyLayout: LinearLayout
    lateinit var user: User
    private var selectedIndex: Int? = null
    var optionListener: OnOptionSelectedListener? = null


    init {
        val currentUser = getPreferenceManager(PreferenceManager.getInstance()).user
        if (currentUser != null) {
            user = currentUser
            inflate(context, R.layout.custom_bottom_navigation, this)
            bodyLayout = findViewById(R.id.custom_bottom_navigation_body)

            // The fifth entry depends on the user: doctors get option 5 with the medic icon and
            // everyone else gets option 4 with the learn icon, so ids do not always match
            // positions.
            val listIcons = listOf(
                Pair(0, R.drawable.home_disabled_dark),
                Pair(1, R.drawable.search_disabled_dark),
                Pair(2, R.drawable.exams_disabled_dark),
                Pair(3, R.drawable.chat_disabled_dark),
                if(user.isDoctor)
                    Pair(5, R.drawable.medic_disabled_light)
                else
                    Pair(4, R.drawable.learn_disabled_dark)

                )

            listIcons
                .forEachIndexed{ i, pair ->
                    inflate(context, R.layout.custom_bottom, bodyLayout)
                    // getChildAt(i) relies on each inflate appending exactly one child to an
                    // initially empty bodyLayout; for a doctor, the child at index 4 is tagged 5.
                    val bottomLayout = (bodyLayout.getChildAt(i) as LinearLayout)
                    bottomLayout.tag = pair.first
                    val iconView = bottomLayout.findViewById<ImageView>(R.id.custom_bottom_image)
                    iconView.setImageResource(pair.second)
                    iconView.tintIcon(selected = false)
                    bottomLayout.setOnClickListener(BottomBarItemClickListener(this, pair))
                }
        }
    }

    fun select(option: Int) {
        // Selecting the current option again returns early, so the listener is not called twice
        // for the same option.
        if(selectedIndex != null && selectedIndex!! == option)
            return

        // An id with no view, such as 4 for a doctor, highlights nothing, but the previous option
        // is still cleared, the id is stored and the listener is called.
        val optionSelectedView = findOptionByTag(option)

        optionSelectedView?.let {
            (it as LinearLayout).findViewById<ImageView>(R.id.custom_bottom_image)
                .tintIcon(selected = true)
        }

        selectedIndex?.let {
            findOptionByTag(it)?.let { previousView ->
                (previousView as LinearLayout).findViewById<ImageView>(R.id.custom_bottom_image)
                    .tintIcon(selected = false)
            }
        }

        selectedIndex = option

        optionListener?.onOptionSelected(selectedIndex!!)
    }

    private fun ImageView.tintIcon(selected: Boolean){
        val tintColor = ContextCompat.getColor(this@BottomBarNavigationView.context,
            if(selected) R.color.buttonAppSelected else R.color.gray_12)

        // SRC_IN keeps the icon's alpha shape and replaces its colours with the tint.
        setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Tags are boxed Int values, so == compares them by value; the first matching child is
     * returned, or null if none matches.
     */
    private fun findOptionByTag(tag: Int): View? =
         bodyLayout.children
             .find { it.tag == tag }


    interface OnOptionSelectedListener{
        fun onOptionSelected(option: Int)
    }
}
