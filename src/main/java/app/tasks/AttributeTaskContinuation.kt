package app.tasks

import bolts.Continuation
import bolts.Task
import bolts.TaskCompletionSource

class AttributeTaskContinuation<TTaskResult, TContinuationResult>(
    private val state: FirestoreModel<*>,
    private val waitForAll: Boolean
) : Continuation<TTaskResult, Task<Void>> {

    override fun then(task: Task<TTaskResult>): Task<Void> {
        val tasks = mutableListOf<Task<*>>()
        // Each attribute reference gets its own completion source, which TaskCompletionAdapter
        // completes when that attribute's load ends.
        for ((attributeName) in state.attributesReferences) {
            val completionSource = TaskCompletionSource<Void>()
            tasks.add(completionSource.task)
            AttributeLoader.store.load(state, attributeName, TaskCompletionAdapter(completionSource), waitForAll)
        }
        // The returned task completes only after every attribute load has completed.
        return Task.whenAll(tasks)
    }
}
