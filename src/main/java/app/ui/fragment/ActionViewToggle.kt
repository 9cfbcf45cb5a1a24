/*
 * Expands or collapses the fragment's search menu item when run, doing nothing before the menu
 * exists.
 */
package app.ui.fragment

class ActionViewToggle(private val fragment : PlacesSearchFragment, private val expand : Boolean) : Runnable {
    override fun run() {
        if (expand) fragment.searchMenuItem?.expandActionView() else fragment.searchMenuItem?.collapseActionView()
    }
}
