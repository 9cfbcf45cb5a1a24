/*
 * Expands or collapses the fragment's search item, and does nothing before the menu exists; it is
 * posted with runOnUiThread.
 */
package app.ui.communication

class SearchExpandRunnable(private val fragment : PlaceListFragment, private val expand : Boolean) :
    Runnable {
    override fun run() {
        if (expand) {
            fragment.searchItem?.expandActionView()
        } else {
            fragment.searchItem?.collapseActionView()
        }
    }
}
