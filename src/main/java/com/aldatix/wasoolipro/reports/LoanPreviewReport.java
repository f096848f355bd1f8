package com.aldatix.wasoolipro.reports;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

public final class LoanPreviewReport extends PDFCreatorActivity {
   private LoanDetails loanDetails;
   private String curCode;
   private ArrayList<EmiDetails> emiDetailsArr;

   @Override
   protected PDFBody getBodyViews() {
      PDFBody pdfSectionView55 = new PDFBody();
      String[] arrStr = new String[]{"Contact: " + loanDetails.getBorrowerPhone(), "Currency: " + curCode};
      String[] contactTexts = arrStr;
      PDFTableView.PDFTableRowView pdfRowView60 = new PDFTableView.PDFTableRowView(this.getApplicationContext());
      int contactCount = 0;

      // Each loop stops at a fixed count that must equal its array's length. A larger count throws
      // ArrayIndexOutOfBoundsException, and a smaller one silently drops the last entries.
      for(int contactPos = 0; contactCount < 2; ++contactCount) {
         String string = contactTexts[contactPos++];
         PDFTextView pdfTextView62 = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
         pdfTextView62.setText(string);
         pdfRowView60.addToRow(pdfTextView62);
      }

      pdfSectionView55.addView(pdfRowView60);
      PDFTextView pdfTextView79 = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
      pdfTextView79.setText("\nLoan Preview");
      pdfSectionView55.addView(pdfTextView79);
      PDFLineSeparatorView pdfDivider = new PDFLineSeparatorView(this.getApplicationContext());
      // -16777216 equals 0xFF000000, the value of Color.BLACK. Every divider in this file uses it.
      pdfDivider.setBackgroundColor(-16777216);
      pdfSectionView55.addView(pdfDivider);
      String[] arrStr3 = new String[]{"Id: " + loanDetails.getLoanId(), "Purpose: " + loanDetails.getLoanPurpose(), "Tenure (Months): " + loanDetails.getLoanTenureMonth()};
      String[] loanTexts = arrStr3;
      PDFTableView.PDFTableRowView pdfRowView70 = new PDFTableView.PDFTableRowView(this.getApplicationContext());
      byte loanCount = 0;

      for(int loanPos = 0; loanCount < 3; ++loanCount) {
         String string = loanTexts[loanPos++];
         PDFTextView pdfTextView74 = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
         pdfTextView74.setText(string);
         pdfRowView70.addToRow(pdfTextView74);
      }

      pdfSectionView55.addView(pdfRowView70);
      // The trailing empty string keeps this row at three cells, like the loan and principal rows.
      String[] arrStr4 = new String[]{"Starting: " + loanDetails.getLoanStartDate(), "Ending: " + loanDetails.getEmiEndDate(), ""};
      String[] dateTexts = arrStr4;
      PDFTableView.PDFTableRowView pdfRowView80 = new PDFTableView.PDFTableRowView(this.getApplicationContext());
      byte dateCount = 0;

      for(int datePos = 0; dateCount < 3; ++dateCount) {
         String string = dateTexts[datePos++];
         PDFTextView pdfTextView84 = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
         pdfTextView84.setText(string);
         pdfRowView80.addToRow(pdfTextView84);
      }

      pdfSectionView55.addView(pdfRowView80);
      PDFTextView pdfTextView89 = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
      pdfTextView89.setText("\nPrincipal Details");
      pdfSectionView55.addView(pdfTextView89);
      PDFLineSeparatorView pdfDivider2 = new PDFLineSeparatorView(this.getApplicationContext());
      pdfDivider2.setBackgroundColor(-16777216);
      pdfSectionView55.addView(pdfDivider2);
      String[] arrStr5 = new String[]{"Amount: " + loanDetails.getLoanAmount(), "Interest: " + loanDetails.getLoanInterestPer() + "% " + loanDetails.getInterestCompound(), "Interest Amount: " + loanDetails.getLoanInterestAmt()};
      String[] principalTexts = arrStr5;
      PDFTableView.PDFTableRowView pdfRowView99 = new PDFTableView.PDFTableRowView(this.getApplicationContext());
      byte principalCount = 0;

      for(int principalPos = 0; principalCount < 3; ++principalCount) {
         String string = principalTexts[principalPos++];
         PDFTextView pdfTextView93 = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
         pdfTextView93.setText(string);
         pdfRowView99.addToRow(pdfTextView93);
      }

      pdfSectionView55.addView(pdfRowView99);
      PDFTextView pdfTextView108 = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
      pdfTextView108.setText("\nPayback Details");
      pdfSectionView55.addView(pdfTextView108);
      PDFLineSeparatorView pdfDivider4 = new PDFLineSeparatorView(this.getApplicationContext());
      pdfDivider4.setBackgroundColor(-16777216);
      pdfSectionView55.addView(pdfDivider4);
      String[] arrStr6 = new String[]{"Amount: " + loanDetails.getRecoveryAmt(), "" + loanDetails.getRecoveryType() + " EMI: " + loanDetails.getEmiAmount(), "EMI Starting: " + loanDetails.getEmiStartDate()};
      String[] paybackTexts = arrStr6;
      PDFTableView.PDFTableRowView pdfRowView118 = new PDFTableView.PDFTableRowView(this.getApplicationContext());
      byte paybackCount = 0;

      for(int paybackPos = 0; paybackCount < 3; ++paybackCount) {
         String string = paybackTexts[paybackPos++];
         PDFTextView pdfTextView122 = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
         pdfTextView122.setText(string);
         pdfRowView118.addToRow(pdfTextView122);
      }

      pdfSectionView55.addView(pdfRowView118);
      PDFTextView pdfTextView137 = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H3);
      pdfTextView137.setText("\nEMI Preview");
      pdfSectionView55.addView(pdfTextView137);
      PDFLineSeparatorView pdfDivider6 = new PDFLineSeparatorView(this.getApplicationContext());
      pdfDivider6.setBackgroundColor(-16777216);
      pdfSectionView55.addView(pdfDivider6);
      // The column count of seven is repeated in every row loop below. Adding or removing a header
      // means changing the cell arrays and loop bounds to match.
      String[] arrStr7 = new String[]{"Emi_id", "Due_Date", "Start_Bal", "Interest", "Principal", "EMI", "End_Bal"};
      String[] columnTexts = arrStr7;
      PDFTableView.PDFTableRowView pdfRowView148 = new PDFTableView.PDFTableRowView(this.getApplicationContext());
      int columnCount = 0;

