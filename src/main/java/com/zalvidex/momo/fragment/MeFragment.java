package com.zalvidex.momo.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.zalvidex.momo.R;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.utils.LanguageUtils;
import com.zalvidex.momo.utils.MomoUtils;

import java.util.List;

/**
 * Tab 4 of the main screen: the own account (avatar, nickname, diamonds of the stored user) and
 * the entries to the account pages. Each time the tab is shown it loads the own profile from the
 * server and stores it, so that the account pages show and save what the server holds.
 */
public class MeFragment extends BaseFragment {

    private List<String> languageOptions;

    /**
     * Keeps the language choices offered on this page; null or empty hides the language entry.
     * May be called before the fragment is attached, so views are only touched when they exist.
     */
    public void bindLanguageOptions(List<String> options) {
        languageOptions = options;
        if (getView() != null) {
            bindLanguageEntry();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initView(View view) {
        setClickListeners(
                R.id.me_header,
                R.id.me_edit_profile,
                R.id.me_wallet,
                R.id.me_vip,
                R.id.me_moments,
                R.id.me_call_log,
                R.id.me_gift_log,
                R.id.me_rate,
                R.id.me_invite,
                R.id.me_supply,
                R.id.me_language
        );
        // Applies options set before the view existed; the stored user is shown at once, before
        // the server's profile arrives.
        bindLanguageEntry();
        bindUser();
    }

    @Override
    public void loadData() {
        // Only the stored user; the server is asked in onResume and whenever the tab is shown
        // again.
        bindUser();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The tab is shown again with show(), which does not restart it; the balance may have
        // changed meanwhile.
        if (!hidden) {
            bindUser();
            loadProfile();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // back from an account page
        if (!isHidden()) {
            loadProfile();
        }
    }

    private void loadProfile() {
        ApiClient.getInstance().getProfile(new ApiCallback<UserBean>(new ResultCallback<UserBean>() {
            @Override
            public void onResult(UserBean result, String message) {
                // On a null result the stored user stays as it was.
                if (result != null) {
                    // Stored before binding, so the account pages opened from here read the
                    // server's values.
                    DataManager.getInstance().setUserInfo(result);
                    bindUser();
                }
            }
        }, getActivity()));
    }

    private void bindUser() {
        UserBean user = DataManager.getInstance().getUserInfo();
        // Nothing to show without a view or a stored user.
        if (getView() == null || user == null) {
            return;
        }
        setTextValue(R.id.me_nickname, user.getNickname());
        setTextValue(R.id.me_uid, getString(R.string.me_uid, user.getUid()));
        setTextValue(R.id.me_diamonds, getString(R.string.me_diamonds, user.getDiamond()));
        MomoUtils.loadUrlImage(R.drawable.person, user.getAvatar(), findView(R.id.me_avatar));
    }

    private void bindLanguageEntry() {
        if (languageOptions == null || languageOptions.isEmpty()) {
            hideViews(R.id.me_language);
        } else {
            showViews(R.id.me_language);
        }
    }

    private void chooseLanguage() {
        // Only reachable while the entry is shown, i.e. with at least one option.
        final String[] items = languageOptions.toArray(new String[0]);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.me_language)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the chosen text is stored; nothing on this page applies it.
                        LanguageUtils.getInstance().putString("language", items[which]);
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_header:
            // The header and the edit entry open the same page.
            case R.id.me_edit_profile:
                startPage(EditProfileFragment.class, null);
                break;
            case R.id.me_wallet:
                startPage(WalletFragment.class, null);
                break;
            case R.id.me_vip:
                startPage(VipPackageFragment.class, null);
                break;
            case R.id.me_moments:
                Bundle bundle = new Bundle();
                // The moments page is opened for the stored own user.
                bundle.putSerializable("key_base_bean", DataManager.getInstance().getUserInfo());
                startPage(MomentFragment.class, bundle);
                break;
            case R.id.me_call_log:
                startPage(CallLogFragment.class, null);
                break;
            case R.id.me_gift_log:
                startPage(GiftLogFragment.class, null);
                break;
            case R.id.me_rate:
                startPage(RateFragment.class, null);
                break;
            case R.id.me_invite:
                startPage(InviteFriendsFragment.class, null);
                break;
            case R.id.me_supply:
                startPage(SupplyLiveFragment.class, null);
                break;
            case R.id.me_language:
                chooseLanguage();
                break;
        }
    }
}
