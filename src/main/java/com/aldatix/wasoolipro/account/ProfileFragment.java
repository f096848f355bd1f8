/*
 * Shows the signed-in user's profile screen. onCreateView inflates the layout and resolves the
 * host activity's fragment manager and a LoanViewModel; onViewCreated then observes that model's
 * user details and wires the buttons. Each non-null emission is stored in userDetails and drawn by
 * bindUserDetails, which also switches between the buy and manage subscription buttons. Button
 * handlers either open dialog fragments and sheets through the stored fragment manager, passing
 * userDetails as arguments, or show the logout and support popups, which share the alertDialog
 * field. Views are found through a per-id cache that is emptied when the view is destroyed.
 */
package com.aldatix.wasoolipro.account;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.data.models.UserDetails;
import com.aldatix.wasoolipro.subscription.PremiumPlansSheet;
import com.aldatix.wasoolipro.ui.login.LoginActivity;
import com.aldatix.wasoolipro.utils.AppLinks;
import com.aldatix.wasoolipro.viewmodel.LoanViewModel;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Objects;

public final class ProfileFragment extends Fragment {
    /**
     * Maps Integer view ids to views from the current hierarchy. findCachedView creates it lazily,
     * and onDestroyView clears it so references into a destroyed hierarchy are dropped.
     */
    private HashMap viewCache;
    /**
     * Holds the most recently created logout or support popup. The showing popup's button handlers
     * dismiss it through this field, so creating a new popup replaces the reference.
     */
    private AlertDialog alertDialog;
    private View rootView;
    /**
     * Stays null until the first non-null emission from the view model; the methods that read it
     * assume it has been set.
     */
    private UserDetails userDetails;
    /**
     * Created in onCreateView, which runs before onViewCreated subscribes to it.
     */
    private LoanViewModel userViewModel;
    /**
     * The host activity's support fragment manager, used to show the dialogs and sheets this
     * screen opens.
     */
    private FragmentManager fragmentManager;

    @Override 
    public void onViewCreated(final View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Observing with the view lifecycle owner stops updates once the view is destroyed. Null
        // emissions are ignored.
        this.userViewModel.getUserDetails().observe(getViewLifecycleOwner(), new Observer<UserDetails>() {
            @Override 
            public final void onChanged(UserDetails userDetails) {
                if (userDetails != null) {
                    ProfileFragment.this.userDetails = userDetails;
                    // Only an explicit FALSE sends the user to login, so a null active flag counts
                    // as active. Binding still runs afterwards with the same details.
                    if (Boolean.FALSE.equals(userDetails.getActive())) {
                        ProfileFragment.this.navigateToLogin();
                    }
                    ProfileFragment.this.bindUserDetails();
                }
            }
        });
        // This must run after the view exists, because findCachedView depends on getView.
        // Listeners are attached before any details arrive, which is why several of them check
        // userDetails.
        setupClickListeners();
    }

