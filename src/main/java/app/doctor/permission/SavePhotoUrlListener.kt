package app.doctor.permission

import android.net.Uri
import br.com.brirebex.sauver.model.firebase.firestore.User
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Takes the download URL of the uploaded profile photo: sets it on [user], saves the user and
 * reports it to [callback]. A failed upload or save goes to onFailure.
 */
class SavePhotoUrlListener(
    private val callback: PhoneAuthHelper.LoginCallback,
    private val user: User
) : OnCompleteListener<Uri> {

    override fun onComplete(task: Task<Uri>) {
        if (task.isSuccessful) {
            user.photoUrl = task.result.toString()
            user.save(onCompletion = UserSaveCallback(callback, user))
        } else {
            callback.onFailure(task.exception)
        }
    }
}
