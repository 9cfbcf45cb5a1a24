/*
 * Reacts to the check of whether the entered email or CPF already exists. If either does, progress
 * stops, an alert names the clash, and focus then moves to the field to fix. Otherwise the form
 * values are copied into the user. The user is then saved directly, or, when a photo was picked,
 * the photo is uploaded first and SavePhotoUrlListener carries on to UserUploadListener.
 */
package app.user.registration

import android.net.Uri
import app.doctor.permission.PhoneAuthHelper
import app.doctor.permission.SavePhotoUrlListener
import app.doctor.permission.ThrowingContinuation
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.user.CompleteAccountActivity
import com.google.android.gms.tasks.TaskExecutors

/**
 * Handles the email/CPF availability check, then orchestrates photo upload
 * and final user persistence.
 */
class CompleteAccountSaveListener(
    private val activity: CompleteAccountActivity,
    private val user: User
) : PhoneAuthHelper.VerificationCallback {

    override fun onFailure(e: Exception?) {
        activity.showError(e)
        activity.hideProgress()
    }

    override fun onStatusChanged(emailFound: Boolean, cpfFound: Boolean) {
        if (emailFound || cpfFound) {
            activity.hideProgress()

            val title = activity.getString(R.string.dialog_error_title_default)
            val message: String
            when {
                // Both found is tested first. For example, emailFound=true and cpfFound=false
                // falls through to the email-only message.
                emailFound && cpfFound ->
                    message = activity.getString(R.string.complete_account_email_and_cpf_found_alert_dialog)
                cpfFound ->
                    message = activity.getString(R.string.complete_account_cpf_found_alert_dialog)
                else ->
                    message = activity.getString(R.string.complete_account_email_found_alert_dialog)
            }
            val buttonText = activity.getString(R.string.dialog_confirm_ok)

            // Passing cpfFound sends focus to CPF whenever it clashed, including when both did.
            val dialogCallback = CompleteAccountFocusCallback(activity, cpfFound)
            activity.showDialog(title, message, buttonText, dialogCallback)
            return
        }

        // Update user details
        user.email = activity.emailField.textToString
        user.cpf = activity.cpfField.unMask()

        val photoFile = activity.photoFile
        if (photoFile == null) {
            user.save(onCompletion = UserSaveListener(activity, user))
        } else {
            val userUploadListener = UserUploadListener(activity)
            val app = Application.getInstance()
            // One fixed path per user id. For example, id abc gives users/abc_profileImage.png.
            val imagePath = "users/${user.id}_profileImage.png"
            val userReference = app.storage.reference
                .child(imagePath)

            val upload = userReference.putFile(Uri.fromFile(photoFile))
            val continuation = upload.continueWithTask(ThrowingContinuation(userReference))
            val storageCallback = SavePhotoUrlListener(userUploadListener, user)
            // The listener runs on the main-thread executor, so the activity callbacks it triggers
            // run on the UI thread.
            continuation.addOnCompleteListener(TaskExecutors.MAIN_THREAD, storageCallback)
        }
    }
}
