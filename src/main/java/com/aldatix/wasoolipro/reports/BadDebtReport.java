/*
 * Builds a bad-debt PDF report from a list of loans passed in the launching intent, then hands the
 * file off for sharing. onCreate reads the loans and currency code, stamps today's date and calls
 * createPDF. The overrides getHeaderView and getBodyViews supply the page header and the content.
 * The body puts each loan in its own table row and adds up the loan and bad-debt amounts into a
 * final totals row. On success the generated file is renamed to the report path, the activity
 * finishes and the report is shared; on failure a toast is shown.
 */
package com.aldatix.wasoolipro.reports;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.data.models.LoanDetails;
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
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

/**
 * Its fields are filled in onCreate before createPDF runs, and the view builders read them
 * assuming they are already set.
 */
public final class BadDebtReport extends PDFCreatorActivity {

    /**
     * Formatted current date, used both in the info row and in the file name.
     */
    private String today;
    private String currencyCode;
    /**
     * Loans from the "DATA" extra: each one becomes a table row, and the list size appears in the
     * heading.
     */
    private ArrayList<LoanDetails> loans;

    @Nullable
    @Override
    protected PDFBody getBodyViews() {
        // Views appear in the order added: info row, heading, divider, table, spacer and credit
        // line.
        PDFBody pdfSection = new PDFBody();

        // A way to add elements, one by one
        String[] infoTexts = {"As of: " + today, "Currency: " + currencyCode};
        // Single row with two cells, the date and the currency code.
        PDFTableView.PDFTableRowView infoRow = new PDFTableView.PDFTableRowView(getApplicationContext());

        for (String text : infoTexts) {
            PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            infoRow.addToRow(cell);
        }
        pdfSection.addView(infoRow);

        // Adding a title to the page.
        PDFTextView listHeading = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        // The leading newline puts a blank line above the heading; three loans give "Loan List
        // (3)".
        listHeading.setText("\nLoan List (" + loans.size() + ')');
        pdfSection.addView(listHeading);

        // A divider
        PDFLineSeparatorView listDivider = new PDFLineSeparatorView(getApplicationContext());
        listDivider.setBackgroundColor(Color.BLACK);
        pdfSection.addView(listDivider);

        // Table Column Title
        String[] columnNames = {"Borrower", "Loan_id", "Ended", "Loan_Amt", "Bad_Debt", "Contact"};
        // Six column titles; each data row and the totals row also have six cells, so the columns
        // line up.
        PDFTableView.PDFTableRowView headerRow = new PDFTableView.PDFTableRowView(getApplicationContext());

        for (String text : columnNames) {
            PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            headerRow.addToRow(cell);
        }

        PDFTableView.PDFTableRowView emptyRow = new PDFTableView.PDFTableRowView(getApplicationContext());

        // headerRow becomes the table header and emptyRow its first row; loan rows are appended
        // after it.
        PDFTableView table = new PDFTableView(getApplicationContext(), headerRow, emptyRow);

        // Running sums over all loans, printed in the totals row; with an empty list both stay 0
        // and print as "0.00".
        double totalLoan = 0;
        double totalBadDebt = 0;
        for (LoanDetails loan : loans) {
            PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(getApplicationContext());

            // The borrower name must be non-null and is cut to a first name. End date and phone go
            // through String.valueOf, which renders a null object as the text "null".
            String[] values = {AppUtils.Companion.getFirstName(Objects.requireNonNull(loan.getBorrowerName())), String.valueOf(loan.getLoanId()),
                    String.valueOf(loan.getLoanEndDate()), String.valueOf(loan.getLoanAmount()),
                    String.valueOf(loan.getBadDebtAmt()), String.valueOf(loan.getBorrowerPhone())
            };
            // Each amount is written into values before it is checked, but a null amount throws on
            // these two lines and stops the whole report.
            totalLoan += Objects.requireNonNull(loan.getLoanAmount());
            totalBadDebt += Objects.requireNonNull(loan.getBadDebtAmt());

            for (String text : values) {
                PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                cell.setText(text);
                row.addToRow(cell);
            }
            table.addRow(row);
        }

        PDFLineSeparatorView totalsDivider = new PDFLineSeparatorView(getApplicationContext());
        totalsDivider.setBackgroundColor(Color.BLACK);
        // Separator between the last loan row and the totals row.
        table.addSeparatorRow(totalsDivider);

        // Totals row
        String[] totals = {"" , "", "Total",
                String.format("%.2f", totalLoan),
                String.format("%.2f", totalBadDebt), ""
        };
        // Totals sit in the fourth and fifth cells, under Loan_Amt and Bad_Debt. "%.2f" uses the
        // default locale, so 1500.5 prints as "1500.50" with a dot separator in an English locale.
        PDFTableView.PDFTableRowView totalRow = new PDFTableView.PDFTableRowView(getApplicationContext());

        for (String text : totals) {
            PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            totalRow.addToRow(cell);
        }

        table.addRow(totalRow);

        pdfSection.addView(table);

        PDFLineSeparatorView tableEndDivider = new PDFLineSeparatorView(getApplicationContext());
        tableEndDivider.setBackgroundColor(Color.BLACK);
        // Appended to the table object itself, which the section already references, so it lands
        // after the totals row.
        table.addSeparatorRow(tableEndDivider);


        // Empty heading as spacing
        pdfSection.addView(new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2));

