/*
 * Builds a PDF preview of one loan and its EMI schedule from data passed in the launching Intent,
 * then saves and shares it. onCreate reads the EMI list, the loan and a currency code into the
 * three fields, derives a file name, hides any action bar and calls createPDF. The base activity
 * then asks getHeaderView for a header per page and getBodyViews for the body, and both read those
 * fields, so the fields must be set before createPDF runs. On success the file is moved to the
 * report location, the screen closes and the report is shared; otherwise a toast is shown.
 */
package com.aldatix.wasoolipro.reports;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.data.models.EmiDetails;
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
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

public final class LoanPreviewReport extends PDFCreatorActivity {
   /**
    * Loan whose borrower, dates, principal and payback figures fill the header and body; it is set
    * from the "Loan" extra in onCreate.
    */
   private LoanDetails loanDetails;
   /**
    * Currency code shown only as text in the body's first row; the amounts themselves are printed
    * without any currency mark.
    */
   private String currencyCode;
   /**
    * Schedule entries, one table row each, also summed into the totals row; an empty list still
    * yields the column header and a totals row of 0.00 values.
    */
   private ArrayList<EmiDetails> emis;

   @Override
   protected PDFBody getBodyViews() {
      // Views are added in page order: the contact row, then the loan, principal and payback
      // sections, the EMI table, a closing divider, a spacer and the credit line.
      PDFBody pdfSection = new PDFBody();
      String[] infoTexts = new String[]{"Contact: " + loanDetails.getBorrowerPhone(), "Currency: " + currencyCode};
      PDFTableView.PDFTableRowView infoRow = new PDFTableView.PDFTableRowView(this.getApplicationContext());
      int infoCount = 0;

      // Counter and index advance together, so each of the two strings becomes one H3 cell in the
      // same row.
      for(int infoPos = 0; infoCount < 2; ++infoCount) {
         String text = infoTexts[infoPos++];
         PDFTextView cell = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
         cell.setText(text);
         infoRow.addToRow(cell);
      }

      pdfSection.addView(infoRow);
      PDFTextView previewHeading = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
      // The leading newline puts a blank line above each section heading.
      previewHeading.setText("\nLoan Preview");
      pdfSection.addView(previewHeading);
      PDFLineSeparatorView previewDivider = new PDFLineSeparatorView(this.getApplicationContext());
      previewDivider.setBackgroundColor(Color.BLACK);
      pdfSection.addView(previewDivider);
      String[] loanTexts = new String[]{"Id: " + loanDetails.getLoanId(), "Purpose: " + loanDetails.getLoanPurpose(), "Tenure (Months): " + loanDetails.getLoanTenureMonth()};
      PDFTableView.PDFTableRowView loanRow = new PDFTableView.PDFTableRowView(this.getApplicationContext());
      byte loanCount = 0;

      for(int loanPos = 0; loanCount < 3; ++loanCount) {
         String text = loanTexts[loanPos++];
         PDFTextView cell = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
         cell.setText(text);
         loanRow.addToRow(cell);
      }

      pdfSection.addView(loanRow);
      // The empty third string pads this row to three cells, the same count as the loan row above
      // it.
      String[] dateTexts = new String[]{"Starting: " + loanDetails.getLoanStartDate(), "Ending: " + loanDetails.getEmiEndDate(), ""};
      PDFTableView.PDFTableRowView dateRow = new PDFTableView.PDFTableRowView(this.getApplicationContext());
      byte dateCount = 0;

      for(int datePos = 0; dateCount < 3; ++dateCount) {
         String text = dateTexts[datePos++];
         PDFTextView cell = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
         cell.setText(text);
         dateRow.addToRow(cell);
      }

      pdfSection.addView(dateRow);
      PDFTextView principalHeading = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
      principalHeading.setText("\nPrincipal Details");
      pdfSection.addView(principalHeading);
      PDFLineSeparatorView principalDivider = new PDFLineSeparatorView(this.getApplicationContext());
      principalDivider.setBackgroundColor(Color.BLACK);
      pdfSection.addView(principalDivider);
      // The interest cell joins the rate, a percent sign and the compounding value, separated by a
      // space.
      String[] principalTexts = new String[]{"Amount: " + loanDetails.getLoanAmount(), "Interest: " + loanDetails.getLoanInterestPer() + "% " + loanDetails.getInterestCompound(), "Interest Amount: " + loanDetails.getLoanInterestAmt()};
      PDFTableView.PDFTableRowView principalRow = new PDFTableView.PDFTableRowView(this.getApplicationContext());
      byte principalCount = 0;

      for(int principalPos = 0; principalCount < 3; ++principalCount) {
         String text = principalTexts[principalPos++];
         PDFTextView cell = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
         cell.setText(text);
         principalRow.addToRow(cell);
      }

      pdfSection.addView(principalRow);
      PDFTextView paybackHeading = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
      paybackHeading.setText("\nPayback Details");
      pdfSection.addView(paybackHeading);
      PDFLineSeparatorView paybackDivider = new PDFLineSeparatorView(this.getApplicationContext());
      paybackDivider.setBackgroundColor(Color.BLACK);
      pdfSection.addView(paybackDivider);
      // The second cell reads as the recovery type followed by " EMI: " and the EMI amount.
      String[] paybackTexts = new String[]{"Amount: " + loanDetails.getRecoveryAmt(), "" + loanDetails.getRecoveryType() + " EMI: " + loanDetails.getEmiAmount(), "EMI Starting: " + loanDetails.getEmiStartDate()};
      PDFTableView.PDFTableRowView paybackRow = new PDFTableView.PDFTableRowView(this.getApplicationContext());
      byte paybackCount = 0;

      for(int paybackPos = 0; paybackCount < 3; ++paybackCount) {
         String text = paybackTexts[paybackPos++];
         PDFTextView cell = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
         cell.setText(text);
         paybackRow.addToRow(cell);
      }

      pdfSection.addView(paybackRow);
      PDFTextView emiHeading = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
      emiHeading.setText("\nEMI Preview");
      pdfSection.addView(emiHeading);
      PDFLineSeparatorView emiDivider = new PDFLineSeparatorView(this.getApplicationContext());
      emiDivider.setBackgroundColor(Color.BLACK);
      pdfSection.addView(emiDivider);
      // Seven column names; each data row and the totals row also supply exactly seven values,
      // because every cell loop below reads indices 0 to 6.
      String[] columnNames = new String[]{"Emi_id", "Due_Date", "Start_Bal", "Interest", "Principal", "EMI", "End_Bal"};
      PDFTableView.PDFTableRowView headerRow = new PDFTableView.PDFTableRowView(this.getApplicationContext());
      int columnCount = 0;

      for(int columnPos = 0; columnCount < 7; ++columnCount) {
         String text = columnNames[columnPos++];
         PDFTextView cell = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
         cell.setText(text);
         headerRow.addToRow(cell);
      }

      PDFTableView.PDFTableRowView emptyRow = new PDFTableView.PDFTableRowView(this.getApplicationContext());
      // The table starts from the header row and one empty row; schedule rows and the totals row
      // are appended after them.
      PDFTableView table = new PDFTableView(this.getApplicationContext(), headerRow, emptyRow);
      // Running sums over every schedule row, printed in the totals row.
      double totalInterest = (double)0.0F;
      double totalPrincipal = (double)0.0F;
      double totalEmi = (double)0.0F;
      Iterator<EmiDetails> emiIterator = emis.iterator();

      while(emiIterator.hasNext()) {
         EmiDetails emi = emiIterator.next();
         PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(this.getApplicationContext());
         // String.valueOf prints each amount as stored, with no rounding, while the totals below
         // are rounded to two decimals.
         String[] values = new String[]{"" + emi.getEmiId(), String.valueOf(emi.getDueDate()), String.valueOf(emi.getStartBal()), String.valueOf(emi.getInterestAmt()), String.valueOf(emi.getPrincipalAmt()), String.valueOf(emi.getTotalEmi()), String.valueOf(emi.getEndBal())};
         totalInterest += emi.getInterestAmt();
         totalPrincipal += emi.getPrincipalAmt();
         totalEmi += emi.getTotalEmi();
         byte cellCount = 0;

         for(int cellPos = 0; cellCount < 7; ++cellCount) {
            String text = values[cellPos++];
            PDFTextView cell = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            cell.setText(text);
            row.addToRow(cell);
         }

         table.addRow(row);
      }

      PDFLineSeparatorView totalsDivider = new PDFLineSeparatorView(this.getApplicationContext());
      totalsDivider.setBackgroundColor(Color.BLACK);
      // A black separator divides the schedule rows from the totals row.
      table.addSeparatorRow(totalsDivider);
      // "Total" sits in the Start_Bal column as a label, and the sums sit under Interest,
      // Principal and EMI. String.format without a locale uses the default one, so a sum of 1234.5
      // prints as 1234.50 in an English locale.
      String[] totals = new String[]{"", "", "Total", String.format("%.2f", totalInterest), String.format("%.2f", totalPrincipal), String.format("%.2f", totalEmi), ""};
      PDFTableView.PDFTableRowView totalRow = new PDFTableView.PDFTableRowView(this.getApplicationContext());
      byte totalCount = 0;

      for(int totalPos = 0; totalCount < 7; ++totalCount) {
         String text = totals[totalPos++];
         PDFTextView cell = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
         cell.setText(text);
         totalRow.addToRow(cell);
      }

      table.addRow(totalRow);
      pdfSection.addView(table);
      PDFLineSeparatorView endDivider = new PDFLineSeparatorView(this.getApplicationContext());
      endDivider.setBackgroundColor(Color.BLACK);
      pdfSection.addView(endDivider);
      // An empty H2 text view adds vertical space before the credit line.
      PDFTextView spacer = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2);
      pdfSection.addView(spacer);
      PDFTextView creditView = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
      // Parsing the HTML gives the credit text a link span, and the spanned result is set on the
      // wrapped view directly.
      Spanned creditText = Html.fromHtml("Generated from <a href='https://www.appvendor.example'>WasooliPro</a>");
      creditView.getView().setText(creditText);
      creditView.getView().setGravity(Gravity.CENTER_HORIZONTAL);
      pdfSection.addView(creditView);
      return pdfSection;
   }

   @Override
   protected PDFHeaderView getHeaderView(int pageNumber) {
      PDFHeaderView pdfPage = new PDFHeaderView(this.getApplicationContext());
      PDFTextView pdfTextViewPage = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.SMALL);
      // pageNumber is zero-based here: page 0 gets the label "~ 1 ~".
      String pageLabel = String.format(Locale.getDefault(), "~ %d ~", pageNumber + 1);
      // The timestamp is fetched on each call, so each header shows the time that page's header
      // was built.
      pdfTextViewPage.setText("Loan Preview " + pageLabel + " Generated ~ " + AppUtils.Companion.getCurrentTimestamp() + " ~");
      pdfTextViewPage.setLayout(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.0F));
      pdfTextViewPage.getView().setGravity(Gravity.CENTER_HORIZONTAL);
      pdfPage.addView(pdfTextViewPage);
      PDFHorizontalView headerLayout = new PDFHorizontalView(this.getApplicationContext());
      PDFTextView pdfTextView = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.HEADER);
      // String.valueOf would print "null" for a missing name instead of throwing, though onCreate
      // already requires a name.
      SpannableString titleSpannable = new SpannableString(String.valueOf(loanDetails.getBorrowerName()));
      ForegroundColorSpan titleColor = new ForegroundColorSpan(Color.DKGRAY);
      // The dark gray span covers the whole name, from index 0 to its length.
      titleSpannable.setSpan(titleColor, 0, titleSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      pdfTextView.setText(titleSpannable);
      // Zero width with weight 1 lets the name take all the width left over after the fixed-size
      // logo.
      pdfTextView.setLayout(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
      pdfTextView.getView().setGravity(Gravity.CENTER_VERTICAL);
      pdfTextView.getView().setTypeface(pdfTextView.getView().getTypeface(), Typeface.BOLD);
      headerLayout.addView(pdfTextView);
      PDFImageView logoImage = new PDFImageView(this.getApplicationContext());
      // The logo is fixed at 60 by 60 with no weight, and a right margin of 10 keeps it off the
      // page edge.
      LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(60, 60, 0.0F);
      logoImage.setImageScale(ImageView.ScaleType.CENTER_INSIDE);
      logoImage.setImageResource(R.drawable.wasooli_new_logo);
      logoLayoutParams.setMargins(0, 0, 10, 0);
      logoImage.setLayout(logoLayoutParams);
      headerLayout.addView(logoImage);
      pdfPage.addView(headerLayout);
      PDFLineSeparatorView divider = new PDFLineSeparatorView(this.getApplicationContext());
      divider.setBackgroundColor(Color.BLACK);
      pdfPage.addView(divider);
      return pdfPage;
   }

   @Override
   protected void onNextClicked(File savedPDFFile) {
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Intent intent = this.getIntent();
      // Each extra is required; a missing one throws NullPointerException here, before any PDF
      // work starts.
      ArrayList<EmiDetails> emiExtra = intent.getParcelableArrayListExtra("EMI");
      Objects.requireNonNull(emiExtra);
      this.emis = emiExtra;
      intent = this.getIntent();
      Parcelable loanExtra = intent.getParcelableExtra("Loan");
      Objects.requireNonNull(loanExtra);
      // The cast assumes the "Loan" extra was put in as a LoanDetails.
      this.loanDetails = (LoanDetails)loanExtra;
      intent = this.getIntent();
      String codeExtra = intent.getStringExtra("cCode");
      Objects.requireNonNull(codeExtra);
      this.currencyCode = codeExtra;

      // Fails fast when the loan lacks the borrower or loan identifiers
      if (!this.emis.isEmpty()) {
         // These checks run only when the EMI list has entries; the name is required again below
         // in either case.
         Objects.requireNonNull(this.loanDetails.getBorrowerId());
         Objects.requireNonNull(this.loanDetails.getBorrowerName());
         Objects.requireNonNull(this.loanDetails.getLoanId());
      }

      // The file name is getFirstName's result for the borrower name, an underscore and the loan
      // id; if getFirstName returns "Sam" and the loan id is 42, the name is "Sam_42".
      StringBuilder nameBuilder = (new StringBuilder()).append("");
      String borrowerName = this.loanDetails.getBorrowerName();
      Objects.requireNonNull(borrowerName);
      nameBuilder = nameBuilder.append(AppUtils.Companion.getFirstName(borrowerName)).append('_');
      String fileName = nameBuilder.append(String.valueOf(this.loanDetails.getLoanId())).toString();
      ActionBar actionBar;
      // The null check keeps a theme without an action bar from failing here.
      if (this.getSupportActionBar() != null) {
         actionBar = this.getSupportActionBar();
         Objects.requireNonNull(actionBar);
         actionBar.hide();
      }

      // Moves the saved PDF to the report location, closes this screen and opens the report
      this.createPDF(fileName, new PDFUtil.PDFUtilListener() {
         // The same fileName locates the target report file and names the file to share, so both
         // calls refer to one report.
         @Override
         public void pdfGenerationSuccess(File savedPDFFile) {
            // A report that could not be moved into place is not shared
            if (!savedPDFFile.renameTo(AppUtils.Companion.getReportFile(LoanPreviewReport.this, fileName))) {
               // A failed move goes through the failure handler with no exception, so the user
               // sees the same toast as a failed generation.
               pdfGenerationFailure(null);
               return;
            }
            // finish is called before sharing, and the share call still gets this activity as its
            // context.
            LoanPreviewReport.this.finish();
            AppUtils.Companion.shareReportPdf(LoanPreviewReport.this, fileName);
         }

         // Also called from the success handler when renameTo returns false, with a null exception
         // that this body never reads.
         @Override
         public void pdfGenerationFailure(Exception exception) {
            // On failure the screen stays open and no file is renamed.
            Toast.makeText(LoanPreviewReport.this, "PDF NOT Created", Toast.LENGTH_SHORT).show();
         }
      });
   }
}
