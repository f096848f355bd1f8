// Stand-in for the PDF creator's PDFTableView: a vertical LinearLayout of rows, the header row
// first; each row is a PDFTableRowView of equal-width cells.
package com.tejpratapsingh.pdfcreator.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.tejpratapsingh.pdfcreator.views.basic.PDFHorizontalView;
import com.tejpratapsingh.pdfcreator.views.basic.PDFLineSeparatorView;
import com.tejpratapsingh.pdfcreator.views.basic.PDFTextView;
import com.tejpratapsingh.pdfcreator.views.basic.PDFView;

public class PDFTableView extends PDFView {

    public PDFTableView(Context context, PDFTableRowView headerRow, PDFTableRowView firstRow) {
        super(new LinearLayout(context));
        ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
        addRow(headerRow);
        addRow(firstRow);
    }

    public void addRow(PDFTableRowView row) {
        ((LinearLayout) view).addView(row.getView());
    }

    public void addSeparatorRow(PDFLineSeparatorView separator) {
        ((LinearLayout) view).addView(separator.getView());
    }

    public static class PDFTableRowView extends PDFHorizontalView {

        public PDFTableRowView(Context context) {
            super(context);
        }

        public void addToRow(PDFTextView cell) {
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            layoutParams.setMargins(2, 0, 2, 0);
            cell.setLayout(layoutParams);
            addView(cell);
        }
    }
}
