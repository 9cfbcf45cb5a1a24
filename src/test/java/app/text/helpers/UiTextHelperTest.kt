package app.text.helpers

import br.com.brirebex.sauver.model.firebase.firestore.User
import br.com.brirebex.sauver.ui.activity.MainScreen
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UiTextHelperTest {

    /** A saved user handed to a screen as Gson JSON (the "PATIENT"/"DOCTOR" arguments) reads back whole. */
    @Test
    fun parseJsonReadsBackASavedUser() {
        val user = MainScreen.signIn(doctor = true, name = "Lia")
        val back = TextHelper.parseJson(Gson().toJson(user), User::class.java)!!
        assertEquals(listOf(user.id, "Lia", "Souza", true, user.birthDate, "12345678909"),
            listOf(back.id, back.name, back.lastName, back.isDoctor, back.birthDate, back.cpf))
    }
}