        // Footer with a link
        PDFTextView creditView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
        String creditHtml = "Generated from <a href='https://www.appmaker.example'>WasooliPro</a>";
        // Html.fromHtml turns the anchor into styled text, so only the linked word shows, not the
        // markup.
        creditView.getView().setText(Html.fromHtml(creditHtml));
        creditView.getView().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfSection.addView(creditView);

        return pdfSection;
    }

    @Nullable
    @Override
    protected PDFHeaderView getHeaderView(int pageNumber) {
        // Built for each page; pageNumber changes only the page label.
        PDFHeaderView pdfPage = new PDFHeaderView(getApplicationContext());

        PDFTextView pdfTextViewPage = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.SMALL);
        // pageNumber is zero-based, so the first page reads "~ 1 ~".
        pdfTextViewPage.setText("Bad Debt Report " + String.format(Locale.getDefault(), "~ %d ~", (pageNumber + 1)) + " Generated ~ " + AppUtils.Companion.getCurrentTimestamp() + " ~");
        // MATCH_PARENT width with weight 0 makes the label span the full header width.
        pdfTextViewPage.setLayout(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0));
        pdfTextViewPage.getView().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfPage.addView(pdfTextViewPage);

        PDFHorizontalView headerLayout = new PDFHorizontalView(getApplicationContext());
        PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.HEADER);

        Spannable titleSpannable = new SpannableString("Bad Debts");
        // Colors the whole title dark gray, from index 0 to its length.
        titleSpannable.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, titleSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pdfTextView.setText(titleSpannable);

        // Zero width with weight 1 lets the title take all the space the logo leaves, which pushes
        // the logo to the right edge.
        pdfTextView.setLayout(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        pdfTextView.getView().setGravity(Gravity.CENTER_VERTICAL);
        pdfTextView.getView().setTypeface(pdfTextView.getView().getTypeface(), Typeface.BOLD);
        headerLayout.addView(pdfTextView);
        // Adding a image
        PDFImageView logoImage = new PDFImageView(getApplicationContext());
        // Logo is fixed at 60 by 60 with weight 0, and the margin set below leaves 10 on its
        // right.
        LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(60, 60, 0);
        logoImage.setImageScale(ImageView.ScaleType.CENTER_INSIDE);
        logoImage.setImageResource(R.drawable.wasooli_new_logo);
        logoLayoutParams.setMargins(0, 0, 10, 0);
        logoImage.setLayout(logoLayoutParams);
        headerLayout.addView(logoImage);
        pdfPage.addView(headerLayout);
        // A divider
        PDFLineSeparatorView divider = new PDFLineSeparatorView(getApplicationContext());
        divider.setBackgroundColor(Color.BLACK);
        pdfPage.addView(divider);

        return pdfPage;
    }

    /**
     * Left empty; sharing is started from the createPDF success callback instead.
     */
    @Override
    protected void onNextClicked(File savedPDFFile) {
    }

    /**
     * Base name of the PDF, set in onCreate and reused in the callback for both the rename and the
     * share.
     */
    private String fileName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Missing "DATA" or "cCode" extras throw NullPointerException here, so the activity stops
        // in onCreate instead of building a report from null fields. Builders use loans,
        // currencyCode and today.
        loans = Objects.requireNonNull(getIntent().getParcelableArrayListExtra("DATA"));

        currencyCode = Objects.requireNonNull(getIntent().getStringExtra("cCode"));

        // Current timestamp converted to a display date; the same value is used in the info row
        // and the file name.
        today = AppUtils.Companion.convertDateFormat(AppUtils.Companion.getCurrentTimestamp());

        // Generating a file name
        fileName = "BadDebts_On_" + today;

        // Hides the action bar only when the activity has one.
        if (getSupportActionBar() != null) {

            Objects.requireNonNull(getSupportActionBar()).hide();

        }

        // createPDF drives the header and body builders, and the listener receives the outcome.
        createPDF(String.valueOf(fileName), new PDFUtil.PDFUtilListener() {
            @Override
            public void pdfGenerationSuccess(File savedPDFFile) {
                // New File from the generated path, used as the source of the rename.
                File file = new File(savedPDFFile.getAbsolutePath());
                // A report that could not be moved into place is not shared
                if (!file.renameTo(AppUtils.Companion.getReportFile(BadDebtReport.this, fileName))) {
                    pdfGenerationFailure(null);
                    return;
                }
                // finish comes before shareReportPdf, and the activity is still passed to it as
                // the context.
                BadDebtReport.this.finish();
                AppUtils.Companion.shareReportPdf(BadDebtReport.this, fileName);
            }

            @Override
            public void pdfGenerationFailure(Exception e) {
                // Shown both for generation failures and for a failed rename, which passes a null
                // exception.
                Toast.makeText(BadDebtReport.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
