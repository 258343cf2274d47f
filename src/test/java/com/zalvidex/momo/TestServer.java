package com.zalvidex.momo;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.server.MomoServer;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The stand-in backend for the start runner and the tests: one server per test JVM, on this
 * machine at the port that the app's api_base_url setting names.
 */
public final class TestServer {
    /**
     * One server for the whole test JVM, created on first use and kept for every later test.
     */
    private static MomoServer server;

    private TestServer() {
    }

    /**
     * Synchronized so two tests asking at once cannot start two servers on the same port.
     */
    public static synchronized MomoServer get() throws Exception {
        if (server == null) {
            // The port comes from the app's own api_base_url, so requests the app makes reach this
            // server unchanged.
            int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort();
            server = new MomoServer().start(port);
        }
        return server;
    }

    /**
     * Signs in as a new user of the server, as the login page leaves the session: its token and
     * its user (uid, nickname) stored.
     */
    public static MomoServer.Account signIn(String nickname) throws Exception {
        MomoServer.Account account = get().registerUser(nickname);
        UserBean user = new UserBean();
        user.setUid(account.uid);
        user.setNickname(nickname);
        // Cleared first so no token or user from an earlier test is left in the session.
        DataManager.getInstance().clearSession();
        DataManager.getInstance().setToken(account.token);
        DataManager.getInstance().setUserInfo(user);
        return account;
    }

    /**
     * Runs the main looper until the condition holds (network replies arrive on other threads and
     * are handed to the main looper), for at most ten seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Ten-second limit. The condition is checked before each idle, so one that already holds
        // returns without running the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Replies queued by network threads only run on the main looper when it is idled. The
            // short sleep gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
