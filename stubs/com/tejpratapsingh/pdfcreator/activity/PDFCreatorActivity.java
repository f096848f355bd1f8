// Stand-in for the PDF creator's PDFCreatorActivity: a subclass gives the header view of each page
// and the body views; createPDF writes them to a PDF file named after fileName in the app's
// external files folder (the app's files folder when there is none) and reports the file to the
// listener. The screen shows a Next button that hands the written file to onNextClicked.
package com.tejpratapsingh.pdfcreator.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.tejpratapsingh.pdfcreator.utils.PDFUtil;
import com.tejpratapsingh.pdfcreator.views.PDFBody;
import com.tejpratapsingh.pdfcreator.views.PDFHeaderView;
import com.tejpratapsingh.pdfcreator.views.PDFTableView;
import com.tejpratapsingh.pdfcreator.views.basic.PDFView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class PDFCreatorActivity extends AppCompatActivity {

    private Button buttonNext;

    /** The header view of the page with this zero-based index, or null for none. */
    protected abstract PDFHeaderView getHeaderView(int page);

    protected abstract PDFBody getBodyViews();

    protected abstract void onNextClicked(File savedPDFFile);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buttonNext = new Button(this);
        buttonNext.setText("Next");
        buttonNext.setEnabled(false);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(buttonNext);
        setContentView(layout);
    }

    protected void createPDF(String fileName, PDFUtil.PDFUtilListener listener) {
        // A table's rows flow on their own, so a long table goes on over the next pages.
        List<View> bodyViews = new ArrayList<>();
        PDFBody body = getBodyViews();
        if (body != null) {
            for (PDFView pdfView : body.getChildViews()) {
                if (pdfView instanceof PDFTableView) {
                    LinearLayout table = (LinearLayout) pdfView.getView();
                    for (int i = 0; i < table.getChildCount(); i++) {
                        bodyViews.add(table.getChildAt(i));
                    }
                } else {
                    bodyViews.add(pdfView.getView());
                }
            }
        }
        File directory = getExternalFilesDir(null);
        if (directory == null) {
            directory = getFilesDir();
        }
        final File savedPDFFile = new File(directory, fileName + ".pdf");
        try {
            PDFUtil.writePDF(this, bodyViews, page -> {
                PDFHeaderView header = getHeaderView(page);
                return header == null ? null : header.getView();
            }, savedPDFFile);
        } catch (IOException e) {
            listener.pdfGenerationFailure(e);
            return;
        }
        if (buttonNext != null) {
            buttonNext.setOnClickListener(v -> onNextClicked(savedPDFFile));
            buttonNext.setEnabled(true);
        }
        listener.pdfGenerationSuccess(savedPDFFile);
    }
}
