/*
 * Checks AndroidUtils under Robolectric: the version name and code come from the test manifest,
 * capitalize upper-cases the first letter of each word and lower-cases the rest, and null gives an
 * empty string.
 */
package app.util

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AndroidUtilsTest {

    @Test
    fun versionAndCapitalizeComeFromTheManifestAndText() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        assertEquals("1.0", AndroidUtils.getVersionName(context))
        assertEquals(1L, AndroidUtils.getVersionCode(context))
        assertEquals("John Smith", AndroidUtils.capitalize("jOHN smith"))
        assertEquals("", AndroidUtils.capitalize(null))
    }
}
