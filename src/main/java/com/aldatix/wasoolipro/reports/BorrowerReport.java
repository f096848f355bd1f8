/*
 * Builds a PDF report for one borrower and then shares it. onCreate reads the loan list, the
 * borrower record and a currency code from the launching intent and stores them in three fields.
 * It then calls createPDF, and the PDF library builds the pages through getHeaderView, called with
 * a page number, and getBodyViews, which both read those fields. The body stacks contact, address,
 * currency, KYC and totals rows, then either a per-loan table or a "No Loans" line, and ends with
 * a credit line. On success the generated file is renamed to a per-customer report file and
 * shared; on either failure a toast is shown.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.data.models.BorrowerDetails;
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
 * An activity whose page content comes from the two view-building overrides below. It must be
 * started with the three intent extras that onCreate checks, or it stops with a
 * NullPointerException before any PDF is made.
 */
public final class BorrowerReport extends PDFCreatorActivity {
    /**
     * Loans shown one per row in the Loan Details table; the list size also goes into that
     * heading.
     */
    private ArrayList<LoanDetails> loans;
    /**
     * Source of every borrower-level field in the body and of the name in each page header.
     */
    private BorrowerDetails borrowerDetails;
    /**
     * Printed as it stands on the Currency line only; amounts elsewhere are printed without it.
     */
    private String currencyCode;

