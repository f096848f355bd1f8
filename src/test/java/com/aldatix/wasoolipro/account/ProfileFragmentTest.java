/*
 * Robolectric tests of the main screen's Profile tab for a signed-in lender; each test reads or
 * changes the lender's users document through Firestore. A @Before step signs in with a stored
 * profile, adds the country call code and language, and opens the tab. Each test then taps views,
 * drains the main looper through click, and checks the shown text, the dialogs found by tag, the
 * stored fields or the intents the activity started. Profile changes made with update reach the
 * screen through its observers after an idle.
 */
package com.aldatix.wasoolipro.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.TestApp;
import com.aldatix.wasoolipro.ui.login.LoginActivity;
import com.aldatix.wasoolipro.ui.main.MainActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.hbb20.CountryCodePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * Runs under Robolectric, so the activity, its dialogs and the main looper work on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    /**
     * The signed-in lender's users document; tests update it or delete it to drive what the screen
     * shows.
     */
    private DocumentReference user;
    private MainActivity activity;

    /** A lender signed in as the login screen leaves them, on the main screen's Profile tab. */
    @Before
    public void openProfile() {
        String uid = TestApp.signInWithProfile().getUserId();
        user = FirebaseFirestore.getInstance().collection("users").document(uid);
        // Adds the call code shown in front of the phone number and the language the settings
        // dialog shows.
        user.update("countryCallCode", "+91", "languageName", "English");
        TestApp.idle();
        activity = openProfileTab();
    }

    /** Starts the main screen for the signed-in lender and taps its Profile tab. */
    public static MainActivity openProfileTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.idle();
        ((ViewGroup) main.findViewById(R.id.bottomNavigation)).getChildAt(0).performClick();
        TestApp.idle();
        return main;
    }

    /** The stored fields of a document, read through the Firestore stand-in. */
    public static Map<?, ?> read(DocumentReference doc) {
        Task<DocumentSnapshot> task = doc.get();
        TestApp.idle();
        // Converting to Map lets tests check stored field names without a model class; getResult
        // assumes the read finished during the idle.
        return task.getResult().toObject(Map.class);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Dialog fragments are found by the tag they were shown with; null means none is showing.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static EditText field(DialogFragment dialog, int id) {
        return ((TextInputLayout) dialog.requireView().findViewById(id)).getEditText();
    }

    /**
     * Every tap is followed by an idle, so dialogs, writes and started activities are in place
     * before the next check.
     */
    private void click(View button) {
        button.performClick();
        TestApp.idle();
    }

    private Dialog popup() {
        click(view(R.id.btn_support));
        return ShadowDialog.getLatestDialog();
    }

    private String nextUrl() {
        // Takes the started intent off the shadow's queue, so each call reads the next one; it
        // throws when nothing was started.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void showsUserAndSubscriptionState() {
        assertEquals("Lender", ((TextView) view(R.id.user_name)).getText().toString());
        assertEquals("+91 9999999991", ((TextView) view(R.id.user_phone)).getText().toString());
        // With no subsState the lender is on trial: Buy Now shows and Manage is hidden.
        assertEquals(View.VISIBLE, view(R.id.btn_buy_now).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_manage).getVisibility());

        // Storing a subscription id flips both buttons and the status text without reopening the
        // tab.
        user.update("subsState", "wpremium_yearly");
        TestApp.idle();
        assertEquals("Yearly Premium Subscription", ((TextView) view(R.id.subs_status)).getText().toString());
        assertEquals(View.GONE, view(R.id.btn_buy_now).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_manage).getVisibility());
        click(view(R.id.btn_manage));
        // Manage opens the store's subscription page for this subscription id and package.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=wpremium_yearly&package=com.aldatix.wasoolipro", nextUrl());
    }

    @Test
    public void settingsStoreTheCurrencyOfThePickedCountry() {
        click(view(R.id.btn_settings));
        DialogFragment settings = dialog("EditProfileFragment");
        assertEquals("English", field(settings, R.id.txt_lang).getText().toString());
        assertEquals("₹", field(settings, R.id.txt_currency).getText().toString());

        ((CountryCodePicker) settings.requireView().findViewById(R.id.currency_picker)).setCountryForNameCode("US");
        assertEquals("$", field(settings, R.id.txt_currency).getText().toString());
        click(settings.requireView().findViewById(R.id.btn_save));
        Map<?, ?> doc = read(user);
        assertEquals("US", doc.get("currencyCode"));
        assertEquals("$", doc.get("currencySymbol"));
        assertEquals("US Dollar", doc.get("currencyName"));
        // A successful save dismisses the dialog.
        assertNull(dialog("EditProfileFragment"));

        // A new name alone is stored too
        click(view(R.id.btn_settings));
        settings = dialog("EditProfileFragment");
        field(settings, R.id.txt_currency_name).setText("Dollar");
        click(settings.requireView().findViewById(R.id.btn_save));
        assertEquals("Dollar", read(user).get("currencyName"));
    }

    @Test
    public void editProfileStoresTheFields() {
        click(view(R.id.profile_header));
        DialogFragment edit = dialog("EditProfileFragment");
        // An empty name is refused with an error, and the dialog stays open for the retry below.
        field(edit, R.id.txt_profile_name).setText("");
        click(edit.requireView().findViewById(R.id.btn_save));
        assertEquals("Name required", field(edit, R.id.txt_profile_name).getError());

        field(edit, R.id.txt_profile_name).setText("Asha Lender");
        field(edit, R.id.txt_profile_email).setText("asha@mail.example");
        field(edit, R.id.txt_profile_address).setText("1 Market Road");
        field(edit, R.id.txt_profile_pincode).setText("560001");
        click(edit.requireView().findViewById(R.id.btn_save));

        Map<?, ?> doc = read(user);
        assertEquals("Asha Lender", doc.get("name"));
        assertEquals("asha@mail.example", doc.get("emailId"));
        assertEquals("1 Market Road", doc.get("address"));
        assertEquals("560001", doc.get("pinCode"));
        // The header name changes too, once the stored document is updated.
        assertEquals("Asha Lender", ((TextView) view(R.id.user_name)).getText().toString());
    }

    @Test
    public void accountShowsPhoneAndSubscription() {
        click(view(R.id.btn_account));
        View account = dialog("AccountDf").requireView();
        assertEquals("+91 9999999991", ((TextView) account.findViewById(R.id.txt_account_phone)).getText().toString());
        // Trial is shown when the document has no subsState.
        assertEquals("Trial", ((TextView) account.findViewById(R.id.txt_account_subs_state)).getText().toString());
    }

    @Test
    public void supportMailIsSentOnlyForAValidIssue() {
        click(popup().findViewById(R.id.btn_send_email));
        DialogFragment support = dialog("SupportRequest");
        EditText issue = field(support, R.id.txt_issue_details);
        click(support.requireView().findViewById(R.id.btn_send));
        // The checks run in order, empty first and then length: "too short" has 9 characters
        // against a minimum of 10.
        assertEquals("Can't be empty", issue.getError());
        issue.setText("too short");
        click(support.requireView().findViewById(R.id.btn_send));
        assertEquals("Length should be at least 10", issue.getError());
        // Neither refused attempt starts an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        issue.setText("The report does not open");
        click(support.requireView().findViewById(R.id.btn_send));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"help@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject joins the call code and number, the name, a fixed label and the subscription
        // state with " | ".
        assertEquals("Support Info | +91-9999999991 | Lender | Prod_V2.2 | Trial", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The report does not open", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(dialog("SupportRequest"));
    }

    @Test
    public void buttonsWaitForTheUsersDetails() {
        // With the document deleted, the screen gets no user details, so the buttons below must do
        // nothing.
        user.delete();
        TestApp.idle();
        activity = openProfileTab();
        // Counts the dialogs already shown, so only new ones would change the total.
        int shown = ShadowDialog.getShownDialogs().size();
        for (int id : new int[] {R.id.btn_support, R.id.btn_settings, R.id.profile_header}) {
            click(view(id));
        }
        // No new dialog was shown and no settings dialog was added.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertNull(dialog("EditProfileFragment"));
    }

    @Test
    public void supportChatIsForPremiumUsersAndVideoOpens() {
        click(popup().findViewById(R.id.btn_watch_video));
        assertEquals("https://video.example/wasoolipro_tutorial", nextUrl());

        // On trial, the chat button opens no form; it shows a snackbar instead, whose action opens
        // the billing sheet.
        click(popup().findViewById(R.id.btn_chat));
        assertNull(dialog("SupportRequest"));
        TextView action = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("Buy Now", action.getText().toString());
        click(action);
        assertNotNull(dialog("BillingBS"));

        // A premium state unlocks the chat form.
        user.update("subsState", "wasooli_premium");
        TestApp.idle();
        click(popup().findViewById(R.id.btn_chat));
        DialogFragment support = dialog("SupportRequest");
        field(support, R.id.txt_issue_details).setText("Need help & more");
        click(support.requireView().findViewById(R.id.btn_send));
        // Parsing the URL decodes the query, so the & in the issue coming back whole shows the
        // text was encoded. The chat text is the issue, then a newline, then the same info line as
        // the mail subject.
        Uri chat = Uri.parse(nextUrl());
        assertEquals("api.whatsapp.com", chat.getHost());
        assertEquals("910000000000", chat.getQueryParameter("phone"));
        assertEquals("Need help & more\nSupport Info | +91-9999999991 | Lender | Prod_V2.2 | wasooli_premium", chat.getQueryParameter("text"));
    }

    @Test
    public void linkButtonsOpenTheirPages() {
        click(view(R.id.btn_share));
        // Share starts a chooser, so the send intent is read from its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://invite.example/share"));
        click(view(R.id.btn_website));
        assertEquals("http://www.studio.example", nextUrl());
        click(view(R.id.btn_terms));
        assertEquals("http://www.studio.example/terms", nextUrl());
        click(view(R.id.btn_feedback));
        assertEquals("market://details?id=com.aldatix.wasoolipro&hl=en", nextUrl());
        click(view(R.id.btn_call));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Call opens the dialer with the number filled in instead of placing the call.
        assertEquals("tel:+910000000000", dial.getDataString());
    }

    @Test
    public void logoutAsksThenSignsOut() {
        click(view(R.id.btn_logout));
        // Answering no keeps the lender signed in and starts nothing.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_no));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(view(R.id.btn_logout));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        // Answering yes signs out, starts the login screen and finishes the main activity.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