      for(int columnPos = 0; columnCount < 7; ++columnCount) {
         String string = columnTexts[columnPos++];
         PDFTextView pdfTextView152 = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
         pdfTextView152.setText(string);
         pdfRowView148.addToRow(pdfTextView152);
      }

      PDFTableView.PDFTableRowView pdfRowView17 = new PDFTableView.PDFTableRowView(this.getApplicationContext());
      PDFTableView table = new PDFTableView(this.getApplicationContext(), pdfRowView148, pdfRowView17);
      // The totals are running sums over every EMI row. With an empty list the table holds only
      // the header and a total row of "0.00" values.
      double totalInterest = (double)0.0F;
      double totalPrincipal = (double)0.0F;
      double totalEmi = (double)0.0F;
      Iterator<EmiDetails> epIterator = emiDetailsArr.iterator();

      while(epIterator.hasNext()) {
         EmiDetails ep = epIterator.next();
         PDFTableView.PDFTableRowView row = new PDFTableView.PDFTableRowView(this.getApplicationContext());
         // String.valueOf turns a null field into the text "null" instead of throwing.
         String[] emiCells = new String[]{"" + ep.getEmiId(), String.valueOf(ep.getDueDate()), String.valueOf(ep.getStartBal()), String.valueOf(ep.getInterestAmt()), String.valueOf(ep.getPrincipalAmt()), String.valueOf(ep.getTotalEmi()), String.valueOf(ep.getEndBal())};
         String[] emiTexts = emiCells;
         totalInterest += ep.getInterestAmt();
         totalPrincipal += ep.getPrincipalAmt();
         totalEmi += ep.getTotalEmi();
         byte cellCount = 0;

         for(int epDetailsView = 0; cellCount < 7; ++cellCount) {
            String string = emiTexts[epDetailsView++];
            String epDetailsView2 = string;
            PDFTextView pdfTextView140 = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
            pdfTextView140.setText(epDetailsView2);
            row.addToRow(pdfTextView140);
         }

         table.addRow(row);
      }

