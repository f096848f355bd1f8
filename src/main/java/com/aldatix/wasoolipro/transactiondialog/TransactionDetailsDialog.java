/*
 * Shows one transaction's fields in a full-screen dialog. onCreate reads the required argument and
 * sets the style, onCreateView inflates the layout, onStart stretches the window to the whole
 * screen, and onViewCreated wires the toolbar and fills the views. Every view lookup goes through
 * findCachedView, whose map is emptied in onDestroyView, so a recreated view hierarchy is looked
 * up afresh.
 */
package com.aldatix.wasoolipro.transactiondialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.data.models.TransactionDetails;
import com.aldatix.wasoolipro.utils.AppUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Objects;

/**
 * Full-screen dialog showing one transaction, passed under "TRANS".
 */
public final class TransactionDetailsDialog extends DialogFragment {
    /**
     * Set once in onCreate and never null afterwards, so bindTransaction reads it without checks.
     */
    private TransactionDetails transaction;
    private View rootView;
    /**
     * Maps view ids to the views found in the current hierarchy; it is created on the first
     * lookup.
     */
    private HashMap<Integer, View> findViewCache;

    /**
     * Null text is shown as an empty string; the view for the id must be a TextView, or the cast
     * throws.
     */
    private void setText(int id, String text) {
        ((TextView) findCachedView(id)).setText(AppUtils.Companion.nullToEmpty(text));
    }

    /**
     * Amounts are shown as stored; the image is loaded only for a non-empty path.
     */
    private void bindTransaction() {
        TransactionDetails details = this.transaction;
        setText(R.id.trans_borrower_name, details.getBorrowerNm());
        setText(R.id.trans_id, details.getTransId());
        setText(R.id.trans_date, details.getTransDt());
        setText(R.id.trans_type, details.getTransType());
        setText(R.id.trans_loan_id, details.getLoanId());
        setText(R.id.trans_emi_ids, details.getEmiIdList());
        // Amounts go through String.valueOf, so no currency symbol or other formatting is added.
        setText(R.id.trans_amount, String.valueOf(details.getTransAmt()));
        setText(R.id.trans_bad_debt, String.valueOf(details.getBadDebtAmt()));
        setText(R.id.trans_mode, details.getTransMode());
        setText(R.id.trans_comment, details.getComment());
        CharSequence image = details.getBorrowerImage();
        // A null or empty path skips Picasso entirely and leaves whatever image the layout sets.
        if (image != null && image.length() != 0) {
            Picasso.get().load(details.getBorrowerImage()).into((CircleImageView) findCachedView(R.id.trans_borrower_image));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, once the dialog is shown; the null checks skip resizing when
        // there is no dialog or window yet.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Toolbar) findCachedView(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                TransactionDetailsDialog.this.dismiss();
            }
        });
        ((Toolbar) findCachedView(R.id.toolbar)).setTitle("Transaction Details");
        // Binding waits until onViewCreated because findCachedView returns null while getView is
        // still null.
        this.bindTransaction();
    }

    /**
     * Called from onDestroyView so views from a destroyed hierarchy are not handed out again.
     */
    public void clearViewCache() {
        if (this.findViewCache != null) {
            this.findViewCache.clear();
        }
    }

    /**
     * Looks views up by id and caches them. It returns null before a view exists.
     */
    public View findCachedView(int id) {
        if (this.findViewCache == null) {
            this.findViewCache = new HashMap<>();
        }

        // A cached null counts as a miss, so an id that was not found before is searched again on
        // the next call.
        View view = this.findViewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        // The TRANS argument is required; without it this throws.
        TransactionDetails details = arguments != null ? (TransactionDetails) arguments.getParcelable("TRANS") : null;
        this.transaction = Objects.requireNonNull(details);
        // Paired with the full-screen dialog theme.
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.df_transaction_details, container);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
