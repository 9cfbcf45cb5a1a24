package br.com.brirebex.sauver.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.attr.AttrIds
import app.photo.PhotoPicker
import app.presenter.ImageRoundedClickListener
import br.com.brirebex.sauver.R
import de.hdodenhof.circleimageview.CircleImageView
import h.d.a.g_2
import h.d.a.k.r.k_2
import h.d.a.l.l_2
import h.d.a.q.j_2
import java.io.File
import java.util.Objects

class ImageRoundedView(context: Context, attrs: AttributeSet?) : CircleImageView(context, attrs) {

    /**
     * Assigning a file loads it at once. Null shows the placeholder.
     */
    var file: File? = null
        set(image) {
            field = image
            loadImage(field, null)
        }

    var cameraActive: Boolean = false
    var placeholder: Int = R.drawable.avatar_placeholder_light
    var placeholderError: Int = R.drawable.avatar_placeholder_light

    var fragment: Fragment? = null
    var mediaHelper: PhotoPicker? = null
    var onActionCamera: ImageActionListener? = null

    interface ImageActionListener {
        fun onUrlSelected(url: String)
        fun onFileSelected(thumbFile: File, photoPath: String)
        fun onError(e: Exception)
    }

    init {

        if (attrs != null) {

            val attrArray = context.obtainStyledAttributes(attrs, AttrIds.imageRoundedView)
            // Index 1 is the placeholder, 0 the camera flag and 2 the error placeholder. Each
            // keeps its current value when the attribute is absent.
            this.placeholder = attrArray.getResourceId(1, this.placeholder)
            this.cameraActive = attrArray.getBoolean(0, this.cameraActive)
            this.placeholderError = attrArray.getResourceId(2, this.placeholderError)
            attrArray.recycle()
        }

        setOnClickListener(ImageRoundedClickListener(this))
    }

    /**
     * Both null shows the placeholder and returns before any callback or load. When both are
     * given, both callbacks fire but only the file is loaded.
     */
    fun loadImage(fileItem: File?, imagePath: String?) {

        if (fileItem == null && imagePath == null) {
            setImageResource(placeholder)
            return
        }

        if (fileItem != null)
            onActionCamera?.onFileSelected(fileItem, fileItem.path)

        if (imagePath != null)
            onActionCamera?.onUrlSelected(imagePath)

        val retriever = h.d.a.b.c(context)
        val requestManager: g_2

        // When j_2.g() holds, the load is bound to the application context, not to an activity or
        // fragment.
        if (j_2.g())
            requestManager = retriever.f(context.applicationContext)
        else {

            Objects.requireNonNull(context, "Unable to obtain a request manager for a view without a Context")
            val activity = l_2.a(context)

            if (activity != null) {

                if (activity is FragmentActivity) {

                    // The view-to-fragment map is cleared before it is filled and again after the
                    // walk, so no entries outlive this lookup.
                    retriever.g.clear()
                    l_2.c(
                            activity.supportFragmentManager.fragments,
                            retriever.g)
                    val root = activity.findViewById<View>(android.R.id.content)
                    var fragment: Fragment? = null
                    var view: View = this

                    // Walk up the view tree until a view hosted by a fragment is found
                    while (view != root) {
                        fragment = retriever.g.getOrDefault(view, null)
                        // The walk stops at the first view mapped to a fragment, or when the
                        // parent is not a View.
                        if (fragment != null || view.parent !is View) break
                        view = view.parent as View
                    }

                    retriever.g.clear()
                    // With no hosting fragment found, the load is bound to the activity.
                    requestManager = if (fragment != null) retriever.g(fragment) else
                        retriever.h(activity)

                } else {

                    retriever.h_4.clear()
                    retriever.b(
                            activity.fragmentManager,
                            retriever.h_4)
                    val root = activity.findViewById<View>(android.R.id.content)
                    var fragment: android.app.Fragment? = null
                    var view: View = this

                    while (view != root) {
                        fragment = retriever.h_4.getOrDefault(view, null)
                        if (fragment != null || view.parent !is View) break
                        view = view.parent as View
                    }

                    retriever.h_4.clear()

                    requestManager =
                            fragment?.let { frag ->

                                frag.activity ?: throw IllegalArgumentException(
                                        "You cannot start a load on a fragment before it is attached")

                                when (j_2.g()) {
                                    false -> {

                                        retriever.d(
                                                frag.activity,
                                                frag.childFragmentManager,
                                                frag,
                                                frag.isVisible)
                                    }
                                    else -> {
                                        retriever.f(frag.activity.applicationContext)
                                    }
                                }
                            } ?: retriever.e(activity)
                }
            } else {
                requestManager = retriever.f(context.applicationContext)
            }
        }

        val options = h.d.a.o.f_2()
        options.i(this.placeholder)
        options.e(this.placeholderError)
        var modelToLoad: Any? = null

        synchronized(requestManager) {
            requestManager.r(options)
            // A file takes precedence over a path when both are given.
            modelToLoad = fileItem ?: imagePath
        }

        val builder = requestManager.k()
        builder.I = modelToLoad
        builder.L = true
        val request = builder.d(k_2.c_3) as h.d.a.f_2
        request.x(h.d.a.a_2.b(android.R.anim.fade_in))
        request.v(this)
    }
}
