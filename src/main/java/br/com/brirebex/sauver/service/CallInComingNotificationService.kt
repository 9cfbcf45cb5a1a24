/*
 * Runs an incoming-call flow as a started Android service. Start intents and ChatTalkEvent updates
 * are turned into messages for a handler on a background HandlerThread. That handler shows the
 * call, starts a ringtone and a timeout, and handles accept, reject and no answer. Fields such as
 * notification, telemedicineEvent, ringtonePlayer and ringTimeoutThread are shared between
 * main-thread callbacks and that handler thread. onCreate must build the handler before anything
 * is posted. terminate() ends every path by queuing player cleanup and a FINISH broadcast and then
 * stopping the service.
 */
package br.com.brirebex.sauver.service

import android.app.Service
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Process

import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.model.firebase.firestore.TelemedicineEvent
import br.com.brirebex.sauver.model.firebase.firestore.TelemedicineEvents
import br.com.brirebex.sauver.model.notification.CallInComingNotification
import br.com.brirebex.sauver.ui.activity.telemedicine.TelemedicineInComingActivity
import br.com.brirebex.sauver.ui.activity.telemedicine.TelemedicineOnCallActivityTelemedicine

import app.doctor.permission.CallStartHandler
import app.doctor.permission.ChatUserLookup
import app.doctor.permission.TelemedicineEventReceiver
import app.session.ChatNotificationManager
import app.observers.ChatTalkEvent
import app.photo.ActivityTracker
import app.photo.PlayerCompletionListener
import app.photo.PlayerPreparedListener
import app.util.AndroidUtils
import app.notification.CallNotificationTask

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson

import java.util.Observable
import java.util.Observer

@Suppress("PrivatePropertyName")
class CallInComingNotificationService : Service(), Observer {

    /**
     * With START_NOT_STICKY, a killed service is not recreated until a new start intent arrives.
     */
    private val START_COMMAND_RESULT: Int = START_NOT_STICKY
    private val THREAD_NAME: String = "ServiceActionsArguments"

    private val gson = Gson()

    companion object {
        const val defaultArg: Int = 0

        // Message codes handled by ServiceHandler
        private const val CALL_START = 1
        private const val FOREGROUND_START = 2
        private const val CALL_ACCEPT = 3
        private const val CALL_REJECT = 4
        private const val RINGTONE_START = 5
        private const val STOP_PLAYER = 6
        private const val NOT_ANSWER = 7
        private const val TIMEOUT = 8
        private const val FINISH = 9

        fun postMessage(
            service: CallInComingNotificationService,
            what: Int,
            arg1: Int = defaultArg,
            obj: Any? = null
        ) {
            // handler is null until onCreate builds it, so the safe-call chain drops any earlier
            // message silently. The action code goes into arg1 and the caller's arg1 into arg2,
            // because handleMessage dispatches on msg.arg1; Message.what is left unset.
            service.handler?.obtainMessage()?.apply {
                this.arg1 = what
                this.arg2 = arg1
                this.obj = obj
                service.handler?.sendMessage(this)
            }
        }
    }

    var notification: CallInComingNotification? = null
    var telemedicineEvent: TelemedicineEvent? = null
    var ringtonePlayer: MediaPlayer? = null
    /**
     * Holds the delayed thread returned by AndroidUtils.runDelayed; a non-null value stops TIMEOUT
     * from scheduling a second one.
     */
    var ringTimeoutThread: Thread? = null
    var isStarted = false
    var isStopping = false

    /**
     * This value is replaced by the last talk's webRTCWaitingTimeoutInSec in handleStart; TIMEOUT
     * waits 1000 times this many milliseconds, so the default 45 gives 45000 ms.
     */
    var waitingTimeoutSec: Long = 45L

