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
    protected PDFBody getBodyViews() {
        PDFBody pdfSection = new PDFBody();
        String[] dataList = {
                "Start Date: " + startDt,
                "End Date: " + endDt,
                "Currency: " + curCode};
        PDFTableView.PDFTableRowView infoLayout = new PDFTableView.PDFTableRowView(getApplicationContext());
        for (String inh : dataList) {
            PDFTextView textView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            textView.setText(inh);
            infoLayout.addToRow(textView);
        }
        pdfSection.addView(infoLayout);
        PDFTextView dueListText = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        dueListText.setText("\nDue EMI List (" + emiDetailsArr.size() + ")");
        pdfSection.addView(dueListText);
        PDFLineSeparatorView upperSeparator = new PDFLineSeparatorView(getApplicationContext());
        upperSeparator.setBackgroundColor(Color.BLACK);
        pdfSection.addView(upperSeparator);
        // These six headers must match the six cells per row and the six cells of the totals row,
        // in the same order.
        String[] headerArray = {
                "Due_Dt",
                "Borrower",
                "Loan_id",
                "Emi_id",
                "Emi_Amt",
                "Int_Amt"};
        PDFTableView.PDFTableRowView columnNames = new PDFTableView.PDFTableRowView(getApplicationContext());
        for (String header : headerArray) {
            PDFTextView headerPdfText = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            headerPdfText.setText(header);
            columnNames.addToRow(headerPdfText);
        }
        PDFTableView pdfTable = new PDFTableView(getApplicationContext(), columnNames, new PDFTableView.PDFTableRowView(getApplicationContext()));
        // Both totals start at zero, so an empty list prints "0.00" for each.
        double tEmi = 0.00;
        double tInt = 0.00;
        for (EmiDetails details : emiDetailsArr) {
            PDFTableView.PDFTableRowView dataRow = new PDFTableView.PDFTableRowView(getApplicationContext());
            String[] dataInRow = {
                    details.getDueDate(),
                    AppUtils.Companion.getFirstName(Objects.requireNonNull(details.getBorrowerName())),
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
                PDFTextView pdfText = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                pdfText.setText(dr);
                dataRow.addToRow(pdfText);
            }
            pdfTable.addRow(dataRow);
        }
        PDFLineSeparatorView bottomSeparator = new PDFLineSeparatorView(getApplicationContext());
        bottomSeparator.setBackgroundColor(Color.BLACK);
        pdfTable.addSeparatorRow(bottomSeparator);
        // Three blank cells and "Total" push the two sums under Emi_Amt and Int_Amt. "%.2f" rounds
        // half-up using the default locale, for example 1234.565 gives "1234.57" and 0.1 added
        // three times gives "0.30". Row cells use String.valueOf and are not rounded.
        String[] lastDataRow = {"", "", "", "Total", String.format("%.2f", tEmi), String.format("%.2f", tInt)};
        PDFTableView.PDFTableRowView lastRow = new PDFTableView.PDFTableRowView(getApplicationContext());
        for (String lastDr : lastDataRow) {
            PDFTextView lastPdfText = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            lastPdfText.setText(lastDr);
            lastRow.addToRow(lastPdfText);
        }
        pdfTable.addRow(lastRow);
        pdfSection.addView(pdfTable);
        pdfSection.addView(new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2)); // Blank Line
        PDFTextView pdfTextViewLicense = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
        Spanned licenseText = Html.fromHtml(
                "Generated from <a href='https://www.pdfreports.example'>WasooliPro</a>");
        pdfTextViewLicense.getView().setText(licenseText);
        pdfTextViewLicense.getView().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfSection.addView(pdfTextViewLicense);
        return pdfSection;
    }

    @Override
    protected PDFHeaderView getHeaderView(int pageNumber) {
        PDFHeaderView pdfPage = new PDFHeaderView(getApplicationContext());
        PDFTextView pdfTextViewPage = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.SMALL);
        // The displayed page is the argument plus one, so 0 prints "~ 1 ~". The timestamp is read
        // on every call, so pages can differ from each other and from the file-name stamp.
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
        SpannableString ssb = new SpannableString("Interest Projection");
        ssb.setSpan(
                new ForegroundColorSpan(Color.DKGRAY),
                0,
                ssb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        pdfTextView.setText(ssb);
        // Zero width with weight 1 lets the title take the width left after the 60 by 60 logo.
        pdfTextView.setLayout(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        pdfTextView.getView().setGravity(Gravity.CENTER_VERTICAL);
        // Keeps the current typeface family and only adds bold.
        pdfTextView.getView().setTypeface(pdfTextView.getView().getTypeface(), Typeface.BOLD);
        headerLayout.addView(pdfTextView);
        PDFImageView pdfHeaderImage = new PDFImageView(getApplicationContext());
        // Sizes and the 10 right margin are pixels.
        LinearLayout.LayoutParams aa = new LinearLayout.LayoutParams(60, 60, 0f);
        pdfHeaderImage.setImageScale(ImageView.ScaleType.CENTER_INSIDE);
        pdfHeaderImage.setImageResource(R.drawable.wasooli_new_logo);
        int rightMargin = 10;
        aa.setMargins(0, 0, rightMargin, 0);
        pdfHeaderImage.setLayout(aa);
        headerLayout.addView(pdfHeaderImage);
        pdfPage.addView(headerLayout);
        PDFLineSeparatorView pdfDivider = new PDFLineSeparatorView(getApplicationContext());
        pdfDivider.setBackgroundColor(Color.BLACK);
        pdfPage.addView(pdfDivider);
        return pdfPage;
    }

    @Override
    protected void onNextClicked(File savedPDFFile) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each extra is required. A missing one throws NullPointerException before any sorting or
        // PDF work.
        emiDetailsArr = Objects.requireNonNull(getIntent().getParcelableArrayListExtra("DATA"));
        curCode = Objects.requireNonNull(getIntent().getStringExtra("cCode"));
        // Captured once so the output file name does not change during this run.
        today = AppUtils.Companion.convertDateFormat(AppUtils.Companion.getCurrentTimestamp());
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

        if (getSupportActionBar() != null) {
            Objects.requireNonNull(getSupportActionBar()).hide();
        }
        // The File callback moves the output under reportName, closes this screen, then opens the
        // report. The Exception callback only shows a toast.
        createPDF(reportName, new PDFUtil.PDFUtilListener() {
            @Override
            public void pdfGenerationSuccess(File savedPDFFile) {
                // A report that could not be moved into place is not shared
                if (!savedPDFFile.renameTo(AppUtils.Companion.getReportFile(InterestProjectionReport.this, reportName))) {
                    pdfGenerationFailure(null);
                    return;
                }
                // finish() does not destroy the activity immediately, so it still works as the
                // Context for shareReportPdf.
                finish();
                AppUtils.Companion.shareReportPdf(InterestProjectionReport.this, reportName);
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
        // Erasure makes the cast a no-op at runtime. Returning RuntimeException lets the call site
        // use "throw" for definite completion.
        throw (T) thrown;
    }
}
