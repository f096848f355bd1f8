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

import d.e.a.f.a;
import d.e.a.f.d.d_2;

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
    protected a a0() {
        a section = new a();
        /* basic details */{
            // Each block builds a small table with one cell per string, so adding a string to an
            // array adds a cell to that row. The contact number is concatenated directly because
            // onCreate already rejects a null one; optional fields go through nullToEmpty so they
            // render blank instead of "null".
            String[] texts = {
                    "Phone: " + borrowerDetails.getBorrowerContactNo(),
                    "Email: " + AppUtils.helpers.nullToEmpty(borrowerDetails.getBorrowerEmailId()),
            };
            d.e.a.f.c_2.a table = new d.e.a.f.c_2.a(getApplicationContext());
            for (String text : texts) {
                d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.P);
                pdfTextView.j(text);
                table.i(pdfTextView);
            }
            section.a(table);
        }
        /* address details */{
            String[] texts = {
                    "Address: " + AppUtils.helpers.nullToEmpty(borrowerDetails.getBorrowerAddress()),
                    "PinCode: " + AppUtils.helpers.nullToEmpty(borrowerDetails.getBorrowerPinCode()),
            };
            d.e.a.f.c_2.a table = new d.e.a.f.c_2.a(getApplicationContext());
            for (String text : texts) {
                d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.P);
                pdfTextView.j(text);
                table.i(pdfTextView);
            }
            section.a(table);
        }
        /* Currency code */{
            d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.P);
            pdfTextView.j("Currency: " + currencyCode);
            section.a(pdfTextView);
        }
        /* kyc */{
            {
                d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.H3);
                // The leading newline leaves a blank line above the heading to separate it from
                // the block before.
                pdfTextView.j("\nKYC Details");
                section.a(pdfTextView);
                d.e.a.f.d.c_2 divider = new d.e.a.f.d.c_2(getApplicationContext());
                divider.g(Color.BLACK);
                section.a(divider);
            }
            /* details */{
                String[] texts = {
                        "Status: " + borrowerDetails.getBorrowerKycStatus(),
                        "Date: " + AppUtils.helpers.nullToEmpty(borrowerDetails.getBorrowerKycDate()),
                };
                d.e.a.f.c_2.a table = new d.e.a.f.c_2.a(getApplicationContext());
                for (String text : texts) {
                    d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.P);
                    pdfTextView.j(text);
                    table.i(pdfTextView);
                }
                section.a(table);
            }
            /* document details */{
                String[] texts = {
                        "Document Type: " + AppUtils.helpers.nullToEmpty(borrowerDetails.getBorrowerKycDocType()),
                        "Document Id: " + AppUtils.helpers.nullToEmpty(borrowerDetails.getBorrowerKycDocID()),
                };
                d.e.a.f.c_2.a table = new d.e.a.f.c_2.a(getApplicationContext());
                for (String text : texts) {
                    d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.P);
                    pdfTextView.j(text);
                    table.i(pdfTextView);
                }
                section.a(table);
            }
        }
        /* loan summary */{
            {
                d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.H3);
                pdfTextView.j("\nLoan Summary");
                section.a(pdfTextView);
                d.e.a.f.d.c_2 divider = new d.e.a.f.d.c_2(getApplicationContext());
                divider.g(Color.BLACK);
                section.a(divider);
            }
            /* summary details */{
                String[] texts = {
                        "Given: " + borrowerDetails.getLoanAmt(),
                        "Interest: " + borrowerDetails.getInterestAmt(),
                        "Payback: " + borrowerDetails.getRecoveryAmt(),
                };
                d.e.a.f.c_2.a table = new d.e.a.f.c_2.a(getApplicationContext());
                for (String text : texts) {
                    d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.P);
                    pdfTextView.j(text);
                    table.i(pdfTextView);
                }
                section.a(table);
            }
            /* recovery details */{
                String[] texts = {
                        "Recovered: " + borrowerDetails.getRecoveredAmt(),
                        "Pending: " + borrowerDetails.getRemainingAmt(),
                        "Bad Debt: " + borrowerDetails.getBadDebtAmt(),
                };
                d.e.a.f.c_2.a table = new d.e.a.f.c_2.a(getApplicationContext());
                for (String text : texts) {
                    d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.P);
                    pdfTextView.j(text);
                    table.i(pdfTextView);
                }
                section.a(table);
            }
        }
        /* Loan details */{

            {
                d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.H3);
                // The count shows the list size, for example three loans gives "Loan Summary (3)".
                pdfTextView.j("\nLoan Summary (" + loanDetails.size() + ")");
                section.a(pdfTextView);
                d.e.a.f.d.c_2 divider = new d.e.a.f.d.c_2(getApplicationContext());
                divider.g(Color.BLACK);
                section.a(divider);
            }
            // An empty list shows a centred "No Loans" line instead of a table with a header and
            // no rows.
            if (!loanDetails.isEmpty()) {
                // The column order here must match the data array below. Both hold seven entries,
                // or cells would shift under the wrong headings.
                String[] header = {"Loan_Id", "Status", "Given", "Interest", "Recovered", "Pending", "Bad Debt"};
                d.e.a.f.c_2.a headerTable = new d.e.a.f.c_2.a(getApplicationContext());
                { // header of loan details table
                    for (String str : header) {
                        d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.P);
                        pdfTextView.j(str);
                        headerTable.i(pdfTextView);
                    }
                }
                d.e.a.f.c_2.a footerTable = new d.e.a.f.c_2.a(getApplicationContext());
                d.e.a.f.c_2 table = new d.e.a.f.c_2(getApplicationContext(), headerTable, footerTable);
                for (LoanDetails ld : loanDetails) {
                    d.e.a.f.c_2.a dataTable = new d.e.a.f.c_2.a(getApplicationContext());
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
                        d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.P);
                        pdfTextView.j(str);
                        dataTable.i(pdfTextView);
                    }
                    table.g(dataTable);
                }
                { // divider
                    d.e.a.f.d.c_2 divider = new d.e.a.f.d.c_2(getApplicationContext());
                    divider.g(Color.BLACK);
                    table.h(divider);
                }
                section.a(table);
            } else {
                d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.H3);
                pdfTextView.j("No Loans");
                pdfTextView.c().setGravity(Gravity.CENTER_HORIZONTAL);
                section.a(pdfTextView);
            }
        }

        /* spacer */{
            d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.H2);
            section.a(pdfTextView);
        }
        /* License text view */{
            d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.P);
            // The link markup is parsed into a Spanned, so it is set straight on the underlying
            // text view instead of going through the plain-string setter used elsewhere.
            Spanned spanned = Html.fromHtml("Generated from <a href='https://www.vendor.example'>WasooliPro</a>");
            pdfTextView.c().setText(spanned);
            pdfTextView.c().setGravity(Gravity.CENTER_HORIZONTAL);
            section.a(pdfTextView);
        }
        return section;
    }

    @Override
    protected d.e.a.f.b_2 b0(int pageNumber) {
        d.e.a.f.b_2 pdfPage = new d.e.a.f.b_2(getApplicationContext());
        { // Page text
            d_2 pdfTextViewPage = new d_2(getApplicationContext(), d_2.a.SMALL);
            // pageNumber is zero-based, so the first page reads "~ 1 ~". The default locale
            // decides which digits are printed.
            String pageStr = String.format(Locale.getDefault(), "~ %d ~", (pageNumber + 1));
            pdfTextViewPage.j("Borrower Report " + pageStr +" Generated ~ " + AppUtils.helpers.getCurrentTimestamp() + " ~");
            // A weight of 0 keeps this line at its own size within the page layout.
            pdfTextViewPage.h(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0));
            pdfTextViewPage.c().setGravity(Gravity.CENTER_HORIZONTAL);
            pdfPage.i(pdfTextViewPage);
        }
        {
            d.e.a.f.d.a horizontalLayout = new d.e.a.f.d.a(getApplicationContext()); // PDF horizontal view
            {
                {
                    d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.HEADER);
                    // String.valueOf is kept, but onCreate has already required a non-null
                    // borrower name.
                    String text = String.valueOf(borrowerDetails.getBorrowerName());
                    SpannableString spannedText = new SpannableString(text);
                    // The span covers the whole name, from 0 to its length, so every character is
                    // dark grey.
                    spannedText.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, spannedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    pdfTextView.i(spannedText);
                    // A width of 0 with weight 1 lets the name fill whatever width the fixed 60 by
                    // 60 logo leaves.
                    pdfTextView.h(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    pdfTextView.c().setGravity(Gravity.CENTER_VERTICAL);
                    pdfTextView.c().setTypeface(pdfTextView.c().getTypeface(), Typeface.BOLD);
                    horizontalLayout.g(pdfTextView);
                }
                { // create pdf image object for logo image
                    d.e.a.f.d.b_2 pdfImage = new d.e.a.f.d.b_2(getApplicationContext()); // PDF image view
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(60, 60, 0);
                    pdfImage.i(ImageView.ScaleType.CENTER_INSIDE);
                    pdfImage.h(R.drawable.wasooli_new_logo);
                    // The 10-unit right margin keeps the logo off the right edge.
                    layoutParams.setMargins(0, 0, 10, 0);
                    pdfImage.j(layoutParams);
                    horizontalLayout.g(pdfImage);
                }
            }
            pdfPage.i(horizontalLayout);
        }
        {
            d.e.a.f.d.c_2 divider = new d.e.a.f.d.c_2(getApplicationContext());
            divider.g(Color.BLACK);
            pdfPage.i(divider);
        }
        return pdfPage;
    }

    @Override
    protected void c0(File file) {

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

        // The key needs a non-null name and contact number. The same key is passed to Y, used for
        // the report file and used for sharing, so all three refer to the same report.
        final String customerKey = AppUtils.helpers.buildCustomerKey(Objects.requireNonNull(brDet.getBorrowerName()), Objects.requireNonNull(brDet.getBorrowerContactNo()));

        if (H() != null) {
            Objects.requireNonNull(H()).l();
        }

        Y(customerKey, new d.e.a.e.b_2.c_2() {
            @Override
            public void a(File savedPDFFile) {//on success
                // The saved file is moved to the path derived from customerKey before sharing.
                // shareReportPdf receives only the key, so it depends on the file already being at
                // that path.
                BorrowerReport.this.finish();
                File reportFile = AppUtils.helpers.getReportFile(BorrowerReport.this, customerKey);
                savedPDFFile.renameTo(reportFile);
                AppUtils.helpers.shareReportPdf(BorrowerReport.this, customerKey);
            }

            @Override
            public void b(Exception e) {//on error
                // On failure the activity stays open and only a short toast is shown.
                Toast.makeText(BorrowerReport.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
