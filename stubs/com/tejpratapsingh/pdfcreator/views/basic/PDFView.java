// Stand-in for the PDF creator's PDFView: the common base of the PDF views, wrapping one real
// Android view that createPDF lays out on the page.
package com.tejpratapsingh.pdfcreator.views.basic;

import android.view.View;
import android.widget.LinearLayout;

public class PDFView {

    protected final View view;

    protected PDFView(View view) {
        this.view = view;
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public View getView() {
        return view;
    }

    public void setLayout(LinearLayout.LayoutParams layoutParams) {
        view.setLayoutParams(layoutParams);
    }
}
