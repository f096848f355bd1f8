/*
 * An activity that builds a loan statement PDF from a loan, its EMI list and a currency code, all
 * read from the launching intent in onCreate. onCreate fills the fields, sorts the EMIs by id,
 * derives a file name and calls createPDF, whose base class asks getBodyViews for the content and
 * passes a page number to getHeaderView for each header. The body is a fixed sequence of labelled
 * sections followed by an EMI table and a credit line. On success the saved file is renamed to the
 * report location, the activity finishes and the report is shared by name; on failure, including a
 * failed rename, a toast is shown and the activity stays open.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.data.models.EmiDetails;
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
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

/**
 * Creates a PDF report from loan details.
 */
public final class LoanDetailsReport extends PDFCreatorActivity {

    /**
     * The three fields are assigned only in onCreate; the builders read them without null checks.
     */
    private ArrayList<EmiDetails> emis;
    private LoanDetails loanDetails;
    /**
     * The currency code is printed once, in the contact row; amounts elsewhere are concatenated as
     * raw values with no currency attached.
     */
    private String currencyCode;

    @Override
    @SuppressWarnings("ConstantConditions")
    protected PDFBody getBodyViews() {
        // Views are appended in call order, so the order of the blocks below is the order they
        // appear in the PDF.
        PDFBody pdfSection = new PDFBody();

        //Contact and currency code
        String[] infoTexts = {"Contact: " + loanDetails.getBorrowerPhone(), "Currency: " + currencyCode};
        // Each string in the array becomes one cell, so a row has as many cells as its array has
        // entries; this row uses H3 text while the data rows below use P.
        PDFTableView.PDFTableRowView infoRow = new PDFTableView.PDFTableRowView(this.getApplicationContext());
        for (String text : infoTexts) {
            PDFTextView cell = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
            cell.setText(text);
            infoRow.addToRow(cell);
        }
        pdfSection.addView(infoRow);


        //Loan Details
        PDFTextView loanHeading = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        // The leading newline adds a blank line above each section heading to separate it from the
        // previous row; the same pattern is used for every heading below.
        loanHeading.setText("\nLoan Details - " + loanDetails.getLoanStatus());
        pdfSection.addView(loanHeading);

        // A black separator sits under each heading; each section repeats this heading, divider,
        // row sequence.
        PDFLineSeparatorView loanDivider = new PDFLineSeparatorView(this.getApplicationContext());
        loanDivider.setBackgroundColor(Color.BLACK);
        pdfSection.addView(loanDivider);

        //Add Loan row
        String[] loanTexts = {"Id: " + loanDetails.getLoanId(), "Purpose: " + loanDetails.getLoanPurpose(), "Tenure (Months): " + loanDetails.getLoanTenureMonth()};
        PDFTableView.PDFTableRowView loanRow = new PDFTableView.PDFTableRowView(this.getApplicationContext());
        for (String text : loanTexts) {
            PDFTextView cell = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            loanRow.addToRow(cell);
        }
        pdfSection.addView(loanRow);

        //Add date Row
        String[] dateTexts = {"Started: " + loanDetails.getLoanStartDate(),
                "Ending: " + loanDetails.getEmiEndDate(),
                "Ended: " + AppUtils.Companion.nullToEmpty(loanDetails.getLoanEndDate())};
        // Only the end date goes through nullToEmpty; the start and EMI end dates are concatenated
        // directly, and Java string concatenation prints a null as "null".
        PDFTableView.PDFTableRowView dateRow = new PDFTableView.PDFTableRowView(this.getApplicationContext());
        for (String text : dateTexts) {
            PDFTextView cell = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            dateRow.addToRow(cell);
        }
        pdfSection.addView(dateRow);

        //Add Principal row
        PDFTextView principalHeading = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        principalHeading.setText("\nPrincipal Details");
        pdfSection.addView(principalHeading);

        PDFLineSeparatorView principalDivider = new PDFLineSeparatorView(this.getApplicationContext());
        principalDivider.setBackgroundColor(Color.BLACK);
        pdfSection.addView(principalDivider);

        String[] principalTexts = {"Amount: " + loanDetails.getLoanAmount(),
                "Interest: " + loanDetails.getLoanInterestPer() + "% " + loanDetails.getInterestCompound(),
                "Interest Amount: " + loanDetails.getLoanInterestAmt()};
        // The interest cell joins percentage and compound value, so a 12 percent rate reads
        // "Interest: 12% " followed by the compound value.
        PDFTableView.PDFTableRowView principalRow = new PDFTableView.PDFTableRowView(this.getApplicationContext());
        for (String text : principalTexts) {
            PDFTextView cell = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            principalRow.addToRow(cell);
        }
        pdfSection.addView(principalRow);

        //Payback info
        PDFTextView paybackHeading = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        paybackHeading.setText("\nPayback Details");
        pdfSection.addView(paybackHeading);

        PDFLineSeparatorView paybackDivider = new PDFLineSeparatorView(this.getApplicationContext());
        paybackDivider.setBackgroundColor(Color.BLACK);
        pdfSection.addView(paybackDivider);

        String[] paybackTexts = {"Amount: " + loanDetails.getRecoveryAmt(),
                loanDetails.getRecoveryType() + " EMI: " + loanDetails.getEmiAmount(),
                "EMI Started: " + loanDetails.getEmiStartDate()};
        // The recovery type prefixes the EMI label, so a type value X gives a cell reading "X EMI:
        // " followed by the EMI amount.
        PDFTableView.PDFTableRowView paybackRow = new PDFTableView.PDFTableRowView(this.getApplicationContext());
        for (String text : paybackTexts) {
            PDFTextView cell = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            paybackRow.addToRow(cell);
        }
        pdfSection.addView(paybackRow);

        //Recovery Info
        PDFTextView recoveryHeading = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        recoveryHeading.setText("\nRecovery Details");
        pdfSection.addView(recoveryHeading);

        PDFLineSeparatorView recoveryDivider = new PDFLineSeparatorView(this.getApplicationContext());
        recoveryDivider.setBackgroundColor(Color.BLACK);
        pdfSection.addView(recoveryDivider);

        String[] recoveryTexts = {"Recovered: " + loanDetails.getRecoveredAmt(),
                "Pending: " + loanDetails.getPendingAmt(),
                "Bad Debt: " + loanDetails.getBadDebtAmt()};
        PDFTableView.PDFTableRowView recoveryRow = new PDFTableView.PDFTableRowView(this.getApplicationContext());
        for (String text : recoveryTexts) {
            PDFTextView cell = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            recoveryRow.addToRow(cell);
        }
        pdfSection.addView(recoveryRow);

        //EMI Info
        PDFTextView emiHeading = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        emiHeading.setText("\nEMI Details");
        pdfSection.addView(emiHeading);

        PDFLineSeparatorView emiDivider = new PDFLineSeparatorView(this.getApplicationContext());
        emiDivider.setBackgroundColor(Color.BLACK);
        pdfSection.addView(emiDivider);

        //EMI Details rows
        String[] columnNames = {"Emi_id", "EMI", "Due_Date", "Status", "Paid_Dt", "Paid_By"};

        // Header rows
        PDFTableView.PDFTableRowView headerRow = new PDFTableView.PDFTableRowView(this.getApplicationContext());
        // Cells are placed by position, so these six headers must keep the same order and count as
        // the six values built for each EMI row.
        for (String text : columnNames) {
            PDFTextView cell = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            headerRow.addToRow(cell);
        }

        // The second argument is a fresh row with no cells; the EMI rows are appended after it
        // with addRow.
        PDFTableView table = new PDFTableView(this.getApplicationContext(), headerRow, new PDFTableView.PDFTableRowView(this.getApplicationContext()));

        // The list was sorted by emi id in onCreate, so rows appear in ascending id order; an
        // empty list leaves a table with only the header row.
        for (EmiDetails emi : emis) {
            PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(this.getApplicationContext());

            // Only the collection date and mode go through nullToEmpty; the other fields use
            // String.valueOf, which prints "null" for a null value.
            String[] values = {
                    String.valueOf(emi.getEmiId()),
                    String.valueOf(emi.getTotalEmi()),
                    String.valueOf(emi.getDueDate()),
                    AppUtils.Companion.getPaidStatus(emi.isPaid()),
                    AppUtils.Companion.nullToEmpty(emi.getCollectionDate()),
                    AppUtils.Companion.nullToEmpty(emi.getCollectionMode())
            };
            @SuppressWarnings("UnusedDeclaration") double interestAmt = emi.getInterestAmt().doubleValue();
            @SuppressWarnings("UnusedDeclaration") double principalAmt = emi.getPrincipalAmt().doubleValue();
            @SuppressWarnings("UnusedDeclaration") double totalEmiAmt = emi.getTotalEmi().doubleValue();

            // One cell per value, six per row, matching the header columns.
            for (String text : values) {
                PDFTextView cell = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                cell.setText(text);
                row.addToRow(cell);
            }

            table.addRow(row);
        }

        //Divider w/ color
        PDFLineSeparatorView tableEndDivider = new PDFLineSeparatorView(this.getApplicationContext());
        tableEndDivider.setBackgroundColor(Color.BLACK);
        // The separator is added to the table after the loop, so it closes the table below the
        // last EMI row.
        table.addSeparatorRow(tableEndDivider);

        pdfSection.addView(table);

        //Generated Info
        PDFTextView spacer = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2);
        // An empty H2 text view used only to leave vertical space before the credit line.
        pdfSection.addView(spacer);

