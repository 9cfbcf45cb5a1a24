/*
 * A LinearLayout that inflates an information block with a title, content text and an image, each
 * settable from XML or code. The content setter also drives visibility: null hides the content
 * text and resets the image to the server-error graphic.
 */
package br.com.brirebex.sauver.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.attr.AttrIds
import br.com.brirebex.sauver.R

class InformationView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var title: String? = null
        set(value) {

            field = value
            value?.apply {
                titleView.text = value
            }
        }

    var content: String? = null
        set(value) {

            field = if (value == "") null else value

            // Content that is not null makes the text visible. An image resource below 1 is
            // replaced by the server-error graphic; any other value is reassigned to itself, which
            // reapplies it through its setter.
            value?.apply {

                this@InformationView.contentView.text = value
                this@InformationView.contentView.visibility = View.VISIBLE
                this@InformationView.imageResource = if (imageResource < 1)
                    R.drawable.img_alert_server_error_graphic_light else imageResource
            } ?: run {
                contentView.visibility = View.GONE
                this@InformationView.imageView.setImageResource(R.drawable.img_alert_server_error_graphic_light)
            }
        }

    var imageResource: Int = 0
        set(value) {
            field = value
            this.imageView.setImageResource(field)
        }

    /**
     * Assigned in init before any setter runs. The null and 0 initializers above do not call
     * setters, so these are never read too early.
     */
    private lateinit var titleView: TextView
    private lateinit var contentView: TextView
    private lateinit var imageView: ImageView

    init {

        inflate(context, R.layout.custom_information_view, this)

        this.titleView = this.findViewById(R.id.custom_information_title)
        this.contentView = this.findViewById(R.id.custom_information_content)
        this.imageView = this.findViewById(R.id.custom_information_image)

        if (attrs != null) {

            val attrArray = context.obtainStyledAttributes(attrs, AttrIds.informationView)
            this.title = attrArray.getString(2)
            // Content is set before imageResource, so the image attribute, which defaults to the
            // server-error graphic, decides the final image.
            this.content = attrArray.getString(1)
            this.imageResource = attrArray.getResourceId(
                0, R.drawable.img_alert_server_error_graphic_light)
            attrArray.recycle()
        }
    }
}
