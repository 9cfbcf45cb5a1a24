/*
 * Resolves leading dot-path segments through nested string-keyed maps and returns the value
 * reached with the unconsumed segments.
 */
package app.tasks

internal object PathMapStep : (MutableMap<String, Any?>, List<String>) -> Pair<Any?, List<String>> {

    override operator fun invoke(map: MutableMap<String, Any?>, steps: List<String>): Pair<Any?, List<String>> {
        if (steps.isEmpty()) {
            return map to steps
        }

        val key = steps[0]
        val value = map[key] ?: return null to steps

        val remainingSteps = steps.subList(1, steps.size)
        // Example: {a: {b: 1}} with [a, b] recurses into {b: 1} with [b] and returns 1 with an
        // empty list; a missing key or null value returns null.
        return if (value is MutableMap<*, *> && steps.size > 1) {
            invoke(value as MutableMap<String, Any?>, remainingSteps)
        } else {
            value to remainingSteps
        }
    }
}
