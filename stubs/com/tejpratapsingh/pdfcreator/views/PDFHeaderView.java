// Stand-in for the PDF creator's PDFHeaderView: the vertical LinearLayout drawn at the top of a page.
package com.tejpratapsingh.pdfcreator.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.tejpratapsingh.pdfcreator.views.basic.PDFView;

public class PDFHeaderView extends PDFView {

    public PDFHeaderView(Context context) {
        super(new LinearLayout(context));
        ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
    }

    public void addView(PDFView pdfView) {
        ((LinearLayout) view).addView(pdfView.getView());
    }
}
