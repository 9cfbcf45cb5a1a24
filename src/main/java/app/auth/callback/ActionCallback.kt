package app.auth.callback

/**
 * The outcome of an action with no result: HeadsetPlugReceiver reports an unplugged headset through
 * onSuccess (speaker on) and a plugged one through onFailure (speaker off).
 */
interface ActionCallback {
    fun onSuccess()
    fun onFailure()
}
