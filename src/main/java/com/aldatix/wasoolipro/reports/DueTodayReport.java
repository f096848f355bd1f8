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
 * Builds a PDF from the EMIs in the launching intent, sorted by due date, then opens it with
 * AppUtils.helpers.openReport.
 */
public final class DueTodayReport extends PDFCreatorActivity {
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
        // The leading newline leaves a blank line above the heading. The count is the full list
        // size, so an empty list prints "(0)" above a table with only headers.
        dueListText.j("\nDue EMI List (" + emiDetailsArr.size() + ")");
        pdfSection.a(dueListText);
        d.e.a.f.d.c_2 upperSeparator = new d.e.a.f.d.c_2(getApplicationContext());
        upperSeparator.g(Color.BLACK);
        pdfSection.a(upperSeparator);

        // These six headers must match the six cells built for each row below, in the same order,
        // or values land under the wrong column.
        String[] headerArray = {"Due_Dt", "Borrower", "Loan_id", "Emi_id", "EMI_Amount", "Contact"};
        d.e.a.f.c_2.a columnNames = new d.e.a.f.c_2.a(getApplicationContext());
        for (String header : headerArray) {
            d_2 headerPdfText = new d_2(getApplicationContext(), d_2.a.P);
            headerPdfText.j(header);
            columnNames.i(headerPdfText);
        }
        d.e.a.f.c_2 pdfTable = new d.e.a.f.c_2(getApplicationContext(), columnNames, new d.e.a.f.c_2.a(getApplicationContext()));

        //Write all data in the table
        for (EmiDetails details : emiDetailsArr) {
            d.e.a.f.c_2.a dataRow = new d.e.a.f.c_2.a(getApplicationContext());
            String[] dataInRow = {
                    details.getDueDate(),
                    AppUtils.helpers.formatName(Objects.requireNonNull(details.getBorrowerName())),
                    String.valueOf(details.getLoanId()),
                    String.valueOf(details.getEmiId()),
                    String.valueOf(details.getTotalEmi()),
                    String.valueOf(details.getBorrowerPhone())};
            for (String dr : dataInRow) {
                d_2 pdfText = new d_2(getApplicationContext(), d_2.a.P);
                pdfText.j(dr);
                dataRow.i(pdfText);
            }
            pdfTable.g(dataRow);
        }
        //Separator border bottom
        d.e.a.f.d.c_2 bottomSeparator = new d.e.a.f.d.c_2(getApplicationContext());
        bottomSeparator.g(Color.BLACK);
        pdfTable.h(bottomSeparator);

        pdfSection.a(pdfTable);
        pdfSection.a(new d_2(getApplicationContext(), d_2.a.H2)); // Blank Line
        d_2 pdfTextViewLicense = new d_2(getApplicationContext(), d_2.a.P);
        Spanned licenseText = Html.fromHtml("Generated from <a href='https://www.pdfreports.example'>WasooliPro</a>");
        pdfTextViewLicense.c().setText(licenseText);
        pdfTextViewLicense.c().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfSection.a(pdfTextViewLicense);

        return pdfSection;
    }

    @Override
    protected d.e.a.f.b_2 b0(int pageNumber) {
        d.e.a.f.b_2 pdfPage = new d.e.a.f.b_2(getApplicationContext());
        d_2 pdfTextViewPage = new d_2(getApplicationContext(), d_2.a.SMALL);
        // The printed page number is the argument plus one, so 0 shows as "~ 1 ~". The time is
        // read again on every call, unlike the file-name stamp taken once in onCreate.
        pdfTextViewPage.j("Due Report " + String.format(Locale.getDefault(), "~ %d ~", pageNumber + 1) + " Generated ~ " + AppUtils.helpers.getCurrentDateTime() + " ~");
        pdfTextViewPage.h(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0f));
        pdfTextViewPage.c().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfPage.i(pdfTextViewPage);

        d.e.a.f.d.a headerLayout = new d.e.a.f.d.a(getApplicationContext());
        d_2 pdfTextView = new d_2(getApplicationContext(), d_2.a.HEADER);
        SpannableString ssb = new SpannableString("Due Report");
        ssb.setSpan(
                new ForegroundColorSpan(Color.DKGRAY),
                0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pdfTextView.i(ssb);
        // Zero width with weight 1 gives the title whatever width the fixed 60 by 60 logo leaves
        // over.
        pdfTextView.h(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        pdfTextView.c().setGravity(Gravity.CENTER_VERTICAL);
        // Keeps the current typeface family and only adds bold.
        pdfTextView.c().setTypeface(pdfTextView.c().getTypeface(), Typeface.BOLD);
        headerLayout.g(pdfTextView);
        d.e.a.f.d.b_2 pdfHeaderImage = new d.e.a.f.d.b_2(getApplicationContext());
        // LayoutParams sizes and the margin below are in pixels.
        LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(60, 60, 0f);
        pdfHeaderImage.i(ImageView.ScaleType.CENTER_INSIDE);
        pdfHeaderImage.h(R.drawable.wasooli_new_logo);
        int rightMargin = 10;
        logoLayoutParams.setMargins(0, 0, rightMargin, 0);
        pdfHeaderImage.j(logoLayoutParams);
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
        // All four extras are required. A missing one throws NullPointerException here, before any
        // PDF work starts.
        emiDetailsArr = Objects.requireNonNull(getIntent().getParcelableArrayListExtra("DATA"));
        // Taken once, so the file name stays fixed for the whole run.
        today = AppUtils.helpers.formatForFileName(AppUtils.helpers.getCurrentDateTime());
        curCode = Objects.requireNonNull(getIntent().getStringExtra("cCode"));
        startDt = Objects.requireNonNull(getIntent().getStringExtra("SDT"));
        endDt = Objects.requireNonNull(getIntent().getStringExtra("EDT"));

        // Parses both due dates on every comparison. A null date throws NullPointerException, and
        // an unparseable date rethrows the ParseException unwrapped, which ends onCreate.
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
        // MMM is a month abbreviation in the device locale, so stored due dates must use that
        // locale's month names to parse. Collections.sort is stable, so EMIs with the same due
        // date keep their incoming order. A one-item list is never compared, so its date is never
        // parsed.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());

        //Arrange Due Date wise EMIs list in ascending order (Earliest Due Date wise EMIs on the top)
        Collections.sort(emiDetailsArr, new DueDateComparator<EmiDetails>(sdf));

        final String reportName = "Due_Report_" + today;

        if (H() != null) {
            Objects.requireNonNull(H()).l();
        }

        // On success the file moves to getReportFile's location under reportName, then this screen
        // closes and the report opens. On failure there is only a toast, and the screen stays
        // open.
        Y(
                reportName,
                new d.e.a.e.b_2.c_2() {
                    @Override
                    public void a(File savedPDFFile) {
                        savedPDFFile.renameTo(AppUtils.helpers.getReportFile(DueTodayReport.this, reportName));
                        // finish() only schedules closing, so this activity can still serve as the
                        // Context for openReport on the next line.
                        finish();
                        AppUtils.helpers.openReport(DueTodayReport.this, reportName);
                    }

                    @Override
                    public void b(Exception e) {
                        Toast.makeText(DueTodayReport.this, "PDF NOT Created", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the caught exception is thrown as is. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)" and still satisfy
        // the compiler's return check.
        throw (T) thrown;
    }
}
