/*
 * Observes the peer connection for the call view. Remote streams get their first video track drawn
 * into sfrRemoteVideo and their first audio track enabled, and each local ICE candidate is saved
 * as a WebRTCIceCandidate for the other side. ICE state changes become status events, setStatus
 * values and control listener calls. These read and write the connected, callEnded and
 * connectionFailed flags that CallEndHandler and CallTimeoutCallback also use. All other callbacks
 * do nothing.
 */
package app.presenter

import br.com.brirebex.sauver.model.firebase.firestore.WebRTCIceCandidate
import br.com.brirebex.sauver.ui.view.TelemedicineView
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver

class PeerConnectionEvents(private val telemedicineView: TelemedicineView) : PeerConnection.Observer {

    override fun onAddStream(mediaStream: MediaStream?) {
        if (mediaStream != null) {
            // Only the first track of each kind is enabled; any further tracks are left as they
            // are.
            if (mediaStream.videoTracks.size > 0) {
                mediaStream.videoTracks[0].setEnabled(true)
                mediaStream.videoTracks[0].addSink(telemedicineView.sfrRemoteVideo)
            }
            if (mediaStream.audioTracks.size > 0) {
                mediaStream.audioTracks[0].setEnabled(true)
            }
        }
    }

    /**
     * Null candidates are skipped; each non-null one is saved as it arrives.
     */
    override fun onIceCandidate(iceCandidate: IceCandidate?) {
        if (iceCandidate != null) {
            val webRTCIceCandidate = WebRTCIceCandidate()
            val call = telemedicineView.chatTalk
            webRTCIceCandidate.params = arrayOf(call.id, telemedicineView.candidatesCollection(false))
            // sdp, sdpMLineIndex and sdpMid are the three values an org.webrtc IceCandidate is
            // built from, so the remote side can rebuild it.
            webRTCIceCandidate.sdp = iceCandidate.sdp
            webRTCIceCandidate.sdpMLineIndex = iceCandidate.sdpMLineIndex
            webRTCIceCandidate.sdpMid = iceCandidate.sdpMid
            webRTCIceCandidate.save()
        }
    }

    override fun onIceConnectionChange(iceCandidateChange: PeerConnection.IceConnectionState?) {
        if (iceCandidateChange != null) {
            // Only CONNECTED, DISCONNECTED and FAILED act; NEW, CHECKING, COMPLETED, CLOSED and
            // any other state fall to else.
            when (iceCandidateChange) {
                PeerConnection.IceConnectionState.CONNECTED -> {
                    // The first CONNECTED interrupts the calling timeout and the connection
                    // timeout and reports ONCALL; later ones report RECONNECTED. connected is set
                    // only after the status is chosen.
                    val status = if (!telemedicineView.connected) {
                        telemedicineView.ringtoneThread?.interrupt()
                        telemedicineView.timeoutThread?.interrupt()
                        "ONCALL"
                    } else {
                        "RECONNECTED"
                    }
                    telemedicineView.addStatusEvent(status)

                    telemedicineView.connected = true
                    // setStatus gets 1 on connect, 2 on disconnect and 3 on failure.
                    telemedicineView.setStatus(1)
                    telemedicineView.stopRingtone()
                    // onReconnected is called on the first connection as well as on later ones.
                    telemedicineView.controlListener?.onReconnected()
                }
                PeerConnection.IceConnectionState.DISCONNECTED -> {
                    // Once the call has been ended locally, a following DISCONNECTED is not
                    // reported.
                    if (telemedicineView.callEnded) return

                    telemedicineView.addStatusEvent("DISCONNECTED")
                    telemedicineView.setStatus(2)
                    telemedicineView.stopRingtone()
                    telemedicineView.controlListener?.onDisconnected()
                }
                PeerConnection.IceConnectionState.FAILED -> {
                    // connectionFailed makes a later end report a cancel. Cleanup runs even for an ended
                    // call; only the status and state updates are skipped.
                    telemedicineView.connectionFailed = true

                    if (!telemedicineView.callEnded) {
                        telemedicineView.addStatusEvent("FAILED")
                        telemedicineView.setStatus(3)
                    }

                    telemedicineView.stopRingtone()
                    telemedicineView.closePeerConnection()
                    telemedicineView.controlListener?.onConnectionFailed()
                }
                else -> Unit
            }
        }
    }

    /**
     * Signaling, receiving, gathering, removal, data channel, renegotiation and track callbacks
     * are accepted but ignored.
     */
    override fun onSignalingChange(signalingState: PeerConnection.SignalingState?) = Unit
    override fun onIceConnectionReceivingChange(receiving: Boolean) = Unit
    override fun onIceGatheringChange(iceGatheringState: PeerConnection.IceGatheringState?) = Unit

    override fun onIceCandidatesRemoved(iceCandidates: Array<out IceCandidate>?) = Unit
    override fun onRemoveStream(mediaStream: MediaStream?) = Unit
    override fun onDataChannel(dataChannel: DataChannel?) = Unit
    override fun onRenegotiationNeeded() = Unit
    override fun onAddTrack(receiver: RtpReceiver?, mediaStreams: Array<out MediaStream>?) = Unit
}
