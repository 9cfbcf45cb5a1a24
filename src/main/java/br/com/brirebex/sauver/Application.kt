/*
 * Application subclass that, on start, publishes itself and its context in the companion, points
 * PreferenceManager at the SharedPreferences file named by UserSession's key, and fills
 * UserSession fields from stored JSON. It then sets the default font index, starts ActivityTracker
 * and creates the Firebase auth handle with the device language. Login checks compare the Firebase
 * user with the locally stored user and sign out when only one of them exists, so isLoggedIn can
 * change state as a side effect.
 */
package br.com.brirebex.sauver

import android.content.Context
import app.photo.ActivityTracker
import app.preference.KeyProvider
import app.preference.access.getPreferenceManager
import app.preference.annotation.Preference
import app.preference.manager.FontManager
import app.prefs.PersistableModel
import app.prefs.PreferenceManager
import app.session.UserSession
import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.MainActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserInfo
import com.google.firebase.storage.FirebaseStorage
import androidx.multidex.MultiDexApplication
import java.util.Locale

class Application : MultiDexApplication() {

    companion object {

        private var current: Application? = null

        /**
         * The running application, set in onCreate.
         */
        @get:JvmName("instance")
        val instance: Application
            get() = getInstance()

        /**
         * Returns the object stored in current, creating and storing one under a lock only if none
         * is set yet.
         */
        fun getInstance(): Application {

            current?:synchronized(this) {
                current?: Application().also { current = it }
            }

            return current!!
        }

        lateinit var context: Context

        var firebaseAuth: FirebaseAuth? = null
        var loggedIn: Boolean = false

        /**
         * The locale sent with the push token.
         */
        var agent: String = ""

    }

    var authReady: Boolean = false

    var mainActivityClass: Class<MainActivity> = MainActivity::class.java

    var appStopped: Boolean = false

    override fun onCreate() {
        super.onCreate()

        current = this
        Application.context = applicationContext

        val session: KeyProvider<UserSession> = UserSession()
        // These assignments must come before the loop below, which reads
        // PreferenceManager.preference and iterates over iPreferenceManager's fields.
        PreferenceManager.context = this
        PreferenceManager.iPreferenceManager = session
        PreferenceManager.preference = PreferenceManager.context.getSharedPreferences(session.key(), Context.MODE_PRIVATE)
        val preferenceManager = PreferenceManager.getInstance()

        // Fill every field whose type carries @Preference from the JSON stored under its key
        for (field in PreferenceManager.iPreferenceManager.javaClass.declaredFields) {
            // The annotation is read from the field's declared type, not from the field itself;
            // fields whose class lacks it are left untouched.
            if (field.type.getAnnotation(Preference::class.java) != null) {
                field.isAccessible = true
                val annotation = field.type.getAnnotation(Preference::class.java)!!
                // The start value is a fresh instance from the no-argument constructor when
                // initialize is true, else null, and stored JSON replaces it. With initialize
                // false and nothing stored, the field is set to null.
                var value: PersistableModel? = if (annotation.initialize) field.type.newInstance() as PersistableModel else null
                // A missing key reads as the empty-string default, so missing and empty entries
                // both skip deserialization.
                val json = PreferenceManager.preference.getString(annotation.value, "")
                val stored = if (json != null && json != "") preferenceManager.gson.fromJson(json, field.type) as PersistableModel? else null
                if (stored != null) value = stored
                field.set(PreferenceManager.iPreferenceManager, value)
            }
        }

        FontManager.getInstance().index = R.font.roboto_regular

        ActivityTracker.init(this)


        initAuth()


    }

    /**
     * Caches FirebaseAuth and sets its language code from the default locale, which sets the
     * language of the emails and SMS that Firebase Auth sends.
     */
    fun initAuth() { firebaseAuth = FirebaseAuth.getInstance()


        firebaseAuth?.apply {

            var locale = Locale.getDefault()
            var language = locale.getLanguage()
            setLanguageCode(language)
        }


    }

    fun getAppContext(): Context = context

    val appContext: Context
        @JvmName("appContext") get() = context

    val auth: FirebaseAuth
        @JvmName("auth") get() = getAuth()

    val firebaseUser: com.google.firebase.auth.FirebaseUser?
        @JvmName("firebaseUser") get() = getFirebaseUser()

    val storage: FirebaseStorage
        @JvmName("storage") get() = getStorage()

    /**
     * Runs initAuth lazily when the handle has not been created yet.
     */
    fun getAuth(): FirebaseAuth {
        if (firebaseAuth == null) {
            initAuth()
        }
        return firebaseAuth!!
    }

    fun getCurrentUser(): User? {
        return getPreferenceManager(PreferenceManager.getInstance()).user
    }

    fun getStorage(): FirebaseStorage = FirebaseStorage.getInstance()

    fun getFirebaseUser (): com.google.firebase.auth.FirebaseUser? {
       return getAuth()?.currentUser
    }

    /**
     * The result is computed before any sign-out. If only one of the Firebase user and the stored
     * user exists, this returns false and signs out.
     */
    fun isLoggedIn(): Boolean {

        var logged = (getFirebaseUser() != null && getCurrentUser() != null)

        if (getFirebaseUser() != null && getCurrentUser()==null) {
            Application.getInstance().signOut()

        } else if (getFirebaseUser() == null && getCurrentUser() != null) {
            Application.getInstance().signOut()
        }

        return logged
    }

    fun isPhoneAuth(): Boolean {

        var firebaseAuth = FirebaseAuth.getInstance()
        var currentUser = firebaseAuth.currentUser
        var phoneAuth = false

        // isLoggedIn runs first and may sign out; the result is true when any provider entry
        // reports the "phone" provider id.
        if (isLoggedIn() && currentUser != null && currentUser.providerData.size >= 1) {

            var ids: List<UserInfo> = try { currentUser.providerData }
            catch (e: Exception) { ArrayList() }

            ids.forEach {
                phoneAuth = phoneAuth || "phone" == it.providerId
            }
        }

        return phoneAuth
    }

    /**
     * Signs out of Firebase, then removes the locally stored user when present; exceptions from
     * that removal are ignored, so they do not propagate.
     */
    fun signOut(){
        var auth = FirebaseAuth.getInstance()
        auth.signOut()

        try {
            getPreferenceManager(PreferenceManager.getInstance()).userLocal?.removeLocal()
        } catch (e: Exception) {}
    }

}
