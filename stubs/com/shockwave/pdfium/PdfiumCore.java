// Stand-in for com.shockwave.pdfium.PdfiumCore (PdfiumAndroid; its native Pdfium cannot load here). It reads the
// document's bytes, checks the PDF header, takes the pages from the file's "/Type /Page" objects, also those
// inside compressed object streams (their /MediaBox, else the first one in the file, else US Letter) and
// renders every page as a blank white area.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Unlike native Pdfium, page order follows the order of the objects in the file rather than the
 * page tree, and a page without its own /MediaBox takes the file's first one rather than
 * inheriting its parent's.
 */
public class PdfiumCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(new FileInputStream(fd.getFileDescriptor()).readAllBytes());
    }

    public PdfDocument newDocument(byte[] data) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024) throw new IOException("File not in PDF format or corrupted");
        List<String> objects = new ArrayList<>();
        for (String object : text.split("endobj")) {
            objects.add(object);
            if (object.contains("/ObjStm")) objects.addAll(unpackObjectStream(object));
        }
        int[] fallback = {612, 792};
        for (String object : objects) {
            Matcher box = MEDIA_BOX.matcher(object);
            if (box.find()) {
                fallback = size(box);
                break;
            }
        }
        List<int[]> pages = new ArrayList<>();
        for (String object : objects) {
            if (!PAGE.matcher(object).find()) continue;
            Matcher box = MEDIA_BOX.matcher(object);
            pages.add(box.find() ? size(box) : fallback);
        }
        return new PdfDocument(pages);
    }

    // PDF 1.5 object streams: a Flate-compressed run of objects, listed by "number offset" pairs before /First.
    private static List<String> unpackObjectStream(String object) {
        List<String> objects = new ArrayList<>();
        Matcher first = Pattern.compile("/First\\s+(\\d+)").matcher(object);
        int keyword = object.indexOf("stream");
        int end = object.lastIndexOf("endstream");
        // An object stream not marked /FlateDecode yields no objects here, so pages stored in it
        // are not counted, unlike the native library, which decodes it.
        if (!object.contains("/FlateDecode") || !first.find() || keyword < 0 || end < keyword) return objects;
        int start = keyword + 6;
        if (object.charAt(start) == '\r') start++;
        if (object.charAt(start) == '\n') start++;
        Inflater inflater = new Inflater();
        inflater.setInput(object.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            return objects;
        } finally {
            inflater.end();
        }
        String content = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        int offset = Math.min(Integer.parseInt(first.group(1)), content.length());
        String[] pairs = content.substring(0, offset).trim().split("\\s+");
        for (int i = 1; i < pairs.length; i += 2) {
            int from = offset + Integer.parseInt(pairs[i]);
            int to = i + 2 < pairs.length ? offset + Integer.parseInt(pairs[i + 2]) : content.length();
            if (from <= to && to <= content.length()) objects.add(content.substring(from, to));
        }
        return objects;
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageSizes.size();
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        page(doc, pageIndex);
        return pageIndex;
    }

    /**
     * The native library gives 0 for a page that was not opened first; here the size comes back
     * without openPage.
     */
    public int getPageWidthPoint(PdfDocument doc, int index) {
        return page(doc, index)[0];
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        return page(doc, index)[1];
    }

    /**
     * renderAnnot is ignored here.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        page(doc, pageIndex);
        int x = Math.max(0, startX), y = Math.max(0, startY);
        int width = Math.min(bitmap.getWidth(), startX + drawSizeX) - x;
        int height = Math.min(bitmap.getHeight(), startY + drawSizeY) - y;
        if (width <= 0 || height <= 0) return;
        int[] white = new int[width * height];
        Arrays.fill(white, Color.WHITE);
        bitmap.setPixels(white, 0, width, x, y, width, height);
    }

    /**
     * Does nothing here; the native library frees the document and its opened pages.
     */
    public void closeDocument(PdfDocument doc) {
    }

    private static int[] page(PdfDocument doc, int index) {
        if (index < 0 || index >= doc.pageSizes.size()) {
            throw new IllegalArgumentException("Page " + index + " does not exist");
        }
        return doc.pageSizes.get(index);
    }

    private static int[] size(Matcher box) {
        float x0 = Float.parseFloat(box.group(1)), y0 = Float.parseFloat(box.group(2));
        float x1 = Float.parseFloat(box.group(3)), y1 = Float.parseFloat(box.group(4));
        return new int[]{Math.round(Math.abs(x1 - x0)), Math.round(Math.abs(y1 - y0))};
    }
}
