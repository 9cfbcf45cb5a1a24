/*
 * Two no-argument callbacks, held by ShowCaseProperties as animationListener.
 */
package showcase.listener

interface AnimationListener {

    fun onStart()

    fun onEnd()
}
