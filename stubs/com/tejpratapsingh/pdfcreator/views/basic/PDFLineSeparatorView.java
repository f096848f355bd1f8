// Stand-in for the PDF creator's PDFLineSeparatorView: a thin full-width line in its background
// colour.
package com.tejpratapsingh.pdfcreator.views.basic;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class PDFLineSeparatorView extends PDFView {

    public PDFLineSeparatorView(Context context) {
        super(new View(context));
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        layoutParams.setMargins(0, 2, 0, 2);
        view.setLayoutParams(layoutParams);
    }

    public void setBackgroundColor(int color) {
        view.setBackgroundColor(color);
    }
}
