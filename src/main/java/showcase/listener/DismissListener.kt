/*
 * Callbacks held as dismissListener; each receives a showcase id string.
 */
package showcase.listener

interface DismissListener {
    fun onDismissed(id: String)
    fun onSkipped(id: String)
}
