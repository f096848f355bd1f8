// Stand-in for the PDF creator's PDFTextView: a TextView in one of the PDF text sizes.
package com.tejpratapsingh.pdfcreator.views.basic;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.util.TypedValue;
import android.widget.TextView;

public class PDFTextView extends PDFView {

    /** Text sizes in sp. */
    public enum PDF_TEXT_SIZE {
        SMALL(8), P(11), H3(14), H2(16), HEADER(20);

        private final float size;

        PDF_TEXT_SIZE(float size) {
            this.size = size;
        }
    }

    public PDFTextView(Context context, PDF_TEXT_SIZE textSize) {
        super(new TextView(context));
        getView().setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize.size);
        getView().setTextColor(Color.BLACK);
    }

    @Override
    public TextView getView() {
        return (TextView) view;
    }

    public void setText(String text) {
        getView().setText(text);
    }

    public void setText(Spannable text) {
        getView().setText(text);
    }
}
