/*
 * Shows a dashboard list of EMI items in a RecyclerView. Each row shows the borrower's first name,
 * the amount prefixed by the code string, the due date and a photo, with the amount colored by
 * whether the due date is past, today or ahead. The adapter inflates layout_dashboard_adapter rows
 * and gives every holder the same click callback. On bind it passes the item at that position plus
 * the code. A row click invokes the callback with whatever item that holder last bound.
 */
package com.aldatix.wasoolipro.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.ResourceIds;
import com.aldatix.wasoolipro.data.models.EmiDetails;
import com.aldatix.wasoolipro.utils.AppUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DashboardEmiAdapter extends RecyclerView.Adapter<DashboardEmiAdapter.DashboardViewHolder> {
    private final ArrayList<EmiDetails> emiList;
    private final String cCode;
    /**
     * Shared by all holders and called with the row's item on each row click.
     */
    private final Function1<EmiDetails, Unit> adapterOnClick;

    public DashboardEmiAdapter(ArrayList<EmiDetails> emiList, String cCode, Function1<? super EmiDetails, Unit> adapterOnClick) {
        Intrinsics.checkNotNullParameter(emiList, "emiList");
        Intrinsics.checkNotNullParameter(cCode, "cCode");
        Intrinsics.checkNotNullParameter(adapterOnClick, "adapterOnClick");
        this.emiList = emiList;
        this.cCode = cCode;
        this.adapterOnClick = (Function1<EmiDetails, Unit>) adapterOnClick;
    }

    @Override
    public int getItemCount() {
        return emiList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it belongs to the slot rather than to the item that
        // fills it.
        return position;
    }

    @Override
    public void onBindViewHolder(DashboardViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        EmiDetails emiDetails = emiList.get(position);
        Intrinsics.checkNotNullExpressionValue(emiDetails, "emiList[position]");
        holder.bind(emiDetails, cCode);
    }

    @Override
    public DashboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // With attachToRoot false the RecyclerView attaches the row itself; the parent is passed
        // only to resolve layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_dashboard_adapter, parent, false);
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        return new DashboardViewHolder(itemView, adapterOnClick);
    }

    public static final class DashboardViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private EmiDetails emi;

        public DashboardViewHolder(View v,
                                   Function1<? super EmiDetails, Unit> adapterOnClick) {
            super(v);
            Intrinsics.checkNotNullParameter(v, "v");
            Intrinsics.checkNotNullParameter(adapterOnClick, "adapterOnClick");
            itemView = v;
            // Placeholder with all default fields. A click before the first bind passes this object.
            emi = new EmiDetails();

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Reads the field at click time, so it sees the latest bound item and not the
                    // placeholder made in the constructor.
                    adapterOnClick.invoke(emi);
                }
            });
        }

        public final void bind(EmiDetails emiDetails, String code) {
            try {
                Intrinsics.checkNotNullParameter(emiDetails, "emiList");
                Intrinsics.checkNotNullParameter(code, "code");
                // Stored first, so a click still reports this item even if a later step in bind
                // throws.
                emi = emiDetails;
                TextView nameView = itemView.findViewById(ResourceIds.borrowerNameView);
                Intrinsics.checkNotNullExpressionValue(nameView, "name");
                AppUtils.Companion helpers = AppUtils.Companion;
                String borrowerName = emiDetails.getBorrowerName();
                // A null borrower name here, or a null due date further down, makes checkNotNull
                // throw NullPointerException and leaves the row partly filled.
                Intrinsics.checkNotNull(borrowerName);
                nameView.setText(helpers.getFirstName(borrowerName));

                TextView totalAmtView = itemView.findViewById(ResourceIds.totalAmountView);
                Intrinsics.checkNotNullExpressionValue(totalAmtView, "total_amt");
                totalAmtView.setText(code + " " + emiDetails.getTotalEmi());

                TextView dueDateText = itemView.findViewById(ResourceIds.dueDateView);
                Intrinsics.checkNotNullExpressionValue(dueDateText, "dash_emi_due_dt");
                dueDateText.setText(emiDetails.getDueDate());

                Picasso.get().load(emiDetails.getBorrowerImage()).into((CircleImageView) itemView.findViewById(ResourceIds.borrowerImageView));
                // The eight-digit form is #AARRGGBB, so this color carries an alpha; the two
                // six-digit colors are opaque.
                int lime = Color.parseColor("#C3237C2C");
                int red = Color.parseColor("#ea4d4d");
                int deepPurple = Color.parseColor("#512DA8");
                SimpleDateFormat dayFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                // Today is built by formatting the current timestamp and parsing it with the same
                // dd-MMM-yyyy pattern as the due date. Both Dates then sit at midnight in the
                // default time zone and compare by day only. A due date that does not fit the
                // pattern makes parse throw ParseException.
                Date currentDate = dayFormat.parse(helpers.convertDateFormat(helpers.getCurrentTimestamp()));
                String dueDate = emiDetails.getDueDate();
                Intrinsics.checkNotNull(dueDate);
                Date dateDue = dayFormat.parse(dueDate);

                Calendar calendar = Calendar.getInstance();
                Intrinsics.checkNotNullExpressionValue(calendar, "c");
                Intrinsics.checkNotNull(currentDate);
                calendar.setTime(currentDate);
                // Adds zero days, so the format-and-parse that follows yields the same day as
                // currentDate.
                calendar.add(Calendar.DAY_OF_MONTH, +0);
                String currentDateText = dayFormat.format(calendar.getTime());
                Date current = dayFormat.parse(currentDateText);
                // Example: a due date one day before today makes compareTo negative and turns the
                // amount red, and the same day gives equal Dates and lime.
                Intrinsics.checkNotNull(dateDue);
                // Overdue amounts are red, amounts due today lime, upcoming ones purple.
                if (dateDue.compareTo(current) < 0) {
                    ((TextView) itemView.findViewById(ResourceIds.totalAmountView)).setTextColor(red);
                } else if (Intrinsics.areEqual(dateDue, current)) {
                    ((TextView) itemView.findViewById(ResourceIds.totalAmountView)).setTextColor(lime);
                } else if (dateDue.compareTo(current) > 0) {
                    ((TextView) itemView.findViewById(ResourceIds.totalAmountView)).setTextColor(deepPurple);
                }
            } catch (Throwable thrown) {
                // sneakyThrow throws on its own, so this throw only lets the catch block end, and
                // the caught Throwable escapes bind with its type unchanged.
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows checked exceptions such as ParseException without declaring them.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast is unchecked because of erasure, so the original exception object is thrown
            // as it is.
            throw (T) thrown;
        }
    }
}
