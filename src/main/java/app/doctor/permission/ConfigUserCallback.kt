/*
 * Receives the loaded User and Config together, or the error that stopped them.
 */
package app.doctor.permission

import br.com.brirebex.sauver.model.firebase.firestore.Config
import br.com.brirebex.sauver.model.firebase.firestore.User

interface ConfigUserCallback {
    fun onLoaded(user: User, config: Config)
    fun onError(e: Exception?)
}
