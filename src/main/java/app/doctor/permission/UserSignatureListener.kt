/*
 * Receives the user after a signing attempt, or the error when the call itself failed.
 */
package app.doctor.permission

import br.com.brirebex.sauver.model.firebase.firestore.User

interface UserSignatureListener {
    fun onUserSaved(user: User)
    fun onError(e: Exception?)
}
