/*
 * Checks the premium plans bottom sheet that the Profile tab's Buy Now button opens for a
 * signed-in lender on trial. Setup keeps the lender's user document, the activity and the sheet,
 * found by its "BillingBS" tag. Tests switch plans, then tap subscribe with the billing stub
 * either unpaid or set by BillingForTests.pay to return a purchase token. They then read back the
 * user document and the Profile tab. The @After step clears the token so each test starts unpaid.
 */
package com.aldatix.wasoolipro.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldatix.wasoolipro.R;
import com.aldatix.wasoolipro.TestApp;
import com.aldatix.wasoolipro.account.ProfileFragmentTest;
import com.aldatix.wasoolipro.ui.main.MainActivity;
import com.android.billingclient.api.BillingForTests;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PremiumPlansSheetTest {
    /**
     * The lender's users/{uid} document, read after subscribing to see what was stored.
     */
    private DocumentReference user;
    private MainActivity activity;
    private PremiumPlansSheet sheet;

    /** A trial lender taps Buy Now on the Profile tab. */
    @Before
    public void openPlans() {
        String uid = TestApp.signInWithProfile().getUserId();
        user = FirebaseFirestore.getInstance().collection("users").document(uid);
        activity = ProfileFragmentTest.openProfileTab();
        click(activity.findViewById(R.id.btn_buy_now));
        sheet = (PremiumPlansSheet) activity.getSupportFragmentManager().findFragmentByTag("BillingBS");
    }

    @After
    public void unpay() {
        // Resets the billing stub so a token set in one test does not carry into the next.
        BillingForTests.pay(null);
    }

    private static void click(View view) {
        view.performClick();
        // Idles after every click so the click's pending work has run before the caller's next
        // check.
        TestApp.idle();
    }

    private View view(int id) {
        return sheet.requireView().findViewById(id);
    }

    private int image(int id) {
        // Resource id the ImageView's drawable was created from, via Robolectric's shadow, so the
        // check icon can be compared with R.drawable ids.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private int background(int id) {
        // Same as image, for a view's background drawable.
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void listsThePlansAndSwitchesTheChosenOne() {
        List<String> skus = new ArrayList<>();
        for (SkuDetails details : sheet.getSkuDetails()) {
            skus.add(details.getSku());
        }
        // Plans arrive in this order, and the yearly one is selected when the sheet opens.
        assertEquals(Arrays.asList("wasooli_premium", "wpremium_yearly"), skus);
        assertEquals("wpremium_yearly", sheet.getSelectedSku().getSku());

        // Tapping the other plan selects the monthly SKU and swaps the frames' borders and check
        // icons. Tapping the default plan swaps them back.
        click(view(R.id.frame_other_plan));
        assertEquals("wasooli_premium", sheet.getSelectedSku().getSku());
        assertEquals(R.drawable.rectangle_border_green_4_r, background(R.id.frame_other_plan));
        assertEquals(R.drawable.rectangle_border_green_4_r_disable, background(R.id.frame_default_plan));
        assertEquals(R.drawable.radio_btn_green_selected, image(R.id.img_other_plan_check));
        assertEquals(R.drawable.ic_premium_un_checked, image(R.id.img_default_plan_check));

        click(view(R.id.frame_default_plan));
        assertEquals("wpremium_yearly", sheet.getSelectedSku().getSku());
        assertEquals(R.drawable.rectangle_border_green_4_r, background(R.id.frame_default_plan));
        assertEquals(R.drawable.rectangle_border_green_4_r_disable, background(R.id.frame_other_plan));
        assertEquals(R.drawable.radio_btn_green_selected, image(R.id.img_default_plan_check));
        assertEquals(R.drawable.ic_premium_un_checked, image(R.id.img_other_plan_check));
    }

    @Test
    public void unpaidFlowWritesNothing() {
        // With no token set, the sheet still closes, but the user document keeps subsState Trial
        // with no purchase fields, and Buy Now stays visible.
        click(view(R.id.btn_subscribe));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("BillingBS"));
        Map<?, ?> doc = ProfileFragmentTest.read(user);
        assertEquals("Trial", doc.get("subsState"));
        assertNull(doc.get("purchaseToken"));
        assertNull(doc.get("purchaseJson"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_buy_now).getVisibility());
    }

    @Test
    public void paidPurchaseIsAcknowledgedAndStored() throws Exception {
        // From here the billing stub completes purchases with this token.
        BillingForTests.pay("purchase-token-1");
        click(view(R.id.frame_other_plan));
        click(view(R.id.btn_subscribe));

        Map<?, ?> doc = ProfileFragmentTest.read(user);
        // subsState takes the bought SKU. purchaseJson holds the purchase as JSON with the same
        // product id and token.
        assertEquals("wasooli_premium", doc.get("subsState"));
        assertEquals("purchase-token-1", doc.get("purchaseToken"));
        JSONObject purchase = new JSONObject((String) doc.get("purchaseJson"));
        assertEquals("wasooli_premium", purchase.getString("productId"));
        assertEquals("purchase-token-1", purchase.getString("purchaseToken"));
        // The Profile tab then names the monthly plan and shows the manage button.
        assertEquals("Monthly Premium Subscription", ((TextView) activity.findViewById(R.id.subs_status)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_manage).getVisibility());
    }
}
