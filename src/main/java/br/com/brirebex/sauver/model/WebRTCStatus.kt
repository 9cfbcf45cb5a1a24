/*
 * Groups call status strings into nested objects: Global for shared call states, Caller for
 * offer-side steps, Callee for answer-side steps. Values are plain strings, so matching against
 * them is an exact, case-sensitive text comparison.
 */
package br.com.brirebex.sauver.model

class WebRTCStatus {
    object Global {
        const val CALLING = "CALLING"
        /**
         * The value has no underscore, unlike the constant name; the END_BY and NOT_ANSWER values
         * below do the same.
         */
        const val ON_CALL = "ONCALL"

        const val END_BY_DOCTOR = "ENDBYDOCTOR"
        const val END_BY_PATIENT = "ENDBYPATIENT"
        const val REJECTED = "REJECTED"
        const val NOT_ANSWER = "NOTANSWER"
        const val CANCELED_BY_DOCTOR = "CANCELED_BY_DOCTOR"
        const val CANCELED_BY_PATIENT = "CANCELED_BY_PATIENT"
        const val FAILED = "FAILED"
        const val DISCONNECTED = "DISCONNECTED"
        const val RECONNECTED = "RECONNECTED"

        const val WAITING_CONNECTION = "WAITING_CONNECTION"
        const val WAITING_CONNECTION_FAILED = "WAITING_CONNECTION_FAILED"
    }

    object Caller {

        /**
         * The paired FAILED constants mark the failure of each matching step.
         */
        const val REGISTER_OFFER = "REGISTER_OFFER"
        const val REGISTER_OFFER_FAILED = "REGISTER_OFFER_FAILED"

        const val CALLING_TIME_EXPIRED = "CALLING_TIME_EXPIRED"

    }

    object Callee {

        const val RINGING_CALL = "RINGING_CALL"

        const val PREPARE_ANSWER = "PREPARE_ANSWER"
        const val PREPARE_ANSWER_FAILED = "PREPARE_ANSWER_FAILED"

        const val ACCEPTED = "ACCEPTED"

        const val REGISTER_ANSWER = "REGISTER_ANSWER"

    }
}
