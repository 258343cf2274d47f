/*
 * Invite screen that shows the user's invite totals from the server and shares an invite text
 * through several share helpers. shareText starts as a fixed message set in initView and is
 * replaced by a short Firebase dynamic link carrying the user's invite code once that link is
 * built, so taps made before then share the fixed message. A Facebook share returns a
 * CallbackManager, which is kept so onReturnResult can pass it the activity result.
 */
package com.zalvidex.momo.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.InviteInfoBean;
import com.zalvidex.momo.analytics.RemoteConfig;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.utils.AppUtils;
import com.zalvidex.momo.utils.MomoUtils;
import com.zalvidex.momo.utils.ShareUtils;
import com.facebook.CallbackManager;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

public class InviteFriendsFragment extends BaseFragment {

    private String shareText;
    private CallbackManager facebookCallbackManager;
    private TextView rewardText;
    private TextView inviteUserText;

    /**
     * Builds a dynamic link from the remote-config base URL, or the built-in default when that
     * value is empty. Only a success listener is attached, so if building fails shareText keeps
     * its fixed message.
     */
    private void createInviteLink() {
        MomoUtils.logMessage(1, "###", "###### Create link ########");
        final String inviteCode = DataManager.getInstance().getUserInfo().getMyCode();
        String inviteLinkDomain = RemoteConfig.getInstance().getValue(RemoteConfig.inviteLinkDomainKey);
        String inviteUrl = "https://invite.example/app";
        if (!TextUtils.isEmpty(inviteLinkDomain)) {
            inviteUrl = inviteLinkDomain;
        }

        // A URL with one path segment after the host splits into four parts (scheme, empty, host,
        // path), so everything before the last slash becomes the domain prefix; a URL of only
        // scheme and host splits into three parts and is used whole.
        String[] domain = inviteUrl.split("/");
        String DomainUriPrefix = inviteUrl;
        if (domain.length > 3) {
            int pos = inviteUrl.lastIndexOf("/");
            DomainUriPrefix = (String) inviteUrl.subSequence(0, pos);
        }

        // The invite code travels in the invitedby query parameter of the deep link.
        String link = inviteUrl + "?invitedby="+ inviteCode + "&source=Pyer";
        MomoUtils.logMessage(1, "###", "domain.length = " + domain.length + "\nDomainUriPrefix = " + DomainUriPrefix + "\ninviteLinkDomain = " + inviteLinkDomain + "\nlink = " + link);

        String packageName = AppUtils.getAppPackageName(getActivity());

        DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().createDynamicLink();
        builder.setLink(Uri.parse(link));
        builder.setDomainUriPrefix(DomainUriPrefix);
        // The Android parameters point at this app's own package name with minimum version 1.
        DynamicLink.AndroidParameters.Builder androidParams = new DynamicLink.AndroidParameters.Builder(packageName);
        androidParams.setMinimumVersion(1);
        builder.setAndroidParameters(androidParams.build());
        DynamicLink.IosParameters.Builder iosParams = new DynamicLink.IosParameters.Builder("com.example.app");
        iosParams.setAppStoreId("YOUR_APP_STORE_ID");
        iosParams.setMinimumVersion("1.3.1");
        builder.setIosParameters(iosParams.build());

        builder.buildShortDynamicLink().addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
            @Override
            public void onSuccess(ShortDynamicLink result) {
                MomoUtils.logMessage(1, "###", "invitedby="+ inviteCode + "&source=Pyer");
                MomoUtils.logMessage(1, "###", result.getShortLink().toString());
                shareText = result.getShortLink().toString();
            }
        });
    }

    private void loadInviteInfo() {
        ApiCallback<InviteInfoBean> apiCallback = new ApiCallback(
                new ResultCallback<InviteInfoBean>() {
                    @Override
                    public void onResult(InviteInfoBean result, String msg) {
                        // The response may arrive after the screen is closed; returning early
                        // avoids setting text on views of a finishing activity.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        String rewardFormat = getResources().getString(R.string.format_invite_reward_diamond);
                        rewardText.setText(String.format(rewardFormat , "" + result.getTotalInviteDiamond()));

                        String userFormat = getResources().getString(R.string.format_invite_user);
                        inviteUserText.setText(String.format(userFormat, "" + result.getTotalUserNum()));
                    }
                }, getActivity(), (BaseActivityMOMO) getActivity());
        ApiClient.getInstance().getInviteInfo(apiCallback);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_invite_friends;
    }

    @Override
    public void loadData() {

    }

    @Override
    protected void initView(View view) {
        setTextRes(R.id.tvTitle, R.string.invite_friend);
        TextView tvTitle = findView(R.id.tvTitle);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout llGoogle = view.findViewById(R.id.ll_google);
        LinearLayout llFacebook = view.findViewById(R.id.ll_facebook);
        LinearLayout llInstagram = view.findViewById(R.id.ll_instagram);
        LinearLayout llWhatsapp = view.findViewById(R.id.ll_whatsapp);
        LinearLayout llMessage = view.findViewById(R.id.ll_message);
        LinearLayout llCopyLink = view.findViewById(R.id.ll_copy_link);
        rewardText = view.findViewById(R.id.tv_reward);
        inviteUserText = view.findViewById(R.id.tv_invite_user);
        // Set before createInviteLink so that the link's success callback, which always arrives
        // later, overwrites it.
        shareText = "Hey, I found a lot hot girls on MOMO. You will like it too!\nhttps://invite.example/app";
        createInviteLink();
        setClickListeners(R.id.ll_google, R.id.ll_facebook, R.id.ll_instagram, R.id.ll_whatsapp, R.id.ll_message, R.id.ll_copy_link);
        loadInviteInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_google:
                ShareUtils.shareViaGoogle(shareText, (BaseActivityMOMO) getActivity());
                break;
            case R.id.ll_facebook:
                // The returned manager is kept because the Facebook share reports back through the
                // activity result that onReturnResult forwards.
                facebookCallbackManager = ShareUtils.shareToFacebook(shareText, getResources().getString(R.string.share_title), this);
                break;
            case R.id.ll_instagram:
                ShareUtils.shareToInstagram(shareText, this);
                break;
            case R.id.ll_whatsapp:
                ShareUtils.shareToWhatsapp(shareText, this);
                break;
            case R.id.ll_message:
                ShareUtils.shareViaMessage(shareText, (BaseActivityMOMO) getActivity());
                break;
            case R.id.ll_copy_link:
                ShareUtils.copyLink(shareText, (BaseActivityMOMO) getActivity());
                break;
        }
    }

    @Override
    public void onReturnResult(int requestCode, int resultCode, Intent intent) {
        // Forwards the result to the Facebook callback manager only after a Facebook share has
        // created one; request code 111 is only logged.
        super.onReturnResult(requestCode, resultCode, intent);
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, intent);
        }
        if (requestCode == 111) {
            MomoUtils.logMessage(0, "InviteFriendsFragment", "REQUEST_FILE_SELECT_CODE");
        }
    }
}
