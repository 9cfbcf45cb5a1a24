package app.doctor.permission

import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.model.firebase.firestore.UserToken
import java.util.Locale

/**
 * Saves this device's push token to the signed-in user's [UserToken]. The locale tag is
 * computed on the first call and cached in [Application].
 */
internal fun saveDeviceToken(token: String) {
    // With no user in preferences, nothing is saved.
    val user = PreferenceManager.getInstance().getPreferenceManager().user ?: return
    val userToken = UserToken(user.id).apply { android = token }
    if (Application.agent.isEmpty()) {
        // Example: language "pt" with country "BR" gives "pt_br". An empty country gives "pt_".
        Application.agent =
            String.format(
                "%s_%s",
                Locale.getDefault().language.lowercase(Locale.getDefault()),
                Locale.getDefault().country.lowercase(Locale.getDefault())
            )
    }
    userToken.locale = Application.agent
    userToken.save()
}
