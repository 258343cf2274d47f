/*
 * Lets the user pick a payment platform for a pending purchase. Each time it starts, it lists the
 * platform beans by title, and a tap resolves the matching BuyProcessor through GlobalCustom and
 * runs the purchase held by the listener's BuyRequestHolder, or reports failure. Dismissal reports
 * a user cancellation unless a tap caused it. The listener must be a PayPlatformHandler, since
 * both handlers cast it.
 */
package link.enjoy.global.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class PayPlatformDialog extends Dialog {

    public interface PayPlatformListener{

    }

    public final ListView listView;
    public List<PayPlatformBean> payPlatforms = new ArrayList<>();
    public PayPlatformListener listener;

    public PayPlatformDialog(Context context, List<PayPlatformBean> payPlatforms, PayPlatformListener listener) {
        super(context);
        setContentView(R.layout.dialog_pay_platform);
        listView = findViewById(R.id.list_view);
        this.payPlatforms = payPlatforms;
        this.listener = listener;
    }

    // Whether dismissing the dialog should report a user cancellation
    public boolean cancelNotify = true;

    @Override
    public void onStart() {
        // Reset on every show so that a dialog reused after a tap still reports cancellation when
        // it is closed another way.
        cancelNotify = true;
        super.onStart();
        listView.setAdapter(new ArrayAdapter(getContext(), R.layout.item_list, R.id.tv_title, payPlatforms));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                PayPlatformBean payPlatformBean = payPlatforms.get(position);
                PayPlatformHandler payPlatformHandler = (PayPlatformHandler) listener;
                BuyProcessor buyProcessor = GlobalCustom.getPayPlatformOf(payPlatformHandler.holder.globalCustom, payPlatformBean);
                BuyRequestHolder holder = payPlatformHandler.holder;
                if (buyProcessor != null){
                    buyProcessor.buy(holder.activity, holder.payload, holder.skuDetails, holder.userMark, holder.serverId, holder.listener);
                } else {
                    // With no processor for the chosen bean, the buy fails with code -4 instead of
                    // the dialog closing silently.
                    holder.listener.onBuyFailed("-4", "No supported payment platform");
                }
                // Cleared before dismiss so that the dismiss listener does not also send
                // onUserCancelled after a buy or failure was reported.
                cancelNotify = false;
                dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (cancelNotify){
                    PayPlatformHandler payPlatformHandler = (PayPlatformHandler) listener;
                    payPlatformHandler.holder.listener.onUserCancelled();
                }
            }
        });
    }
}
