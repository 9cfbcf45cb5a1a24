package app.photo

import android.net.Uri

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.StorageReference

/**
 * Gets the URL for a file previously uploaded to Firebase Storage.
 */
class ContinueWithTask<TResult>(private val reference: StorageReference) :
    Continuation<TResult, Task<Uri>> {
    @Throws(Exception::class)
    override fun then(task: Task<TResult>): Task<Uri> {
        // If the task failed, its exception is rethrown when present, otherwise a plain Exception,
        // so the chain fails.
        if (!task.isSuccessful) {
            if (task.exception != null) {
                throw task.exception ?: throw NullPointerException()
            }
            throw Exception()
        }
        return reference.downloadUrl
    }
}
