/*
 * Robolectric tests of the lender dashboard. Each test seeds the signed-in lender's Firestore data
 * through LenderData, then either starts MainActivity and checks the DashboardFragment's views or
 * reads the LoanViewModel's due-EMI list, idling with TestApp.idle before any check. The first
 * test covers a lender with no data and the welcome sheet that shows only until it is closed. The
 * second covers the totals pie and the coloured due list. The third covers which EMIs count as due
 * and their order.
 */
package com.aldatix.wasoolipro.dashboard;

import static com.aldatix.wasoolipro.dashboard.LenderData.emi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.TestApp;
import com.aldatix.wasoolipro.data.models.EmiDetails;
import com.aldatix.wasoolipro.data.models.UserDetails;
import com.aldatix.wasoolipro.ui.main.MainActivity;
import com.aldatix.wasoolipro.utils.AppLinks;
import com.aldatix.wasoolipro.viewmodel.LoanViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * Legacy graphics mode makes Robolectric record canvas calls, so the pie test can read the drawn
 * arcs and text back through ShadowLegacyCanvas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class DashboardFragmentTest {

    @Test
    public void newLenderSeesFirstViewAndWelcomeSheetOnceClosed() {
        // The uid is kept so the lender's user document can be read back after the sheet closes.
        String uid = TestApp.signInWithProfile().getUserId();
        MainActivity activity = LenderData.start();
        View root = LenderData.find(activity, DashboardFragment.class).getView();
        // With no totals stored, the empty view stands in place of the pie chart.
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_cluster).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.piechart).getVisibility());
        root.findViewById(R.id.link_button).performClick();
        // The link button starts an activity whose data string is the app's link address.
        assertEquals(AppLinks.Companion.getLinkUrl(), shadowOf(activity).getNextStartedActivity().getDataString());

        // The welcome sheet is looked up by its fragment tag; on this first start it is open.
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FirstStart");
        assertEquals("Welcome Lender !!", ((TextView) sheet.getView().findViewById(R.id.txt_welcome)).getText().toString());
        sheet.getView().findViewById(R.id.btn_close).performClick();
        // Idling lets the store write made by the close button finish before the user document is
        // read.
        TestApp.idle();
        // Closing records firstViewCalled on users/<uid>, so a fresh start of MainActivity shows
        // no sheet.
        assertTrue(LenderData.read("users/" + uid, UserDetails.class).getFirstViewCalled());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FirstStart"));
        assertNull(LenderData.start().getSupportFragmentManager().findFragmentByTag("FirstStart"));
    }

    @Test
    public void totalsDrawThePieAndDueEmisAreColouredByDueState() {
        String uid = TestApp.signInWithProfile().getUserId();
        // One borrower and one unpaid loan whose four EMIs fall due 2 days ago, today, in 3 days
        // and in 9 days.
        LenderData.borrower(uid, "B1", "Ravi Kumar", 400.0);
        LenderData.loan(uid, "L1", "B1", "Unpaid", 400.0,
                emi(1, -2, 100.0, 10.0, false), emi(2, 0, 100.0, 10.0, false), emi(3, 3, 100.0, 10.0, false), emi(4, 9, 100.0, 10.0, false));
        // These are the totals the pie draws; a profitAmt of -10.0 is what the centre shows as a
        // loss of 10.0.
        LenderData.user(uid).update("borrowerCount", 1, "loanCount", 1, "loanAmt", 1000.0, "intAmt", 200.0,
                "recoveryAmt", 1200.0, "recoveredAmt", 300.0, "recoveredInt", 40.0, "badDebtAmt", 50.0, "profitAmt", -10.0);
        View root = LenderData.find(LenderData.start(), DashboardFragment.class).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.piechart).getVisibility());
        View pie = root.findViewById(R.id.piechart);
        // A view that has never been laid out has zero size, so the pie gets 600 by 600 pixels
        // before it draws.
        pie.layout(0, 0, 600, 600);
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));
        pie.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // Loan, Interest, Collected and Bad Debt slices, and the loss in the centre
        assertEquals(4, drawn.getArcPaintHistoryCount());
        assertEquals("Loss (₹)", drawn.getDrawnTextEvent(0).text);
        assertEquals("10.0", drawn.getDrawnTextEvent(1).text);

        RecyclerView list = root.findViewById(R.id.dashboard_recycler);
        // Laying the list out creates its rows. Only the EMIs due 2 days ago, today and in 3 days
        // appear; the one 9 days out is beyond the window.
        LenderData.layout(list);
        assertEquals(3, list.getChildCount());
        // These are the expected text colours for the rows due 2 days ago, today and in 3 days, in
        // list order, which follows due date.
        int[] colours = {Color.parseColor("#ea4d4d"), Color.parseColor("#C3237C2C"), Color.parseColor("#512DA8")};
        for (int i = 0; i < 3; i++) {
            TextView amount = list.getChildAt(i).findViewById(R.id.totalAmountView);
            assertEquals("₹ 100.0", amount.getText().toString());
            assertEquals(colours[i], amount.getCurrentTextColor());
        }
    }

    @Test
    public void dueEmisAreUnpaidOnesWithinSevenDaysByDateThenId() {
        // A plain sign-in is enough, because the test reads the view model directly and starts no
        // activity.
        String uid = TestApp.signIn();
        // Of L1's EMIs, id 2 is eight days out and id 4 is already paid, so only id 1 (seven days)
        // and id 3 (thirty days overdue) should count. L3 has status Paid and is left out even
        // though its EMI is due today.
        LenderData.loan(uid, "L1", "B1", "Unpaid", 0.0,
                emi(1, 7, 1.0, 0.0, false), emi(2, 8, 1.0, 0.0, false), emi(3, -30, 1.0, 0.0, false), emi(4, 1, 1.0, 0.0, true));
        LenderData.loan(uid, "L2", "B2", "Unpaid", 0.0, emi(2, 7, 1.0, 0.0, false), emi(1, 3, 1.0, 0.0, false));
        LenderData.loan(uid, "L3", "B3", "Paid", 0.0, emi(1, 0, 1.0, 0.0, false));
        LiveData<ArrayList<EmiDetails>> due = new LoanViewModel().getDueEmis();
        // An observer is attached before idling so the LiveData is active and holds a value when
        // it is read.
        due.observeForever(emis -> { });
        TestApp.idle();
        List<String> order = new ArrayList<>();
        for (EmiDetails emi : due.getValue()) {
            order.add(emi.getLoanId() + "#" + emi.getEmiId());
            assertEquals("Ravi Kumar", emi.getBorrowerName());
        }
        // By due date, L1#3 (30 days ago) comes first and L2#1 (3 days) next. L1#1 and L2#2 are
        // both seven days out, so the lower EMI id breaks the tie.
        assertEquals(List.of("L1#3", "L2#1", "L1#1", "L2#2"), order);
    }
}