      PDFLineSeparatorView pdfDivider8 = new PDFLineSeparatorView(this.getApplicationContext());
      pdfDivider8.setBackgroundColor(-16777216);
      table.addSeparatorRow(pdfDivider8);
      // This total row needs exactly seven cells, in the same order as the seven headers. "Total"
      // sits under Start_Bal, and the three sums line up under Interest, Principal and EMI. %.2f
      // uses the default locale, so 1234.5 prints as "1234.50".
      String[] arrStr9 = new String[]{"", "", "Total", String.format("%.2f", Arrays.copyOf(new Object[]{totalInterest}, 1)), String.format("%.2f", Arrays.copyOf(new Object[]{totalPrincipal}, 1)), String.format("%.2f", Arrays.copyOf(new Object[]{totalEmi}, 1)), ""};
      String[] totalTexts = arrStr9;
      PDFTableView.PDFTableRowView pdfRowView159 = new PDFTableView.PDFTableRowView(this.getApplicationContext());
      byte totalCount = 0;

      for(int totalPos = 0; totalCount < 7; ++totalCount) {
         String string = totalTexts[totalPos++];
         PDFTextView pdfTextView163 = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
         pdfTextView163.setText(string);
         pdfRowView159.addToRow(pdfTextView163);
      }

      table.addRow(pdfRowView159);
      pdfSectionView55.addView(table);
      PDFLineSeparatorView pdfDivider10 = new PDFLineSeparatorView(this.getApplicationContext());
      pdfDivider10.setBackgroundColor(-16777216);
      pdfSectionView55.addView(pdfDivider10);
      PDFTextView pdfHeaderFooterIconTextView169 = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.H2);
      pdfSectionView55.addView(pdfHeaderFooterIconTextView169);
      PDFTextView pdfIconLicenseView = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.P);
      Spanned licenseText = Html.fromHtml("Generated from <a href='https://www.appvendor.example'>WasooliPro</a>");
      pdfIconLicenseView.getView().setText(licenseText);
      // 1 is Gravity.CENTER_HORIZONTAL.
      pdfIconLicenseView.getView().setGravity(1);
      pdfSectionView55.addView(pdfIconLicenseView);
      return pdfSectionView55;
   }

   @Override
   protected PDFHeaderView getHeaderView(int page) {
      PDFHeaderView pdfPageView = new PDFHeaderView(this.getApplicationContext());
      PDFTextView pdfTextViewPage = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.SMALL);
      AppUtils.Companion sbLoan = AppUtils.Companion;
      // The page index starts at zero, so page 0 is shown as "~ 1 ~".
      String formatted = String.format(Locale.getDefault(), "~ %d ~", Arrays.copyOf(new Object[]{page + 1}, 1));
      pdfTextViewPage.setText("Loan Preview " + formatted + " Generated ~ " + sbLoan.getCurrentTimestamp() + " ~");
      // -1 is LayoutParams.MATCH_PARENT for both width and height.
      pdfTextViewPage.setLayout(new LinearLayout.LayoutParams(-1, -1, 0.0F));
      pdfTextViewPage.getView().setGravity(1);
      pdfPageView.addView(pdfTextViewPage);
      PDFHorizontalView pdfHorizontalLayoutViewHeader = new PDFHorizontalView(this.getApplicationContext());
      PDFTextView pdfTextView = new PDFTextView(this.getApplicationContext(), PDFTextView.PDF_TEXT_SIZE.HEADER);
      SpannableString spannableBorrowerName = new SpannableString(String.valueOf(loanDetails.getBorrowerName()));
      ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.DKGRAY);
      // The span covers the whole name, from index 0 to its length.
      spannableBorrowerName.setSpan(foregroundColorSpan, 0, spannableBorrowerName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      pdfTextView.setText(spannableBorrowerName);
      // Zero width with weight 1 lets the name take the width left beside the 60x60 logo.
      pdfTextView.setLayout(new LinearLayout.LayoutParams(0, -1, 1.0F));
      // 16 is Gravity.CENTER_VERTICAL. The style 1 on the next line is Typeface.BOLD.
      pdfTextView.getView().setGravity(16);
      pdfTextView.getView().setTypeface(pdfTextView.getView().getTypeface(), 1);
      pdfHorizontalLayoutViewHeader.addView(pdfTextView);
      PDFImageView pdfImage = new PDFImageView(this.getApplicationContext());
      LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(60, 60, 0.0F);
      pdfImage.setImageScale(ImageView.ScaleType.CENTER_INSIDE);
      pdfImage.setImageResource(R.drawable.wasooli_new_logo);
      // The 10-pixel right margin keeps the logo off the page edge.
      l.setMargins(0, 0, 10, 0);
      pdfImage.setLayout(l);
      pdfHorizontalLayoutViewHeader.addView(pdfImage);
      pdfPageView.addView(pdfHorizontalLayoutViewHeader);
      PDFLineSeparatorView pdfDividerView = new PDFLineSeparatorView(this.getApplicationContext());
      pdfDividerView.setBackgroundColor(-16777216);
      pdfPageView.addView(pdfDividerView);
      return pdfPageView;
   }

   @Override
   protected void onNextClicked(File savedPDFFile) {
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Intent intent = this.getIntent();
      // Each of the three extras, "EMI", "Loan" and "cCode", is required. A missing one throws
      // NullPointerException here, before any report is built.
      ArrayList<EmiDetails> emiExtra = intent.getParcelableArrayListExtra("EMI");
      Objects.requireNonNull(emiExtra);
      this.emiDetailsArr = emiExtra;
      intent = this.getIntent();
      Parcelable loanExtra = intent.getParcelableExtra("Loan");
      Objects.requireNonNull(loanExtra);
      // This throws ClassCastException if the "Loan" extra is a different Parcelable type.
      this.loanDetails = (LoanDetails)loanExtra;
      intent = this.getIntent();
      String codeExtra = intent.getStringExtra("cCode");
      Objects.requireNonNull(codeExtra);
      this.curCode = codeExtra;
      Collection<EmiDetails> emiCollection = this.emiDetailsArr;

      // Fails fast when the loan lacks the borrower or loan identifiers
      if (!emiCollection.isEmpty()) {
         // With an empty EMI list these three checks are skipped, but the borrower name is still
         // required below, so a missing name throws either way.
         Objects.requireNonNull(this.loanDetails.getBorrowerId());
         Objects.requireNonNull(this.loanDetails.getBorrowerName());
         Objects.requireNonNull(this.loanDetails.getLoanId());
      }

      StringBuilder nameBuilder = (new StringBuilder()).append("");
      AppUtils.Companion helpers = AppUtils.Companion;
      String borrowerName = this.loanDetails.getBorrowerName();
      Objects.requireNonNull(borrowerName);
      nameBuilder = nameBuilder.append(helpers.getFirstName(borrowerName)).append('_');
      // The file name is the helper's first name, an underscore, then the loan id. For example,
      // loan id 42 gives a name ending in "_42". The same name is used for the rename and for
      // opening the report.
      String fileName = nameBuilder.append(String.valueOf(this.loanDetails.getLoanId())).toString();
      ActionBar actionBar;
      // The action bar is only hidden when the activity has one.
      if (this.getSupportActionBar() != null) {
         actionBar = this.getSupportActionBar();
         Objects.requireNonNull(actionBar);
         actionBar.hide();
      }

      // Moves the saved PDF to the report location, closes this screen and opens the report
      this.createPDF(fileName, new PDFUtil.PDFUtilListener() {
         @Override
         public void pdfGenerationSuccess(File savedPDFFile) {
            AppUtils.Companion reportHelpers = AppUtils.Companion;
            // A report that could not be moved into place is not shared
            if (!savedPDFFile.renameTo(reportHelpers.getReportFile(LoanPreviewReport.this, fileName))) {
               pdfGenerationFailure(null);
               return;
            }
            LoanPreviewReport.this.finish();
            reportHelpers.shareReportPdf(LoanPreviewReport.this, fileName);
         }

         @Override
         public void pdfGenerationFailure(Exception exception) {
            // 0 is Toast.LENGTH_SHORT. On failure the screen stays open and no file is renamed.
            Toast.makeText(LoanPreviewReport.this, "PDF NOT Created", 0).show();
         }
      });
   }
}
