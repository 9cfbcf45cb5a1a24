/*
 * Robolectric tests of exam rules: Exam.prepareType setting the file type and URLs from the upload
 * list, ExamFolder.createFolder refusing a name the user already has, and the upload continuations
 * returning URLs in file order. signInExamsUser and examsIdle come from the exam view package; the
 * upload test runs on a background Bolts task and polls for its callback.
 */
package br.com.brirebex.sauver.model.firebase.firestore

import androidx.test.core.app.ApplicationProvider
import app.data.callbacks.ItemCallback
import app.photo.EmptyCallable
import app.photo.UploadCallback
import app.photo.UploadFilesContinuation
import app.photo.UploadResultsContinuation
import bolts.Task
import br.com.brirebex.sauver.model.firebase.storage.StorageFile
import br.com.brirebex.sauver.ui.view.exam.examsIdle
import br.com.brirebex.sauver.ui.view.exam.signInExamsUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ExamsRulesTest {

    @Test
    fun fileTypeFollowsTheUploadedFiles_pdfFirst() {
        val category = ExamCategory("cat-1")
        val pdfOnly = Exam().apply { prepareType("u", "A", category, null, mutableListOf("p.pdf"), true) }
        assertEquals("pdf", pdfOnly.fileType)
        assertEquals("p.pdf", pdfOnly.pdfUrl)
        val both = Exam().apply { prepareType("u", "B", category, null, mutableListOf("p.pdf", "1.jpg", "2.jpg"), true) }
        assertEquals("pdfImage", both.fileType)
        assertEquals("p.pdf", both.pdfUrl)
        assertEquals(listOf("1.jpg", "2.jpg"), both.imageUrls)
        val images = Exam().apply { prepareType("u", "C", category, null, mutableListOf("1.jpg"), false) }
        assertEquals("image", images.fileType)
        assertNull(images.pdfUrl)
        assertEquals("cat-1", images.categoryId)
    }

    /** The outcome of createFolder: null on success, else the error's message. */
    private fun create(name: String): Pair<ExamFolder, String?> {
        // The "none" sentinel remains if neither callback ran before examsIdle returned, so a
        // silent call fails the test's null checks.
        var outcome: String? = "none"
        val folder = ExamFolder().apply { this.name = name }
        folder.createFolder(object : ItemCallback<ExamFolder> {
            override fun onSuccess(item: ExamFolder) { outcome = null }
            // A null error message becomes an empty string, so an error is never read as success.
            override fun onError(e: Exception) { outcome = e.message ?: "" }
        })
        examsIdle()
        return folder to outcome
    }

    @Test
    fun folderNameIsTakenByAnyOfTheUsersFolders_evenDeleted_butNotByOtherUsers() {
        signInExamsUser()
        val (folder, first) = create("Lab")
        assertNull(first)
        assertEquals("Directory name already exists.", create("Lab").second)
        assertNull(create("lab").second)
        folder.delete(null)
        examsIdle()
        assertEquals("Directory name already exists.", create("Lab").second)
        // A second call signs in a different user, whose folders start empty.
        signInExamsUser()
        assertNull(create("Lab").second)
    }

    @Test
    fun uploadedUrlsComeBackInFileOrder_pastTheTenth() {
        val dir = ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir
        val base = "exams/${UUID.randomUUID()}"
        val files = (0 until 12).map { i ->
            StorageFile("$base/$i.jpg", File(dir, "up-${UUID.randomUUID()}").apply { writeText("$i") })
        }
        var urls: List<String>? = null
        val callback = object : UploadCallback {
            override fun onProgress(progress: Int) {}
            // An error sets an empty list, which ends the wait loop at once and fails the order
            // check instead of waiting for the timeout.
            override fun onError(e: Exception?) { urls = emptyList() }
            override fun onSuccess(photos: MutableList<String>) { urls = photos }
        }
        // The same map goes to both continuations: the upload step and the step that reports the
        // URLs.
        val results = LinkedHashMap<String, Any>()
        // callInBackground runs the chain off the main thread, so the test has to poll for the
        // callback.
        Task.callInBackground(EmptyCallable)
            .continueWithTask(UploadFilesContinuation<Any?>(files, results, callback))
            .continueWith(UploadResultsContinuation<Void>(callback, results))
        val end = System.currentTimeMillis() + 10_000
        // Each poll also runs examsIdle, so callbacks posted to the main looper are delivered;
        // after ten seconds with no callback, urls!! throws.
        while (urls == null && System.currentTimeMillis() < end) { Thread.sleep(20); examsIdle() }
        // Only the last path segment is compared, so the storage URL prefix does not matter.
        assertEquals((0 until 12).map { "$it.jpg" }, urls!!.map { it.substringAfterLast('/') })
    }
}
