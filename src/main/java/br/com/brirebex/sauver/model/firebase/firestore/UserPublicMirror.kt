package br.com.brirebex.sauver.model.firebase.firestore

import app.auth.callback.AuthResultCallback
import app.data.annotations.FieldMapping
import app.data.annotations.Persistence
import app.data.annotations.Resource
import app.data.callbacks.ListCallback
import app.tasks.FirestoreModel
import com.google.firebase.firestore.Source

/**
 * Source.SERVER is Firestore's read source that goes to the server rather than the local cache.
 */
@Persistence(Source.SERVER)
@Resource("usersPublicMirror")
class UserPublicMirror : FirestoreModel<UserPublicMirror>() {

    @FieldMapping(EMAIL)
    var email: String? = null
    @FieldMapping(canBeNull = false, value = CPF)
    var cpf = ""

    /**
     * Executes a query to find the user that has the informed CPF.
     *
     * @param cpf      the cpf to be search.
     * @param callback an instance of the AuthResultCallback interface to return the search result.
     */
    fun findCpf(cpf: String?, callback: AuthResultCallback) {
        // Only whether a match exists and its id are used, so one document is enough.
        val query = collectionReference.whereEqualTo(CPF, cpf).limit(1L)
        findAllQuery(query, object : ListCallback<UserPublicMirror> {
            override fun onSuccess(data: List<UserPublicMirror>) {
                if (data.size > 0) {
                    // Reports the id of the first match; any other matches are never seen.
                    callback.onResult(true, data[0].id)
                } else {
                    // An empty result is a normal "not found", not an error.
                    callback.onResult(false, null)
                }
            }

            override fun onError(exception: Exception) {
                // Query errors go to onFailure, so callers can tell a failed lookup from a missing
                // CPF.
                callback.onFailure(exception)
            }
        })
    }

    /**
     * Executes a query to find the user that has the informed email.
     *
     * @param email    the email to be search.
     * @param callback an instance of the AuthResultCallback interface to return the search result.
     */
    fun findEmail(email: String?, callback: AuthResultCallback) {
        val query = collectionReference.whereEqualTo(EMAIL, email).limit(1L)
        findAllQuery(query, object : ListCallback<UserPublicMirror> {
            override fun onSuccess(data: List<UserPublicMirror>) {
                if (data.size > 0) {
                    callback.onResult(true, data[0].id)
                } else {
                    callback.onResult(false, null)
                }
            }

            override fun onError(exception: Exception) {
                callback.onFailure(exception)
            }
        })
    }

    companion object {
        const val EMAIL = "email"
        /**
         * The CPF is stored under this field name, so queries must use the constant rather than
         * "cpf".
         */
        const val CPF = "governmentDocumentId"
    }
}
