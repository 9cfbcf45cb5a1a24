/*
 * Screen for creating an exam: it collects a name, an exam type, a date, any number of images and
 * at most one PDF, and gives each control a ButtonClickListener with an action code. imageFiles,
 * pdfFile, carousel, carouselPosition, exam and the two pickers are public state that
 * ButtonClickListener reads and changes, so the carousel, deletion and upload steps all index the
 * same list. initListeners closes the screen when no user is stored; otherwise it creates the
 * pickers and attaches the listeners. Permission and activity results go to photoPicker, and the
 * PDF picker's results are also handled here.
 */
package br.com.brirebex.sauver.ui.activity.exam

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager
import app.dialog.SingleChoiceDialog
import app.exam.ExamCategoriesCallback
import app.exam.ExamCategoryPickerCallback
import app.photo.FilePicker
import app.photo.PathResolver
import app.photo.PhotoPicker
import app.photo.UriCopyTask
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import app.ui.animation.AnimationType
import app.ui.base.BaseActivity
import app.util.ConditionRunnable
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.model.firebase.firestore.ExamCategory
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.velrorex.myutils.view.EditTextEasyView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.fasterxml.uuid.Generators
import com.github.tntkhang.fullscreenimageview.library.FullScreenImageViewActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.synnapps.carouselview.CarouselView
import com.synnapps.carouselview.ImageListener
import java.io.File
import java.util.Locale

class CreateExamActivity : BaseActivity<CreateExamActivity>() {

    /**
     * Ordered list of picked images; carousel page positions, the delete action's index and the
     * upload order all refer to this order.
     */
    val imageFiles: MutableList<File> = ArrayList()

    lateinit var lnlBody: LinearLayout
    lateinit var lnlImages: LinearLayout
    lateinit var lnlCarousel: LinearLayout
    lateinit var eteName: EditTextEasyView
    lateinit var eteExam: EditTextEasyView
    lateinit var eteDate: EditTextEasyView
    lateinit var btnImageAdd: ButtonApp
    lateinit var btnPdfAdd: ButtonApp
    lateinit var btnSave: ButtonApp
    lateinit var fabImageDelete: FloatingActionButton
    lateinit var fabPdfDelete: FloatingActionButton
    lateinit var imvPdf: ImageView
    lateinit var lnlImagePdf: LinearLayout

    /**
     * Null means no carousel is inflated yet; updateCarousel creates one on demand and the delete
     * action nulls it to force a rebuild.
     */
    var carousel: CarouselView? = null
    var user: User? = null
    /**
     * Assigned only by the save action in ButtonClickListener; generateFilePath reads it, so
     * calling that method earlier throws UninitializedPropertyAccessException.
     */
    lateinit var exam: Exam
    /**
     * Empty until loaded; pickExam uses emptiness to choose between fetching categories and
     * showing the chooser.
     */
    var categories: List<ExamCategory> = ArrayList()
    var category: ExamCategory? = null
    var photoPicker: PhotoPicker? = null
    var imagePicker: FilePicker? = null
    /**
     * The single selected PDF; null means none is attached.
     */
    var pdfFile: File? = null
    /**
     * Index of the visible carousel page, updated by the page-change listener and reset to 0
     * whenever a new carousel is inflated.
     */
    var carouselPosition: Int = 0

