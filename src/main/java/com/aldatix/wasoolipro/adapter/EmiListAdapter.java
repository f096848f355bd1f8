/*
 * Lists EMI items with an id, an amount, a due date and a status line, and lets unpaid rows be
 * ticked. Rows come from layout_emi_list, and bind styles each row by its state. Paid rows get a
 * lime status, the paid background and disabled controls. Bad-debt rows get red text, the selected
 * background and disabled controls. All other rows are red, enabled, and reset to unticked with
 * the plain background. A row click first passes the holder's last bound item to the shared
 * callback, then toggles the checkbox and swaps the background. The ticked state lives only in the
 * views, so rebinding an unpaid row clears it.
 */
package com.aldatix.wasoolipro.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.ResourceIds;
import com.aldatix.wasoolipro.data.models.EmiDetails;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class EmiListAdapter extends RecyclerView.Adapter<EmiListAdapter.EmiViewHolder> {
    private final ArrayList<EmiDetails> emiList;
    /**
     * Receives the clicked row's item before its checkbox is toggled.
     */
    private final Function1<EmiDetails, Unit> adapterOnClick;

    public EmiListAdapter(ArrayList<EmiDetails> emiList, Function1<? super EmiDetails, Unit> adapterOnClick) {
        Intrinsics.checkNotNullParameter(emiList, "emiList");
        Intrinsics.checkNotNullParameter(adapterOnClick, "adapterOnClick");
        this.emiList = emiList;
        this.adapterOnClick = (Function1<EmiDetails, Unit>) adapterOnClick;
    }

    @Override
    public int getItemCount() {
        return emiList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it follows the slot and not the item.
        return position;
    }

    @Override
    public void onBindViewHolder(EmiViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        EmiDetails emiDetails = emiList.get(position);
        Intrinsics.checkNotNullExpressionValue(emiDetails, "emiList[position]");
        holder.bind(emiDetails);
    }

    @Override
    public EmiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // The RecyclerView attaches the row; the parent supplies only layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_emi_list, parent, false);
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        return new EmiViewHolder(itemView, adapterOnClick);
    }

    public static final class EmiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private EmiDetails emi;
        private View itemView;

        public EmiViewHolder(View rowView, Function1<? super EmiDetails, Unit> adapterOnClick) {
            super(rowView);
            Intrinsics.checkNotNullParameter(rowView, "v");
            Intrinsics.checkNotNullParameter(adapterOnClick, "adapterOnClick");
            itemView = rowView;
            // Placeholder until bind. A click before then passes an all-default item.
            emi = new EmiDetails();

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The callback runs before the toggle, so it sees the checkbox state from
                    // before this click.
                    adapterOnClick.invoke(emi);
                    // Qualified so that it reaches the holder's onClick; an unqualified call would
                    // resolve to this anonymous listener's onClick and recurse.
                    EmiViewHolder.this.onClick(rowView);
                }
            });
        }

        // Toggles the selection checkbox and the matching background.
        @Override
        public void onClick(View v) {
            Intrinsics.checkNotNullParameter(v, "v");
            CheckBox paidCheckBox = (CheckBox) v.findViewById(ResourceIds.isPaidCheckBox);
            Intrinsics.checkNotNullExpressionValue(paidCheckBox, "v.is_paid_chkbox");
            // A checked box becomes unchecked with emi_list_bg, and an unchecked one becomes
            // checked with emi_list_selected_bg; the else-if test is the exact opposite of this
            // one, so exactly one branch runs.
            if (paidCheckBox.isChecked()) {
                CheckBox checkBoxToUntick = (CheckBox) v.findViewById(ResourceIds.isPaidCheckBox);
                Intrinsics.checkNotNullExpressionValue(checkBoxToUntick, "v.is_paid_chkbox");
                checkBoxToUntick.setChecked(false);
                ((ConstraintLayout) v.findViewById(ResourceIds.emiAdapterAreaView)).setBackgroundResource(R.drawable.emi_list_bg);
            } else if (!paidCheckBox.isChecked()) {
                CheckBox checkBoxToTick = (CheckBox) v.findViewById(ResourceIds.isPaidCheckBox);
                Intrinsics.checkNotNullExpressionValue(checkBoxToTick, "v.is_paid_chkbox");
                checkBoxToTick.setChecked(true);
                ((ConstraintLayout) v.findViewById(ResourceIds.emiAdapterAreaView)).setBackgroundResource(R.drawable.emi_list_selected_bg);
            }
        }

        public final void bind(EmiDetails emiDetails) {
            Intrinsics.checkNotNullParameter(emiDetails, "emiList");
            // Lime is in #AARRGGBB form with an alpha byte, and red is opaque.
            int lime = Color.parseColor("#C3237C2C");
            int red = Color.parseColor("#ea4d4d");
            TextView emiIdText = (TextView) itemView.findViewById(ResourceIds.emiIdView);
            Intrinsics.checkNotNullExpressionValue(emiIdText, "view.emi_id");
            emiIdText.setText(String.valueOf(emiDetails.getEmiId()));
            TextView emiAmountText = (TextView) itemView.findViewById(ResourceIds.emiAmountView);
            Intrinsics.checkNotNullExpressionValue(emiAmountText, "view.emi_amount");
            emiAmountText.setText(String.valueOf(emiDetails.getTotalEmi()));
            TextView dueDateText = (TextView) itemView.findViewById(ResourceIds.emiDueDateView);
            Intrinsics.checkNotNullExpressionValue(dueDateText, "view.emi_due_dt");
            // setText accepts null, so a missing due date shows as empty text.
            dueDateText.setText(emiDetails.getDueDate());
            // areEqual with true treats a null isPaid as not paid; when both flags are true, paid
            // wins over bad debt.
            if (Intrinsics.areEqual(emiDetails.isPaid(), true)) {
                ((TextView) itemView.findViewById(ResourceIds.emiStatusView)).setTextColor(lime);
                ConstraintLayout emiArea = (ConstraintLayout) itemView.findViewById(ResourceIds.emiAdapterAreaView);
                Intrinsics.checkNotNullExpressionValue(emiArea, "view.emi_adapter_area");
                emiArea.setEnabled(false);
                ((ConstraintLayout) itemView.findViewById(ResourceIds.emiAdapterAreaView)).setBackgroundResource(R.drawable.emi_list_paid_bg);
                CheckBox paidCheckBox = (CheckBox) itemView.findViewById(ResourceIds.isPaidCheckBox);
                Intrinsics.checkNotNullExpressionValue(paidCheckBox, "view.is_paid_chkbox");
                paidCheckBox.setEnabled(false);
                TextView statusText = (TextView) itemView.findViewById(ResourceIds.emiStatusView);
                Intrinsics.checkNotNullExpressionValue(statusText, "view.emi_status");
                statusText.setText(itemView.getResources().getString(R.string.loan_paid));
            } else if (!Intrinsics.areEqual(emiDetails.isBadDebt(), true)) {
                ((TextView) itemView.findViewById(ResourceIds.emiStatusView)).setTextColor(red);
                // Reached when isPaid is not true and isBadDebt is null or false, so the row stays
                // enabled and can be ticked.
                TextView statusText = (TextView) itemView.findViewById(ResourceIds.emiStatusView);
                Intrinsics.checkNotNullExpressionValue(statusText, "view.emi_status");
                statusText.setText(itemView.getResources().getString(R.string.loan_unpaid));
                ConstraintLayout emiArea = (ConstraintLayout) itemView.findViewById(ResourceIds.emiAdapterAreaView);
                Intrinsics.checkNotNullExpressionValue(emiArea, "view.emi_adapter_area");
                emiArea.setEnabled(true);
                ((ConstraintLayout) itemView.findViewById(ResourceIds.emiAdapterAreaView)).setBackgroundResource(R.drawable.emi_list_bg);
                CheckBox paidCheckBox = (CheckBox) itemView.findViewById(ResourceIds.isPaidCheckBox);
                Intrinsics.checkNotNullExpressionValue(paidCheckBox, "view.is_paid_chkbox");
                paidCheckBox.setEnabled(true);
                // Unticked to match the plain background, whatever the recycled row showed
                paidCheckBox.setChecked(false);
            } else {
                ((TextView) itemView.findViewById(ResourceIds.emiStatusView)).setTextColor(red);
                // Bad-debt rows reuse the selected background, but the area and the checkbox are
                // disabled.
                ConstraintLayout emiArea = (ConstraintLayout) itemView.findViewById(ResourceIds.emiAdapterAreaView);
                Intrinsics.checkNotNullExpressionValue(emiArea, "view.emi_adapter_area");
                emiArea.setEnabled(false);
                ((ConstraintLayout) itemView.findViewById(ResourceIds.emiAdapterAreaView)).setBackgroundResource(R.drawable.emi_list_selected_bg);
                CheckBox paidCheckBox = (CheckBox) itemView.findViewById(ResourceIds.isPaidCheckBox);
                Intrinsics.checkNotNullExpressionValue(paidCheckBox, "view.is_paid_chkbox");
                paidCheckBox.setEnabled(false);
                TextView statusText = (TextView) itemView.findViewById(ResourceIds.emiStatusView);
                Intrinsics.checkNotNullExpressionValue(statusText, "view.emi_status");
                statusText.setText(itemView.getResources().getString(R.string.loan_badDebt));
            }
            // Set last, so the click callback receives this item only once the views show it.
            emi = emiDetails;
        }
    }
}
