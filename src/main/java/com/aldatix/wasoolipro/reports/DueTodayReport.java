/*
 * Turns the EMI list, date range and currency passed in the launching intent into a PDF report.
 * onCreate reads and null-checks every extra, sorts the list by parsed due date, then calls
 * createPDF. The library base class builds each page header from getHeaderView and the content
 * from getBodyViews, and both read fields that onCreate fills, so those fields must be set before
 * createPDF runs. On success the file is moved to its report location and handed to the share
 * helper; on failure a toast is shown.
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

/**
 * Builds a PDF from the EMIs in the launching intent, sorted by due date, then opens it with
 * AppUtils.Companion.shareReportPdf.
 */
public final class DueTodayReport extends PDFCreatorActivity {
    /**
     * Filled from the "DATA" extra and sorted in place in onCreate, so the body lists rows in
     * ascending due-date order.
     */
    private ArrayList<EmiDetails> emis;
    /**
     * Today's date as returned by convertDateFormat; it is used only to build the output file
     * name.
     */
    private String today;
    private String startDate;
    private String endDate;
    private String currencyCode;

    @Override
    protected PDFBody getBodyViews() {
        // Views appear top to bottom in the order they are added here: info row, heading, divider,
        // table, blank line, credit line.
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
        // The count is the full list size, so an empty list still gives a heading reading (0) and
        // a table holding only its header row.
        listHeading.setText("\nDue EMI List (" + emis.size() + ")");
        pdfSection.addView(listHeading);
        PDFLineSeparatorView listDivider = new PDFLineSeparatorView(getApplicationContext());
        listDivider.setBackgroundColor(Color.BLACK);
        pdfSection.addView(listDivider);

        // This order must match the values array built for each EMI below; both have six entries,
        // one per cell.
        String[] columnNames = {"Due_Dt", "Borrower", "Loan_id", "Emi_id", "EMI_Amount", "Contact"};
        PDFTableView.PDFTableRowView headerRow = new PDFTableView.PDFTableRowView(getApplicationContext());
        for (String text : columnNames) {
            PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            headerRow.addToRow(cell);
        }
        // The constructor's second row is left empty, and every EMI row enters the table through
        // addRow in the loop.
        PDFTableView table = new PDFTableView(getApplicationContext(), headerRow, new PDFTableView.PDFTableRowView(getApplicationContext()));

        //Write all data in the table
        for (EmiDetails emi : emis) {
            PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(getApplicationContext());
            // A null borrower name makes requireNonNull throw, which fails the whole body build;
            // only the part returned by getFirstName is printed.
            String[] values = {
                    emi.getDueDate(),
                    AppUtils.Companion.getFirstName(Objects.requireNonNull(emi.getBorrowerName())),
                    String.valueOf(emi.getLoanId()),
                    String.valueOf(emi.getEmiId()),
                    String.valueOf(emi.getTotalEmi()),
                    String.valueOf(emi.getBorrowerPhone())};
            for (String text : values) {
                PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                cell.setText(text);
                row.addToRow(cell);
            }
            table.addRow(row);
        }
        //Separator border bottom
        PDFLineSeparatorView tableEndDivider = new PDFLineSeparatorView(getApplicationContext());
        tableEndDivider.setBackgroundColor(Color.BLACK);
        // Added as a separator row of the table itself, so the line sits directly under the last
        // EMI row.
        table.addSeparatorRow(tableEndDivider);

        pdfSection.addView(table);
        // An empty H2 text view only adds vertical space before the credit line.
        pdfSection.addView(new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2)); // Blank Line
        PDFTextView creditView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
        // Html.fromHtml turns the anchor markup into a link span that the text view draws in the
        // page.
        Spanned creditText = Html.fromHtml("Generated from <a href='https://www.pdfreports.example'>WasooliPro</a>");
        creditView.getView().setText(creditText);
        creditView.getView().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfSection.addView(creditView);

