/*
 * Handles every button of a video-call screen through one listener whose integer mode picks the
 * action on a TelemedicineView target: 0 ends or cancels the call, 1 and 2 flip audio and video, 3
 * switches camera, 4 flips surface crop, and 5 opens the chat in a bottom dialog. Each branch
 * casts target itself, so a target of another type fails with ClassCastException only when
 * clicked. Any other mode throws NullPointerException.
 */
package br.com.brirebex.sauver.ui.view

import app.dialog.DismissAdapter

import android.app.Activity
import android.view.Gravity
import android.view.View

import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.view.chat.ChatFullView

import app.util.AndroidUtils
import com.afollestad.materialdialogs.MaterialDialog

import org.webrtc.CameraVideoCapturer

class TelemedicineClickListener(val mode:Int, val target:Any?): View.OnClickListener{

    override fun onClick(view: View?) {
        when(mode) {
            0 -> {
                val ref = target as TelemedicineView
                val permissions = TelemedicineView.permissions
                ref.closePeerConnection()
                // Listener registrations are removed only once the view is ready.
                if (ref.ready) ref.webRTCIceCandidates.removeAllListenerRegistrations()
                val chatTalk = ref.chatTalk
                // A connected call ends with an ENDBY status; otherwise the call never connected,
                // so the ringtone and timeout thread are stopped, stopped is set and a cancel
                // event is logged before the cancel status is returned.
                val state = if (ref.connected) {
                    if (ref.user.isDoctor) "ENDBYDOCTOR"
                    else "ENDBYPATIENT"
                } else {
                    ref.stopRingtone()
                    ref.timeoutThread?.interrupt()
                    ref.stopped = true

                    val s = if (ref.user.isDoctor) "CANCELED_BY_DOCTOR" else "CANCELED_BY_PATIENT"
                    ref.addStatusEvent(s)

                    if (ref.user.isDoctor) "CANCELED_BY_DOCTOR"
                    else "CANCELED_BY_PATIENT"
                }

                // The new status is stored on chatTalk first, then only the statusCall field is
                // pushed.
                chatTalk.webRTCStatus = state
                chatTalk.updateFieldValue(arrayOf("statusCall"))
                ref.setStatus(4)
            }
            1 -> {
                val ref = target as TelemedicineView
                ref.setAudioEnabled(!ref.audioEnabled)
            }
            2 -> {
                val ref = target as TelemedicineView
                ref.setVideoEnabled(!ref.videoEnabled)
            }
            3 -> {
                val ref = target as TelemedicineView
                // Switching happens only for a camera capturer on a ready view; null passes no
                // result handler.
                if (ref.videoCapturer is CameraVideoCapturer && ref.ready) (ref.videoCapturer as CameraVideoCapturer)
                    .switchCamera(null)
            }
            4 -> {
                val ref = target as TelemedicineView
                ref.setSurfaceCrop(!ref.surfaceCrop)
            }
            5 -> {
                val ref = target as TelemedicineView
                val permissions = TelemedicineView.permissions
                val context = ref.context as Activity
                val stream = ref.chatTalk

                val builder = MaterialDialog.Builder(context).also {
                    it.customView(R.layout.dialog_chat_full, false)
                    it.dismissListener(DismissAdapter(null))
                }
                val dialog = builder.build()

                val chatView = dialog.findViewById(R.id.dialog_chat_full_chat) as ChatFullView
                chatView.showChatTalk(stream, false)

                dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_rounded_bg)
                dialog.window?.let {
                    it.attributes = it.attributes.apply {
                        y = 25
                        gravity = Gravity.BOTTOM
                    }
                }
                // The dialog is sized and shown only while the activity is not finishing; on a
                // 1080x1920 screen it is 1080 wide and 1152 tall, and missing display metrics give
                // 0 for both.
                if (!context.isFinishing) {
                    // Full screen width, 60% of the screen height
                    dialog.window?.attributes?.apply {
                        windowAnimations = R.style.DialogAnimation
                        val screenWidth = AndroidUtils.getDisplayMetrics(context)?.widthPixels ?: 0
                        val screenHeight = AndroidUtils.getDisplayMetrics(context)?.heightPixels ?: 0

                        width = screenWidth
                        height = (screenHeight * .6).toInt()
                        dialog.show()
                    }
                }
            }
            else -> throw NullPointerException()
        }
    }
}
