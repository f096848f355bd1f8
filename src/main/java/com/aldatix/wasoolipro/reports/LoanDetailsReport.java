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

import d.e.a.f.a;
import d.e.a.f.b_2;
import d.e.a.f.c_2;
import d.e.a.f.d.d_2;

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
     * The three fields are assigned only in onCreate, and a0 and b0 read them without null checks.
     */
    private ArrayList<EmiDetails> emiDetails;
    private LoanDetails loanDetails;
    private String currancyCode;

    @Override
    @SuppressWarnings("ConstantConditions")
    protected a a0() {
        a pdfSection = new a();

        //Contact and currency code
        String[] cur = {"Contact: " + loanDetails.getBorrowerPhone(), "Currency: " + currancyCode};
        c_2.a loanCurrancy = new c_2.a(this.getApplicationContext());
        for (String aCur : cur) {
            d_2 pdfTextView = new d_2(this.getApplicationContext(), d_2.a.H3);
            pdfTextView.j(aCur);
            loanCurrancy.i(pdfTextView);
        }
        pdfSection.a(loanCurrancy);


        //Loan Details
        d_2 pdfTextViewLoanDetails = new d_2(this.getApplicationContext(), d_2.a.H3);
        pdfTextViewLoanDetails.j("\nLoan Details - " + loanDetails.getLoanStatus());
        pdfSection.a(pdfTextViewLoanDetails);

        d.e.a.f.d.c_2 pdfDividerDetails = new d.e.a.f.d.c_2(this.getApplicationContext());
        pdfDividerDetails.g(Color.BLACK);
        pdfSection.a(pdfDividerDetails);

        //Add Loan row
        String[] loan = {"Id: " + loanDetails.getLoanId(), "Purpose: " + loanDetails.getLoanPurpose(), "Tenure (Months): " + loanDetails.getLoanTenureMonth()};
        c_2.a loanRow = new c_2.a(this.getApplicationContext());
        for (String aLoan : loan) {
            d_2 textView = new d_2(this.getApplicationContext(), d_2.a.P);
            textView.j(aLoan);
            loanRow.i(textView);
        }
        pdfSection.a(loanRow);

        //Add date Row
        String[] loanDate = {"Started: " + loanDetails.getLoanStartDate(),
                "Ending: " + loanDetails.getEmiEndDate(),
                "Ended: " + AppUtils.helpers.safeString(loanDetails.getLoanEndDate())};
        c_2.a loanDateRow = new c_2.a(this.getApplicationContext());
        for (String aLoanDateRow : loanDate) {
            d_2 textView = new d_2(this.getApplicationContext(), d_2.a.P);
            textView.j(aLoanDateRow);
            loanDateRow.i(textView);
        }
        pdfSection.a(loanDateRow);

        //Add Principal row
        d_2 pdfTextViewPRINCIPAL = new d_2(this.getApplicationContext(), d_2.a.H3);
        pdfTextViewPRINCIPAL.j("\nPrincipal Details");
        pdfSection.a(pdfTextViewPRINCIPAL);

        d.e.a.f.d.c_2 pdfDividerPrincipal = new d.e.a.f.d.c_2(this.getApplicationContext());
        pdfDividerPrincipal.g(Color.BLACK);
        pdfSection.a(pdfDividerPrincipal);

        // Rate and compounding share one cell, e.g. 12 and "Monthly" give "Interest: 12% Monthly".
        String[] principal = {"Amount: " + loanDetails.getLoanAmount(),
                "Interest: " + loanDetails.getLoanInterestPer() + "% " + loanDetails.getInterestCompound(),
                "Interest Amount: " + loanDetails.getLoanInterestAmt()};
        c_2.a principalRow = new c_2.a(this.getApplicationContext());
        for (String aPrincipal : principal) {
            d_2 textView = new d_2(this.getApplicationContext(), d_2.a.P);
            textView.j(aPrincipal);
            principalRow.i(textView);
        }
        pdfSection.a(principalRow);

        //Payback info
        d_2 pdfTextViewPayBack = new d_2(this.getApplicationContext(), d_2.a.H3);
        pdfTextViewPayBack.j("\nPayback Details");
        pdfSection.a(pdfTextViewPayBack);

        d.e.a.f.d.c_2 pdfDividerPayBack = new d.e.a.f.d.c_2(this.getApplicationContext());
        pdfDividerPayBack.g(Color.BLACK);
        pdfSection.a(pdfDividerPayBack);

        String[] payBack = {"Amount: " + loanDetails.getRecoveryAmt(),
                loanDetails.getRecoveryType() + " EMI: " + loanDetails.getEmiAmount(),
                "EMI Started: " + loanDetails.getEmiStartDate()};
        c_2.a payBackRow = new c_2.a(this.getApplicationContext());
        for (String aPayBack : payBack) {
            d_2 textView = new d_2(this.getApplicationContext(), d_2.a.P);
            textView.j(aPayBack);
            payBackRow.i(textView);
        }
        pdfSection.a(payBackRow);

        //Recovery Info
        d_2 pdfTextViewRecovery = new d_2(this.getApplicationContext(), d_2.a.H3);
        pdfTextViewRecovery.j("\nRecovery Details");
        pdfSection.a(pdfTextViewRecovery);

        d.e.a.f.d.c_2 pdfDividerRecovery = new d.e.a.f.d.c_2(this.getApplicationContext());
        pdfDividerRecovery.g(Color.BLACK);
        pdfSection.a(pdfDividerRecovery);

        String[] recovery = {"Recovered: " + loanDetails.getRecoveredAmt(),
                "Pending: " + loanDetails.getPendingAmt(),
                "Bad Debt: " + loanDetails.getBadDebtAmt()};
        c_2.a recoveryRow = new c_2.a(this.getApplicationContext());
        for (String aRecovery : recovery) {
            d_2 textView = new d_2(this.getApplicationContext(), d_2.a.P);
            textView.j(aRecovery);
            recoveryRow.i(textView);
        }
        pdfSection.a(recoveryRow);

        //EMI Info
        d_2 pdfTextViewBorrowerInfo = new d_2(this.getApplicationContext(), d_2.a.H3);
        pdfTextViewBorrowerInfo.j("\nEMI Details");
        pdfSection.a(pdfTextViewBorrowerInfo);

        d.e.a.f.d.c_2 pdfDividerBorrowerInfo = new d.e.a.f.d.c_2(this.getApplicationContext());
        pdfDividerBorrowerInfo.g(Color.BLACK);
        pdfSection.a(pdfDividerBorrowerInfo);

        //EMI Details rows
        String[] column = {"Emi_id", "EMI", "Due_Date", "Status", "Paid_Dt", "Paid_By"};

        // Header rows
        c_2.a tableHeading = new c_2.a(this.getApplicationContext());
        for (String aColumn : column) {
            d_2 textView = new d_2(this.getApplicationContext(), d_2.a.P);
            textView.j(aColumn);
            tableHeading.i(textView);
        }

        c_2 pdfTableView = new c_2(this.getApplicationContext(), tableHeading, new c_2.a(this.getApplicationContext()));

        for (EmiDetails emi : emiDetails) {
            c_2.a valueRow = new c_2.a(this.getApplicationContext());

            // Only the collection date and mode go through safeString; the other fields use
            // String.valueOf, which prints "null" for a null value.
            String[] values = {
                    String.valueOf(emi.getEmiId()),
                    String.valueOf(emi.getTotalEmi()),
                    String.valueOf(emi.getDueDate()),
                    AppUtils.helpers.paidStatus(emi.isPaid()),
                    AppUtils.helpers.safeString(emi.getCollectionDate()),
                    AppUtils.helpers.safeString(emi.getCollectionMode())
            };
            @SuppressWarnings("UnusedDeclaration") double INTEREST = emi.getInterestAmt().doubleValue();
            @SuppressWarnings("UnusedDeclaration") double PRINCIPAL = emi.getPrincipalAmt().doubleValue();
            @SuppressWarnings("UnusedDeclaration") double ALL = emi.getTotalEmi().doubleValue();

            for (String value : values) {
                d_2 textView = new d_2(this.getApplicationContext(), d_2.a.P);
                textView.j(value);
                valueRow.i(textView);
            }

            pdfTableView.g(valueRow);
        }

        //Divider w/ color
        d.e.a.f.d.c_2 pdfDivider = new d.e.a.f.d.c_2(this.getApplicationContext());
        pdfDivider.g(Color.BLACK);
        pdfTableView.h(pdfDivider);

        pdfSection.a(pdfTableView);

        //Generated Info
        d_2 pdfTextViewC = new d_2(this.getApplicationContext(), d_2.a.H2);
        pdfSection.a(pdfTextViewC);

        d_2 pdfTextView = new d_2(this.getApplicationContext(), d_2.a.P);
        Spanned st_span = Html.fromHtml("Generated from <a href='https://www.appvendor.example'>WasooliPro</a>");

        pdfTextView.c().setText(st_span);
        pdfTextView.c().setGravity(Gravity.CENTER_HORIZONTAL);

        pdfSection.a(pdfTextView);
        return pdfSection;
    }

    @Override
    protected b_2 b0(int index) {
        b_2 pdfPage = new b_2(this.getApplicationContext());

        d_2 pdfTextViewPage = new d_2(this.getApplicationContext(), d_2.a.SMALL);
        // index is shifted by one, so index 0 prints "~ 1 ~". The default locale also decides
        // which digits %d prints.
        String pagenum = String.format(Locale.getDefault(), "~ %d ~", index + 1);
        pdfTextViewPage.j("Loan Statement " + pagenum + " Generated ~ " + AppUtils.helpers.currentDateTime() + " ~");

        // -1 equals MATCH_PARENT, so the footer spans the full width.
        pdfTextViewPage.h(new LinearLayout.LayoutParams(-1, ViewGroup.LayoutParams.MATCH_PARENT));
        pdfTextViewPage.c().setGravity(Gravity.CENTER_HORIZONTAL);

        pdfPage.i(pdfTextViewPage);

        d.e.a.f.d.a ll1 = new d.e.a.f.d.a(this.getApplicationContext());

        d_2 pdfTextView = new d_2(this.getApplicationContext(), d_2.a.HEADER);

        //Bold font with dark gray foreground color
        SpannableString str = new SpannableString(String.valueOf(loanDetails.getBorrowerName()));
        str.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        pdfTextView.i(str);
        // Zero width with weight 1 lets the name take whatever width a LinearLayout parent has
        // left after the fixed-size icon.
        pdfTextView.h(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        pdfTextView.c().setGravity(Gravity.CENTER_VERTICAL);
        pdfTextView.c().setTypeface(pdfTextView.c().getTypeface(), Typeface.BOLD);

        ll1.g(pdfTextView);

        d.e.a.f.d.b_2 pdfIconWasooli = new d.e.a.f.d.b_2(this.getApplicationContext());
        // Layout parameters are in pixels: a 60 by 60 icon with weight 0, so it never grows.
        LinearLayout.LayoutParams layparam = new LinearLayout.LayoutParams(60, 60, 0F);
        pdfIconWasooli.i(ImageView.ScaleType.CENTER_INSIDE);
        pdfIconWasooli.h(R.drawable.wasooli_new_logo);

        // A 10-pixel right margin keeps the icon off the page edge.
        layparam.setMargins(0, 0, 10, 0);
        pdfIconWasooli.j(layparam);
        ll1.g(pdfIconWasooli);

        pdfPage.i(ll1);

        d.e.a.f.d.c_2 pdfDivider = new d.e.a.f.d.c_2(this.getApplicationContext());
        pdfDivider.g(Color.BLACK);
        pdfPage.i(pdfDivider);

        return pdfPage;
    }

    @Override
    protected void c0(File pdfFile) {
    }

    @Override
    @SuppressWarnings({"MismatchedReadAndWriteOfArray", "unchecked"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each extra is required; if "EMI", "Loan" or "cCode" is missing, requireNonNull throws
        // NullPointerException and onCreate stops here.
        this.emiDetails = Objects.requireNonNull(getIntent().getParcelableArrayListExtra("EMI"));
        this.loanDetails = Objects.requireNonNull(getIntent().getParcelableExtra("Loan"));
        this.currancyCode = Objects.requireNonNull(getIntent().getStringExtra("cCode"));

        //Sort emi based on ID
        Collections.sort(this.emiDetails, new EmiIdComparator<>());

        // These checks run only when there is at least one EMI; with an empty list, a null
        // borrower id or loan id passes.
        if (!this.emiDetails.isEmpty()) {
            Objects.requireNonNull(loanDetails.getBorrowerId());
            Objects.requireNonNull(loanDetails.getBorrowerName());
            Objects.requireNonNull(loanDetails.getLoanId());
        }

        // Borrower name is checked here whether or not the list is empty. A null loan id is not
        // checked, and concatenation writes it as "null", e.g. "<name>_null".
        final String reportName = String.valueOf(AppUtils.helpers.toFileName(Objects.requireNonNull(loanDetails.getBorrowerName())) + '_' + loanDetails.getLoanId());

        if (this.H() != null) {
            this.H().l();
        }

        Y(String.valueOf(reportName), new d.e.a.e.b_2.c_2() {
            @Override
            public void a(File savedPDFFile) {
                // The saved file is moved to the path given by getReportFile for the same name,
                // and openReport receives only that name.
                savedPDFFile.renameTo(AppUtils.helpers.getReportFile(LoanDetailsReport.this, reportName));
                LoanDetailsReport.this.finish();

                AppUtils.helpers.openReport(LoanDetailsReport.this, reportName);
            }

            @Override
            public void b(Exception exception) {
                // On failure only a toast is shown and the activity stays open.
                Toast.makeText(LoanDetailsReport.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
