/*
 * Shows the user's account details in a full-screen dialog. onCreate applies the full-screen
 * theme, onCreateView inflates the layout and gets a LoanViewModel scoped to this dialog, and
 * onViewCreated wires the toolbar's back arrow to dismiss and observes the view model's user
 * details. Each non-null emission is written into the text views by bindAccount through
 * findViewCached, which keeps looked-up views by id in viewCache. onDestroyView empties that cache
 * so a recreated view tree is looked up afresh, and onStart stretches the dialog window to fill
 * the screen.
 */
package com.aldatix.wasoolipro.account;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.data.models.UserDetails;
import com.aldatix.wasoolipro.utils.AppUtils;
import com.aldatix.wasoolipro.viewmodel.LoanViewModel;

import java.util.HashMap;

/**
 * Full-screen dialog showing the signed-in user's account: phone, country, joined and last seen
 * dates, and the subscription state with its end date.
 */
public final class AccountFragment extends DialogFragment {

    /**
     * Maps an Integer view id to its View; created lazily by findViewCached and emptied, not
     * dropped, in onDestroyView.
     */
    private HashMap viewCache;
    /**
     * Assigned in onCreateView, so onViewCreated can rely on it only because that callback runs
     * later.
     */
    private LoanViewModel userViewModel;
    private View rootView;

    /**
     * The value goes through AppUtils.Companion.nullToEmpty before display; the id must name a
     * TextView, or the cast fails.
     */
    private final void setText(int id, String text) {
        ((TextView) findViewCached(id)).setText(AppUtils.Companion.nullToEmpty(text));
    }

    /**
     * Only the two known plan ids get a readable name; any other state is shown as stored.
     */
    private final void bindAccount(UserDetails userDetails) {
        // Call code and number are joined with one space, so "+91" and "9876543210" show as "+91
        // 9876543210".
        setText(R.id.txt_account_phone, userDetails.getCountryCallCode() + " " + userDetails.getMobileNumber());
        setText(R.id.txt_account_country, userDetails.getCountryName());
        setText(R.id.txt_account_joined, userDetails.getJoinDt());
        setText(R.id.txt_account_last_seen, userDetails.getLastSeen());
        String subsState = userDetails.getSubsState();
        // equals is called on the constant, so a null state falls through both tests without an
        // exception.
        if ("wasooli_premium".equals(subsState)) {
            subsState = "Monthly Premium Subscription";
        } else if ("wpremium_yearly".equals(subsState)) {
            subsState = "Yearly Premium Subscription";
        }
        setText(R.id.txt_account_subs_state, subsState);
        setText(R.id.txt_account_subs_end, userDetails.getSubsEndDate());
    }

    @Override
    public void onStart() {
        Window window;
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog or its window can be null, so the size is set only when both exist; onStart
        // runs after the dialog's window has been created.
        if (!(dialog == null || (window = dialog.getWindow()) == null)) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The toolbar's navigation icon acts as close.
        super.onViewCreated(view, savedInstanceState);
        ((Toolbar) findViewCached(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AccountFragment.this.dismiss();
            }
        });
        Toolbar toolbar = (Toolbar) findViewCached(R.id.toolbar);
        toolbar.setTitle("Account");
        // Null emissions are ignored, so the last details stay on screen.
        this.userViewModel.getUserDetails().observe(getViewLifecycleOwner(), new Observer<UserDetails>() {
            @Override
            public final void onChanged(UserDetails userDetails) {
                if (userDetails != null) {
                    AccountFragment.this.bindAccount(userDetails);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The look comes from the full-screen theme.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.df_account, container);
        this.rootView = view;
        // Scoped to this dialog and created here so that onViewCreated can observe it.
        this.userViewModel = new ViewModelProvider(this).get(LoanViewModel.class);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super so that no view from the destroyed tree is handed out again; the map
        // itself is kept for reuse.
        clearViewCache();
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // Looks views up once and keeps them by id until the view is destroyed.
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // A view not found is stored as null, but a null entry reads as absent, so that id is
        // looked up again on the next call; with no view tree the method returns null and caches
        // nothing.
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
