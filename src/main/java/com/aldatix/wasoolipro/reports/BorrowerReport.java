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
 * Activity that lays out a borrower's report and shares the result. All three fields are filled in
 * onCreate from intent extras, and onCreate throws if any is missing, so the overrides below read
 * them without null checks.
 */
public final class BorrowerReport extends PDFCreatorActivity {
    private ArrayList<LoanDetails> loanDetails;
    private BorrowerDetails borrowerDetails;
    private String currencyCode;

    @Override
    protected PDFBody getBodyViews() {
        PDFBody section = new PDFBody();
        /* basic details */{
            // Each block builds a small table with one cell per string, so adding a string to an
            // array adds a cell to that row. The contact number is concatenated directly because
            // onCreate already rejects a null one; optional fields go through nullToEmpty so they
            // render blank instead of "null".
            String[] texts = {
                    "Phone: " + borrowerDetails.getBorrowerContactNo(),
                    "Email: " + AppUtils.Companion.nullToEmpty(borrowerDetails.getBorrowerEmailId()),
            };
            PDFTableView.PDFTableRowView table = new PDFTableView.PDFTableRowView(getApplicationContext());
            for (String text : texts) {
                PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                pdfTextView.setText(text);
                table.addToRow(pdfTextView);
            }
            section.addView(table);
        }
        /* address details */{
            String[] texts = {
                    "Address: " + AppUtils.Companion.nullToEmpty(borrowerDetails.getBorrowerAddress()),
                    "PinCode: " + AppUtils.Companion.nullToEmpty(borrowerDetails.getBorrowerPinCode()),
            };
            PDFTableView.PDFTableRowView table = new PDFTableView.PDFTableRowView(getApplicationContext());
            for (String text : texts) {
                PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                pdfTextView.setText(text);
                table.addToRow(pdfTextView);
            }
            section.addView(table);
        }
        /* Currency code */{
            PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            pdfTextView.setText("Currency: " + currencyCode);
            section.addView(pdfTextView);
        }
        /* kyc */{
            {
                PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
                // The leading newline leaves a blank line above the heading to separate it from
                // the block before.
                pdfTextView.setText("\nKYC Details");
                section.addView(pdfTextView);
                PDFLineSeparatorView divider = new PDFLineSeparatorView(getApplicationContext());
                divider.setBackgroundColor(Color.BLACK);
                section.addView(divider);
            }
            /* details */{
                String[] texts = {
                        "Status: " + borrowerDetails.getBorrowerKycStatus(),
                        "Date: " + AppUtils.Companion.nullToEmpty(borrowerDetails.getBorrowerKycDate()),
                };
                PDFTableView.PDFTableRowView table = new PDFTableView.PDFTableRowView(getApplicationContext());
                for (String text : texts) {
                    PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                    pdfTextView.setText(text);
                    table.addToRow(pdfTextView);
                }
                section.addView(table);
            }
            /* document details */{
                String[] texts = {
                        "Document Type: " + AppUtils.Companion.nullToEmpty(borrowerDetails.getBorrowerKycDocType()),
                        "Document Id: " + AppUtils.Companion.nullToEmpty(borrowerDetails.getBorrowerKycDocID()),
                };
                PDFTableView.PDFTableRowView table = new PDFTableView.PDFTableRowView(getApplicationContext());
                for (String text : texts) {
                    PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                    pdfTextView.setText(text);
                    table.addToRow(pdfTextView);
                }
                section.addView(table);
            }
        }
        /* loan summary */{
            {
                PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
                pdfTextView.setText("\nLoan Summary");
                section.addView(pdfTextView);
                PDFLineSeparatorView divider = new PDFLineSeparatorView(getApplicationContext());
                divider.setBackgroundColor(Color.BLACK);
                section.addView(divider);
            }
            /* summary details */{
                String[] texts = {
                        "Given: " + borrowerDetails.getLoanAmt(),
                        "Interest: " + borrowerDetails.getInterestAmt(),
                        "Payback: " + borrowerDetails.getRecoveryAmt(),
                };
                PDFTableView.PDFTableRowView table = new PDFTableView.PDFTableRowView(getApplicationContext());
                for (String text : texts) {
                    PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                    pdfTextView.setText(text);
                    table.addToRow(pdfTextView);
                }
                section.addView(table);
            }
            /* recovery details */{
                String[] texts = {
                        "Recovered: " + borrowerDetails.getRecoveredAmt(),
                        "Pending: " + borrowerDetails.getRemainingAmt(),
                        "Bad Debt: " + borrowerDetails.getBadDebtAmt(),
                };
                PDFTableView.PDFTableRowView table = new PDFTableView.PDFTableRowView(getApplicationContext());
                for (String text : texts) {
                    PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                    pdfTextView.setText(text);
                    table.addToRow(pdfTextView);
                }
                section.addView(table);
            }
        }
        /* Loan details */{

            {
                PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
                // The count shows the list size, for example three loans gives "Loan Details (3)".
                pdfTextView.setText("\nLoan Details (" + loanDetails.size() + ")");
                section.addView(pdfTextView);
                PDFLineSeparatorView divider = new PDFLineSeparatorView(getApplicationContext());
                divider.setBackgroundColor(Color.BLACK);
                section.addView(divider);
            }
            // An empty list shows a centred "No Loans" line instead of a table with a header and
            // no rows.
            if (!loanDetails.isEmpty()) {
                // The column order here must match the data array below. Both hold seven entries,
                // or cells would shift under the wrong headings.
                String[] header = {"Loan_Id", "Status", "Given", "Interest", "Recovered", "Pending", "Bad Debt"};
                PDFTableView.PDFTableRowView headerTable = new PDFTableView.PDFTableRowView(getApplicationContext());
                { // header of loan details table
                    for (String str : header) {
                        PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                        pdfTextView.setText(str);
                        headerTable.addToRow(pdfTextView);
                    }
                }
                PDFTableView.PDFTableRowView footerTable = new PDFTableView.PDFTableRowView(getApplicationContext());
                PDFTableView table = new PDFTableView(getApplicationContext(), headerTable, footerTable);
                for (LoanDetails ld : loanDetails) {
                    PDFTableView.PDFTableRowView dataTable = new PDFTableView.PDFTableRowView(getApplicationContext());
                    // String.valueOf turns each field into text. A null object field would print
                    // as "null".
                    String[] data = {
                            String.valueOf(ld.getLoanId()),
                            String.valueOf(ld.getLoanStatus()),
                            String.valueOf(ld.getLoanAmount()),
                            String.valueOf(ld.getLoanInterestAmt()),
                            String.valueOf(ld.getRecoveredAmt()),
                            String.valueOf(ld.getPendingAmt()),
                            String.valueOf(ld.getBadDebtAmt()),
                    };
                    for (String str : data) {
                        PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                        pdfTextView.setText(str);
                        dataTable.addToRow(pdfTextView);
                    }
                    table.addRow(dataTable);
                }
                { // divider
                    PDFLineSeparatorView divider = new PDFLineSeparatorView(getApplicationContext());
                    divider.setBackgroundColor(Color.BLACK);
                    table.addSeparatorRow(divider);
                }
                section.addView(table);
            } else {
                PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
                pdfTextView.setText("No Loans");
                pdfTextView.getView().setGravity(Gravity.CENTER_HORIZONTAL);
                section.addView(pdfTextView);
            }
        }

        /* spacer */{
            PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2);
            section.addView(pdfTextView);
        }
        /* License text view */{
            PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            // The link markup is parsed into a Spanned, so it is set straight on the underlying
            // text view instead of going through the plain-string setter used elsewhere.
            Spanned spanned = Html.fromHtml("Generated from <a href='https://www.vendor.example'>WasooliPro</a>");
            pdfTextView.getView().setText(spanned);
            pdfTextView.getView().setGravity(Gravity.CENTER_HORIZONTAL);
            section.addView(pdfTextView);
        }
        return section;
    }

    @Override
    protected PDFHeaderView getHeaderView(int pageNumber) {
        PDFHeaderView pdfPage = new PDFHeaderView(getApplicationContext());
        { // Page text
            PDFTextView pdfTextViewPage = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.SMALL);
            // pageNumber is zero-based, so the first page reads "~ 1 ~". The default locale
            // decides which digits are printed.
            String pageStr = String.format(Locale.getDefault(), "~ %d ~", (pageNumber + 1));
            pdfTextViewPage.setText("Borrower Report " + pageStr +" Generated ~ " + AppUtils.Companion.getCurrentTimestamp() + " ~");
            // A weight of 0 keeps this line at its own size within the page layout.
            pdfTextViewPage.setLayout(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0));
            pdfTextViewPage.getView().setGravity(Gravity.CENTER_HORIZONTAL);
            pdfPage.addView(pdfTextViewPage);
        }
        {
            PDFHorizontalView horizontalLayout = new PDFHorizontalView(getApplicationContext()); // PDF horizontal view
            {
                {
                    PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.HEADER);
                    // String.valueOf is kept, but onCreate has already required a non-null
                    // borrower name.
                    String text = String.valueOf(borrowerDetails.getBorrowerName());
                    SpannableString spannedText = new SpannableString(text);
                    // The span covers the whole name, from 0 to its length, so every character is
                    // dark grey.
                    spannedText.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, spannedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    pdfTextView.setText(spannedText);
                    // A width of 0 with weight 1 lets the name fill whatever width the fixed 60 by
                    // 60 logo leaves.
                    pdfTextView.setLayout(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    pdfTextView.getView().setGravity(Gravity.CENTER_VERTICAL);
                    pdfTextView.getView().setTypeface(pdfTextView.getView().getTypeface(), Typeface.BOLD);
                    horizontalLayout.addView(pdfTextView);
                }
                { // create pdf image object for logo image
                    PDFImageView pdfImage = new PDFImageView(getApplicationContext()); // PDF image view
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(60, 60, 0);
                    pdfImage.setImageScale(ImageView.ScaleType.CENTER_INSIDE);
                    pdfImage.setImageResource(R.drawable.wasooli_new_logo);
                    // The 10-unit right margin keeps the logo off the right edge.
                    layoutParams.setMargins(0, 0, 10, 0);
                    pdfImage.setLayout(layoutParams);
                    horizontalLayout.addView(pdfImage);
                }
            }
            pdfPage.addView(horizontalLayout);
        }
        {
            PDFLineSeparatorView divider = new PDFLineSeparatorView(getApplicationContext());
            divider.setBackgroundColor(Color.BLACK);
            pdfPage.addView(divider);
        }
        return pdfPage;
    }

    @Override
    protected void onNextClicked(File file) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra keys "LNLIST", "BR" and "cCode" must match those used by the caller. A missing
        // extra throws NullPointerException here, before any layout is built.
        loanDetails = getIntent().getParcelableArrayListExtra("LNLIST");
        Objects.requireNonNull(loanDetails);
        final BorrowerDetails brDet = getIntent().getParcelableExtra("BR");
        Objects.requireNonNull(brDet);
        borrowerDetails = brDet;
        currencyCode = getIntent().getStringExtra("cCode");
        Objects.requireNonNull(currencyCode);

        // The key needs a non-null name and contact number. One key goes to createPDF, is used for
        // the report file and used for sharing, so all three refer to the same report.
        final String customerKey = AppUtils.Companion.buildCustomerKey(Objects.requireNonNull(brDet.getBorrowerName()), Objects.requireNonNull(brDet.getBorrowerContactNo()));

        if (getSupportActionBar() != null) {
            Objects.requireNonNull(getSupportActionBar()).hide();
        }

        createPDF(customerKey, new PDFUtil.PDFUtilListener() {
            @Override
            public void pdfGenerationSuccess(File savedPDFFile) {//on success
                // The saved file is moved to the path derived from customerKey before sharing.
                // shareReportPdf receives only the key, so it depends on the file already being at
                // that path.
                BorrowerReport.this.finish();
                File reportFile = AppUtils.Companion.getReportFile(BorrowerReport.this, customerKey);
                // A report that could not be moved into place is not shared
                if (!savedPDFFile.renameTo(reportFile)) {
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
