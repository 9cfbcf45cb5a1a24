/*
 * Turns exceptions into UIErrorException values that hold a numeric code, a title and a message
 * from the app's string resources, along with the original exception. toUIErrorException compares
 * the exception's message, or its cause's message for wrapped errors, with known texts. Anything
 * unmatched falls to defaultError, which checks the exception type for network failures. appString
 * reads every text through the Application instance, so that instance must exist before any
 * mapping. ErrorMapper gives Java callers the same function as a static method.
 */
package app.util

import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.exceptions.UIErrorException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

fun toUIErrorException(exception: Exception?) : UIErrorException{
    // A null exception, or one with neither a message nor a cause, gets code 1 and the default
    // texts at once; for example, Exception() lands here.
    if(exception?.message == null && exception?.cause == null){
        return UIErrorException(1, appString(R.string.dialog_error_title_default), appString(R.string.dialog_error_content_default), exception)
    }
    // Errors that wrap others ("There were ...") are mapped by their cause
    var error = if(exception?.message?.contains("There were") == true) exception?.cause else exception
    // Matching is on the exact full message, so any change in wording, spacing or punctuation
    // sends the error to defaultError. Several offline and network texts share code 107. A message
    // of exactly INTERNAL gives code 106 only when its cause mentions an unresolvable host. If a
    // wrapping exception has no cause, error is null and the else branch decides. Every result
    // keeps the outer exception, not the cause; for example, an exception with message "There were
    // 2 errors" wrapping "Phone code is invalid." maps to code 302 and holds the outer exception.
    return when (error?.message) {
        "This app is not authorized to use Firebase Authentication. Please verifythat the correct package name and SHA-1 are configured in the Firebase Console. [ App validation failed. Is app running on a physical device? ]" -> UIErrorException(205, appString(R.string.dialog_error_title_default), appString(R.string.dialog_error_content_device_not_authorized), exception)
        "An internal error has occurred. [ WEAK_PASSWORD  ]" -> UIErrorException(201, appString(R.string.dialog_error_title_default), appString(R.string.dialog_error_content_weak_password), exception)
        "Facebook, An internal error has occurred." -> UIErrorException(204, appString(R.string.dialog_error_title_default), appString(R.string.dialog_content_error_facebook), exception)
        "An account already exists with the same email address but different sign-in credentials. Sign in using a provider associated with this email address." -> UIErrorException(203, appString(R.string.dialog_error_title_default), appString(R.string.dialog_error_content_email_facebook_exist), exception)
        "The email address is already in use by another account." -> UIErrorException(200, appString(R.string.dialog_error_title_email_exist), appString(R.string.dialog_error_content_email_exist), exception)
        "There is no user record corresponding to this identifier. The user may have been deleted." -> UIErrorException(301, appString(R.string.dialog_error_title_default), appString(R.string.dialog_error_content_user_not_found), exception)
        "The password is invalid or the user does not have a password." -> UIErrorException(300, appString(R.string.dialog_error_title_default), appString(R.string.dialog_error_content_wrong_current_password), exception)
        "The user account has been disabled by an administrator." -> UIErrorException(303, appString(R.string.dialog_error_title_default), appString(R.string.dialog_error_content_user_disabled), exception)
        "Directory name already exists." -> UIErrorException(500, appString(R.string.dialog_error_title_default), appString(R.string.dialog_error_exam_folder_exist), exception)
        "Phone code is invalid." -> UIErrorException(302, appString(R.string.dialog_error_title_default), appString(R.string.dialog_error_content_phone_invalid_code), exception)
        "We have blocked all requests from this device due to unusual activity. Try again later." -> UIErrorException(108, appString(R.string.dialog_error_title_default), appString(R.string.dialog_error_content_blocked_requests), exception)
        "API: InternalFirebaseAuth.FIREBASE_AUTH_API is not available on this device."-> UIErrorException(107, appString(R.string.dialog_error_title_default), appString(R.string.dialog_error_content_Incompatible_device), exception)
        "A network error (such as timeout, interrupted connection or unreachable host) has occurred." -> UIErrorException(107, appString(R.string.dialog_error_title_default), appString(R.string.dialog_error_content_network_error), exception)
        "Failed to get document because the client is offline." -> UIErrorException(107, appString(R.string.dialog_error_title_default), appString(R.string.dialog_error_content_network_error), exception)
        "Failed to get document from server. (However, this document does exist in the local cache. Run again without setting source to SERVER to retrieve the cached document.)"-> UIErrorException(107, appString(R.string.dialog_error_title_default), appString(R.string.dialog_error_content_network_error), exception)
        "Failed to get documents from server. (However, these documents may exist in the local cache. Run again without setting source to SERVER to retrieve the cached documents.)"-> UIErrorException(107, appString(R.string.dialog_error_title_default), appString(R.string.dialog_error_content_network_error), exception)
        "INTERNAL"-> if(error?.cause?.message?.contains("Unable to resolve host") == true || error?.cause?.message?.contains("No address associated with hostname") == true) UIErrorException(106, appString(R.string.dialog_error_title_default), appString(R.string.dialog_error_content_network_error), exception) else defaultError(exception)
        else -> defaultError(exception)
    }

}

/**
 * Classifies by type only. UnknownHostException and SocketTimeoutException give code 106 with the
 * network message; anything else, including null, gives code 1. Callers pass the outer exception,
 * so an exception that merely wraps an UnknownHostException gets code 1.
 */
fun defaultError(exception: Exception?): UIErrorException{
    when (exception) {
        is UnknownHostException -> return UIErrorException(106, appString(R.string.dialog_error_title_default), appString(R.string.dialog_error_content_network_error), exception)
        is SocketTimeoutException -> return UIErrorException(106, appString(R.string.dialog_error_title_default), appString(R.string.dialog_error_content_network_error), exception)
        else -> return UIErrorException(1, appString(R.string.dialog_error_title_default), appString(R.string.dialog_error_content_default), exception)
    }
}

/**
 * Resolves a string resource through the Application's appContext, once per text on each mapping.
 */
fun appString(resource: Int):String{
    return Application.getInstance().appContext.getString(resource)
}

/**
 * The same mapping, for callers that reach it through ErrorMapper.
 */
object ErrorMapper {
    /**
     * Lets Java call ErrorMapper.toUIErrorException as a static method. The body names the
     * top-level function by its full path, because an unqualified call would resolve to this
     * member and recurse.
     */
    @JvmStatic
    fun toUIErrorException(exception: Exception?): UIErrorException = app.util.toUIErrorException(exception)
}
