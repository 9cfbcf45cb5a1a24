/*
 * Static helpers that build a Uri for a file, strip accents from text, and render the first page
 * of a PDF to a bitmap with Pdfium. getUriForFile uses the FileProvider authority (the package
 * name plus ".fileProvider") on Android N and later. Before N it returns a file Uri.
 */
package app.photo

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore

import java.io.File
import java.io.FileNotFoundException
import java.text.Normalizer

/**
 * Utilities for files, text and PDF pages
 */
class PdfUtils {

    companion object {

        /**
         * Gets the [Uri] for the given `file`.
         *
         */
        @JvmStatic
        fun getUriForFile(activity: Activity, file: File): Uri {
            var uri: Uri
            uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    activity, activity.applicationContext.packageName + ".fileProvider", file
                )
            } else {
                Uri.fromFile(file)
            }
            return uri
        }

        /**
         * To remove accents from string
         */
        @JvmStatic
        fun removeAccents(local: String): String {
            var local = local
            local = Normalizer.normalize(local, Normalizer.Form.NFD)
            // NFD splits "é" into "e" plus a combining accent, and this removes the accent, so
            // "café" becomes "cafe". Other non-ASCII characters, such as "ß", are removed
            // entirely.
            local = Regex("[^\\p{ASCII}]").replace(local, "")
            return local
        }

        /**
         * Get image of the first page of a PDF
         */
        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun renderPdfPage(context: Context, uri: Uri): Bitmap {
            val pdfiumCore = PdfiumCore(context)
            val fileDescriptor = context.contentResolver.openFileDescriptor(uri, "r")
            val pdfDocument: PdfDocument = pdfiumCore.newDocument(fileDescriptor!!)

            pdfiumCore.openPage(pdfDocument, 0)

            // Page 0 is measured in points.
            val width: Int = pdfiumCore.getPageWidthPoint(pdfDocument, 0)
            val height: Int = pdfiumCore.getPageHeightPoint(pdfDocument, 0)

            // One pixel per point, so a 612 by 792 point page gives a 612x792 bitmap of about 1.9
            // MB at 4 bytes per pixel.
            var bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // Draws the whole page from origin 0,0 at full size; false leaves annotations out.
            pdfiumCore.renderPageBitmap(
                pdfDocument, bitmap, 0, 0, 0, width, height, false
            )
            // The document is closed before returning, and the bitmap stays usable after that.
            pdfiumCore.closeDocument(pdfDocument)
            return bitmap
        }
    }

}
