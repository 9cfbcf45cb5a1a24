package app.tasks

import concurrent.CompletionSource
import concurrent.Task
import concurrent.TaskContinuation

class AttributeTaskContinuation<TTaskResult, TContinuationResult>(
    private val state: FirestoreModel,
    private val waitForAll: Boolean
) : TaskContinuation {

    override fun then(task: Task<*>): Task<Any?> {
        val tasks = mutableListOf<Task<*>>()
        // Each attribute reference gets its own completion source, which AttributeCallback
        // completes when that attribute's load ends.
        for ((attributeName) in state.attributesReferences) {
            val completionSource = CompletionSource()
            tasks.add(completionSource.task)
            AttributeLoader.store.load(state, attributeName, AttributeCallback(completionSource), waitForAll)
        }
        // The returned task completes only after every attribute load has completed.
        return Task.whenAll(tasks)
    }
}
