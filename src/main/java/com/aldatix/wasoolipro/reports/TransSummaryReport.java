package com.aldatix.wasoolipro.reports;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.data.models.TransactionDetails;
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
 * Builds a PDF of the transactions in the "DATA" extra, in the order received, with per-column
 * totals. The saved file is then moved and shared in the same way as the overdue report.
 */
@SuppressWarnings("unchecked")
public final class TransSummaryReport extends PDFCreatorActivity {

    private ArrayList<TransactionDetails> transList;
    private String todayDate;
    private String startDate, endDate, currencyCode;

    @Override
    protected PDFBody getBodyViews() {
        PDFBody pdfSection = new PDFBody();

        PDFTableView.PDFTableRowView dateInfoRow = new PDFTableView.PDFTableRowView(getApplicationContext());
        String[] infoArr = {
                "Start Date: " + startDate,
                "End Date: " + endDate,
                "Currency: " + currencyCode
        };
        for (String info : infoArr) {
            PDFTextView infoText = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            infoText.setText(info);
            dateInfoRow.addToRow(infoText);
        }
        pdfSection.addView(dateInfoRow);

        PDFTextView headingTransaction = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        headingTransaction.setText("\nTransaction List (" + transList.size() + ')');
        pdfSection.addView(headingTransaction);

        PDFLineSeparatorView pdfDividerTop = new PDFLineSeparatorView(getApplicationContext());
        pdfDividerTop.setBackgroundColor(Color.BLACK);
        pdfSection.addView(pdfDividerTop);

        final String[] columnNames = {"Date", "Borrower", "Loan_Id", "Loan", "Recovery", "BadDebt"};

        // add a row for column names
        PDFTableView.PDFTableRowView columnHeaders = new PDFTableView.PDFTableRowView(getApplicationContext());
        for (String type : columnNames) {
            PDFTextView emiColumnName = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            emiColumnName.setText(type);
            columnHeaders.addToRow(emiColumnName);
        }

        PDFTableView.PDFTableRowView emptyRow = new PDFTableView.PDFTableRowView(getApplicationContext());
        PDFTableView transactions_table = new PDFTableView(getApplicationContext(), columnHeaders, emptyRow);

        double total_loan = 0, total_recovery = 0, total_baddebt = 0;
        for (TransactionDetails details : transList) {
            PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(getApplicationContext());
            // A transaction whose type is null, or neither "Loan" nor "Recovery", keeps this
            // single empty cell. Matching is case-sensitive. Such a row has one cell instead of
            // six and adds nothing to the totals.
            String[] values = {""};
            String transType = details.getTransType();
            if (transType != null) {
                switch (transType) {
                    case "Loan":
                        // Loan rows fill only the Loan column. A null amount throws and stops the
                        // report.
                        values = new String[]{
                                Objects.requireNonNull(details.getTransDt()),
                                AppUtils.Companion.getFirstName(Objects.requireNonNull(details.getBorrowerNm())),
                                String.valueOf(details.getLoanId()),
                                String.valueOf(details.getTransAmt()),
                                "",
                                ""
                        };
                        total_loan += Objects.requireNonNull(details.getTransAmt());
                        break;

                    case "Recovery":
                        // Recovery rows fill the Recovery and BadDebt columns. A null amount or
                        // null bad-debt amount throws.
                        values = new String[]{
                                Objects.requireNonNull(details.getTransDt()),
                                AppUtils.Companion.getFirstName(Objects.requireNonNull(details.getBorrowerNm())),
                                String.valueOf(details.getLoanId()),
                                "",
                                String.valueOf(details.getTransAmt()),
                                String.valueOf(details.getBadDebtAmt())
                        };
                        total_recovery += Objects.requireNonNull(details.getTransAmt());
                        total_baddebt += Objects.requireNonNull(details.getBadDebtAmt());
                        break;
                }
            }

            for (String value : values) {
                PDFTextView text = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                text.setText(value);
                row.addToRow(text);
            }
            transactions_table.addRow(row);
        }
        // add summary row
        PDFLineSeparatorView pdfDividerEnd = new PDFLineSeparatorView(getApplicationContext());
        pdfDividerEnd.setBackgroundColor(Color.BLACK);
        // This divider comes before the total row, setting it apart from the transaction rows.
        transactions_table.addSeparatorRow(pdfDividerEnd);

        // "Total" sits under Loan_Id. Each sum is shown to two decimals in the default locale,
        // e.g. 1234.5 becomes "1234.50", or "1234,50" where a comma is the decimal separator.
        String[] values = {"", "", "Total", String.format("%.2f", total_loan), String.format("%.2f", total_recovery),
                String.format("%.2f", total_baddebt)};
        PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(getApplicationContext());
        for (String value : values) {
            PDFTextView text = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            text.setText(value);
            row.addToRow(text);
        }
        transactions_table.addRow(row);

        // add the table to the document
        pdfSection.addView(transactions_table);

        // add a line divider at the end
        PDFLineSeparatorView pdfDividerEnd1 = new PDFLineSeparatorView(getApplicationContext());
        pdfDividerEnd1.setBackgroundColor(Color.BLACK);
        // This divider is attached after the table was added to the section. It goes on the same
        // table object, after the total row.
        transactions_table.addSeparatorRow(pdfDividerEnd1);

        PDFTextView pdfTextFooter = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2);
        pdfSection.addView(pdfTextFooter);

