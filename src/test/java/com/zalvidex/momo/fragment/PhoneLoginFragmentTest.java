package com.zalvidex.momo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.momo.R;
import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.activity.MainActivityMOMO;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import c.c.a.c.a.b_2;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginFragmentTest {

    @Test
    public void anonymousLoginReachesMainWhoseHomeListShowsTheOtherUser() throws Exception {
        TestServer.get().registerUser("Second client");
        Intent page = new Intent().putExtra("FRAGMENT_NAME", PhoneLoginFragment.class.getName());
        final EmptyActivityMOMO login = Robolectric.buildActivity(EmptyActivityMOMO.class, page).setup().get();

        login.findViewById(R.id.tv_login_with_anonymous).performClick();
        TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivityMOMO.class.getName(), next.getComponent().getClassName());
        UserBean me = DataManager.getInstance().getUserInfo();
        assertFalse(DataManager.getInstance().getToken().isEmpty());
        assertEquals(me.getUid(), TestServer.get().uidOfToken(DataManager.getInstance().getToken()));

        MainActivityMOMO main = Robolectric.buildActivity(MainActivityMOMO.class, next).setup().get();
        final RecyclerView list = main.findViewById(R.id.recyclerView);
        TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        boolean seen = false;
        for (Object o : ((b_2<?, ?>) list.getAdapter()).getData()) {
            seen |= "Second client".equals(((UserBean) o).getNickname());
        }
        assertEquals(true, seen);
    }
}
