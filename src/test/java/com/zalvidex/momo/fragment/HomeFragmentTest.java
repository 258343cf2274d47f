/*
 * Tests the home grid and the VIP online switch against the test server. openHome writes a minimal
 * UserBean and token into DataManager before building the page, so the fragment loads as that
 * account with the given userType. The first test fills the server with new users, blocks one,
 * pages the grid by scrolling, and opens a socket for another user to watch its chat status
 * refresh. The second test checks that the switch starts selected and clears on a click.
 */
package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.server.MomoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.chad.library.adapter.base.BaseQuickAdapter;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private static ActivityController<EmptyActivityMOMO> openHome(MomoServer.Account me, int userType) {
        // Only uid and userType are set, and Gson leaves every other field at its default.
        // userType is 0 in the grid test and 3 in the VIP test.
        DataManager.getInstance().setUserInfo(new Gson().fromJson(
                "{\"uid\":" + me.uid + ",\"userType\":" + userType + "}", UserBean.class));
        DataManager.getInstance().setToken(me.token);
        Intent page = new Intent().putExtra("FRAGMENT_NAME", HomeFragment.class.getName());
        return Robolectric.buildActivity(EmptyActivityMOMO.class, page).setup();
    }

    @Test
    public void newGridPagesWithoutBlockedUsersAndRefreshesStatus() throws Exception {
        final MomoServer server = TestServer.get();
        MomoServer.Account me = server.registerUser("Home viewer");
        for (int i = 0; i < 20; i++) {
            server.registerUser("New " + i);
        }
        final MomoServer.Account other = server.registerUser("New other");
        MomoServer.Account blocked = server.registerUser("New blocked");
        DataManager.getInstance().setBlockUserList(new ArrayList<>(Collections.singletonList("" + blocked.uid)));

        ActivityController<EmptyActivityMOMO> controller = openHome(me, 0);
        EmptyActivityMOMO home = controller.get();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        final BaseQuickAdapter<?, ?> grid = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The first page must hold 19 users including other. Other has no socket yet, so its chat
        // status is still 0.
        TestServer.await(() -> grid.getData().size() == 19 && find(grid, other.uid) != null);
        assertEquals(0, find(grid, other.uid).getChatStatus());

        // Scrolling far down loads more pages. Every loaded uid must be unique, and the blocked
        // uid must never appear.
        list.scrollBy(0, 100000);
        TestServer.await(() -> grid.getData().size() > 19);
        Set<Long> uids = new HashSet<>();
        for (Object o : grid.getData()) {
            assertTrue(uids.add(((UserBean) o).getUid()));
        }
        assertFalse(uids.contains(blocked.uid));

        // Other connects through the app's socket_url. 30 seconds of main-looper time lets the
        // page refresh, after which other's chat status must read 1.
        String url = RuntimeEnvironment.getApplication().getString(R.string.socket_url) + "?token=" + other.token;
        WebSocket socket = new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(),
                new WebSocketListener() {
                });
        TestServer.await(() -> server.socketsOpened(other.uid) == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestServer.await(() -> find(grid, other.uid).getChatStatus() == 1);
        socket.close(1000, null);
        controller.destroy();
    }

    @Test
    public void vipSwitchGoesOnlineThenBusy() throws Exception {
        ActivityController<EmptyActivityMOMO> controller = openHome(TestServer.get().registerUser("Vip home"), 3);
        EmptyActivityMOMO home = controller.get();
        final View rlSwitch = home.findViewById(R.id.rl_switch);
        assertEquals(View.VISIBLE, rlSwitch.getVisibility());
        // The switch starts selected once the page has loaded. A click must clear it and show the
        // right icon in place of the left one.
        TestServer.await(rlSwitch::isSelected);

        rlSwitch.performClick();
        TestServer.await(() -> !rlSwitch.isSelected());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_switch_right).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.iv_switch_left).getVisibility());
        // closing the page drops its socket listener before later tests connect
        controller.destroy();
    }

    /**
     * Linear search of the grid data by uid that returns null when the uid is absent, so find(...)
     * != null also works as a presence check inside await.
     */
    private static UserBean find(BaseQuickAdapter<?, ?> grid, long uid) {
        for (Object o : grid.getData()) {
            if (((UserBean) o).getUid() == uid) {
                return (UserBean) o;
            }
        }
        return null;
    }
}
