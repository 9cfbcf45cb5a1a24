/*
 * Drives the start, sign-in, sign-up and profile screens one at a time under Robolectric. Each
 * test builds a screen, fills its fields and taps with tap, then checks one of three things: the
 * next started screen, the latest alert's message or the users/{uid} document. account creates a
 * signed-in Auth user with a saved profile. next and dialogText poll for results that finish off
 * the main thread. crop and photo feed picture results back into the calling screen. Tests whose
 * screens read the logged-in user first store it with saveUser.
 */
package br.com.brirebex.sauver.ui.activity.user

import android.Manifest
import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.provider.MediaStore
import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.StartApp
import br.com.brirebex.sauver.model.OpenPdf
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.AboutAppActivity
import br.com.brirebex.sauver.ui.activity.CropImageActivity
import br.com.brirebex.sauver.ui.activity.GatekeeperActivity
import br.com.brirebex.sauver.ui.activity.IntroActivity
import br.com.brirebex.sauver.ui.activity.MainActivity
import br.com.brirebex.sauver.ui.activity.OpenPdfActivity
import br.com.brirebex.sauver.ui.activity.allow.AllowedesDoctorActivity
import br.com.brirebex.sauver.ui.activity.allow.RequestPermissionsUserActivity
import br.com.brirebex.sauver.ui.activity.user.login.LoginActivity
import br.com.brirebex.sauver.ui.activity.user.login.LoginPhoneValidateActivity
import br.com.brirebex.sauver.ui.activity.user.login.RecoverPasswordActivity
import br.com.brirebex.sauver.ui.activity.user.signin.CreateAccountActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import java.time.Duration
import java.util.UUID
import login.callbacks.CountdownTask
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The start, sign-in, sign-up and profile screens, each from the screen the app opens, against the Auth and Firestore stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    /**
     * Runs the tasks due on the main looper, such as posted Firestore and Auth listeners, without
     * moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /** ButtonApp takes a click only 300 ms after the last one, so the clock moves on first. */
    private fun tap(view: View) {
        // 400 ms clears the 300 ms window with room to spare. Unlike DoctorTests.click, nothing is
        // idled after the click, so callers idle or poll themselves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        view.performClick()
    }

    private fun unique() = UUID.randomUUID().toString().take(8)
    /** A CPF no other user has (the server mirrors each user's CPF, and a taken one is refused). */
    private fun cpf() = (10000000000L..99999999999L).random().toString()
    /**
     * setup takes the activity through create, start and resume, and the live instance is
     * returned.
     */
    private fun <T : Activity> open(clazz: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(clazz, intent).setup().get()

    /** The class name of the next screen [from] starts, once the stand-ins' tasks have run. */
    private fun next(from: Activity): String? = StartApp.nextStarted(from, 8000)?.component?.className

    /** The message of the latest alert, once the stand-ins' tasks (some on worker threads) have run. */
    private fun dialogText(): String {
        // Polls up to 151 rounds, each an idle plus a 20 ms sleep, about 3 s in all, because idle
        // alone does not wait for worker threads. The latest shown dialog that has the simple
        // alert content view wins, so a later dialog without that view is passed over.
        for (i in 0..150) {
            idle()
            ShadowDialog.getShownDialogs().lastOrNull { it.findViewById<TextView>(R.id.dialog_inflate_alert_simple_content) != null }
                ?.let { return it.findViewById<TextView>(R.id.dialog_inflate_alert_simple_content).text.toString() }
            Thread.sleep(20)
        }
        // Returned instead of throwing, so a failed assertEquals prints this next to the expected
        // message.
        return "no alert"
    }

    private fun stored(path: String): DocumentSnapshot {
        // The read's listener runs during idle. task.result throws if the task has not completed
        // or has failed.
        val task = FirebaseFirestore.getInstance().document(path).get()
        idle()
        return task.result
    }

    /** An Auth account (signed in) and its users/{uid} profile, saved through the app's model. */
    private fun account(email: String, password: String, complete: Boolean): User {
        // Creating the Auth user also signs it in, so currentUser below is the new account.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
        idle()
        // The profile id is the Auth uid, so the document lands at users/{uid}.
        val user = User(FirebaseAuth.getInstance().currentUser!!.uid).apply {
            this.email = email
            gender = "F"
            // complete adds a name, a last name, a fresh CPF and a fixed birth date. Without it
            // only the e-mail and gender "F" are set, which gives the half-filled profile the
            // complete-account test starts from.
            if (complete) {
                name = "Ana"; lastName = "Lima"; cpf = cpf(); birthDate = com.google.firebase.Timestamp(java.util.Date(0))
            }
        }
        user.save()
        idle()
        return user
    }

    /**
     * Typed as TextView, so setText works on any text field looked up by id.
     */
    private fun Activity.field(id: Int): TextView = findViewById(id)

    /** Runs the crop screen that [from] asked for (its Done item) and hands its result back. */
    private fun crop(from: Activity) {
        // The crop screen is built from the intent its caller started for a result. Done is
        // clicked on each of up to 101 rounds, 30 ms apart, until the screen has set a result
        // intent. That intent is then delivered to [from] as RESULT_OK.
        val cropRequest = shadowOf(from).nextStartedActivityForResult
        val crop = open(CropImageActivity::class.java, cropRequest.intent)
        for (i in 0..100) {
            idle()
            shadowOf(crop).clickMenuItem(R.id.menu_crop_image_done)
            idle()
            if (shadowOf(crop).resultIntent != null) break
            Thread.sleep(30)
        }
        shadowOf(from).receiveResult(cropRequest.intent, Activity.RESULT_OK, shadowOf(crop).resultIntent)
    }

    private fun photo(file: java.io.File) = file.outputStream().use {
        // A 60 by 80 px blank bitmap, written as JPEG at quality 90. use closes the stream
        // afterwards.
        Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
    }

    /**
     * The first tap moves the pager to item 1 and starts nothing. The third tap starts
     * GatekeeperActivity.
     */
    @Test
    fun introNextWalksThePagesThenOpensTheGatekeeper() {
        val intro = open(IntroActivity::class.java)
        val next = intro.findViewById<View>(R.id.intro_next)
        tap(next)
        assertEquals(1, intro.findViewById<ViewPager>(R.id.intro_view_pager).currentItem)
        assertNull(shadowOf(intro).nextStartedActivity)
        tap(next)
        tap(next)
        assertEquals(GatekeeperActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
    }

    /**
     * The Google button starts a sign-in request for a result. The answer is built by hand, and
     * the gatekeeper must save a profile from the Firebase account.
     */
    @Test
    fun googleSignInSavesTheNewUserFromTheFirebaseAccount() {
        val gate = open(GatekeeperActivity::class.java)
        tap(gate.googleButton)
        val request = shadowOf(gate).nextStartedActivityForResult
        assertEquals(1002, request.requestCode)

        val sub = unique()
        // The claims JSON becomes the middle, base64url part of a three-part dotted token, whose
        // outer parts are fixed text.
        val claims = JSONObject(mapOf("sub" to sub, "email" to "g-$sub@test.com", "name" to "Rui Costa")).toString()
        val token = "h." + Base64.encodeToString(claims.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP) + ".s"
        val account = GoogleSignInAccount.zaa(JSONObject(mapOf("id" to sub, "tokenId" to token, "email" to "g-$sub@test.com",
            "expirationTime" to "9999999999", "obfuscatedIdentifier" to sub, "grantedScopes" to JSONArray(listOf("email")))).toString())
        // The account JSON and a RESULT_SUCCESS status go in as the googleSignInAccount and
        // googleSignInStatus extras.
        val data = Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        shadowOf(gate).receiveResult(request.intent, Activity.RESULT_OK, data)

        // The display name "Rui Costa" is expected split into name and last name, with createdType
        // "g".
        assertEquals(CompleteAccountActivity::class.java.name, next(gate))
        val saved = stored("users/" + FirebaseAuth.getInstance().currentUser!!.uid)
        assertEquals(listOf("Rui", "Costa", "g-$sub@test.com", "g"),
            listOf(saved.get("name"), saved.get("lastName"), saved.get("email"), saved.get("createdType")))
    }

    /**
     * Each failed sign-in shows its own alert and starts nothing. The right password opens
     * MainActivity and stores the user in preferences.
     */
    @Test
    fun emailSignInRefusesAnUnknownUserAndAWrongPasswordThenOpensMain() {
        val email = "login-${unique()}@test.com"
        val user = account(email, "right-pass", complete = true)
        // Signing out leaves the account in Auth but no current user, so the login screen starts
        // signed out.
        FirebaseAuth.getInstance().signOut()
        val login = open(LoginActivity::class.java)

        login.emailField.setText("nobody-${unique()}@test.com")
        login.passwordField.setText("right-pass")
        tap(login.emailJoinButton)
        idle()
        assertEquals(login.getString(R.string.login_email_dialog_content_user_not_found), dialogText())

        login.emailField.setText(email)
        login.passwordField.setText("wrong-pass")
        tap(login.emailJoinButton)
        idle()
        assertEquals(login.getString(R.string.dialog_error_content_wrong_current_password), dialogText())

        login.passwordField.setText("right-pass")
        tap(login.emailJoinButton)
        assertEquals(MainActivity::class.java.name, next(login))
        assertEquals(user.id, getPreferenceManager(PreferenceManager.getInstance()).user!!.id)
    }

    /**
     * The e-mail check also consults stored profiles. Passwords are checked by length: "12345"
     * (five characters) is refused and "secret1" (seven) is accepted, after which createdType "e"
     * is stored.
     */
    @Test
    fun createAccountRefusesATakenEmailAndAWeakPasswordThenSavesTheNewUser() {
        // another user's profile holds the e-mail (a phone account: Auth does not know it)
        val taken = "taken-${unique()}@test.com"
        User(unique()).apply { email = taken }.save()
        idle()
        val screen = open(CreateAccountActivity::class.java)
        screen.emailField.setText(taken)
        screen.passwordField.setText("secret1")
        tap(screen.emailCreateButton)
        idle()
        assertEquals(screen.getString(R.string.dialog_error_content_email_exist), dialogText())

        val free = "free-${unique()}@test.com"
        screen.emailField.setText(free)
        screen.passwordField.setText("12345")
        tap(screen.emailCreateButton)
        idle()
        assertEquals(screen.getString(R.string.dialog_error_content_weak_password), dialogText())

        screen.passwordField.setText("secret1")
        tap(screen.emailCreateButton)
        assertEquals(CompleteAccountActivity::class.java.name, next(screen))
        val saved = stored("users/" + FirebaseAuth.getInstance().currentUser!!.uid)
        assertEquals(listOf(free, "e"), listOf(saved.get("email"), saved.get("createdType")))
    }

    /**
     * Only the exact code sent to the number completes phone sign-in. A resend is refused until
     * the countdown has run, and each resend restarts it.
     */
    @Test
    fun phoneSignInTakesOnlyTheCodeTheAuthStandInSentAndResendsAfterTheCountdown() {
        val login = open(LoginActivity::class.java)
        login.tabType.getTabAt(1)!!.select()
        // "119" plus eight random digits gives eleven digits, stored as "+55" followed by them.
        val digits = "119" + (10000000..99999999).random()
        login.phoneField.setText(digits)
        tap(login.phoneJoinButton)
        val opened = StartApp.nextStarted(login, 9000)!!
        assertEquals(LoginPhoneValidateActivity::class.java.name, opened.component!!.className)
        val validate = open(LoginPhoneValidateActivity::class.java, opened)

        val sent = PhoneAuthProvider.sentCode("+55$digits")!!
        // Picks a code sure to differ from the one sent. A wrong code leaves a dialog showing and
        // starts no screen.
        validate.codeEditText.setText(if (sent == "111111") "222222" else "111111")
        tap(validate.confirmButton)
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(validate).nextStartedActivity)

        // A resend waits for the countdown (the timer's ticks, run here at once), then sends a new code.
        tap(validate.reTryButton)
        idle()
        assertEquals(validate.getString(R.string.login_phone_validate_dialog_time_resend_code_content), dialogText())
        // The refused resend sent no new code.
        assertEquals(sent, PhoneAuthProvider.sentCode("+55$digits"))
        // Sixty ticks run the countdown out at once instead of waiting on the timer.
        repeat(60) { CountdownTask(validate).run() }
        idle()
        tap(validate.reTryButton)
        idle()
        val resent = PhoneAuthProvider.sentCode("+55$digits")!!
        // After the resend the verification id differs from the one the login screen passed in
        // USER_PHONE_VERIFICATION_ID.
        assertTrue(validate.verificationId != opened.getStringExtra("USER_PHONE_VERIFICATION_ID"))
        // The resend starts a full countdown again: another tap at once sends nothing.
        val resentId = validate.verificationId
        tap(validate.reTryButton)
        idle()
        assertEquals(resentId, validate.verificationId)

        validate.codeEditText.setText(resent)
        tap(validate.confirmButton)
        assertEquals(CompleteAccountActivity::class.java.name, next(validate))
        val saved = stored("users/" + FirebaseAuth.getInstance().currentUser!!.uid)
        assertEquals(listOf("+55$digits", "p"), listOf(saved.get("phone"), saved.get("createdType")))
    }

    /**
     * An unknown address gets the user-not-found alert. A known one gets the success text
     * formatted with that address.
     */
    @Test
    fun passwordRecoveryMailsOnlyAKnownAddress() {
        val email = "recover-${unique()}@test.com"
        account(email, "secret1", complete = true)
        val screen = open(RecoverPasswordActivity::class.java)
        screen.emailEditText.setText("nobody-${unique()}@test.com")
        tap(screen.recoverButton)
        idle()
        assertEquals(screen.getString(R.string.dialog_error_content_user_not_found), dialogText())

        screen.emailEditText.setText(email)
        tap(screen.recoverButton)
        idle()
        assertEquals(screen.getString(R.string.recover_password_dialog_success_content, email), dialogText())
    }

    /**
     * The first account's CPF is the taken one. The second account's half-filled profile is stored
     * in preferences as the user being completed.
     */
    @Test
    fun completeAccountRefusesATakenCpfThenSavesTheProfileKeepingTheGender() {
        val taken = account("other-${unique()}@test.com", "secret1", complete = true).cpf!!
        val user = account("complete-${unique()}@test.com", "secret1", complete = false)
        getPreferenceManager(PreferenceManager.getInstance()).saveUser(user)
        val screen = open(CompleteAccountActivity::class.java)
        screen.field(R.id.complete_account_name).setText("Bia")
        screen.field(R.id.complete_account_last_name).setText("Souza")
        screen.field(R.id.complete_account_phone).setText("11987654321")
        screen.field(R.id.complete_account_birth_date).setText("02/03/1990")
        screen.field(R.id.complete_account_cpf).setText(taken)
        tap(screen.findViewById<View>(R.id.complete_account_confirm))
        idle()
        assertEquals(screen.getString(R.string.complete_account_cpf_found_alert_dialog), dialogText())

        val free = cpf()
        // The regex groups the 11 digits 3.3.3-2, so for example "12345678901" becomes
        // "123.456.789-01". The stored governmentDocumentId is expected as the bare digits.
        screen.field(R.id.complete_account_cpf).setText(free.replace(Regex("(...)(...)(...)(..)"), "$1.$2.$3-$4"))
        tap(screen.findViewById<View>(R.id.complete_account_confirm))
        assertEquals(GovernmentDocumentImageActivity::class.java.name, next(screen))
        val saved = stored("users/" + user.id)
        // The phone is stored with "+55" in front, and gender keeps the "F" that account set.
        assertEquals(listOf("Bia", "Souza", free, "+5511987654321", "F"),
            listOf(saved.get("name"), saved.get("lastName"), saved.get("governmentDocumentId"), saved.get("phone"), saved.get("gender")))
    }

    /**
     * The edit screen is the CompleteAccountActivity the profile's My account cell starts. Its
     * save must write the fields and the uploaded photo's URL, then finish only after the alert is
     * confirmed.
     */
    @Test
    fun profileEditSavesTheNameGenderAndUploadedPhotoAndClosesOnlyAfterTheMessage() {
        val user = account("edit-${unique()}@test.com", "secret1", complete = true)
        getPreferenceManager(PreferenceManager.getInstance()).saveUser(user)
        val profile = open(UserProfileActivity::class.java)
        profile.findViewById<View>(R.id.user_profile_cell_my_account).findViewById<View>(R.id.custom_menu_cell_profile_root).performClick()
        val screen = open(CompleteAccountActivity::class.java, shadowOf(profile).nextStartedActivity)
        screen.field(R.id.complete_account_name).setText("Carla")
        screen.field(R.id.complete_account_phone).setText("11987654321")
        screen.findViewById<View>(R.id.complete_account_gender).performClick()
        val genders = ShadowDialog.getLatestDialog()
        // The gender is picked by checking the RadioButton with id 100; the stored gender is then
        // expected to be "M".
        genders.findViewById<android.widget.RadioButton>(100).isChecked = true
        tap(genders.findViewById<View>(R.id.dialog_inflate_single_choice_confirm))
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen.findViewById<View>(R.id.complete_account_photo).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_photo_bottom_gallery).performClick()
        // The gallery request is answered with a file Uri to a freshly written JPEG. The crop
        // screen the form starts next is then run.
        val gallery = shadowOf(screen).nextStartedActivityForResult
        val picked = java.io.File.createTempFile("picked", ".jpg").also { photo(it) }
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(picked)))
        crop(screen)
        tap(screen.findViewById<View>(R.id.complete_account_confirm))
        assertEquals(screen.getString(R.string.complete_account_dialog_edit_save_content), dialogText())
        // The screen stays open while its save message is showing.
        assertEquals(false, screen.isFinishing)
        assertEquals(listOf("Carla", "M", true), stored("users/" + user.id).let {
            // The photo URL must contain the user's id.
            listOf(it.get("name"), it.get("gender"), (it.get("profileImageUrl") as String).contains(user.id))
        })

        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_inflate_alert_simple_confirm))
        idle()
        assertTrue(screen.isFinishing)
    }

    /**
     * The terms and privacy cells start intents whose data is the URL string. The permissions
     * cells start their activities, and the About screen shows the installed versionName.
     */
    @Test
    fun profileMenuCellsOpenTheirPagesAndAboutShowsTheVersion() {
        val user = account("about-${unique()}@test.com", "secret1", complete = true)
        getPreferenceManager(PreferenceManager.getInstance()).saveUser(user)
        val profile = open(UserProfileActivity::class.java)
        // Taps a cell's root view and returns the intent it started.
        fun opened(cell: Int): Intent {
            profile.findViewById<View>(cell).findViewById<View>(R.id.custom_menu_cell_profile_root).performClick()
            return shadowOf(profile).nextStartedActivity
        }
        assertEquals(listOf(profile.getString(R.string.url_terms_of_use), profile.getString(R.string.url_privacy_policy),
                AllowedesDoctorActivity::class.java.name, RequestPermissionsUserActivity::class.java.name),
            listOf(opened(R.id.user_profile_cell_terms_of_use).dataString, opened(R.id.user_profile_cell_privacy_policy).dataString,
                opened(R.id.user_profile_cell_permissions_doctors).component!!.className,
                opened(R.id.user_profile_cell_request_permissions).component!!.className))
        val about = open(AboutAppActivity::class.java, opened(R.id.user_profile_cell_about))
        val version = about.packageManager.getPackageInfo(about.packageName, 0).versionName
        assertEquals(about.getString(R.string.about_app_version, version), about.versionText.text.toString())
    }

    @Test
    fun pdfViewerShowsTheFileOrItsError() {
        // Writes a minimal one-page PDF as text.
        val file = java.io.File.createTempFile("doc", ".pdf").apply { writeText("%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 200 300] >> endobj\n") }
        fun viewer(url: String): OpenPdfActivity {
            val viewer = open(OpenPdfActivity::class.java, Intent().putExtra("OPEN_PDF", com.google.gson.Gson().toJson(OpenPdf("Exam", url))))
            // Polls up to 101 rounds, 20 ms apart, until the viewer has cleared its progress
            // dialog, meaning the load has ended.
            for (i in 0..100) { idle(); if (viewer.progressDialog == null) break; Thread.sleep(20) }
            idle()
            return viewer
        }
        assertEquals(1, viewer(file.toURI().toString()).pdfView.pageCount)
        // The same path with ".gone" added names no file. The viewer then hides the PDF view and
        // shows open_pdf_error in its information view.
        val missing = viewer(file.toURI().toString() + ".gone")
        assertEquals(listOf(View.GONE, missing.getString(R.string.open_pdf_error)),
            listOf(missing.pdfView.visibility, OpenPdfActivity.getInformationView(missing).content))
    }

    /**
     * Cancel on the logout alert keeps the Auth user. Confirm signs the user out.
     */
    @Test
    fun profileLogoutSignsOutOnlyWhenConfirmed() {
        val user = account("logout-${unique()}@test.com", "secret1", complete = true)
        getPreferenceManager(PreferenceManager.getInstance()).saveUser(user)
        val profile = open(UserProfileActivity::class.java)

        shadowOf(profile).clickMenuItem(R.id.menu_profile_logout)
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_inflate_alert_cancel))
        idle()
        assertEquals(user.id, FirebaseAuth.getInstance().currentUser?.uid)

        shadowOf(profile).clickMenuItem(R.id.menu_profile_logout)
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_inflate_alert_confirm))
        idle()
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun documentPhotoGoesFromTheCameraThroughTheCropToStorageThenMain() {
        val user = account("doc-${unique()}@test.com", "secret1", complete = true)
        getPreferenceManager(PreferenceManager.getInstance()).saveUser(user)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Registers an activity for ACTION_IMAGE_CAPTURE so the camera intent resolves.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { isDefault = true; activityInfo = ActivityInfo().apply { packageName = "camera"; name = "camera.Capture" } })
        // FileProvider caches its roots in a static map; each Robolectric test has new data dirs.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val doc = open(GovernmentDocumentImageActivity::class.java)

        tap(doc.btnOpenCamera)
        val camera = shadowOf(doc).nextStartedActivityForResult
        // The picture is written to the screen's own photoFile before the camera result is
        // delivered with an empty intent, so the screen reads the photo from that file.
        photo(doc.photoPicker!!.photoFile!!)
        shadowOf(doc).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        crop(doc)
        // Clears earlier starts so next sees only what the confirm starts.
        shadowOf(doc).clearNextStartedActivities()

        tap(doc.btnConfirm)
        assertEquals(MainActivity::class.java.name, next(doc))
        // The stored governmentDocumentImage must be a non-empty string.
        assertTrue((stored("users/" + user.id).get("governmentDocumentImage") as String).isNotEmpty())
    }

}
