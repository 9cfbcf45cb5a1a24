/*
 * Routes clicks on the exam-creation screen to one of seven actions, chosen by the action code
 * given at construction. Each action branch casts source to CreateExamActivity and reads or
 * changes that activity's public state: imageFiles, pdfFile, carousel, carouselPosition, exam and
 * the two pickers. The save branch validates the form and creates a fresh Exam. It then shows a
 * progress dialog sized to the file count, builds one StorageFile per PDF and image, and runs a
 * Bolts chain whose two continuations share one results map and one ExamUploadCallback. The
 * open-PDF branch serializes the local PDF into a Bundle and navigates to OpenPdfActivity.
 */
package br.com.brirebex.sauver.ui.activity.exam

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.dialog.alert.SimpleAlertDialog
import app.exam.ExamFilePickerCallback
import app.exam.ExamPhotoListener
import app.exam.ExamUploadCallback
import app.exam.PdfProblemRunnable
import app.photo.EmptyCallable
import app.photo.FilePicker
import app.photo.UploadFilesContinuation
import app.photo.UploadResultsContinuation
import app.ui.animation.AnimationType
import app.ui.base.ShowContentDialogTask
import app.util.NavigationRunnable
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.OpenPdf
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.model.firebase.storage.StorageFile
import br.com.brirebex.sauver.ui.activity.OpenPdfActivity
import br.com.velrorex.myutils.view.EditTextEasyView
import bolts.Task
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

/**
 * source is typed Any, but every action casts it to CreateExamActivity, so a listener built with
 * any other object fails with ClassCastException on its first click.
 */
