package app.photo

import android.net.Uri

import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.model.firebase.storage.StorageFile

/**
 * Starts one upload per file and returns g.i_2.i over every per-file source.
 */
class UploadFilesContinuation<TTaskResult, TContinuationResult> constructor(
    private val files: List<StorageFile>,
    val results: MutableMap<String, String>,
    val callback: UploadCallback,
) : g.c<TTaskResult, TContinuationResult?> {
    @Throws(Exception::class)
    override fun a(task: g.i_2<TTaskResult>): TContinuationResult? {
        val sources = mutableListOf<g.i_2<*>>()
        files.forEachIndexed { index, storageFile ->
            val source = g.j_2<Any?>()
            // Each source is collected before its upload starts, so every file is part of the
            // returned task.
            sources.add(source.a)

            val urlCallback = UploadFileCallback(this, index, source)
            // Uploads to storageFile.path. Once ContinueWithTask yields the URL, urlCallback
            // stores it under this file's index.
            val ref = Application.instance.storage.b().a(storageFile.path)

            val uploadTask = ref.d(Uri.fromFile(storageFile.file))
            val urlTask: h.i.a.b.o.j_2<Uri> = uploadTask.u(null, ContinueWithTask(ref))
            urlTask.d(h.i.a.b.o.l_2.a, DownloadUrlListener<Uri>(urlCallback))
        }
        return g.i_2.i(sources) as TContinuationResult
    }
}