    /**
     * STOP_PLAYER and FINISH are only queued here. stopSelf leads to onDestroy, whose quitSafely
     * still delivers messages already due, so the player is released and FINISH is broadcast even
     * though the service is stopping.
     */
    private fun terminate() {
        ringTimeoutThread?.interrupt()
        postMessage(this, STOP_PLAYER)
        postMessage(this, FINISH)
        isStarted = false
        isStopping = true
        stopForeground(true)
        stopSelf()
    }

    /**
     * Below Android Q the incoming-call activity is launched directly with the talk as JSON. On O
     * and later, a call not started from FCM gets its notification prepared. It is used for
     * startForeground with id 1000 only while authReady is false.
     */
    private fun showIncomingCall(chatTalk: ChatTalk, fromFCM: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Intent(
                this,
                TelemedicineInComingActivity::class.java
            ).apply {
                putExtra("CHAT_TALK", Gson().toJson(chatTalk)).also {
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivity(this)
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !fromFCM) {
            notification?.apply {
                val notificationPrepare = prepareNotification(this@CallInComingNotificationService, chatTalk)
                if (notificationPrepare == null) {
                    // apply is inline, so this return leaves showIncomingCall itself, and TIMEOUT
                    // and RINGTONE_START are never posted for a notification that could not be
                    // prepared.
                    terminate()
                    return
                } else {
                    if (!Application.Companion.instance.authReady) {
                        startForeground(1000, notificationPrepare)
                    }
                }
            }
        }
        // TIMEOUT is queued before RINGTONE_START, so the timeout timer is scheduled before the
        // ringtone player is built.
        postMessage(this@CallInComingNotificationService, TIMEOUT, obj = chatTalk)
        postMessage(this@CallInComingNotificationService, RINGTONE_START, obj = chatTalk)
    }

    private fun updateCallStatus(chatTalk: ChatTalk, status: String) {
        // With no cached event, a TelemedicineEvent is fetched by the talk's event id, or by the
        // id of a freshly built event when the talk has none. The receiver stores whatever it gets
        // in telemedicineEvent, so later calls take the update branch instead.
        val tempTelemedicineEvent = telemedicineEvent
        if (tempTelemedicineEvent == null) {
            val user = ChatUserLookup.findCurrentChatUser(chatTalk)
            val callback = object : TelemedicineEventReceiver {
                override fun onEvent(event: TelemedicineEvent) {
                    telemedicineEvent = event
                }
                override fun onError(e: Exception) {}
            }
            val eventId = chatTalk.telemedicineCallEventId ?: TelemedicineEvent().id
            TelemedicineEvent().apply {
                this.id = eventId
                this.get(CallStartHandler(chatTalk, user, status, callback))
            }
        } else {
            // If callee or its events list is null nothing is appended, but the four fields are
            // still written.
            tempTelemedicineEvent.callee?.events?.add(
                TelemedicineEvents().apply {
                    this.status = status
                }
            )
            val updateFields = arrayOf(
                "callee.events",
                "callee.updatedAt",
                "updatedAt",
                "updatedBy",
            )
            tempTelemedicineEvent.updateFieldValue(updateFields, null)
        }
    }

    // Message Handler for Actions
    private var handler: ServiceHandler? = null

    /**
     * Messages run one at a time on the background looper, so the player and timeout state changed
     * here is never touched by two handler messages at once.
     */
    private inner class ServiceHandler(looper: Looper) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            when (msg.arg1) {
                CALL_START -> {
                    showIncomingCall(chatTalk = msg.obj as ChatTalk, false)
                }
                FOREGROUND_START -> {
                    showIncomingCall(chatTalk = msg.obj as ChatTalk, true)
                }
                CALL_ACCEPT -> {
                    val chatTalk = msg.obj as ChatTalk
                    broadcastAction("CALL_ACCEPT")
                    updateCallStatus(chatTalk, "ACCEPTED")
                    // The event is read right after updateCallStatus; if the lookup has not filled
                    // telemedicineEvent yet, the on-call activity gets no TELEMEDICINE_EVENT
                    // extra.
                    val event = telemedicineEvent
                    val json = Gson()
                    Intent(this@CallInComingNotificationService, TelemedicineOnCallActivityTelemedicine::class.java).apply {
                        putExtra("CHAT_TALK", json.toJson(chatTalk))
                        if (event != null) {
                            putExtra("TELEMEDICINE_EVENT", json.toJson(event))
                        }
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }.also {
                        startActivity(it)
                        this@CallInComingNotificationService.terminate()
                    }
                }
                CALL_REJECT -> {
                    val chatTalk = msg.obj as ChatTalk
                    broadcastAction("CALL_REJECT")
                    chatTalk.telemedicineReject()
                    updateCallStatus(chatTalk, "REJECTED")
                    this@CallInComingNotificationService.terminate()
                }
                TIMEOUT -> {
                    val chatTalk = msg.obj as ChatTalk
                    // Repeated CALL_START or FOREGROUND_START messages, for example from update(),
                    // reach here again; the null check keeps a single timeout per service run.
                    if (ringTimeoutThread == null) {
                        val timeoutThread =
                            CallNotificationTask(
                                this@CallInComingNotificationService,
                                chatTalk,
                            )
                        ringTimeoutThread = AndroidUtils.runDelayed(timeoutThread, 1000 * waitingTimeoutSec)
                    }
                }
                NOT_ANSWER -> {
                    val chatTalk = msg.obj as ChatTalk
                    broadcastAction("NOT_ANSWER")
                    chatTalk.telemedicineNotAnswer()
                    this@CallInComingNotificationService.terminate()
                }
                RINGTONE_START -> {
                    val chatTalk = msg.obj as ChatTalk
                    // The null check keeps one player per run. RINGING_CALL is recorded whenever
                    // no player exists yet, even if the raw resource cannot be opened.
                    if (ringtonePlayer == null) {
                        updateCallStatus(chatTalk, "RINGING_CALL")
                        val fileD: AssetFileDescriptor? = resources.openRawResourceFd(R.raw.in_coming)
                        if (fileD != null) {
                            val new = MediaPlayer().apply {
                                setOnPreparedListener(PlayerPreparedListener(this))
                                setOnCompletionListener(PlayerCompletionListener(this))
                                reset()
                                // startOffset and declaredLength select the ringtone's bytes
                                // inside the package file. The descriptor is closed once
                                // setDataSource returns.
                                setDataSource(fileD.fileDescriptor, fileD.startOffset, fileD.declaredLength)
                                fileD.close()
                                // Preparation finishes asynchronously and is handed to
                                // PlayerPreparedListener; isLooping is set afterwards on the same
                                // player.
                                prepareAsync()
                                isLooping = true
                            }
                            ringtonePlayer = new
                        }
                    }
                }
                STOP_PLAYER -> {
                    // The player is stopped only when it is playing, but it is released and the
                    // reference is cleared in every case.
                    ringtonePlayer?.let {
                        if (it.isPlaying) {
                            it.stop()
                        }
                        it.release()
                    }
                    ringtonePlayer = null
                }
                FINISH -> {
                    broadcastAction("FINISH")
                }
                else -> {
                    // do nothing
                }
            }
        }
    }

    /**
     * The broadcast carries only an action string and goes through LocalBroadcastManager, so only
     * receivers registered in this process get it.
     */
    private fun broadcastAction(action: String) {
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(
                Intent().apply {
                    this.action = action
                }
            )
    }

    /**
     * The handler thread is started before anything else, because showIncomingCall below posts
     * messages that would be dropped while handler is null.
     */
    override fun onCreate() {
        // Start up the thread running the service. A separate thread with its own Looper
        // is used because the service normally runs in the process's main
        // thread, which we don't want to block.
        HandlerThread(THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND).apply {
            start()
            val serviceLooper: Looper = looper
            handler = ServiceHandler(serviceLooper)
        }

        // When the app has activities but none is resumed, the service only registers as an
        // observer. Otherwise it also shows the last known talk at once through a freshly built
        // notification. In both cases the registration is keyed by hashCode(), and onDestroy
        // removes it with the same key.
        if (ActivityTracker.instance.activityCount > 0 && !ActivityTracker.isResumed) {
            ChatNotificationManager.getInstance().addObserver(hashCode())
        } else {
            ChatNotificationManager.getInstance().lastTalk?.let {
                notification = CallInComingNotification(this@CallInComingNotificationService, mutableMapOf())
                    .also { notification ->
                        notification.chatTalkInNotification(it)
                    }
                showIncomingCall(it, false)
            }
            ChatNotificationManager.getInstance().addObserver(hashCode())
        }
    }

    override fun onDestroy() {
        ChatTalkEvent.getInstance().deleteObserver(this)
        ChatNotificationManager.getInstance().removeObserver(hashCode())
        notification = null
        // quitSafely lets already-due messages such as STOP_PLAYER and FINISH run before the
        // looper ends, then the background thread exits.
        handler?.looper?.quitSafely()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * isStarted makes repeated start intents for a running call no-ops. The notification is parsed
     * from its JSON extra; a missing extra gives null from Gson.
     */
    private fun handleStart(intent: Intent, fromFCM: Boolean) {
        if (isStarted) {
            return
        }
        isStopping = false
        notification = gson.fromJson(
            intent.getStringExtra("CALL_IN_COMING_NOTIFICATION"),
            CallInComingNotification::class.java
        )
        // While the manager is paused nothing is posted and isStarted stays false.
        if (!ChatNotificationManager.getInstance().paused) {
            // isStarted is set before any message is posted. A second start command arriving while
            // this run is active returns early instead of showing the call twice.
            isStarted = true
            ChatTalkEvent.getInstance().addObserver(this@CallInComingNotificationService)
            notification?.chatTalk?.let {
                ChatNotificationManager.getInstance().updateLastTalk(it)
            }
            ChatNotificationManager.getInstance().lastTalk?.let {
                // The talk stored in the manager, not the intent's talk, drives the timeout and
                // the call start, so a talk saved earlier is used when the intent carried none.
                waitingTimeoutSec = it.webRTCWaitingTimeoutInSec
                if (fromFCM) {
                    postMessage(
                        this@CallInComingNotificationService,
                        FOREGROUND_START,
                        obj = it
                    )
                } else {
                    postMessage(
                        this@CallInComingNotificationService,
                        CALL_START,
                        obj = it
                    )
                }
            }
        }
    }

    // Main Service Commands
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Null intents and unknown actions fall through, and only the START_NOT_STICKY result is
        // returned.
        when (intent?.action) {
            "CALL_IN_COMING_START" -> handleStart(intent, false)
            "CALL_IN_COMING_START_FOREGROUND" -> handleStart(intent, true)
            "CALL_ACCEPT" -> {
                // A missing CHAT_TALK extra parses to null, and then no accept message is posted.
                val chatTalk = gson.fromJson(intent.getStringExtra("CHAT_TALK"), ChatTalk::class.java)
                chatTalk?.let {
                    postMessage(this, CALL_ACCEPT, obj = it)
                }
            }
            "CALL_REJECT" -> {
                val chatTalk = gson.fromJson(intent.getStringExtra("CHAT_TALK"), ChatTalk::class.java)
                chatTalk?.let {
                    postMessage(this, CALL_REJECT, obj = it)
                }
            }
        }

        return START_COMMAND_RESULT
    }

    override fun update(o: Observable?, arg: Any?) {
        // A null argument from ChatTalkEvent ends the call. A ChatTalk argument shows the call
        // again through CALL_START, where the guards in TIMEOUT and RINGTONE_START prevent a
        // second timer or player.
        if (o is ChatTalkEvent && arg == null) {
            terminate()
        } else if (o is ChatTalkEvent && arg is ChatTalk) {
            postMessage(this, CALL_START, obj = arg)
        }
    }
}
