/*
 * Shows a user's photo, name and age in a compound view inflated from a custom layout.
 * Construction reads two boolean style attributes. When auto-refresh is on, construction binds the
 * session user and registers the view as an observer of UserChangedFlag, so update() rebinds it on
 * change. onDetachedFromWindow undoes that registration. bindUserAndDoctor also, when interaction
 * is allowed, swaps in a fresh AllowedInteractionUser and fetches it with a callback holding this
 * view and the doctor.
 */
package br.com.brirebex.sauver.ui.view.user.card

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.prefs.PreferenceManager
import app.attr.AttrIds
import app.observers.UserChangedFlag
import app.telemedicine.callback.CallListener
import app.ui.user.head.profile.UserHeadProfileCallback
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.AllowedInteractionUser
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.view.ImageRoundedView
import br.com.velrorex.myutils.view.TextViewPlus
import app.preference.access.getPreferenceManager
import java.util.Calendar
import java.util.Observable
import java.util.Observer

@SuppressLint("ViewConstructor")
class UserHeadProfileView(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs), Observer {

    //region -> Variables
    private lateinit var profileImage: ImageRoundedView
    private lateinit var nameText: TextViewPlus
    private lateinit var ageText: TextViewPlus
    var onAction: OnActionListener? = null

    var allowedInteractionUser: AllowedInteractionUser? = null
        private set

    //Define
    private var autoRefresh = true
    private var allowInteraction = false
    //endregion

    //XML
    private fun init(attrs: AttributeSet?) {
        val view: View = inflate(context, R.layout.custom_user_head_profile, this)
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, AttrIds.userHeadProfile)
            // Indexes 0 and 1 are positions in the AttrIds.userHeadProfile array; when an
            // attribute is absent, the current default stays. The typed array must be recycled
            // after reading.
            autoRefresh = typedArray.getBoolean(0, autoRefresh)
            allowInteraction = typedArray.getBoolean(1, allowInteraction)
            typedArray.recycle()
        }

        //Create
        profileImage = view.findViewById(R.id.custom_user_head_green_profile_image)
        nameText = view.findViewById(R.id.custom_user_head_profile_name)
        ageText = view.findViewById(R.id.custom_user_head_profile_age)

        //Refresh Observer
        if (autoRefresh) {
            val user: User? = PreferenceManager.getInstance()
                .getPreferenceManager().user
            if (user != null) bindUser(user)

            // Registration happens only when autoRefresh is set, and autoRefresh changes only
            // here, so the matching check on detach unregisters exactly what was registered.
            UserChangedFlag.getInstance().addObserver(this)
        }
    }

    //region Kotlin Constructor
    init {
        // The lateinit views are assigned inside init(attrs). Calling bindUser before it runs
        // would throw UninitializedPropertyAccessException.
        init(attrs)
    }
    //endregion

    //region -> Bind
    fun bindUser(user: User) {
        profileImage.loadImage(null, user.photoUrl)
        nameText.text = user.fullName

        val birthDate = user.birthDate
        if (birthDate != null) {
            ageText.visibility = View.VISIBLE
            val format = context.getString(R.string.custom_user_head_age)
            val birth = Calendar.getInstance()
            birth.time = birthDate.toDate()
            val today = Calendar.getInstance()
            // Whole years, minus one if the birthday has not come yet this year
            val years = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
            // For example, with a birth date of 15 August 2000 and today 10 August 2024, years is
            // 24, but the months match and 10 < 15, so 23 is shown. Months are 0-based on both
            // sides, so the comparison still holds.
            ageText.text = String.format(
                format,
                if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH) ||
                    today.get(Calendar.MONTH) == birth.get(Calendar.MONTH) &&
                    today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)
                ) years - 1 else years
            )
        } else {
            // GONE also frees the row's space, unlike INVISIBLE.
            ageText.visibility = View.GONE
        }
    }

    fun bindUserAndDoctor(user: User, doctor: User) {
        bindUser(user)
        if (!allowInteraction) return

        //Interactions
        allowedInteractionUser?.removeAllListenerRegistrations()
        allowedInteractionUser = AllowedInteractionUser(user.id)
        // Non-null here because it was assigned on the line above.
        allowedInteractionUser!!.onGet(UserHeadProfileCallback(this, doctor))
    }
    //endregion

    override fun onDetachedFromWindow() {
        if (autoRefresh) UserChangedFlag.getInstance().deleteObserver(this)
        allowedInteractionUser?.removeAllListenerRegistrations()
        super.onDetachedFromWindow()
    }

    //region -> OBSERVABLE
    //On refresh - Change Observer
    override fun update(observable: Observable?, o: Any?) {
        // Notifications from any other Observable are ignored.
        if (observable is UserChangedFlag) {
            val user: User? = PreferenceManager.getInstance()
                .getPreferenceManager().user
            if (user != null) bindUser(user)
        }
    }
    //endregion

    interface OnActionListener : CallListener {
        fun onActionResult(onSuccess: Boolean, message: String?)
    }
}
