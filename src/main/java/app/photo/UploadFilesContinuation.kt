/*
 * Bolts continuation that uploads each StorageFile to its Storage path and then resolves the
 * file's download URL. Each file gets its own TaskCompletionSource, which UploadFileCallback
 * completes. uploadResults and callback are shared with those callbacks, which write URLs keyed by
 * index and report progress on the main thread.
 */
package app.photo

import android.net.Uri
import bolts.Continuation
import bolts.Task
import bolts.TaskCompletionSource
import com.google.android.gms.tasks.TaskExecutors

import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.model.firebase.storage.StorageFile

/**
 * Starts one upload per file and returns Task.whenAll over every per-file source.
 */
class UploadFilesContinuation<TTaskResult> constructor(
    private val fileList: List<StorageFile>,
    val uploadResults: MutableMap<String, Any>,
    val callback: UploadCallback,
) : Continuation<TTaskResult, Task<Void>> {
    @Throws(Exception::class)
    override fun then(task: Task<TTaskResult>): Task<Void> {
        val sources = mutableListOf<Task<*>>()
        // File i stores its URL under the key "i", so sorting the keys restores file order.
        fileList.forEachIndexed { index, storageFile ->
            val source = TaskCompletionSource<Any?>()
            sources.add(source.task)

            val urlCallback = UploadFileCallback(this, index, source)
            val ref = Application.instance.storage.reference.child(storageFile.path)

            // All uploads start here at once, and the incoming task's result is not used.
            val uploadTask = ref.putFile(Uri.fromFile(storageFile.file))
            val urlTask: com.google.android.gms.tasks.Task<Uri> = uploadTask.continueWithTask(ContinueWithTask(ref))
            urlTask.addOnCompleteListener(TaskExecutors.MAIN_THREAD, DownloadUrlListener<Uri>(urlCallback))
        }
        // Completes once every source has finished, and fails if any source failed. An empty
        // fileList gives a task that is already complete.
        return Task.whenAll(sources)
    }
}
