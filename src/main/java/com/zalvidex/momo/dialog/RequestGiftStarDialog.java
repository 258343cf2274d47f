/*
 * Shows five stars for rating a user and turns the rating into a gift request. A tap on star n
 * fills stars 1 to n and empties the rest. A one-star rating closes the dialog, while two to five
 * open a SendGiftDialog with n as its gift type. That child dialog's insufficient-diamond, error
 * and callBack events pass straight through to the StarRatingCallback. Only its success closes
 * this dialog, so after a failure the stars stay on screen.
 */
package com.zalvidex.momo.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvidex.momo.R;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.utils.MomoUtils;

public class RequestGiftStarDialog extends BaseDialogFragment {
    /**
     * Set only by the two-argument constructor; both values are handed on to SendGiftDialog and
     * its forwarding callbacks.
     */
    UserBean user;
    StarRatingCallback callback;

    /** For the fragment manager, which re-creates a dialog with it; see BaseDialogFragment. */
    public RequestGiftStarDialog() {
    }

    public RequestGiftStarDialog(UserBean user, StarRatingCallback callback) {
        this.user = user;
        this.callback = callback;
    }

    private View rootView;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;


    private void initView() {
        star1 = rootView.findViewById(R.id.star_1);
        star2 = rootView.findViewById(R.id.star_2);
        star3 = rootView.findViewById(R.id.star_3);
        star4 = rootView.findViewById(R.id.star_4);
        star5 = rootView.findViewById(R.id.star_5);
    }

    @Override
    public void onClick(View v) {
        // Stays 0 for any view other than the five stars, and then everything after the switch is
        // skipped.
        int star = 0;
        switch (v.getId()) {
            case R.id.star_1:
                star = 1;
                // Each case sets all five views, so a lower rating after a higher one clears the
                // extra stars. For example, tapping star 3 after star 5 puts stars 4 and 5 back to
                // the default image.
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_select, star1);
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_default, star2);
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_default, star3);
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_default, star4);
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_default, star5);
                break;
            case R.id.star_2:
                star = 2;
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_select, star1);
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_select, star2);
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_default, star3);
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_default, star4);
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_default, star5);
                break;
            case R.id.star_3:
                star = 3;
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_select, star1);
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_select, star2);
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_select, star3);
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_default, star4);
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_default, star5);
                break;
            case R.id.star_4:
                star = 4;
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_select, star1);
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_select, star2);
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_select, star3);
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_select, star4);
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_default, star5);
                break;
            case R.id.star_5:
                star = 5;
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_select, star1);
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_select, star2);
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_select, star3);
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_select, star4);
                MomoUtils.loadResourceImage(R.drawable.rg_star_default, R.drawable.rg_star_select, star5);
                break;

            default:
                break;
        }
        if (star != 0) {
            // A one-star rating closes the dialog without sending anything.
            if (star == 1) {
                dismiss();
            } else {
                // The rating, 2 to 5, becomes SendGiftDialog's gift type, which picks the gift and
                // price it shows.
                new SendGiftDialog(star, user, new SendGiftDialog.GiftSendCallback() {
                    @Override
                    public void onInsufficientDiamonds() {
                        callback.onInsufficientDiamonds();
                    }

                    @Override
                    public void onError(String tip) {
                        callback.onError(tip);
                    }

                    @Override
                    public void onSuccess() {
                        // Only a sent gift closes this dialog; after an error or too few diamonds
                        // it stays open for another choice.
                        dismiss();
                    }

                    @Override
                    public void callBack() {
                        callback.callBack();
                    }

                }).show(getChildFragmentManager(), "MyDialogFragment");
            }

        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog_fragment_request_gift_style);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout params are not applied.
        View rootView = inflater.inflate(R.layout.fragment_request_gift_star, null);
        this.rootView = rootView;
        setDialogViewsOnClickListener(this.rootView, R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5);
        // This must come after rootView is stored, since initView looks the stars up through that
        // field.
        initView();
        return rootView;
    }

    public interface StarRatingCallback {
        void onInsufficientDiamonds();

        void onError(String tip);

        void callBack();
    }
}
