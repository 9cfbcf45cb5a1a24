/*
 * Copies the content behind a Uri into a new local file named from the current time, then calls
 * job.callback.onPickStarted, followed by onFileSelected with the copy or onError on any failure.
 */
package app.photo

import android.net.Uri
import app.util.AndroidUtils.BooleanTask
import java.io.FileOutputStream
import java.util.Date

class UriCopyTask(val uri: Uri, val name: String, val job: FilePicker) : BooleanTask {

	override fun run(): Boolean {
		try {
			val targetFile = createFile(job.activity, Date().time.toString(), ".data")

			if (targetFile == null) {
				job.callback.onPickStarted()
				job.callback.onError(Exception())
				return true
			}

			val res = job.activity.contentResolver

			val fin = res.openInputStream(uri)

			if (fin == null) {
				job.callback.onPickStarted()
				job.callback.onError(Exception())
				return true
			}

			// use closes both streams even when a read or write throws, so the exception reaches
			// the catch below.
			fin.use { fout ->
				FileOutputStream(targetFile).use { f ->
					val buffer = ByteArray(4096)

					while (true) {
						val c = fout.read(buffer)
						// read returns -1 at end of stream; any other count is written out.
						if (c < 0) break
						f.write(buffer, 0, c)
					}

					f.flush()
				}
			}

			job.callback.onPickStarted()
			job.callback.onFileSelected(targetFile, name)

			return true

		} catch (e: Exception) {
			job.callback.onPickStarted()
			job.callback.onError(e)
		}

		return true
	}

}
