/*
 * Shows one gift for a user and sends it as a reward when the send button is tapped. initView
 * fills a fixed four-entry price list and picks the icon, name and displayed price from the gift
 * type given to the constructor. Send first fires GiftSendCallback.callBack, then submits the
 * reward with the price from GiftTypeMapper. On success the dialog closes and reports onSuccess;
 * failures go to the callback and leave the dialog open.
 */
package com.zalvidex.momo.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zalvidex.momo.BaseApplication;
import com.zalvidex.momo.R;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.RequestErrorListener;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.utils.GiftTypeMapper;
import com.zalvidex.momo.utils.MomoUtils;

import java.util.ArrayList;
import java.util.List;

public class SendGiftDialog extends BaseDialogFragment implements View.OnClickListener {
    ImageView giftImage;
    TextView nameText;
    TextView diamondText;
    /**
     * Prices are kept as strings in ascending order and shown as they are, followed by "
     * Diamonds".
     */
    List<String> prices = new ArrayList<>();
    UserBean user;
    GiftSendCallback callback;
    int giftType;
    private View rootView;

    /** For the fragment manager, which re-creates a dialog with it; see BaseDialogFragment. */
    public SendGiftDialog() {
    }

    public SendGiftDialog(int giftType, UserBean user, GiftSendCallback callback) {
        this.user = user;
        this.giftType = giftType;
        this.callback = callback;
    }

    private void sendGift(int price) {
        // The reward goes out with the price given and the uid of the user passed to the
        // constructor.
        ApiClient.getInstance().submitReward("gift", price, user.getUid(), new ApiCallback(new ResultCallback() {
            @Override
            public void onResult(Object response, String msg) {
                MomoUtils.logMessage(0, "SendGiftDialogFragment", "requsetReward onNext:" + msg);

                // Closes before reporting success, so the listener runs with this dialog already
                // dismissed.
                dismiss();
                callback.onSuccess();
            }
        }, getActivity(), false, new RequestErrorListener() {
            @Override
            public void onConnectError(Throwable e) {
                // A connection failure reports the app's network-error string rather than the
                // exception.
                callback.onError(BaseApplication.getAppContext().getString(R.string.ui_network_error));
            }

            @Override
            public void onServerError(int errCode, String errMsg) {
                // A server error with an empty message reports nothing at all.
                if (!TextUtils.isEmpty(errMsg)) {
                    // Code 1006 with a message containing "not enough" fires
                    // onInsufficientDiamonds and then onError as well, so callers get both.
                    if (errCode == 1006 && errMsg.contains("not enough")) {
                        callback.onInsufficientDiamonds();
                    }

                    callback.onError(errMsg);
                }
            }
        }));
    }


    private void showGiftInfo(int iconRes, String name, int priceIndex) {
        // The index must not exceed size minus one. With four prices, type 2 gives 4-4=0 and shows
        // "100 Diamonds", and type 5 gives 4-1=3 and shows "1200 Diamonds".
        if (prices != null && prices.size() - 1 >= priceIndex) {
            MomoUtils.loadResourceImage(0, iconRes, giftImage);
            nameText.setText(name);
            diamondText.setText(prices.get(priceIndex) + " Diamonds");
        }
    }

    private void initView() {
        giftImage = rootView.findViewById(R.id.iv);
        nameText = rootView.findViewById(R.id.tv_name);
        diamondText = rootView.findViewById(R.id.tv_gift_diamond);
        // Cleared first, so a second initView does not append a second set of prices.
        prices.clear();

        prices.add("100");
        prices.add("500");
        prices.add("800");
        prices.add("1200");
        if (prices != null && prices.size() > 0) {
            // Gift types outside 2 to 5 leave the image, name and price as the layout has them.
            switch (giftType) {
                case 2:
                    showGiftInfo(R.drawable.gift_perfumes, "Perfume", prices.size() - 4);
                    break;
                case 3:
                    showGiftInfo(R.drawable.gift_bag, "Lady bag", prices.size() - 3);
                    break;
                case 4:
                    showGiftInfo(R.drawable.gift_cars, "Car", prices.size() - 2);
                    break;
                case 5:
                    showGiftInfo(R.drawable.gift_castle, "Castle", prices.size() - 1);
                    break;

                default:
                    break;
            }
        }


    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                // callBack fires before the request and whatever its result.
                callback.callBack();
                // The submitted price comes from GiftTypeMapper, not from the price list shown in
                // the dialog.
                sendGift(GiftTypeMapper.getPrice(giftType));
                break;
            case R.id.bg:
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment_style);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_send_gift, container, false);
        this.rootView = rootView;
        setDialogViewsOnClickListener(this.rootView, R.id.bg, R.id.tv_send);

        initView();
        return rootView;
    }


    public interface GiftSendCallback {
        void onInsufficientDiamonds();

        void onError(String tip);

        void onSuccess();

        void callBack();
    }
}
