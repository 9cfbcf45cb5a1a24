/*
 * Checks the home screen for a signed-in patient. It saves a health record with one numeric exam
 * item, an exam and a prescription, all tagged with the first six characters of the user id, then
 * starts the main screen and reads the HomeFragment. The test asserts the greeting, and that the
 * greeting follows a stored name change once the user-changed flag is published. It then checks
 * the three data sections, the profile image link and the prescriptions link into the My data
 * pager.
 */
package app.ui.fragment

import androidx.recyclerview.widget.RecyclerView
import app.observers.UserChangedFlag
import app.preference.access.getPreferenceManager
import app.prefs.PreferenceManager
import br.com.brirebex.sauver.R
import br.com.brirebex.sauver.model.firebase.firestore.Exam
import br.com.brirebex.sauver.model.firebase.firestore.ExamItem
import br.com.brirebex.sauver.model.firebase.firestore.Prescription
import br.com.brirebex.sauver.model.firebase.firestore.UserHealth
import br.com.brirebex.sauver.ui.activity.MainScreen.idle
import br.com.brirebex.sauver.ui.activity.MainScreen.shown
import br.com.brirebex.sauver.ui.activity.MainScreen.signIn
import br.com.brirebex.sauver.ui.activity.MainScreen.start
import br.com.brirebex.sauver.ui.activity.MainScreen.texts
import br.com.brirebex.sauver.ui.activity.user.UserProfileActivity
import com.google.firebase.Timestamp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainHomeTest {

    @Test
    fun homeShowsTheUserHealthDataLatestExamsAndPrescriptionsAndLinksToMyData() {
        val user = signIn(doctor = false, name = "beatriz")
        // Six characters of the user id make the saved names specific to this user, so the text
        // checks below cannot match other records.
        val tag = user.id.take(6)
        UserHealth(user.id).apply {
            data["glucose"] = ExamItem().apply { name.hashLanguage["ptbr"] = "Glicose $tag"; type = ExamItem.Type.NUMBER; valueNumber = 92.0 }
        }.save()
        Exam().apply { userId = user.id; name = "Hemograma $tag"; examDate = Timestamp.now() }.save()
        Prescription().apply { userId = user.id; doctor.name = "Lima"; createdAt = Timestamp.now() }.save()
        idle()

        val activity = start()
        val home = shown(activity) as HomeFragment
        // The stored name is lower case but the greeting is expected with a capital letter, so the
        // check looks for Beatriz.
        assertTrue(texts(home.userHeadView).contains("Hello, Beatriz"))
        // A name with a percent sign is shown as it is once the header reloads.
        getPreferenceManager(PreferenceManager.getInstance()).saveUser(user.apply { name = "beatriz 50%" })
        // The header is read again only after true is published on the flag, so the new name is
        // checked after the publish rather than right after the save.
        UserChangedFlag.getInstance().publish(true)
        assertTrue(texts(home.userHeadView).toString(), texts(home.userHeadView).contains("Hello, Beatriz 50%"))
        assertTrue(texts(home.userHealthView).toString(), texts(home.userHealthView).contains("Glicose $tag"))
        assertTrue(texts(home.examsView).toString(), texts(home.examsView).contains("Hemograma $tag"))
        // Counts the items in the prescriptions list adapter rather than reading texts: the one
        // saved prescription should give one item.
        assertEquals(1, home.prescriptionsView.findViewById<RecyclerView>(R.id.custom_prescriptions).adapter!!.itemCount)

        home.userHeadView.irvImage.performClick()
        assertEquals(UserProfileActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // The prescriptions section link opens My data on its prescriptions page.
        home.prescriptionsMenuSection.txtSubtitle.performClick()
        idle()
        val myData = shown(activity) as MyDataFragment
        // Page index 1 of the My data pager is the prescriptions page that the link should select.
        assertEquals(1, myData.viewPager.currentItem)
    }
}
