/*
 * Takes the result of a first lookup, then searches UserPublicMirror for the CPF and reports two
 * flags to the VerificationCallback. A failure in either lookup goes to onFailure.
 */
package app.doctor.permission

import app.auth.callback.AuthResultCallback
import br.com.brirebex.sauver.model.firebase.firestore.UserPublicMirror

class CpfCheckCallback(
    val cpf: String,
    val callback: PhoneAuthHelper.VerificationCallback,
    val userId: String?,
    val verificardor: String
) : AuthResultCallback {
    override fun onResult(isFounded: Boolean, address: String?) {
        val firestore = UserPublicMirror()
        firestore.findCpf(cpf, object : AuthResultCallback {
            override fun onResult(isCpfFounded: Boolean, cpfAddress: String?) {

                // Each flag is true only for a non-empty input found under an id other than
                // userId. For example, with userId "u1", a CPF found at "u2" gives true and a CPF
                // found at "u1" gives false.
                callback.onStatusChanged(
                    verificardor.isNotEmpty() && isFounded && address != userId,
                    cpf.isNotEmpty() && isCpfFounded && cpfAddress != userId
                )

            }

            override fun onFailure(e: Exception) {
                callback.onFailure(e)
            }

        })
    }

    override fun onFailure(e: Exception) {
        callback.onFailure(e)
    }
}