    @Override
    protected PDFBody getBodyViews() {
        // Each addView appends to the body, so the blocks below appear in the order they are
        // added.
        PDFBody pdfSection = new PDFBody();
        /* basic details */{
            // The contact number needs no nullToEmpty because onCreate already requires it to be
            // non-null; the optional email is guarded so a null never prints as the word null.
            String[] texts = {
                    "Phone: " + borrowerDetails.getBorrowerContactNo(),
                    "Email: " + AppUtils.Companion.nullToEmpty(borrowerDetails.getBorrowerEmailId()),
            };
            // The cells sit side by side in one table row, which is added to the body on its own
            // rather than inside a PDFTableView.
            PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(getApplicationContext());
            for (String text : texts) {
                PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                cell.setText(text);
                row.addToRow(cell);
            }
            pdfSection.addView(row);
        }
        /* address details */{
            String[] texts = {
                    "Address: " + AppUtils.Companion.nullToEmpty(borrowerDetails.getBorrowerAddress()),
                    "PinCode: " + AppUtils.Companion.nullToEmpty(borrowerDetails.getBorrowerPinCode()),
            };
            PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(getApplicationContext());
            for (String text : texts) {
                PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                cell.setText(text);
                row.addToRow(cell);
            }
            pdfSection.addView(row);
        }
        /* Currency code */{
            // A single plain text line rather than a row, since there is only one value.
            PDFTextView currencyLine = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            currencyLine.setText("Currency: " + currencyCode);
            pdfSection.addView(currencyLine);
        }
        /* kyc */{
            {
                PDFTextView heading = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
                // The leading newline puts a blank line above the heading, separating it from the
                // previous block.
                heading.setText("\nKYC Details");
                pdfSection.addView(heading);
                PDFLineSeparatorView divider = new PDFLineSeparatorView(getApplicationContext());
                divider.setBackgroundColor(Color.BLACK);
                pdfSection.addView(divider);
            }
            /* details */{
                // The KYC status is concatenated directly, so a null status would print as the
                // text null; the date goes through nullToEmpty.
                String[] texts = {
                        "Status: " + borrowerDetails.getBorrowerKycStatus(),
                        "Date: " + AppUtils.Companion.nullToEmpty(borrowerDetails.getBorrowerKycDate()),
                };
                PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(getApplicationContext());
                for (String text : texts) {
                    PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                    cell.setText(text);
                    row.addToRow(cell);
                }
                pdfSection.addView(row);
            }
            /* document details */{
                String[] texts = {
                        "Document Type: " + AppUtils.Companion.nullToEmpty(borrowerDetails.getBorrowerKycDocType()),
                        "Document Id: " + AppUtils.Companion.nullToEmpty(borrowerDetails.getBorrowerKycDocID()),
                };
                PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(getApplicationContext());
                for (String text : texts) {
                    PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                    cell.setText(text);
                    row.addToRow(cell);
                }
                pdfSection.addView(row);
            }
        }
        /* loan summary */{
            {
                PDFTextView heading = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
                heading.setText("\nLoan Summary");
                pdfSection.addView(heading);
                PDFLineSeparatorView divider = new PDFLineSeparatorView(getApplicationContext());
                divider.setBackgroundColor(Color.BLACK);
                pdfSection.addView(divider);
            }
            /* summary details */{
                // Totals are read from the borrower record. Nothing here sums the loan list, so
                // these figures and the per-loan table rows come from separate fields.
                String[] texts = {
                        "Given: " + borrowerDetails.getLoanAmt(),
                        "Interest: " + borrowerDetails.getInterestAmt(),
                        "Payback: " + borrowerDetails.getRecoveryAmt(),
                };
                PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(getApplicationContext());
                for (String text : texts) {
                    PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                    cell.setText(text);
                    row.addToRow(cell);
                }
                pdfSection.addView(row);
            }
            /* recovery details */{
                String[] texts = {
                        "Recovered: " + borrowerDetails.getRecoveredAmt(),
                        "Pending: " + borrowerDetails.getRemainingAmt(),
                        "Bad Debt: " + borrowerDetails.getBadDebtAmt(),
                };
                PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(getApplicationContext());
                for (String text : texts) {
                    PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                    cell.setText(text);
                    row.addToRow(cell);
                }
                pdfSection.addView(row);
            }
        }
        /* Loan details */{

            {
                PDFTextView heading = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
                // The count shows the list size, for example three loans gives "Loan Details (3)".
                heading.setText("\nLoan Details (" + loans.size() + ")");
                pdfSection.addView(heading);
                PDFLineSeparatorView divider = new PDFLineSeparatorView(getApplicationContext());
                divider.setBackgroundColor(Color.BLACK);
                pdfSection.addView(divider);
            }
            // An empty list skips the table and shows a centred "No Loans" line instead; the
            // heading above still shows "(0)".
            if (!loans.isEmpty()) {
                // The column order here must match the values array below. Both hold seven entries,
                // or cells would shift under the wrong headings.
                String[] columnNames = {"Loan_Id", "Status", "Given", "Interest", "Recovered", "Pending", "Bad Debt"};
                PDFTableView.PDFTableRowView headerRow = new PDFTableView.PDFTableRowView(getApplicationContext());
                { // header of loan details table
                    for (String text : columnNames) {
                        PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                        cell.setText(text);
                        headerRow.addToRow(cell);
                    }
                }
                PDFTableView.PDFTableRowView emptyRow = new PDFTableView.PDFTableRowView(getApplicationContext());
                // The constructor takes a header row and a first row. An empty row is passed so
                // that every loan is then added the same way, through addRow.
                PDFTableView table = new PDFTableView(getApplicationContext(), headerRow, emptyRow);
                for (LoanDetails loan : loans) {
                    PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(getApplicationContext());
                    // String.valueOf turns each getter result into text, so numbers print in
                    // Java's default form and a null object prints as null.
                    String[] values = {
                            String.valueOf(loan.getLoanId()),
                            String.valueOf(loan.getLoanStatus()),
                            String.valueOf(loan.getLoanAmount()),
                            String.valueOf(loan.getLoanInterestAmt()),
                            String.valueOf(loan.getRecoveredAmt()),
                            String.valueOf(loan.getPendingAmt()),
                            String.valueOf(loan.getBadDebtAmt()),
                    };
                    for (String text : values) {
                        PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                        cell.setText(text);
                        row.addToRow(cell);
                    }
                    // Rows are appended in list order, so the table follows the order of the loan
                    // list from the intent.
                    table.addRow(row);
                }
                { // divider
                    PDFLineSeparatorView tableEndDivider = new PDFLineSeparatorView(getApplicationContext());
                    tableEndDivider.setBackgroundColor(Color.BLACK);
                    // The closing line goes inside the table as a separator row after the last
                    // loan, not as a separate body view.
                    table.addSeparatorRow(tableEndDivider);
                }
                pdfSection.addView(table);
            } else {
                PDFTextView noLoansHeading = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
                noLoansHeading.setText("No Loans");
                // getView exposes the underlying text view so that its gravity can centre the text
                // horizontally.
                noLoansHeading.getView().setGravity(Gravity.CENTER_HORIZONTAL);
                pdfSection.addView(noLoansHeading);
            }
        }

        /* spacer */{
            // An H2 text view with no text set, used only to add space before the credit line.
            PDFTextView spacer = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2);
            pdfSection.addView(spacer);
        }
        /* License text view */{
            PDFTextView creditView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            // Html.fromHtml turns the markup into a Spanned with the anchor as a link span; it is
            // set on the underlying view directly so the spans are kept.
            Spanned creditText = Html.fromHtml("Generated from <a href='https://www.vendor.example'>WasooliPro</a>");
            creditView.getView().setText(creditText);
            creditView.getView().setGravity(Gravity.CENTER_HORIZONTAL);
            pdfSection.addView(creditView);
        }
        return pdfSection;
    }

    @Override
    protected PDFHeaderView getHeaderView(int pageNumber) {
        // Called with a page number; each header stacks a page label line, a row with the borrower
        // name and the logo, and a divider.
        PDFHeaderView pdfPage = new PDFHeaderView(getApplicationContext());
        { // Page text
            PDFTextView pdfTextViewPage = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.SMALL);
            // Adds one to the page number, so pageNumber 0 gives "~ 1 ~"; the default locale
            // decides how the digits are written.
            String pageLabel = String.format(Locale.getDefault(), "~ %d ~", (pageNumber + 1));
            // The timestamp is fetched while this header is built, not passed in from onCreate.
            pdfTextViewPage.setText("Borrower Report " + pageLabel +" Generated ~ " + AppUtils.Companion.getCurrentTimestamp() + " ~");
            // Full width with weight 0, so the label spans the header and is centred by the
            // gravity below.
            pdfTextViewPage.setLayout(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0));
            pdfTextViewPage.getView().setGravity(Gravity.CENTER_HORIZONTAL);
            pdfPage.addView(pdfTextViewPage);
        }
        {
            PDFHorizontalView headerLayout = new PDFHorizontalView(getApplicationContext()); // PDF horizontal view
            {
                {
                    PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.HEADER);
                    String title = String.valueOf(borrowerDetails.getBorrowerName());
                    SpannableString titleSpannable = new SpannableString(title);
                    titleSpannable.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, titleSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    pdfTextView.setText(titleSpannable);
                    // Width 0 with weight 1 lets the name take all the horizontal space left after
                    // the fixed-size logo, which pushes the logo to the right end.
                    pdfTextView.setLayout(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    pdfTextView.getView().setGravity(Gravity.CENTER_VERTICAL);
                    // Keeps the current typeface family and only adds bold.
                    pdfTextView.getView().setTypeface(pdfTextView.getView().getTypeface(), Typeface.BOLD);
                    headerLayout.addView(pdfTextView);
                }
                { // create pdf image object for logo image
                    PDFImageView logoImage = new PDFImageView(getApplicationContext()); // PDF image view
                    // A fixed 60 by 60 pixel box with weight 0, so the logo never stretches; the
                    // right margin of 10 set below keeps it off the edge.
                    LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(60, 60, 0);
                    // CENTER_INSIDE scales the image down to fit the box without cropping and
                    // keeps its aspect ratio.
                    logoImage.setImageScale(ImageView.ScaleType.CENTER_INSIDE);
                    logoImage.setImageResource(R.drawable.wasooli_new_logo);
                    logoLayoutParams.setMargins(0, 0, 10, 0);
                    logoImage.setLayout(logoLayoutParams);
                    headerLayout.addView(logoImage);
                }
            }
            pdfPage.addView(headerLayout);
        }
        {
            PDFLineSeparatorView divider = new PDFLineSeparatorView(getApplicationContext());
            divider.setBackgroundColor(Color.BLACK);
            pdfPage.addView(divider);
        }
        return pdfPage;
    }

    @Override
    protected void onNextClicked(File savedPDFFile) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three extras are read and null-checked before createPDF, because the view-building
        // overrides read these fields; a missing extra stops the activity here with a
        // NullPointerException.
        loans = getIntent().getParcelableArrayListExtra("LNLIST");
        Objects.requireNonNull(loans);
        final BorrowerDetails borrowerExtra = getIntent().getParcelableExtra("BR");
        Objects.requireNonNull(borrowerExtra);
        borrowerDetails = borrowerExtra;
        currencyCode = getIntent().getStringExtra("cCode");
        Objects.requireNonNull(currencyCode);

        // The key needs a non-null name and contact number. One key goes to createPDF, is used for
        // the report file and used for sharing, so all three refer to the same report.
        final String customerKey = AppUtils.Companion.buildCustomerKey(Objects.requireNonNull(borrowerExtra.getBorrowerName()), Objects.requireNonNull(borrowerExtra.getBorrowerContactNo()));

        // The null check skips hiding when the theme gives the activity no action bar.
        if (getSupportActionBar() != null) {
            Objects.requireNonNull(getSupportActionBar()).hide();
        }

        // createPDF writes the pages built by the overrides and reports the result through this
        // listener.
        createPDF(customerKey, new PDFUtil.PDFUtilListener() {
            @Override
            public void pdfGenerationSuccess(File savedPDFFile) {//on success
                // finish only schedules the activity to close, so the move and share below still
                // run in this callback.
                BorrowerReport.this.finish();
                // renameTo reports a failed move by returning false rather than throwing, which is
                // why its result is checked before sharing.
                File reportFile = AppUtils.Companion.getReportFile(BorrowerReport.this, customerKey);
                // A report that could not be moved into place is not shared
                if (!savedPDFFile.renameTo(reportFile)) {
                    // Passes null because a failed rename has no exception; the failure handler
                    // ignores its argument and only shows the toast.
                    pdfGenerationFailure(null);
                    return;
                }
                AppUtils.Companion.shareReportPdf(BorrowerReport.this, customerKey);
            }

            @Override
            public void pdfGenerationFailure(Exception e) {//on error
                // Only a short toast is shown. A failed PDF leaves the activity open; a failed move
                // comes after finish().
                Toast.makeText(BorrowerReport.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
