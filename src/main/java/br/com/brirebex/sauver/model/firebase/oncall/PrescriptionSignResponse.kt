package br.com.brirebex.sauver.model.firebase.oncall

import app.tasks.FirestoreModel
import app.data.annotations.FieldMapping
import app.data.annotations.Resource
import java.util.Locale

@Resource("")
class PrescriptionSignResponse : FirestoreModel<PrescriptionSignResponse>() {

    companion object {
        const val MESSAGE    = "msg"
        const val ERROR_CODE = "errorCode"
    }

    @FieldMapping(MESSAGE)
    var message: String? = ""

    @FieldMapping(ERROR_CODE)
    var errorCode: String? = ""

    /**
     * Matches "ok" in any letter case. A missing errorCode is not a success.
     */
    val isSuccess: Boolean
        get() = this.errorCode?.toLowerCase(Locale.getDefault()) == "ok"
}
