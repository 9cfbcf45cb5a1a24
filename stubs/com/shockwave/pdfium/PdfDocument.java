// Stand-in for com.shockwave.pdfium.PdfDocument (PdfiumAndroid; its natives cannot load here): an opened document's page sizes.
package com.shockwave.pdfium;

import java.util.List;

public class PdfDocument {
    final List<int[]> pageSizes;

    PdfDocument(List<int[]> pageSizes) {
        this.pageSizes = pageSizes;
    }
}
