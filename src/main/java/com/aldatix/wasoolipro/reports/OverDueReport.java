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
import com.aldatix.wasoolipro.data.models.EmiDetails;
import com.aldatix.wasoolipro.utils.AppUtils;
import com.tejpratapsingh.pdfcreator.activity.PDFCreatorActivity;

import d.e.a.f.a;
import d.e.a.f.d.d_2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

/**
 * Builds a PDF of the overdue EMIs passed in the "DATA" extra, one row per EMI in due-date order.
 * The saved file is then moved to the report location and shared.
 */
public final class OverDueReport extends PDFCreatorActivity {

    private ArrayList<EmiDetails> emiDetailsList;
    private String todayDate;
    private String currencyCode;

    @Override
    protected a a0() {
        a pdfSection = new a();

        d.e.a.f.c_2.a dateInfoRow = new d.e.a.f.c_2.a(getApplicationContext());
        String[] infoArr = {
                "As of: " + todayDate,
                "Currency: " + currencyCode
        };
        for (String info : infoArr) {
            d_2 infoText = new d_2(getApplicationContext(), d_2.a.P);
            infoText.j(info);
            dateInfoRow.i(infoText);
        }
        pdfSection.a(dateInfoRow);

        // add a heading "EMI List"
        d_2 headingEMI = new d_2(getApplicationContext(), d_2.a.H3);
        // The leading newline puts a blank line above the heading. The count is the full list
        // size, e.g. 7 EMIs gives "Overdue EMI List (7)".
        headingEMI.j("\nOverdue EMI List (" + emiDetailsList.size() + ')');
        pdfSection.a(headingEMI);

        d.e.a.f.d.c_2 pdfDividerTop = new d.e.a.f.d.c_2(getApplicationContext());
        pdfDividerTop.g(Color.BLACK);
        pdfSection.a(pdfDividerTop);

        // Six columns. Cells are added by position, so each row's values must keep this count and
        // order to stay under the right headers.
        String[] columnNames = {"Due_Date", "Borrower", "Loan_id", "Emi_id", "EMI_Amount", "Contact"};

        // add a row for column names
        d.e.a.f.c_2.a columnHeaders = new d.e.a.f.c_2.a(getApplicationContext());
        for (String type : columnNames) {
            d_2 emiColumnName = new d_2(getApplicationContext(), d_2.a.P);
            emiColumnName.j(type);
            columnHeaders.i(emiColumnName);
        }

        d.e.a.f.c_2.a emptyRow = new d.e.a.f.c_2.a(getApplicationContext());
        d.e.a.f.c_2 dueEMIDetails = new d.e.a.f.c_2(getApplicationContext(), columnHeaders, emptyRow);

        for (EmiDetails details : emiDetailsList) {
            d.e.a.f.c_2.a row = new d.e.a.f.c_2.a(getApplicationContext());

            // Same order as columnNames. A null borrower name throws and stops the whole report.
            // The other fields go through String.valueOf, so a null object among them prints as
            // "null".
            String[] values = {
                    String.valueOf(details.getDueDate()),
                    AppUtils.helpers.getFirstName(Objects.requireNonNull(details.getBorrowerName())),
                    String.valueOf(details.getLoanId()),
                    String.valueOf(details.getEmiId()),
                    String.valueOf(details.getTotalEmi()),
                    String.valueOf(details.getBorrowerPhone())
            };

            for (String value : values) {
                d_2 text = new d_2(getApplicationContext(), d_2.a.P);
                text.j(value);

                row.i(text);
            }
            dueEMIDetails.g(row);
        }
        // add a line divider at the end
        d.e.a.f.d.c_2 pdfDividerEnd = new d.e.a.f.d.c_2(getApplicationContext());
        pdfDividerEnd.g(Color.BLACK);
        dueEMIDetails.h(pdfDividerEnd);
        pdfSection.a(dueEMIDetails);

        d_2 footerText = new d_2(getApplicationContext(), d_2.a.H2);
        pdfSection.a(footerText);

        d_2 pdfIconLicenseView = new d_2(getApplicationContext(), d_2.a.P);
        Spanned richText = Html.fromHtml("Generated from <a href='https://www.appmaker.example'>WasooliPro</a>");
        pdfIconLicenseView.c().setText(richText);
        pdfIconLicenseView.c().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfSection.a(pdfIconLicenseView);

        return pdfSection;
    }

    /**
     * Built for each page. pageNo counts from 0 and is printed plus one, so the first page reads
     * "~ 1 ~". The timestamp is read again for every page.
     */
    @Override
    protected d.e.a.f.b_2 b0(int pageNo) {
        d.e.a.f.b_2 pdfPage = new d.e.a.f.b_2(getApplicationContext());

        d_2 pdfTextViewPage = new d_2(getApplicationContext(), d_2.a.SMALL);
        pdfTextViewPage.j("OverDue Report " + String.format(Locale.getDefault(), "~ %d ~", pageNo + 1)
                + " Generated ~ " + AppUtils.helpers.getCurrentTimestamp() + " ~");
        pdfTextViewPage.h(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0));
        pdfTextViewPage.c().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfPage.i(pdfTextViewPage);

        d.e.a.f.d.a pdfHorizontalLayoutHeader = new d.e.a.f.d.a(getApplicationContext());
        d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.HEADER);

        SpannableString titleSpannable = new SpannableString("OverDue Report");
        titleSpannable.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, titleSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pdfTextView.i(titleSpannable);

        // Zero width with weight 1 lets the title take all the space left beside the fixed 60x60
        // icon.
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

        // Each required extra goes through requireNonNull, so a missing one throws here before any
        // PDF work starts.
        emiDetailsList = Objects.requireNonNull(getIntent().getParcelableArrayListExtra("DATA"));
        todayDate = AppUtils.helpers.convertDateFormat(AppUtils.helpers.getCurrentTimestamp());
        currencyCode = Objects.requireNonNull(getIntent().getStringExtra("cCode"));

        // sort the list by due date
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        // Rows are written in list order, so the sort must run before the PDF is built. Every due
        // date must parse as dd-MMM-yyyy, with month abbreviations in the device locale. An
        // unparseable or null date aborts onCreate.
        Collections.sort(emiDetailsList, new DueDateComparator<>(sdf));

        // The name holds only today's date, so two reports made on the same day get the same name.
        String fileName = "OverDue_On_" + todayDate;

        if (H() != null) {
            Objects.requireNonNull(H()).l();
        }

        Y(fileName, new d.e.a.e.b_2.c_2() {
            @Override
            public void a(File savedPDFFile) {
                // The rename runs before sharing, and both calls get the same fileName.
                savedPDFFile.renameTo(AppUtils.helpers.getReportFile(OverDueReport.this, fileName));
                finish();

                AppUtils.helpers.shareReportPdf(OverDueReport.this, fileName);
            }

            @Override
            public void b(Exception exception) {
                Toast.makeText(OverDueReport.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void c0(File pdfFile) {
    }
}
