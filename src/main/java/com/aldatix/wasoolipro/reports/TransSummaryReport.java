/*
 * Builds a PDF summary of loan and recovery transactions with column totals, and hands it off for
 * sharing. onCreate reads the transaction list ("DATA"), currency code ("cCode") and start and end
 * date texts ("SDT", "EDT") from the launching intent, then calls createPDF. getBodyViews and
 * getHeaderView build the pages from those fields, so the fields must be set first. Rows keep the
 * order in which they arrive, and totals are summed while the rows are built. On success the file
 * is renamed to the report file, the activity finishes and the report is shared; a failure only
 * shows a toast.
 */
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

@SuppressWarnings("unchecked")
public final class TransSummaryReport extends PDFCreatorActivity {

    /**
     * Used in the order received from the intent; unlike the overdue report, this list is not
     * sorted.
     */
    private ArrayList<TransactionDetails> transactions;
    /**
     * Current timestamp passed through convertDateFormat. Here it is used only in the file name,
     * not printed in the body.
     */
    private String today;
    /**
     * Start and end dates are printed as given and do not filter the rows; currencyCode is only
     * printed as a label.
     */
    private String startDate, endDate, currencyCode;

    @Override
    protected PDFBody getBodyViews() {
        PDFBody pdfSection = new PDFBody();

        PDFTableView.PDFTableRowView infoRow = new PDFTableView.PDFTableRowView(getApplicationContext());
        String[] infoTexts = {
                "Start Date: " + startDate,
                "End Date: " + endDate,
                "Currency: " + currencyCode
        };
        for (String text : infoTexts) {
            PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            infoRow.addToRow(cell);
        }
        pdfSection.addView(infoRow);

        PDFTextView listHeading = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        // The count includes every transaction, including ones whose type is neither "Loan" nor
        // "Recovery" and so fills no columns.
        listHeading.setText("\nTransaction List (" + transactions.size() + ')');
        pdfSection.addView(listHeading);

        PDFLineSeparatorView listDivider = new PDFLineSeparatorView(getApplicationContext());
        listDivider.setBackgroundColor(Color.BLACK);
        pdfSection.addView(listDivider);

        // Cells are added by position, so each values array below must follow this column order,
        // with blank strings for the columns a type does not use.
        final String[] columnNames = {"Date", "Borrower", "Loan_Id", "Loan", "Recovery", "BadDebt"};

        // add a row for column names
        PDFTableView.PDFTableRowView headerRow = new PDFTableView.PDFTableRowView(getApplicationContext());
        for (String text : columnNames) {
            PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            headerRow.addToRow(cell);
        }

        PDFTableView.PDFTableRowView emptyRow = new PDFTableView.PDFTableRowView(getApplicationContext());
        PDFTableView table = new PDFTableView(getApplicationContext(), headerRow, emptyRow);

        // Running sums filled inside the row loop. They must be complete before the totals row is
        // formatted after the loop.
        double totalLoan = 0, totalRecovery = 0, totalBadDebt = 0;
        for (TransactionDetails transaction : transactions) {
            PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(getApplicationContext());
            // A null type or one other than "Loan" and "Recovery" keeps this single empty cell.
            // Such a row shows as one blank cell and adds nothing to any total.
            String[] values = {""};
            String transType = transaction.getTransType();
            if (transType != null) {
                switch (transType) {
                    case "Loan":
                        // Loan rows fill only the Loan column; Recovery and BadDebt stay blank.
                        values = new String[]{
                                Objects.requireNonNull(transaction.getTransDt()),
                                AppUtils.Companion.getFirstName(Objects.requireNonNull(transaction.getBorrowerNm())),
                                String.valueOf(transaction.getLoanId()),
                                String.valueOf(transaction.getTransAmt()),
                                "",
                                ""
                        };
                        // A null loan amount prints as "null" above but throws
                        // NullPointerException here, so a loan row needs an amount.
                        totalLoan += Objects.requireNonNull(transaction.getTransAmt());
                        break;

                    case "Recovery":
                        // Recovery rows leave Loan blank and fill Recovery and BadDebt from the
                        // amount and bad-debt fields.
                        values = new String[]{
                                Objects.requireNonNull(transaction.getTransDt()),
                                AppUtils.Companion.getFirstName(Objects.requireNonNull(transaction.getBorrowerNm())),
                                String.valueOf(transaction.getLoanId()),
                                "",
                                String.valueOf(transaction.getTransAmt()),
                                String.valueOf(transaction.getBadDebtAmt())
                        };
                        totalRecovery += Objects.requireNonNull(transaction.getTransAmt());
                        // A recovery without a bad-debt amount throws here, even though its amount
                        // was already added to totalRecovery.
                        totalBadDebt += Objects.requireNonNull(transaction.getBadDebtAmt());
                        break;
                }
            }

            for (String text : values) {
                PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                cell.setText(text);
                row.addToRow(cell);
            }
            table.addRow(row);
        }
        // add summary row
        PDFLineSeparatorView totalsDivider = new PDFLineSeparatorView(getApplicationContext());
        // Puts a rule between the last transaction row and the totals row.
        totalsDivider.setBackgroundColor(Color.BLACK);
        table.addSeparatorRow(totalsDivider);

        // Totals use two decimals in the default locale, while the rows show the raw double text.
        // For example, a loan of 1000.0 plus a recovery of 400.0 with 50.0 bad debt gives Total,
        // 1000.00, 400.00, 50.00, while the rows show 1000.0, 400.0 and 50.0.
        String[] totals = {"", "", "Total", String.format("%.2f", totalLoan), String.format("%.2f", totalRecovery),
                String.format("%.2f", totalBadDebt)};
        PDFTableView.PDFTableRowView totalRow = new PDFTableView.PDFTableRowView(getApplicationContext());
        for (String text : totals) {
            PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            totalRow.addToRow(cell);
        }
        table.addRow(totalRow);

        // add the table to the document
        pdfSection.addView(table);

        // add a line divider at the end
        PDFLineSeparatorView tableEndDivider = new PDFLineSeparatorView(getApplicationContext());
        tableEndDivider.setBackgroundColor(Color.BLACK);
        table.addSeparatorRow(tableEndDivider);

        // An empty H2 text view only adds vertical space before the credit line.
        PDFTextView spacer = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2);
        pdfSection.addView(spacer);

