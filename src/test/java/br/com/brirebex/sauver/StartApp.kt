package br.com.brirebex.sauver

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): `mvn -B -ntp test -Dtest=StartApp`. Starts the manifest's MAIN/LAUNCHER
 * activity as a launcher does, follows every activity the app starts, prints each one and writes a
 * picture of the last screen to target/screenshots/start.png. Its name does not end in Test, so the
 * normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        server.PdfServer.start()
        val activity = launch { println("StartApp: reached ${it.javaClass.name}") }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshots/start.png").apply { parentFile!!.mkdirs() }
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("StartApp: ended on ${activity.javaClass.simpleName}, picture in ${out.path}")
    }

    companion object {
        /**
         * Resolves the launcher activity through the package manager, starts it and then each activity
         * the app starts from there, until none follows for [quietMillis]; gives the last one.
         */
        fun launch(quietMillis: Long = 1500, reached: (Activity) -> Unit = {}): Activity {
            val context = ApplicationProvider.getApplicationContext<android.app.Application>()
            var intent: Intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            while (true) {
                @Suppress("UNCHECKED_CAST")
                val clazz = Class.forName(intent.component!!.className) as Class<Activity>
                val activity = Robolectric.buildActivity(clazz, intent).setup().get()
                reached(activity)
                intent = nextStarted(activity, quietMillis) ?: return activity
            }
        }

        /** Lets the main looper run (stand-in tasks and background work post to it) until a start or quiet. */
        fun nextStarted(activity: Activity, quietMillis: Long): Intent? {
            val end = System.currentTimeMillis() + quietMillis
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                shadowOf(activity).nextStartedActivity?.let { if (it.component != null) return it }
                Thread.sleep(20)
            }
            return null
        }
    }
}
