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

import d.e.a.f.a;
import d.e.a.f.b_2;
import d.e.a.f.c_2;
import d.e.a.f.d.d_2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

/**
 * Lays out every loan from the "DATA" extra, then a totals table, and writes the PDF under a name
 * stamped with today's date.
 */
public final class LoanSummaryReport extends PDFCreatorActivity {

    private ArrayList<LoanDetails> loanDetailsArr;
    private String startDt;
    private String endDt;
    private String today;
    private String curCode;

    /**
     * Builds the block repeated on each page: a centred page label, the title with the loan count
     * beside the logo, then a rule. position is zero-based, so position 0 prints "~ 1 ~".
     */
    @Override
    protected b_2 b0(final int position) {
        b_2 pdfPageHeaderFooter = new b_2(getApplicationContext());
        d_2 pdfTextViewPage = new d_2(getApplicationContext(), d_2.a.SMALL);

        String page = String.format(Locale.getDefault(), "~ %d ~", (position + 1));
        pdfTextViewPage.j("Loan Summary Report " + page + " Generated ~ " + AppUtils.helpers.getCurrentTimestamp() + " ~");
        LinearLayout.LayoutParams layoutParamss = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                0
        );
        pdfTextViewPage.h(layoutParamss);
        pdfTextViewPage.c().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfPageHeaderFooter.i(pdfTextViewPage);


