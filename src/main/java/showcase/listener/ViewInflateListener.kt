/*
 * Callback held as viewInflateListener, receiving the showcase View as its argument.
 */
package showcase.listener

import android.view.View

interface ViewInflateListener {

    fun onInflate(showcaseView: View)
}
