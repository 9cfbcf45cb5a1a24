/*
 * Call lifecycle callbacks that add waiting, connection, end and error events to CallListener.
 */
package app.telemedicine.callback.control

import app.telemedicine.callback.CallListener
import br.com.brirebex.sauver.exceptions.UIErrorException
import java.io.IOException

interface CallControlListener : CallListener {
    fun onCallWaiting()
    fun onCallReady()
    /**
     * The callback has the (Boolean) -> Unit shape that CallEndHandler implements; CallEndHandler
     * acts only on true.
     */
    fun onConfirmEnd(callback: (status:Boolean) -> Unit)
    fun onConnectionFailed()
    fun onCallStarted()
    fun onCallStopped()
    @Throws(IOException::class)
    fun onReconnected()
    @Throws(IOException::class)
    fun onDisconnected()
    fun onUiError(error: UIErrorException?)
    fun onCallFinished()
    fun onCallRejected()
    fun onCallTimedOut()
    fun onCallDismissed()
}
