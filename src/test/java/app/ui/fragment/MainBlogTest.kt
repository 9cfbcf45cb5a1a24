/*
 * Checks the blog tab end to end under Robolectric. It saves one category and two active posts,
 * only one of which belongs to that category, then signs in a non-doctor, opens tab 4 of the main
 * screen and reads the shown BlogFragment. The test asserts that both posts are listed and that
 * tapping the category opens a dialog holding only its post. It then checks that tapping that post
 * starts a view intent built from the post's slug.
 */
package app.ui.fragment

import android.content.Intent
import br.com.brirebex.sauver.model.firebase.firestore.Blog
import br.com.brirebex.sauver.model.firebase.firestore.BlogCategory
import br.com.brirebex.sauver.ui.activity.MainScreen.click
import br.com.brirebex.sauver.ui.activity.MainScreen.idle
import br.com.brirebex.sauver.ui.activity.MainScreen.shown
import br.com.brirebex.sauver.ui.activity.MainScreen.signIn
import br.com.brirebex.sauver.ui.activity.MainScreen.start
import br.com.brirebex.sauver.ui.activity.MainScreen.tab
import br.com.brirebex.sauver.ui.activity.MainScreen.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainBlogTest {

    @Test
    fun blogListsPostsAndCategoriesACategoryShowsItsPostsAndAPostOpensItsPage() {
        // The last nine digits of the nano clock tag every saved id, slug and name, so these
        // records stand apart from others in the same store and the text lookups match only them.
        val token = System.nanoTime().toString().takeLast(9)
        BlogCategory().apply { id = "cat$token"; active = true; name.hashLanguage["ptbr"] = "Aaa $token" }.save()
        // Order is a negative nano time, so a post saved later gets a smaller value; the test
        // checks only that both posts are listed, not their order.
        Blog().apply { active = true; order = -System.nanoTime(); slug = "post-$token"; categoryId = "cat$token"; name.hashLanguage["ptbr"] = "Post $token" }.save()
        // This post points at a category id that is never saved, so it must appear in the full
        // list but not in the category sheet.
        Blog().apply { active = true; order = -System.nanoTime(); slug = "other-$token"; categoryId = "x$token"; name.hashLanguage["ptbr"] = "Other $token" }.save()
        idle()
        signIn(doctor = false)
        val activity = start()
        tab(activity, 4)
        val blog = shown(activity) as BlogFragment

        assertTrue(texts(blog.blogsView).toString(), texts(blog.blogsView).containsAll(listOf("Post $token", "Other $token")))
        click(blog.categoriesView, "Aaa $token")
        // The category tap is expected to show a dialog; its window's view tree is read as texts
        // so the sheet's contents can be checked.
        val sheet = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(sheet.toString(), sheet.contains("Post $token"))
        assertFalse(sheet.contains("Other $token"))

        click(ShadowDialog.getLatestDialog().window!!.decorView, "Post $token")
        // nextStartedActivity takes the latest intent recorded by the Robolectric shadow, so the
        // post tap must be the last start.
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("https://www.example.com/blog/post-$token", page.dataString)
    }
}
