/*
 * Resolves leading dot-path segments through a model's reflected fields and returns the value
 * reached, together with the segments still left. getValueByPath calls it in a loop and continues
 * from whatever it returns, such as a map.
 */
package app.tasks

import com.google.firebase.Timestamp

internal object PathFieldStep : (FirestoreModel<*>, List<String>) -> Pair<Any?, List<String>> {

    override operator fun invoke(model: FirestoreModel<*>, steps: List<String>): Pair<Any?, List<String>> {
        if (steps.isEmpty()) {
            return model to steps
        }

        val key = steps[0]
        // An unknown key, or a null field value, returns null with the steps not consumed.
        val field = model.attributes[key] ?: return null to steps

        val remainingSteps = steps.subList(1, steps.size)
        field.isAccessible = true

        return when (val fieldValue = field.get(model)) {
            null -> null to steps
            is FirestoreModel<*> -> {
                if (steps.size > 1) {
                    // Nested models are walked recursively while more segments remain; a Timestamp
                    // goes through resolveTimestamp, which can stamp the field.
                    invoke(fieldValue, remainingSteps)
                } else {
                    fieldValue to remainingSteps
                }
            }
            is Timestamp -> {
                val (_, timestampValue) = DocumentMapper.resolveTimestamp(model, field)
                timestampValue to remainingSteps
            }
            else -> fieldValue to remainingSteps
        }
    }
}
