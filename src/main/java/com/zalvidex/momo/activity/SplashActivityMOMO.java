/*
 * Launch screen that reads any pending Firebase Dynamic Link on the launching intent, keeps its
 * referral details, and then picks the next screen. onCreate starts the link lookup, and both the
 * success and failure listeners call afterRequestPermission. That method chooses the destination
 * from the token and user stored in DataManager. For a signed-in, non-anonymous user it also
 * reports a "login" event through userStatus, which closes this screen. requestPermission is a
 * separate entry point: it either routes at once or waits for onRequestPermissionsResult, which
 * routes whatever the user chose.
 */
package com.zalvidex.momo.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zalvidex.momo.R;
import com.zalvidex.momo.analytics.FirebaseTracker;
import com.zalvidex.momo.api.ApiCallback;
import com.zalvidex.momo.api.ApiClient;
import com.zalvidex.momo.api.RequestErrorListener;
import com.zalvidex.momo.api.ResultCallback;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.fragment.PhoneLoginFragment;
import com.zalvidex.momo.fragment.SetProfileFragment;
import com.zalvidex.momo.utils.LanguageUtils;
import com.zalvidex.momo.utils.MomoUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SplashActivityMOMO extends AppCompatActivity {

    /**
     * 开屏页
     * <p>
     * 作用
     * 1. 解析 Dynamic Link 中的推荐信息
     * 2. 获取外部存储权限
     * 3. 根据登录状态，跳转不同的页面
     */
    private static final int EXTERNAL_STORAGE_REQ_CODE = 10;
    /**
     * The only permission requestPermission checks; a request made for it carries
     * EXTERNAL_STORAGE_REQ_CODE so onRequestPermissionsResult can recognise the answer.
     */
    private static final String[] APP_NEED_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Routing waits for the link lookup's result; a failed lookup routes without a referral.
        dynamicLink();
    }

    /**
     * Chooses the next screen in three tiers: no token goes to phone login, an anonymous user goes
     * to main, and any other user goes to profile setup or main. Screens opened in
     * EmptyActivityMOMO receive the fragment's class name as "FRAGMENT_NAME". Only the first two
     * tiers finish splash here.
     */
    private void afterRequestPermission() {
        Intent intent = null;
        UserBean userBean = DataManager.getInstance().getUserInfo();
        // TextUtils.isEmpty treats null and "" alike, so a missing token always means phone login;
        // the user object is not read on this path.
        if (TextUtils.isEmpty(DataManager.getInstance().getToken())) {
            intent = new Intent(this, EmptyActivityMOMO.class);
            intent.putExtra("FRAGMENT_NAME", PhoneLoginFragment.class.getName());
            startActivity(intent);
            finish();
        } else {
            // The stored user is dereferenced only once a token exists.
            if (userBean.isAnonymous()) {
                intent = new Intent(this, MainActivityMOMO.class);
                // Both routes into MainActivityMOMO set the same "key_come_from_splash" extra.
                intent.putExtra("key_come_from_splash", true);
                startActivity(intent);
                finish();
            } else {
                // A non-anonymous account whose avatar is null or empty is sent to
                // SetProfileFragment instead of main.
                if (TextUtils.isEmpty(userBean.getAvatar())) {
                    intent = new Intent(this, EmptyActivityMOMO.class);
                    intent.putExtra("FRAGMENT_NAME", SetProfileFragment.class.getName());
                    startActivity(intent);
                } else {
                    intent = new Intent(this, MainActivityMOMO.class);
                    intent.putExtra("key_come_from_splash", true);
                    startActivity(intent);
                }
                // Splash stays open here; userStatus finishes it when the "login" call returns,
                // with a result or an error.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        userStatus();
                    }
                });
            }
        }
    }


    /**
     * Collects only the permissions not yet granted; the list is created lazily, so null means
     * nothing is missing and routing happens straight away. Otherwise the system dialog is shown
     * and routing resumes in onRequestPermissionsResult.
     */
    public void requestPermission() {
        List<String> permissions = null;
        for (String permission : APP_NEED_PERMISSIONS) {
            int check = ContextCompat.checkSelfPermission(this, permission);
            if (check != PackageManager.PERMISSION_GRANTED) {
                if (permissions == null) {
                    permissions = new ArrayList<>();
                }
                permissions.add(permission);
            }
        }
        if (permissions == null || permissions.isEmpty()) {
            this.afterRequestPermission();
        } else {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), EXTERNAL_STORAGE_REQ_CODE);
        }
    }

    //匿名登录后，将推荐信息写入 Firebase 数据库的用户节点
    private void createAnonymousAccountWithReferrerInfo(final String referredBy, final String referredSource) {
        // Only a success listener is attached, so a failed anonymous sign-in writes nothing.
        FirebaseAuth
                .getInstance()
                .signInAnonymously()
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

                        DatabaseReference users = FirebaseDatabase.getInstance().getReference().child("users");
                        // The values land under users/<uid>/referred_by and
                        // users/<uid>/referred_source as two separate setValue writes.
                        DatabaseReference userRef = users.child(currentUser.getUid());
                        userRef.child("referred_by").setValue(referredBy);
                        userRef.child("referred_source").setValue(referredSource);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not inspected, so a denied permission still moves on to the next screen.
        if (requestCode == EXTERNAL_STORAGE_REQ_CODE) {
            afterRequestPermission();
        }
    }

    private void dynamicLink() {
        // Both listeners use the activity-scoped overload, so the Tasks API drops them when this
        // activity stops.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get referrer info ("source" and "invitedby")
                        Uri deepLink = null;
                        // The result is null when the intent carries no dynamic link, which is
                        // logged as "deepLink = null".
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                        String logMessage = "";
                        String logEventName = "on_pending_dynamic_link_successs_android";

                        // If invitation existing
                        if (deepLink == null) {
                            logMessage = "deepLink = null";
                            FirebaseTracker.logEvent(logEventName, logMessage);
                            MomoUtils.logMessage(0, logEventName, logMessage);
                        } else {
                            // getBooleanQueryParameter is false when the parameter is absent or
                            // equals "false" or "0", and true for any other value. So
                            // "?invitedby=123" passes, while "?invitedby=0" is logged as
                            // "invitedby = false" and nothing is stored.
                            if (deepLink.getBooleanQueryParameter("invitedby", false)) {
                                logMessage = "invitedby = true";
                                FirebaseTracker.logEvent(logEventName, logMessage);
                                MomoUtils.logMessage(0, logEventName, logMessage);
                                try {
                                    // Keys are added only for parameters that pass the same
                                    // boolean test. For example, "?invitedby=123&source=share"
                                    // builds {"source":"share","refby":"123"}.
                                    JSONObject attribution = new JSONObject();
                                    String source = null;
                                    if (deepLink.getBooleanQueryParameter("source", false)) {
                                        source = deepLink.getQueryParameter("source");
                                        attribution.put("source", source);
                                        logMessage = "source = " + source;
                                        MomoUtils.logMessage(0, logEventName, logMessage);
                                    }
                                    // refer user code
                                    String refCode = null;
                                    if (deepLink.getBooleanQueryParameter("invitedby", false)) {
                                        refCode = deepLink.getQueryParameter("invitedby");
                                        attribution.put("refby", refCode);
                                        logMessage = "refby = " + refCode;
                                        MomoUtils.logMessage(0, logEventName, logMessage);
                                    }
                                    // The attribution JSON is saved as a string under
                                    // "DynamicLinks", and only on links that passed the invitedby
                                    // check.
                                    LanguageUtils.getInstance().putString("DynamicLinks", attribution.toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                logMessage = "invitedby = false";
                                FirebaseTracker.logEvent(logEventName, logMessage);
                                MomoUtils.logMessage(0, logEventName, logMessage);
                            }
                        }
                        // Every success path, with or without a link, routes to the next screen.
                        afterRequestPermission();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed lookup stores no attribution and routes the same way.
                        afterRequestPermission();
                    }
                });
    }

    /**
     * Finishes splash on any result, server error or connection error.
     */
    private void userStatus() {
        // Reports a "login" event. The ApiCallback bundles the result callback, this activity and
        // the error listener, and each of the three outcomes calls finish.
        ApiClient.getInstance().reportEvent("login", new ApiCallback(new ResultCallback() {
            @Override
            public void onResult(Object data, String errorMsg) {
                finish();
            }
        }, SplashActivityMOMO.this, new RequestErrorListener() {
            @Override
            public void onServerError(int code, String message) {
                finish();
            }

            @Override
            public void onConnectError(Throwable error) {
                finish();
            }
        }));
    }

}
