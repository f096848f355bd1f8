package com.aldatix.wasoolipro.reports;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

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

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public final class BadDebtReport extends PDFCreatorActivity {

    private String today;
    private String curCode;
    private ArrayList<LoanDetails> loanList;

    @Nullable
    @Override
    protected PDFBody getBodyViews() {
        PDFBody pdfSectionIntro = new PDFBody();

        // A way to add elements, one by one
        String[] stringArrayTitle = {"As of: " + today, "Currency: " + curCode};
        PDFTableView.PDFTableRowView pdfRowTitle = new PDFTableView.PDFTableRowView(getApplicationContext());

        for (String valueTitleColumn : stringArrayTitle) {
            PDFTextView elementTableColumn = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            elementTableColumn.setText(valueTitleColumn);
            pdfRowTitle.addToRow(elementTableColumn);
        }
        pdfSectionIntro.addView(pdfRowTitle);

        // Adding a title to the page.
        PDFTextView tableMainTitle = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        // The leading newline puts space above the title. The count is the number of loans passed
        // in.
        tableMainTitle.setText("\nLoan List (" + loanList.size() + ')');
        pdfSectionIntro.addView(tableMainTitle);

        // A divider
        PDFLineSeparatorView tableDivider = new PDFLineSeparatorView(getApplicationContext());
        tableDivider.setBackgroundColor(Color.BLACK);
        pdfSectionIntro.addView(tableDivider);

        // Table Column Title
        String[] stringArrayTitle1 = {"Borrower", "Loan_id", "Ended", "Loan_Amt", "Bad_Debt", "Contact"};
        PDFTableView.PDFTableRowView pdfRowTitle1 = new PDFTableView.PDFTableRowView(getApplicationContext());

        for (String valueTitleColumn : stringArrayTitle1) {
            PDFTextView elementTableColumn = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            elementTableColumn.setText(valueTitleColumn);
            pdfRowTitle1.addToRow(elementTableColumn);
        }

        PDFTableView.PDFTableRowView mPdfRowBorrowerName = new PDFTableView.PDFTableRowView(getApplicationContext());

        PDFTableView table = new PDFTableView(getApplicationContext(), pdfRowTitle1, mPdfRowBorrowerName);

        // Sums run over every loan in the list. With no loans both stay 0 and the totals row shows
        // "0.00".
        double totalLoanAmount = 0;
        double totalBadDebtAmount = 0;
        for (LoanDetails dtl : loanList) {
            PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(getApplicationContext());

            // A null borrower name throws here. A null end date or phone prints as the text "null"
            // instead.
            String[] row2 = {AppUtils.Companion.getFirstName(Objects.requireNonNull(dtl.getBorrowerName())), String.valueOf(dtl.getLoanId()),
                    String.valueOf(dtl.getLoanEndDate()), String.valueOf(dtl.getLoanAmount()),
                    String.valueOf(dtl.getBadDebtAmt()), String.valueOf(dtl.getBorrowerPhone())
            };
            // Each amount is written into row2 before it is checked, but a null amount throws on
            // these two lines and stops the whole report.
            totalLoanAmount += Objects.requireNonNull(dtl.getLoanAmount());
            totalBadDebtAmount += Objects.requireNonNull(dtl.getBadDebtAmt());

            for (String valuItem : row2) {
                PDFTextView elementTableRowItem = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                elementTableRowItem.setText(valuItem);
                row.addToRow(elementTableRowItem);
            }
            table.addRow(row);
        }

        PDFLineSeparatorView tableDivider1 = new PDFLineSeparatorView(getApplicationContext());
        tableDivider1.setBackgroundColor(Color.BLACK);
        table.addSeparatorRow(tableDivider1);

        // Totals row
        String[] stringArrayTitle2 = {"" , "", "Total",
                String.format("%.2f", totalLoanAmount),
                String.format("%.2f", totalBadDebtAmount), ""
        };
        PDFTableView.PDFTableRowView pdfRowTitle2 = new PDFTableView.PDFTableRowView(getApplicationContext());

        for (String valTitleColumn : stringArrayTitle2) {
            PDFTextView elementTableColumn = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            elementTableColumn.setText(valTitleColumn);
            pdfRowTitle2.addToRow(elementTableColumn);
        }

        table.addRow(pdfRowTitle2);

        pdfSectionIntro.addView(table);

        PDFLineSeparatorView tableDivider2 = new PDFLineSeparatorView(getApplicationContext());
        tableDivider2.setBackgroundColor(Color.BLACK);
        table.addSeparatorRow(tableDivider2);


        // Empty heading as spacing
        pdfSectionIntro.addView(new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2));

        // Footer with a link
        PDFTextView pdfIconCredits = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
        String credit = "Generated from <a href='https://www.appmaker.example'>WasooliPro</a>";
        pdfIconCredits.getView().setText(Html.fromHtml(credit));
        pdfIconCredits.getView().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfSectionIntro.addView(pdfIconCredits);

        return pdfSectionIntro;
    }

    @Nullable
    @Override
    protected PDFHeaderView getHeaderView(int position) {
        PDFHeaderView pdfPage = new PDFHeaderView(getApplicationContext());

        PDFTextView pdfTextViewPage = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.SMALL);
        // position is zero-based, so the first page reads "~ 1 ~".
        pdfTextViewPage.setText("Bad Debt Report " + String.format(Locale.getDefault(), "~ %d ~", (position + 1)) + " Generated ~ " + AppUtils.Companion.getCurrentTimestamp() + " ~");
        // -1 is MATCH_PARENT for width and height, with no weight.
        pdfTextViewPage.setLayout(new LinearLayout.LayoutParams(-1, -1, 0));
        pdfTextViewPage.getView().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfPage.addView(pdfTextViewPage);

        PDFHorizontalView pdfHorizontalLayout = new PDFHorizontalView(getApplicationContext());
        PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.HEADER);

        Spannable boldSpannable = new SpannableString("Bad Debts");
        boldSpannable.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, boldSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pdfTextView.setText(boldSpannable);

        // Width 0 with weight 1 lets the heading fill the space left beside the fixed 60×60 logo.
        pdfTextView.setLayout(new LinearLayout.LayoutParams(0, -1, 1));
        pdfTextView.getView().setGravity(Gravity.CENTER_VERTICAL);
        pdfTextView.getView().setTypeface(pdfTextView.getView().getTypeface(), Typeface.BOLD);
        pdfHorizontalLayout.addView(pdfTextView);
        // Adding a image
        PDFImageView pdfIconImage = new PDFImageView(getApplicationContext());
        LinearLayout.LayoutParams mBaseChartImage = new LinearLayout.LayoutParams(60, 60, 0);
        pdfIconImage.setImageScale(ImageView.ScaleType.CENTER_INSIDE);
        pdfIconImage.setImageResource(R.drawable.wasooli_new_logo);
        mBaseChartImage.setMargins(0, 0, 10, 0);
        pdfIconImage.setLayout(mBaseChartImage);
        pdfHorizontalLayout.addView(pdfIconImage);
        pdfPage.addView(pdfHorizontalLayout);
        // A divider
        PDFLineSeparatorView pdfDivider = new PDFLineSeparatorView(getApplicationContext());
        pdfDivider.setBackgroundColor(Color.BLACK);
        pdfPage.addView(pdfDivider);

        return pdfPage;
    }

    @Override
    protected void onNextClicked(File savedPDFFile) {
    }

    private String fileName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Missing "DATA" or "cCode" extras throw NullPointerException here, so the activity stops
        // in onCreate instead of building a report from null fields. Builders use loanList, curCode
        // and today.
        loanList = Objects.requireNonNull(getIntent().getParcelableArrayListExtra("DATA"));

        curCode = Objects.requireNonNull(getIntent().getStringExtra("cCode"));

        today = AppUtils.Companion.convertDateFormat(AppUtils.Companion.getCurrentTimestamp());

        // Generating a file name
        fileName = "BadDebts_On_" + today;

        if (getSupportActionBar() != null) {

            Objects.requireNonNull(getSupportActionBar()).hide();

        }

        // The success callback passes fileName again, so the rename target and the shared file use
        // the same name given here.
        createPDF(String.valueOf(fileName), new PDFUtil.PDFUtilListener() {
            @Override
            public void pdfGenerationSuccess(File savedPDFFile) {
                File file = new File(savedPDFFile.getAbsolutePath());
                // A report that could not be moved into place is not shared
                if (!file.renameTo(AppUtils.Companion.getReportFile(BadDebtReport.this, fileName))) {
                    pdfGenerationFailure(null);
                    return;
                }
                BadDebtReport.this.finish();
                AppUtils.Companion.shareReportPdf(BadDebtReport.this, fileName);
            }

            @Override
            public void pdfGenerationFailure(Exception e) {
                // On failure only a toast is shown and the activity stays open.
                Toast.makeText(BadDebtReport.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
