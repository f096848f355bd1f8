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

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.data.models.EmiDetails;
import com.aldatix.wasoolipro.data.models.LoanDetails;
import com.aldatix.wasoolipro.utils.AppUtils;
import com.tejpratapsingh.pdfcreator.activity.PDFCreatorActivity;

import d.e.a.f.a;
import d.e.a.f.d.d_2;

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
   protected a a0() {
      a pdfSectionView55 = new a();
      String[] arrStr = new String[]{"Contact: " + loanDetails.getBorrowerPhone(), "Currency: " + curCode};
      String[] contactTexts = arrStr;
      d.e.a.f.c_2.a pdfRowView60 = new d.e.a.f.c_2.a(this.getApplicationContext());
      int contactCount = 0;

      // Each loop stops at a fixed count that must equal its array's length. A larger count throws
      // ArrayIndexOutOfBoundsException, and a smaller one silently drops the last entries.
      for(int contactPos = 0; contactCount < 2; ++contactCount) {
         String string = contactTexts[contactPos++];
         d_2 pdfTextView62 = new d_2(this.getApplicationContext(), d_2.a.H3);
         pdfTextView62.j(string);
         pdfRowView60.i(pdfTextView62);
      }

      pdfSectionView55.a(pdfRowView60);
      d_2 pdfTextView79 = new d_2(this.getApplicationContext(), d_2.a.H3);
      pdfTextView79.j("\nLoan Preview");
      pdfSectionView55.a(pdfTextView79);
      d.e.a.f.d.c_2 pdfDivider = new d.e.a.f.d.c_2(this.getApplicationContext());
      // -16777216 equals 0xFF000000, the value of Color.BLACK. Every divider in this file uses it.
      pdfDivider.g(-16777216);
      pdfSectionView55.a(pdfDivider);
      String[] arrStr3 = new String[]{"Id: " + loanDetails.getLoanId(), "Purpose: " + loanDetails.getLoanPurpose(), "Tenure (Months): " + loanDetails.getLoanTenureMonth()};
      String[] loanTexts = arrStr3;
      d.e.a.f.c_2.a pdfRowView70 = new d.e.a.f.c_2.a(this.getApplicationContext());
      byte loanCount = 0;

      for(int loanPos = 0; loanCount < 3; ++loanCount) {
         String string = loanTexts[loanPos++];
         d_2 pdfTextView74 = new d_2(this.getApplicationContext(), d_2.a.P);
         pdfTextView74.j(string);
         pdfRowView70.i(pdfTextView74);
      }

      pdfSectionView55.a(pdfRowView70);
      // The trailing empty string keeps this row at three cells, like the loan and principal rows.
      String[] arrStr4 = new String[]{"Starting: " + loanDetails.getLoanStartDate(), "Ending: " + loanDetails.getEmiEndDate(), ""};
      String[] dateTexts = arrStr4;
      d.e.a.f.c_2.a pdfRowView80 = new d.e.a.f.c_2.a(this.getApplicationContext());
      byte dateCount = 0;

      for(int datePos = 0; dateCount < 3; ++dateCount) {
         String string = dateTexts[datePos++];
         d_2 pdfTextView84 = new d_2(this.getApplicationContext(), d_2.a.P);
         pdfTextView84.j(string);
         pdfRowView80.i(pdfTextView84);
      }

      pdfSectionView55.a(pdfRowView80);
      d_2 pdfTextView89 = new d_2(this.getApplicationContext(), d_2.a.H3);
      pdfTextView89.j("\nPrincipal Details");
      pdfSectionView55.a(pdfTextView89);
      d.e.a.f.d.c_2 pdfDivider2 = new d.e.a.f.d.c_2(this.getApplicationContext());
      pdfDivider2.g(-16777216);
      pdfSectionView55.a(pdfDivider2);
      String[] arrStr5 = new String[]{"Amount: " + loanDetails.getLoanAmount(), "Interest: " + loanDetails.getLoanInterestPer() + "% " + loanDetails.getInterestCompound(), "Interest Amount: " + loanDetails.getLoanInterestAmt()};
      String[] principalTexts = arrStr5;
      d.e.a.f.c_2.a pdfRowView99 = new d.e.a.f.c_2.a(this.getApplicationContext());
      byte principalCount = 0;

      for(int principalPos = 0; principalCount < 3; ++principalCount) {
         String string = principalTexts[principalPos++];
         d_2 pdfTextView93 = new d_2(this.getApplicationContext(), d_2.a.P);
         pdfTextView93.j(string);
         pdfRowView99.i(pdfTextView93);
      }

      pdfSectionView55.a(pdfRowView99);
      d_2 pdfTextView108 = new d_2(this.getApplicationContext(), d_2.a.H3);
      pdfTextView108.j("\nPayback Details");
      pdfSectionView55.a(pdfTextView108);
      d.e.a.f.d.c_2 pdfDivider4 = new d.e.a.f.d.c_2(this.getApplicationContext());
      pdfDivider4.g(-16777216);
      pdfSectionView55.a(pdfDivider4);
      String[] arrStr6 = new String[]{"Amount: " + loanDetails.getRecoveryAmt(), "" + loanDetails.getRecoveryType() + " EMI: " + loanDetails.getEmiAmount(), "EMI Starting: " + loanDetails.getEmiStartDate()};
      String[] paybackTexts = arrStr6;
      d.e.a.f.c_2.a pdfRowView118 = new d.e.a.f.c_2.a(this.getApplicationContext());
      byte paybackCount = 0;

      for(int paybackPos = 0; paybackCount < 3; ++paybackCount) {
         String string = paybackTexts[paybackPos++];
         d_2 pdfTextView122 = new d_2(this.getApplicationContext(), d_2.a.P);
         pdfTextView122.j(string);
         pdfRowView118.i(pdfTextView122);
      }

      pdfSectionView55.a(pdfRowView118);
      d_2 pdfTextView137 = new d_2(this.getApplicationContext(), d_2.a.H3);
      pdfTextView137.j("\nEMI Preview");
      pdfSectionView55.a(pdfTextView137);
      d.e.a.f.d.c_2 pdfDivider6 = new d.e.a.f.d.c_2(this.getApplicationContext());
      pdfDivider6.g(-16777216);
      pdfSectionView55.a(pdfDivider6);
      // The column count of seven is repeated in every row loop below. Adding or removing a header
      // means changing the cell arrays and loop bounds to match.
      String[] arrStr7 = new String[]{"Emi_id", "Due_Date", "Start_Bal", "Interest", "Principal", "EMI", "End_Bal"};
      String[] columnTexts = arrStr7;
      d.e.a.f.c_2.a pdfRowView148 = new d.e.a.f.c_2.a(this.getApplicationContext());
      int columnCount = 0;

      for(int columnPos = 0; columnCount < 7; ++columnCount) {
         String string = columnTexts[columnPos++];
         d_2 pdfTextView152 = new d_2(this.getApplicationContext(), d_2.a.P);
         pdfTextView152.j(string);
         pdfRowView148.i(pdfTextView152);
      }

      d.e.a.f.c_2.a pdfRowView17 = new d.e.a.f.c_2.a(this.getApplicationContext());
      d.e.a.f.c_2 table = new d.e.a.f.c_2(this.getApplicationContext(), pdfRowView148, pdfRowView17);
      // The totals are running sums over every EMI row. With an empty list the table holds only
      // the header and a total row of "0.00" values.
      double totalInterest = (double)0.0F;
      double totalPrincipal = (double)0.0F;
      double totalEmi = (double)0.0F;
      Iterator<EmiDetails> epIterator = emiDetailsArr.iterator();

      while(epIterator.hasNext()) {
         EmiDetails ep = epIterator.next();
         d.e.a.f.c_2.a row = new d.e.a.f.c_2.a(this.getApplicationContext());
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
            d_2 pdfTextView140 = new d_2(this.getApplicationContext(), d_2.a.P);
            pdfTextView140.j(epDetailsView2);
            row.i(pdfTextView140);
         }

         table.g(row);
      }

      d.e.a.f.d.c_2 pdfDivider8 = new d.e.a.f.d.c_2(this.getApplicationContext());
      pdfDivider8.g(-16777216);
      table.h(pdfDivider8);
      // This total row needs exactly seven cells, in the same order as the seven headers. "Total"
      // sits under Start_Bal, and the three sums line up under Interest, Principal and EMI. %.2f
      // uses the default locale, so 1234.5 prints as "1234.50".
      String[] arrStr9 = new String[]{"", "", "Total", String.format("%.2f", Arrays.copyOf(new Object[]{totalInterest}, 1)), String.format("%.2f", Arrays.copyOf(new Object[]{totalPrincipal}, 1)), String.format("%.2f", Arrays.copyOf(new Object[]{totalEmi}, 1)), ""};
      String[] totalTexts = arrStr9;
      d.e.a.f.c_2.a pdfRowView159 = new d.e.a.f.c_2.a(this.getApplicationContext());
      byte totalCount = 0;

      for(int totalPos = 0; totalCount < 7; ++totalCount) {
         String string = totalTexts[totalPos++];
         d_2 pdfTextView163 = new d_2(this.getApplicationContext(), d_2.a.P);
         pdfTextView163.j(string);
         pdfRowView159.i(pdfTextView163);
      }

      table.g(pdfRowView159);
      pdfSectionView55.a(table);
      d.e.a.f.d.c_2 pdfDivider10 = new d.e.a.f.d.c_2(this.getApplicationContext());
      pdfDivider10.g(-16777216);
      pdfSectionView55.a(pdfDivider10);
      d_2 pdfHeaderFooterIconTextView169 = new d_2(this.getApplicationContext(), d_2.a.H2);
      pdfSectionView55.a(pdfHeaderFooterIconTextView169);
      d_2 pdfIconLicenseView = new d_2(this.getApplicationContext(), d_2.a.P);
      Spanned licenseText = Html.fromHtml("Generated from <a href='https://www.appvendor.example'>WasooliPro</a>");
      pdfIconLicenseView.c().setText(licenseText);
      // 1 is Gravity.CENTER_HORIZONTAL.
      pdfIconLicenseView.c().setGravity(1);
      pdfSectionView55.a(pdfIconLicenseView);
      return pdfSectionView55;
   }

   @Override
   protected d.e.a.f.b_2 b0(int page) {
      d.e.a.f.b_2 pdfPageView = new d.e.a.f.b_2(this.getApplicationContext());
      d_2 pdfTextViewPage = new d_2(this.getApplicationContext(), d_2.a.SMALL);
      AppUtils.Helpers sbLoan = AppUtils.helpers;
      // The page index starts at zero, so page 0 is shown as "~ 1 ~".
      String formatted = String.format(Locale.getDefault(), "~ %d ~", Arrays.copyOf(new Object[]{page + 1}, 1));
      pdfTextViewPage.j("Loan Preview " + formatted + " Generated ~ " + sbLoan.getCurrentTimestamp() + " ~");
      // -1 is LayoutParams.MATCH_PARENT for both width and height.
      pdfTextViewPage.h(new LinearLayout.LayoutParams(-1, -1, 0.0F));
      pdfTextViewPage.c().setGravity(1);
      pdfPageView.i(pdfTextViewPage);
      d.e.a.f.d.a pdfHorizontalLayoutViewHeader = new d.e.a.f.d.a(this.getApplicationContext());
      d_2 pdfTextView = new d_2(this.getApplicationContext(), d_2.a.HEADER);
      SpannableString spannableBorrowerName = new SpannableString(String.valueOf(loanDetails.getBorrowerName()));
      ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.DKGRAY);
      // The span covers the whole name, from index 0 to its length.
      spannableBorrowerName.setSpan(foregroundColorSpan, 0, spannableBorrowerName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      pdfTextView.i(spannableBorrowerName);
      // Zero width with weight 1 lets the name take the width left beside the 60x60 logo.
      pdfTextView.h(new LinearLayout.LayoutParams(0, -1, 1.0F));
      // 16 is Gravity.CENTER_VERTICAL. The style 1 on the next line is Typeface.BOLD.
      pdfTextView.c().setGravity(16);
      pdfTextView.c().setTypeface(pdfTextView.c().getTypeface(), 1);
      pdfHorizontalLayoutViewHeader.g(pdfTextView);
      d.e.a.f.d.b_2 pdfImage = new d.e.a.f.d.b_2(this.getApplicationContext());
      LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(60, 60, 0.0F);
      pdfImage.i(ImageView.ScaleType.CENTER_INSIDE);
      pdfImage.h(R.drawable.wasooli_new_logo);
      // The 10-pixel right margin keeps the logo off the page edge.
      l.setMargins(0, 0, 10, 0);
      pdfImage.j(l);
      pdfHorizontalLayoutViewHeader.g(pdfImage);
      pdfPageView.i(pdfHorizontalLayoutViewHeader);
      d.e.a.f.d.c_2 pdfDividerView = new d.e.a.f.d.c_2(this.getApplicationContext());
      pdfDividerView.g(-16777216);
      pdfPageView.i(pdfDividerView);
      return pdfPageView;
   }

   @Override
   protected void c0(File savedPDFFile) {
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
      AppUtils.Helpers helpers = AppUtils.helpers;
      String borrowerName = this.loanDetails.getBorrowerName();
      Objects.requireNonNull(borrowerName);
      nameBuilder = nameBuilder.append(helpers.getFirstName(borrowerName)).append('_');
      // The file name is the helper's first name, an underscore, then the loan id. For example,
      // loan id 42 gives a name ending in "_42". The same name is used for the rename and for
      // opening the report.
      String fileName = nameBuilder.append(String.valueOf(this.loanDetails.getLoanId())).toString();
      androidx.appcompat.app.a actionBar;
      // The action bar is only hidden when the activity has one.
      if (this.H() != null) {
         actionBar = this.H();
         Objects.requireNonNull(actionBar);
         actionBar.l();
      }

      // Moves the saved PDF to the report location, closes this screen and opens the report
      this.Y(fileName, new d.e.a.e.b_2.c_2() {
         @Override
         public void a(File savedPDFFile) {
            AppUtils.Helpers reportHelpers = AppUtils.helpers;
            savedPDFFile.renameTo(reportHelpers.getReportFile(LoanPreviewReport.this, fileName));
            LoanPreviewReport.this.finish();
            reportHelpers.openReport(LoanPreviewReport.this, fileName);
         }

         @Override
         public void b(Exception exception) {
            // 0 is Toast.LENGTH_SHORT. On failure the screen stays open and no file is renamed.
            Toast.makeText(LoanPreviewReport.this, "PDF NOT Created", 0).show();
         }
      });
   }
}
