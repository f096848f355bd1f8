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

import d.e.a.f.a;
import d.e.a.f.d.d_2;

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
    protected a a0() {
        a pdfSectionIntro = new a();

        // A way to add elements, one by one
        String[] stringArrayTitle = {"As of: " + today, "Currency: " + curCode};
        d.e.a.f.c_2.a pdfRowTitle = new d.e.a.f.c_2.a(getApplicationContext());

        for (String valueTitleColumn : stringArrayTitle) {
            d_2 elementTableColumn = new d_2(getApplicationContext(), d_2.a.P);
            elementTableColumn.j(valueTitleColumn);
            pdfRowTitle.i(elementTableColumn);
        }
        pdfSectionIntro.a(pdfRowTitle);

        // Adding a title to the page.
        d_2 tableMainTitle = new d_2(getApplicationContext(), d_2.a.H3);
        // The leading newline puts space above the title. The count is the number of loans passed
        // in.
        tableMainTitle.j("\nLoan List (" + loanList.size() + ')');
        pdfSectionIntro.a(tableMainTitle);

        // A divider
        d.e.a.f.d.c_2 tableDivider = new d.e.a.f.d.c_2(getApplicationContext());
        tableDivider.g(Color.BLACK);
        pdfSectionIntro.a(tableDivider);

        // Table Column Title
        String[] stringArrayTitle1 = {"Borrower", "Loan_id", "Ended", "Loan_Amt", "Bad_Debt", "Contact"};
        d.e.a.f.c_2.a pdfRowTitle1 = new d.e.a.f.c_2.a(getApplicationContext());

        for (String valueTitleColumn : stringArrayTitle1) {
            d_2 elementTableColumn = new d_2(getApplicationContext(), d_2.a.P);
            elementTableColumn.j(valueTitleColumn);
            pdfRowTitle1.i(elementTableColumn);
        }

        d.e.a.f.c_2.a mPdfRowBorrowerName = new d.e.a.f.c_2.a(getApplicationContext());

        d.e.a.f.c_2 table = new d.e.a.f.c_2(getApplicationContext(), pdfRowTitle1, mPdfRowBorrowerName);

        // Sums run over every loan in the list. With no loans both stay 0 and the totals row shows
        // "0.00".
        double totalLoanAmount = 0;
        double totalBadDebtAmount = 0;
        for (LoanDetails dtl : loanList) {
            d.e.a.f.c_2.a row = new d.e.a.f.c_2.a(getApplicationContext());

            // A null borrower name throws here. A null end date or phone prints as the text "null"
            // instead.
            String[] row2 = {AppUtils.helpers.getFirstName(Objects.requireNonNull(dtl.getBorrowerName())), String.valueOf(dtl.getLoanId()),
                    String.valueOf(dtl.getLoanEndDate()), String.valueOf(dtl.getLoanAmount()),
                    String.valueOf(dtl.getBadDebtAmt()), String.valueOf(dtl.getBorrowerPhone())
            };
            // Each amount is written into row2 before it is checked, but a null amount throws on
            // these two lines and stops the whole report.
            totalLoanAmount += Objects.requireNonNull(dtl.getLoanAmount());
            totalBadDebtAmount += Objects.requireNonNull(dtl.getBadDebtAmt());

            for (String valuItem : row2) {
                d_2 elementTableRowItem = new d_2(getApplicationContext(), d_2.a.P);
                elementTableRowItem.j(valuItem);
                row.i(elementTableRowItem);
            }
            table.g(row);
        }

        d.e.a.f.d.c_2 tableDivider1 = new d.e.a.f.d.c_2(getApplicationContext());
        tableDivider1.g(Color.BLACK);
        table.h(tableDivider1);

        // Totals row
        String[] stringArrayTitle2 = {"" , "", "Total",
                String.format("%.2f", totalLoanAmount),
                String.format("%.2f", totalBadDebtAmount), ""
        };
        d.e.a.f.c_2.a pdfRowTitle2 = new d.e.a.f.c_2.a(getApplicationContext());

        for (String valTitleColumn : stringArrayTitle2) {
            d_2 elementTableColumn = new d_2(getApplicationContext(), d_2.a.P);
            elementTableColumn.j(valTitleColumn);
            pdfRowTitle2.i(elementTableColumn);
        }

        table.g(pdfRowTitle2);

        pdfSectionIntro.a(table);

        d.e.a.f.d.c_2 tableDivider2 = new d.e.a.f.d.c_2(getApplicationContext());
        tableDivider2.g(Color.BLACK);
        table.h(tableDivider2);


        // Empty heading as spacing
        pdfSectionIntro.a(new d_2(getApplicationContext(), d_2.a.H2));

        // Footer with a link
        d_2 pdfIconCredits = new d_2(getApplicationContext(), d_2.a.P);
        String credit = "Generated from <a href='https://www.appmaker.example'>WasooliPro</a>";
        pdfIconCredits.c().setText(Html.fromHtml(credit));
        pdfIconCredits.c().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfSectionIntro.a(pdfIconCredits);

        return pdfSectionIntro;
    }

    @Nullable
    @Override
    protected d.e.a.f.b_2 b0(int position) {
        d.e.a.f.b_2 pdfPage = new d.e.a.f.b_2(getApplicationContext());

        d_2 pdfTextViewPage = new d_2(getApplicationContext(), d_2.a.SMALL);
        // position is zero-based, so the first page reads "~ 1 ~".
        pdfTextViewPage.j("Bad Debt Report " + String.format(Locale.getDefault(), "~ %d ~", (position + 1)) + " Generated ~ " + AppUtils.helpers.getCurrentTimestamp() + " ~");
        // -1 is MATCH_PARENT for width and height, with no weight.
        pdfTextViewPage.h(new LinearLayout.LayoutParams(-1, -1, 0));
        pdfTextViewPage.c().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfPage.i(pdfTextViewPage);

        d.e.a.f.d.a pdfHorizontalLayout = new d.e.a.f.d.a(getApplicationContext());
        d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.HEADER);

        Spannable boldSpannable = new SpannableString("Bad Debts");
        boldSpannable.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, boldSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pdfTextView.i(boldSpannable);

        // Width 0 with weight 1 lets the heading fill the space left beside the fixed 60×60 logo.
        pdfTextView.h(new LinearLayout.LayoutParams(0, -1, 1));
        pdfTextView.c().setGravity(Gravity.CENTER_VERTICAL);
        pdfTextView.c().setTypeface(pdfTextView.c().getTypeface(), Typeface.BOLD);
        pdfHorizontalLayout.g(pdfTextView);
        // Adding a image
        d.e.a.f.d.b_2 pdfIconImage = new d.e.a.f.d.b_2(getApplicationContext());
        LinearLayout.LayoutParams mBaseChartImage = new LinearLayout.LayoutParams(60, 60, 0);
        pdfIconImage.i(ImageView.ScaleType.CENTER_INSIDE);
        pdfIconImage.h(R.drawable.wasooli_new_logo);
        mBaseChartImage.setMargins(0, 0, 10, 0);
        pdfIconImage.j(mBaseChartImage);
        pdfHorizontalLayout.g(pdfIconImage);
        pdfPage.i(pdfHorizontalLayout);
        // A divider
        d.e.a.f.d.c_2 pdfDivider = new d.e.a.f.d.c_2(getApplicationContext());
        pdfDivider.g(Color.BLACK);
        pdfPage.i(pdfDivider);

        return pdfPage;
    }

    @Override
    protected void c0(File savedPDFFile) {
    }

    private String fileName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Missing "DATA" or "cCode" extras throw NullPointerException here, so the activity stops
        // in onCreate instead of building a report from null fields. a0 reads loanList, curCode
        // and today.
        loanList = Objects.requireNonNull(getIntent().getParcelableArrayListExtra("DATA"));

        curCode = Objects.requireNonNull(getIntent().getStringExtra("cCode"));

        today = AppUtils.helpers.convertDateFormat(AppUtils.helpers.getCurrentTimestamp());

        // Generating a file name
        fileName = "BadDebts_On_" + today;

        if (getSupportActionBar() != null) {

            Objects.requireNonNull(getSupportActionBar()).l();

        }

        // The success callback passes fileName again, so the rename target and the shared file use
        // the same name given here.
        Y(String.valueOf(fileName), new d.e.a.e.b_2.c_2() {
            @Override
            public void a(File savedPDFFile) {
                File file = new File(savedPDFFile.getAbsolutePath());
                file.renameTo(AppUtils.helpers.getReportFile(BadDebtReport.this, fileName));
                BadDebtReport.this.finish();
                AppUtils.helpers.shareReportPdf(BadDebtReport.this, fileName);
            }

            @Override
            public void b(Exception e) {
                // On failure only a toast is shown and the activity stays open.
                Toast.makeText(BadDebtReport.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
