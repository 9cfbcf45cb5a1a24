/*
 * Drives Firebase phone-number verification for one request and turns Firebase's callbacks into
 * PhoneVerifyListener events. verifyPhone reports onStart and builds options with a 60-second
 * timeout. When a resend token is given, it forces a resend. It then starts verification with a
 * PhoneVerificationCallbacks instance that holds the per-request state. That instance either signs
 * in with an automatically verified credential through PhoneSignInListener or reports the code as
 * sent, and each outcome is followed by onVerified. A null userToken marks a first request, which
 * waits five seconds after the code is sent before reporting it.
 */
package app.doctor.permission

import android.app.Activity
import app.util.AndroidUtils
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.model.firebase.firestore.User
import com.google.firebase.FirebaseException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken
import com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks
import java.util.concurrent.TimeUnit

class PhoneAuthHelper {

    companion object {
        /**
         * userToken is a resend token, such as the one given to listener.onCodeSent. Null starts a
         * first request, which turns on the delayed wait for automatic verification in
         * PhoneVerificationCallbacks.
         */
        fun verifyPhone(
                activity: Activity,
                phone: String,
                userToken: PhoneAuthProvider.ForceResendingToken?,
                listener: PhoneVerifyListener
        ) {
            listener.onStart()
            // A new callbacks object is made for each call, so codeSent, verificationCompleted and
            // credential start fresh for every request.
            var callbacks = PhoneVerificationCallbacks(userToken, listener, activity, phone)

            var auth = Application.instance.auth
            var options = PhoneAuthOptions.newBuilder(auth)
                    .setPhoneNumber(phone)
                    .setTimeout(60L, TimeUnit.SECONDS)
                    .setActivity(activity)
                    .setCallbacks(callbacks)
            // Only a non-null token forces a resend. The builder is changed in place, so the
            // call's return value is not needed.
            if(userToken != null) options.setForceResendingToken(userToken)
            options.build()

            var opt = options.build()
            PhoneAuthProvider
                    .verifyPhoneNumber(
                            opt
                    )
        }

        /**
         * On a first request, an automatic verification that follows onCodeSent is held and only
         * used by the delayed check in onCodeSent. Otherwise it signs in at once.
         */
        class PhoneVerificationCallbacks (
                val userToken: PhoneAuthProvider.ForceResendingToken?,
                val listener: PhoneVerifyListener,
                val activity: Activity,
                val phone: String
        ): OnVerificationStateChangedCallbacks(){
            /**
             * Held only when automatic verification arrives after onCodeSent on a first request.
             * It is read by the delayed check.
             */
            private var credential: PhoneAuthCredential? = null
            /**
             * Set together with credential. The delayed check in onCodeSent reads it to choose
             * between signing in and reporting the code.
             */
            private var verificationCompleted = false
            /**
             * Set in onCodeSent. Before that, automatic verification signs in at once, even on a
             * first request.
             */
            private var codeSent = false

            override fun onVerificationCompleted(cred: PhoneAuthCredential) {
                if(userToken == null && codeSent) {
                    // Keep the credential until the delayed check in onCodeSent signs in with it.
                    credential = cred
                    verificationCompleted = true
                }else{
                    // Resend requests, and first requests verified before any code was sent, sign
                    // in here. onStart is reported again before the sign-in call.
                    listener.onStart()
                    Application.instance.auth.signInWithCredential(cred)
                            .addOnCompleteListener(
                                    activity,
                                    PhoneSignInListener(
                                            object : LoginCallback {
                                                // Each sign-in result is followed by onVerified,
                                                // which ends the attempt for the listener.
                                                override fun onSuccess(user: User) {
                                                    listener.onSuccess(user)
                                                    listener.onVerified()
                                                }

                                                override fun onFailure(exception: Exception?) {
                                                    listener.onFailure(exception)
                                                    listener.onVerified()
                                                }
                                            },
                                            phone
                                    )
                            )
                }
            }

            /**
             * A verification failure ends the attempt with the exception and onVerified. No
             * sign-in is tried.
             */
            override fun onVerificationFailed(exception: FirebaseException) {
                listener.onFailure(exception)
                listener.onVerified()
            }

            override fun onCodeSent(verificationId: String, token: ForceResendingToken) {
                // Set before branching. From now on, on a first request, automatic verification is
                // held instead of signed in at once.
                codeSent = true
                // A resend reports the new code and token at once, without waiting for automatic
                // verification.
                if(userToken != null){
                    listener.onCodeSent(verificationId, token)
                    listener.onVerified()
                }else{
                    // Give automatic verification a few seconds before asking for the code.
                    AndroidUtils.runDelayed(
                            object : AndroidUtils.TaskCallback {
                                override fun onSuccess(): Boolean {
                                    // Example: the code is sent at t=0 and automatic verification
                                    // at t=3 s sets verificationCompleted. At t=5 s this signs in
                                    // with the held credential, and the listener never gets
                                    // onCodeSent.
                                    if(verificationCompleted){
                                        if(credential == null) {
                                            listener.onFailure(null)
                                            listener.onVerified()
                                        }else{
                                            Application.instance.auth.signInWithCredential(credential!!)
                                                    .addOnCompleteListener(
                                                            activity,
                                                            PhoneSignInListener(
                                                                    object : LoginCallback {
                                                                        override fun onSuccess(user: User) {
                                                                            listener.onSuccess(user)
                                                                            listener.onVerified()
                                                                        }

                                                                        override fun onFailure(exception: Exception?) {
                                                                            listener.onFailure(exception)
                                                                            listener.onVerified()
                                                                        }
                                                                    },
                                                                    phone
                                                            )
                                                    )
                                        }
                                    }else{
                                        // No automatic verification arrived within the wait, so
                                        // the listener gets the verificationId and the resend
                                        // token.
                                        listener.onCodeSent(verificationId, token)
                                        listener.onVerified()
                                    }
                                    return true
                                }

                                // If the delayed run fails, the attempt ends as a failure.
                                override fun onError(exception: Exception) {
                                    listener.onFailure(exception)
                                    listener.onVerified()
                                }
                            },
                            5000L
                    )
                }
            }

        }
    }

    interface VerificationCallback {
        fun onStatusChanged(verified: Boolean, success: Boolean)
        fun onFailure(exception: Exception?)
    }

    /**
     * In this file every onSuccess, onFailure and onCodeSent is followed by onVerified, so
     * onVerified marks the end of an attempt. onStart comes first.
     */
    interface PhoneVerifyListener {
        fun onStart()
        fun onSuccess(user: User)
        fun onFailure(exception: Exception?)
        fun onCodeSent(verificationId: String?, userToken: ForceResendingToken?)
        fun onVerified()
    }

    /**
     * Result of one credential sign-in. The anonymous implementations above forward it to
     * PhoneVerifyListener and then call onVerified.
     */
    interface LoginCallback {
        fun onSuccess(user: User)
        fun onFailure(exception: Exception?)
    }
}