class ButtonClickListener(
    private val action: Int,
    private val source: Any
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Each companion constant selects one branch; a code outside 0 to 6 reaches the throwing
        // else branch.
        when (action) {
            //
            // seleciona o exame
            //
            PICK_EXAM -> CreateExamActivity.pickExam(activity = source as CreateExamActivity)

            //
            // adiciona uma imagem
            //
            OPEN_IMAGE_PICKER -> (source as CreateExamActivity)
                .photoPicker
                ?.pick(null, ExamPhotoListener(source))

            //
            // seleciona um pdf, pedindo a permissao de leitura se preciso
            //
            OPEN_GALLERY_PDF -> (source as CreateExamActivity)
                .imagePicker
                ?.apply {
                    // The picker instance is shared with the activity's permission handler, so
                    // mimeType and callback are set before the permission check; if access must be
                    // requested first, the later openPicker call reuses them.
                    mimeType = "application/pdf"
                    callback = ExamFilePickerCallback(source)

                    // A result other than 0 (PERMISSION_GRANTED) means read access is missing;
                    // request code 200 is the one CreateExamActivity.onRequestPermissionsResult
                    // matches to reopen the picker.
                    if (ContextCompat.checkSelfPermission(source, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                        ActivityCompat.requestPermissions(source, FilePicker.STORAGE_PERMISSIONS, 200)
                    } else {
                        openPicker()
                    }
                }

            //
            // deleta imagem do carousel
            //
            IMAGE_DELETE -> (source as CreateExamActivity).apply {
                //
                // esconde a imagem
                //
                if (imageFiles.size == 1) {
                    // Checked before removal, so a size of 1 means the list is about to become
                    // empty and the whole image section is hidden.
                    lnlImages.visibility = View.GONE
                }

                //
                // remove a imagem
                //
                carousel = null
                // Dropping the carousel reference and its views makes updateCarousel inflate a new
                // one and reset carouselPosition to 0.
                lnlCarousel.removeAllViews()
                // carouselPosition follows the page-change listener: with three images and the
                // third page shown, index 2 is removed and the rebuilt carousel shows two pages
                // from the first.
                imageFiles.removeAt(carouselPosition)
                updateCarousel()
            }

            //
            // deleta pdf
            //
            IMAGE_PDF_DELETE -> (source as CreateExamActivity).apply {
                // The save and open-PDF actions both test pdfFile for null, so after this the PDF
                // is neither uploaded nor opened.
                pdfFile = null
                lnlImagePdf.visibility = View.GONE
            }

            //
            // bota para salvar o exame
            //
            OPEN_SAVE_EXAM -> {
                // Becomes true only when the form is valid and at least one image or PDF exists; a
                // valid form with no files shows the mandatory-file alert instead, and an invalid
                // form does neither here.
                var mandatory = false

                (source as CreateExamActivity).apply {
                    if (EditTextEasyView.validateFields(findViewById<ViewGroup>(R.id.create_exam_body))) {
                        if (pdfFile != null || imageFiles.isNotEmpty()) {
                            mandatory = true
                        } else {
                            SimpleAlertDialog().create(
                                this,
                                getString(R.string.dialog_error_title_default),
                                getString(R.string.create_exam_mandatory)
                            )
                        }
                    }
                }

                // A fresh Exam is assigned before any path is generated because generateFilePath
                // reads exam.id from this lateinit property.
                if (mandatory) {
                    //
                    // gera um objeto exame
                    //
                    (source as CreateExamActivity)
                        .exam = Exam()

                    val uploadPdf = (source as CreateExamActivity)
                        .pdfFile
                    // Mutable int box starting at 0, passed by reference into ExamUploadCallback
                    // so that callback holds this same counter instance.
                    val currentUploadFile = Ref.IntRef().apply { element = 0 }

                    //
                    // mostra o dialogo de progresso
                    //
                    ((source as CreateExamActivity)
                        .getString(R.string.create_exam_upload_progress) + "")
                        .let {
                            // The dialog total counts every file to upload: three images plus a
                            // PDF gives 4, three images alone gives 3.
                            synchronized(source) {
                                (source as CreateExamActivity)
                                    .runOnUiThread(
                                        ShowContentDialogTask(
                                            source,
                                            it,
                                            (source as CreateExamActivity)
                                                .imageFiles
                                                .size + (if (uploadPdf != null) 1 else 0)
                                        )
                                    )
                            }
                        }

                    //
                    // cria as instruções
                    //
                    // * * * algoritimo subir arquivos * * *
                    // cria o arquivo de upload do pdf no firebase
                    // adiciona os arquivos de upload de imagens
                    // faz todos os uploads
                    // aguarda volta da operacao de upload e preenche a lista
                    //
                    val filesToUpload: MutableList<StorageFile> = ArrayList()

                    // The PDF, when present, is added first, so it comes before the images in the
                    // upload list.
                    if (uploadPdf != null) {
                        // Path is built from the exam id and a new uppercase time-based UUID,
                        // giving exams/<exam id>/<UUID>.pdf.
                        val pdfFilePath = (source as CreateExamActivity)
                            .generateFilePath("exams/%s/%s.pdf")

                        filesToUpload.add(
                                StorageFile(
                                        pdfFilePath,
                                        uploadPdf
                                )
                        )
                    }

                    // Each image gets its own UUID-based .jpg path, in imageFiles order.
                    val uploadFiles = (source as CreateExamActivity)
                        .imageFiles.map {
                            StorageFile(
                                (source as CreateExamActivity)
                                    .generateFilePath("exams/%s/%s.jpg"),
                                it
                            )
                        }

                    //
                    // adiciona arquivos a list
                    //
                    filesToUpload.addAll(uploadFiles)

                    //
                    // operacao de upload os arquivos
                    //
                    val callbackUploadFiles =
                        ExamUploadCallback(
                            (source as CreateExamActivity),
                            currentUploadFile
                        )

                    // Insertion-ordered map shared by both continuations: the upload step receives
                    // this instance and the results step reads the same one.
                    val uploadResults = LinkedHashMap<String, Any>()

                    // callInBackground starts the chain on a Bolts background executor;
                    // continueWithTask waits for the task the upload continuation returns before
                    // the results continuation runs.
                    Task
                        .callInBackground(EmptyCallable)
                        .continueWithTask(
                                UploadFilesContinuation<Any?>(
                                    fileList = filesToUpload,
                                    uploadResults = uploadResults,
                                    callback = callbackUploadFiles
                                )
                        )
                        .continueWith(
                                UploadResultsContinuation<Void>(
                                    callback = callbackUploadFiles,
                                    uploadResults = uploadResults
                                )
                        )
                }
            }

            //
            // abre o pdf
            //
            OPEN_PDF_EXAM -> {
                // Nothing happens when no PDF has been selected.
                val pdfFile = (source as CreateExamActivity).pdfFile

                if (pdfFile != null) {
                    try {
                        // Any exception while building the bundle or navigating shows
                        // PdfProblemRunnable instead.
                        Bundle().apply {
                            val gson = Gson()
                            val fileUrl = Uri.fromFile(pdfFile)
                                    .toString()

                            putString(
                                    "OPEN_PDF",
                                    gson.toJson(
                                            OpenPdf(
                                                    name = "PDF",
                                                    url = fileUrl,
                                                    isLocal = true
                                            )
                                    )
                            )
                        }.let {
                            (source as CreateExamActivity).apply {
                                // Navigation is skipped when the activity is already finishing.
                                if (!isFinishing) {
                                    runOnUiThread(
                                            NavigationRunnable(
                                                    it,
                                                    source as CreateExamActivity,
                                                    OpenPdfActivity::class.java,
                                                    AnimationType.FROM_LEFT_TO_RIGHT,
                                                    false
                                            )
                                    )
                                }
                            }
                        }
                    } catch (exception: Exception) {
                        (source as CreateExamActivity).runOnUiThread(
                                PdfProblemRunnable(
                                        source as CreateExamActivity
                                )
                        )
                    }
                }
            }

            else -> throw NullPointerException()
        }
    }

    /**
     * Action codes passed to the constructor; CreateExamActivity.initListeners attaches one
     * listener per code to its matching control.
     */
    companion object {
        const val PICK_EXAM = 0
        const val OPEN_IMAGE_PICKER = 1
        const val OPEN_GALLERY_PDF = 2
        const val IMAGE_DELETE = 3
        const val IMAGE_PDF_DELETE = 4
        const val OPEN_SAVE_EXAM = 5
        const val OPEN_PDF_EXAM = 6
    }
}
