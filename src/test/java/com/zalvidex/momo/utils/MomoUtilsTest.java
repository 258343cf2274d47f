/*
 * Runs both charge dialogs and the several-ways pay style against the test server. The first test
 * buys from the insufficient-diamonds offer and from the catalogue dialog and cancels both card
 * web pages, which leaves two unpaid orders. The second test sets pay way 1099 and picks the third
 * listed way. It then checks that the card sheet rejects a bad number and that a valid number
 * leaves exactly one unpaid order. The @After method puts the pay way back to 0.
 */
package com.zalvidex.momo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.stripe.android.view.CardMultilineWidget;
import com.zalvidex.momo.PayPages;
import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.bean.ProductBean;
import com.zalvidex.momo.dialog.PurchaseDialog;
import com.zalvidex.momo.fragment.RateFragment;
import com.zalvidex.momo.pay.dialog.ChargeDialogFragmentM;
import com.zalvidex.momo.pay.dialog.InsufficientChargeDialogFragment;
import com.zalvidex.momo.server.MomoServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The charge dialogs and the pay styles that MomoUtils chooses between. */
@RunWith(RobolectricTestRunner.class)
public class MomoUtilsTest {

    /**
     * The pay way is held by the LanguageUtils singleton, so without this reset 1099 would carry
     * into later tests.
     */
    @After
    public void payAtOnceAgain() {
        LanguageUtils.getInstance().setPayWay(0);
    }

    /**
     * Waits until the fragment under the tag is of the wanted type and has a view, then returns it
     * cast. isInstance is false for null, so the DialogFragment cast in the condition only runs on
     * a fragment that is present.
     */
    private static <T> T dialog(EmptyActivityMOMO activity, String tag, Class<T> type) throws Exception {
        TestServer.await(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentByTag(tag))
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null);
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void chargeDialogsSellTheirProducts() throws Exception {
        MomoServer.Account me = PayPages.login("Charger");
        EmptyActivityMOMO activity = PayPages.open(RateFragment.class);

        // charge dialog style 0 (as shipped): the insufficient-diamonds offer
        MomoUtils.showChargeDialog(activity, null);
        // The offer dialog is found under the tag MyDialogFragment, and its first product row is
        // tapped next.
        InsufficientChargeDialogFragment insufficient = dialog(activity, "MyDialogFragment", InsufficientChargeDialogFragment.class);
        ((LinearLayout) insufficient.getView().findViewById(R.id.insufficient_products)).getChildAt(0).performClick();
        PayPages.choosePlatform("Card (web page)");
        // Cancelling leaves the com.momo.500d order unpaid; it is the first of the two orders
        // counted at the end.
        assertTrue(PayPages.followPayPage(activity, "cancel").contains("(com.momo.500d): not paid"));

        // charge dialog style 1: the catalogue, with the caller told of the tap
        final List<String> taps = new ArrayList<>();
        // The callback records what the dialog reports for a tap, and the last argument must start
        // the title.
        new ChargeDialogFragmentM(activity, new ChargeDialogFragmentM.ClickCallBack() {
            @Override
            public void CallBack(String from) {
                taps.add(from);
            }
        }, "Top up").show(activity.getSupportFragmentManager(), "Charge");
        ChargeDialogFragmentM charge = dialog(activity, "Charge", ChargeDialogFragmentM.class);
        final LinearLayout rows = charge.getView().findViewById(R.id.llDiamonds);
        // Five diamond rows must be built before a row can be tapped by its index.
        TestServer.await(() -> rows.getChildCount() == 5);
        assertTrue(((TextView) charge.getView().findViewById(R.id.tv_title)).getText().toString().startsWith("Top up"));
        // The second row is the 550-diamond product, and the dialog must report GPay as the source
        // of the tap.
        rows.getChildAt(1).performClick();
        assertEquals("GPay", taps.get(0));
        PayPages.choosePlatform("Card (web page)");
        assertTrue(PayPages.followPayPage(activity, "cancel").contains("(momo_diamond_550): not paid"));
        // Each dialog's cancelled card page left one order, so the total is 2.
        assertEquals(2, TestServer.get().ordersOf(me.uid).size());
    }

    @Test
    public void payStyleSeveralWaysLetsTheCardSheetCreateAnUnpaidOrder() throws Exception {
        MomoServer.Account me = PayPages.login("Card payer");
        EmptyActivityMOMO activity = PayPages.open(RateFragment.class);
        // 1099 is the style that lists several pay ways; three of them are expected below.
        LanguageUtils.getInstance().setPayWay(1099);
        // A product built by hand: id momo_diamond_100, 100 diamonds for 0.99.
        ProductBean pack = new ProductBean();
        pack.setProductIosId("momo_diamond_100");
        pack.setDiamond(100);
        pack.setMoney(0.99);

        MomoUtils.payProduct(activity, pack);
        DialogFragment ways = dialog(activity, "MyDialogFragment", DialogFragment.class);
        LinearLayout list = ways.getView().findViewById(R.id.container);
        assertEquals(3, list.getChildCount());
        // The third way opens the card sheet, which is tagged PurchaseDialog.
        list.getChildAt(2).performClick();
        PurchaseDialog sheet = dialog(activity, "PurchaseDialog", PurchaseDialog.class);
        // The widget's first three children are used as the number, expiry and CVC fields.
        CardMultilineWidget card = sheet.getView().findViewById(R.id.cardWidget);

        ((EditText) card.getChildAt(0)).setText("4242 4242 4242 4241");
        ((EditText) card.getChildAt(1)).setText("12/40");
        ((EditText) card.getChildAt(2)).setText("123");
        // This number differs from the valid one only in its last digit and fails the Luhn check,
        // so paying must stop with the invalid_card toast.
        sheet.getView().findViewById(R.id.iv_pay_now).performClick();
        assertEquals(activity.getString(R.string.invalid_card), ShadowToast.getTextOfLatestToast());

        ((EditText) card.getChildAt(0)).setText("4242 4242 4242 4242");
        // Only the number is corrected; the expiry and CVC keep their values.
        sheet.getView().findViewById(R.id.iv_pay_now).performClick();
        // A single order is expected, so the rejected attempt must not have added one.
        TestServer.await(() -> TestServer.get().ordersOf(me.uid).size() == 1);
        String orderNo = TestServer.get().ordersOf(me.uid).get(0);
        // The sheet closes, yet the order must stay unpaid, because creating it through the card
        // sheet does not mark it paid on the test server.
        TestServer.await(() -> !sheet.isAdded());
        assertEquals(false, TestServer.get().isOrderPaid(orderNo));
    }
}
