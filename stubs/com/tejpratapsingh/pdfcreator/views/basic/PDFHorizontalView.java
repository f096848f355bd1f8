// Stand-in for the PDF creator's PDFHorizontalView: a horizontal LinearLayout of PDF views.
package com.tejpratapsingh.pdfcreator.views.basic;

import android.content.Context;
import android.widget.LinearLayout;

public class PDFHorizontalView extends PDFView {

    public PDFHorizontalView(Context context) {
        super(new LinearLayout(context));
        ((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
    }

    public void addView(PDFView pdfView) {
        ((LinearLayout) view).addView(pdfView.getView());
    }
}
