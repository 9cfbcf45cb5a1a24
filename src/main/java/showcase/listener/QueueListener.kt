/*
 * Single no-argument callback, held by ShowCaseProperties as queueListener.
 */
package showcase.listener

interface QueueListener {
    fun onQueueEnd()
}