        PDFTextView pdfIconLicenseView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
        Spanned richText = Html.fromHtml("Generated from <a href='https://www.appmaker.example'>WasooliPro</a>");
        pdfIconLicenseView.getView().setText(richText);
        pdfIconLicenseView.getView().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfSection.addView(pdfIconLicenseView);

        return pdfSection;
    }

    @Override
    protected PDFHeaderView getHeaderView(int pageNo) {
        PDFHeaderView pdfPage = new PDFHeaderView(getApplicationContext());

        PDFTextView pdfTextViewPage = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.SMALL);
        // pageNo counts from 0 and is printed plus one. The timestamp is read again for every
        // page.
        pdfTextViewPage.setText("Transaction Report " + String.format(Locale.getDefault(), "~ %d ~", pageNo + 1)
                + " Generated ~ " + AppUtils.Companion.getCurrentTimestamp() + " ~");
        pdfTextViewPage.setLayout(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0));
        pdfTextViewPage.getView().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfPage.addView(pdfTextViewPage);

        PDFHorizontalView pdfHorizontalLayoutHeader = new PDFHorizontalView(getApplicationContext());
        PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.HEADER);

        SpannableString titleSpannable = new SpannableString("Transaction Summary");

        // Span with color
        titleSpannable.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, titleSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pdfTextView.setText(titleSpannable);

        // Zero width with weight 1 gives the title the space left beside the fixed 60x60 icon.
        pdfTextView.setLayout(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
        pdfTextView.getView().setGravity(Gravity.CENTER_VERTICAL);
        pdfTextView.getView().setTypeface(pdfTextView.getView().getTypeface(), Typeface.BOLD);
        pdfHorizontalLayoutHeader.addView(pdfTextView);

        PDFImageView pdfIconView = new PDFImageView(getApplicationContext());
        LinearLayout.LayoutParams pdfIconParams = new LinearLayout.LayoutParams(60, 60, 0);
        pdfIconView.setImageScale(ImageView.ScaleType.CENTER_INSIDE);
        pdfIconView.setImageResource(R.drawable.wasooli_new_logo);
        pdfIconParams.setMargins(0, 0, 10, 0);
        pdfIconView.setLayout(pdfIconParams);
        pdfHorizontalLayoutHeader.addView(pdfIconView);
        pdfPage.addView(pdfHorizontalLayoutHeader);

        PDFLineSeparatorView pdfDividerTop = new PDFLineSeparatorView(getApplicationContext());
        pdfDividerTop.setBackgroundColor(Color.BLACK);
        pdfPage.addView(pdfDividerTop);

        return pdfPage;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All four extras are required; a missing one throws before any PDF work starts.
        transList = Objects.requireNonNull(getIntent().getParcelableArrayListExtra("DATA"));
        currencyCode = Objects.requireNonNull(getIntent().getStringExtra("cCode"));
        startDate = Objects.requireNonNull(getIntent().getStringExtra("SDT"));
        endDate = Objects.requireNonNull(getIntent().getStringExtra("EDT"));
        todayDate = AppUtils.Companion.convertDateFormat(AppUtils.Companion.getCurrentTimestamp());

        // The name uses today's date, not the start or end date, so reports made on the same day
        // share a name.
        String fileName = "Transactions_AsOf_" + todayDate;

        if (getSupportActionBar() != null) {
            Objects.requireNonNull(getSupportActionBar()).hide();
        }

        createPDF(fileName, new PDFUtil.PDFUtilListener() {
            @Override
            public void pdfGenerationSuccess(File savedPDFFile) {
                // A report that could not be moved into place is not shared
                if (!savedPDFFile.renameTo(AppUtils.Companion.getReportFile(TransSummaryReport.this, fileName))) {
                    pdfGenerationFailure(null);
                    return;
                }
                finish();

                AppUtils.Companion.shareReportPdf(TransSummaryReport.this, fileName);
            }

            @Override
            public void pdfGenerationFailure(Exception exception) {
                Toast.makeText(TransSummaryReport.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onNextClicked(File pdfFile) {
    }
}
