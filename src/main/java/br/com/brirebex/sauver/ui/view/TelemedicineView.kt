/*
 * Runs one WebRTC video call for a chat room inside a custom FrameLayout, using the shared
 * ChatTalk record as the channel for offer, answer and call status. startCall sets up the
 * renderers, the factory, camera capture and the peer connection, and then either creates an offer
 * (caller) or answers the stored offer (callee). Room snapshots reach update() through the
 * ChatTalkTypeEvent observer: for the caller it applies the remote answer, and for both sides it
 * reacts to cancel, reject, no-answer and end statuses. The flags started, ready, cleanedUp and
 * peerClosed control teardown in onDetachedFromWindow, and chatTalk and isCaller must be set
 * before startCall runs.
 */
package br.com.brirebex.sauver.ui.view

import app.tasks.FirestoreModel
import app.data.callbacks.ItemCallback
import app.prefs.PreferenceManager
import app.util.AndroidUtils
import app.auth.callback.ActionCallback
import app.telemedicine.callback.control.CallControlListener
import app.presenter.AnswerSdpObserver
import app.presenter.CallWaitingTimeout
import app.presenter.IdleSdpObserver
import app.presenter.OfferSdpObserver
import app.presenter.PeerConnectionEvents
import app.presenter.SilentSdpObserver
import app.doctor.permission.IceCandidateDeleter
import app.session.ChatNotificationManager
import app.observers.ChatTalkTypeEvent
import app.core.ui.main.receiver.HeadsetPlugReceiver
import app.preference.access.getPreferenceManager
import app.preference.access.handleUiErrorDefault
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaPlayer
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.exceptions.UIErrorException
import br.com.brirebex.sauver.model.firebase.ChatTalkTypeObserver
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.model.firebase.firestore.TelemedicineEvent
import br.com.brirebex.sauver.model.firebase.firestore.TelemedicineEvents
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.model.firebase.firestore.WebRTCIceCandidate
import br.com.brirebex.sauver.ui.view.chat.ChatAlertTalksView
import br.com.velrorex.myutils.view.TextViewPlus
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.Observable
import java.util.Observer
import java.util.concurrent.Executors
import org.webrtc.AudioTrack
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RendererCommon
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoCapturer
import org.webrtc.VideoTrack

class TelemedicineView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), ActionCallback, Observer {

    /**
     * Lets cleanUpCall run only once, though update() branches and onDetachedFromWindow may each
     * call it.
     */
    var cleanedUp = false

    /**
     * When false, onDetachedFromWindow skips the event write and every release step, rootEglBase
     * included.
     */
    var started = false
    /**
     * Set by startCall once a user is found, before any media is built; gates peer close, receiver
     * removal and media disposal on detach.
     */
    var ready = false
    var ringing = false
    /**
     * stopRingtone interrupts it, and so does update() once the remote answer arrives.
     */
    var ringtoneThread: Thread? = null
    /**
     * Holds the CallWaitingTimeout started after the answer is applied; a cancel status interrupts
     * it.
     */
    var timeoutThread: Thread? = null

    /**
     * Set by either end status; together with stopped it makes update() ignore every later status.
     */
    var callEnded = false
    /**
     * Keeps peerConnection.close from running twice.
     */
    var peerClosed = false
    var stopped = false
    var connected = false
    /**
     * Set on the first cancel status, so the status event is written once and later cancel
     * snapshots take the default error path.
     */
    var cancelHandled = false
    var connectionFailed = false
    /**
     * One EGL context shared by both renderers and the video encoder and decoder factories;
     * released on detach only when started is true.
     */
    val rootEglBase: EglBase = EglBase.create()
    lateinit var peerConnectionFactory: PeerConnectionFactory
    var audioEnabled = true
        private set
    var videoEnabled = true
        private set
    /**
     * True lets the remote renderer fill the parent; false gives it half the view height.
     */
    var surfaceCrop = true
        private set
    /**
     * Gets this view as its ActionCallback, so onSuccess and onFailure below switch the
     * speakerphone on and off.
     */
    val headsetReceiver = HeadsetPlugReceiver(this)
    /**
     * Mirrors the speakerphone state, so onSuccess and onFailure act only on a real change.
     */
    var speakerOn = true
    lateinit var localVideoTrack: VideoTrack
    lateinit var localAudioTrack: AudioTrack
    lateinit var videoCapturer: VideoCapturer
    var surfaceTextureHelper: SurfaceTextureHelper? = null
    /**
     * Bound in startCall to the other side's candidate collection; its listener registrations are
     * removed on detach.
     */
    lateinit var webRTCIceCandidates: WebRTCIceCandidate
    lateinit var telemedicineEvent: TelemedicineEvent
    lateinit var chatTalk: ChatTalk
    lateinit var peerConnection: PeerConnection
    lateinit var audioManager: AudioManager
    lateinit var user: User
    var ringtonePlayer: MediaPlayer? = null
    var fragment: Fragment? = null
    var controlListener: CallControlListener? = null
    /**
     * Chooses offer or answer in startCall, which collection names apply, and which half of
     * telemedicineEvent gets written.
     */
    var isCaller = true
    lateinit var sfrLocalVideo: SurfaceViewRenderer
    lateinit var sfrRemoteVideo: SurfaceViewRenderer
    lateinit var fabEndCall: FloatingActionButton
    lateinit var fabMute: FloatingActionButton
    lateinit var fabVideo: FloatingActionButton
    lateinit var btnSwitchCamera: ImageView
    lateinit var btnSurfaceCrop: ImageView
    lateinit var btnChat: ChatAlertTalksView
    lateinit var txtStatus: TextViewPlus

