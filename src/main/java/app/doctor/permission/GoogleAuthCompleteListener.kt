package app.doctor.permission

import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.exceptions.UIErrorException
import br.com.brirebex.sauver.model.firebase.firestore.User
import com.google.firebase.auth.FirebaseAuth
import h.i.a.b.g.h.qj
import h.i.a.b.g.h.wg
import h.i.a.b.o.e_2
import h.i.a.b.o.j_2
import h.i.c.l.d
import h.i.c.l.m0

class GoogleAuthCompleteListener<TResult>(val callback: PhoneAuthHelper.LoginCallback) : e_2<d> {
    override fun onComplete(task: j_2<d>) {
        if (task.r()) {
            val authResult = task.n()
            val firebaseUser = authResult?.L()
            // A successful task with no user reports failure with a null exception.
            if (firebaseUser == null)
                callback.onFailure(null)
            else {
                val email = firebaseUser.q0()
                // Google account has no e-mail: report an error to the caller
                if (email.isNullOrEmpty()) {
                    val firebaseAuth = FirebaseAuth.getInstance(firebaseUser.A0())
                    val firebaseAuthTokenManager = firebaseAuth.e
                    val emailAuthCredential = m0(firebaseAuth, firebaseUser)
                    val emailVerificationStatus: qj = wg()
                    emailVerificationStatus.c(firebaseUser)
                    emailVerificationStatus.d(emailAuthCredential)
                    emailVerificationStatus.e(emailAuthCredential)

                    firebaseAuthTokenManager.b(emailVerificationStatus)

                    val context = Application.getInstance().appContext
                    val title = context.getString(R.string.dialog_error_title_default)
                    val message =
                        context.getString(R.string.dialog_content_error_google_content_email_not_found)
                    // The caller gets a UIErrorException built from string resources, and the user
                    // record is not loaded on this branch.
                    val exception = UIErrorException(0, title, message, null)
                    callback.onFailure(exception)

                } else {
                    val uid = firebaseUser.v0()
                    val user = User(uid)
                    user.get(UserSaveCallback(callback, user))
                }
            }
        } else callback.onFailure(task.m())
    }
}
