/*
 * Collects or edits the signed-in user's profile. The user stored in preferences pre-fills the
 * form, and the confirm button copies the form back into that user object. A save chain then
 * starts with an email lookup, and handleUserSaved stores the user and picks the next screen. An
 * intent extra chooses between edit mode, which closes back to the caller and confirms with a
 * dialog, and first-time completion, which offers sign-out and moves to other screens instead.
 * Views are bound in initViews and used by initListeners and the click handlers. Gender is kept
 * both as a display label and as an index used for the stored code.
 */
package br.com.brirebex.sauver.ui.activity.user

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.dialog.SingleChoiceDialog
import app.dialog.alert.SimpleAlertDialog
import app.doctor.permission.CpfCheckCallback
import app.observers.SyncFlagEvent
import app.observers.UserChangedFlag
import app.photo.PhotoPicker
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import app.ui.animation.AnimationType
import app.ui.base.BaseActivity
import app.user.registration.CompleteAccountDialogCallback
import app.user.registration.CompleteAccountSaveListener
import app.user.registration.GenderPickerListener
import app.user.registration.ProfileImageCallback
import app.util.genderLabel
import app.util.NavigationRunnable
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.model.firebase.firestore.UserPublicMirror
import br.com.brirebex.sauver.ui.activity.GatekeeperActivity
import br.com.brirebex.sauver.ui.activity.MainActivity
import br.com.brirebex.sauver.ui.view.ButtonApp
import br.com.velrorex.myutils.view.EditTextEasyView
import br.com.velrorex.myutils.view.TextViewPlus
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.google.firebase.Timestamp
import de.hdodenhof.circleimageview.CircleImageView
import app.text.helpers.TextHelper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * editMode is set once in onCreate and then decides titles, transitions, how the screen closes and
 * what happens after a save.
 */
class CompleteAccountActivity : BaseActivity<CompleteAccountActivity>() {

    // ── Transient navigation/editing state ───────────────────────────────────
    private var editMode = false

    // ── Photo state ───────────────────────────────────────────────────────────
    internal var photoPicker: PhotoPicker? = null
    internal var photoFile: File? = null

    // ── Form data ─────────────────────────────────────────────────────────────
    internal var gender: String? = null
    /**
     * Position of the chosen label in R.array.genders. At save, 0 becomes "M", 1 becomes "F" and
     * anything else becomes "O", including -1 when a label is not found in the array. It is only
     * read when gender is non-null.
     */
    internal var genderIndex = DEFAULT_VALUE

    // ── Date format (written by initListeners()) ──────────────────────────────
    internal lateinit var dateFormat: SimpleDateFormat

    // ── Views (written by initViews()) ───────────────────────────────────────
    internal lateinit var rootLayout: LinearLayout
    internal lateinit var nameField: EditTextEasyView
    internal lateinit var lastNameField: EditTextEasyView
    internal lateinit var emailField: EditTextEasyView
    internal lateinit var cpfField: EditTextEasyView
    internal lateinit var phoneField: EditTextEasyView
    internal lateinit var genderField: EditTextEasyView
    internal lateinit var birthDateField: EditTextEasyView
    internal lateinit var confirmButton: ButtonApp
    private lateinit var exitButton: ButtonApp
    private lateinit var photoView: CircleImageView
    private lateinit var addPhotoText: TextViewPlus

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        transitionEnabled = false

        // Missing extras or a missing key both leave editMode false, which is the first-time
        // completion flow.
        intent.extras?.let {
            editMode = it.getBoolean("USER_DATA_EDIT", false)
        }

        setContentView(R.layout.activity_complete_account)

        // In first-time mode there is no up navigation, and exitButton is the visible way out. It
        // must already be assigned by initViews here, or the lateinit read throws.
        if (editMode) {
            setHomeUpEnabled(true)
            setTitleText(getString(R.string.complete_account_top_title_edit))
        } else {
            setHomeUpEnabled(false)
            exitButton.visibility = View.VISIBLE
            setTitleText(getString(R.string.complete_account_top_title))
        }

