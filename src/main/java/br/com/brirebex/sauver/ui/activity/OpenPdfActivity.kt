/*
 * Shows a PDF described by an OpenPdf passed as JSON under "OPEN_PDF". onCreate decodes it and
 * finishes at once if it is missing; otherwise it sets the layout and title. initViews binds the
 * views and reveals the images button only when the PDF has images, which opens a full-screen
 * gallery. initListeners shows a waiting dialog and starts PdfLoadTask with the PDF's URL. The
 * options menu shares that URL as text, and hides the share item for local files.
 */
package br.com.brirebex.sauver.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import app.ui.callback.PdfLoadTask
import app.ui.base.BaseActivity
import app.ui.animation.AnimationType
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.OpenPdf
import br.com.brirebex.sauver.ui.view.InformationView
import com.github.barteksc.pdfviewer.PDFView
import com.github.tntkhang.fullscreenimageview.library.FullScreenImageViewActivity
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.gson.Gson
import java.io.InputStream

class OpenPdfActivity : BaseActivity<OpenPdfActivity>() {

    private var pdf: OpenPdf? = null

    lateinit var pdfView: PDFView

    private lateinit var ifvInformation: InformationView

    private lateinit var efaImages: ExtendedFloatingActionButton

    override fun initListeners() {

        pdf?.let {
            // Without a URL the PDF view stays as laid out and no loading or waiting dialog
            // starts.
            it.url?.let { url ->
                pdfView.visibility = View.VISIBLE

                // A single empty slot is handed to the task as its stream array, and whatever goes
                // into it is up to PdfLoadTask.
                val arr = arrayOfNulls<InputStream>(1)
                showWaitingDialog()

                PdfLoadTask(
                        activity = this,
                        fileStreamArray = arr,
                        urlString = url
                ).execute()
            }
        }
    }

    override fun initViews() {
        pdfView = findViewById(R.id.open_pdf_view)
        ifvInformation = findViewById(R.id.open_pdf_information)

        efaImages = findViewById(R.id.open_pdf_see_images)

        pdf?.let {
            // The button stays hidden unless the image list holds at least one entry.
            if(it.images != null && !it.images.isNullOrEmpty()) {
                efaImages.setOnClickListener {
                    // pdf is read again at click time instead of capturing the outer value.
                    pdf?.let { pdfIt ->
                        pdfIt.images?.let { images ->
                            val list: ArrayList<String> = arrayListOf(*images.toTypedArray())

                            val i = Intent(this, FullScreenImageViewActivity::class.java)
                            i.putStringArrayListExtra("URI_LIST_DATA", list)
                            // The gallery opens at the first image, with sharing turned on.
                            i.putExtra("IMAGE_FULL_SCREEN_CURRENT_POS", 0)
                            i.putExtra("IMAGE_FULL_SCREEN_SHARE", true)

                            startActivity(i)
                        }
                    }
                }

                efaImages.visibility = View.VISIBLE
            }
        }
    }

    override fun applyTransition() {
        // The subject is the constant FROM_RIGHT_TO_LEFT, so only the first branch runs: slide in
        // from the right and out to the left.
        when (AnimationType.FROM_RIGHT_TO_LEFT) {
            AnimationType.FROM_RIGHT_TO_LEFT -> overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            AnimationType.FROM_LEFT_TO_RIGHT -> overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            AnimationType.FADE_IN_FADE_OUT -> overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            AnimationType.FADE_TOP_TO_BOTTOM -> overridePendingTransition(R.anim.fade_in, R.anim.slide_top_to_bottom)
            AnimationType.NONE -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.extras?.let {
            it.getString("OPEN_PDF")?.let { bundle ->
                this.pdf = Gson().fromJson(bundle, OpenPdf::class.java)
            }
        }

        // With no extras, no key or a null decode, no layout is set and the activity finishes, and
        // a null name falls back to the default title string.
        pdf?.let {
            setContentView(R.layout.activity_open_pdf)
            setTitleText(title = pdf?.name ?: getString(R.string.open_pdf_title))
        } ?: finishWithAnimation()
    }

    companion object {
        /**
         * Gives code holding the activity access to its private InformationView.
         */
        fun getInformationView(activity: OpenPdfActivity) = activity.ifvInformation
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.menu_share, menu)

        pdf?.let {
            // Local files get no share item, since sharing sends the URL.
            if(it.isLocal) {
                menu?.findItem(R.id.menu_share_share)?.isVisible = false
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.menu_share_share -> {
                pdf?.let {
                    val url = it.url
                    val sharingIntent = Intent(Intent.ACTION_SEND)
                    // A null URL is put as null text.
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, url)
                    sharingIntent.type = "text/plain"

                    startActivity(Intent.createChooser(sharingIntent, null))
                }
            }
        }

        // super is called even after a share is handled.
        return super.onOptionsItemSelected(item)
    }
}
