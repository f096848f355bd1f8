/*
 * Builds a borrower summary PDF from a borrower list passed in the launching intent, then saves
 * and shares it. onCreate reads the list and the date range and currency extras into fields, sorts
 * the list by creation date and then by name, and calls createPDF. The base class then takes the
 * page content from getBodyViews and a header for each page number from getHeaderView, and both
 * read those fields. The body holds one detail block per borrower followed by a table with one row
 * per borrower and a totals row. On success the generated file is renamed to the report file and
 * shared; on failure a toast is shown.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.data.models.BorrowerDetails;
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

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

/**
 * Activity whose fields are set only in onCreate, so the header and body builders depend on
 * onCreate having run first.
 */
public final class BorrowerSummaryReport extends PDFCreatorActivity  {
    /**
     * Currency code from the cCode extra, shown only in the parameter row.
     */
    private String currencyCode;
    /**
     * Borrowers from the DATA extra, sorted in place by onCreate; getBodyViews walks it twice,
     * once for detail blocks and once for table rows.
     */
    private ArrayList<BorrowerDetails> borrowers;
    private String startDate;
    private String endDate;
    /**
     * Current date after convertDateFormat, used only to build the report file name.
     */
    private String today;

    /**
     * Builds the whole report body from borrowers and the intent fields, so onCreate must set them
     * first. With an empty borrowers list only the parameter row, an "Overall Loan Summary (0)"
     * heading, a table of headers plus a 0.00 total row, and the footer text are produced.
     */
    @Override
    protected PDFBody getBodyViews() {
        PDFBody pdfSection = new PDFBody();
        PDFTextView textView;
        String[] infoTexts = new String[]{
                "Start Date: " + startDate,
                "End Date: " + endDate,
                "Currency: " + currencyCode};

        // The three parameter texts share one row, so they sit side by side at the top of the
        // first page.
        PDFTableView.PDFTableRowView infoRow = new PDFTableView.PDFTableRowView(getApplicationContext());
        for (String text : infoTexts) {
            PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            infoRow.addToRow(cell);
        }
        pdfSection.addView(infoRow);

        // Borrower blocks follow the borrowers order, which onCreate has already sorted by creation
        // date and then by name.
        for (BorrowerDetails borrower: borrowers ) {

            textView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2);
            // The leading newline puts a blank line before each borrower heading, separating it
            // from the previous block's end divider.
            textView.setText("\n" + borrower.getBorrowerName() + " - " +
                    AppUtils.Companion.convertDateFormat(borrower.getCreatedOn()));

            pdfSection.addView(textView);
            PDFLineSeparatorView borrowerDivider = new PDFLineSeparatorView(getApplicationContext());
            borrowerDivider.setBackgroundColor(Color.BLACK);
            pdfSection.addView(borrowerDivider);
            // nullToEmpty keeps missing contact fields from printing as the text null; name, KYC
            // status and the amounts are concatenated without it.
            String[] firstRowTexts = new String[]{
                    "Phone: " + AppUtils.Companion.nullToEmpty(borrower.getBorrowerContactNo()),
                    "Email: " + AppUtils.Companion.nullToEmpty(borrower.getBorrowerEmailId())
            };
            PDFTableView.PDFTableRowView firstRow = new PDFTableView.PDFTableRowView(getApplicationContext());
            for (String text : firstRowTexts) {
                textView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                textView.setText(text);
                firstRow.addToRow(textView);
            }
            pdfSection.addView(firstRow);
            String[] secondRowTexts = new String[]{"Address: " + AppUtils.Companion.nullToEmpty(borrower.getBorrowerAddress()),
                    "PinCode: " + AppUtils.Companion.nullToEmpty(borrower.getBorrowerPinCode())};
            PDFTableView.PDFTableRowView secondRow = new PDFTableView.PDFTableRowView(getApplicationContext());
            for (String text : secondRowTexts) {
                textView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                textView.setText(text);
                secondRow.addToRow(textView);
            }
            pdfSection.addView(secondRow);
            textView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
            textView.setText("KYC Details");
            pdfSection.addView(textView);
            PDFLineSeparatorView kycDivider = new PDFLineSeparatorView(getApplicationContext());
            kycDivider.setBackgroundColor(Color.BLACK);
            pdfSection.addView(kycDivider);
            firstRowTexts = new String[]{
                    "Status: " + borrower.getBorrowerKycStatus(),
                    "Date: " + AppUtils.Companion.nullToEmpty(borrower.getBorrowerKycDate())};
            firstRow = new PDFTableView.PDFTableRowView(getApplicationContext());
            for (String text : firstRowTexts) {
                textView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                textView.setText(text);
                firstRow.addToRow(textView);
            }
            pdfSection.addView(firstRow);
            secondRowTexts = new String[]{
                    "Document Name: " + AppUtils.Companion.nullToEmpty(borrower.getBorrowerKycDocNm()),
                    "Document Id: " + AppUtils.Companion.nullToEmpty(borrower.getBorrowerKycDocID())
            };
            secondRow = new PDFTableView.PDFTableRowView(getApplicationContext());
            for (String text : secondRowTexts) {
                textView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                textView.setText(text);
                secondRow.addToRow(textView);
            }
            pdfSection.addView(secondRow);

            // add the Loan amount table
            textView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
            textView.setText("Loan Summary");
            pdfSection.addView(textView);
            PDFLineSeparatorView loanSummaryDivider = new PDFLineSeparatorView(getApplicationContext());
            loanSummaryDivider.setBackgroundColor(Color.BLACK);
            pdfSection.addView(loanSummaryDivider);

            // These two rows list Pending before Bad Debt, while the overall table below puts
            // BadDebt before Pending; each label is joined to its own getter, so the values stay
            // correct either way.
            String[] amountTexts = new String[]{
                    "Given: " + borrower.getLoanAmt(),
                    "Interest: " + borrower.getInterestAmt(),
                    "Payback: " + borrower.getRecoveryAmt()
            };
            PDFTableView.PDFTableRowView amountRow = new PDFTableView.PDFTableRowView(getApplicationContext());
            for (String text : amountTexts) {
                PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);;
                cell.setText(text);
                amountRow.addToRow(cell);
            }
            pdfSection.addView(amountRow);
            String[] recoveryTexts = new String[]{
                    "Recovered: " + borrower.getRecoveredAmt(),
                    "Pending: " + borrower.getRemainingAmt(),
                    "Bad Debt: " + borrower.getBadDebtAmt()
            };
            PDFTableView.PDFTableRowView recoveryRow = new PDFTableView.PDFTableRowView(getApplicationContext());
            for (String text : recoveryTexts) {
                PDFTextView cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);;
                cell.setText(text);
                recoveryRow.addToRow(cell);
            }
            pdfSection.addView(recoveryRow);
            PDFLineSeparatorView borrowerEndDivider = new PDFLineSeparatorView(getApplicationContext());
            borrowerEndDivider.setBackgroundColor(Color.BLACK);
            pdfSection.addView(borrowerEndDivider);

        }

        // Add overall loan summary ================================================================================================
        textView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
        // The count is the size of the whole list, so it matches the number of data rows in the
        // table below.
        textView.setText("\nOverall Loan Summary (" + borrowers.size() + ')');
        pdfSection.addView(textView);
        PDFLineSeparatorView overallDivider = new PDFLineSeparatorView(getApplicationContext());
        overallDivider.setBackgroundColor(Color.BLACK);
        pdfSection.addView(overallDivider);

        // The header order must match the order of the per-borrower values array and the totals array
        // below, or columns will be mislabelled.
        String[] columnNames = new String[]{
                "Borrower",
                "Loan",
                "Interest",
                "Payback",
                "Recovered",
                "BadDebt",
                "Pending"
        };
        PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(getApplicationContext());
        PDFTextView cell;
        for (String text : columnNames) {
            textView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            textView.setText(text);
            row.addToRow(textView);
        }
        // The table starts with the header row and an extra empty row; data rows and separators
        // are appended to it afterwards in list order.
        PDFTableView table = new PDFTableView(getApplicationContext(), row, new PDFTableView.PDFTableRowView(getApplicationContext()));

        // Running totals are doubles summed in the same loop that builds each row, so each total
        // column adds up exactly the values shown above it.
        double totalLoan = 0;
        double totalInterest = 0;
        double totalPayback = 0;
        double totalRecovered = 0;
        double totalBadDebt = 0;
        double totalPending = 0;
        for (BorrowerDetails borrower : borrowers) {
            row = new PDFTableView.PDFTableRowView(getApplicationContext());
            // getFirstName gets the name through requireNonNull, so a borrower with a null name
            // stops the build with a NullPointerException; only the first name is shown, which
            // keeps the seven-column row narrow.
            String[] values = new String[]{AppUtils.Companion.getFirstName(Objects.requireNonNull(borrower.getBorrowerName())),
                    String.valueOf(borrower.getLoanAmt()),
                    String.valueOf(borrower.getInterestAmt()),
                    String.valueOf(borrower.getRecoveryAmt()),
                    String.valueOf(borrower.getRecoveredAmt()),
                    String.valueOf(borrower.getBadDebtAmt()),
                    String.valueOf(borrower.getRemainingAmt())
            };
            // Each total adds the same getter used for its column, in the same order as
            // columnNames, for example totalBadDebt with getBadDebtAmt for the BadDebt column.
            totalLoan += borrower.getLoanAmt();
            totalInterest += borrower.getInterestAmt();
            totalPayback += borrower.getRecoveryAmt();
            totalRecovered += borrower.getRecoveredAmt();
            totalBadDebt += borrower.getBadDebtAmt();
            totalPending += borrower.getRemainingAmt();
            // Cells are added in array order, which is what lines each value up under its header.
            for (String text : values) {
                cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
                cell.setText(text);
                row.addToRow(cell);

            }
            table.addRow(row);

        }
        // add total row at end of table
        PDFLineSeparatorView totalsDivider = new PDFLineSeparatorView(getApplicationContext());
        totalsDivider.setBackgroundColor(Color.BLACK);
        // The separator goes in before the totals row, so the data rows and the totals are set
        // apart.
        table.addSeparatorRow(totalsDivider);
        // Totals use %.2f with the default locale, so the decimal separator follows the device;
        // for example loans of 1000 and 500.5 sum to 1500.5 and show as 1500.50. Per-row cells
        // come from String.valueOf and are not rounded.
        String[] totals = new String[]{"Total",
                String.format("%.2f", totalLoan),
                String.format("%.2f", totalInterest),
                String.format("%.2f", totalPayback),
                String.format("%.2f", totalRecovered),
                String.format("%.2f", totalBadDebt),
                String.format("%.2f", totalPending)
        };
        row = new PDFTableView.PDFTableRowView(getApplicationContext());
        for (String text : totals) {
            cell = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            row.addToRow(cell);

        }
        table.addRow(row);
        PDFLineSeparatorView tableEndDivider = new PDFLineSeparatorView(getApplicationContext());
        tableEndDivider.setBackgroundColor(Color.BLACK);
        table.addSeparatorRow(tableEndDivider);

        pdfSection.addView(table);
        // This H2 view is given no text and is added only for spacing before the closing credit
        // line.
        textView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2);
        pdfSection.addView(textView);

        //Add powered by text at last of document
        PDFTextView creditView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
        Spanned creditText;
        String creditHtml = "Generated from <a href='https://www.lendingtools.example'>WasooliPro</a>";
        // Html.fromHtml turns the anchor markup into styled link text, so the credit shows the
        // link label rather than raw tags.
        creditText = Html.fromHtml(creditHtml);
        // The Spanned text is set on the wrapped Android view directly, keeping the link span that
        // a plain String would lose.
        creditView.getView().setText(creditText);
        creditView.getView().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfSection.addView(creditView);
        return pdfSection;

    }
    @Override
    protected PDFHeaderView getHeaderView(int pageNumber) {
        PDFHeaderView pdfPage = new PDFHeaderView(getApplicationContext());
        PDFTextView pdfTextViewPage = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.SMALL);
        // pageNumber plus one, so a pageNumber of 0 is labelled ~ 1 ~; the number is formatted
        // with the default locale.
        String pageLabel = String.format(Locale.getDefault(), "~ %d ~", pageNumber + 1);
        String pageText = "Borrower Summary report " + pageLabel + " Generated ~ " +
                AppUtils.Companion.getCurrentTimestamp() + " ~";
        pdfTextViewPage.setText(pageText);

        // Full width with weight 0, so the page label takes its own line centred above the title
        // row.
        pdfTextViewPage.setLayout(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));
        pdfTextViewPage.getView().setGravity(Gravity.CENTER_HORIZONTAL);
        pdfPage.addView(pdfTextViewPage);
        // Add our header view

        PDFHorizontalView headerLayout = new PDFHorizontalView(getApplicationContext());
        PDFTextView pdfTextView = new PDFTextView(getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.HEADER);
        SpannableString titleSpannable = new SpannableString("Borrower Summary");
        // The colour span covers the whole title, from index 0 to its length.
        titleSpannable.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, titleSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        pdfTextView.setText(titleSpannable);
        // Width 0 with weight 1 lets the title fill whatever the horizontal row has left after the
        // fixed 60 by 60 logo.
        pdfTextView.setLayout(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        pdfTextView.getView().setGravity(Gravity.CENTER_VERTICAL);
        pdfTextView.getView().setTypeface(pdfTextView.getView().getTypeface(), Typeface.BOLD);

        headerLayout.addView(pdfTextView);
        PDFImageView logoImage = new PDFImageView(getApplicationContext());
        // Fixed 60 by 60 size with weight 0; the 10 right margin set below keeps the logo off the
        // page edge.
        LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(60, 60, 0);
        logoImage.setImageScale(ImageView.ScaleType.CENTER_INSIDE);
        logoImage.setImageResource(R.drawable.wasooli_new_logo);
        logoLayoutParams.setMargins(0, 0, 10, 0);
        logoImage.setLayout(logoLayoutParams);
        headerLayout.addView(logoImage);
        pdfPage.addView(headerLayout);

        // Add divider
        PDFLineSeparatorView divider = new PDFLineSeparatorView(getApplicationContext());
        divider.setBackgroundColor(Color.BLACK);
        pdfPage.addView(divider);
        return pdfPage;
    }

    @Override
    protected void onNextClicked(File savedPDFFile) {
        // not used.
    }
    /**
     * All extras are read, and the list sorted, before createPDF runs, because the report builders
     * read these fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull stops the activity with a NullPointerException if the DATA extra is
        // missing; the same applies to the three string extras below.
        borrowers = getIntent().getParcelableArrayListExtra("DATA");
        Objects.requireNonNull(borrowers);
        // The date comes from the same convertDateFormat that the sort feeds into the dd-MMM-yyyy
        // parser.
        today = AppUtils.Companion.convertDateFormat(AppUtils.Companion.getCurrentTimestamp());

        currencyCode = Objects.requireNonNull(getIntent().getStringExtra("cCode"));
        startDate = Objects.requireNonNull(getIntent().getStringExtra("SDT"));
        endDate = Objects.requireNonNull(getIntent().getStringExtra("EDT"));

        // The pattern and default locale must match what convertDateFormat produces; if they
        // differ, CreatedOnSelector fails to parse and the sort throws.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        // Sort the arraylist by created on date, then by borrower name
        CollectionsKt.sortWith(borrowers, ComparisonsKt.compareBy(new CreatedOnSelector(dateFormat), BorrowerNameSelector.INSTANCE));

        // Create the file name and start the PDF Process ======================================================
        final String fileName = "BorrowerSummary_AsOf_" + today;

        // getSupportActionBar is checked once and then fetched again, so a null action bar is
        // simply left alone.
        if (this.getSupportActionBar() != null) {
            Objects.requireNonNull(this.getSupportActionBar()).hide();
        }

        // The file name is fixed before generation because the success callback uses it both to
        // rename the saved file and to share it.
        createPDF(fileName, new PDFUtil.PDFUtilListener() {
            @Override
            public void pdfGenerationSuccess(File savedPDFFile) {
                //On PDF save success, rename the file to custom filename and share it
                // A report that could not be moved into place is not shared
                if (!savedPDFFile.renameTo(AppUtils.Companion.getReportFile(BorrowerSummaryReport.this, fileName))) {
                    pdfGenerationFailure(null);
                    return;
                }
                // The activity finishes first, then the share is started with this activity as its
                // context and the same file name.
                finish();
                AppUtils.Companion.shareReportPdf(BorrowerSummaryReport.this, fileName);
            }

            @Override
            public void pdfGenerationFailure(Exception exception) {
                // The exception argument is ignored, so a failed rename and a failed generation
                // show the same short toast.
                Toast.makeText(BorrowerSummaryReport.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
