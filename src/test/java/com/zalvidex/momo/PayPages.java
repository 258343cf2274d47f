package com.zalvidex.momo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvidex.momo.activity.EmptyActivityMOMO;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.server.MomoServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import link.enjoy.global.custom.WebViewActivity;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** What the account-page tests do as the user: log in, open a page, tap rows, pay on the SDK's pages. */
public final class PayPages {

    private PayPages() {
    }

    /** Logs in as a new server user, as the login page leaves the session. */
    public static MomoServer.Account login(String nickname) throws Exception {
        // Each call registers a fresh server user, so tests do not share accounts.
        MomoServer.Account me = TestServer.get().registerUser(nickname);
        // Clears any earlier session before the token and user are set, in that order.
        DataManager.getInstance().clearSession();
        // Fetches the profile with the new token and reads its "data" as a UserBean.
        UserBean user = new com.google.gson.Gson().fromJson(post(me.token, "api/user/profile", "{}").get("data"), UserBean.class);
        DataManager.getInstance().setToken(me.token);
        DataManager.getInstance().setUserInfo(user);
        return me;
    }

    /** What another client sends the server: a REST call with its token; returns the answer. */
    public static com.google.gson.JsonObject post(String token, String path, String json) throws Exception {
        // The token goes in a header named "token".
        Request request = new Request.Builder().url(TestServer.get().baseUrl() + path).header("token", token)
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), json)).build();
        // Try-with-resources closes the response. The body can be read only once.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Another client buys a pack of diamonds and the test pays for it. */
    public static void buyDiamonds(MomoServer.Account account, String productIosId) throws Exception {
        // productIosId is put into the JSON unescaped, so it must not contain quotes. The reply's
        // "data" is the order number.
        String orderNo = post(account.token, "api/stripe/payment/init", "{\"productIosId\":\"" + productIosId + "\"}")
                .get("data").getAsString();
        // The test fails unless the server marks that order paid.
        assertTrue(TestServer.get().markOrderPaid(orderNo));
    }

    /** Opens a page as BaseActivityMOMO.gotoPager does. */
    public static EmptyActivityMOMO open(Class<?> page) {
        // The extra holds the page's full class name.
        Intent intent = new Intent().putExtra("FRAGMENT_NAME", page.getName());
        return Robolectric.buildActivity(EmptyActivityMOMO.class, intent).setup().get();
    }

    /** Taps a row of a list once its rows are laid out. */
    public static void tapRow(RecyclerView list, int position) {
        // Before layout there are no view holders and the lookup returns null.
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Lays a view out on a phone-sized screen, so that a list binds its rows. */
    public static void layout(View view) {
        // Exactly 1080x1920 pixels, so the rows that bind do not depend on the test's screen
        // settings.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Waits for the SDK's platform chooser and picks the row with that title. */
    public static void choosePlatform(String title) throws Exception {
        // Waits for a showing dialog that has the chooser's list. Another dialog alone does not
        // count.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(link.enjoy.global.custom.R.id.list_view) != null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView rows = chooser.findViewById(link.enjoy.global.custom.R.id.list_view);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows match by the item's toString, exactly and case-sensitively.
            if (title.equals(rows.getAdapter().getItem(i).toString())) {
                shadowOf(rows).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no platform " + title);
    }

    /** Waits until the activity started another one for a result and takes that request. */
    public static ShadowActivity.IntentForResult nextForResult(Activity activity) throws Exception {
        // peek leaves the request in place. The get below takes it off.
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Opens the SDK's pay page that the activity started, follows its link with the given id
     * (return or cancel) and hands the page's result back to the activity. Returns the page's text.
     */
    public static String followPayPage(Activity activity, String linkId) throws Exception {
        ShadowActivity.IntentForResult started = nextForResult(activity);
        // The test fails unless the started activity is the SDK's pay page.
        assertEquals(WebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup().get();
        WebView web = page.findViewById(link.enjoy.global.custom.R.id.web_view);
        String html;
        // Robolectric's WebView does not load pages, so the HTML is fetched from the URL it was
        // given.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(shadowOf(web).getLastLoadedUrl()).build()).execute()) {
            html = r.body().string();
        }
        // Expects id before href, both in double quotes. linkId is used as a regex, so special
        // characters in it need escaping.
        Matcher m = Pattern.compile("id=\"" + linkId + "\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(m.find());
        // Calling the client directly lets PayWebViewClient set the result and finish the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1));
        assertTrue(page.isFinishing());
        // Delivers the page's result code and intent to the activity as its activity result.
        shadowOf(activity).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return html;
    }

    /** Whether the activity's loading dialog (BaseActivityMOMO.showLoadingDialog) is showing. */
    public static boolean loadingShown() {
        // Any showing dialog with a progress bar counts, not only the latest one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && hasProgressBar(d.getWindow().getDecorView())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search of the view tree for any ProgressBar.
     */
    private static boolean hasProgressBar(View v) {
        if (v instanceof android.widget.ProgressBar) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasProgressBar(g.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
