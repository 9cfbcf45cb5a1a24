/*
 * Shows one doctor's place for the user to authorize, and starts the authorization when the user
 * confirms. Callers go through start, which packs the place, the interaction user and an optional
 * permission request as Gson JSON extras. onCreate unpacks them into fields and closes the screen
 * at once if the place or the interaction user cannot be obtained. initListeners then fills the
 * doctor card from place and wires the two buttons, so it relies on those fields having been set
 * in onCreate.
 */
package br.com.brirebex.sauver.ui.activity.allow

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.ui.animation.AnimationType
import app.ui.base.BaseActivity
import app.ui.callback.allow.AllowDoctorCallback
import app.doctor.permission.PermissionAcceptAction
import app.doctor.permission.PermissionResponseCallback
import app.doctor.permission.RequestActiveCheck
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.AllowedInteractionUser
import br.com.brirebex.sauver.model.firebase.firestore.Place
import br.com.brirebex.sauver.model.firebase.firestore.RequestPermissionUser
import br.com.brirebex.sauver.model.notification.base.NotificationDataBase
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.brirebex.sauver.ui.view.place.PlaceDoctorInformationView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import app.text.helpers.TextHelper
import com.google.gson.Gson
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager

class AllowDoctorActivity : BaseActivity<AllowDoctorActivity>() {

    companion object {
        private const val PLACE = "PLACE"
        private const val ALLOWED_INTERACTION = "ALLOWED_INTERACTION"
        private const val REQUEST_PERMISSION_USER = "REQUEST_PERMISSION_USER"
        private const val IS_FOR_RESULT = "IS_FOR_RESULT"

        /**
         * Launches the screen for a result with request code 1001 and always sets IS_FOR_RESULT,
         * so forResult reads true for screens opened this way.
         */
        fun start(
            activity: Activity,
            place: Place,
            allowedInteractionUser: AllowedInteractionUser,
            requestPermissionUser: RequestPermissionUser?
        ) {
            activity.startActivityForResult(
                Intent(activity, AllowDoctorActivity::class.java).apply {
                    putExtra(
                        PLACE,
                        Gson().toJson(place)
                    )
                    putExtra(
                        ALLOWED_INTERACTION,
                        Gson().toJson(allowedInteractionUser)
                    )
                    // The permission request extra is written only when one is given; otherwise
                    // onCreate leaves requestPermissionUser null.
                    requestPermissionUser?.let {
                        putExtra(
                            REQUEST_PERMISSION_USER,
                            Gson().toJson(it)
                        )
                    }
                    putExtra(IS_FOR_RESULT, true)
                },
                1001
            )
            // The enter transition is picked by the ordinal of FROM_LEFT_TO_RIGHT; an ordinal
            // outside 1 to 4 leaves the default transition in place.
            when (AnimationType.FROM_LEFT_TO_RIGHT.ordinal) {
                1 -> activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                2 -> activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
                3 -> activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                4 -> activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_top_to_bottom)
            }
        }
    }

    lateinit var pdiDoctor: PlaceDoctorInformationView
    lateinit var btnAuthorize: ButtonApp
    lateinit var btnCancel: ButtonApp

    lateinit var place: Place
    lateinit var allowedInteractionUser: AllowedInteractionUser
    var requestPermissionUser: RequestPermissionUser? = null
    var forResult: Boolean = false

    /**
     * Same ordinal-to-animation mapping as in start, driven here by FROM_RIGHT_TO_LEFT for the
     * exit.
     */
    override fun applyExitTransition() {
        when (AnimationType.FROM_RIGHT_TO_LEFT.ordinal) {
            1 -> overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            2 -> overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            3 -> overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            4 -> overridePendingTransition(R.anim.fade_in, R.anim.slide_top_to_bottom)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extras at all neither place nor allowedInteractionUser is set, and the check
        // below closes the screen.
        intent.extras?.let {
            it.getString(PLACE)?.let {
                place = Gson().fromJson(it, Place::class.java)
            }
            it.getString(ALLOWED_INTERACTION)?.let {
                allowedInteractionUser = Gson().fromJson(it, AllowedInteractionUser::class.java)
            } ?: run {
                getPreferenceManager(PreferenceManager.getInstance()).user?.let {
                    allowedInteractionUser = AllowedInteractionUser(
                        it.id
                    )
                } ?: run {
                    finishWithAnimation()
                    return
                }
            }
            it.getString(REQUEST_PERMISSION_USER)?.let {
                // Unlike the other two extras, this one is read through TextHelper.parseJson
                // rather than Gson directly.
                requestPermissionUser = TextHelper.parseJson(it, RequestPermissionUser::class.java)
            }
            forResult = it.getBoolean(IS_FOR_RESULT, false)
        }
        // Both lateinit fields are checked because reading an unset one would throw; only when
        // both exist is the layout shown.
        if (!::place.isInitialized || !::allowedInteractionUser.isInitialized) finishWithAnimation()
        else {
            setContentView(R.layout.activity_allow_doctor)
            setToolbarTitle(getString(R.string.allow_doctor_title))
        }
    }

    override fun initViews() {
        pdiDoctor = findViewById(R.id.allow_doctor_doctor)
        btnAuthorize = findViewById(R.id.allow_doctor_authorize)
        btnCancel = findViewById(R.id.allow_doctor_cancel)
    }

    override fun initListeners() {
        val imageUrl = place.imageUrl
        if (imageUrl != null) {
            val options = TextHelper.placeholderOptions(
                R.drawable.doctor_avatar_placeholder_light_and_dark,
                R.drawable.doctor_avatar_placeholder_light_and_dark
            )
            val requestManager = Glide.with(pdiDoctor.context)
            // Placeholder and error images become the defaults of this request manager
            synchronized(requestManager) {
                requestManager.setDefaultRequestOptions(options)
            }
            requestManager.load(imageUrl)
                .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
                .into(pdiDoctor.image)
        } else {
            // Without an image URL the placeholder is set directly and Glide is not involved.
            pdiDoctor.image.setImageResource(R.drawable.doctor_avatar_placeholder_light_and_dark)
        }
        pdiDoctor.name.text = place.fullName
        val specialty = place.specialty
        // A missing specialty hides the subtitle instead of leaving an empty line.
        if (specialty != null) pdiDoctor.subtitle.text = specialty
        else pdiDoctor.subtitle.visibility = View.GONE
        btnAuthorize.setOnClickListener {
            // The waiting dialog is shown before the request starts, and notification 1002 is
            // cancelled at the same time.
            showWaitingDialog()
            NotificationDataBase.notificationCancel(1002)
            // One AllowDoctorCallback built on this activity is shared by the accept action, the
            // active-request check and the response callback.
            val allowCallback = AllowDoctorCallback(this)
            // The allow call is keyed by the place id; the optional permission request is passed
            // through as is, null included.
            allowedInteractionUser.allow(
                place.id,
                PermissionResponseCallback(
                    requestPermissionUser,
                    PermissionAcceptAction(
                        allowCallback,
                        allowedInteractionUser,
                        place
                    ),
                    RequestActiveCheck(
                        allowedInteractionUser,
                        place,
                        allowCallback
                    ),
                    allowCallback
                )
            )
        }
        btnCancel.setOnClickListener {
            // Cancel closes the screen without starting any allow request.
            finishWithAnimation()
        }
    }

}