    /**
     * Binds each carousel page to imageFiles[position] through Glide with a fade-in, and opens the
     * full-screen viewer when the page is tapped.
     */
    val imageListener: ImageListener = object : ImageListener {
        override fun setImageForPosition(position: Int, imageView: ImageView) {
            imageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    //
                    // abre as imagens em tela cheia a partir da posicao tocada
                    //
                    val uriList = ArrayList<String>()

                    // Every image is listed, not only the tapped one, so the viewer can page
                    // through all of them from position; a file whose URI cannot be built is
                    // dropped from the list while position is passed unchanged.
                    uriList.addAll(imageFiles.mapNotNull { file ->
                        try {
                            // On API 24 and above a FileProvider content URI is built; its
                            // authority is the package name plus .fileProvider, which must match a
                            // provider declared for the app, or getUriForFile throws and the file
                            // is skipped.
                            val uri = if (Build.VERSION.SDK_INT >= 24) {
                                FileProvider.getUriForFile(
                                        this@CreateExamActivity,
                                        applicationContext.packageName + ".fileProvider",
                                        file
                                )
                            } else {
                                Uri.fromFile(file)
                            }

                            uri.toString()
                        } catch (exception: Exception) {
                            null
                        }
                    })

                    val intent = Intent(
                            this@CreateExamActivity,
                            FullScreenImageViewActivity::class.java
                    )
                    intent.putStringArrayListExtra("URI_LIST_DATA", uriList)
                    intent.putExtra("IMAGE_FULL_SCREEN_CURRENT_POS", position)
                    startActivity(intent)
                }
            })

            val requestManager = Glide.with(this@CreateExamActivity)
            val file = imageFiles[position]
            val requestBuilder = requestManager.asDrawable()
                    .load(file)
                    .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
            requestBuilder.into(imageView)
        }
    }

    /**
     * Fills the two %s slots of format with exam.id and a new uppercase time-based UUID, so
     * "exams/%s/%s.jpg" becomes exams/<exam id>/<UUID>.jpg; every call makes a fresh UUID, so each
     * file gets a distinct path.
     */
    fun generateFilePath(format: String): String {
        //
        // cria caminho arquivo
        //
        val uuId = Generators.timeBasedGenerator().generate()

        return StringBuilder().apply {
            append(String.format(format, exam.id, uuId.toString().toUpperCase(Locale.getDefault())))
        }.toString()
    }

    /**
     * Creates the carousel the first time it is needed, and on every call reapplies the image
     * listener and sets the page count from imageFiles.
     */
    fun updateCarousel() {
        if (carousel == null) {
            carouselPosition = 0

            // The layout is inflated into lnlCarousel and the carousel is then looked up by id
            // from the whole activity.
            View.inflate(
                    this@CreateExamActivity,
                    R.layout.activity_create_exam_image_carousel,
                    lnlCarousel
            )

            carousel = findViewById(R.id.create_exam_image_carousel)

            carousel?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    // Keeps carouselPosition equal to the page shown, so the delete action removes
                    // the image the user is looking at.
                    carouselPosition = position
                }

                override fun onPageScrolled(
                        i: Int,
                        v: Float,
                        il: Int
                ) {

                }

                override fun onPageScrollStateChanged(i: Int) {

                }
            })
        }

        carousel?.setImageListener(imageListener)
        // Resetting pageCount to imageFiles.size is what makes added or removed images appear in
        // the carousel.
        carousel?.pageCount = imageFiles.size
    }


    override fun initViews() {
        lnlBody = findViewById(R.id.create_exam_body)
        lnlImages = findViewById(R.id.create_exam_image_l_image)
        lnlCarousel = findViewById(R.id.create_exam_image_l_carousel)
        eteName = findViewById(R.id.create_exam_name)
        eteDate = findViewById(R.id.create_exam_date)
        eteExam = findViewById(R.id.create_exam_type_exam)
        btnImageAdd = findViewById(R.id.create_exam_image_add_image)
        btnPdfAdd = findViewById(R.id.create_exam_add_pdf)
        btnSave = findViewById(R.id.create_exam_save)
        fabImageDelete = findViewById(R.id.create_exam_image_delete)
        fabPdfDelete = findViewById(R.id.create_exam_pdf_image_delete)
        imvPdf = findViewById(R.id.create_exam_pdf_image)
        lnlImagePdf = findViewById(R.id.create_exam_pdf_l_image)
    }

    override fun initListeners() {
        //
        // checa se houve login
        //
        val user = getPreferenceManager(PreferenceManager.getInstance()).user

        if (user == null) {
            this@CreateExamActivity.finishWithAnimation()
            return
        } else {
            this.user = user
        }

        //
        // cria um ajudante de permissao e captura de imagem
        //
        photoPicker = PhotoPicker(this@CreateExamActivity, true, false)
        // The PDF action configures this FilePicker, and the activity's permission and result
        // handlers reuse the same instance.
        imagePicker = FilePicker(this@CreateExamActivity)

        //
        // focou no campo do exame
        //
        eteExam.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Focusing the exam field opens the same category chooser as clicking it.
                CreateExamActivity.pickExam(activity = this@CreateExamActivity)
            }
        }

        //
        // seleciona o exame
        //
        eteExam.setOnClickListener(
                ButtonClickListener(
                        ButtonClickListener.PICK_EXAM,
                        this@CreateExamActivity
                )
        )

        //
        // adiciona uma imagem
        //
        btnImageAdd.setOnClickListener(
                ButtonClickListener(
                        ButtonClickListener.OPEN_IMAGE_PICKER,
                        this@CreateExamActivity
                )
        )

        //
        // seleciona um pdf
        //
        btnPdfAdd.setOnClickListener(
                ButtonClickListener(
                        ButtonClickListener.OPEN_GALLERY_PDF,
                        this@CreateExamActivity
                )
        )

        //
        // deleta imagem do carousel
        //
        fabImageDelete.setOnClickListener(
                ButtonClickListener(
                        ButtonClickListener.IMAGE_DELETE,
                        this@CreateExamActivity
                )
        )

        //
        // deleta pdf
        //
        fabPdfDelete.setOnClickListener(
                ButtonClickListener(
                        ButtonClickListener.IMAGE_PDF_DELETE,
                        this@CreateExamActivity
                )
        )

        //
        // bota para salvar o exame
        //
        btnSave.setOnClickListener(
                ButtonClickListener(
                        ButtonClickListener.OPEN_SAVE_EXAM,
                        this@CreateExamActivity
                )
        )

        //
        // abre o pdf
        //
        imvPdf.setOnClickListener(
                ButtonClickListener(
                        ButtonClickListener.OPEN_PDF_EXAM,
                        this@CreateExamActivity
                )
        )
    }

    override fun applyTransition() {
        // The subject is a fixed constant, so only the first branch runs: slide in from the right,
        // slide out to the left.
        when (AnimationType.FROM_RIGHT_TO_LEFT) {
            AnimationType.FROM_RIGHT_TO_LEFT -> this@CreateExamActivity
                    .overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            AnimationType.FROM_LEFT_TO_RIGHT -> this@CreateExamActivity
                    .overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            AnimationType.FADE_TOP_TO_BOTTOM -> this@CreateExamActivity
                    .overridePendingTransition(R.anim.fade_in, R.anim.slide_top_to_bottom)
            AnimationType.FADE_IN_FADE_OUT -> this@CreateExamActivity
                    .overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this@CreateExamActivity.setContentView(R.layout.activity_create_exam)
        this@CreateExamActivity
                .setTitleText(
                        this@CreateExamActivity
                                .getString(R.string.create_exam_title)
                )
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String?>,
            grantResults: IntArray
    ) {
        // Results are also handed to photoPicker, which receives every request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        photoPicker?.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
        )

        when (requestCode) {
            // 200 is the request code the PDF action uses to ask for storage access; a first
            // result of 0 or more means granted, because PERMISSION_GRANTED is 0 and
            // PERMISSION_DENIED is -1. The picker then reopens with the mime type and callback set
            // before the request.
            200 -> if (permissions.isNotEmpty() &&
                    (grantResults.isNotEmpty() &&
                            grantResults[0] >= 0)
            ) {
                imagePicker?.openPicker()
            }
        }
    }

    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK with code 201 is handled below; everything else is left to
        // photoPicker.
        photoPicker?.onActivityResult(requestCode, resultCode, data)

        //
        // arquivo escolhido: copia em segundo plano ou avisa o erro
        //
        val picker = imagePicker

        if (picker != null && resultCode == Activity.RESULT_OK && requestCode == 201) {
            val uri = data?.data

            if (uri != null) {
                // PathResolver turns the picked URI into a path; if it returns null, the picker
                // callback gets an error and no copy starts.
                val path = PathResolver.getPath(this, uri)

                if (path == null) {
                    picker.callback.onError(Exception())
                    return
                }

                // onPickFinished is signalled first; UriCopyTask then runs with the URI, path and
                // picker on a new plain thread wrapped in ConditionRunnable, so this method
                // returns without waiting for it.
                picker.callback.onPickFinished()
                Thread(ConditionRunnable(UriCopyTask(uri, path, picker))).start()
                return
            }

            // A RESULT_OK result with code 201 but no data URI is also reported to the callback as
            // an error.
            picker.callback.onError(Exception())
        }
    }

    companion object {
        /**
         * When no categories are cached, it shows a waiting dialog and requests all of them
         * through ExamCategoriesCallback. Otherwise it opens a single-choice dialog over the
         * cached list, with the current category preselected.
         */
        fun pickExam(activity: CreateExamActivity) {
            if (activity.categories.isEmpty()) {
                activity.showWaitingDialog()
                ExamCategory().all(ExamCategoriesCallback(activity))
            } else {
                SingleChoiceDialog<ExamCategory>().apply {
                    this.activity = activity
                    items = activity.categories
                    selectedItem = activity.category
                    // ExamCategoryPickerCallback receives the choice, and the dialog passes itself
                    // as the callback argument to initDialog.
                    callback = ExamCategoryPickerCallback(activity)

                    initDialog(
                            activity = activity,
                            title = activity
                                    .getString(R.string.create_exam_title_select_exam),
                            callback = this
                    )
                }
            }
        }
    }
}