        PDFTextView creditView = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
        Spanned creditText = Html.fromHtml("Generated from <a href='https://www.appvendor.example'>WasooliPro</a>");

        // The Spanned built by Html.fromHtml is set on the wrapped view directly, then centred
        // horizontally.
        creditView.getView().setText(creditText);
        creditView.getView().setGravity(Gravity.CENTER_HORIZONTAL);

        pdfSection.addView(creditView);
        return pdfSection;
    }

    @Override
    protected PDFHeaderView getHeaderView(int pageNumber) {
        // Each call builds a new header: the centred statement line, then a row with the borrower
        // name and logo, then a black divider.
        PDFHeaderView pdfPage = new PDFHeaderView(this.getApplicationContext());

        PDFTextView pdfTextViewPage = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.SMALL);
        // pageNumber is shifted by one, so pageNumber 0 prints "~ 1 ~". The default locale also
        // decides which digits %d prints.
        String pageLabel = String.format(Locale.getDefault(), "~ %d ~", pageNumber + 1);
        // For pageNumber 2 this reads "Loan Statement ~ 3 ~ Generated ~ " followed by the
        // timestamp and " ~"; the timestamp is fetched on every call.
        pdfTextViewPage.setText("Loan Statement " + pageLabel + " Generated ~ " + AppUtils.Companion.getCurrentTimestamp() + " ~");

        // The footer spans the full width.
        pdfTextViewPage.setLayout(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pdfTextViewPage.getView().setGravity(Gravity.CENTER_HORIZONTAL);

        pdfPage.addView(pdfTextViewPage);

        PDFHorizontalView headerLayout = new PDFHorizontalView(this.getApplicationContext());

        PDFTextView pdfTextView = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.HEADER);

        //Bold font with dark gray foreground color
        SpannableString titleSpannable = new SpannableString(String.valueOf(loanDetails.getBorrowerName()));
        // The colour span runs from 0 to the full length, so the whole name is dark gray; onCreate
        // has already required the name to be non-null.
        titleSpannable.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, titleSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        pdfTextView.setText(titleSpannable);
        // Width 0 with weight 1 lets the name take all horizontal space left over after the
        // fixed-size logo.
        pdfTextView.setLayout(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        pdfTextView.getView().setGravity(Gravity.CENTER_VERTICAL);
        pdfTextView.getView().setTypeface(pdfTextView.getView().getTypeface(), Typeface.BOLD);

        headerLayout.addView(pdfTextView);

        PDFImageView logoImage = new PDFImageView(this.getApplicationContext());
        // A 60 by 60 size with weight 0 keeps the logo fixed, and the right margin of 10 set below
        // spaces it from the page edge.
        LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(60, 60, 0F);
        logoImage.setImageScale(ImageView.ScaleType.CENTER_INSIDE);
        logoImage.setImageResource(R.drawable.wasooli_new_logo);

        logoLayoutParams.setMargins(0, 0, 10, 0);
        logoImage.setLayout(logoLayoutParams);
        headerLayout.addView(logoImage);

        pdfPage.addView(headerLayout);

        PDFLineSeparatorView divider = new PDFLineSeparatorView(this.getApplicationContext());
        divider.setBackgroundColor(Color.BLACK);
        pdfPage.addView(divider);

        return pdfPage;
    }

    @Override
    protected void onNextClicked(File savedPDFFile) {
    }

    @Override
    @SuppressWarnings({"MismatchedReadAndWriteOfArray", "unchecked"})
    protected void onCreate(Bundle savedInstanceState) {
        // The base class setup runs first, before the intent is read and createPDF is called.
        super.onCreate(savedInstanceState);

        // The keys "EMI", "Loan" and "cCode" must match what the sender put in the intent; a
        // missing extra throws NullPointerException here and no PDF is generated.
        this.emis = Objects.requireNonNull(getIntent().getParcelableArrayListExtra("EMI"));
        this.loanDetails = Objects.requireNonNull(getIntent().getParcelableExtra("Loan"));
        this.currencyCode = Objects.requireNonNull(getIntent().getStringExtra("cCode"));

        //Sort emi based on ID
        Collections.sort(this.emis, new EmiIdComparator<>());

        // Borrower id, borrower name and loan id are checked only when there is at least one EMI;
        // the name is checked again below in every case.
        if (!this.emis.isEmpty()) {
            Objects.requireNonNull(loanDetails.getBorrowerId());
            Objects.requireNonNull(loanDetails.getBorrowerName());
            Objects.requireNonNull(loanDetails.getLoanId());
        }

        // The name is the borrower's first name, an underscore and the loan id, so a first name F
        // and loan id 42 give "F_42".
        final String fileName = String.valueOf(AppUtils.Companion.getFirstName(Objects.requireNonNull(loanDetails.getBorrowerName())) + '_' + loanDetails.getLoanId());

        // The support action bar is hidden when present; the null check covers an activity without
        // one.
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }

        // createPDF triggers the header and body builders, which read the fields, so all three
        // must be assigned above this call.
        createPDF(String.valueOf(fileName), new PDFUtil.PDFUtilListener() {
            @Override
            public void pdfGenerationSuccess(File savedPDFFile) {
                // The saved file is moved to the path given by getReportFile for the same name,
                // and shareReportPdf receives only that name.
                // A report that could not be moved into place is not shared
                if (!savedPDFFile.renameTo(AppUtils.Companion.getReportFile(LoanDetailsReport.this, fileName))) {
                    // A failed rename goes through the same failure handler, with a null
                    // exception, so the user sees the same toast as a generation failure.
                    pdfGenerationFailure(null);
                    return;
                }
                // finish is called before sharing, and this activity is still passed as the
                // context to shareReportPdf.
                LoanDetailsReport.this.finish();

                AppUtils.Companion.shareReportPdf(LoanDetailsReport.this, fileName);
            }

            @Override
            public void pdfGenerationFailure(Exception exception) {
                // Only a short toast is shown; the activity is not finished and no file is shared.
                Toast.makeText(LoanDetailsReport.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
