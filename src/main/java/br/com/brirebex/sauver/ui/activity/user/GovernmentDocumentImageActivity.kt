/*
 * Lets the stored user photograph a government document with the camera, view the photo full
 * screen and upload it to Firebase Storage. onCreate loads the user from preferences and sets the
 * layout only when one exists; otherwise it finishes the screen. initListeners uses the views that
 * initViews looks up, so initViews must run first. The PhotoPicker is created at the end of
 * initListeners. Until then, the camera buttons and the forwarded permission and activity results
 * do nothing. The confirm button chains the storage upload into ContinueWithTask and hands the
 * result to DownloadUrlListener on the main thread.
 */
package br.com.brirebex.sauver.ui.activity.user

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.FileProvider
import app.photo.ContinueWithTask
import app.photo.DownloadUrlListener
import app.photo.PhotoPicker
import app.preference.access.getPreferenceManager
import app.ui.base.BaseActivity
import app.user.registration.DocumentImageListener
import app.user.registration.PhotoCaptureCallback
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.view.ButtonApp
import com.github.tntkhang.fullscreenimageview.library.FullScreenImageViewActivity
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.storage.UploadTask
import java.io.File
import app.prefs.PreferenceManager

class GovernmentDocumentImageActivity : BaseActivity<GovernmentDocumentImageActivity>() {

    lateinit var layout1: LinearLayout
    lateinit var layout2: LinearLayout
    lateinit var btnOpenCamera: ButtonApp
    lateinit var btnConfirm: ButtonApp
    lateinit var btnTryAgain: ButtonApp
    lateinit var imvPhoto: ImageView

    /**
     * Null until the last step of initListeners, so every use below goes through a null check or a
     * safe call.
     */
    var photoPicker: PhotoPicker? = null
    /**
     * Both the full-screen preview and the upload skip their work while this is null. This class
     * never assigns it itself.
     */
    var photoFile: File? = null

    /**
     * Set in onCreate only when preferences hold a user. The confirm button reads its id to build
     * the storage path.
     */
    lateinit var user: User

    override fun initViews() {
        layout1 = findViewById(R.id.government_document_image_layout_1)
        layout2 = findViewById(R.id.government_document_image_layout_2)
        btnOpenCamera = findViewById(R.id.government_document_image_open_camera)
        btnConfirm = findViewById(R.id.government_document_image_confirm)
        btnTryAgain = findViewById(R.id.government_document_image_try_again)
        imvPhoto = findViewById(R.id.government_document_image_photo)
    }

    override fun initListeners() {

        // The null first argument and cameraOnly = true restrict picking to the camera, with the
        // result routed to a PhotoCaptureCallback bound to this activity.
        btnOpenCamera.setOnClickListener {
            photoPicker?.let {
                val callback = PhotoCaptureCallback(this)
                it.cameraOnly = true
                it.pick(null, callback)
            }
        }

        imvPhoto.setOnClickListener {
            photoFile?.let {
                val uriString : String = try {
                    val context : Context = applicationContext
                    // From API 24 (N) a content URI from the FileProvider is used. Its authority
                    // is the package name plus ".fileProvider", so package "a.b" gives
                    // "a.b.fileProvider". Older versions use a plain file URI.
                    val docImage : Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val packageName = context.packageName + ".fileProvider"
                        val fileProvider = FileProvider.getUriForFile(this, packageName, it)
                        fileProvider
                    } else {
                        val fromFile = Uri.fromFile(it)
                        fromFile
                    }
                    val uri : Uri = docImage
                    uri.toString()
                } catch (e : Exception) {
                    return@let
                }
                val listString : List<String> = listOf(uriString)?.let { listOf(uriString).toList() } ?: listOf()

                // The viewer receives a one-element URI list and opens at index 0, the only image.
                val int = Intent(this, FullScreenImageViewActivity::class.java)
                int.putStringArrayListExtra("URI_LIST_DATA", ArrayList(listString))
                int.putExtra("IMAGE_FULL_SCREEN_CURRENT_POS", 0)
                startActivity(int)
            }
        }

        btnConfirm.setOnClickListener {
            showWaitingDialog()
            val whatRequestCode = NO_CODE
            // User id "abc" gives "users/abc_documentImage.png". Each user has one fixed path, so
            // a later upload replaces the earlier object.
            val photoName = String.format("users/%s_documentImage.png", user.id)
            val file = photoFile
            if (file != null) {
                val auth = Application.getInstance()
                val builderByAuth : com.google.firebase.storage.FirebaseStorage? = auth.storage
                // The !! throws if the application exposes no storage instance.
                val builder2ByAuth : com.google.firebase.storage.StorageReference = builderByAuth!!.reference

                val fileReference : com.google.firebase.storage.StorageReference = builder2ByAuth.child(photoName)
                val imageURI : Uri? = Uri.fromFile(file)
                val uploadTask : com.google.firebase.storage.UploadTask = fileReference.putFile(imageURI!!)

                // The upload task is chained into ContinueWithTask, built on the same reference
                // that received the file.
                val listener = ContinueWithTask<UploadTask.TaskSnapshot>(fileReference)

                val task = uploadTask.continueWithTask(listener)

                // Completion is delivered on the main thread, so DocumentImageListener can touch
                // this activity's views.
                task
                    .addOnCompleteListener(TaskExecutors.MAIN_THREAD, DownloadUrlListener<Any>(DocumentImageListener(this)))
            }
        }

        btnTryAgain.setOnClickListener {
            photoPicker?.let {
                val callback = PhotoCaptureCallback(this)
                it.cameraOnly = true
                it.pick(null, callback)
            }
        }

        // Created after the click listeners are attached. This is safe because the listeners only
        // read the field when a click happens.
        photoPicker = PhotoPicker(this, true, false)

    }

    override fun applyTransition() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the user check, so it applies even when the screen finishes right away.
        backEnabled = false

        val mIOUtilsHelper = PreferenceManager.getInstance()

        val preferenceManager = mIOUtilsHelper.getPreferenceManager()

        val currentUser = preferenceManager.user
        // Without a stored user no layout is set and the activity closes, so the views are never
        // inflated.
        if (currentUser != null) {
            user = currentUser

            setContentView(R.layout.activity_government_document_image)

            val textId = R.string.government_document_image_title
            val text = getString(textId)
            setTitleText(text)

            setHomeUpEnabled(false)
        } else {
            finishWithAnimation()
        }


    }

    /**
     * Forwarded to the picker only when it exists. Results that arrive before initListeners
     * creates it are handled only by super.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val manager = photoPicker
        if (manager != null) {
            manager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Same forwarding rule as for permission results: skipped while photoPicker is null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
         super.onActivityResult(requestCode, resultCode, data)
         val manager = photoPicker
         if (manager != null) {
             manager.onActivityResult(requestCode, resultCode, data)
         }
     }

    companion object {

        @JvmField
        val NO_CODE: Int = 0
    }
}