        return pdfSection;
    }

    @Override
    protected PDFHeaderView getHeaderView(int pageNumber) {
        PDFHeaderView pdfPage = new PDFHeaderView(getApplicationContext());
        PDFTextView pdfTextViewPage = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.SMALL);
        // pageNumber starts at zero, so the first page reads "~ 1 ~". The timestamp is fetched
        // again each time a header is built.
        pdfTextViewPage.setText("Due Report " + String.format(Locale.getDefault(), "~ %d ~", pageNumber + 1) + " Generated ~ " + AppUtils.Companion.getCurrentTimestamp() + " ~");
        pdfTextViewPage.setLayout(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0f));
        pdfTextViewPage.getView().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfPage.addView(pdfTextViewPage);

        PDFHorizontalView headerLayout = new PDFHorizontalView(getApplicationContext());
        PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.HEADER);
        SpannableString titleSpannable = new SpannableString("Due Report");
        titleSpannable.setSpan(
                new ForegroundColorSpan(Color.DKGRAY),
                0, titleSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
     * Left empty because the report is moved and shared from the createPDF success callback.
     */
    @Override
    protected void onNextClicked(File savedPDFFile) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each required extra passes through requireNonNull, so a launch without "DATA", "cCode",
        // "SDT" or "EDT" fails here with a NullPointerException before any PDF work starts.
        emis = Objects.requireNonNull(getIntent().getParcelableArrayListExtra("DATA"));
        today = AppUtils.Companion.convertDateFormat(AppUtils.Companion.getCurrentTimestamp());
        currencyCode = Objects.requireNonNull(getIntent().getStringExtra("cCode"));
        startDate = Objects.requireNonNull(getIntent().getStringExtra("SDT"));
        endDate = Objects.requireNonNull(getIntent().getStringExtra("EDT"));

        // Compares parsed dates rather than the raw strings, which would order by day of month
        // first. Each compare casts its arguments to EmiDetails, so it only works on lists of that
        // type.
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
                    // ParseException is checked and compare cannot declare it, so sneakyThrow lets
                    // it leave compare unchanged, aborting the sort and onCreate.
                    throw sneakyThrow(e);
                }
            }
        }
        // Month abbreviations are parsed in the device's default locale, so due dates must use
        // that locale's month names to match this pattern.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());

        //Arrange Due Date wise EMIs list in ascending order (Earliest Due Date wise EMIs on the top)
        Collections.sort(emis, new DueDateComparator<EmiDetails>(dateFormat));

        // The same name goes to createPDF, getReportFile and shareReportPdf, so all three refer to
        // one report.
        final String fileName = "Due_Report_" + today;

        // The hide call is skipped when the activity's theme gives it no action bar.
        if (getSupportActionBar() != null) {
            Objects.requireNonNull(getSupportActionBar()).hide();
        }

        // On success the file moves to getReportFile's location under fileName, then this screen
        // closes and the report opens. On failure there is only a toast, and the screen stays
        // open.
        createPDF(
                fileName,
                new PDFUtil.PDFUtilListener() {
                    @Override
                    public void pdfGenerationSuccess(File savedPDFFile) {
                        // A report that could not be moved into place is not shared
                        if (!savedPDFFile.renameTo(AppUtils.Companion.getReportFile(DueTodayReport.this, fileName))) {
                            // Reuses the failure handler so a failed move shows the same toast;
                            // passing null is harmless because that handler never reads e.
                            pdfGenerationFailure(null);
                            return;
                        }
                        // finish() only schedules closing, so this activity can still serve as the
                        // Context for shareReportPdf on the next line.
                        finish();
                        AppUtils.Companion.shareReportPdf(DueTodayReport.this, fileName);
                    }

                    @Override
                    public void pdfGenerationFailure(Exception e) {
                        Toast.makeText(DueTodayReport.this, "PDF NOT Created", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T erases at run time, and the call site infers T as RuntimeException, so a checked
        // exception is thrown as is without any throws clause. The RuntimeException return type
        // only lets callers write throw, so the compiler treats that branch as ending.
        throw (T) thrown;
    }
}
