/*
 * Callbacks for offer registration, local description and errors, extended by CallControlListener.
 */
package app.telemedicine.callback

interface CallListener {
    fun onOfferRegistered()
    fun onLocalDescriptionSet()
    fun onError(e: Exception)
}
