/*
 * Routes PlaceHeadView clicks by mode: 0 dials the number in arg1 from the view's Activity, 1
 * opens a chat for the Place in arg2 with the view's onAction, and other modes throw
 * NullPointerException.
 */
package br.com.brirebex.sauver.ui.view.place

import app.ui.actions.ChatLauncher
import app.util.AndroidUtils
import br.com.brirebex.sauver.model.firebase.firestore.Place

import android.app.Activity
import android.view.View

class PlaceHeadClickListener(
    val mode: Int,
    val arg1: Any?,
    val arg2: Any?
): View.OnClickListener{

    override fun onClick(view: View?) {
        when(mode){
            // A null number skips dialing.
            0 -> (arg1 as String?)?.let {
                AndroidUtils.dial(
                    (arg2 as PlaceHeadView).context as Activity,
                    it
                )
            }
            1 -> ChatLauncher.startChat(
                (arg1 as PlaceHeadView).context,
                arg2 as Place,
                false,
                false,
                arg1.onAction
            )
            else -> throw NullPointerException()
        }
    }

}
