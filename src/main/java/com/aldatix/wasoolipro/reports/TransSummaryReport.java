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

import d.e.a.f.a;
import d.e.a.f.d.d_2;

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
    protected a a0() {
        a pdfSection = new a();

        d.e.a.f.c_2.a dateInfoRow = new d.e.a.f.c_2.a(getApplicationContext());
        String[] infoArr = {
                "Start Date: " + startDate,
                "End Date: " + endDate,
                "Currency: " + currencyCode
        };
        for (String info : infoArr) {
            d_2 infoText = new d_2(getApplicationContext(), d_2.a.P);
            infoText.j(info);
            dateInfoRow.i(infoText);
        }
        pdfSection.a(dateInfoRow);

        d_2 headingTransaction = new d_2(getApplicationContext(), d_2.a.H3);
        headingTransaction.j("\nTransaction List (" + transList.size() + ')');
        pdfSection.a(headingTransaction);

        d.e.a.f.d.c_2 pdfDividerTop = new d.e.a.f.d.c_2(getApplicationContext());
        pdfDividerTop.g(Color.BLACK);
        pdfSection.a(pdfDividerTop);

        final String[] columnNames = {"Date", "Borrower", "Loan_Id", "Loan", "Recovery", "BadDebt"};

        // add a row for column names
        d.e.a.f.c_2.a columnHeaders = new d.e.a.f.c_2.a(getApplicationContext());
        for (String type : columnNames) {
            d_2 emiColumnName = new d_2(getApplicationContext(), d_2.a.P);
            emiColumnName.j(type);
            columnHeaders.i(emiColumnName);
        }

        d.e.a.f.c_2.a emptyRow = new d.e.a.f.c_2.a(getApplicationContext());
        d.e.a.f.c_2 transactions_table = new d.e.a.f.c_2(getApplicationContext(), columnHeaders, emptyRow);

        double total_loan = 0, total_recovery = 0, total_baddebt = 0;
        for (TransactionDetails details : transList) {
            d.e.a.f.c_2.a row = new d.e.a.f.c_2.a(getApplicationContext());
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
                                AppUtils.helpers.getFirstName(Objects.requireNonNull(details.getBorrowerNm())),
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
                                AppUtils.helpers.getFirstName(Objects.requireNonNull(details.getBorrowerNm())),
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
                d_2 text = new d_2(getApplicationContext(), d_2.a.P);
                text.j(value);
                row.i(text);
            }
            transactions_table.g(row);
        }
        // add summary row
        d.e.a.f.d.c_2 pdfDividerEnd = new d.e.a.f.d.c_2(getApplicationContext());
        pdfDividerEnd.g(Color.BLACK);
        // This divider comes before the total row, setting it apart from the transaction rows.
        transactions_table.h(pdfDividerEnd);

        // "Total" sits under Loan_Id. Each sum is shown to two decimals in the default locale,
        // e.g. 1234.5 becomes "1234.50", or "1234,50" where a comma is the decimal separator.
        String[] values = {"", "", "Total", String.format("%.2f", total_loan), String.format("%.2f", total_recovery),
                String.format("%.2f", total_baddebt)};
        d.e.a.f.c_2.a row = new d.e.a.f.c_2.a(getApplicationContext());
        for (String value : values) {
            d_2 text = new d_2(getApplicationContext(), d_2.a.P);
            text.j(value);
            row.i(text);
        }
        transactions_table.g(row);

        // add the table to the document
        pdfSection.a(transactions_table);

        // add a line divider at the end
        d.e.a.f.d.c_2 pdfDividerEnd1 = new d.e.a.f.d.c_2(getApplicationContext());
        pdfDividerEnd1.g(Color.BLACK);
        // This divider is attached after the table was added to the section. It goes on the same
        // table object, after the total row.
        transactions_table.h(pdfDividerEnd1);

        d_2 pdfTextFooter = new d_2(getApplicationContext(), d_2.a.H2);
        pdfSection.a(pdfTextFooter);

        d_2 pdfIconLicenseView = new d_2(getApplicationContext(), d_2.a.P);
        Spanned richText = Html.fromHtml("Generated from <a href='https://www.appmaker.example'>WasooliPro</a>");
        pdfIconLicenseView.c().setText(richText);
        pdfIconLicenseView.c().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfSection.a(pdfIconLicenseView);

        return pdfSection;
    }

    @Override
    protected d.e.a.f.b_2 b0(int pageNo) {
        d.e.a.f.b_2 pdfPage = new d.e.a.f.b_2(getApplicationContext());

        d_2 pdfTextViewPage = new d_2(getApplicationContext(), d_2.a.SMALL);
        // pageNo counts from 0 and is printed plus one. The timestamp is read again for every
        // page.
        pdfTextViewPage.j("Transaction Report " + String.format(Locale.getDefault(), "~ %d ~", pageNo + 1)
                + " Generated ~ " + AppUtils.helpers.getCurrentTimestamp() + " ~");
        pdfTextViewPage.h(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0));
        pdfTextViewPage.c().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfPage.i(pdfTextViewPage);

        d.e.a.f.d.a pdfHorizontalLayoutHeader = new d.e.a.f.d.a(getApplicationContext());
        d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.HEADER);

        SpannableString titleSpannable = new SpannableString("Transaction Summary");

        // Span with color
        titleSpannable.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, titleSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pdfTextView.i(titleSpannable);

        // Zero width with weight 1 gives the title the space left beside the fixed 60x60 icon.
        pdfTextView.h(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
        pdfTextView.c().setGravity(Gravity.CENTER_VERTICAL);
        pdfTextView.c().setTypeface(pdfTextView.c().getTypeface(), Typeface.BOLD);
        pdfHorizontalLayoutHeader.g(pdfTextView);

        d.e.a.f.d.b_2 pdfIconView = new d.e.a.f.d.b_2(getApplicationContext());
        LinearLayout.LayoutParams pdfIconParams = new LinearLayout.LayoutParams(60, 60, 0);
        pdfIconView.i(ImageView.ScaleType.CENTER_INSIDE);
        pdfIconView.h(R.drawable.wasooli_new_logo);
        pdfIconParams.setMargins(0, 0, 10, 0);
        pdfIconView.j(pdfIconParams);
        pdfHorizontalLayoutHeader.g(pdfIconView);
        pdfPage.i(pdfHorizontalLayoutHeader);

        d.e.a.f.d.c_2 pdfDividerTop = new d.e.a.f.d.c_2(getApplicationContext());
        pdfDividerTop.g(Color.BLACK);
        pdfPage.i(pdfDividerTop);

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
        todayDate = AppUtils.helpers.convertDateFormat(AppUtils.helpers.getCurrentTimestamp());

        // The name uses today's date, not the start or end date, so reports made on the same day
        // share a name.
        String fileName = "Transactions_AsOf_" + todayDate;

        if (H() != null) {
            Objects.requireNonNull(H()).l();
        }

        Y(fileName, new d.e.a.e.b_2.c_2() {
            @Override
            public void a(File savedPDFFile) {
                savedPDFFile.renameTo(AppUtils.helpers.getReportFile(TransSummaryReport.this, fileName));
                finish();

                AppUtils.helpers.shareReportPdf(TransSummaryReport.this, fileName);
            }

            @Override
            public void b(Exception exception) {
                Toast.makeText(TransSummaryReport.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void c0(File pdfFile) {
    }
}
