/*
 * Shows a list of loans in a RecyclerView, one row per LoanDetails, each styled by its status.
 * onCreateViewHolder inflates a row and gives it the click callback. onBindViewHolder passes the
 * loan at that position, with the currency code, to LoanViewHolder.bind, which fills the row's
 * text, colours and background and then stores the loan. A click on a row sends the callback
 * whatever loan was last bound to that holder.
 */
package com.aldatix.wasoolipro.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.ViewGroupExtensionsKt;
import com.aldatix.wasoolipro.data.models.EmiDetails;
import com.aldatix.wasoolipro.data.models.LoanDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LoanListAdapter
  extends RecyclerView.Adapter<LoanListAdapter.LoanViewHolder>
{
  /**
   * Put before every amount with one space, so code "USD" and a loan amount of 1200 give "USD
   * 1200".
   */
  private final String currencyCode;
  /**
   * Held by reference, not copied: item count and binding read this list directly, so a caller
   * that changes it must notify the adapter.
   */
  private final ArrayList<LoanDetails> loans;
  private final Function1<LoanDetails, Unit> onItemClick;

  public LoanListAdapter(ArrayList<LoanDetails> loanList, String cCode, Function1<? super LoanDetails, Unit> adapterOnClick)
  {
    // An unchecked cast, but a function that takes any supertype of LoanDetails can take a
    // LoanDetails.
    loans = loanList; currencyCode = cCode; onItemClick = (Function1<LoanDetails, Unit>) adapterOnClick;
  }

  @Override
  public int getItemCount()
  {
    return loans.size();
  }

  @Override
  public void onBindViewHolder(LoanViewHolder holder, int position)
  {
    holder.bind(loans.get(position), currencyCode);
  }

  @Override
  public LoanViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    View view = ViewGroupExtensionsKt.inflate(parent, R.layout.layout_loan_list, false);
    return new LoanViewHolder(view, onItemClick);
  }

  public static final class LoanViewHolder extends RecyclerView.ViewHolder
  {
    private View view;
    /**
     * The loan most recently bound to this holder. The click listener reads it when clicked, so a
     * recycled holder reports its current row rather than the one it was created for.
     */
    private LoanDetails loan;

    public LoanViewHolder(View rowView, Function1<? super LoanDetails, Unit> adapterOnClick)
    {
      super(rowView);
      view = rowView;
      // Empty loan with all default values until bind() supplies the real one
      loan = new LoanDetails();

      rowView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View it)
        {
          // Before the first bind this is the empty default loan.
          adapterOnClick.invoke(loan);
        }
      });
    }

    /**
     * A status matching none of the three branches leaves the row's views as the holder last
     * showed them; only the stored loan changes.
     */
    public final void bind(LoanDetails loanDetails, String currencyCode)
    {
      int textColorRed = Color.parseColor("#ea4d4d");
      // Red marks the status text of bad-debt rows, green that of paid or pre-closed rows.
      int textColorGreen = Color.parseColor("#237c3b");


      // Loan id "L7" with purpose "Shop" gives the title "L7 - Shop".
      String loanTitle = loanDetails.getLoanId() + " - " + loanDetails.getLoanPurpose();
      String loanAmountText = currencyCode + ' ' + loanDetails.getLoanAmount();
      // Only one of these three amounts is shown per row: recovery for paid or pre-closed, bad
      // debt for bad-debt, pending for unpaid.
      String recoveryText = currencyCode + ' ' + loanDetails.getRecoveryAmt();
      String badDebtText = currencyCode + ' ' + loanDetails.getBadDebtAmt();
      String pendingText = currencyCode + ' ' + loanDetails.getPendingAmt();

      // The status is matched with Objects.equals against string resources, so it must equal that
      // resource text exactly, and a null status matches no branch.
      String status = loanDetails.getLoanStatus();
      String paidStatus = view.getResources().getString(R.string.loan_paid);
      String unpaidStatus = view.getResources().getString(R.string.loan_unpaid);
      String preClosedStatus = view.getResources().getString(R.string.loan_preClose);
      // In bad-debt rows this text also serves as the heading above the amount; collectedLabel
      // takes that place in paid and pre-closed rows.
      String badDebtStatus = view.getResources().getString(R.string.loan_badDebt);
      String collectedLabel = view.getResources().getString(R.string.loan_collected);

      // These stay empty if every EMI is paid or the list is empty, so the unpaid row then shows a
      // blank date and amount.
      String nextEmiDate = "";
      String nextEmiAmt = "";

      // The EMI label and date are shown again here, and the pending label and the next-EMI colour
      // (that of n_loan_amount, which no branch recolours) put back, because the paid and bad-debt
      // branches change them and holders are reused across rows.
      if (Objects.equals(status, unpaidStatus)){
        Iterator emiIterator = loanDetails.getEmiList().iterator();

        // The first unpaid EMI is the next one due
        do
        {
          if (!emiIterator.hasNext())
            break;
          EmiDetails emiDetails = (EmiDetails) emiIterator.next();

          Boolean paymentStatus = emiDetails.isPaid();

          // With EMIs paid, paid, unpaid, unpaid, the third one's date and amount are taken and
          // the loop stops.
          if (!paymentStatus) {
            nextEmiDate = String.valueOf(emiDetails.getDueDate());
            nextEmiAmt = currencyCode + ' ' + emiDetails.getTotalEmi();
            break;
          }
        }
        while (true);

        ((TextView)view.findViewById(R.id.n_loan_id)).setText(loanTitle);
        ((TextView)view.findViewById(R.id.n_loan_amount)).setText(loanAmountText);
        ((TextView)view.findViewById(R.id.n_pending_head)).setText("Pending");
        ((TextView)view.findViewById(R.id.n_pending_amount)).setText(pendingText);
        ((TextView)view.findViewById(R.id.n_next_emi_amt)).setTextColor(((TextView)view.findViewById(R.id.n_loan_amount)).getTextColors());
        ((TextView)view.findViewById(R.id.n_txt_emi)).setVisibility(View.VISIBLE);
        ((TextView)view.findViewById(R.id.n_next_emi_date)).setVisibility(View.VISIBLE);
        ((TextView)view.findViewById(R.id.n_next_emi_date)).setText(nextEmiDate);
        ((TextView)view.findViewById(R.id.n_next_emi_amt)).setText(nextEmiAmt);
        ((ConstraintLayout)view.findViewById(R.id.n_container)).setBackgroundResource(R.drawable.loan_list_bg);
      }
      else if ((Objects.equals(status, paidStatus))||(Objects.equals(status, preClosedStatus))){
        ((TextView)view.findViewById(R.id.n_loan_id)).setText(loanTitle);
        ((TextView)view.findViewById(R.id.n_next_emi_amt)).setText(status);
        ((TextView)view.findViewById(R.id.n_next_emi_amt)).setTextColor(textColorGreen);
        ((TextView)view.findViewById(R.id.n_loan_amount)).setText(loanAmountText);
        ((TextView)view.findViewById(R.id.n_pending_head)).setText(collectedLabel);
        ((TextView)view.findViewById(R.id.n_pending_amount)).setText(recoveryText);
        ((TextView)view.findViewById(R.id.n_txt_emi)).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.n_next_emi_date)).setVisibility(View.GONE);
        ((ConstraintLayout)view.findViewById(R.id.n_container)).setBackgroundResource(R.drawable.loan_list_paid_bg);
      }
      else if (Objects.equals(status, badDebtStatus)){

        ((TextView)view.findViewById(R.id.n_loan_id)).setText(loanTitle);
        ((TextView)view.findViewById(R.id.n_next_emi_amt)).setText(status);
        ((TextView)view.findViewById(R.id.n_next_emi_amt)).setTextColor(textColorRed);
        ((TextView)view.findViewById(R.id.n_loan_amount)).setText(loanAmountText);
        ((TextView)view.findViewById(R.id.n_pending_head)).setText(badDebtStatus);
        ((TextView)view.findViewById(R.id.n_pending_amount)).setText(badDebtText);
        ((TextView)view.findViewById(R.id.n_txt_emi)).setVisibility(View.GONE);
        ((TextView)view.findViewById(R.id.n_next_emi_date)).setVisibility(View.GONE);
        ((ConstraintLayout)view.findViewById(R.id.n_container)).setBackgroundResource(R.drawable.loan_list_bad_bg);
      }
      // Stored after the views are filled; from now on a click on this row passes this loan.
      loan = loanDetails;
    }
  }
}
