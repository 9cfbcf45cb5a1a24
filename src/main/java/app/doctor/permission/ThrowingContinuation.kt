package app.doctor.permission

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import android.net.Uri
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask

/**
 * If the task succeeded, returns the download URL task of [source]; otherwise rethrows the task's exception, or a plain `Exception` if it has none.
 */
internal class ThrowingContinuation(
    private val source: StorageReference
) : Continuation<UploadTask.TaskSnapshot, Task<Uri>> {

    /**
     * If the task failed without an exception, the chain still fails, with a plain Exception.
     */
    @Throws(Exception::class)
    override fun then(task: Task<UploadTask.TaskSnapshot>): Task<Uri> {
        if (task.isSuccessful) {
            // The returned task completes with the URL, not through the incoming task.
            return source.downloadUrl
        }
        if (task.exception == null) {
            throw Exception()
        }
        throw task.exception!!
    }
}
