/*
 * Dialog listener that keeps the BuyRequestHolder of the purchase whose platform is being chosen.
 */
package link.enjoy.global.custom;

public class PayPlatformHandler implements PayPlatformDialog.PayPlatformListener {
    public final BuyRequestHolder holder;

    public PayPlatformHandler(BuyRequestHolder holder) {
        this.holder = holder;
    }
}
