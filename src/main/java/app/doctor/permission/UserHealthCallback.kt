/*
 * Delivers a user's UserHealth record together with the health data types, or the error from
 * loading them.
 */
package app.doctor.permission

import br.com.brirebex.sauver.model.firebase.firestore.HealthDataTypes
import br.com.brirebex.sauver.model.firebase.firestore.UserHealth

interface UserHealthCallback {
    fun onLoaded(userHealth: UserHealth, types: MutableList<HealthDataTypes>)
    fun onError(e: Exception)
}
