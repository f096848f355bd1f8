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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Same layout as the due report, plus an interest column and a totals row summing EMI and interest
 * amounts.
 */
public final class InterestProjectionReport extends PDFCreatorActivity {
    private ArrayList<EmiDetails> emiDetailsArr;
    private String today;
    private String startDt;
    private String endDt;
    private String curCode;

    @Override
    protected a a0() {
        a pdfSection = new a();
        String[] dataList = {
                "Start Date: " + startDt,
                "End Date: " + endDt,
                "Currency: " + curCode};
        d.e.a.f.c_2.a infoLayout = new d.e.a.f.c_2.a(getApplicationContext());
        for (String inh : dataList) {
            d_2 textView = new d_2(getApplicationContext(), d_2.a.P);
            textView.j(inh);
            infoLayout.i(textView);
        }
        pdfSection.a(infoLayout);
        d_2 dueListText = new d_2(getApplicationContext(), d_2.a.H3);
        dueListText.j("\nDue EMI List (" + emiDetailsArr.size() + ")");
        pdfSection.a(dueListText);
        d.e.a.f.d.c_2 upperSeparator = new d.e.a.f.d.c_2(getApplicationContext());
        upperSeparator.g(Color.BLACK);
        pdfSection.a(upperSeparator);
        // These six headers must match the six cells per row and the six cells of the totals row,
        // in the same order.
        String[] headerArray = {
                "Due_Dt",
                "Borrower",
                "Loan_id",
                "Emi_id",
                "Emi_Amt",
                "Int_Amt"};
        d.e.a.f.c_2.a columnNames = new d.e.a.f.c_2.a(getApplicationContext());
        for (String header : headerArray) {
            d_2 headerPdfText = new d_2(getApplicationContext(), d_2.a.P);
            headerPdfText.j(header);
            columnNames.i(headerPdfText);
        }
        d.e.a.f.c_2 pdfTable = new d.e.a.f.c_2(getApplicationContext(), columnNames, new d.e.a.f.c_2.a(getApplicationContext()));
        // Both totals start at zero, so an empty list prints "0.00" for each.
        double tEmi = 0.00;
        double tInt = 0.00;
        for (EmiDetails details : emiDetailsArr) {
            d.e.a.f.c_2.a dataRow = new d.e.a.f.c_2.a(getApplicationContext());
            String[] dataInRow = {
                    details.getDueDate(),
                    AppUtils.helpers.formatName(Objects.requireNonNull(details.getBorrowerName())),
                    String.valueOf(details.getLoanId()),
                    String.valueOf(details.getEmiId()),
                    String.valueOf(details.getTotalEmi()),
                    String.valueOf(details.getInterestAmt())
            };
            // A null amount throws NullPointerException here, so a total is never printed with a
            // row silently left out. The row text was already built with String.valueOf, which
            // would have given "null".
            tInt += Objects.requireNonNull(details.getInterestAmt());
            tEmi += Objects.requireNonNull(details.getTotalEmi());
            for (String dr : dataInRow) {
                d_2 pdfText = new d_2(getApplicationContext(), d_2.a.P);
                pdfText.j(dr);
                dataRow.i(pdfText);
            }
            pdfTable.g(dataRow);
        }
        d.e.a.f.d.c_2 bottomSeparator = new d.e.a.f.d.c_2(getApplicationContext());
        bottomSeparator.g(Color.BLACK);
        pdfTable.h(bottomSeparator);
        // Three blank cells and "Total" push the two sums under Emi_Amt and Int_Amt. "%.2f" rounds
        // half-up using the default locale, for example 1234.565 gives "1234.57" and 0.1 added
        // three times gives "0.30". Row cells use String.valueOf and are not rounded.
        String[] lastDataRow = {"", "", "", "Total", String.format("%.2f", tEmi), String.format("%.2f", tInt)};
        d.e.a.f.c_2.a lastRow = new d.e.a.f.c_2.a(getApplicationContext());
        for (String lastDr : lastDataRow) {
            d_2 lastPdfText = new d_2(getApplicationContext(), d_2.a.P);
            lastPdfText.j(lastDr);
            lastRow.i(lastPdfText);
        }
        pdfTable.g(lastRow);
        pdfSection.a(pdfTable);
        pdfSection.a(new d_2(getApplicationContext(), d_2.a.H2)); // Blank Line
        d_2 pdfTextViewLicense = new d_2(getApplicationContext(), d_2.a.P);
        Spanned licenseText = Html.fromHtml(
                "Generated from <a href='https://www.pdfreports.example'>WasooliPro</a>");
        pdfTextViewLicense.c().setText(licenseText);
        pdfTextViewLicense.c().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfSection.a(pdfTextViewLicense);
        return pdfSection;
    }

