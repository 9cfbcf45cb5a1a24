/*
 * Receives the outcome of finding or creating a permission request: found, newly created, or an
 * error.
 */
package app.doctor.permission

import br.com.brirebex.sauver.model.firebase.firestore.RequestPermissionUser

interface PermissionListener {
    fun onPermissionFound(request: RequestPermissionUser)
    fun onPermissionCreated(request: RequestPermissionUser)
    fun onError(e: Exception?)
}
