// Stand-in for the PDF creator's PDFBody: the PDF views that flow down the pages, in order.
package com.tejpratapsingh.pdfcreator.views;

import com.tejpratapsingh.pdfcreator.views.basic.PDFView;

import java.util.ArrayList;
import java.util.List;

public class PDFBody {

    private final List<PDFView> childViews = new ArrayList<>();

    public void addView(PDFView pdfView) {
        childViews.add(pdfView);
    }

    public List<PDFView> getChildViews() {
        return childViews;
    }
}
