package app.util

import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R

fun getGenders(): List<String> =
    Application.getInstance().appContext.resources.getStringArray(R.array.genders).toList()

/**
 * The genders array must hold at least four entries, in the order M, F, O, then a fallback. Any
 * other code uses the fallback.
 */
fun genderLabel(code: String) : String{
    val genders = getGenders()
    return when(code){
        "M" -> genders[0]
        "F" -> genders[1]
        "O" -> genders[2]
        else -> genders[3]
    }
}

/** genderLabel under the object name the patient profile calls it by. */
object GenderLabels {
    fun genderLabel(code: String): String = app.util.genderLabel(code)
}
