/*
 * Checks the invite page. A friend's account records the inviter's code through api/save/record,
 * and the page must then show a reward containing 50 and a count of one invited user. Copying the
 * link must put a dynamic link on the clipboard, and resolving it through FirebaseDynamicLinks
 * must give a deep link whose invitedby parameter is the inviter's own code.
 */
package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.zalvidex.momo.PayPages;
import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.server.MomoServer;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsFragmentTest {

    @Test
    public void showsTheInvitedFriendsAndCopiesTheInviteLink() throws Exception {
        MomoServer.Account me = PayPages.login("Inviter");
        String myCode = DataManager.getInstance().getUserInfo().getMyCode();
        MomoServer.Account friend = TestServer.get().registerUser("Friend");
        // the friend's app uploads the referral it was installed with (invitedby)
        PayPages.post(friend.token, "api/save/record", "{\"refby\":\"" + myCode + "\",\"source\":\"Pyer\"}");

        final EmptyActivityMOMO activity = PayPages.open(InviteFriendsFragment.class);
        // The reward text is awaited because it loads from the server after the page opens. The
        // user count is read once the reward has arrived.
        final TextView reward = activity.findViewById(R.id.tv_reward);
        final TextView users = activity.findViewById(R.id.tv_invite_user);
        TestServer.await(() -> reward.getText().toString().contains("50"));
        assertEquals(String.format(activity.getString(R.string.format_invite_user), "1"), users.getText().toString());

        // Tapping the copy row puts the link on the clipboard, and the first clip item holds it as
        // text.
        activity.findViewById(R.id.ll_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // the copied short link opens the app with the inviter's code (as SplashActivityMOMO reads it)
        Uri link = Uri.parse(clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Uri deepLink = FirebaseDynamicLinks.getInstance().getDynamicLink(new Intent(Intent.ACTION_VIEW, link)).getResult().getLink();
        assertEquals(myCode, deepLink.getQueryParameter("invitedby"));
    }
}
