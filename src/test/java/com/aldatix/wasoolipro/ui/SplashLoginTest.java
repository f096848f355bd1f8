/*
 * Robolectric tests of SplashActivity's routing and of LoginActivity's phone sign-in. They check
 * FirebaseAuth's current user, the users collection in Firestore and the activities each screen
 * starts. Before each test the document store is cleared and the user signed out, so any test that
 * needs a user creates one, either through TestApp.signInWithProfile or by signing in on the login
 * screen. Sign-in runs in a fixed order: requestCode fills in the name and number, sends, and
 * advances the main looper 10 s until the code form shows, and only then does verify type a code
 * and idle. submit checks only the validation of the send step, and stored reads a user document
 * back as UserDetails.
 */
package com.aldatix.wasoolipro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.TestApp;
import com.aldatix.wasoolipro.data.models.UserDetails;
import com.aldatix.wasoolipro.ui.login.LoginActivity;
import com.aldatix.wasoolipro.ui.main.MainActivity;
import com.aldatix.wasoolipro.ui.splash.SplashActivity;
import com.aldatix.wasoolipro.utils.AppLinks;
import com.aldatix.wasoolipro.utils.AppUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.StoreReset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 1 and 2: the splash's routing and the phone sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashLoginTest {
    /**
     * A past lastSeen value; tests write it to a user document and then check that the app
     * overwrote it.
     */
    private static final String OLD = "01/01/2020 00:00:00";

    @Before
    public void signedOut() {
        // Both resets run before every test, so no user document or signed-in user carries over
        // from the previous one.
        StoreReset.clear();
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void splashSendsSignedInUserToMainWithLastSeenAndTrial() {
        String uid = TestApp.signInWithProfile().getUserId();
        // An old lastSeen and an Expired subscription let the test see the splash rewrite both
        // fields: lastSeen changes and subsState comes back as Trial.
        userDoc(uid).update("lastSeen", OLD, "subsState", "Expired");
        // Applies the write before the splash starts reading.
        TestApp.idle();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idles so the splash's reads and writes finish before its started activity and the stored
        // user are checked.
        TestApp.idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        UserDetails user = stored(uid);
        assertNotEquals(OLD, user.getLastSeen());
        assertEquals("Trial", user.getSubsState());
    }

    @Test
    public void splashSendsNoUserToLogin() {
        // With no user, the login screen has already been started by the end of setup(), with no
        // idle.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signInWritesNewUserRefreshesKnownOneAndOpensMain() {
        LoginActivity login = open();
        // The help button opens AppLinks' link URL with ACTION_VIEW.
        login.findViewById(R.id.btn_open_link).performClick();
        Intent help = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(AppLinks.Companion.getLinkUrl(), help.getDataString());

        ((EditText) login.findViewById(R.id.txt_user_name)).setText("Lender");
        ((EditText) login.findViewById(R.id.txt_user_number)).setText("9999999991");
        login.findViewById(R.id.btn_login).performClick();
        TestApp.idle();
        // Right after sending, the code form is still hidden; it shows only once the main looper
        // has advanced 10 s.
        assertEquals(View.GONE, login.findViewById(R.id.otp_info_cluster).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, login.findViewById(R.id.otp_info_cluster).getVisibility());
        // Verifying with TestApp.CODE signs the user in, so getCurrentUser() below is not null and
        // the user document exists.
        verify(login, TestApp.CODE);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        UserDetails user = stored(uid);
        assertEquals("Lender", user.getName());
        assertEquals("9999999991", user.getMobileNumber());
        // A new user gets India, +91, Indian Rupee and ₹, although the number was typed with no
        // country code.
        assertEquals("India", user.getCountryName());
        assertEquals("+91", user.getCountryCallCode());
        assertEquals("Indian Rupee", user.getCurrencyName());
        assertEquals("₹", user.getCurrencySymbol());
        assertNotNull(user.getFcmToken());
        assertEquals("Trial", user.getSubsState());
        // subsEndDate must hold the current timestamp in convertDateFormat's form, computed here
        // at assertion time.
        assertEquals(AppUtils.Companion.convertDateFormat(AppUtils.Companion.getCurrentTimestamp()), user.getSubsEndDate());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        // Second pass: the same number signs in again after lastSeen has been set back.
        userDoc(uid).update("lastSeen", OLD);
        FirebaseAuth.getInstance().signOut();
        LoginActivity again = open();
        // A different name with a known number must not rename the stored user: the name stays
        // Lender, lastSeen is refreshed, and the uid read earlier still finds the document.
        requestCode(again, "Someone Else", "9999999991");
        verify(again, TestApp.CODE);
        user = stored(uid);
        assertEquals("Lender", user.getName());
        assertNotEquals(OLD, user.getLastSeen());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nameAndNumberAreValidatedWithinTheirBounds() {
        LoginActivity login = open();
        assertEquals("name: Can't be empty", submit(login, "", "9999999991"));
        assertEquals("name: Length should be at least 3", submit(login, "Al", "9999999991"));
        assertEquals("name: Length should be at most 25", submit(login, "Abcdefghijklmnopqrstuvwxyz", "9999999991"));
        assertEquals("name: Should not contain numbers", submit(login, "Lender2", "9999999991"));
        assertEquals("number: Should be a valid number", submit(login, "Lender", "99999x9991"));
        assertEquals("number: Length should be at least 8", submit(login, "Lender", "9999999"));
        assertEquals("number: Length should be at most 15", submit(login, "Lender", "9999999999999999"));
        assertEquals("sent", submit(login, "Abc", "99999999"));
        // Lets the first send settle before the second submit.
        TestApp.idle();
        assertEquals("sent", submit(login, "Abcdefghijklmnopqrstuvwxy", "999999999999999"));
    }

    @Test
    public void codeFormRefusesEmptyCodeAndReturnsToPhoneEntryOnThirdFailure() {
        LoginActivity login = open();
        requestCode(login, "Lender", "9999999991");
        EditText otp = login.findViewById(R.id.TextUserOtp);
        // An empty code is refused with empty_error before the code is checked at all.
        login.findViewById(R.id.btn_verify_otp).performClick();
        assertEquals(login.getString(R.string.empty_error), String.valueOf(otp.getError()));
        // Failures 1 and 2 keep the code form and show invalid_code.
        for (int failure = 1; failure <= 2; failure++) {
            verify(login, "000000");
            assertEquals(login.getString(R.string.invalid_code), String.valueOf(otp.getError()));
            assertEquals(View.VISIBLE, login.findViewById(R.id.otp_info_cluster).getVisibility());
        }
        // The third failure returns to phone entry with the max_login toast and leaves nobody
        // signed in.
        verify(login, "000000");
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_info_cluster).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.otp_info_cluster).getVisibility());
        assertEquals(login.getString(R.string.max_login), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The count starts again: the next wrong code keeps the code form
        requestCode(login, "Lender", "9999999991");
        // After a new requestCode, one wrong code counts as a first failure again and keeps the
        // code form.
        verify(login, "000000");
        assertEquals(View.VISIBLE, login.findViewById(R.id.otp_info_cluster).getVisibility());
    }

    @Test
    public void resendIsLimitedToThree() {
        LoginActivity login = open();
        requestCode(login, "Lender", "9999999991");
        View progress = login.findViewById(R.id.llProgressBar);
        // Each of three resends shows the progress bar at once and hides it within 2 s, keeping
        // the code form.
        for (int tap = 1; tap <= 3; tap++) {
            login.findViewById(R.id.btn_resend_otp).performClick();
            assertEquals(View.VISIBLE, progress.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(View.GONE, progress.getVisibility());
            assertEquals(View.VISIBLE, login.findViewById(R.id.otp_info_cluster).getVisibility());
        }
        // The fourth tap shows no progress, toasts max_resending and returns to phone entry.
        login.findViewById(R.id.btn_resend_otp).performClick();
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(login.getString(R.string.max_resending), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_info_cluster).getVisibility());
    }

    private static LoginActivity open() {
        // Only setup() runs, with no idle, so work the new screen posts waits for the caller's
        // next idle.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    // Enters name and number, sends, and waits out the auto-retrieval timeout
    private static void requestCode(LoginActivity login, String name, String number) {
        ((EditText) login.findViewById(R.id.txt_user_name)).setText(name);
        ((EditText) login.findViewById(R.id.txt_user_number)).setText(number);
        login.findViewById(R.id.btn_login).performClick();
        // 10 s of main-looper time brings up the code form, as the sign-in test shows, and verify
        // needs that form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private static void verify(LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.TextUserOtp)).setText(code);
        login.findViewById(R.id.btn_verify_otp).performClick();
        // The idle lets the sign-in result reach the activity before the caller checks it.
        TestApp.idle();
    }

    // The field error the send button leaves, or "sent" when it starts sending the code
    private static String submit(LoginActivity login, String name, String number) {
        EditText nameText = login.findViewById(R.id.txt_user_name);
        EditText numberText = login.findViewById(R.id.txt_user_number);
        nameText.setText(name);
        numberText.setText(number);
        // Clearing the errors first keeps an error left by an earlier submit from being read as
        // this one's.
        nameText.setError(null);
        numberText.setError(null);
        login.findViewById(R.id.btn_login).performClick();
        // The name is checked first, so a case with both fields wrong reports only the name.
        if (nameText.getError() != null) {
            return "name: " + nameText.getError();
        }
        if (numberText.getError() != null) {
            return "number: " + numberText.getError();
        }
        // With no field error, a visible progress bar means sending started; otherwise the result
        // is "nothing".
        return login.findViewById(R.id.llProgressBar).getVisibility() == View.VISIBLE ? "sent" : "nothing";
    }

    private static DocumentReference userDoc(String uid) {
        // User documents live in users under the Firebase uid.
        return FirebaseFirestore.getInstance().collection("users").document(uid);
    }

    private static UserDetails stored(String uid) {
        // A one-element array lets the success listener hand the snapshot out of the lambda.
        DocumentSnapshot[] snapshot = new DocumentSnapshot[1];
        userDoc(uid).get().addOnSuccessListener(found -> snapshot[0] = found);
        // The idle runs the listener; if the get never succeeds, snapshot[0] stays null and the
        // next line throws NullPointerException.
        TestApp.idle();
        return snapshot[0].toObject(UserDetails.class);
    }
}
