/*
 * Builds a PDF projecting EMI and interest amounts for the EMIs passed in the launching intent,
 * then moves it into place and shares it. onCreate reads the list, currency and date range from
 * the intent, sorts the list by parsed due date and calls createPDF. The library base class then
 * asks getHeaderView for each page header and getBodyViews for the content, and both read the
 * fields onCreate set. getBodyViews also sums the EMI and interest columns into a totals row under
 * the table. A failed build or a failed file move ends in a toast, and the screen stays open.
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
import com.aldatix.wasoolipro.data.models.EmiDetails;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public final class InterestProjectionReport extends PDFCreatorActivity {
    /**
     * Filled from the "DATA" extra and sorted in onCreate before any page is built; both the table
     * rows and the two totals come from it.
     */
    private ArrayList<EmiDetails> emis;
    /**
     * Today's date as given by convertDateFormat; it is used only in the output file name.
     */
    private String today;
    private String startDate;
    private String endDate;
    private String currencyCode;

    @Override
    protected PDFBody getBodyViews() {
        PDFBody pdfSection = new PDFBody();
        String[] infoTexts = {
                "Start Date: " + startDate,
                "End Date: " + endDate,
                "Currency: " + currencyCode};
        // A single three-cell row for the range and currency, separate from the EMI table below.
        PDFTableView.PDFTableRowView infoRow = new PDFTableView.PDFTableRowView(getApplicationContext());
        for (String text : infoTexts) {
            PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            infoRow.addToRow(cell);
        }
        pdfSection.addView(infoRow);
        PDFTextView listHeading = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        // Uses the full list size, so an empty list gives a heading with (0), a header-only table
        // and a totals row of 0.00.
        listHeading.setText("\nDue EMI List (" + emis.size() + ")");
        pdfSection.addView(listHeading);
        PDFLineSeparatorView listDivider = new PDFLineSeparatorView(getApplicationContext());
        listDivider.setBackgroundColor(Color.BLACK);
        pdfSection.addView(listDivider);
        // The per-EMI values array and the totals array follow this same six-column order.
        String[] columnNames = {
                "Due_Dt",
                "Borrower",
                "Loan_id",
                "Emi_id",
                "Emi_Amt",
                "Int_Amt"};
        PDFTableView.PDFTableRowView headerRow = new PDFTableView.PDFTableRowView(getApplicationContext());
        for (String text : columnNames) {
            PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            headerRow.addToRow(cell);
        }
        // The constructor's second row stays empty, and each EMI row is added through addRow in
        // the loop.
        PDFTableView table = new PDFTableView(getApplicationContext(), headerRow, new PDFTableView.PDFTableRowView(getApplicationContext()));
        // Running sums in double, filled inside the loop and printed only after it in the totals
        // row.
        double totalEmi = 0.00;
        double totalInterest = 0.00;
        for (EmiDetails emi : emis) {
            PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(getApplicationContext());
            // Amount cells use String.valueOf and are not rounded, so 1500.5 prints as "1500.5"
            // while the totals below always show two decimals.
            String[] values = {
                    emi.getDueDate(),
                    AppUtils.Companion.getFirstName(Objects.requireNonNull(emi.getBorrowerName())),
                    String.valueOf(emi.getLoanId()),
                    String.valueOf(emi.getEmiId()),
                    String.valueOf(emi.getTotalEmi()),
                    String.valueOf(emi.getInterestAmt())
            };
            // A null interest or EMI amount makes requireNonNull throw and fails the whole body
            // build; otherwise each value is unboxed into its sum.
            totalInterest += Objects.requireNonNull(emi.getInterestAmt());
            totalEmi += Objects.requireNonNull(emi.getTotalEmi());
            for (String text : values) {
                PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                cell.setText(text);
                row.addToRow(cell);
            }
            table.addRow(row);
        }
        PDFLineSeparatorView totalsDivider = new PDFLineSeparatorView(getApplicationContext());
        totalsDivider.setBackgroundColor(Color.BLACK);
        // The separator is added before the totals row, so the line divides the EMI rows from the
        // totals.
        table.addSeparatorRow(totalsDivider);
        // For example, EMIs of 1000.0 and 1500.5 with interest of 100.0 and 150.25 give "2500.50"
        // and "250.25". The three blank cells push "Total" under Emi_id and the sums under Emi_Amt
        // and Int_Amt. String.format uses the default locale here, so some locales print a comma
        // decimal separator.
        String[] totals = {"", "", "", "Total", String.format("%.2f", totalEmi), String.format("%.2f", totalInterest)};
        PDFTableView.PDFTableRowView totalRow = new PDFTableView.PDFTableRowView(getApplicationContext());
        for (String text : totals) {
            PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            totalRow.addToRow(cell);
        }
        // Added last, so the totals row is the final row of the table.
        table.addRow(totalRow);
        pdfSection.addView(table);
        // An empty H2 text view only adds vertical space before the credit line.
        pdfSection.addView(new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2)); // Blank Line
        PDFTextView creditView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
        // Html.fromHtml turns the anchor markup into a link span that the text view draws in the
        // page.
        Spanned creditText = Html.fromHtml(
                "Generated from <a href='https://www.pdfreports.example'>WasooliPro</a>");
        creditView.getView().setText(creditText);
        creditView.getView().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfSection.addView(creditView);
        return pdfSection;
    }

    @Override
    protected PDFHeaderView getHeaderView(int pageNumber) {
        PDFHeaderView pdfPage = new PDFHeaderView(getApplicationContext());
        PDFTextView pdfTextViewPage = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.SMALL);
        // pageNumber starts at zero, so the first page reads "~ 1 ~". The timestamp is read again
        // for every header built.
        pdfTextViewPage.setText("Interest Projection Report " + String.format(
                Locale.getDefault(),
                "~ %d ~",
                pageNumber + 1) + " Generated ~ " + AppUtils.Companion.getCurrentTimestamp() + " ~");
        pdfTextViewPage.setLayout(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0f));
        pdfTextViewPage.getView().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfPage.addView(pdfTextViewPage);
        PDFHorizontalView headerLayout = new PDFHorizontalView(getApplicationContext());
        PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.HEADER);
        SpannableString titleSpannable = new SpannableString("Interest Projection");
        titleSpannable.setSpan(
                new ForegroundColorSpan(Color.DKGRAY),
                0,
                titleSpannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        pdfTextView.setText(titleSpannable);
        // Zero width with weight 1 gives the title all the width the fixed-size logo leaves free.
        pdfTextView.setLayout(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        pdfTextView.getView().setGravity(Gravity.CENTER_VERTICAL);
        pdfTextView.getView().setTypeface(pdfTextView.getView().getTypeface(), Typeface.BOLD);
        headerLayout.addView(pdfTextView);
        PDFImageView logoImage = new PDFImageView(getApplicationContext());
        // A fixed 60 by 60 box with weight 0 keeps the logo from stretching; the 10 pixel right
        // margin leaves a gap to its right.
        LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(60, 60, 0f);
        logoImage.setImageScale(ImageView.ScaleType.CENTER_INSIDE);
        logoImage.setImageResource(R.drawable.wasooli_new_logo);
        int rightMargin = 10;
        logoLayoutParams.setMargins(0, 0, rightMargin, 0);
        logoImage.setLayout(logoLayoutParams);
        headerLayout.addView(logoImage);
        pdfPage.addView(headerLayout);
        PDFLineSeparatorView divider = new PDFLineSeparatorView(getApplicationContext());
        divider.setBackgroundColor(Color.BLACK);
        pdfPage.addView(divider);
        return pdfPage;
    }

    /**
     * Left empty because moving and sharing happen in the createPDF success callback.
     */
    @Override
    protected void onNextClicked(File savedPDFFile) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every required extra passes through requireNonNull, so a launch missing "DATA", "cCode",
        // "SDT" or "EDT" throws a NullPointerException here, before any PDF work.
        emis = Objects.requireNonNull(getIntent().getParcelableArrayListExtra("DATA"));
        currencyCode = Objects.requireNonNull(getIntent().getStringExtra("cCode"));
        today = AppUtils.Companion.convertDateFormat(AppUtils.Companion.getCurrentTimestamp());
        startDate = Objects.requireNonNull(getIntent().getStringExtra("SDT"));
        endDate = Objects.requireNonNull(getIntent().getStringExtra("EDT"));


        // Compares parsed dates rather than strings, so a date early in a later month sorts after
        // a date late in an earlier one. Both arguments are cast to EmiDetails, so this only works
        // on lists of that type.
        class DueDateComparator<T> implements Comparator<T> {
            private final SimpleDateFormat dateFormat;

            DueDateComparator(SimpleDateFormat dateFormat) {
                this.dateFormat = dateFormat;
            }

            @Override
            public int compare(T o1, T o2) {
                try {
                    Date date1 = dateFormat.parse(Objects.requireNonNull(((EmiDetails) o1).getDueDate()));
                    Date date2 = dateFormat.parse(Objects.requireNonNull(((EmiDetails) o2).getDueDate()));
                    return date1.compareTo(date2);
                } catch (ParseException e) {
                    // ParseException is checked and compare cannot declare it; sneakyThrow passes
                    // it on unwrapped, aborting the sort and onCreate.
                    throw sneakyThrow(e);
                }
            }
        }
        // Month abbreviations are read in the device's default locale, so due-date strings must
        // use that locale's month names for this pattern.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        // Earliest due date comes first. Collections.sort is stable, so EMIs sharing a due date
        // keep the order they arrived in.
        Collections.sort(emis, new DueDateComparator<EmiDetails>(dateFormat));
        // The same name is passed to createPDF, getReportFile and shareReportPdf, so all three
        // refer to one report.
        final String fileName = "Int_Projection_Report_" + today;

        // The hide call is skipped when the theme gives the activity no action bar.
        if (getSupportActionBar() != null) {
            Objects.requireNonNull(getSupportActionBar()).hide();
        }
        // The File callback moves the output under fileName, closes this screen, then opens the
        // report. The Exception callback only shows a toast.
        createPDF(fileName, new PDFUtil.PDFUtilListener() {
            @Override
            public void pdfGenerationSuccess(File savedPDFFile) {
                // A report that could not be moved into place is not shared
                if (!savedPDFFile.renameTo(AppUtils.Companion.getReportFile(InterestProjectionReport.this, fileName))) {
                    // Reuses the failure handler so a failed move shows the same toast; the null
                    // argument is never read there.
                    pdfGenerationFailure(null);
                    return;
                }
                // finish() does not destroy the activity immediately, so it still works as the
                // Context for shareReportPdf.
                finish();
                AppUtils.Companion.shareReportPdf(InterestProjectionReport.this, fileName);
            }

            @Override
            public void pdfGenerationFailure(Exception e) {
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
        // T erases at run time, and the call site infers T as RuntimeException, so the checked
        // exception leaves without a throws clause. The RuntimeException return type only lets
        // callers write throw, so the compiler treats that branch as ending.
        throw (T) thrown;
    }
}
