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
    private ArrayList<EmiDetails> emiDetails;
    private LoanDetails loanDetails;
    private String currancyCode;

    @Override
    @SuppressWarnings("ConstantConditions")
    protected PDFBody getBodyViews() {
        PDFBody pdfSection = new PDFBody();

        //Contact and currency code
        String[] cur = {"Contact: " + loanDetails.getBorrowerPhone(), "Currency: " + currancyCode};
        PDFTableView.PDFTableRowView loanCurrancy = new PDFTableView.PDFTableRowView(this.getApplicationContext());
        for (String aCur : cur) {
            PDFTextView pdfTextView = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
            pdfTextView.setText(aCur);
            loanCurrancy.addToRow(pdfTextView);
        }
        pdfSection.addView(loanCurrancy);


        //Loan Details
        PDFTextView pdfTextViewLoanDetails = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        pdfTextViewLoanDetails.setText("\nLoan Details - " + loanDetails.getLoanStatus());
        pdfSection.addView(pdfTextViewLoanDetails);

        PDFLineSeparatorView pdfDividerDetails = new PDFLineSeparatorView(this.getApplicationContext());
        pdfDividerDetails.setBackgroundColor(Color.BLACK);
        pdfSection.addView(pdfDividerDetails);

        //Add Loan row
        String[] loan = {"Id: " + loanDetails.getLoanId(), "Purpose: " + loanDetails.getLoanPurpose(), "Tenure (Months): " + loanDetails.getLoanTenureMonth()};
        PDFTableView.PDFTableRowView loanRow = new PDFTableView.PDFTableRowView(this.getApplicationContext());
        for (String aLoan : loan) {
            PDFTextView textView = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            textView.setText(aLoan);
            loanRow.addToRow(textView);
        }
        pdfSection.addView(loanRow);

        //Add date Row
        String[] loanDate = {"Started: " + loanDetails.getLoanStartDate(),
                "Ending: " + loanDetails.getEmiEndDate(),
                "Ended: " + AppUtils.Companion.nullToEmpty(loanDetails.getLoanEndDate())};
        PDFTableView.PDFTableRowView loanDateRow = new PDFTableView.PDFTableRowView(this.getApplicationContext());
        for (String aLoanDateRow : loanDate) {
            PDFTextView textView = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            textView.setText(aLoanDateRow);
            loanDateRow.addToRow(textView);
        }
        pdfSection.addView(loanDateRow);

        //Add Principal row
        PDFTextView pdfTextViewPRINCIPAL = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        pdfTextViewPRINCIPAL.setText("\nPrincipal Details");
        pdfSection.addView(pdfTextViewPRINCIPAL);

        PDFLineSeparatorView pdfDividerPrincipal = new PDFLineSeparatorView(this.getApplicationContext());
        pdfDividerPrincipal.setBackgroundColor(Color.BLACK);
        pdfSection.addView(pdfDividerPrincipal);

        // Rate and compounding share one cell, e.g. 12 and "Monthly" give "Interest: 12% Monthly".
        String[] principal = {"Amount: " + loanDetails.getLoanAmount(),
                "Interest: " + loanDetails.getLoanInterestPer() + "% " + loanDetails.getInterestCompound(),
                "Interest Amount: " + loanDetails.getLoanInterestAmt()};
        PDFTableView.PDFTableRowView principalRow = new PDFTableView.PDFTableRowView(this.getApplicationContext());
        for (String aPrincipal : principal) {
            PDFTextView textView = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            textView.setText(aPrincipal);
            principalRow.addToRow(textView);
        }
        pdfSection.addView(principalRow);

        //Payback info
        PDFTextView pdfTextViewPayBack = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        pdfTextViewPayBack.setText("\nPayback Details");
        pdfSection.addView(pdfTextViewPayBack);

        PDFLineSeparatorView pdfDividerPayBack = new PDFLineSeparatorView(this.getApplicationContext());
        pdfDividerPayBack.setBackgroundColor(Color.BLACK);
        pdfSection.addView(pdfDividerPayBack);

        String[] payBack = {"Amount: " + loanDetails.getRecoveryAmt(),
                loanDetails.getRecoveryType() + " EMI: " + loanDetails.getEmiAmount(),
                "EMI Started: " + loanDetails.getEmiStartDate()};
        PDFTableView.PDFTableRowView payBackRow = new PDFTableView.PDFTableRowView(this.getApplicationContext());
        for (String aPayBack : payBack) {
            PDFTextView textView = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            textView.setText(aPayBack);
            payBackRow.addToRow(textView);
        }
        pdfSection.addView(payBackRow);

        //Recovery Info
        PDFTextView pdfTextViewRecovery = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        pdfTextViewRecovery.setText("\nRecovery Details");
        pdfSection.addView(pdfTextViewRecovery);

        PDFLineSeparatorView pdfDividerRecovery = new PDFLineSeparatorView(this.getApplicationContext());
        pdfDividerRecovery.setBackgroundColor(Color.BLACK);
        pdfSection.addView(pdfDividerRecovery);

        String[] recovery = {"Recovered: " + loanDetails.getRecoveredAmt(),
                "Pending: " + loanDetails.getPendingAmt(),
                "Bad Debt: " + loanDetails.getBadDebtAmt()};
        PDFTableView.PDFTableRowView recoveryRow = new PDFTableView.PDFTableRowView(this.getApplicationContext());
        for (String aRecovery : recovery) {
            PDFTextView textView = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            textView.setText(aRecovery);
            recoveryRow.addToRow(textView);
        }
        pdfSection.addView(recoveryRow);

        //EMI Info
        PDFTextView pdfTextViewBorrowerInfo = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        pdfTextViewBorrowerInfo.setText("\nEMI Details");
        pdfSection.addView(pdfTextViewBorrowerInfo);

        PDFLineSeparatorView pdfDividerBorrowerInfo = new PDFLineSeparatorView(this.getApplicationContext());
        pdfDividerBorrowerInfo.setBackgroundColor(Color.BLACK);
        pdfSection.addView(pdfDividerBorrowerInfo);

        //EMI Details rows
        String[] column = {"Emi_id", "EMI", "Due_Date", "Status", "Paid_Dt", "Paid_By"};

        // Header rows
        PDFTableView.PDFTableRowView tableHeading = new PDFTableView.PDFTableRowView(this.getApplicationContext());
        for (String aColumn : column) {
            PDFTextView textView = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            textView.setText(aColumn);
            tableHeading.addToRow(textView);
        }

        PDFTableView pdfTableView = new PDFTableView(this.getApplicationContext(), tableHeading, new PDFTableView.PDFTableRowView(this.getApplicationContext()));

        for (EmiDetails emi : emiDetails) {
            PDFTableView.PDFTableRowView valueRow = new PDFTableView.PDFTableRowView(this.getApplicationContext());

            // Only the collection date and mode go through safeString; the other fields use
            // String.valueOf, which prints "null" for a null value.
            String[] values = {
                    String.valueOf(emi.getEmiId()),
                    String.valueOf(emi.getTotalEmi()),
                    String.valueOf(emi.getDueDate()),
                    AppUtils.Companion.getPaidStatus(emi.isPaid()),
                    AppUtils.Companion.nullToEmpty(emi.getCollectionDate()),
                    AppUtils.Companion.nullToEmpty(emi.getCollectionMode())
            };
            @SuppressWarnings("UnusedDeclaration") double INTEREST = emi.getInterestAmt().doubleValue();
            @SuppressWarnings("UnusedDeclaration") double PRINCIPAL = emi.getPrincipalAmt().doubleValue();
            @SuppressWarnings("UnusedDeclaration") double ALL = emi.getTotalEmi().doubleValue();

            for (String value : values) {
                PDFTextView textView = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                textView.setText(value);
                valueRow.addToRow(textView);
            }

            pdfTableView.addRow(valueRow);
        }

        //Divider w/ color
        PDFLineSeparatorView pdfDivider = new PDFLineSeparatorView(this.getApplicationContext());
        pdfDivider.setBackgroundColor(Color.BLACK);
        pdfTableView.addSeparatorRow(pdfDivider);

        pdfSection.addView(pdfTableView);

        //Generated Info
        PDFTextView pdfTextViewC = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2);
        pdfSection.addView(pdfTextViewC);

        PDFTextView pdfTextView = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
        Spanned st_span = Html.fromHtml("Generated from <a href='https://www.appvendor.example'>WasooliPro</a>");

        pdfTextView.getView().setText(st_span);
        pdfTextView.getView().setGravity(Gravity.CENTER_HORIZONTAL);

        pdfSection.addView(pdfTextView);
        return pdfSection;
    }

    @Override
    protected PDFHeaderView getHeaderView(int index) {
        PDFHeaderView pdfPage = new PDFHeaderView(this.getApplicationContext());

        PDFTextView pdfTextViewPage = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.SMALL);
        // index is shifted by one, so index 0 prints "~ 1 ~". The default locale also decides
        // which digits %d prints.
        String pagenum = String.format(Locale.getDefault(), "~ %d ~", index + 1);
        pdfTextViewPage.setText("Loan Statement " + pagenum + " Generated ~ " + AppUtils.Companion.getCurrentTimestamp() + " ~");

        // -1 equals MATCH_PARENT, so the footer spans the full width.
        pdfTextViewPage.setLayout(new LinearLayout.LayoutParams(-1, ViewGroup.LayoutParams.MATCH_PARENT));
        pdfTextViewPage.getView().setGravity(Gravity.CENTER_HORIZONTAL);

        pdfPage.addView(pdfTextViewPage);

        PDFHorizontalView ll1 = new PDFHorizontalView(this.getApplicationContext());

        PDFTextView pdfTextView = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.HEADER);

        //Bold font with dark gray foreground color
        SpannableString str = new SpannableString(String.valueOf(loanDetails.getBorrowerName()));
        str.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        pdfTextView.setText(str);
        // Zero width with weight 1 lets the name take whatever width a LinearLayout parent has
        // left after the fixed-size icon.
        pdfTextView.setLayout(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        pdfTextView.getView().setGravity(Gravity.CENTER_VERTICAL);
        pdfTextView.getView().setTypeface(pdfTextView.getView().getTypeface(), Typeface.BOLD);

        ll1.addView(pdfTextView);

        PDFImageView pdfIconWasooli = new PDFImageView(this.getApplicationContext());
        // Layout parameters are in pixels: a 60 by 60 icon with weight 0, so it never grows.
        LinearLayout.LayoutParams layparam = new LinearLayout.LayoutParams(60, 60, 0F);
        pdfIconWasooli.setImageScale(ImageView.ScaleType.CENTER_INSIDE);
        pdfIconWasooli.setImageResource(R.drawable.wasooli_new_logo);

        // A 10-pixel right margin keeps the icon off the page edge.
        layparam.setMargins(0, 0, 10, 0);
        pdfIconWasooli.setLayout(layparam);
        ll1.addView(pdfIconWasooli);

        pdfPage.addView(ll1);

        PDFLineSeparatorView pdfDivider = new PDFLineSeparatorView(this.getApplicationContext());
        pdfDivider.setBackgroundColor(Color.BLACK);
        pdfPage.addView(pdfDivider);

        return pdfPage;
    }

    @Override
    protected void onNextClicked(File pdfFile) {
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
        final String reportName = String.valueOf(AppUtils.Companion.getFirstName(Objects.requireNonNull(loanDetails.getBorrowerName())) + '_' + loanDetails.getLoanId());

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }

        createPDF(String.valueOf(reportName), new PDFUtil.PDFUtilListener() {
            @Override
            public void pdfGenerationSuccess(File savedPDFFile) {
                // The saved file is moved to the path given by getReportFile for the same name,
                // and shareReportPdf receives only that name.
                // A report that could not be moved into place is not shared
                if (!savedPDFFile.renameTo(AppUtils.Companion.getReportFile(LoanDetailsReport.this, reportName))) {
                    pdfGenerationFailure(null);
                    return;
                }
                LoanDetailsReport.this.finish();

                AppUtils.Companion.shareReportPdf(LoanDetailsReport.this, reportName);
            }

            @Override
            public void pdfGenerationFailure(Exception exception) {
                // On failure only a toast is shown and the activity stays open.
                Toast.makeText(LoanDetailsReport.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