    /**
     * Forgets the cached views without touching the hierarchy; the next findCachedView call looks
     * them up again.
     */
    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // Looks up a view in the fragment's layout once and keeps it for later calls.
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A cache hit returns at once. A stored null, from an id absent in the layout, reads the
        // same as a miss, so such ids are searched again on every call.
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View root = getView();
        // getView is null before onCreateView returns or after the view is destroyed, and nothing
        // is cached in that case.
        if (root == null) {
            return null;
        }
        View foundView = root.findViewById(id);
        this.viewCache.put(Integer.valueOf(id), foundView);
        return foundView;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = layoutInflater.inflate(R.layout.fragment_profile, viewGroup, false);
        this.rootView = view;
        Context context = view.getContext();
        AppCompatActivity activity = findAppCompatActivity(context);
        // Throws NullPointerException when no AppCompatActivity is found in the context chain, so
        // this fragment must be hosted by one.
        this.fragmentManager = Objects.requireNonNull(activity != null ? activity.getSupportFragmentManager() : null);
        // Scoped to this fragment, so the model survives configuration changes but not removal of
        // the fragment.
        this.userViewModel = new ViewModelProvider(this).get(LoanViewModel.class);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the hierarchy being torn down. If they were kept, lookups
        // against the next view would return stale views.
        clearViewCache();
    }

    public ProfileFragment() {
    }

    private final void navigateToLogin() {
        // Starts LoginActivity first, then finishes the host activity so back navigation does not
        // return here. getActivity can be null when the fragment is detached.
        startActivity(new Intent(getActivity(), LoginActivity.class));
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private final boolean isPremiumUser() {
        // Any state other than the exact string Trial counts as premium, including the two named
        // plans and any other value.
        return !"Trial".equals(this.userDetails.getSubsState());
    }

    private final void showBillingSheet() {
        PremiumPlansSheet premiumPlansSheet = new PremiumPlansSheet();
        // Shown through the activity's fragment manager under the tag BillingBS.
        premiumPlansSheet.show(this.fragmentManager, "BillingBS");
    }

    private final void showAccountDialog() {
        DialogFragment accountFragment = new AccountFragment();
        accountFragment.show(this.fragmentManager, "AccountDf");
    }

    private final void bindUserDetails() {
        String subsState = this.userDetails.getSubsState();
        TextView userName = (TextView) findCachedView(R.id.user_name);
        userName.setText(this.userDetails.getName());
        // The phone text joins call code and number with a space, so +1 and 5550100 give +1
        // 5550100. The support summary uses a hyphen instead.
        StringBuilder phoneBuilder = new StringBuilder();
        phoneBuilder.append(this.userDetails.getCountryCallCode());
        phoneBuilder.append(" ");
        phoneBuilder.append(this.userDetails.getMobileNumber());
        String phoneText = phoneBuilder.toString();
        TextView userPhone = (TextView) findCachedView(R.id.user_phone);
        userPhone.setText(phoneText);
        CharSequence imagePath = this.userDetails.getImagePath();
        // Picasso loads only a non-empty path; otherwise the profile image keeps whatever the
        // layout shows.
        if (imagePath != null && imagePath.length() != 0) {
            Picasso.get().load(this.userDetails.getImagePath()).into((CircleImageView) findCachedView(R.id.profile_image));
        }
        // Trial shows Buy Now and hides Manage, then returns before the status label is touched.
        if ("Trial".equals(subsState)) {
            Button manageButton = (MaterialButton) findCachedView(R.id.btn_manage);
            manageButton.setVisibility(View.GONE);
            Button buyNowButton = (MaterialButton) findCachedView(R.id.btn_buy_now);
            buyNowButton.setVisibility(View.VISIBLE);
            return;
        }
        // Only the two known plan ids set a status label, and any other non-trial state leaves the
        // label as it was but still gets the Manage button. For example, wpremium_yearly shows
        // Yearly Premium Subscription, hides Buy Now and shows Manage.
        if ("wasooli_premium".equals(subsState)) {
            TextView subsStatus = (TextView) findCachedView(R.id.subs_status);
            subsStatus.setText("Monthly Premium Subscription");
        } else if ("wpremium_yearly".equals(subsState)) {
            TextView subsStatus = (TextView) findCachedView(R.id.subs_status);
            subsStatus.setText("Yearly Premium Subscription");
        }
        Button buyNowButton = (MaterialButton) findCachedView(R.id.btn_buy_now);
        buyNowButton.setVisibility(View.GONE);
        Button manageButton = (MaterialButton) findCachedView(R.id.btn_manage);
        manageButton.setVisibility(View.VISIBLE);
    }

    private final void showLogoutPopup() {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because the dialog supplies the container through setView.
        View popupView = inflater.inflate(R.layout.popup_yes_no, null);
        TextView message = (TextView) popupView.findViewById(R.id.msg);
        message.setText(getString(R.string.logout_txt));
        View yesButton = popupView.findViewById(R.id.btn_yes);
        ((Button) yesButton).setOnClickListener(new View.OnClickListener() {
            @Override 
            public final void onClick(View view) {
                // Signs out of Firebase before leaving for the login screen, then closes the
                // popup.
                FirebaseAuth.getInstance().signOut();
                ProfileFragment.this.navigateToLogin();
                ProfileFragment.this.alertDialog.dismiss();
            }
        });
        View noButton = popupView.findViewById(R.id.btn_no);
        ((Button) noButton).setOnClickListener(new View.OnClickListener() {
            @Override 
            public final void onClick(View view) {
                ProfileFragment.this.alertDialog.dismiss();
            }
        });
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext());
        // The dismiss listener does nothing; the two buttons do all the work.
        dialogBuilder.setOnDismissListener(NoOpDismissListener.INSTANCE);
        dialogBuilder.setView(popupView);
        AlertDialog dialog = dialogBuilder.create();
        // Stored before show so the button handlers, which run later, can dismiss this dialog.
        this.alertDialog = dialog;
        // Not cancelable, so a back press or an outside tap cannot close it; only Yes or No can.
        dialog.setCancelable(false);
        this.alertDialog.show();
    }

    private final void showSupportPopup() {
        LayoutInflater inflater = getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popup_support, null);
        View emailButton = popupView.findViewById(R.id.btn_send_email);
        ((Button) emailButton).setOnClickListener(new View.OnClickListener() {
            @Override 
            public final void onClick(View view) {
                // Each choice in this popup starts its action and then dismisses the popup.
                ProfileFragment.this.showSupportRequest("EMAIL");
                ProfileFragment.this.alertDialog.dismiss();
            }
        });
        View videoButton = popupView.findViewById(R.id.btn_watch_video);
        ((Button) videoButton).setOnClickListener(new View.OnClickListener() {
            @Override 
            public final void onClick(View view) {
                // Opens the video URL from AppLinks with an ACTION_VIEW intent, leaving the choice
                // of app to the system.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppLinks.Companion.getVideoUrl()));
                ProfileFragment.this.startActivity(intent);
                ProfileFragment.this.alertDialog.dismiss();
            }
        });
        View chatButton = popupView.findViewById(R.id.btn_chat);
        ((Button) chatButton).setOnClickListener(new View.OnClickListener() {
            @Override 
            public final void onClick(View view) {
                // Chat support is premium-only. Non-premium users get the popup closed and a
                // Snackbar on rootView whose Buy Now action opens the billing sheet.
                if (ProfileFragment.this.isPremiumUser()) {
                    ProfileFragment.this.showSupportRequest("WA");
                    ProfileFragment.this.alertDialog.dismiss();
                    return;
                }
                ProfileFragment.this.alertDialog.dismiss();
                Snackbar snackbar = Snackbar.make(ProfileFragment.this.rootView, "Premium feature", Snackbar.LENGTH_LONG);
                snackbar.setAction("Buy Now", new View.OnClickListener() {
                    @Override 
                    public final void onClick(View v) {
                        ProfileFragment.this.showBillingSheet();
                    }
                });
                snackbar.show();
            }
        });
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext());
        dialogBuilder.setView(popupView);
        AlertDialog dialog = dialogBuilder.create();
        this.alertDialog = dialog;
        // Cancelable, unlike the logout popup, so back or an outside tap closes it.
        dialog.setCancelable(true);
        this.alertDialog.show();
    }

    private final void showSettings() {
        DialogFragment settingsDialog = new ProfileSettingsDialog();
        Bundle bundle = new Bundle();
        // Passes the current details as a Parcelable under SETTINGS; the button handler checks
        // that userDetails is non-null first.
        bundle.putParcelable("SETTINGS", this.userDetails);
        settingsDialog.setArguments(bundle);
        settingsDialog.show(this.fragmentManager, "EditProfileFragment");
    }

    /**
     * channel is the support channel, "EMAIL" or "WA". The summary looks like "Support Info | +1-5550100 |
     * <name> | Prod_V2.2 | Trial".
     */
    private final void showSupportRequest(String channel) {
        StringBuilder summaryBuilder = new StringBuilder();
        summaryBuilder.append("Support Info | ");
        summaryBuilder.append(this.userDetails.getCountryCallCode());
        summaryBuilder.append('-');
        summaryBuilder.append(this.userDetails.getMobileNumber());
        summaryBuilder.append(" | ");
        summaryBuilder.append(this.userDetails.getName());
        // The fixed Prod_V2.2 label sits between the name and the subscription state in every
        // summary.
        summaryBuilder.append(" | Prod_V2.2 | ");
        summaryBuilder.append(this.userDetails.getSubsState());
        String supportSummary = summaryBuilder.toString();
        DialogFragment supportDetailsDialog = new SupportDetailsDialog();
        Bundle bundle = new Bundle();
        // The channel travels as DATA and the summary as DATA1.
        bundle.putString("DATA", channel);
        bundle.putString("DATA1", supportSummary);
        supportDetailsDialog.setArguments(bundle);
        supportDetailsDialog.show(this.fragmentManager, "SupportRequest");
    }

    // Unwraps context wrappers until the hosting AppCompatActivity is reached.
    private final AppCompatActivity findAppCompatActivity(Context context) {
        // A context wrapped around the activity unwraps once through getBaseContext. Reaching a
        // context that is neither an AppCompatActivity nor a ContextWrapper ends the search with
        // null.
        while (!(context instanceof AppCompatActivity)) {
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (AppCompatActivity) context;
    }

    /**
     * Buttons that only need a context share stateless listener instances, while the others use
     * anonymous classes that call back into this fragment. The profile image gets a listener that
     * does nothing.
     */
    private final void setupClickListeners() {
        ((LinearLayout) findCachedView(R.id.profile_header)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // These read the user's details, so they wait for the first emission
                if (ProfileFragment.this.userDetails != null) {
                    ProfileFragment.this.showEditProfile();
                }
            }
        });
        ((Button) findCachedView(R.id.btn_account)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Opens the account dialog without reading userDetails, so no null check is
                // needed.
                ProfileFragment.this.showAccountDialog();
            }
        });
        ((Button) findCachedView(R.id.btn_settings)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // These read the user's details, so they wait for the first emission
                if (ProfileFragment.this.userDetails != null) {
                    ProfileFragment.this.showSettings();
                }
            }
        });
        ((Button) findCachedView(R.id.btn_support)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // These read the user's details, so they wait for the first emission
                if (ProfileFragment.this.userDetails != null) {
                    ProfileFragment.this.showSupportPopup();
                }
            }
        });
        ((Button) findCachedView(R.id.btn_logout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Logout does not read userDetails, so it works before any details arrive.
                ProfileFragment.this.showLogoutPopup();
            }
        });
        ((Button) findCachedView(R.id.btn_share)).setOnClickListener(ShareClickListener.INSTANCE);
        ((Button) findCachedView(R.id.btn_feedback)).setOnClickListener(FeedbackClickListener.INSTANCE);
        ((Button) findCachedView(R.id.btn_website)).setOnClickListener(WebsiteClickListener.INSTANCE);
        ((Button) findCachedView(R.id.btn_terms)).setOnClickListener(TermsClickListener.INSTANCE);
        ((Button) findCachedView(R.id.btn_call)).setOnClickListener(UtilsCallClickListener.INSTANCE);
        ((CircleImageView) findCachedView(R.id.profile_image)).setOnClickListener(NoOpClickListener.INSTANCE);
        ((MaterialButton) findCachedView(R.id.btn_buy_now)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Opens the same billing sheet as the Snackbar action in the support popup.
                ProfileFragment.this.showBillingSheet();
            }
        });
        ((MaterialButton) findCachedView(R.id.btn_manage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ProfileFragment.this.openManageSubscription();
            }
        });
    }

    private final void openManageSubscription() {
        // The subscription state doubles as the sku. For example, wasooli_premium yields a Play
        // Store subscriptions URL with sku=wasooli_premium and this app's package. bindUserDetails
        // makes Manage visible only for non-trial states.
        String subsState = this.userDetails.getSubsState();
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + subsState + "&package=com.aldatix.wasoolipro")));
    }

    private final void showEditProfile() {
        ProfileEditFragment profileEditFragment = new ProfileEditFragment();
        Bundle bundle = new Bundle();
        // Passed under PROFILE and shown under the same tag that showSettings uses.
        bundle.putParcelable("PROFILE", this.userDetails);
        profileEditFragment.setArguments(bundle);
        profileEditFragment.show(this.fragmentManager, "EditProfileFragment");
    }
}
