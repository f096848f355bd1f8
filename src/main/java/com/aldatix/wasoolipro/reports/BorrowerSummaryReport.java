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
    protected PDFBody getBodyViews() {
        PDFBody section = new PDFBody();
        PDFTextView pdfText;
        // These three values come from required intent extras, so none of them is ever printed as
        // "null".
        String[] parameters = new String[]{
                "Start Date: " + startDt,
                "End Date: " + endDt,
                "Currency: " + curCode};

        PDFTableView.PDFTableRowView row2 = new PDFTableView.PDFTableRowView(getApplicationContext());
        for (String s : parameters) {
            PDFTextView tx = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            tx.setText(s);
            row2.addToRow(tx);
        }
        section.addView(row2);

        // Borrower blocks follow brList order, which onCreate has already sorted by creation date
        // and then by name.
        for (BorrowerDetails bd: brList ) {

            // The leading newline puts a blank line above each borrower heading.
            pdfText = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2);
            pdfText.setText("\n" + bd.getBorrowerName() + " - " +
                    AppUtils.Companion.convertDateFormat(bd.getCreatedOn()));

            section.addView(pdfText);
            PDFLineSeparatorView d2 = new PDFLineSeparatorView(getApplicationContext());
            d2.setBackgroundColor(Color.BLACK);
            section.addView(d2);
            String[] para1 = new String[]{
                    "Phone: " + AppUtils.Companion.nullToEmpty(bd.getBorrowerContactNo()),
                    "Email: " + AppUtils.Companion.nullToEmpty(bd.getBorrowerEmailId())
            };
            PDFTableView.PDFTableRowView r = new PDFTableView.PDFTableRowView(getApplicationContext());
            for (String s : para1) {
                pdfText = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                pdfText.setText(s);
                r.addToRow(pdfText);
            }
            section.addView(r);
            String[] para2 = new String[]{"Address: " + AppUtils.Companion.nullToEmpty(bd.getBorrowerAddress()),
                    "PinCode: " + AppUtils.Companion.nullToEmpty(bd.getBorrowerPinCode())};
            PDFTableView.PDFTableRowView r1 = new PDFTableView.PDFTableRowView(getApplicationContext());
            for (String s : para2) {
                pdfText = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                pdfText.setText(s);
                r1.addToRow(pdfText);
            }
            section.addView(r1);
            pdfText = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
            pdfText.setText("KYC Details");
            section.addView(pdfText);
            PDFLineSeparatorView d1 = new PDFLineSeparatorView(getApplicationContext());
            d1.setBackgroundColor(Color.BLACK);
            section.addView(d1);
            // Unlike the other fields, the KYC status is not passed through nullToEmpty, so a null
            // status prints as "null".
            para1 = new String[]{
                    "Status: " + bd.getBorrowerKycStatus(),
                    "Date: " + AppUtils.Companion.nullToEmpty(bd.getBorrowerKycDate())};
            r = new PDFTableView.PDFTableRowView(getApplicationContext());
            for (String s : para1) {
                pdfText = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                pdfText.setText(s);
                r.addToRow(pdfText);
            }
            section.addView(r);
            para2 = new String[]{
                    "Document Name: " + AppUtils.Companion.nullToEmpty(bd.getBorrowerKycDocNm()),
                    "Document Id: " + AppUtils.Companion.nullToEmpty(bd.getBorrowerKycDocID())
            };
            r1 = new PDFTableView.PDFTableRowView(getApplicationContext());
            for (String s : para2) {
                pdfText = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                pdfText.setText(s);
                r1.addToRow(pdfText);
            }
            section.addView(r1);

            // add the Loan amount table
            pdfText = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
            pdfText.setText("Loan Summary");
            section.addView(pdfText);
            PDFLineSeparatorView d3 = new PDFLineSeparatorView(getApplicationContext());
            d3.setBackgroundColor(Color.BLACK);
            section.addView(d3);

            // This block shows Pending before Bad Debt, while the overall table puts BadDebt
            // before Pending.
            String[] para3 = new String[]{
                    "Given: " + bd.getLoanAmt(),
                    "Interest: " + bd.getInterestAmt(),
                    "Payback: " + bd.getRecoveryAmt()
            };
            PDFTableView.PDFTableRowView row1 = new PDFTableView.PDFTableRowView(getApplicationContext());
            for (String s : para3) {
                PDFTextView tx = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);;
                tx.setText(s);
                row1.addToRow(tx);
            }
            section.addView(row1);
            String[] para4 = new String[]{
                    "Recovered: " + bd.getRecoveredAmt(),
                    "Pending: " + bd.getRemainingAmt(),
                    "Bad Debt: " + bd.getBadDebtAmt()
            };
            PDFTableView.PDFTableRowView row2a = new PDFTableView.PDFTableRowView(getApplicationContext());
            for (String s : para4) {
                PDFTextView tx = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);;
                tx.setText(s);
                row2a.addToRow(tx);
            }
            section.addView(row2a);
            PDFLineSeparatorView d4 = new PDFLineSeparatorView(getApplicationContext());
            d4.setBackgroundColor(Color.BLACK);
            section.addView(d4);

        }

        // Add overall loan summary ================================================================================================
        pdfText = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        pdfText.setText("\nOverall Loan Summary (" + brList.size() + ')');
        section.addView(pdfText);
        PDFLineSeparatorView d5 = new PDFLineSeparatorView(getApplicationContext());
        d5.setBackgroundColor(Color.BLACK);
        section.addView(d5);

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
        PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(getApplicationContext());
        PDFTextView pdfTextView;
        for (String r : rows) {
            pdfText = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            pdfText.setText(r);
            row.addToRow(pdfText);
        }
        // The header row goes in through the constructor. Data rows are appended afterwards in
        // list order.
        PDFTableView pdfTable = new PDFTableView(getApplicationContext(), row, new PDFTableView.PDFTableRowView(getApplicationContext()));

        // Totals are summed in the same loop that writes each row, so they always cover exactly
        // the rows shown.
        double loan_amt_ttl = 0;
        double interest_ttl = 0;
        double payback_ttl = 0;
        double recovered_ttl = 0;
        double baddebt_ttl = 0;
        double pending_ttl = 0;
        for (BorrowerDetails bd : brList) {
            row = new PDFTableView.PDFTableRowView(getApplicationContext());
            // A null borrower name throws here and stops the report, even though the blocks above
            // printed it freely.
            String[] values = new String[]{AppUtils.Companion.getFirstName(Objects.requireNonNull(bd.getBorrowerName())),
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
                pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                pdfTextView.setText(s);
                row.addToRow(pdfTextView);

            }
            pdfTable.addRow(row);

        }
        // add total row at end of table
        PDFLineSeparatorView d6 = new PDFLineSeparatorView(getApplicationContext());
        // This divider and the one after the total row frame the totals. Moving either one shifts
        // where the lines fall.
        d6.setBackgroundColor(Color.BLACK);
        pdfTable.addSeparatorRow(d6);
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
        row = new PDFTableView.PDFTableRowView(getApplicationContext());
        for (String s : ttl) {
            pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            pdfTextView.setText(s);
            row.addToRow(pdfTextView);

        }
        pdfTable.addRow(row);
        PDFLineSeparatorView d7 = new PDFLineSeparatorView(getApplicationContext());
        d7.setBackgroundColor(Color.BLACK);
        pdfTable.addSeparatorRow(d7);

        section.addView(pdfTable);
        // This empty heading only adds space between the table and the closing text.
        pdfText = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2);
        section.addView(pdfText);

        //Add powered by text at last of document
        PDFTextView pdfIconLicenseView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
        Spanned result;
        String licenseText = "Generated from <a href='https://www.lendingtools.example'>WasooliPro</a>";
        result = Html.fromHtml(licenseText);
        pdfIconLicenseView.getView().setText(result);
        pdfIconLicenseView.getView().setGravity(Gravity.CENTER_HORIZONTAL);
        section.addView(pdfIconLicenseView);
        return section;

    }
    /**
     * Builds the footer, header and divider for each page. The timestamp is read per page, so
     * pages can differ by a tick.
     */
    @Override
    protected PDFHeaderView getHeaderView(int pageNumber) {
        PDFHeaderView pdfPage = new PDFHeaderView(getApplicationContext());
        PDFTextView pdfTextViewPage = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.SMALL);
        // The page number arrives zero-based, so the first page shows "~ 1 ~".
        String pageString = String.format(Locale.getDefault(), "~ %d ~", pageNumber + 1);
        String footerFormat = "Borrower Summary report " + pageString + " Generated ~ " +
                AppUtils.Companion.getCurrentTimestamp() + " ~";
        pdfTextViewPage.setText(footerFormat);

        pdfTextViewPage.setLayout(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));
        pdfTextViewPage.getView().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfPage.addView(pdfTextViewPage);
        // Add our header view

        PDFHorizontalView horizontalLayout = new PDFHorizontalView(getApplicationContext());
        PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.HEADER);
        SpannableString ss1 = new SpannableString("Borrower Summary");
        ss1.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pdfTextView.setText(ss1);
        // Zero width with weight 1 lets the title take all the width the fixed 60x60 logo leaves.
        pdfTextView.setLayout(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        pdfTextView.getView().setGravity(Gravity.CENTER_VERTICAL);
        pdfTextView.getView().setTypeface(pdfTextView.getView().getTypeface(), Typeface.BOLD);

        horizontalLayout.addView(pdfTextView);
        PDFImageView id = new PDFImageView(getApplicationContext());
        // Weight 0 keeps the logo at its fixed size, and the 10 right margin keeps it off the page
        // edge.
        LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(60, 60, 0);
        id.setImageScale(ImageView.ScaleType.CENTER_INSIDE);
        id.setImageResource(R.drawable.wasooli_new_logo);
        ip.setMargins(0, 0, 10, 0);
        id.setLayout(ip);
        horizontalLayout.addView(id);
        pdfPage.addView(horizontalLayout);

        // Add divider
        PDFLineSeparatorView hrDivider = new PDFLineSeparatorView(getApplicationContext());
        hrDivider.setBackgroundColor(Color.BLACK);
        pdfPage.addView(hrDivider);
        return pdfPage;
    }

    @Override
    protected void onNextClicked(File file) {
        // not used.
    }
    /**
     * All extras are read, and the list sorted, before createPDF runs, because the report builders
     * read these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        brList = getIntent().getParcelableArrayListExtra("DATA");
        // A missing "DATA" extra fails here instead of producing an empty report.
        Objects.requireNonNull(brList);
        today = AppUtils.Companion.convertDateFormat(AppUtils.Companion.getCurrentTimestamp());

        curCode = Objects.requireNonNull(getIntent().getStringExtra("cCode"));
        startDt = Objects.requireNonNull(getIntent().getStringExtra("SDT"));
        endDt = Objects.requireNonNull(getIntent().getStringExtra("EDT"));

        // Month abbreviations follow the device locale, so the dates from convertDateFormat must
        // use that same locale or the sort throws.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        // Sort the arraylist by created on date, then by borrower name
        CollectionsKt.sortWith(brList, ComparisonsKt.compareBy(new CreatedOnSelector(simpleDateFormat), BorrowerNameSelector.nameSelector));

        // Create the file name and start the PDF Process ======================================================
        final String fileName = "BorrowerSummary_AsOf_" + today;

        if (this.getSupportActionBar() != null) {
            Objects.requireNonNull(this.getSupportActionBar()).hide();
        }

        // The file name depends only on today's date, so reports made on the same day get the same
        // name.
        createPDF(fileName, new PDFUtil.PDFUtilListener() {
            @Override
            public void pdfGenerationSuccess(File savedPDFFile) {
                //On PDF save success, rename the file to custom filename and share it
                // A report that could not be moved into place is not shared
                if (!savedPDFFile.renameTo(AppUtils.Companion.getReportFile(BorrowerSummaryReport.this, fileName))) {
                    pdfGenerationFailure(null);
                    return;
                }
                // The activity finishes before sharing starts, and sharing uses this activity as
                // its context.
                finish();
                AppUtils.Companion.shareReportPdf(BorrowerSummaryReport.this, fileName);
            }

            @Override
            public void pdfGenerationFailure(Exception exception) {
                Toast.makeText(BorrowerSummaryReport.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
