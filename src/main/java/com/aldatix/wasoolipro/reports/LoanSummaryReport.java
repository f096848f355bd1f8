/*
 * Activity that turns a list of loans passed in its launching intent into a paged PDF report and
 * then shares it. onCreate reads the extras into fields, sorts the loans by start date and then
 * id, and calls createPDF; those fields are the state that getHeaderView and getBodyViews read, so
 * they must be set before that call. The body prints a section per loan followed by an overall
 * table with one row per loan and a totals row. On success the generated file is renamed to the
 * report location and shared by name, and any failure only shows a toast.
 */
package com.aldatix.wasoolipro.reports;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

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

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public final class LoanSummaryReport extends PDFCreatorActivity {

    /**
     * Sorted in place by onCreate; that order fixes both the per-loan sections and the table rows,
     * and its size is printed in the header title and the Overall heading.
     */
    private ArrayList<LoanDetails> loans;
    /**
     * Report period as received in the intent; it is only printed in the info row and is never
     * used to filter the loans.
     */
    private String startDate;
    private String endDate;
    /**
     * Current timestamp run through convertDateFormat; used only to build the PDF file name.
     */
    private String today;
    /**
     * Printed once in the info row; amounts elsewhere carry no currency sign.
     */
    private String currencyCode;

    /**
     * Builds the block repeated on each page: a centred page label, the title with the loan count
     * beside the logo, then a rule. pageNumber is zero-based, so pageNumber 0 prints "~ 1 ~".
     */
    @Override
    protected PDFHeaderView getHeaderView(final int pageNumber) {
        PDFHeaderView pdfPage = new PDFHeaderView(getApplicationContext());
        PDFTextView pdfTextViewPage = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.SMALL);

        // Formatted with the default locale, so the digits follow the device settings.
        String pageLabel = String.format(Locale.getDefault(), "~ %d ~", (pageNumber + 1));
        // The timestamp is fetched again on each call instead of reusing today.
        pdfTextViewPage.setText("Loan Summary Report " + pageLabel + " Generated ~ " + AppUtils.Companion.getCurrentTimestamp() + " ~");
        // Full width with weight 0, so the label spans the page and the centring below applies
        // across it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                0
        );
        pdfTextViewPage.setLayout(layoutParams);
        pdfTextViewPage.getView().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfPage.addView(pdfTextViewPage);


        PDFHorizontalView headerLayout = new PDFHorizontalView(getApplicationContext());
        PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.HEADER);
        String title = "Loan Summary (" + loans.size() + ")";

        SpannableString titleSpannable = new SpannableString(title);
        ForegroundColorSpan titleColor = new ForegroundColorSpan(Color.DKGRAY);
        titleSpannable.setSpan(titleColor, 0, titleSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        pdfTextView.setText(titleSpannable);
        // Zero width with weight 1 makes the title take whatever width the fixed-size logo leaves
        // in the row.
        layoutParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1
        );


        pdfTextView.setLayout(layoutParams);
        pdfTextView.getView().setGravity(Gravity.CENTER_VERTICAL);
        // Keeps the view's current typeface and only adds bold.
        pdfTextView.getView().setTypeface(pdfTextView.getView().getTypeface(), Typeface.BOLD);

        headerLayout.addView(pdfTextView);

        // Add image
        PDFImageView logoImage = new PDFImageView(getApplicationContext());
        // Fixed 60 by 60 with weight 0, so the logo never stretches and the title's weight absorbs
        // the rest of the row.
        LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(60, 60, 0f);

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

    /**
     * Builds all content in reading order: the period and currency row, one block per loan in
     * sorted order, the overall table and the credit footer. Every row here gets exactly three
     * cells, except the seven-column overall table.
     */
    @Override
    protected PDFBody getBodyViews() {

        PDFBody pdfSection = new PDFBody();

        // Report period and currency
        PDFTableView.PDFTableRowView infoRow = new PDFTableView.PDFTableRowView(getApplicationContext());
        for (String text : new String[]{"Start Date: " + startDate, "End Date: " + endDate, "Currency: " + currencyCode}) {
            PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            infoRow.addToRow(cell);
        }
        pdfSection.addView(infoRow);

        // Loan details
        for (LoanDetails loan : loans) {
            PDFTextView heading = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2);
            // The leading newline adds a blank line above each borrower, separating it from the
            // previous block.
            String headingText = "\n" + loan.getBorrowerName();
            heading.setText(headingText);
            pdfSection.addView(heading);

            //divider
            PDFLineSeparatorView divider = new PDFLineSeparatorView(getApplicationContext());
            divider.setBackgroundColor(Color.BLACK);
            pdfSection.addView(divider);

            heading = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
            heading.setText("Status - " + loan.getLoanStatus());
            pdfSection.addView(heading);

            //divider
            divider = new PDFLineSeparatorView(getApplicationContext());
            divider.setBackgroundColor(Color.BLACK);
            pdfSection.addView(divider);

            PDFTableView.PDFTableRowView loanRow = new PDFTableView.PDFTableRowView(getApplicationContext());
            // String concatenation prints a null field as the text null instead of failing, so
            // these cells tolerate missing values.
            for (String text : new String[]{"Id: " + loan.getLoanId(), "Purpose: " + loan.getLoanPurpose(), "Tenure (Months): " + loan.getLoanTenureMonth()}) {
                PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                cell.setText(text);
                loanRow.addToRow(cell);
            }
            pdfSection.addView(loanRow);

            PDFTableView.PDFTableRowView dateRow = new PDFTableView.PDFTableRowView(getApplicationContext());
            // Ending shows the EMI end date, while Ended shows the loan end date.
            for (String text : new String[]{"Started: " + loan.getLoanStartDate(), "Ending: " + loan.getEmiEndDate(), "Ended: " + loan.getLoanEndDate()}) {
                PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                cell.setText(text);
                dateRow.addToRow(cell);
            }
            pdfSection.addView(dateRow);

            // principal details
            heading = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
            heading.setText("Principal Details");
            pdfSection.addView(heading);

            //divider
            divider = new PDFLineSeparatorView(getApplicationContext());
            divider.setBackgroundColor(Color.BLACK);
            pdfSection.addView(divider);

            PDFTableView.PDFTableRowView principalRow = new PDFTableView.PDFTableRowView(getApplicationContext());
            // Rate, a percent sign and the compounding value all go into a single cell.
            for (String text : new String[]{"Amount: " + loan.getLoanAmount(), "Interest: " + loan.getLoanInterestPer() + "% " + loan.getInterestCompound(), "Interest Amount: " + loan.getLoanInterestAmt()}) {
                PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                cell.setText(text);
                principalRow.addToRow(cell);
            }
            pdfSection.addView(principalRow);

            //pay details
            heading = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
            heading.setText("Payback Details");
            pdfSection.addView(heading);

            //divider
            divider = new PDFLineSeparatorView(getApplicationContext());
            divider.setBackgroundColor(Color.BLACK);
            pdfSection.addView(divider);

            PDFTableView.PDFTableRowView paybackRow = new PDFTableView.PDFTableRowView(getApplicationContext());
            // The recovery type value prefixes the EMI label, so the cell reads as that type
            // followed by EMI and the amount.
            for (String text : new String[]{"Amount: " + loan.getRecoveryAmt(), loan.getRecoveryType() + " EMI: " + loan.getEmiAmount(), "EMI Started: " + loan.getEmiStartDate()}) {
                PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                cell.setText(text);
                paybackRow.addToRow(cell);
            }
            pdfSection.addView(paybackRow);

            //recovered details
            heading = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
            heading.setText("Recovery Details");
            pdfSection.addView(heading);

            //divider
            divider = new PDFLineSeparatorView(getApplicationContext());
            divider.setBackgroundColor(Color.BLACK);
            pdfSection.addView(divider);

            PDFTableView.PDFTableRowView recoveryRow = new PDFTableView.PDFTableRowView(getApplicationContext());
            for (String text : new String[]{"Recovered: " + loan.getRecoveredAmt(), "Pending: " + loan.getPendingAmt(), "Bad Debt: " + loan.getBadDebtAmt()}) {
                PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                cell.setText(text);
                recoveryRow.addToRow(cell);
            }
            pdfSection.addView(recoveryRow);

            //divider
            divider = new PDFLineSeparatorView(getApplicationContext());
            divider.setBackgroundColor(Color.BLACK);
            pdfSection.addView(divider);


        }//for (LoanDetails loan : loans)
        // overall summary
        PDFTextView heading = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        // The leading newline spaces the summary from the last loan block; the count matches the
        // header title.
        String headingText = "\nOverall (" + loans.size() + ")";
        heading.setText(headingText);
        pdfSection.addView(heading);

        //divider
        PDFLineSeparatorView divider = new PDFLineSeparatorView(getApplicationContext());
        divider.setBackgroundColor(Color.BLACK);
        pdfSection.addView(divider);

        // head
        String[] columnNames = {"Borrower", "Loan", "Interest", "Payback", "Recovered", "BadDebt", "Pending"};
        // Seven columns; each value row and the total row below supply seven cells in this same
        // order.
        PDFTableView.PDFTableRowView headerRow = new PDFTableView.PDFTableRowView(getApplicationContext());
        for (String text : columnNames) {
            PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            headerRow.addToRow(cell);
        }

        // Placed as the initial value row with no cells; the real rows are appended through
        // addRow.
        PDFTableView.PDFTableRowView emptyRow = new PDFTableView.PDFTableRowView(getApplicationContext());
        PDFTableView table = new PDFTableView(getApplicationContext(),
                headerRow,     // Header Row
                emptyRow     // Value Row
        );

        // Values
        double totalLoan = 0, totalInterest = 0, totalPayback = 0, totalRecovered = 0, totalBadDebt = 0, totalPending = 0;
        // Each pass appends one row and adds the loan's six amounts to the double totals. For
        // loans of 1000 and 2500.5, totalLoan ends at 3500.5 and is printed as 3500.50 in the
        // total row.
        for (LoanDetails loan : loans) {
            PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(getApplicationContext());

            // The order must match columnNames, and the Payback column holds the recovery amount.
            // requireNonNull makes a loan with no borrower name throw, which stops the whole body
            // from being built.
            String[] values = new String[]{AppUtils.Companion.getFirstName(Objects.requireNonNull(loan.getBorrowerName())), String.valueOf(loan.getLoanAmount()),
                    String.valueOf((loan.getLoanInterestAmt())), String.valueOf((loan.getRecoveryAmt())), String.valueOf((loan.getRecoveredAmt())), String.valueOf((loan.getBadDebtAmt())), String.valueOf((loan.getPendingAmt()))};


            // Overall summary
            totalLoan += loan.getLoanAmount();
            totalInterest += loan.getLoanInterestAmt();
            totalPayback += loan.getRecoveryAmt();
            totalRecovered += loan.getRecoveredAmt();
            totalBadDebt += loan.getBadDebtAmt();
            totalPending += loan.getPendingAmt();


            for (String text : values) {
                PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                cell.setText(text);
                row.addToRow(cell);
            }
            // Add row
            table.addRow(row);
        }

        //divider
        divider = new PDFLineSeparatorView(getApplicationContext());
        divider.setBackgroundColor(Color.BLACK);
        // Separator above the total row.
        table.addSeparatorRow(divider);

        PDFTableView.PDFTableRowView totalRow = new PDFTableView.PDFTableRowView(getApplicationContext());
        // String.format without a locale uses the default one, so totals always show two decimals
        // but their decimal mark follows the device, while the String.valueOf cells above always
        // use a dot.
        for (String text : new String[]{"Total", String.format("%.2f", totalLoan), String.format("%.2f", totalInterest),
                String.format("%.2f", totalPayback), String.format("%.2f", totalRecovered),
                String.format("%.2f", totalBadDebt), String.format("%.2f", totalPending)}) {
            PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            totalRow.addToRow(cell);
        }
        table.addRow(totalRow);

        //divider
        divider = new PDFLineSeparatorView(getApplicationContext());
        divider.setBackgroundColor(Color.BLACK);
        // A second separator closes the table under the totals.
        table.addSeparatorRow(divider);

        pdfSection.addView(table);

        // Footer
        pdfSection.addView(new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2));
        // The empty H2 view added just before this acts as vertical spacing above the credit line.
        PDFTextView creditView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
        // fromHtml turns the anchor into a styled span, so the page shows only the link text.
        Spanned creditText = Html.fromHtml("Generated from <a href='https://www.appmaker.example'>WasooliPro</a>");
        creditView.getView().setText(creditText);
        creditView.getView().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfSection.addView(creditView);

        return pdfSection;

    }

    /**
     * Every extra goes through requireNonNull, so a missing "DATA", "cCode", "SDT" or "EDT" throws
     * and the activity fails to start. All fields the page builders read are set before createPDF.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This list from the intent is the one sorted below and read by the page builders.
        loans = Objects.requireNonNull(getIntent().getParcelableArrayListExtra("DATA"));
        today = AppUtils.Companion.convertDateFormat(AppUtils.Companion.getCurrentTimestamp());
        currencyCode = Objects.requireNonNull(getIntent().getStringExtra("cCode"));
        startDate = Objects.requireNonNull(getIntent().getStringExtra("SDT"));
        endDate = Objects.requireNonNull(getIntent().getStringExtra("EDT"));

        // Start dates must match this pattern, with month names in the default locale, or
        // StartDateKey throws during the sort. sortWith reorders loans in place, comparing by
        // start date and falling back to id on ties, so two loans with the same start date and ids
        // 7 and 3 come out 3 then 7.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        // Sort by start date, then by loan id
        CollectionsKt.sortWith(loans, ComparisonsKt.compareBy(new StartDateKey(dateFormat), LoanIdKey.INSTANCE));
        // Create Pdf
        String fileName = "LoanSummary_AsOf_" + today;

        // Hides the action bar, when there is one, for the rest of this activity.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // fileName names the generated PDF, the renamed report file and the shared report, so all
        // three refer to the same name.
        createPDF(fileName, new PDFUtil.PDFUtilListener() {
            @Override
            public void pdfGenerationSuccess(File savedPDFFile) {
                // finish runs first, so the rename and share below happen while this activity is
                // already finishing.
                finish();

                // A report that could not be moved into place is not shared
                if (!savedPDFFile.renameTo(AppUtils.Companion.getReportFile(LoanSummaryReport.this, fileName))) {
                    // Reuses the failure path with no exception; that handler ignores its argument
                    // and only shows the toast.
                    pdfGenerationFailure(null);
                    return;
                }
                // Shares by name, using the same fileName passed to getReportFile above.
                AppUtils.Companion.shareReportPdf(LoanSummaryReport.this, fileName);
            }

            @Override
            public void pdfGenerationFailure(Exception exception) {
                // Nothing is shared. A failed PDF leaves the activity open and renames no file; a
                // failed move comes after finish().
                Toast.makeText(LoanSummaryReport.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Nothing is done here; sharing happens in pdfGenerationSuccess.
     */
    @Override
    protected void onNextClicked(File savedPDFFile) {
    }

}
