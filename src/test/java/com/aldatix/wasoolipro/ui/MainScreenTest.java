/*
 * Robolectric tests of MainActivity with a signed-in user. They cover the bottom tab strip and
 * ViewPager, the two-press Back exit, the update prompt driven by the Remote Config value
 * latest_version, and the toasts after a permission result. Each test launches the activity
 * through start(), which runs the whole setup lifecycle and then TestApp.idle(), so posted work
 * finishes before the assertions. Values a test publishes stay served until the After method
 * publishes null, so the update test publishes before each launch it checks. shownPage and
 * updateDialog pick out the page and the dialog to check among everything the activity shows.
 */
package com.aldatix.wasoolipro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.TestApp;
import com.aldatix.wasoolipro.account.ProfileFragment;
import com.aldatix.wasoolipro.borrower.BorrowerListFragment;
import com.aldatix.wasoolipro.borrowerpicker.ReportsFragment;
import com.aldatix.wasoolipro.dashboard.DashboardFragment;
import com.aldatix.wasoolipro.transactiondialog.TransactionsFragment;
import com.aldatix.wasoolipro.ui.main.MainActivity;
import com.google.firebase.remoteconfig.RemoteConfigForTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Properties;

/** Job 3: the main screen's tabs, Back twice, the update prompt and the permission result. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void signIn() {
        // Runs before every test, so each MainActivity launch happens after
        // TestApp.signInWithProfile.
        TestApp.signInWithProfile();
    }

    @After
    public void servedValuesAgain() {
        // Without this, a version published by one test would still be served in the next, which
        // could show or hide the update prompt there.
        RemoteConfigForTests.publish(null);
    }

    @Test
    public void tabsOpenTheirPagesFromDashboardAndTheTitleFollows() {
        MainActivity main = start();
        ViewPager pager = main.findViewById(R.id.viewPager);
        ViewGroup tabs = main.findViewById(R.id.bottomNavigation);
        // Launch lands on index 2, the middle of the five tabs, which the titles array below pairs
        // with Dashboard.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Dashboard", main.getSupportActionBar().getTitle());
        assertTrue(shownPage(main) instanceof DashboardFragment);
        String[] titles = {"Profile", "Borrowers", "Dashboard", "Transactions", "Reports"};
        Class<?>[] pages = {ProfileFragment.class, BorrowerListFragment.class, DashboardFragment.class,
                TransactionsFragment.class, ReportsFragment.class};
        // Tabs are checked left to right: tab i must move the pager to index i and switch both the
        // action bar title and the resumed page, e.g. tab 3 gives Transactions and
        // TransactionsFragment. Tab 2 is clicked while it is already shown and must leave
        // Dashboard in place.
        for (int tab = 0; tab < 5; tab++) {
            assertEquals(titles[tab], ((TextView) tabs.getChildAt(tab)).getText().toString());
            tabs.getChildAt(tab).performClick();
            // Lets the pager's page change and fragment transactions run before the checks.
            TestApp.idle();
            assertEquals(tab, pager.getCurrentItem());
            assertEquals(titles[tab], main.getSupportActionBar().getTitle());
            // Compares exact classes, so a subclass of the expected fragment would fail here.
            assertEquals(pages[tab], shownPage(main).getClass());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = start();
        // The first press only warns with a toast.
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 2001 ms is past the two-second window, so the next press counts as a first press again
        // and opens a new window rather than exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // 1999 ms later is still inside the window opened by the previous press, so this press
        // finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void updatePromptShowsOnlyAboveVersion22() {
        // Published before start() so the launch reads 23, which is above 22 and brings up the
        // prompt.
        publishLatestVersion("23");
        MainActivity main = start();
        AlertDialog dialog = updateDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens the update link with ACTION_VIEW and finishes MainActivity, as
        // the next assertions check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://links.example/app-update", update.getDataString());
        assertTrue(main.isFinishing());

        // The next launch, with those values already active, asks again
        ShadowDialog.reset();
        // The reset above drops the first launch's dialog from the shown list, so updateDialog
        // sees only this launch's prompt.
        start();
        assertTrue(updateDialog().isShowing());

        ShadowDialog.reset();
        // 22 is not above 22, so no prompt.
        publishLatestVersion("22");
        start();
        assertNull(updateDialog());
        // A null version leaves latest_version out of the served values, and that gives no prompt
        // either.
        publishLatestVersion(null);
        start();
        assertNull(updateDialog());
    }

    @Test
    public void reportPermissionResultShowsItsToast() {
        MainActivity main = start();
        String[] permission = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 101 with a granted result toasts success; a denied result toasts that
        // reports need the permission.
        main.onRequestPermissionsResult(101, permission, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted!!!", ShadowToast.getTextOfLatestToast());
        main.onRequestPermissionsResult(101, permission, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permission required for Generating Reports", ShadowToast.getTextOfLatestToast());
        // An empty result array still shows a toast, the third in this test, though its text is
        // not checked.
        main.onRequestPermissionsResult(101, permission, new int[0]);
        assertEquals(3, ShadowToast.shownToastCount());
        // Any other request code, here 7, shows nothing: the count stays at 3.
        main.onRequestPermissionsResult(7, permission, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(3, ShadowToast.shownToastCount());
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start, post-create, resume and visible; the
        // idle after it lets work the activity posted run.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.idle();
        return main;
    }

    // The one page the pager has resumed
    private static Fragment shownPage(MainActivity main) {
        // Only resumed fragments whose view's direct parent is the pager count, so fragments
        // hosted elsewhere are skipped; a second match fails assertNull, and no match returns
        // null.
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isResumed() && fragment.getView() != null && fragment.getView().getParent() == main.findViewById(R.id.viewPager)) {
                assertNull(shown);
                shown = fragment;
            }
        }
        return shown;
    }

    // The update prompt among the dialogs shown (the dashboard may show its own sheet), or null
    private static AlertDialog updateDialog() {
        // Returns the first AlertDialog in show order and skips other dialog types; ShadowDialog
        // keeps dialogs from earlier launches until reset, so callers reset it between launches.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static void publishLatestVersion(String version) {
        Properties values = new Properties();
        // With no version the key is left out of a non-null set rather than publishing null, so
        // the activity sees no latest_version at all instead of the values from
        // remote-config.properties.
        if (version != null) {
            values.setProperty("latest_version", version);
        }
        RemoteConfigForTests.publish(values);
    }
}