    companion object {
        /**
         * Camera and microphone permissions, matching the capture and audio track that startCall
         * creates.
         */
        @JvmField
        val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        private val executor = Executors.newSingleThreadExecutor()
    }

    /**
     * Inflates the call layout and binds its views. The context must be an Activity, or the cast
     * below throws ClassCastException.
     */
    init {
        inflate(context, R.layout.custom_telemedicine, this)
        sfrLocalVideo = findViewById(R.id.custom_telemedicine_local)
        sfrRemoteVideo = findViewById(R.id.custom_telemedicine_remote)
        fabEndCall = findViewById(R.id.custom_telemedicine_end_call)
        fabMute = findViewById(R.id.custom_telemedicine_mute)
        fabVideo = findViewById(R.id.custom_telemedicine_video)
        btnSwitchCamera = findViewById(R.id.custom_telemedicine_switch_camera)
        btnSurfaceCrop = findViewById(R.id.custom_telemedicine_surface_crop)
        btnChat = findViewById(R.id.custom_telemedicine_chat)
        txtStatus = findViewById(R.id.custom_telemedicine_status)

        // All six buttons share one listener class and are told apart by the index 0 to 5.
        fabEndCall.setOnClickListener(TelemedicineClickListener(0, this))
        fabMute.setOnClickListener(TelemedicineClickListener(1, this))
        fabVideo.setOnClickListener(TelemedicineClickListener(2, this))
        btnSwitchCamera.setOnClickListener(TelemedicineClickListener(3, this))
        btnSurfaceCrop.setOnClickListener(TelemedicineClickListener(4, this))
        btnChat.setOnClickListener(TelemedicineClickListener(5, this))

        audioManager = (context as Activity).getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * Turns a stored candidate into a WebRTC IceCandidate; it needs peerConnection to be
     * initialized, or the lateinit access throws.
     */
    fun addIceCandidate(candidate: WebRTCIceCandidate) {
        peerConnection.addIceCandidate(IceCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp))
    }

    /**
     * Updates the mute icon and the local audio track together. It works only after startCall has
     * created localAudioTrack.
     */
    fun setAudioEnabled(audioEnabled: Boolean) {
        this.audioEnabled = audioEnabled
        fabMute.setImageResource(if (this.audioEnabled) R.drawable.icon_mic_on else R.drawable.icon_mic_off)
        localAudioTrack.setEnabled(this.audioEnabled)
    }

