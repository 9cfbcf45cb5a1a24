/*
 * Drives the exam create screen end to end under Robolectric against Firestore and Storage. It
 * fills the form through the category dialog, the gallery and crop flow and the PDF picker, then
 * saves and reads back the user's exam document. openForm must run before addPhoto, addPdf and
 * save, which all act on the activity it returns. waitFor polls with examsIdle between checks,
 * because uploads and the PDF preview finish only after several idle passes.
 */
package br.com.brirebex.sauver.ui.activity.exam

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.ExamCategory
import br.com.brirebex.sauver.model.firebase.firestore.ObjectLanguage
import br.com.brirebex.sauver.ui.activity.MainActivity
import br.com.brirebex.sauver.ui.view.exam.ExamsView
import br.com.brirebex.sauver.ui.view.exam.card.ExamCardView
import br.com.brirebex.sauver.ui.view.exam.examsIdle
import br.com.brirebex.sauver.ui.view.exam.examsRowAt
import br.com.brirebex.sauver.ui.view.exam.signInExamsUser
import br.com.brirebex.sauver.ui.view.exam.examsTap
import br.com.velrorex.myutils.view.EditTextEasyView
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.synnapps.carouselview.CarouselView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ExamsCreateTest {

    /**
     * Polls the predicate every 20 ms for up to 10 seconds, running examsIdle between polls so
     * queued main-looper work can advance. The final assertTrue evaluates the predicate again, so
     * a timeout fails the test instead of returning silently.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < end) { Thread.sleep(20); examsIdle() }
        assertTrue(what())
    }

    @Test
    fun createExamWithPhotoAndPdf_uploadsUnderExamsId_writesDocument_listShowsIt() {
        val user = signInExamsUser()
        // The random suffix keeps the name unique across runs, so the lookup by button text below
        // matches only this category.
        val catName = "Blood ${UUID.randomUUID()}"
        val category = ExamCategory().apply {
            name = ObjectLanguage().apply { hashLanguage["ptbr"] = catName }; order = -1
        }
        category.save()
        examsIdle()
        // The home activity is kept alive through the test so the last assertion can check that
        // its exam list reloaded after the save.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        examsIdle()

        val activity = openForm()

        // category: the field opens the single-choice list of examsCategories
        examsTap(activity.findViewById<View>(R.id.create_exam_type_exam))
        // The category field opens a single-choice dialog; it is the latest dialog shown.
        val choice = ShadowDialog.getLatestDialog()
        val radios = choice.findViewById<RadioGroup>(R.id.dialog_inflate_single_choice_radio_group)
        val index = (0 until radios.childCount).first { (radios.getChildAt(it) as android.widget.RadioButton).text == catName }
        // Checking by id 100 + index assumes the dialog gives each radio button that id; a
        // different scheme would check nothing and leave the field empty.
        radios.check(100 + index)
        examsTap(choice.findViewById<View>(R.id.dialog_inflate_single_choice_confirm))
        assertEquals(catName, activity.findViewById<EditTextEasyView>(R.id.create_exam_type_exam).text.toString())

        addPhoto(activity)
        addPdf(activity)

        // Both files are attached, so the saved fileType is "pdfImage"; the second test shows
        // "image" when only photos remain.
        val saved = save(activity, user.id)
        assertEquals("Hemogram", saved.get("name"))
        assertEquals("pdfImage", saved.get("fileType"))
        assertEquals(category.id, saved.get("categoryId"))
        // the files went to Storage under exams/<id>/, the PDF first, and the document holds their URLs
        val urls = listOf(saved.get("pdfUrl") as String) + (saved.get("imageUrls") as List<*>).map { it as String }
        // One PDF plus one photo gives exactly two URLs; the zip below depends on the PDF coming
        // first.
        assertEquals(2, urls.size)
        // Pairs each URL with its expected extension in order. The photo was picked as a PNG but
        // must be saved as .jpg.
        urls.zip(listOf(".pdf", ".jpg")).forEach { (url, ext) ->
            val path = Uri.parse(url).path!!
            // The URL's path must name an existing local file, so the upload has to be written out
            // before the document is saved.
            assertTrue(path, path.contains("/exams/${saved.id}/") && path.endsWith(ext) && File(path).isFile)
        }

        // the success alert closes the screen, and the home list has reloaded with the new exam
        ShadowDialog.getLatestDialog().dismiss()
        examsIdle()
        assertTrue(activity.isFinishing)
        // The home list must already show the new exam at row 0 without any manual refresh.
        val list = home.findViewById<ExamsView>(R.id.home_exams).findViewById<RecyclerView>(R.id.custom_user_exams)
        assertEquals("Hemogram", examsRowAt(list, 0)
            .findViewById<ExamCardView>(R.id.item_custom_exam_card_view).txtName.text.toString())
    }

    /** Removing files: the carousel's and the PDF's delete buttons drop those files from the saved exam. */
    @Test
    fun removedPhotoAndPdfAreLeftOutOfTheSavedExam() {
        val user = signInExamsUser()
        val activity = openForm()
        activity.findViewById<EditTextEasyView>(R.id.create_exam_type_exam).setText("Blood")
        addPhoto(activity)
        addPhoto(activity)
        addPdf(activity)

        // With two photos, the delete button drops the page being shown, leaving one page in the
        // carousel.
        examsTap(activity.findViewById<View>(R.id.create_exam_image_delete))
        assertEquals(1, activity.findViewById<CarouselView>(R.id.create_exam_image_carousel).pageCount)
        examsTap(activity.findViewById<View>(R.id.create_exam_pdf_image_delete))
        // Deleting the PDF hides its preview container, and the saved document then has no pdfUrl.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.create_exam_pdf_l_image).visibility)

        val saved = save(activity, user.id)
        // Only images remain, so fileType falls back from "pdfImage" to "image".
        assertEquals("image", saved.get("fileType"))
        assertNull(saved.get("pdfUrl"))
        assertEquals(1, (saved.get("imageUrls") as List<*>).size)
    }

    /** The create screen with a signed-in user's permissions granted and the name and date typed. */
    private fun openForm(): CreateExamActivity {
        // FileProvider caches its roots in a static map; each Robolectric test has new data dirs.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // setup() runs the activity through create, start and resume. Permissions are granted
        // afterwards, but before any add button is tapped, so the later flows never stop at a
        // permission request.
        val activity = Robolectric.buildActivity(CreateExamActivity::class.java).setup().get()
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        activity.findViewById<EditTextEasyView>(R.id.create_exam_name).setText("Hemogram")
        activity.findViewById<EditTextEasyView>(R.id.create_exam_date).setText("05/03/2024")
        return activity
    }

    /** A photo from the gallery, through the crop screen. */
    private fun addPhoto(activity: CreateExamActivity) {
        val shadow = shadowOf(activity)
        // Tapping add image opens the photo source bottom dialog; its gallery option starts the
        // picker for a result.
        examsTap(activity.findViewById<View>(R.id.create_exam_image_add_image))
        examsTap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_photo_bottom_gallery))
        val photo = File(activity.cacheDir, "pick-${UUID.randomUUID()}.png")
        // A real 8x8 PNG is written so that code decoding the picked image gets a valid bitmap.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Answers the gallery request with the file URI; the activity reacts by starting the crop
        // screen.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val crop = shadow.nextStartedActivityForResult.intent
        assertEquals(CropImageActivityName, crop.component!!.className)
        // The crop result hands back the same path it was given, so the cropped image is the
        // picked file itself.
        shadow.receiveResult(crop, Activity.RESULT_OK, Intent().putExtra("CROP_IMAGE_URL_DONE", crop.getStringExtra("CROP_IMAGE_URL")))
        examsIdle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.create_exam_image_l_image).visibility)
    }

    /** A PDF from the file picker, copied and previewed. */
    private fun addPdf(activity: CreateExamActivity) {
        val shadow = shadowOf(activity)
        val pdf = File(activity.cacheDir, "pick-${UUID.randomUUID()}.pdf")
        // A minimal one-page PDF with a 200x100 MediaBox is enough for the preview to render a
        // page.
        pdf.writeText("%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 200 100] >> endobj\n%%EOF\n")
        examsTap(activity.findViewById<View>(R.id.create_exam_add_pdf))
        val pick = shadow.nextStartedActivityForResult
        // The picker intent must filter on the PDF MIME type.
        assertEquals("application/pdf", pick.intent.type)
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pdf)))
        // The copy and preview need more than one idle pass, so this polls until the preview
        // container becomes visible.
        waitFor { activity.findViewById<View>(R.id.create_exam_pdf_l_image).visibility == View.VISIBLE }
    }

    /** Taps save and waits for the user's exams document. */
    private fun save(activity: CreateExamActivity, userId: String): DocumentSnapshot {
        examsTap(activity.findViewById<View>(R.id.create_exam_save))
        var doc: DocumentSnapshot? = null
        waitFor {
            // Each poll issues a new query, because the save may not have landed yet. Before
            // completion the task's result is null, so the predicate stays false until examsIdle
            // lets it finish.
            val q = FirebaseFirestore.getInstance().collection("exams").whereEqualTo("userId", userId).get()
            examsIdle()
            // Takes the first matching document, so the user is expected to have only this one
            // exam.
            doc = q.result?.documents?.firstOrNull(); doc != null
        }
        return doc!!
    }

    companion object {
        /**
         * Compared against the started intent's component by class name string.
         */
        const val CropImageActivityName = "br.com.brirebex.sauver.ui.activity.CropImageActivity"
    }
}
