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
import com.aldatix.wasoolipro.data.models.BorrowerDetails;
import com.aldatix.wasoolipro.utils.AppUtils;
import com.tejpratapsingh.pdfcreator.activity.PDFCreatorActivity;

import d.e.a.f.a;
import d.e.a.f.b_2;
import d.e.a.f.c_2;
import d.e.a.f.d.d_2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public final class BorrowerSummaryReport extends PDFCreatorActivity  {
    private String curCode;
    private ArrayList<BorrowerDetails> brList;
    private String startDt;
    private String endDt;
    private String today;

    /**
     * Builds the whole report body from brList and the intent fields, so onCreate must set them
     * first. With an empty brList only the parameter row, an "Overall Loan Summary (0)" heading, a
     * table of headers plus a 0.00 total row, and the footer text are produced.
     */
    @Override
    protected a a0() {
        a section = new a();
        d_2 pdfText;
        // These three values come from required intent extras, so none of them is ever printed as
        // "null".
        String[] parameters = new String[]{
                "Start Date: " + startDt,
                "End Date: " + endDt,
                "Currency: " + curCode};

        c_2.a row2 = new c_2.a(getApplicationContext());
        for (String s : parameters) {
            d_2 tx = new d_2(getApplicationContext(), d_2.a.P);
            tx.j(s);
            row2.i(tx);
        }
        section.a(row2);

        // Borrower blocks follow brList order, which onCreate has already sorted by creation date
        // and then by name.
        for (BorrowerDetails bd: brList ) {

            // The leading newline puts a blank line above each borrower heading.
            pdfText = new d_2(getApplicationContext(), d_2.a.H2);
            pdfText.j("\n" + bd.getBorrowerName() + " - " +
                    AppUtils.helpers.convertDateFormat(bd.getCreatedOn()));

            section.a(pdfText);
            d.e.a.f.d.c_2 d2 = new d.e.a.f.d.c_2(getApplicationContext());
            d2.g(Color.BLACK);
            section.a(d2);
            String[] para1 = new String[]{
                    "Phone: " + AppUtils.helpers.nullToEmpty(bd.getBorrowerContactNo()),
                    "Email: " + AppUtils.helpers.nullToEmpty(bd.getBorrowerEmailId())
            };
            c_2.a r = new c_2.a(getApplicationContext());
            for (String s : para1) {
                pdfText = new d_2(getApplicationContext(), d_2.a.P);
                pdfText.j(s);
                r.i(pdfText);
            }
            section.a(r);
            String[] para2 = new String[]{"Address: " + AppUtils.helpers.nullToEmpty(bd.getBorrowerAddress()),
                    "PinCode: " + AppUtils.helpers.nullToEmpty(bd.getBorrowerPinCode())};
            c_2.a r1 = new c_2.a(getApplicationContext());
            for (String s : para2) {
                pdfText = new d_2(getApplicationContext(), d_2.a.P);
                pdfText.j(s);
                r1.i(pdfText);
            }
            section.a(r1);
            pdfText = new d_2(getApplicationContext(), d_2.a.H3);
            pdfText.j("KYC Details");
            section.a(pdfText);
            d.e.a.f.d.c_2 d1 = new d.e.a.f.d.c_2(getApplicationContext());
            d1.g(Color.BLACK);
            section.a(d1);
            // Unlike the other fields, the KYC status is not passed through nullToEmpty, so a null
            // status prints as "null".
            para1 = new String[]{
                    "Status: " + bd.getBorrowerKycStatus(),
                    "Date: " + AppUtils.helpers.nullToEmpty(bd.getBorrowerKycDate())};
            r = new c_2.a(getApplicationContext());
            for (String s : para1) {
                pdfText = new d_2(getApplicationContext(), d_2.a.P);
                pdfText.j(s);
                r.i(pdfText);
            }
            section.a(r);
            para2 = new String[]{
                    "Document Name: " + AppUtils.helpers.nullToEmpty(bd.getBorrowerKycDocNm()),
                    "Document Id: " + AppUtils.helpers.nullToEmpty(bd.getBorrowerKycDocID())
            };
            r1 = new c_2.a(getApplicationContext());
            for (String s : para2) {
                pdfText = new d_2(getApplicationContext(), d_2.a.P);
                pdfText.j(s);
                r1.i(pdfText);
            }
            section.a(r1);

            // add the Loan amount table
            pdfText = new d_2(getApplicationContext(), d_2.a.H3);
            pdfText.j("Loan Summary");
            section.a(pdfText);
            d.e.a.f.d.c_2 d3 = new d.e.a.f.d.c_2(getApplicationContext());
            d3.g(Color.BLACK);
            section.a(d3);

            // This block shows Pending before Bad Debt, while the overall table puts BadDebt
            // before Pending.
            String[] para3 = new String[]{
                    "Given: " + bd.getLoanAmt(),
                    "Interest: " + bd.getInterestAmt(),
                    "Payback: " + bd.getRecoveryAmt()
            };
            c_2.a row1 = new c_2.a(getApplicationContext());
            for (String s : para3) {
                d_2 tx = new d_2(getApplicationContext(), d_2.a.P);;
                tx.j(s);
                row1.i(tx);
            }
            section.a(row1);
            String[] para4 = new String[]{
                    "Recovered: " + bd.getRecoveredAmt(),
                    "Pending: " + bd.getRemainingAmt(),
                    "Bad Debt: " + bd.getBadDebtAmt()
            };
            c_2.a row2a = new c_2.a(getApplicationContext());
            for (String s : para4) {
                d_2 tx = new d_2(getApplicationContext(), d_2.a.P);;
                tx.j(s);
                row2a.i(tx);
            }
            section.a(row2a);
            d.e.a.f.d.c_2 d4 = new d.e.a.f.d.c_2(getApplicationContext());
            d4.g(Color.BLACK);
            section.a(d4);

        }

        // Add overall loan summary ================================================================================================
        pdfText = new d_2(getApplicationContext(), d_2.a.H3);
        pdfText.j("\nOverall Loan Summary (" + brList.size() + ')');
        section.a(pdfText);
        d.e.a.f.d.c_2 d5 = new d.e.a.f.d.c_2(getApplicationContext());
        d5.g(Color.BLACK);
        section.a(d5);

        // The header order must match the order of the per-borrower values array and the ttl array
        // below, or columns will be mislabelled.
        String[] rows = new String[]{
                "Borrower",
                "Loan",
                "Interest",
                "Payback",
                "Recovered",
                "BadDebt",
                "Pending"
        };
        c_2.a row = new c_2.a(getApplicationContext());
        d_2 pdfTextView;
        for (String r : rows) {
            pdfText = new d_2(getApplicationContext(), d_2.a.P);
            pdfText.j(r);
            row.i(pdfText);
        }
        // The header row goes in through the constructor. Data rows are appended afterwards in
        // list order.
        c_2 pdfTable = new c_2(getApplicationContext(), row, new c_2.a(getApplicationContext()));

        // Totals are summed in the same loop that writes each row, so they always cover exactly
        // the rows shown.
        double loan_amt_ttl = 0;
        double interest_ttl = 0;
        double payback_ttl = 0;
        double recovered_ttl = 0;
        double baddebt_ttl = 0;
        double pending_ttl = 0;
        for (BorrowerDetails bd : brList) {
            row = new c_2.a(getApplicationContext());
            // A null borrower name throws here and stops the report, even though the blocks above
            // printed it freely.
            String[] values = new String[]{AppUtils.helpers.getFirstName(Objects.requireNonNull(bd.getBorrowerName())),
                    String.valueOf(bd.getLoanAmt()),
                    String.valueOf(bd.getInterestAmt()),
                    String.valueOf(bd.getRecoveryAmt()),
                    String.valueOf(bd.getRecoveredAmt()),
                    String.valueOf(bd.getBadDebtAmt()),
                    String.valueOf(bd.getRemainingAmt())
            };
            loan_amt_ttl += bd.getLoanAmt();
            interest_ttl += bd.getInterestAmt();
            payback_ttl += bd.getRecoveryAmt();
            recovered_ttl += bd.getRecoveredAmt();
            baddebt_ttl += bd.getBadDebtAmt();
            pending_ttl += bd.getRemainingAmt();
            for (String s : values) {
                pdfTextView = new d_2(getApplicationContext(), d_2.a.P);
                pdfTextView.j(s);
                row.i(pdfTextView);

            }
            pdfTable.g(row);

        }
        // add total row at end of table
        d.e.a.f.d.c_2 d6 = new d.e.a.f.d.c_2(getApplicationContext());
        // This divider and the one after the total row frame the totals. Moving either one shifts
        // where the lines fall.
        d6.g(Color.BLACK);
        pdfTable.h(d6);
        // Totals are rounded to two decimals in the default locale, but row cells use
        // String.valueOf. So rows of 1000.5 and 499.5 show as written, while the total shows
        // 1500.00.
        String[] ttl = new String[]{"Total",
                String.format("%.2f", loan_amt_ttl),
                String.format("%.2f", interest_ttl),
                String.format("%.2f", payback_ttl),
                String.format("%.2f", recovered_ttl),
                String.format("%.2f", baddebt_ttl),
                String.format("%.2f", pending_ttl)
        };
        row = new c_2.a(getApplicationContext());
        for (String s : ttl) {
            pdfTextView = new d_2(getApplicationContext(), d_2.a.P);
            pdfTextView.j(s);
            row.i(pdfTextView);

        }
        pdfTable.g(row);
        d.e.a.f.d.c_2 d7 = new d.e.a.f.d.c_2(getApplicationContext());
        d7.g(Color.BLACK);
        pdfTable.h(d7);

        section.a(pdfTable);
        // This empty heading only adds space between the table and the closing text.
        pdfText = new d_2(getApplicationContext(), d_2.a.H2);
        section.a(pdfText);

        //Add powered by text at last of document
        d_2 pdfIconLicenseView = new d_2(getApplicationContext(), d_2.a.P);
        Spanned result;
        String licenseText = "Generated from <a href='https://www.lendingtools.example'>WasooliPro</a>";
        result = Html.fromHtml(licenseText);
        pdfIconLicenseView.c().setText(result);
        pdfIconLicenseView.c().setGravity(Gravity.CENTER_HORIZONTAL);
        section.a(pdfIconLicenseView);
        return section;

    }
    /**
     * Builds the footer, header and divider for each page. The timestamp is read per page, so
     * pages can differ by a tick.
     */
    @Override
    protected b_2 b0(int pageNumber) {
        b_2 pdfPage = new b_2(getApplicationContext());
        d_2 pdfTextViewPage = new d_2(getApplicationContext(), d_2.a.SMALL);
        // The page number arrives zero-based, so the first page shows "~ 1 ~".
        String pageString = String.format(Locale.getDefault(), "~ %d ~", pageNumber + 1);
        String footerFormat = "Borrower Summary report " + pageString + " Generated ~ " +
                AppUtils.helpers.getCurrentTimestamp() + " ~";
        pdfTextViewPage.j(footerFormat);

        pdfTextViewPage.h(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));
        pdfTextViewPage.c().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfPage.i(pdfTextViewPage);
        // Add our header view

        d.e.a.f.d.a horizontalLayout = new d.e.a.f.d.a(getApplicationContext());
        d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.HEADER);
        SpannableString ss1 = new SpannableString("Borrower Summary");
        ss1.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pdfTextView.i(ss1);
        // Zero width with weight 1 lets the title take all the width the fixed 60x60 logo leaves.
        pdfTextView.h(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        pdfTextView.c().setGravity(Gravity.CENTER_VERTICAL);
        pdfTextView.c().setTypeface(pdfTextView.c().getTypeface(), Typeface.BOLD);

        horizontalLayout.g(pdfTextView);
        d.e.a.f.d.b_2 id = new d.e.a.f.d.b_2(getApplicationContext());
        // Weight 0 keeps the logo at its fixed size, and the 10 right margin keeps it off the page
        // edge.
        LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(60, 60, 0);
        id.i(ImageView.ScaleType.CENTER_INSIDE);
        id.h(R.drawable.wasooli_new_logo);
        ip.setMargins(0, 0, 10, 0);
        id.j(ip);
        horizontalLayout.g(id);
        pdfPage.i(horizontalLayout);

        // Add divider
        d.e.a.f.d.c_2 hrDivider = new d.e.a.f.d.c_2(getApplicationContext());
        hrDivider.g(Color.BLACK);
        pdfPage.i(hrDivider);
        return pdfPage;
    }

    @Override
    protected void c0(File file) {
        // not used.
    }
    /**
     * All extras are read, and the list sorted, before Y is called, because the report builders
     * read these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        brList = getIntent().getParcelableArrayListExtra("DATA");
        // A missing "DATA" extra fails here instead of producing an empty report.
        Objects.requireNonNull(brList);
        today = AppUtils.helpers.convertDateFormat(AppUtils.helpers.getCurrentTimestamp());

        curCode = Objects.requireNonNull(getIntent().getStringExtra("cCode"));
        startDt = Objects.requireNonNull(getIntent().getStringExtra("SDT"));
        endDt = Objects.requireNonNull(getIntent().getStringExtra("EDT"));

        // Month abbreviations follow the device locale, so the dates from convertDateFormat must
        // use that same locale or the sort throws.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        // Sort the arraylist by created on date, then by borrower name
        g.m.h_2.i(brList, g.n.a.b(new CreatedOnSelector(simpleDateFormat), BorrowerNameSelector.nameSelector));

        // Create the file name and start the PDF Process ======================================================
        final String fileName = "BorrowerSummary_AsOf_" + today;

        if (this.H() != null) {
            Objects.requireNonNull(this.H()).l();
        }

        // The file name depends only on today's date, so reports made on the same day get the same
        // name.
        Y(fileName, new d.e.a.e.b_2.c_2() {
            @Override
            public void a(File savedPDFFile) {
                //On PDF save success, rename the file to custom filename and share it
                savedPDFFile.renameTo(AppUtils.helpers.getReportFile(BorrowerSummaryReport.this, fileName));
                // The activity finishes before sharing starts, and sharing uses this activity as
                // its context.
                finish();
                AppUtils.helpers.shareReportPdf(BorrowerSummaryReport.this, fileName);
            }

            @Override
            public void b(Exception exception) {
                Toast.makeText(BorrowerSummaryReport.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