        PDFTextView creditView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
        // Html.fromHtml turns the anchor into a link span, so only the word WasooliPro shows in
        // the text.
        Spanned creditText = Html.fromHtml("Generated from <a href='https://www.appmaker.example'>WasooliPro</a>");
        creditView.getView().setText(creditText);
        creditView.getView().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfSection.addView(creditView);

        return pdfSection;
    }

    @Override
    protected PDFHeaderView getHeaderView(int pageNumber) {
        PDFHeaderView pdfPage = new PDFHeaderView(getApplicationContext());

        PDFTextView pdfTextViewPage = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.SMALL);
        // pageNumber counts from 0 and is printed plus one. The timestamp is read again for every
        // page.
        pdfTextViewPage.setText("Transaction Report " + String.format(Locale.getDefault(), "~ %d ~", pageNumber + 1)
                + " Generated ~ " + AppUtils.Companion.getCurrentTimestamp() + " ~");
        // Full width with weight 0, so the page line spans the header above the title row.
        pdfTextViewPage.setLayout(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0));
        pdfTextViewPage.getView().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfPage.addView(pdfTextViewPage);

        PDFHorizontalView headerLayout = new PDFHorizontalView(getApplicationContext());
        PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.HEADER);

        // The title text differs from the "Transaction Report" wording in the page line above.
        SpannableString titleSpannable = new SpannableString("Transaction Summary");

        // Span with color
        titleSpannable.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, titleSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pdfTextView.setText(titleSpannable);

        // Width 0 with weight 1 gives the title all of the row width left over after the 60 by 60
        // logo.
        pdfTextView.setLayout(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
        pdfTextView.getView().setGravity(Gravity.CENTER_VERTICAL);
        pdfTextView.getView().setTypeface(pdfTextView.getView().getTypeface(), Typeface.BOLD);
        headerLayout.addView(pdfTextView);

        PDFImageView logoImage = new PDFImageView(getApplicationContext());
        // The logo is a fixed 60 by 60 in pixels with weight 0, with a right margin of 10.
        LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(60, 60, 0);
        logoImage.setImageScale(ImageView.ScaleType.CENTER_INSIDE);
        logoImage.setImageResource(R.drawable.wasooli_new_logo);
        logoLayoutParams.setMargins(0, 0, 10, 0);
        logoImage.setLayout(logoLayoutParams);
        headerLayout.addView(logoImage);
        pdfPage.addView(headerLayout);

        PDFLineSeparatorView divider = new PDFLineSeparatorView(getApplicationContext());
        divider.setBackgroundColor(Color.BLACK);
        pdfPage.addView(divider);

        return pdfPage;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each of the four extras is required; any one that is missing throws NullPointerException
        // before the PDF is started.
        transactions = Objects.requireNonNull(getIntent().getParcelableArrayListExtra("DATA"));
        currencyCode = Objects.requireNonNull(getIntent().getStringExtra("cCode"));
        startDate = Objects.requireNonNull(getIntent().getStringExtra("SDT"));
        endDate = Objects.requireNonNull(getIntent().getStringExtra("EDT"));
        today = AppUtils.Companion.convertDateFormat(AppUtils.Companion.getCurrentTimestamp());

        // The same name is passed to createPDF, getReportFile and shareReportPdf, which is how the
        // three calls find one file.
        String fileName = "Transactions_AsOf_" + today;

        // Hides the action bar only when the theme provides one.
        if (getSupportActionBar() != null) {
            Objects.requireNonNull(getSupportActionBar()).hide();
        }

        createPDF(fileName, new PDFUtil.PDFUtilListener() {
            @Override
            public void pdfGenerationSuccess(File savedPDFFile) {
                // A report that could not be moved into place is not shared
                if (!savedPDFFile.renameTo(AppUtils.Companion.getReportFile(TransSummaryReport.this, fileName))) {
                    // Reuses the failure handler with a null exception, which only shows the
                    // toast.
                    pdfGenerationFailure(null);
                    return;
                }
                // The activity is finished before sharing, which still uses this activity as its
                // context.
                finish();

                AppUtils.Companion.shareReportPdf(TransSummaryReport.this, fileName);
            }

            @Override
            public void pdfGenerationFailure(Exception exception) {
                // The exception is neither logged nor shown; the user only sees a short toast.
                Toast.makeText(TransSummaryReport.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onNextClicked(File savedPDFFile) {
    }
}
