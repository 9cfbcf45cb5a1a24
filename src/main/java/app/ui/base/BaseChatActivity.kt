/*
 * Builds the chat screen shell: setContentView inflates a shared chat layout, places the screen's
 * own layout in its frame, wires the toolbar's title, subtitle and avatar, installs the toolbar as
 * the action bar with an up button, and only then runs the setup hooks.
 */
package app.ui.base

import android.util.TypedValue
import android.view.LayoutInflater
import br.com.brirebex.sauver.R
import de.hdodenhof.circleimageview.CircleImageView

abstract class BaseChatActivity<T : BaseChatActivity<T>> : BaseActivity<T>() {

    /**
     * Assigned only inside setContentView's callback; reading it, or imageActionBar, before
     * setContentView throws UninitializedPropertyAccessException.
     */
    lateinit var avatarImage: CircleImageView

    /** The toolbar image, as the chat screens call it. */
    val imageActionBar: CircleImageView
        get() = avatarImage

    fun setActionBarTitle(title: String) = setTitleText(title)

    fun setActionBarSubtitle(subtitle: String) = setSubtitleText(subtitle)

    /**
     * Goes through setContentViewWithCallback, which calls the platform setContentView directly,
     * so the parent's override does not run initViews and initListeners a second time; they run
     * once at the end of onInflated.
     */
    override fun setContentView(layoutResId: Int) {
        setContentViewWithCallback(R.layout.activity_base_chat, object : BaseDialogActivity.LayoutInflatedCallback {
            override fun onInflated() {
                appBar = findViewById(R.id.base_chat_app_bar)
                frame = findViewById(R.id.base_chat_frame)
                val inflater = LayoutInflater.from(this@BaseChatActivity)
                inflater.inflate(layoutResId, frame)

                toolbar = findViewById(R.id.base_chat_toolbar)
                titleActionBar = toolbar.findViewById(R.id.toolbar_chat_title)
                subtitleActionBar = toolbar.findViewById(R.id.toolbar_chat_subtitle)
                avatarImage = toolbar.findViewById(R.id.toolbar_chat_image)

                val themeIdTypedValue = TypedValue()
                theme.resolveAttribute(R.attr.themeId, themeIdTypedValue, true)

                if (getString(R.string.theme_id_green) == themeIdTypedValue.string) {
                     toolbar.setBackground(getDrawable(R.drawable.android_144_navbar_light))
                } else {
                     toolbar.setBackground(getDrawable(R.drawable.android_144_navbar_light))
                }

                // supportActionBar is only non-null after setSupportActionBar; the built-in title
                // is hidden because the toolbar's own title view shows it.
                setSupportActionBar(toolbar)
                val actionBar = supportActionBar
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true)
                    actionBar.setDisplayShowHomeEnabled(true)
                    actionBar.setDisplayShowTitleEnabled(false)
                }

                setTitleVisible(true)

                initViews()
                initListeners()
            }
        })
    }
}
