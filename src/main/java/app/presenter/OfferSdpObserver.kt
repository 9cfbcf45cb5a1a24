/*
 * Handles the caller's created SDP offer. It applies the offer locally, then saves a
 * TelemedicineEvent in CALLING state whose completion goes through CallEventHandler and
 * CallOfferHandler to callEventListener. On onCallStarted, the returned talk and event replace the
 * view's copies, a looping ringtone is prepared, and CallTimeoutCallback is scheduled. Its thread
 * is kept in ringtoneThread, which PeerConnectionEvents interrupts on the first CONNECTED state.
 * Remote ICE candidates are subscribed to at once, and failures reach the control listener as UI
 * errors.
 */
package app.presenter

import android.media.MediaPlayer
import app.doctor.permission.CallEventHandler
import app.doctor.permission.CallOfferHandler
import app.doctor.permission.CallRingingCheck
import app.doctor.permission.ChatUserLookup
import app.photo.PlayerCompletionListener
import app.photo.PlayerPreparedListener
import app.util.AndroidUtils
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.model.firebase.firestore.TelemedicineEvent
import br.com.brirebex.sauver.model.firebase.firestore.TelemedicineEvents
import br.com.brirebex.sauver.model.firebase.firestore.TelemedicineUserEvents
import br.com.brirebex.sauver.ui.view.TelemedicineView
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * SdpObserver do offer local: define a descrição local e registra a chamada no Firestore.
 */
class OfferSdpObserver(private val telemedicineView: TelemedicineView) : SdpObserver {

    override fun onSetSuccess() = Unit
    override fun onCreateFailure(error: String?) {
        telemedicineView.controlListener?.onUiError(telemedicineView.createUiError(Exception(error)))
    }

    override fun onSetFailure(error: String?) = Unit

    /**
     * Discards the results of applying the local offer.
     */
    private class OfferLocalSdpObserver : SdpObserver {
        override fun onCreateSuccess(desc: SessionDescription?) = Unit
        override fun onSetSuccess() = Unit
        override fun onCreateFailure(error: String?) = Unit
        override fun onSetFailure(error: String?) = Unit
    }

    override fun onCreateSuccess(desc: SessionDescription?) {
        // These two steps run even when desc is null; only the registration below requires it.
        telemedicineView.peerConnection.setLocalDescription(OfferLocalSdpObserver(), desc)
        telemedicineView.controlListener?.onLocalDescriptionSet()

        if (desc != null) {
            val currentChatUser = ChatUserLookup.findCurrentChatUser(telemedicineView.chatTalk)
            val call = telemedicineView.chatTalk

            val callEventListener = object : CallRingingCheck.CallEventListener {
                override fun onCallStarted(t: ChatTalk, u: TelemedicineEvent) {
                    // Later reads of the view's talk, as in CallEndHandler and
                    // PeerConnectionEvents, see these returned objects.
                    telemedicineView.telemedicineEvent = u
                    telemedicineView.chatTalk = t

                    telemedicineView.addStatusEvent("REGISTER_OFFER")
                    telemedicineView.controlListener?.onOfferRegistered()

                    // A ringtone left from an earlier attempt is stopped before its player
                    // reference is replaced.
                    if (telemedicineView.ringtonePlayer != null) {
                        telemedicineView.stopRingtone()
                    }

                    // openRawResourceFd returns null when the resource can't be opened as a
                    // descriptor, and then no ringtone player is set.
                    val afd = telemedicineView.context.resources.openRawResourceFd(R.raw.caller)
                    telemedicineView.ringtonePlayer = if (afd == null) {
                        null
                    } else {
                        MediaPlayer().apply {
                            setOnPreparedListener(PlayerPreparedListener(this))
                            setOnCompletionListener(PlayerCompletionListener(this))
                            reset()
                            setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
                            // The descriptor may be closed once setDataSource returns; preparation
                            // then finishes asynchronously.
                            afd.close()
                            prepareAsync()
                            isLooping = true
                        }
                    }

                    // The timeout comes from the returned talk: a webRTCWaitingTimeoutInSec of 30
                    // gives 30_000.
                    telemedicineView.ringtoneThread = AndroidUtils.runDelayed(
                        CallTimeoutCallback(
                            telemedicineView,
                            t
                        ), t.webRTCWaitingTimeoutInSec * 1_000
                    )
                    telemedicineView.setStatus(5)
                }

                override fun onError(e: Exception) {
                    telemedicineView.addStatusEvent("REGISTER_OFFER_FAILED")
                    // onOfferRegistered is sent on failure as well, before the UI error.
                    telemedicineView.controlListener?.onOfferRegistered()
                    telemedicineView.controlListener?.onUiError(telemedicineView.createUiError(e))
                }
            }

            val offerListener = CallOfferHandler(call, currentChatUser, desc, callEventListener)
            // The event lists the talk's users and starts in CALLING with the talk's waiting time.
            // It records the current chat user as caller with one CALLING entry.
            val event = TelemedicineEvent()
            event.users = call.userIds
            event.chatTalkId = call.id
            event.globalStatus = "CALLING"
            event.callingTimerInSec = call.webRTCWaitingTimeoutInSec
            val userEvent = TelemedicineUserEvents()
            userEvent.user = currentChatUser
            userEvent.events.add(TelemedicineEvents().apply { status = "CALLING" })
            event.caller = userEvent

            event.save(onCompletion = CallEventHandler(offerListener))

            // Subscribed right away, without waiting for the event save to complete.
            telemedicineView.webRTCIceCandidates.onAll(
                IceCandidateCollector(
                    telemedicineView
                )
            )
        } else {
            telemedicineView.addStatusEvent("REGISTER_OFFER_FAILED")
            // The wrapped Exception carries no message.
            telemedicineView.controlListener?.onUiError(telemedicineView.createUiError(Exception()))
        }
    }
}