        // Moves initial focus to the root layout, away from the fields; genderField opens its
        // dialog whenever it gains focus.
        rootLayout.requestFocus()
    }

    override fun initListeners() {
        val preferenceManager = PreferenceManager.getInstance().getPreferenceManager()
        // Without a stored user there is nothing to pre-fill. The screen closes through
        // finishWithAnimation, no listener below is attached, and dateFormat and photoPicker stay
        // unset.
        val user = preferenceManager.user ?: run {
            finishWithAnimation()
            return
        }

        //configuração simples para tratar datas
        dateFormat = SimpleDateFormat(getString(R.string.format_date_complete), Locale.getDefault())

        // Created before any click can reach pick(); the permission and activity-result callbacks
        // forward to it.
        photoPicker = PhotoPicker(this, true, false)

        // Pré-preenchimento com os dados do usuário
        nameField.setText(user.name)
        lastNameField.setText(user.lastName)
        if (user.gender != null) {
            gender = genderLabel(user.gender!!)
            // The index follows the label, so confirming without reopening the dialog keeps the
            // stored gender.
            genderIndex = resources.getStringArray(R.array.genders).indexOf(gender)
            genderField.setText(gender)
        }
        if (user.cpf != null) {
            cpfField.setText(user.cpf)
        }
        if (user.email != null) {
            emailField.setText(user.email)
            // A known email is locked, which matches the save path, where the stored email is used
            // in preference to the field text.
            emailField.isFocusable = false
            emailField.isEnabled = false
        }

        var phone = user.phone
        // Removes the first three characters when the number contains +55. For example,
        // "+5511987654321" is shown as "11987654321", and the save path adds the prefix back.
        if (phone != null && phone.length > 3 && phone.contains("+55")) {
            phone = phone.substring(3)
        }
        phoneField.setText(phone)

        // Para login por telefone, o número não deve ser editado
        if (Application.getInstance().isPhoneAuth()) {
            phoneField.isFocusable = false
            phoneField.isEnabled = false
        }

        if (user.photoUrl != null) {
            loadPhoto(null, user.photoUrl)
        }

        if (user.birthDate != null) {
            val format = SimpleDateFormat(getString(R.string.format_date_simple), Locale.getDefault())
            // Displayed with format_date_simple, while the save path parses with
            // format_date_complete after appending a fixed time.
            birthDateField.setText(format.format(user.birthDate!!.toDate()))
        }

        //trata o click no botao
        confirmButton.setOnClickListener(CompleteAccountActivity.ClickListener(0, this))

        // Opening the picker on focus as well as on click means that moving into the field by
        // keyboard also shows the dialog.
        genderField.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) showGenderDialog(this) }

        genderField.setOnClickListener(CompleteAccountActivity.ClickListener(1, this))
        //abre o seletor de foto
        photoView.setOnClickListener(CompleteAccountActivity.ClickListener(2, this))
        addPhotoText.setOnClickListener(CompleteAccountActivity.ClickListener(3, this))
        exitButton.setOnClickListener(ExitClickListener)
    }

    override fun initViews() {
        rootLayout = findViewById(R.id.complete_account_root)
        nameField = findViewById(R.id.complete_account_name)
        lastNameField = findViewById(R.id.complete_account_last_name)
        emailField = findViewById(R.id.complete_account_email)
        cpfField = findViewById(R.id.complete_account_cpf)
        phoneField = findViewById(R.id.complete_account_phone)
        genderField = findViewById(R.id.complete_account_gender)
        birthDateField = findViewById(R.id.complete_account_birth_date)
        confirmButton = findViewById(R.id.complete_account_confirm)
        exitButton = findViewById(R.id.complete_account_exit)
        photoView = findViewById(R.id.complete_account_photo)
        addPhotoText = findViewById(R.id.complete_account_add_photo)
    }

    override fun applyTransition() {
        if (editMode) {
            // The when is over a fixed value, so only the slide-from-right pair is ever applied,
            // and only in edit mode. First-time mode applies no override here.
            when (AnimationType.FROM_RIGHT_TO_LEFT) {
                AnimationType.FROM_LEFT_TO_RIGHT -> overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
                AnimationType.FROM_RIGHT_TO_LEFT -> overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
                AnimationType.FADE_IN_FADE_OUT -> overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                AnimationType.FADE_TOP_TO_BOTTOM -> overridePendingTransition(R.anim.fade_in, R.anim.slide_top_to_bottom)
                AnimationType.NONE -> {}
            }
        }
    }

    /**
     * In edit mode the screen closes back to its caller. Otherwise it navigates to
     * GatekeeperActivity on the UI thread. The isDestroyed and isFinishing checks keep it from
     * acting on a screen that is already going away.
     */
    override fun finishWithAnimation() {
        if (editMode) {
            if (!isDestroyed) {
                finish()
            }
        } else {
            if (!isFinishing) {
                runOnUiThread(NavigationRunnable(null, this, GatekeeperActivity::class.java, null, true))
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Null-safe because photoPicker is only created once initListeners has found a stored
        // user.
        photoPicker?.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

    // This is the complete-account screen already, so the base does not open it again.
    public override fun openCompleteAccount() = Unit

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picker results reach photoPicker the same way permission results do; nothing happens if
        // it was never created.
        photoPicker?.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Shows either a freshly picked local file or the stored remote URL, and a non-null file takes
     * precedence over url. The same drawable is passed to newRequestOptions as both of its
     * arguments.
     */
    fun loadPhoto(file: File?, url: String?) {
        val placeholder = R.drawable.avatar_placeholder_light
        val requestOptions = TextHelper.newRequestOptions(placeholder, placeholder)

        val imageCreator: RequestManager = Glide.with(this)
        // applyDefaultRequestOptions changes the defaults of the RequestManager bound to this
        // activity. It is done under a lock on that manager, before asDrawable builds the request.
        synchronized(imageCreator) {
            imageCreator.applyDefaultRequestOptions(requestOptions)
        }
        val builder: RequestBuilder<Drawable> = imageCreator.asDrawable()
        if (file != null) {
            builder.load(file)
        } else {
            builder.load(url)
        }
        builder.transition(GenericTransitionOptions.with(android.R.anim.fade_in))
        builder.into(photoView)
    }

    /**
     * One listener class serves four views, told apart by index: 0 is confirm, 1 the gender field,
     * 2 the photo view and 3 the add-photo text. Every branch casts target to
     * CompleteAccountActivity, so any other target throws ClassCastException.
     */
    internal class ClickListener(private val index: Int, private val target: Any) : View.OnClickListener {
        override fun onClick(view: View?) {
            when (index) {
                0 -> ((target as CompleteAccountActivity))
                        .let {
                            // Valida os campos do formulário
                            if (!EditTextEasyView.validateFields(it.findViewById<View>(R.id.complete_account_root) as ViewGroup)) {
                                // Stops before any change to the user when a field inside the root
                                // layout fails validation.
                                return
                            }
                            val preferenceManager = PreferenceManager.getInstance().getPreferenceManager()
                            val user = preferenceManager.user ?: run {
                                it.finishWithAnimation()
                                return
                            }

                            // Caminho para quando o complete account ainda nao tem email
                            val email = user.email ?: it.emailField.getTextToString()
                            it.showWaitingDialog()
                            // Captura genero selecionado
                            if (it.gender != null) {
                                // Worked case: the dialog's second label has index 1 and is stored
                                // as "F". Without a chosen label the stored gender stays as it
                                // was.
                                user.gender = when (it.genderIndex) {
                                    0 -> "M"
                                    1 -> "F"
                                    else -> "O"
                                }
                            }

                            // Captura nome
                            user.name = it.nameField.getTextToString()

                            // Captura sobrenome
                            user.lastName = it.lastNameField.getTextToString()

                            // Captura telefone apenas quando o login não é por telefone
                            if (!Application.getInstance().isPhoneAuth()) {
                                // Example: the masked input unmasks to "11987654321" and is stored
                                // as "+5511987654321". Blank input leaves user.phone untouched.
                                it.phoneField.unMask()
                                        .takeIf { number -> number.trim() != "" }
                                        ?.also { number -> user.phone = String.format("+55%s", number) }
                            }

                            // Captura data de nascimento
                            try {
                                // The fixed noon time is appended so the text fits
                                // format_date_complete. Unparseable or empty text is swallowed and
                                // keeps the previous birthDate.
                                val date = it.dateFormat.parse(String.format("%s %s", it.birthDateField.getTextToString(), "12:00"))
                                if (date != null) {
                                    user.birthDate = Timestamp(date)
                                }
                            } catch (ignored: Exception) {
                            }

                            val id = user.id

                            val cpf = it.cpfField.unMask()

                            // The user object edited above is handed on. The lookup result goes to
                            // CpfCheckCallback, which carries the unmasked cpf, the user id, the
                            // email and this save listener.
                            val savedUserListener = CompleteAccountSaveListener(
                                activity = it,
                                user = user
                            )

                            // Busca o email antes de salvar o usuario
                            UserPublicMirror().findEmail(
                                email = email,
                                callback = CpfCheckCallback(
                                    cpf = cpf,
                                    callback = savedUserListener,
                                    userId = id,
                                    verificardor = email
                                )
                            )
                        }
                // Same dialog that the focus listener on genderField opens.
                1 -> showGenderDialog(target as CompleteAccountActivity)
                // Branches 2 and 3 are identical, so tapping the photo or its caption starts the
                // same pick. ProfileImageCallback receives the result, and nothing happens if
                // photoPicker is null.
                2 -> (target as CompleteAccountActivity).let {
                    it.photoPicker?.pick(it.photoView, ProfileImageCallback(it))
                }
                3 -> (target as CompleteAccountActivity).let {
                    it.photoPicker?.pick(it.photoView, ProfileImageCallback(it))
                }

            }
        }

    }

    /**
     * A stateless singleton shared by every screen instance. It signs out and publishes true on
     * SyncFlagEvent, with no navigation of its own here.
     */
    private object ExitClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            Application.getInstance().signOut()
            SyncFlagEvent.getInstance().publish(true)
        }


    }

    companion object {
        private const val DEFAULT_VALUE = 0

        @JvmStatic
        internal fun handleUserSaved(activity: CompleteAccountActivity, user: User) {
            val preferenceManager = PreferenceManager.getInstance().getPreferenceManager()
            preferenceManager.saveUser(user)

            // Notifica que o usuario foi salvo
            UserChangedFlag.getInstance().publish(true)
            if (activity.editMode) {
                SimpleAlertDialog().also {
                    it.content = activity.getString(R.string.complete_account_dialog_edit_save_content)
                    it.buttonText = activity.getString(R.string.dialog_confirm_ok)
                    it.parentDialog = CompleteAccountDialogCallback(activity)
                    it.initDialog(
                            activity = activity,
                            title = activity.getString(R.string.complete_account_dialog_edit_save_title),
                            callback = it
                    )
                }
            } else {
                // A user with isDocumentImage true goes to MainActivity; otherwise
                // GovernmentDocumentImageActivity comes next. Both moves are skipped once the
                // activity is finishing.
                if (user.isDocumentImage) {
                    if (!activity.isFinishing) {
                        activity.runOnUiThread(NavigationRunnable(null, activity, MainActivity::class.java, null, true))
                    }
                } else {
                    if (!activity.isFinishing) {
                        activity.runOnUiThread(NavigationRunnable(null, activity, GovernmentDocumentImageActivity::class.java, null, true))
                    }
                }
            }
        }

        /**
         * Exibe dialog de escolha com generos para preencher o campo
         */
        @JvmStatic
        internal fun showGenderDialog(activity: CompleteAccountActivity) {
            // The current label is preselected, and GenderPickerListener receives the choice.
            // Items come from the same R.array.genders that initListeners searches with indexOf,
            // so labels and indexes line up.
            SingleChoiceDialog<String>().also {
                it.activity = activity
                it.items = Application.getInstance().appContext.resources.getStringArray(R.array.genders).toList()
                it.selectedItem = activity.gender
                it.callback = GenderPickerListener(activity)
                it.initDialog(
                        activity = activity,
                        title = activity.getString(R.string.select_gender),
                        callback = it
                )
            }
        }

    }

}
