/*
 * Shows an incoming telemedicine call with the caller's photo and name and lets the user accept or
 * reject it. The ChatTalk arrives as JSON under "CHAT_TALK"; without it the screen closes, and
 * without a last talk in ChatNotificationManager it goes to MainActivity instead. When shown, it
 * sets authReady for its lifetime, registers a local broadcast receiver that closes it once the
 * call is accepted, rejected, unanswered or finished, and wires the buttons to send CALL_ACCEPT or
 * CALL_REJECT with the talk to CallInComingNotificationService. onDestroy clears authReady and
 * unregisters the receiver.
 */
package br.com.brirebex.sauver.ui.activity.telemedicine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.doctor.permission.ChatUserLookup
import com.google.gson.Gson
import app.session.ChatNotificationManager
import app.text.helpers.TextHelper
import app.ui.base.BaseActivity
import app.util.NavigationRunnable
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ChatTalk
import br.com.brirebex.sauver.service.CallInComingNotificationService
import br.com.brirebex.sauver.ui.activity.MainActivity
import br.com.brirebex.sauver.ui.view.ImageRoundedView
import br.com.velrorex.myutils.view.TextViewPlus
import com.google.android.material.button.MaterialButton

class TelemedicineInComingActivity : BaseActivity<TelemedicineInComingActivity>() {
    /*
     * Interface
     */
    lateinit var irvImage: ImageRoundedView
    lateinit var txtName: TextViewPlus
    lateinit var btnReject: MaterialButton
    lateinit var btnAccept: MaterialButton

    /*
     * Received object
     */
    var chatTalk: ChatTalk? = null

    /*
     * Closes this screen when the call is accepted, rejected, not answered or finished
     */
    inner class CallStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // CALL_IN_COMING_START_FOREGROUND and CALL_IN_COMING_START are also registered in
            // setupViews but match no branch here, so they leave the screen open.
            when (intent?.action) {
                "CALL_ACCEPT", "CALL_REJECT", "NOT_ANSWER", "FINISH" -> closeScreen()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Recover from bundle
        chatTalk = intent.extras?.getString("CHAT_TALK")?.let {
            ChatTalk::class.java.let { it1 ->
                TextHelper.parseJson(
                    it, it1
                )
            }
        }

        // Prepare objects
        if (chatTalk != null) {
            // Without an active talk go to the main screen
            if (ChatNotificationManager.getInstance().lastTalk == null) {
                if (!isFinishing) {
                    runOnUiThread(
                        NavigationRunnable(
                            null,
                            this,
                            MainActivity::class.java,
                            null,
                            true
                        )
                    )
                }
                return
            }
            // Only when another activity sits below this one in its task is the service asked to
            // start in the foreground with the talk.
            if (!isTaskRoot) {
                val intent = Intent(this, CallInComingNotificationService::class.java)
                intent.action = "CALL_IN_COMING_START_FOREGROUND"
                intent.putExtra(
                    "CHAT_TALK",
                    Gson().toJson(chatTalk)
                )
                startService(intent)
            }

            // Prepare application
            Application.getInstance().authReady = true

            // Load layout
            setContentView(R.layout.activity_telemedicine_in_coming)
            setupCallLayout(false)

            prepareCallScreen()
        } else {
            // No chat talk received, close this screen
            closeScreen()
        }
    }

    override fun bindViews() {
        // Insert values
        irvImage = findViewById(R.id.telemedicine_in_coming_image)
        txtName = findViewById(R.id.telemedicine_in_coming_name)
        btnReject = findViewById(R.id.dialog_inflate_telemedicine_on_call_reject)
        btnAccept = findViewById(R.id.dialog_inflate_telemedicine_on_call_accept)

        // Reject or accept the call
        btnReject.setOnClickListener(
            CallButtonListener(
                this,
                CallButtonListener.reject
            )
        )
        btnAccept.setOnClickListener(
            CallButtonListener(
                this,
                CallButtonListener.accept
            )
        )
    }

    override fun setupViews() {
        // Registration happens only with a talk present, so the receiver closes the screen only
        // for calls that were actually shown.
        if (chatTalk != null) {
            // Extra data
            val other = ChatUserLookup.findOtherChatUser(
                chatTalk!!
            )

            // Set data
            irvImage.loadImage(null, other.imageUrl)
            txtName.text = other.name

            // Need to finish on call
            val broadcast = LocalBroadcastManager.getInstance(this)
            val filter = IntentFilter()
            filter.addAction("CALL_IN_COMING_START_FOREGROUND")
            filter.addAction("CALL_IN_COMING_START")
            filter.addAction("CALL_REJECT")
            filter.addAction("CALL_ACCEPT")
            filter.addAction("NOT_ANSWER")
            filter.addAction("FINISH")
            broadcast.registerReceiver(callReceiver, filter)
        }
    }

    override fun requiresLogin(): Boolean {
        return false
    }

    override fun requiresConfig(): Boolean {
        return false
    }

    override fun onCallReceived(chatTalk: ChatTalk?) {
        // Nothing to do here
    }

    override fun onDestroy() {
        // Cleared before unregistering so the flag drops even if the rest of teardown fails.
        Application.getInstance().authReady = false
        LocalBroadcastManager
            .getInstance(this)
            .unregisterReceiver(callReceiver)
        super.onDestroy()
    }

    /**
     * Listens to the call state broadcasts
     */
    val callReceiver = CallStateReceiver()

    /**
     * Handles the reject and accept buttons
     */
    class CallButtonListener(val activity: TelemedicineInComingActivity, val button: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            when (button) {
                reject -> {
                    // Let the service reject this call
                    val intent = Intent(
                        activity, CallInComingNotificationService::class.java
                    )
                    intent.action = "CALL_REJECT"
                    intent.putExtra(
                        "CHAT_TALK",
                        Gson().toJson(activity.chatTalk)
                    )
                    activity.startService(intent)

                    // Close this screen
                    activity.closeScreen()
                }
                accept -> {
                    // Let the service accept this call
                    val intent = Intent(
                        activity, CallInComingNotificationService::class.java
                    )
                    intent.action = "CALL_ACCEPT"
                    intent.putExtra(
                        "CHAT_TALK",
                        Gson().toJson(activity.chatTalk)
                    )
                    activity.startService(intent)

                    // Close this screen
                    activity.closeScreen()
                }
                else -> throw NullPointerException()
            }
        }

        companion object {
            /*
        * Button id
        */
            const val reject = 0
            /**
             * These values are the only ones onClick handles, so listeners must be built with one
             * of them.
             */
            const val accept = 1
        }
    }

    companion object {
        const val defaultValue = 0
    }
}
