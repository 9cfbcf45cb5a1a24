/*
 * Signs a Google account into Firebase Auth and reports through SignInListener. signIn shows
 * progress, turns the account's ID token into a credential, and hands the outcome on the main
 * thread to a LoginCallback. A user who passes isGoogleCompleteRegister goes straight to
 * onUserReady. Otherwise the user is filled from the Firebase user and saved, and
 * SignInCallbackAdapter reports the save outcome.
 */
package app.photo

import android.app.Activity

import app.doctor.permission.GoogleAuthCompleteListener
import app.doctor.permission.PhoneAuthHelper
import app.doctor.permission.UserSaveResultCallback

import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.User

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider

class GoogleSignInHelper(val activity: Activity) {

    interface SignInListener {
        fun showProgress()
        fun hideProgress()
        fun onUserReady(user: User)
        fun onRegistrationNeeded(user: User)
        fun onError(e: Exception?)
    }

    var listener: SignInListener? = null

    /**
     * signIn reads the account's ID token, which these options request for the web client ID.
     */
    val signInOptions: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail()
        .requestIdToken(activity.getString(R.string.default_web_client_id))
        .build()

    fun signIn(account: GoogleSignInAccount) {
        listener?.showProgress()
        // Only the ID token builds the credential; no access token is passed.
        val credential = GoogleAuthProvider.getCredential(account.idToken, null)

        val loginCallback = object : PhoneAuthHelper.LoginCallback {
            override fun onSuccess(user: User) {
                if (user.isGoogleCompleteRegister()) {
                    listener?.hideProgress()
                    listener?.onUserReady(user)
                } else {
                    val app = Application.instance
                    val firebaseUser = app.firebaseUser
                    // Without a Firebase user or its email, progress is hidden and onError
                    // gets null.
                    if (firebaseUser == null || firebaseUser.email == null) {
                        listener?.hideProgress()
                        listener?.onError(null)
                        return
                    }
                    user.email = firebaseUser.email
                    val photoUrl = firebaseUser.photoUrl
                    user.photoUrl = photoUrl?.toString()
                    // The display name is split on spaces: "a b c" gives name "a" and lastName "b", and later
                    // words are dropped. If it is null, both become null.
                    val names = firebaseUser.displayName?.split(" ") ?: listOf(null, null)
                    user.name = if (names.isNotEmpty()) names[0] else ""
                    // A one-word display name such as "a" gives lastName as an empty string.
                    user.lastName = if (names.size > 1) names[1] else ""
                    // The adapter hides progress, then sends onRegistrationNeeded or onError to
                    // this helper's listener.
                    val adapter = SignInCallbackAdapter(this@GoogleSignInHelper)
                    user.createdType = "g"
                    user.createdEnv = "android"
                    user.isUserCanceled = false
                    app.firebaseUser?.let { user.email = it.email }
                    // The save result reaches the adapter through UserSaveResultCallback.
                    user.save(onCompletion = UserSaveResultCallback(adapter))
                }
            }

            override fun onFailure(e: Exception?) {
                listener?.hideProgress()
                listener?.onError(e)
            }
        }

        // GoogleAuthCompleteListener wraps loginCallback, and its completion runs on the main
        // thread.
        Application.instance.auth.signInWithCredential(credential)
            .addOnCompleteListener(TaskExecutors.MAIN_THREAD, GoogleAuthCompleteListener(loginCallback))
    }

    fun signOut() {
        // Uses fresh default options rather than signInOptions, then signs out of FirebaseAuth.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()).signOut()
        FirebaseAuth.getInstance().signOut()
    }
}
