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

/**
 * Rows of EmiDetails are marked paid, unpaid or bad debt. Only unpaid rows keep their area and
 * checkbox enabled.
 */
public final class EmiListAdapter extends RecyclerView.Adapter<EmiListAdapter.EmiViewHolder> {
    private final ArrayList<EmiDetails> emiList;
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

    /**
     * Position-based ids, as in the dashboard adapter; they shift when the list changes.
     */
    @Override
    public long getItemId(int position) {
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
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_emi_list, parent, false);
        Intrinsics.checkNotNullExpressionValue(v, "itemView");
        return new EmiViewHolder(v, adapterOnClick);
    }

    public static final class EmiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private EmiDetails emi;
        private View itemView;

        public EmiViewHolder(View v, Function1<? super EmiDetails, Unit> adapterOnClick) {
            super(v);
            Intrinsics.checkNotNullParameter(v, "v");
            Intrinsics.checkNotNullParameter(adapterOnClick, "adapterOnClick");
            itemView = v;
            // Placeholder until bind. A click before then passes an all-default item.
            emi = new EmiDetails();

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The callback runs first and the checkbox is toggled after it. emi is read at
                    // click time.
                    adapterOnClick.invoke(emi);
                    // Passes the row view, so onClick finds the checkbox inside this row.
                    EmiViewHolder.this.onClick(v);
                }
            });
        }

        // Toggles the selection checkbox and the matching background.
        @Override
        public void onClick(View v) {
            Intrinsics.checkNotNullParameter(v, "v");
            // Checked state lives only in the CheckBox; nothing here changes the bound EmiDetails.
            CheckBox is_paid_chkbox = (CheckBox) v.findViewById(ResourceIds.isPaidCheckBox);
            Intrinsics.checkNotNullExpressionValue(is_paid_chkbox, "v.is_paid_chkbox");
            if (is_paid_chkbox.isChecked()) {
                CheckBox is_paid_chkbox1 = (CheckBox) v.findViewById(ResourceIds.isPaidCheckBox);
                Intrinsics.checkNotNullExpressionValue(is_paid_chkbox1, "v.is_paid_chkbox");
                is_paid_chkbox1.setChecked(false);
                ((ConstraintLayout) v.findViewById(ResourceIds.emiAdapterAreaView)).setBackgroundResource(R.drawable.emi_list_bg);
            } else if (!is_paid_chkbox.isChecked()) {
                CheckBox is_paid_chkbox2 = (CheckBox) v.findViewById(ResourceIds.isPaidCheckBox);
                Intrinsics.checkNotNullExpressionValue(is_paid_chkbox2, "v.is_paid_chkbox");
                is_paid_chkbox2.setChecked(true);
                ((ConstraintLayout) v.findViewById(ResourceIds.emiAdapterAreaView)).setBackgroundResource(R.drawable.emi_list_selected_bg);
            }
        }

        public final void bind(EmiDetails emiList) {
            Intrinsics.checkNotNullParameter(emiList, "emiList");
            // Eight-digit #AARRGGBB form, so the leading pair sets alpha.
            int lime = Color.parseColor("#C3237C2C");
            int red = Color.parseColor("#ea4d4d");
            TextView emi_id = (TextView) itemView.findViewById(ResourceIds.emiIdView);
            Intrinsics.checkNotNullExpressionValue(emi_id, "view.emi_id");
            emi_id.setText(String.valueOf(emiList.getEmiId()));
            TextView emi_amount = (TextView) itemView.findViewById(ResourceIds.emiAmountView);
            Intrinsics.checkNotNullExpressionValue(emi_amount, "view.emi_amount");
            emi_amount.setText(String.valueOf(emiList.getTotalEmi()));
            TextView emi_due_dt = (TextView) itemView.findViewById(ResourceIds.emiDueDateView);
            Intrinsics.checkNotNullExpressionValue(emi_due_dt, "view.emi_due_dt");
            emi_due_dt.setText(emiList.getDueDate());
            // A null isPaid counts as not paid.
            if (Intrinsics.areEqual(emiList.isPaid(), true)) {
                ((TextView) itemView.findViewById(ResourceIds.emiStatusView)).setTextColor(lime);
                ConstraintLayout emi_adapter_area = (ConstraintLayout) itemView.findViewById(ResourceIds.emiAdapterAreaView);
                Intrinsics.checkNotNullExpressionValue(emi_adapter_area, "view.emi_adapter_area");
                emi_adapter_area.setEnabled(false);
                ((ConstraintLayout) itemView.findViewById(ResourceIds.emiAdapterAreaView)).setBackgroundResource(R.drawable.emi_list_paid_bg);
                CheckBox is_paid_chkbox = (CheckBox) itemView.findViewById(ResourceIds.isPaidCheckBox);
                Intrinsics.checkNotNullExpressionValue(is_paid_chkbox, "view.is_paid_chkbox");
                is_paid_chkbox.setEnabled(false);
                TextView emi_status = (TextView) itemView.findViewById(ResourceIds.emiStatusView);
                Intrinsics.checkNotNullExpressionValue(emi_status, "view.emi_status");
                emi_status.setText(itemView.getResources().getString(R.string.loan_paid));
            } else if (!Intrinsics.areEqual(emiList.isBadDebt(), true)) {
                ((TextView) itemView.findViewById(ResourceIds.emiStatusView)).setTextColor(red);
                TextView emi_status = (TextView) itemView.findViewById(ResourceIds.emiStatusView);
                Intrinsics.checkNotNullExpressionValue(emi_status, "view.emi_status");
                emi_status.setText(itemView.getResources().getString(R.string.loan_unpaid));
                ConstraintLayout emi_adapter_area = (ConstraintLayout) itemView.findViewById(ResourceIds.emiAdapterAreaView);
                Intrinsics.checkNotNullExpressionValue(emi_adapter_area, "view.emi_adapter_area");
                // Re-enabling matters because a recycled holder may come from a disabled paid or
                // bad-debt row.
                emi_adapter_area.setEnabled(true);
                ((ConstraintLayout) itemView.findViewById(ResourceIds.emiAdapterAreaView)).setBackgroundResource(R.drawable.emi_list_bg);
                CheckBox is_paid_chkbox = (CheckBox) itemView.findViewById(ResourceIds.isPaidCheckBox);
                Intrinsics.checkNotNullExpressionValue(is_paid_chkbox, "view.is_paid_chkbox");
                is_paid_chkbox.setEnabled(true);
                // Unticked to match the plain background, whatever the recycled row showed
                is_paid_chkbox.setChecked(false);
            } else {
                ((TextView) itemView.findViewById(ResourceIds.emiStatusView)).setTextColor(red);
                ConstraintLayout emi_adapter_area = (ConstraintLayout) itemView.findViewById(ResourceIds.emiAdapterAreaView);
                Intrinsics.checkNotNullExpressionValue(emi_adapter_area, "view.emi_adapter_area");
                // Bad-debt rows are locked like paid ones but use the selected background.
                emi_adapter_area.setEnabled(false);
                ((ConstraintLayout) itemView.findViewById(ResourceIds.emiAdapterAreaView)).setBackgroundResource(R.drawable.emi_list_selected_bg);
                CheckBox is_paid_chkbox = (CheckBox) itemView.findViewById(ResourceIds.isPaidCheckBox);
                Intrinsics.checkNotNullExpressionValue(is_paid_chkbox, "view.is_paid_chkbox");
                is_paid_chkbox.setEnabled(false);
                TextView emi_status = (TextView) itemView.findViewById(ResourceIds.emiStatusView);
                Intrinsics.checkNotNullExpressionValue(emi_status, "view.emi_status");
                emi_status.setText(itemView.getResources().getString(R.string.loan_badDebt));
            }
            // Set last, so if a lookup above throws, clicks keep passing the previously bound
            // item.
            emi = emiList;
        }
    }
}
