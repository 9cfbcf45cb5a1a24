/*
 * Stateless Android helpers for delayed background callbacks, package version lookup, opening URLs
 * and the dialer, dp and pixel conversions, and saving a bitmap as JPEG in app storage. Each
 * function takes the Context or Activity it needs as a parameter and keeps no state between calls.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Date
import org.apache.commons.lang3.text.WordUtils

object AndroidUtils {

    interface BooleanTask {

        fun run(): Boolean
    }

    interface TaskCallback {

        fun onSuccess(): Boolean
        fun onError(exception: Exception)
    }

    /**
     * Sleeps on a new thread and then calls onSuccess on that thread, not on the main thread,
     * ignoring its Boolean result. Interrupting the returned thread during the sleep throws
     * InterruptedException, which goes to onError instead.
     */
    @JvmStatic
    fun runDelayed(callback: TaskCallback, delay: Long): Thread {
        val thread = Thread(Runnable {

            try {
                Thread.sleep(delay)
                if (Thread.currentThread().isInterrupted) {
                    // Canceled
                } else {
                    // Done.
                    callback.onSuccess()
                }
            } catch (e: java.lang.Exception) {
                callback.onError(e)
            }

        })
        thread.start()
        return thread
    }

    @JvmStatic
    fun startDelayed(callback: TaskCallback, delay: Long): Thread = runDelayed(callback, delay)




    @JvmStatic
    fun getVersionCode(context: Context): Long {

        val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)

        // From API 28 the long version code is read; older devices only expose the int
        // versionCode, which is widened to Long.
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            pInfo.longVersionCode
        } else {
            pInfo.versionCode.toLong()
        }
    }

    @JvmStatic
    fun getVersionName(context: Context): String {

        return context.packageManager.getPackageInfo(context.packageName, 0).versionName

    }

    @JvmStatic
    fun openUrl(activity: Activity, url: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(url)
        activity.startActivity(intent)
    }

    /**
     * Null gives an empty string; otherwise each word is capitalized and the rest lowercased, so
     * "hELLO wORLD" becomes "Hello World".
     */
    @JvmStatic
    fun capitalize(str: String?): String {
        if (str == null) {
            return ""
        } else {
            return WordUtils.capitalizeFully(str)
        }
    }

    @JvmStatic
    fun dpToPixels(context: Context, dp: Int): Float {
        val r = context.resources
        // Multiplies dp by the display density, so 16 dp at density 3.0 gives 48 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(),
                r.displayMetrics)
    }

    @JvmStatic
    fun getDisplayMetrics(context: Context): DisplayMetrics? {

        val metrics = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE)
        // Without a window service the metrics stay unfilled and null is returned.
        if (wm != null) {

            (wm as WindowManager).defaultDisplay.getMetrics(metrics)

            return metrics
        }

        return null

    }


    @JvmStatic
    fun toDensityScaled(context: Context, value: Float): Float {
        // Divides by density relative to 160 dpi: at 480 dpi the divisor is 3, so 30 becomes 10.
        return value / (context.resources.displayMetrics
                .densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())
    }


    @JvmStatic
    fun dial(activity: Activity, phoneNumber: String) {
        // Trimming removes spaces and control characters; ACTION_DIAL only fills in the dialer and
        // does not place the call.
        val url = "tel:%s".format(phoneNumber.trim { it <= ' ' })
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse(url)
        activity.startActivity(intent)
    }


    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap): File? {

        val date = Date()
        val path = context.filesDir.path
        // Files are named by epoch milliseconds, so two saves in the same millisecond write to the
        // same file.
        val file = File(path, "${date.time}.jpg")

        return try {
            var outStream: OutputStream = FileOutputStream(file)
            var bufferedOutStream = BufferedOutputStream(outStream)

            // use closes the buffered stream and, through it, the file stream; any exception from
            // opening, compressing or writing yields null.
            bufferedOutStream.use {
                val compressFormat = Bitmap.CompressFormat.JPEG
                bitmap.compress(compressFormat, 100, bufferedOutStream)

                bufferedOutStream.flush()
            }

            file

        } catch (e: Exception) {
            null
        }

    }



    @JvmStatic
    fun pixelsToDp(context: Context, margin: Int): Int {
        val displayMetrics = context.resources.displayMetrics
        // Screen width in dp divided by margin: 1080 px at density 3.0 is 360 dp, and margin 40
        // gives 9.
        return ((displayMetrics.widthPixels / displayMetrics
                .density) / margin).toInt()
    }



}
