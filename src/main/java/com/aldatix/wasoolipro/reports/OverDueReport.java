/*
 * Builds a PDF of overdue EMIs and hands it off for sharing. onCreate reads the EMI list ("DATA")
 * and currency code ("cCode") from the launching intent, sorts the list by due date with
 * DueDateComparator and calls createPDF. The overrides getBodyViews and getHeaderView build the
 * page content from the fields that onCreate filled, so those fields must be set before createPDF
 * runs. On success the generated file is renamed to the report file, the activity finishes and the
 * report is shared by name; a failed rename or failed generation only shows a toast.
 */
package com.aldatix.wasoolipro.reports;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.data.models.EmiDetails;
import com.aldatix.wasoolipro.utils.AppUtils;
import com.tejpratapsingh.pdfcreator.activity.PDFCreatorActivity;
import com.tejpratapsingh.pdfcreator.utils.PDFUtil;
import com.tejpratapsingh.pdfcreator.views.PDFBody;
import com.tejpratapsingh.pdfcreator.views.PDFHeaderView;
import com.tejpratapsingh.pdfcreator.views.PDFTableView;
import com.tejpratapsingh.pdfcreator.views.basic.PDFHorizontalView;
import com.tejpratapsingh.pdfcreator.views.basic.PDFImageView;
import com.tejpratapsingh.pdfcreator.views.basic.PDFLineSeparatorView;
import com.tejpratapsingh.pdfcreator.views.basic.PDFTextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

public final class OverDueReport extends PDFCreatorActivity {

    /**
     * Filled from the intent in onCreate and sorted there in place, so the table rows follow
     * due-date order.
     */
    private ArrayList<EmiDetails> emis;
    /**
     * Current timestamp passed through convertDateFormat. It is printed in the info row and also
     * forms the file-name suffix, so both show the same text.
     */
    private String today;
    /**
     * Only printed in the info row; the amounts in the table are not formatted with it.
     */
    private String currencyCode;

    @Override
    protected PDFBody getBodyViews() {
        // Content is added in order: info row, counted heading, divider, EMI table, spacer and
        // credit line. The order of the addView calls is the order on the page.
        PDFBody pdfSection = new PDFBody();

        PDFTableView.PDFTableRowView infoRow = new PDFTableView.PDFTableRowView(getApplicationContext());
        String[] infoTexts = {
                "As of: " + today,
                "Currency: " + currencyCode
        };
        for (String text : infoTexts) {
            PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            infoRow.addToRow(cell);
        }
        pdfSection.addView(infoRow);

        // add a heading "EMI List"
        PDFTextView listHeading = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        // The leading newline puts space above the heading. The count is the list size, so 12
        // overdue EMIs read "Overdue EMI List (12)", and an empty list still prints the heading
        // with (0) and a table with only its header row.
        listHeading.setText("\nOverdue EMI List (" + emis.size() + ')');
        pdfSection.addView(listHeading);

        PDFLineSeparatorView listDivider = new PDFLineSeparatorView(getApplicationContext());
        listDivider.setBackgroundColor(Color.BLACK);
        pdfSection.addView(listDivider);

        // Cells are added by position, so this order must match the values array built for each
        // EMI below; reordering one without the other mislabels columns.
        String[] columnNames = {"Due_Date", "Borrower", "Loan_id", "Emi_id", "EMI_Amount", "Contact"};

        // add a row for column names
        PDFTableView.PDFTableRowView headerRow = new PDFTableView.PDFTableRowView(getApplicationContext());
        for (String text : columnNames) {
            PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            headerRow.addToRow(cell);
        }

        PDFTableView.PDFTableRowView emptyRow = new PDFTableView.PDFTableRowView(getApplicationContext());
        PDFTableView table = new PDFTableView(getApplicationContext(), headerRow, emptyRow);

        for (EmiDetails emi : emis) {
            PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(getApplicationContext());

            // String.valueOf turns a null getter result into the text "null" instead of failing.
            // The borrower name alone is required, and a missing name throws NullPointerException
            // and stops the whole body from being built.
            String[] values = {
                    String.valueOf(emi.getDueDate()),
                    AppUtils.Companion.getFirstName(Objects.requireNonNull(emi.getBorrowerName())),
                    String.valueOf(emi.getLoanId()),
                    String.valueOf(emi.getEmiId()),
                    String.valueOf(emi.getTotalEmi()),
                    String.valueOf(emi.getBorrowerPhone())
            };

            for (String text : values) {
                PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                cell.setText(text);

                row.addToRow(cell);
            }
            table.addRow(row);
        }
        // add a line divider at the end
        PDFLineSeparatorView tableEndDivider = new PDFLineSeparatorView(getApplicationContext());
        tableEndDivider.setBackgroundColor(Color.BLACK);
        // Closes the table with a black rule after the last data row.
        table.addSeparatorRow(tableEndDivider);
        pdfSection.addView(table);

        // An empty H2 text view only adds vertical space before the credit line.
        PDFTextView spacer = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2);
        pdfSection.addView(spacer);

