/*
 * Header showing the stored user's photo and name greeting, read from the preference manager. It
 * fills itself once while being built and again on each UserChangedFlag notification, but only
 * while attached to a window, since it subscribes on attach and unsubscribes on detach. Taps on
 * the photo go to a UserHeadBlueClickListener that receives this view.
 */
package br.com.brirebex.sauver.ui.view.user

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.util.AndroidUtils
import app.prefs.PreferenceManager
import app.observers.UserChangedFlag
import app.ui.user.head.UserHeadBlueClickListener
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.ui.view.ImageRoundedView
import br.com.brirebex.sauver.ui.view.chat.ChatAlertTalksView
import br.com.velrorex.myutils.view.TextViewPlus
import app.preference.access.getPreferenceManager
import java.util.Observable
import java.util.Observer

class UserHeadBlueView(context: Context, attrs: AttributeSet): LinearLayout(context, attrs), Observer {

    lateinit var irvImage: ImageRoundedView
    lateinit var txtName: TextViewPlus
    lateinit var catAlert: ChatAlertTalksView

    init {
        inflate(context,R.layout.custom_user_head_blue,this)
        this.irvImage = findViewById(R.id.custom_user_head_blue_image)
        this.txtName = findViewById(R.id.custom_user_head_profile_name)
        this.catAlert = findViewById(R.id.custom_user_head_profile_alert)

        irvImage.setOnClickListener(UserHeadBlueClickListener(this))
        loadUser()
    }

    /**
     * With no stored user nothing is touched, so the views keep whatever they last showed.
     */
    private fun loadUser() {
        val user = getPreferenceManager(PreferenceManager.getInstance()).user

        if (user != null) {

            irvImage.loadImage(null,user.photoUrl)

            // A null name leaves the previous text in place; otherwise the name is capitalized and
            // placed into the greeting format string.
            user.name?.let { it ->
                txtName.text = String.format(
                        context.getString(R.string.custom_user_head_green_name),
                        AndroidUtils.capitalize(it)
                )
            }

        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        UserChangedFlag.getInstance().addObserver(this)
    }

    override fun onDetachedFromWindow() {
        // The observer is removed before detaching, so the singleton no longer holds or reloads a
        // view that is off screen.
        UserChangedFlag.getInstance().deleteObserver(this)
        super.onDetachedFromWindow()
    }

    override fun update(o: Observable?, arg: Any?) {
        // Only notifications sent by UserChangedFlag reload the header.
        if(o is UserChangedFlag) loadUser()
    }

}
