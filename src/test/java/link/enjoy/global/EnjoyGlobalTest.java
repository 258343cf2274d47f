/*
 * Builds EnjoyGlobal on a plain activity without the Huawei or common login classes and checks
 * that it uses the custom module. The custom module answers a platform login with code 9, and an
 * account call without the login plugin answers code 10, both through onLoginFailed. The report
 * counts are read first so that reports from other tests don't upset the comparison. Then one
 * app-start report is expected, and one usage report after the main looper has been advanced a
 * minute.
 */
package link.enjoy.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zalvidex.momo.TestServer;
import com.zalvidex.momo.server.MomoServer;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import link.enjoy.global.base.AppUserBean;
import link.enjoy.global.base.ClassUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnjoyGlobalTest {

    @Test
    public void buildsOnGlobalCustomWithoutOptionalModules() throws Exception {
        final MomoServer server = TestServer.get();
        final int starts = server.appStartReports().size();
        final int usage = server.usageReports().size();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EnjoyGlobal global = new EnjoyGlobal.Builder(activity).setDebug(false).build();

        assertTrue(EnjoyGlobal.isInit());
        // The absence of both module classes is the premise of this test.
        assertFalse(ClassUtil.classIsExist("link.enjoy.global.huawei.GlobalHuaWei"));
        assertFalse(ClassUtil.classIsExist("link.enjoy.global.common.login.CommonLogin"));
        assertEquals("custom", global.getModuleName());
        assertFalse(global.isSupportSubscription());
        assertTrue(global.getSupportedLogin().isEmpty());

        // Collects the callback results in order; a success would appear as the word success.
        final List<String> failure = new ArrayList<>();
        LoginCallback callback = new LoginCallback() {
            @Override
            public void onLoginSuccess(AppUserBean appUser) {
                failure.add("success");
            }

            @Override
            public void onLoginFailed(String code, String message) {
                failure.add(code + " " + message);
            }
        };
        // GlobalCustom's own answer: it has no platform login
        global.loginWithPlatform(callback);
        assertEquals("9 EnjoyGlobal Customize Module NoPlatformLogin.", failure.get(0));
        // without the login module, account calls answer "10"
        global.loginWithAnonymous(callback);
        assertEquals("10 Must add Global-Login-Plugin", failure.get(1));

        // background reports reach the SDK's server: app start at once, usage time every minute
        TestServer.await(() -> server.appStartReports().size() == starts + 1);
        // The start report must carry the client id momo-app.
        assertEquals("momo-app", server.appStartReports().get(starts).get("client_id"));
        // One simulated minute should produce exactly one usage report with run_time in its data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestServer.await(() -> server.usageReports().size() == usage + 1);
        assertTrue(server.usageReports().get(usage).get("data").contains("run_time"));
    }
}