        PDFTextView creditView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
        // Html.fromHtml turns the anchor into a link span, so only the word WasooliPro shows in
        // the text.
        Spanned creditText = Html.fromHtml("Generated from <a href='https://www.appmaker.example'>WasooliPro</a>");
        creditView.getView().setText(creditText);
        creditView.getView().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfSection.addView(creditView);

        return pdfSection;
    }

    /**
     * Built for each page. pageNumber counts from 0 and is printed plus one, so the first page
     * reads "~ 1 ~". The timestamp is read again for every page.
     */
    @Override
    protected PDFHeaderView getHeaderView(int pageNumber) {
        PDFHeaderView pdfPage = new PDFHeaderView(getApplicationContext());

        PDFTextView pdfTextViewPage = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.SMALL);
        pdfTextViewPage.setText("OverDue Report " + String.format(Locale.getDefault(), "~ %d ~", pageNumber + 1)
                + " Generated ~ " + AppUtils.Companion.getCurrentTimestamp() + " ~");
        // Full width with weight 0, so the page line spans the header above the title row.
        pdfTextViewPage.setLayout(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0));
        pdfTextViewPage.getView().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfPage.addView(pdfTextViewPage);

        PDFHorizontalView headerLayout = new PDFHorizontalView(getApplicationContext());
        PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.HEADER);

        SpannableString titleSpannable = new SpannableString("OverDue Report");
        titleSpannable.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, titleSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pdfTextView.setText(titleSpannable);

        // Width 0 with weight 1 gives the title all of the row width left over after the
        // fixed-size logo.
        pdfTextView.setLayout(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
        pdfTextView.getView().setGravity(Gravity.CENTER_VERTICAL);
        pdfTextView.getView().setTypeface(pdfTextView.getView().getTypeface(), Typeface.BOLD);
        headerLayout.addView(pdfTextView);

        PDFImageView logoImage = new PDFImageView(getApplicationContext());
        // The logo is a fixed 60 by 60 in pixels with weight 0, so it keeps its size. The right
        // margin of 10 keeps it off the page edge.
        LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(60, 60, 0);
        logoImage.setImageScale(ImageView.ScaleType.CENTER_INSIDE);
        logoImage.setImageResource(R.drawable.wasooli_new_logo);
        logoLayoutParams.setMargins(0, 0, 10, 0);
        logoImage.setLayout(logoLayoutParams);
        headerLayout.addView(logoImage);
        pdfPage.addView(headerLayout);
        PDFLineSeparatorView divider = new PDFLineSeparatorView(getApplicationContext());
        divider.setBackgroundColor(Color.BLACK);
        pdfPage.addView(divider);

        return pdfPage;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "DATA" extra throws NullPointerException here, before any PDF work starts.
        emis = Objects.requireNonNull(getIntent().getParcelableArrayListExtra("DATA"));
        today = AppUtils.Companion.convertDateFormat(AppUtils.Companion.getCurrentTimestamp());
        currencyCode = Objects.requireNonNull(getIntent().getStringExtra("cCode"));

        // sort the list by due date
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        // Sorts emis in place before createPDF, so the body lists the earliest due dates first.
        // With fewer than two EMIs the comparator is never called, and no date gets parsed at all.
        Collections.sort(emis, new DueDateComparator<>(dateFormat));

        // The same name is passed to createPDF, getReportFile and shareReportPdf; the three calls
        // find one file only because they share it.
        String fileName = "OverDue_On_" + today;

        // Hides the action bar only when the theme provides one, so themes without an action bar
        // do not hit a null.
        if (getSupportActionBar() != null) {
            Objects.requireNonNull(getSupportActionBar()).hide();
        }

        createPDF(fileName, new PDFUtil.PDFUtilListener() {
            @Override
            public void pdfGenerationSuccess(File savedPDFFile) {
                // The rename runs before sharing, and both calls get the same fileName.
                // A report that could not be moved into place is not shared
                if (!savedPDFFile.renameTo(AppUtils.Companion.getReportFile(OverDueReport.this, fileName))) {
                    // Reuses the failure handler with a null exception. The handler ignores its
                    // argument and shows the same toast as a failed generation.
                    pdfGenerationFailure(null);
                    return;
                }
                // The activity is finished before sharing. Sharing still receives this activity as
                // its context right afterwards.
                finish();

                AppUtils.Companion.shareReportPdf(OverDueReport.this, fileName);
            }

            @Override
            public void pdfGenerationFailure(Exception exception) {
                // The exception is neither logged nor shown; the user only sees a short toast.
                Toast.makeText(OverDueReport.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onNextClicked(File savedPDFFile) {
    }
}
