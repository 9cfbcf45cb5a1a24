/*
 * SDP observer that ignores every create and set result, for calls whose outcome nothing needs.
 */
package app.presenter

import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

class IdleSdpObserver : SdpObserver {
    override fun onCreateSuccess(desc: SessionDescription?) = Unit
    override fun onSetSuccess() = Unit
    override fun onCreateFailure(error: String?) = Unit
    override fun onSetFailure(error: String?) = Unit
}
