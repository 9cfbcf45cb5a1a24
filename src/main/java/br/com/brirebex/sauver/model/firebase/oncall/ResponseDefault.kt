/*
 * Holds the generic result of a callable function: a success flag read from the isOk key, a
 * message, an error code and an API error code. Each field is mapped to the key in the constant
 * beside it.
 */
package br.com.brirebex.sauver.model.firebase.oncall

import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Resource

@Resource("")
class ResponseDefault : FirestoreModel<ResponseDefault>() {

    companion object {
        const val IS_OK         = "isOk"
        const val MESSAGE       = "msg"
        const val ERROR_CODE    = "errorCode"
        const val API_ERROR_CODE= "apiErrorCode"
    }

    @FieldMapping(IS_OK)
    var success: Boolean = false

    @FieldMapping(MESSAGE)
    var message: String? = null

    @FieldMapping(ERROR_CODE)
    var errorCode: String? = null

    @FieldMapping(API_ERROR_CODE)
    var apiErrorCode   : String? = null
}
