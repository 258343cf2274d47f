package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.bean.ChatUserBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.server.MomoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoFragmentTest {

    @Test
    public void profileShowsTheServerCopyOpensChatAndMomentsAndBlocks() throws Exception {
        MomoServer server = TestServer.get();
        MomoServer.Account me = server.registerUser("Me");
        MomoServer.Account other = server.registerUser("Alice");
        UserBean self = new UserBean();
        self.setUid(me.uid);
        DataManager.getInstance().setToken(me.token);
        DataManager.getInstance().setUserInfo(self);
        DataManager.getInstance().setBlockUserList(null);

        UserBean shown = new UserBean();
        shown.setUid(other.uid);
        Intent page = new Intent().putExtra("FRAGMENT_NAME", UserInfoFragment.class.getName())
                .putExtra("key_base_bean", shown);
        final EmptyActivityMOMO activity = Robolectric.buildActivity(EmptyActivityMOMO.class, page).setup().get();
        final TextView name = activity.findViewById(R.id.tvName);
        TestServer.await(() -> "Alice".equals(name.getText().toString()));

        activity.findViewById(R.id.ivMessageChat).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatFragment.class.getName(), chat.getStringExtra("FRAGMENT_NAME"));
        ChatUserBean chatUser = (ChatUserBean) chat.getSerializableExtra("key_base_bean");
        assertEquals(other.uid, chatUser.getRelateUid());
        assertEquals("Alice", chatUser.getNickname());

        activity.findViewById(R.id.iv_moment).performClick();
        Intent moments = shadowOf(activity).getNextStartedActivity();
        assertEquals(MomentFragment.class.getName(), moments.getStringExtra("FRAGMENT_NAME"));
        assertEquals(other.uid, ((UserBean) moments.getSerializableExtra("key_base_bean")).getUid());

        // report dialog -> block -> confirm
        activity.findViewById(R.id.iv_report).performClick();
        clickInDialog(activity, R.id.tv_block);
        clickInDialog(activity, R.id.btn2);
        TestServer.await(() -> DataManager.getInstance().getBlockUserList() != null);
        assertEquals(String.valueOf(other.uid), DataManager.getInstance().getBlockUserList().get(0));
        assertTrue(server.hasBlocked(me.uid, other.uid));
    }

    /** Clicks a view of the dialog that the profile page shows last. */
    private static void clickInDialog(EmptyActivityMOMO activity, int id) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment profile = activity.getSupportFragmentManager().findFragmentById(R.id.empty_container);
        DialogFragment shown = null;
        for (Fragment f : profile.getChildFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded() && !f.isRemoving()) {
                shown = (DialogFragment) f;
            }
        }
        shown.getDialog().findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
