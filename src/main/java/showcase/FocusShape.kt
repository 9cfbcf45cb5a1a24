package showcase

/**
 * Shape of the hole the showcase leaves around the focused view.
 */
enum class FocusShape {
    CIRCLE
}