    /**
     * Takes the height from the current layout: with a height of 1920 px and crop off, the remote
     * renderer gets 960 px and is centered.
     */
    fun setSurfaceCrop(surfaceCrop: Boolean) {
        this.surfaceCrop = surfaceCrop
        btnSurfaceCrop.setImageResource(if (this.surfaceCrop) R.drawable.icon_surface_crop else R.drawable.icon_surface_expand)
        val sfrLayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            if (this.surfaceCrop) RelativeLayout.LayoutParams.MATCH_PARENT else height / 2
        )
        sfrLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        sfrRemoteVideo.setLayoutParams(sfrLayoutParams)
    }

    /**
     * Keeps the video icon and the local video track in step; localVideoTrack must exist, which
     * requires a camera at startCall.
     */
    fun setVideoEnabled(videoEnabled: Boolean) {
        this.videoEnabled = videoEnabled
        fabVideo.setImageResource(if (this.videoEnabled) R.drawable.icon_video_on else R.drawable.icon_video_off)
        localVideoTrack.setEnabled(this.videoEnabled)
    }

    /**
     * Turns on the speakerphone in communication mode. Since speakerOn starts true, the call at
     * the end of startCall changes nothing unless onFailure ran first.
     */
    override fun onSuccess() {
        if (!speakerOn) {
            speakerOn = true
            audioManager.isSpeakerphoneOn = true
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        }
    }

    /**
     * Moves audio off the speakerphone and keeps communication mode; repeated calls do nothing
     * while speakerOn is false.
     */
    override fun onFailure() {
        if (speakerOn) {
            speakerOn = false
            audioManager.isSpeakerphoneOn = false
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        }
    }

    /**
     * Clears the room's signaling state so no stale offer or answer is left behind. The four
     * fields are written under the names given, and both sides' candidate collections are deleted
     * whatever this side's role.
     */
    fun cleanUpCall() {
        if (cleanedUp) {
            return
        }
        cleanedUp = true
        chatTalk.webRTCOffer = null
        chatTalk.webRTCAnswer = null
        // Must run before the next line; in the other order the last event id would be stored as
        // null.
        chatTalk.lastTelemedicineCallEventId = chatTalk.telemedicineCallEventId
        chatTalk.telemedicineCallEventId = null
        chatTalk.updateFieldValue("roomOffer", "roomAnswer", "telemedicineCallEventId", "lastTelemedicineCallEventId")
        WebRTCIceCandidate().apply {
            params = arrayOf(chatTalk.id, "callerCandidates")
            all(IceCandidateDeleter())
        }
        WebRTCIceCandidate().apply {
            params = arrayOf(chatTalk.id, "calleeCandidates")
            all(IceCandidateDeleter())
        }
    }

    /**
     * startCall can return or fail before it assigns peerConnection, so both ready and the
     * initialized check are needed before closing.
     */
    fun closePeerConnection() {
        if (!peerClosed && ready && ::peerConnection.isInitialized) {
            peerClosed = true
            peerConnection.close()
        }
    }

    /**
     * Offer and answer both ask to receive audio and video from the remote side.
     */
    fun createMediaConstraints(): MediaConstraints {
        return MediaConstraints().apply {
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"))
        }
    }

    /**
     * Every call-setup failure here maps to the same default message, with the cause attached when
     * one exists.
     */
    fun createUiError(exception: Exception?): UIErrorException {
        return UIErrorException(origin = exception, content = context.getString(R.string.custom_telemedicine_error_default))
    }

    // Name of the candidates collection for this side, or for the other side when the flag is set
    fun candidatesCollection(callee: Boolean): String {
        // Traced: a caller asking for the other side gets "calleeCandidates", and for itself
        // "callerCandidates"; a callee gets the reverse.
        return if (if (callee) !isCaller else isCaller) {
            "callerCandidates"
        } else {
            "calleeCandidates"
        }
    }

    fun startCall() {
        // Registered before the user check, so update() receives snapshots even if setup stops
        // early; onDetachedFromWindow removes it.
        ChatTalkTypeEvent.getInstance().addObserver(this)
        val currUser = getPreferenceManager(PreferenceManager.getInstance()).user
        // Without a stored user the call reports an error and returns with ready still false, so
        // detach skips the media release.
        if (currUser == null) {
            controlListener?.onUiError(createUiError(null))
            return
        }
        user = currUser
        ready = true
        // Points at the other side's collection, the one whose candidates this side needs.
        webRTCIceCandidates = WebRTCIceCandidate().apply {
            params = arrayOf(chatTalk.id, candidatesCollection(true))
        }
        // Status 0 falls to the default "waiting" text.
        setStatus(0)
        sfrLocalVideo.init(rootEglBase.eglBaseContext, null)
        sfrLocalVideo.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        // The local preview is drawn above the remote video and mirrored like a selfie view.
        sfrLocalVideo.setZOrderMediaOverlay(true)
        sfrLocalVideo.setEnableHardwareScaler(true)
        sfrLocalVideo.setMirror(true)
        sfrRemoteVideo.init(rootEglBase.eglBaseContext, null)
        sfrRemoteVideo.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
        sfrRemoteVideo.setEnableHardwareScaler(false)
        sfrRemoteVideo.setMirror(false)
        // Process-wide WebRTC initialization; it must come before the factory is built.
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(context)
                .setEnableInternalTracer(true)
                .setFieldTrials("WebRTC-H264HighProfile/Enabled/")
                .createInitializationOptions()
        )
        // Both codec factories share rootEglBase, so video can be encoded and decoded with
        // hardware support.
        peerConnectionFactory = PeerConnectionFactory.builder()
            .setOptions(PeerConnectionFactory.Options())
            .setVideoDecoderFactory(DefaultVideoDecoderFactory(rootEglBase.eglBaseContext))
            .setVideoEncoderFactory(
                DefaultVideoEncoderFactory(
                    rootEglBase.eglBaseContext,
                    true,
                    true
                )
            )
            .createPeerConnectionFactory()
        // Camera1 is the fallback when Camera2 is unsupported; its argument asks for capture to a
        // texture.
        val enumerator: CameraEnumerator = if (Camera2Enumerator.isSupported(context)) {
            Camera2Enumerator(context)
        } else {
            Camera1Enumerator(true)
        }
        // Prefer a front-facing camera and fall back to any other one
        var capturer: CameraVideoCapturer? = null
        for (deviceName in enumerator.deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                capturer = enumerator.createCapturer(deviceName, null)
                if (capturer != null) {
                    break
                }
            }
        }
        if (capturer == null) {
            for (deviceName in enumerator.deviceNames) {
                if (!enumerator.isFrontFacing(deviceName)) {
                    capturer = enumerator.createCapturer(deviceName, null)
                    if (capturer != null) {
                        break
                    }
                }
            }
        }
        // With no usable camera none of the tracks or the peer connection are built, and only an
        // error is reported.
        if (capturer != null) {
            videoCapturer = capturer
            val videoSource = peerConnectionFactory.createVideoSource(false)
            val surfaceTextureHelper = SurfaceTextureHelper.create(Thread.currentThread().name, rootEglBase.eglBaseContext)
            this.surfaceTextureHelper = surfaceTextureHelper
            videoCapturer.initialize(surfaceTextureHelper, sfrLocalVideo.context, videoSource.capturerObserver)
            // Requests 1280x720 at 30 fps; the camera may deliver the nearest format it supports.
            videoCapturer.startCapture(1280, 720, 30)
            // Track ids carry the user id, so each participant's ids differ.
            localVideoTrack = peerConnectionFactory.createVideoTrack("video_" + user.id, videoSource)
            localVideoTrack.addSink(sfrLocalVideo)
            // Public Google STUN servers used only for address discovery; no TURN relay is set up.
            val peerIceServers = arrayListOf(
                PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer(),
                PeerConnection.IceServer.builder("stun:stun1.l.google.com:19302").createIceServer(),
                PeerConnection.IceServer.builder("stun:stun2.l.google.com:19302").createIceServer()
            )
            // Candidates are UDP only, all media shares one transport with RTCP muxed, gathering
            // continues through the call, and DTLS-SRTP uses ECDSA keys.
            val rtcConfig = PeerConnection.RTCConfiguration(peerIceServers).apply {
                tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED
                bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
                rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
                continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
                enableCpuOveruseDetection = true
                enableDtlsSrtp = true
                keyType = PeerConnection.KeyType.ECDSA
            }
            val peerConnectionObserver = PeerConnectionEvents(this)
            val nullPeerConnection = peerConnectionFactory.createPeerConnection(rtcConfig, peerConnectionObserver)
            if (nullPeerConnection != null) {
                peerConnection = nullPeerConnection
                val mediaConstraints = MediaConstraints()
                val audioSource = peerConnectionFactory.createAudioSource(mediaConstraints)
                localAudioTrack = peerConnectionFactory.createAudioTrack("audio_" + user.id, audioSource)
                peerConnection.addTrack(localAudioTrack)
                peerConnection.setAudioRecording(true)
                peerConnection.setAudioPlayout(true)
                val mediaStream = peerConnectionFactory.createLocalMediaStream(user.id)
                mediaStream.addTrack(localAudioTrack)
                mediaStream.addTrack(localVideoTrack)
                peerConnection.addStream(mediaStream)
                // The caller starts with an offer, and the callee answers the offer already stored
                // in the room.
                if (isCaller) {
                    peerConnection.createOffer(OfferSdpObserver(this), createMediaConstraints())
                } else {
                    // The stored offer becomes the remote description before the answer is
                    // created; if there is none, the default UI error handler runs instead.
                    chatTalk.webRTCOffer?.let {
                        peerConnection.setRemoteDescription(
                            IdleSdpObserver(),
                            SessionDescription(SessionDescription.Type.OFFER, it.sdp)
                        )
                        peerConnection.createAnswer(AnswerSdpObserver(this), createMediaConstraints())
                    } ?: controlListener?.also { handleUiErrorDefault(it) }
                }
            } else {
                controlListener?.onUiError(createUiError(null))
            }
        } else {
            controlListener?.onUiError(createUiError(null))
        }
        onSuccess()
        // From here on, headset plug broadcasts go to headsetReceiver; it is unregistered on
        // detach only when ready is true.
        context.registerReceiver(headsetReceiver, IntentFilter("android.intent.action.HEADSET_PLUG"))
    }

    /**
     * Codes 1 to 6 map to fixed texts and any other value shows "waiting". The text is posted to
     * the UI thread, so WebRTC callback threads can call this.
     */
    fun setStatus(status: Int) {
        val strStatus = when (status) {
            1 -> context.getString(R.string.custom_telemedicine_status_connected)
            2 -> context.getString(R.string.custom_telemedicine_status_disconnected)
            3 -> context.getString(R.string.custom_telemedicine_status_failed)
            4 -> context.getString(R.string.custom_telemedicine_status_finish)
            5 -> context.getString(R.string.custom_telemedicine_status_calling)
            6 -> context.getString(R.string.custom_telemedicine_status_waiting_connection)
            else -> context.getString(R.string.custom_telemedicine_status_waiting)
        }
        (context as Activity).runOnUiThread(object : Runnable {
            override fun run() {
                txtStatus.text = strStatus
            }
        })
    }

    /**
     * Interrupts the ringtone thread, stops the player if it is playing, and releases it;
     * exceptions are swallowed so teardown can go on.
     */
    fun stopRingtone() {
        ringtoneThread?.interrupt()
        try {
            ringtonePlayer?.apply {
                if (isPlaying) {
                    stop()
                }
                release()
            }
            ringtonePlayer = null
        } catch (ex: Exception) {
            // ignore
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Chat notifications stay paused while the call view is on screen.
        ChatNotificationManager.getInstance().paused = true
    }

    /**
     * Teardown order: resume notifications, stop observing, stop the ringtone and clear signaling,
     * then release only what started and ready show was built.
     */
    override fun onDetachedFromWindow() {
        ChatNotificationManager.getInstance().paused = false
        ChatTalkTypeEvent.getInstance().deleteObserver(this)
        stopRingtone()
        cleanUpCall()
        if (started) {
            // Writes this side's half of the event record, caller or callee, when the view goes
            // away.
            telemedicineEvent.updateFieldValue(if (isCaller) "caller" else "callee")
            if (ready) {
                webRTCIceCandidates.removeAllListenerRegistrations()
                closePeerConnection()
                context.unregisterReceiver(headsetReceiver)
                audioManager.isSpeakerphoneOn = true
                audioManager.mode = AudioManager.MODE_NORMAL
                // Exceptions from stopping the capture are ignored so the rest of the disposal
                // still runs.
                try {
                    videoCapturer.stopCapture()
                } catch (ex: Exception) {
                    // ignore
                }
                if (::videoCapturer.isInitialized) {
                    videoCapturer.dispose()
                }
                surfaceTextureHelper?.dispose()
                peerConnectionFactory.dispose()
                sfrLocalVideo.release()
                sfrRemoteVideo.release()
            }
            // Released whenever started is true, even when startCall stopped before media setup.
            rootEglBase.release()
        }
        super.onDetachedFromWindow()
    }

    /**
     * Adds a status entry to this side's events list and writes it with the update timestamps. On
     * success the stored event is replaced with the returned item, and errors are ignored. If that
     * side or its events list is null, nothing is added but the write still goes out.
     */
    fun addStatusEvent(status: String) {
        val callback = object : ItemCallback<TelemedicineEvent> {
            override fun onSuccess(item: TelemedicineEvent) {
                telemedicineEvent = item as TelemedicineEvent
            }

            override fun onError(ex: Exception) {
            }
        }
        if (isCaller) {
            telemedicineEvent.caller?.events?.add(TelemedicineEvents().apply {
                this.status = status
            })
            telemedicineEvent.updateFieldValue(
                "caller.events",
                "caller.updatedAt",
                "updatedAt",
                "updatedBy",
                onCompletion = callback
            )
        } else {
            telemedicineEvent.callee?.events?.add(TelemedicineEvents().apply {
                this.status = status
            })
            telemedicineEvent.updateFieldValue(
                "callee.events",
                "callee.updatedAt",
                "updatedAt",
                "updatedBy",
                onCompletion = callback
            )
        }
    }

    override fun update(observable: Observable?, arg: Any?) {
        if (observable is ChatTalkTypeEvent && arg is ChatTalkTypeObserver) {
            val roomChatTalk = arg.chatTalk ?: return
            // Snapshots of other rooms are ignored; a matching one replaces the local chatTalk
            // before any checks.
            if (roomChatTalk.id == chatTalk.id) {
                chatTalk = roomChatTalk
                // A call that failed to set up its media (no camera) has no peer connection to answer.
                if (isCaller && ::peerConnection.isInitialized) {
                    // Applies the answer only once: after setRemoteDescription succeeds,
                    // remoteDescription is non-null and later snapshots skip this block.
                    if (peerConnection.remoteDescription == null && chatTalk.webRTCOffer != null && chatTalk.webRTCAnswer != null) {
                        ringtoneThread?.interrupt()
                        addStatusEvent("WAITING_CONNECTION")
                        setStatus(6)
                        peerConnection.setRemoteDescription(
                            SilentSdpObserver(),
                            SessionDescription(
                                SessionDescription.Type.ANSWER,
                                chatTalk.webRTCAnswer!!.sdp
                            )
                        )
                        // Gives the connection 15000 ms (15 s) to come up, counted from the moment
                        // the answer is applied.
                        timeoutThread = AndroidUtils.startDelayed(CallWaitingTimeout(this, chatTalk), 15000L)
                        controlListener?.onCallStopped()
                    }
                }
                // After an end status or a stop, later snapshots may still refresh chatTalk, but
                // they trigger no more actions.
                if (!callEnded && !stopped) {
                    when (chatTalk.webRTCStatus) {
                        "CANCELED_BY_DOCTOR",
                        "CANCELED_BY_PATIENT" -> {
                            // Either party's cancel ends the wait timer, clears signaling and
                            // silences the ringtone.
                            timeoutThread?.interrupt()
                            cleanUpCall()
                            stopRingtone()
                            if (cancelHandled) {
                                controlListener?.also { handleUiErrorDefault(it) }
                            } else {
                                controlListener?.onCallRejected()
                            }
                            // The status event is recorded only once; setting cancelHandled also
                            // sends later cancel snapshots down the handleUiErrorDefault branch.
                            if (!cancelHandled) {
                                cancelHandled = true
                                addStatusEvent(chatTalk.webRTCStatus!!)
                            }
                        }
                        "NOTANSWER" -> {
                            // For the callee a missed call just dismisses the screen; the caller
                            // gets the default error handling.
                            cleanUpCall()
                            stopRingtone()
                            if (!isCaller) {
                                controlListener?.onCallDismissed()
                            } else {
                                controlListener?.also { handleUiErrorDefault(it) }
                            }
                        }
                        "REJECTED" -> {
                            // The REJECTED event is written before the ringtone stops; caller and
                            // callee then get different callbacks.
                            cleanUpCall()
                            addStatusEvent("REJECTED")
                            stopRingtone()
                            if (isCaller) {
                                controlListener?.onCallStarted()
                            } else {
                                controlListener?.onCallDismissed()
                            }
                        }
                        "ENDBYDOCTOR" -> {
                            // Set first so that later snapshots, including the one caused by
                            // cleanUpCall's own write, are ignored.
                            callEnded = true
                            addStatusEvent("ENDBYDOCTOR")
                            cleanUpCall()
                            controlListener?.onCallReady()
                        }
                        "ENDBYPATIENT" -> {
                            // Same sequence as a doctor-ended call, recording ENDBYPATIENT
                            // instead.
                            callEnded = true
                            addStatusEvent("ENDBYPATIENT")
                            cleanUpCall()
                            controlListener?.onCallReady()
                        }
                    }
                }
            }
        }
    }
}
