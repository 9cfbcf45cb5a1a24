/*
 * Handles the callee's created SDP answer. It applies the answer as the local description, puts
 * its text and an ONCALL status on the shared ChatTalk, and saves the statusCall and roomAnswer
 * fields through ChatTalkSaveCallback. Once the save succeeds it schedules CallWaitingTimeout and
 * keeps the returned thread in timeoutThread, which PeerConnectionEvents interrupts on the first
 * CONNECTED state. It also subscribes to remote ICE candidates. A null answer or a creation
 * failure goes to the view's control listener instead.
 */
package app.presenter

import app.doctor.permission.CallRingingCheck
import app.doctor.permission.ChatTalkSaveCallback
import app.preference.access.handleUiErrorDefault
import app.util.AndroidUtils
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.model.firebase.firestore.WebRTCAnswer
import br.com.brirebex.sauver.ui.view.TelemedicineView
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

class AnswerSdpObserver(private val telemedicineView: TelemedicineView) : SdpObserver {

    /**
     * Discards the results of applying the local answer; nothing here reacts to them.
     */
    private class AnswerLocalSdpObserver : SdpObserver {
        override fun onCreateSuccess(desc: SessionDescription?) = Unit
        override fun onSetSuccess() = Unit
        override fun onCreateFailure(error: String?) = Unit
        override fun onSetFailure(error: String?) = Unit
    }

    override fun onCreateSuccess(desc: SessionDescription?) {
        if (desc != null) {
            telemedicineView.peerConnection.setLocalDescription(AnswerLocalSdpObserver(), desc)
            val call = telemedicineView.chatTalk
            call.webRTCAnswer = WebRTCAnswer().apply { sdp = desc.description }
            // Both values are set on the same call object before the save below starts.
            call.webRTCStatus = "ONCALL"

            val listener = object : CallRingingCheck.ChatTalkListener {
                override fun onSuccess(talk: ChatTalk) {
                    telemedicineView.addStatusEvent("REGISTER_ANSWER")
                    telemedicineView.addStatusEvent("WAITING_CONNECTION")
                    // The offer side passes seconds times 1_000 to runDelayed, so 15_000 here
                    // matches a 15-second wait for the connection.
                    telemedicineView.timeoutThread = AndroidUtils.runDelayed(
                        CallWaitingTimeout(
                            telemedicineView,
                            talk
                        ), 15_000
                    )
                    telemedicineView.setStatus(6)
                }

                override fun onError(e: Exception) {
                    telemedicineView.addStatusEvent("PREPARE_ANSWER_FAILED")
                    telemedicineView.controlListener?.onUiError(telemedicineView.createUiError(e))
                }
            }

            val updateFields = arrayOf("statusCall", "roomAnswer")
            val saveCallback = ChatTalkSaveCallback(desc, listener, call)
            call.updateFieldValue(updateFields, saveCallback)

            // Starts feeding remote candidates into the view without waiting for the save to
            // finish.
            telemedicineView.webRTCIceCandidates.onAll(
                IceCandidateCollector(
                    telemedicineView
                )
            )
        } else {
            telemedicineView.addStatusEvent("PREPARE_ANSWER_FAILED")
            telemedicineView.controlListener?.also {
                handleUiErrorDefault(it)
            }
        }
    }

    override fun onSetSuccess() = Unit
    override fun onCreateFailure(error: String?) {
        telemedicineView.controlListener?.onUiError(telemedicineView.createUiError(Exception(error)))
    }

    override fun onSetFailure(error: String?) = Unit
}