        d.e.a.f.d.a pdfHorizontalLayout = new d.e.a.f.d.a(getApplicationContext());
        d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.HEADER);
        // Counts the whole list, so every page shows the same total, e.g. "Loan Summary (4)".
        String lont_htext = "Loan Summary (" + loanDetailsArr.size() + ")";

        SpannableString ssBuilder = new SpannableString(lont_htext);
        ForegroundColorSpan titleColor = new ForegroundColorSpan(Color.DKGRAY);
        ssBuilder.setSpan(titleColor, 0, ssBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        pdfTextView.i(ssBuilder);
        // Zero width with weight 1 is the LinearLayout way of filling whatever width the fixed 60
        // by 60 logo leaves.
        layoutParamss = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1
        );


        pdfTextView.h(layoutParamss);
        pdfTextView.c().setGravity(Gravity.CENTER_VERTICAL);
        pdfTextView.c().setTypeface(pdfTextView.c().getTypeface(), Typeface.BOLD);

        pdfHorizontalLayout.g(pdfTextView);

        // Add image
        d.e.a.f.d.b_2 image = new d.e.a.f.d.b_2(getApplicationContext());
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(60, 60, 0f);

        image.i(ImageView.ScaleType.CENTER_INSIDE);
        image.h(R.drawable.wasooli_new_logo);

        layoutParams1.setMargins(0, 0, 10, 0);
        image.j(layoutParams1);

        pdfHorizontalLayout.g(image);

        pdfPageHeaderFooter.i(pdfHorizontalLayout);

        d.e.a.f.d.c_2 divider = new d.e.a.f.d.c_2(getApplicationContext());
        divider.g(Color.BLACK);
        pdfPageHeaderFooter.i(divider);

        return pdfPageHeaderFooter;
    }

    /**
     * Body order is: period row, one block per loan, the totals table, then the footer line. An
     * empty list still gives the period row and a table whose totals are all "0.00".
     */
    @Override
    protected a a0() {

        a pdfSection = new a();

        // Report period and currency
        c_2.a fyRow = new c_2.a(getApplicationContext());
        for (String fytext : new String[]{"Start Date: " + startDt, "End Date: " + endDt, "Currency: " + curCode}) {
            d_2 fyRowTextView = new d_2(getApplicationContext(), d_2.a.P);
            fyRowTextView.j(fytext);
            fyRow.i(fyRowTextView);
        }
        pdfSection.a(fyRow);

        // Loan details
        for (LoanDetails loanDetails : loanDetailsArr) {
            d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.H2);
            // The leading newline leaves a gap between one borrower block and the next.
            String stttext = "\n" + loanDetails.getBorrowerName();
            pdfTextView.j(stttext);
            pdfSection.a(pdfTextView);

            //divider
            d.e.a.f.d.c_2 pdfDivider = new d.e.a.f.d.c_2(getApplicationContext());
            pdfDivider.g(Color.BLACK);
            pdfSection.a(pdfDivider);

            pdfTextView = new d_2(getApplicationContext(), d_2.a.H3);
            pdfTextView.j("Status - " + loanDetails.getLoanStatus());
            pdfSection.a(pdfTextView);

            //divider
            pdfDivider = new d.e.a.f.d.c_2(getApplicationContext());
            pdfDivider.g(Color.BLACK);
            pdfSection.a(pdfDivider);

            c_2.a nameRow = new c_2.a(getApplicationContext());
            for (String ntext : new String[]{"Id: " + loanDetails.getLoanId(), "Purpose: " + loanDetails.getLoanPurpose(), "Tenure (Months): " + loanDetails.getLoanTenureMonth()}) {
                d_2 nameRowTextView = new d_2(getApplicationContext(), d_2.a.P);
                nameRowTextView.j(ntext);
                nameRow.i(nameRowTextView);
            }
            pdfSection.a(nameRow);

            c_2.a dateRow = new c_2.a(getApplicationContext());
            for (String dtext : new String[]{"Started: " + loanDetails.getLoanStartDate(), "Ending: " + loanDetails.getEmiEndDate(), "Ended: " + loanDetails.getLoanEndDate()}) {
                d_2 dateRowTextView = new d_2(getApplicationContext(), d_2.a.P);
                dateRowTextView.j(dtext);
                dateRow.i(dateRowTextView);
            }
            pdfSection.a(dateRow);

            // principal details
            pdfTextView = new d_2(getApplicationContext(), d_2.a.H3);
            pdfTextView.j("Principal Details");
            pdfSection.a(pdfTextView);

            //divider
            pdfDivider = new d.e.a.f.d.c_2(getApplicationContext());
            pdfDivider.g(Color.BLACK);
            pdfSection.a(pdfDivider);

            c_2.a loanRow = new c_2.a(getApplicationContext());
            for (String ltext : new String[]{"Amount: " + loanDetails.getLoanAmount(), "Interest: " + loanDetails.getLoanInterestPer() + "% " + loanDetails.getInterestCompound(), "Interest Amount: " + loanDetails.getLoanInterestAmt()}) {
                d_2 loanRowTextView = new d_2(getApplicationContext(), d_2.a.P);
                loanRowTextView.j(ltext);
                loanRow.i(loanRowTextView);
            }
            pdfSection.a(loanRow);

            //pay details
            pdfTextView = new d_2(getApplicationContext(), d_2.a.H3);
            pdfTextView.j("Payback Details");
            pdfSection.a(pdfTextView);

            //divider
            pdfDivider = new d.e.a.f.d.c_2(getApplicationContext());
            pdfDivider.g(Color.BLACK);
            pdfSection.a(pdfDivider);

            c_2.a payRow = new c_2.a(getApplicationContext());
            for (String ptext : new String[]{"Amount: " + loanDetails.getRecoveryAmt(), loanDetails.getRecoveryType() + " EMI: " + loanDetails.getEmiAmount(), "EMI Started: " + loanDetails.getEmiStartDate()}) {
                d_2 payRowTextView = new d_2(getApplicationContext(), d_2.a.P);
                payRowTextView.j(ptext);
                payRow.i(payRowTextView);
            }
            pdfSection.a(payRow);

            //recovered details
            pdfTextView = new d_2(getApplicationContext(), d_2.a.H3);
            pdfTextView.j("Recovery Details");
            pdfSection.a(pdfTextView);

            //divider
            pdfDivider = new d.e.a.f.d.c_2(getApplicationContext());
            pdfDivider.g(Color.BLACK);
            pdfSection.a(pdfDivider);

            c_2.a pyRow = new c_2.a(getApplicationContext());
            for (String prtext : new String[]{"Recovered: " + loanDetails.getRecoveredAmt(), "Pending: " + loanDetails.getPendingAmt(), "Bad Debt: " + loanDetails.getBadDebtAmt()}) {
                d_2 payRowTextView = new d_2(getApplicationContext(), d_2.a.P);
                payRowTextView.j(prtext);
                pyRow.i(payRowTextView);
            }
            pdfSection.a(pyRow);

            //divider
            pdfDivider = new d.e.a.f.d.c_2(getApplicationContext());
            pdfDivider.g(Color.BLACK);
            pdfSection.a(pdfDivider);


        }//for (LoanDetails loanDetails : loanDetailsArr)
        // overall summary
        d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.H3);
        String stttext = "\nOverall (" + loanDetailsArr.size() + ")";
        pdfTextView.j(stttext);
        pdfSection.a(pdfTextView);

        //divider
        d.e.a.f.d.c_2 pdfDivider = new d.e.a.f.d.c_2(getApplicationContext());
        pdfDivider.g(Color.BLACK);
        pdfSection.a(pdfDivider);

        // head
        String[] headerRow = {"Borrower", "Loan", "Interest", "Payback", "Recovered", "BadDebt", "Pending"};
        c_2.a hRow = new c_2.a(getApplicationContext());
        for (String htext : headerRow) {
            d_2 rowTextView = new d_2(getApplicationContext(), d_2.a.P);
            rowTextView.j(htext);
            hRow.i(rowTextView);
        }

        c_2.a vRow = new c_2.a(getApplicationContext());
        c_2 pdfTable = new c_2(getApplicationContext(),
                hRow,     // Header Row
                vRow     // Value Row
        );

        // Values
        double overallLoan = 0, overallInt = 0, overallPay = 0, overallRec = 0, overallBD = 0, overallPen = 0;
        // Each loan adds one table row and feeds the six running totals, e.g. loan amounts 1000.5
        // and 499.5 give 1500.0.
        for (LoanDetails loanDetails : loanDetailsArr) {
            c_2.a row = new c_2.a(getApplicationContext());

            // requireNonNull makes a loan without a borrower name throw and abort the whole
            // report. Per-loan figures go through String.valueOf, so 1500 shows as "1500.0" here
            // but as "1500.00" in the totals row.
            String[] vtexts = new String[]{AppUtils.helpers.formatName(Objects.requireNonNull(loanDetails.getBorrowerName())), String.valueOf(loanDetails.getLoanAmount()),
                    String.valueOf((loanDetails.getLoanInterestAmt())), String.valueOf((loanDetails.getRecoveryAmt())), String.valueOf((loanDetails.getRecoveredAmt())), String.valueOf((loanDetails.getBadDebtAmt())), String.valueOf((loanDetails.getPendingAmt()))};


            // Overall summary
            overallLoan += loanDetails.getLoanAmount();
            overallInt += loanDetails.getLoanInterestAmt();
            overallPay += loanDetails.getRecoveryAmt();
            overallRec += loanDetails.getRecoveredAmt();
            overallBD += loanDetails.getBadDebtAmt();
            overallPen += loanDetails.getPendingAmt();


            for (String vt : vtexts) {
                d_2 colTextView = new d_2(getApplicationContext(), d_2.a.P);
                colTextView.j(vt);
                row.i(colTextView);
            }
            // Add row
            pdfTable.g(row);
        }

        //divider
        pdfDivider = new d.e.a.f.d.c_2(getApplicationContext());
        pdfDivider.g(Color.BLACK);
        pdfTable.h(pdfDivider);

        c_2.a row = new c_2.a(getApplicationContext());
        // String.format without a Locale uses the device default, so 1500.0 may print as "1500.00"
        // or "1500,00".
        for (String ot : new String[]{"Total", String.format("%.2f", overallLoan), String.format("%.2f", overallInt),
                String.format("%.2f", overallPay), String.format("%.2f", overallRec),
                String.format("%.2f", overallBD), String.format("%.2f", overallPen)}) {
            d_2 colTextView = new d_2(getApplicationContext(), d_2.a.P);
            colTextView.j(ot);
            row.i(colTextView);
        }
        pdfTable.g(row);

        //divider
        pdfDivider = new d.e.a.f.d.c_2(getApplicationContext());
        pdfDivider.g(Color.BLACK);
        pdfTable.h(pdfDivider);

        pdfSection.a(pdfTable);

        // Footer
        pdfSection.a(new d_2(getApplicationContext(), d_2.a.H2));
        d_2 pdfIconLicenseView = new d_2(getApplicationContext(), d_2.a.P);
        Spanned licenseText = Html.fromHtml("Generated from <a href='https://www.appmaker.example'>WasooliPro</a>");
        pdfIconLicenseView.c().setText(licenseText);
        pdfIconLicenseView.c().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfSection.a(pdfIconLicenseView);

        return pdfSection;

    }

    /**
     * Every extra goes through requireNonNull, so a missing "DATA", "cCode", "SDT" or "EDT" throws
     * and the activity fails to start. All fields read by a0 and b0 are set before Y is called.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loanDetailsArr = Objects.requireNonNull(getIntent().getParcelableArrayListExtra("DATA"));
        today = AppUtils.helpers.convertDateFormat(AppUtils.helpers.getCurrentTimestamp());
        curCode = Objects.requireNonNull(getIntent().getStringExtra("cCode"));
        startDt = Objects.requireNonNull(getIntent().getStringExtra("SDT"));
        endDt = Objects.requireNonNull(getIntent().getStringExtra("EDT"));

        // Start dates must match dd-MMM-yyyy, with month abbreviations in the device language. A
        // date that fails to parse throws out of the sort.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        // Sort by start date, then by loan id
        g.m.h_2.i(loanDetailsArr, g.n.a.b(new StartDateKey(sdf), LoanIdKey.INSTANCE));
        // Create Pdf
        String filename = "LoanSummary_AsOf_" + today;

        if (H() != null) {
            H().l();
        }
        Y(filename, new d.e.a.e.b_2.c_2() {
            @Override
            public void a(File savedPDFFile) {
                // finish() only schedules the close, so the rename and share after it still run.
                finish();

                savedPDFFile.renameTo(AppUtils.helpers.getReportFile(LoanSummaryReport.this, filename));
                AppUtils.helpers.shareReportPdf(LoanSummaryReport.this, filename);
            }

            @Override
            public void b(Exception exception) {
                // On this path the activity is not finished and no file is renamed or shared.
                Toast.makeText(LoanSummaryReport.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void c0(File file) {
    }

}
