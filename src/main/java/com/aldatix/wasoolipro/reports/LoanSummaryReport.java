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
    protected PDFHeaderView getHeaderView(final int position) {
        PDFHeaderView pdfPageHeaderFooter = new PDFHeaderView(getApplicationContext());
        PDFTextView pdfTextViewPage = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.SMALL);

        String page = String.format(Locale.getDefault(), "~ %d ~", (position + 1));
        pdfTextViewPage.setText("Loan Summary Report " + page + " Generated ~ " + AppUtils.Companion.getCurrentTimestamp() + " ~");
        LinearLayout.LayoutParams layoutParamss = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                0
        );
        pdfTextViewPage.setLayout(layoutParamss);
        pdfTextViewPage.getView().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfPageHeaderFooter.addView(pdfTextViewPage);


        PDFHorizontalView pdfHorizontalLayout = new PDFHorizontalView(getApplicationContext());
        PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.HEADER);
        // Counts the whole list, so every page shows the same total, e.g. "Loan Summary (4)".
        String lont_htext = "Loan Summary (" + loanDetailsArr.size() + ")";

        SpannableString ssBuilder = new SpannableString(lont_htext);
        ForegroundColorSpan titleColor = new ForegroundColorSpan(Color.DKGRAY);
        ssBuilder.setSpan(titleColor, 0, ssBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        pdfTextView.setText(ssBuilder);
        // Zero width with weight 1 is the LinearLayout way of filling whatever width the fixed 60
        // by 60 logo leaves.
        layoutParamss = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1
        );


        pdfTextView.setLayout(layoutParamss);
        pdfTextView.getView().setGravity(Gravity.CENTER_VERTICAL);
        pdfTextView.getView().setTypeface(pdfTextView.getView().getTypeface(), Typeface.BOLD);

        pdfHorizontalLayout.addView(pdfTextView);

        // Add image
        PDFImageView image = new PDFImageView(getApplicationContext());
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(60, 60, 0f);

        image.setImageScale(ImageView.ScaleType.CENTER_INSIDE);
        image.setImageResource(R.drawable.wasooli_new_logo);

        layoutParams1.setMargins(0, 0, 10, 0);
        image.setLayout(layoutParams1);

        pdfHorizontalLayout.addView(image);

        pdfPageHeaderFooter.addView(pdfHorizontalLayout);

        PDFLineSeparatorView divider = new PDFLineSeparatorView(getApplicationContext());
        divider.setBackgroundColor(Color.BLACK);
        pdfPageHeaderFooter.addView(divider);

        return pdfPageHeaderFooter;
    }

    /**
     * Body order is: period row, one block per loan, the totals table, then the footer line. An
     * empty list still gives the period row and a table whose totals are all "0.00".
     */
    @Override
    protected PDFBody getBodyViews() {

        PDFBody pdfSection = new PDFBody();

        // Report period and currency
        PDFTableView.PDFTableRowView fyRow = new PDFTableView.PDFTableRowView(getApplicationContext());
        for (String fytext : new String[]{"Start Date: " + startDt, "End Date: " + endDt, "Currency: " + curCode}) {
            PDFTextView fyRowTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            fyRowTextView.setText(fytext);
            fyRow.addToRow(fyRowTextView);
        }
        pdfSection.addView(fyRow);

        // Loan details
        for (LoanDetails loanDetails : loanDetailsArr) {
            PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2);
            // The leading newline leaves a gap between one borrower block and the next.
            String stttext = "\n" + loanDetails.getBorrowerName();
            pdfTextView.setText(stttext);
            pdfSection.addView(pdfTextView);

            //divider
            PDFLineSeparatorView pdfDivider = new PDFLineSeparatorView(getApplicationContext());
            pdfDivider.setBackgroundColor(Color.BLACK);
            pdfSection.addView(pdfDivider);

            pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
            pdfTextView.setText("Status - " + loanDetails.getLoanStatus());
            pdfSection.addView(pdfTextView);

            //divider
            pdfDivider = new PDFLineSeparatorView(getApplicationContext());
            pdfDivider.setBackgroundColor(Color.BLACK);
            pdfSection.addView(pdfDivider);

            PDFTableView.PDFTableRowView nameRow = new PDFTableView.PDFTableRowView(getApplicationContext());
            for (String ntext : new String[]{"Id: " + loanDetails.getLoanId(), "Purpose: " + loanDetails.getLoanPurpose(), "Tenure (Months): " + loanDetails.getLoanTenureMonth()}) {
                PDFTextView nameRowTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                nameRowTextView.setText(ntext);
                nameRow.addToRow(nameRowTextView);
            }
            pdfSection.addView(nameRow);

            PDFTableView.PDFTableRowView dateRow = new PDFTableView.PDFTableRowView(getApplicationContext());
            for (String dtext : new String[]{"Started: " + loanDetails.getLoanStartDate(), "Ending: " + loanDetails.getEmiEndDate(), "Ended: " + loanDetails.getLoanEndDate()}) {
                PDFTextView dateRowTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                dateRowTextView.setText(dtext);
                dateRow.addToRow(dateRowTextView);
            }
            pdfSection.addView(dateRow);

            // principal details
            pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
            pdfTextView.setText("Principal Details");
            pdfSection.addView(pdfTextView);

            //divider
            pdfDivider = new PDFLineSeparatorView(getApplicationContext());
            pdfDivider.setBackgroundColor(Color.BLACK);
            pdfSection.addView(pdfDivider);

            PDFTableView.PDFTableRowView loanRow = new PDFTableView.PDFTableRowView(getApplicationContext());
            for (String ltext : new String[]{"Amount: " + loanDetails.getLoanAmount(), "Interest: " + loanDetails.getLoanInterestPer() + "% " + loanDetails.getInterestCompound(), "Interest Amount: " + loanDetails.getLoanInterestAmt()}) {
                PDFTextView loanRowTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                loanRowTextView.setText(ltext);
                loanRow.addToRow(loanRowTextView);
            }
            pdfSection.addView(loanRow);

            //pay details
            pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
            pdfTextView.setText("Payback Details");
            pdfSection.addView(pdfTextView);

            //divider
            pdfDivider = new PDFLineSeparatorView(getApplicationContext());
            pdfDivider.setBackgroundColor(Color.BLACK);
            pdfSection.addView(pdfDivider);

            PDFTableView.PDFTableRowView payRow = new PDFTableView.PDFTableRowView(getApplicationContext());
            for (String ptext : new String[]{"Amount: " + loanDetails.getRecoveryAmt(), loanDetails.getRecoveryType() + " EMI: " + loanDetails.getEmiAmount(), "EMI Started: " + loanDetails.getEmiStartDate()}) {
                PDFTextView payRowTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                payRowTextView.setText(ptext);
                payRow.addToRow(payRowTextView);
            }
            pdfSection.addView(payRow);

            //recovered details
            pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
            pdfTextView.setText("Recovery Details");
            pdfSection.addView(pdfTextView);

            //divider
            pdfDivider = new PDFLineSeparatorView(getApplicationContext());
            pdfDivider.setBackgroundColor(Color.BLACK);
            pdfSection.addView(pdfDivider);

            PDFTableView.PDFTableRowView pyRow = new PDFTableView.PDFTableRowView(getApplicationContext());
            for (String prtext : new String[]{"Recovered: " + loanDetails.getRecoveredAmt(), "Pending: " + loanDetails.getPendingAmt(), "Bad Debt: " + loanDetails.getBadDebtAmt()}) {
                PDFTextView payRowTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                payRowTextView.setText(prtext);
                pyRow.addToRow(payRowTextView);
            }
            pdfSection.addView(pyRow);

            //divider
            pdfDivider = new PDFLineSeparatorView(getApplicationContext());
            pdfDivider.setBackgroundColor(Color.BLACK);
            pdfSection.addView(pdfDivider);


        }//for (LoanDetails loanDetails : loanDetailsArr)
        // overall summary
        PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        String stttext = "\nOverall (" + loanDetailsArr.size() + ")";
        pdfTextView.setText(stttext);
        pdfSection.addView(pdfTextView);

        //divider
        PDFLineSeparatorView pdfDivider = new PDFLineSeparatorView(getApplicationContext());
        pdfDivider.setBackgroundColor(Color.BLACK);
        pdfSection.addView(pdfDivider);

        // head
        String[] headerRow = {"Borrower", "Loan", "Interest", "Payback", "Recovered", "BadDebt", "Pending"};
        PDFTableView.PDFTableRowView hRow = new PDFTableView.PDFTableRowView(getApplicationContext());
        for (String htext : headerRow) {
            PDFTextView rowTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            rowTextView.setText(htext);
            hRow.addToRow(rowTextView);
        }

        PDFTableView.PDFTableRowView vRow = new PDFTableView.PDFTableRowView(getApplicationContext());
        PDFTableView pdfTable = new PDFTableView(getApplicationContext(),
                hRow,     // Header Row
                vRow     // Value Row
        );

        // Values
        double overallLoan = 0, overallInt = 0, overallPay = 0, overallRec = 0, overallBD = 0, overallPen = 0;
        // Each loan adds one table row and feeds the six running totals, e.g. loan amounts 1000.5
        // and 499.5 give 1500.0.
        for (LoanDetails loanDetails : loanDetailsArr) {
            PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(getApplicationContext());

            // requireNonNull makes a loan without a borrower name throw and abort the whole
            // report. Per-loan figures go through String.valueOf, so 1500 shows as "1500.0" here
            // but as "1500.00" in the totals row.
            String[] vtexts = new String[]{AppUtils.Companion.getFirstName(Objects.requireNonNull(loanDetails.getBorrowerName())), String.valueOf(loanDetails.getLoanAmount()),
                    String.valueOf((loanDetails.getLoanInterestAmt())), String.valueOf((loanDetails.getRecoveryAmt())), String.valueOf((loanDetails.getRecoveredAmt())), String.valueOf((loanDetails.getBadDebtAmt())), String.valueOf((loanDetails.getPendingAmt()))};


            // Overall summary
            overallLoan += loanDetails.getLoanAmount();
            overallInt += loanDetails.getLoanInterestAmt();
            overallPay += loanDetails.getRecoveryAmt();
            overallRec += loanDetails.getRecoveredAmt();
            overallBD += loanDetails.getBadDebtAmt();
            overallPen += loanDetails.getPendingAmt();


            for (String vt : vtexts) {
                PDFTextView colTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                colTextView.setText(vt);
                row.addToRow(colTextView);
            }
            // Add row
            pdfTable.addRow(row);
        }

        //divider
        pdfDivider = new PDFLineSeparatorView(getApplicationContext());
        pdfDivider.setBackgroundColor(Color.BLACK);
        pdfTable.addSeparatorRow(pdfDivider);

        PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(getApplicationContext());
        // String.format without a Locale uses the device default, so 1500.0 may print as "1500.00"
        // or "1500,00".
        for (String ot : new String[]{"Total", String.format("%.2f", overallLoan), String.format("%.2f", overallInt),
                String.format("%.2f", overallPay), String.format("%.2f", overallRec),
                String.format("%.2f", overallBD), String.format("%.2f", overallPen)}) {
            PDFTextView colTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            colTextView.setText(ot);
            row.addToRow(colTextView);
        }
        pdfTable.addRow(row);

        //divider
        pdfDivider = new PDFLineSeparatorView(getApplicationContext());
        pdfDivider.setBackgroundColor(Color.BLACK);
        pdfTable.addSeparatorRow(pdfDivider);

        pdfSection.addView(pdfTable);

        // Footer
        pdfSection.addView(new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2));
        PDFTextView pdfIconLicenseView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
        Spanned licenseText = Html.fromHtml("Generated from <a href='https://www.appmaker.example'>WasooliPro</a>");
        pdfIconLicenseView.getView().setText(licenseText);
        pdfIconLicenseView.getView().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfSection.addView(pdfIconLicenseView);

        return pdfSection;

    }

    /**
     * Every extra goes through requireNonNull, so a missing "DATA", "cCode", "SDT" or "EDT" throws
     * and the activity fails to start. All fields the page builders read are set before createPDF.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loanDetailsArr = Objects.requireNonNull(getIntent().getParcelableArrayListExtra("DATA"));
        today = AppUtils.Companion.convertDateFormat(AppUtils.Companion.getCurrentTimestamp());
        curCode = Objects.requireNonNull(getIntent().getStringExtra("cCode"));
        startDt = Objects.requireNonNull(getIntent().getStringExtra("SDT"));
        endDt = Objects.requireNonNull(getIntent().getStringExtra("EDT"));

        // Start dates must match dd-MMM-yyyy, with month abbreviations in the device language. A
        // date that fails to parse throws out of the sort.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        // Sort by start date, then by loan id
        CollectionsKt.sortWith(loanDetailsArr, ComparisonsKt.compareBy(new StartDateKey(sdf), LoanIdKey.INSTANCE));
        // Create Pdf
        String filename = "LoanSummary_AsOf_" + today;

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        createPDF(filename, new PDFUtil.PDFUtilListener() {
            @Override
            public void pdfGenerationSuccess(File savedPDFFile) {
                // finish() only schedules the close, so the rename and share after it still run.
                finish();

                // A report that could not be moved into place is not shared
                if (!savedPDFFile.renameTo(AppUtils.Companion.getReportFile(LoanSummaryReport.this, filename))) {
                    pdfGenerationFailure(null);
                    return;
                }
                AppUtils.Companion.shareReportPdf(LoanSummaryReport.this, filename);
            }

            @Override
            public void pdfGenerationFailure(Exception exception) {
                // Nothing is shared. A failed PDF leaves the activity open and renames no file; a
                // failed move comes after finish().
                Toast.makeText(LoanSummaryReport.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onNextClicked(File file) {
    }

}
