// Stand-in for com.github.barteksc.pdfviewer.PDFView (AndroidPdfViewer; its Pdfium natives cannot load here).
// fromStream(...).load() reads the document's bytes, opens them with the PdfiumCore stand-in and reports the page count to
// onLoad (or the failure to onError) on the main looper. The pages show blank: nothing is drawn.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import java.io.InputStream;

public class PDFView extends RelativeLayout {
    private int pageCount;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public int getPageCount() {
        return pageCount;
    }

    // Display settings: the stand-in draws no page, so they have no effect.
    public class Configurator {
        private final InputStream source;
        private OnLoadCompleteListener onLoad;
        private OnErrorListener onError;

        private Configurator(InputStream source) {
            this.source = source;
        }

        public Configurator pageFitPolicy(FitPolicy policy) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        public void load() {
            Handler main = new Handler(Looper.getMainLooper());
            // Unlike AndroidPdfViewer, which decodes the document on a background task and then
            // renders it, this stub reads and opens the whole stream on the calling thread, and
            // only the callbacks are posted to the main looper.
            try (InputStream in = source) {
                PdfiumCore core = new PdfiumCore(getContext());
                PdfDocument document = core.newDocument(in.readAllBytes());
                pageCount = core.getPageCount(document);
                core.closeDocument(document);
                int pages = pageCount;
                main.post(() -> {
                    if (onLoad != null) onLoad.loadComplete(pages);
                });
            } catch (Exception e) {
                main.post(() -> {
                    if (onError != null) onError.onError(e);
                    else Log.e("PDFView", "load pdf error", e);
                });
            }
        }
    }
}
