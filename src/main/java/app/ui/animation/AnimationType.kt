/*
 * Lists five named animation kinds, NONE among them, as plain enum constants.
 */
package app.ui.animation

enum class AnimationType {
	NONE,
	FROM_LEFT_TO_RIGHT,
	FROM_RIGHT_TO_LEFT,
	FADE_IN_FADE_OUT,
	FADE_TOP_TO_BOTTOM
}