    @Override
    protected d.e.a.f.b_2 b0(int pageNumber) {
        d.e.a.f.b_2 pdfPage = new d.e.a.f.b_2(getApplicationContext());
        d_2 pdfTextViewPage = new d_2(getApplicationContext(), d_2.a.SMALL);
        // The displayed page is the argument plus one, so 0 prints "~ 1 ~". The timestamp is read
        // on every call, so pages can differ from each other and from the file-name stamp.
        pdfTextViewPage.j("Interest Projection Report " + String.format(
                Locale.getDefault(),
                "~ %d ~",
                pageNumber + 1) + " Generated ~ " + AppUtils.helpers.getCurrentDateTime() + " ~");
        pdfTextViewPage.h(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0f));
        pdfTextViewPage.c().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfPage.i(pdfTextViewPage);
        d.e.a.f.d.a headerLayout = new d.e.a.f.d.a(getApplicationContext());
        d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.HEADER);
        SpannableString ssb = new SpannableString("Interest Projection");
        ssb.setSpan(
                new ForegroundColorSpan(Color.DKGRAY),
                0,
                ssb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        pdfTextView.i(ssb);
        // Zero width with weight 1 lets the title take the width left after the 60 by 60 logo.
        pdfTextView.h(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        pdfTextView.c().setGravity(Gravity.CENTER_VERTICAL);
        // Keeps the current typeface family and only adds bold.
        pdfTextView.c().setTypeface(pdfTextView.c().getTypeface(), Typeface.BOLD);
        headerLayout.g(pdfTextView);
        d.e.a.f.d.b_2 pdfHeaderImage = new d.e.a.f.d.b_2(getApplicationContext());
        // Sizes and the 10 right margin are pixels.
        LinearLayout.LayoutParams aa = new LinearLayout.LayoutParams(60, 60, 0f);
        pdfHeaderImage.i(ImageView.ScaleType.CENTER_INSIDE);
        pdfHeaderImage.h(R.drawable.wasooli_new_logo);
        int rightMargin = 10;
        aa.setMargins(0, 0, rightMargin, 0);
        pdfHeaderImage.j(aa);
        headerLayout.g(pdfHeaderImage);
        pdfPage.i(headerLayout);
        d.e.a.f.d.c_2 pdfDivider = new d.e.a.f.d.c_2(getApplicationContext());
        pdfDivider.g(Color.BLACK);
        pdfPage.i(pdfDivider);
        return pdfPage;
    }

    @Override
    protected void c0(File savedPDFFile) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each extra is required. A missing one throws NullPointerException before any sorting or
        // PDF work.
        emiDetailsArr = Objects.requireNonNull(getIntent().getParcelableArrayListExtra("DATA"));
        curCode = Objects.requireNonNull(getIntent().getStringExtra("cCode"));
        // Captured once so the output file name does not change during this run.
        today = AppUtils.helpers.formatForFileName(AppUtils.helpers.getCurrentDateTime());
        startDt = Objects.requireNonNull(getIntent().getStringExtra("SDT"));
        endDt = Objects.requireNonNull(getIntent().getStringExtra("EDT"));


        // Reparses both due dates on every comparison. A null date throws NullPointerException,
        // and a ParseException escapes unwrapped through sort and out of onCreate.
        class DueDateComparator<T> implements Comparator<T> {
            private final SimpleDateFormat format;

            DueDateComparator(SimpleDateFormat format) {
                this.format = format;
            }

            @Override
            public int compare(T o1, T o2) {
                try {
                    Date d1 = format.parse(Objects.requireNonNull(((EmiDetails) o1).getDueDate()));
                    Date d2 = format.parse(Objects.requireNonNull(((EmiDetails) o2).getDueDate()));
                    return d1.compareTo(d2);
                } catch (ParseException e) {
                    throw sneakyThrow(e);
                }
            }
        }
        // MMM follows the device locale's month abbreviations, so due dates must be stored in that
        // locale to parse.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        // The sort is stable, so equal due dates keep their incoming order. A single EMI is never
        // compared, so its date is not checked.
        Collections.sort(emiDetailsArr, new DueDateComparator<EmiDetails>(sdf));
        final String reportName = "Int_Projection_Report_" + today;

        if (H() != null) {
            Objects.requireNonNull(H()).l();
        }
        // The File callback moves the output under reportName, closes this screen, then opens the
        // report. The Exception callback only shows a toast.
        Y(reportName, new d.e.a.e.b_2.c_2() {
            @Override
            public void a(File savedPDFFile) {
                savedPDFFile.renameTo(AppUtils.helpers.getReportFile(InterestProjectionReport.this, reportName));
                // finish() does not destroy the activity immediately, so it still works as the
                // Context for openReport.
                finish();
                AppUtils.helpers.openReport(InterestProjectionReport.this, reportName);
            }

            @Override
            public void b(Exception e) {
                Toast.makeText(
                        InterestProjectionReport.this,
                        "PDF NOT Created",
                        Toast.LENGTH_SHORT
                ).show();
            }
        });
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast a no-op at runtime. Returning RuntimeException lets the call site
        // use "throw" for definite completion.
        throw (T) thrown;
    }
}
