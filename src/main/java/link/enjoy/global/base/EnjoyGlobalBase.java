/*
 * Sets up the SDK from an Activity. The constructor copies the app ID, secret, market, server URLs
 * and JSON config from MetaUtil into the AppInfo singleton, then throws if the app ID, secret or
 * config is empty. It then creates CommonLogin when that class is present, starts fetching the
 * advertising ID, applies the debug flag, reports app start and starts usage timing. The public
 * login methods hand work to CommonLogin, wrapping AppUser results in AppUserBean, or report
 * failure code "10" at once when the login class is absent. Subclasses supply billing, SKU queries
 * and platform login.
 */
package link.enjoy.global.base;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import link.enjoy.global.base.util.LogUtil;
import link.enjoy.global.base.util.SharedPreferencesUtils;
import link.enjoy.global.common.login.AppUser;
import link.enjoy.global.common.login.ChangePasswordResultCallback;
import link.enjoy.global.common.login.CommonLogin;
import link.enjoy.global.common.login.LoginResultCallback;
import link.enjoy.global.common.login.SignUpResultCallback;

public abstract class EnjoyGlobalBase {
    /**
     * Stays null when the login class is absent; each use below sits behind the same presence
     * check.
     */
    protected CommonLogin commonLogin;

    /**
     * Kept so the advertising-ID thread can pass it to AdvertisingIdClient after the constructor
     * returns.
     */
    private Activity activity;
    public EnjoyGlobalBase(Activity activity, boolean isDebug){
        this.activity = activity;

        // AppInfo must be filled before Api.appStart below, because ApiBase builds its URLs from
        // the server URL when its class loads.
        AppInfo.getInstance().setAppId(MetaUtil.getAppId(activity));
        AppInfo.getInstance().setSecret(MetaUtil.getSecret(activity));
        AppInfo.getInstance().setMarket(MetaUtil.getMarket(activity));
        AppInfo.getInstance().setServerUrl(MetaUtil.getServerUrl(activity));
        AppInfo.getInstance().setPayServerUrl(MetaUtil.getPayServerUrl(activity));
        AppInfo.getInstance().setConfig(new Gson().fromJson(MetaUtil.getConfig(activity), JsonObject.class));

        if(TextUtils.isEmpty(AppInfo.getInstance().getAppId())){
            throw new RuntimeException("Initialization Failed. appId isEmpty");
        }

        if(TextUtils.isEmpty(AppInfo.getInstance().getSecret())){
            throw new RuntimeException("Initialization Failed. secret isEmpty");
        }

        // Checks the raw meta value rather than the parsed JsonObject set above.
        if(TextUtils.isEmpty(MetaUtil.getConfig(activity))){
            throw new RuntimeException("Initialization Failed. config isEmpty");
        }

        if(ClassUtil.classIsExist("link.enjoy.global.common.login.CommonLogin")){
            commonLogin = CommonLogin.initialization(activity,
                    AppInfo.getInstance().getMarket(),
                    AppInfo.getInstance().getAppId(),
                    AppInfo.getInstance().getSecret(),
                    MetaUtil.getConfig(activity));
        }

        // The ID is fetched asynchronously, so the app-start request made just after may go out
        // without madid.
        getAdsId();
        setDebug(isDebug);
        Api.appStart(activity);
        // TimeHelper registers itself for the application's lifecycle callbacks, so no reference
        // needs to be kept here.
        new TimeHelper(activity);
    }

    /**
     * The lookup runs on a new thread because AdvertisingIdClient.getAdvertisingIdInfo blocks. On
     * success the ID is stored under "google_ads_id", which ApiBase.getCommonParams reads. On any
     * of the three caught exceptions nothing is stored and only a stack trace is printed.
     */
    private void getAdsId(){
        // 读取广告标识符并保存，供接口公共参数使用
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    String advertId = adInfo.getId();

                    SharedPreferencesUtils.setParam(activity, "google_ads_id", false, advertId);
                } catch (IOException e) {
                    // Unrecoverable error connecting to Google Play services (e.g.,
                    // the old version of the service doesn't support getting AdvertisingId).
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    // Google Play services is not available entirely.
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //region public method
    public String getModuleName(){
        return AppInfo.getInstance().getMarket();
    }

    /**
     * Intersects the configured LoginArray with what is actually on the classpath. "enjoy" and
     * "android_guest" need only the login class, while "google" and "facebook" also need their SDK
     * classes. The result always follows the fixed order enjoy, android_guest, google, facebook,
     * and unknown names are dropped. For example, config ["facebook","enjoy"] with no Facebook SDK
     * gives ["enjoy"].
     */
    public List<String> getSupportedLogin(){
        List<String> loginTypes = getLoginTypes();
        List<String> supportedTypes = new ArrayList<>();

        if(ClassUtil.classIsExist("link.enjoy.global.common.login.CommonLogin")){
            if(loginTypes.contains("enjoy")){
                supportedTypes.add("enjoy");
            }

            if(loginTypes.contains("android_guest")){
                supportedTypes.add("android_guest");
            }

            if(loginTypes.contains("google")
                    && ClassUtil.classIsExist("com.google.android.gms.auth.api.signin.GoogleSignIn")){
                supportedTypes.add("google");
            }

            if(loginTypes.contains("facebook") &&
                    ClassUtil.classIsExist("com.facebook.login.LoginManager")){
                supportedTypes.add("facebook");
            }
        }

        return supportedTypes;
    }

    /**
     * Serialises the same list as a JSON array, e.g. ["enjoy","google"].
     */
    public String getSupportedLoginJson(){
        Gson gson = new Gson();
        return gson.toJson(getSupportedLogin());
    }

    /**
     * Sets both the login module's flag and LogUtil's, but isDebug reads back only LogUtil's.
     */
    public void setDebug(boolean isDebug){
        if(ClassUtil.classIsExist("link.enjoy.global.common.login.CommonLogin")){
            CommonLogin.setDebug(isDebug);
        }
        LogUtil.isDebug = isDebug;
    }

    public boolean isDebug(){
        return LogUtil.isDebug;
    }

    /**
     * When the login class is absent, the callback fails with "10" synchronously, before this
     * method returns.
     */
    public void changePassword(String username, String oldPassword, String newPassword, final ChangePasswordCallbackBase callback){
        if(ClassUtil.classIsExist("link.enjoy.global.common.login.CommonLogin")){
            commonLogin.changePassword(username, oldPassword, newPassword, new ChangePasswordResultCallback() {
                @Override
                public void onChangePasswordSuccess() {
                    callback.onChangePasswordSuccess();
                }

                @Override
                public void onChangePasswordFail(String code, String message) {
                    callback.onChangePasswordFail(code, message);
                }
            });
        }else{
            callback.onChangePasswordFail("10", "Must add Global-Login-Plugin");
        }
    }

    public void enjoyUserSignUp(String username, String password, final SignUpCallbackBase signUpCallback){
        if(ClassUtil.classIsExist("link.enjoy.global.common.login.CommonLogin")){
            commonLogin.enjoyUserSignUp(username, password, new SignUpResultCallback() {
                @Override
                public void onSignUpSuccess() {
                    signUpCallback.onSignUpSuccess();
                }

                @Override
                public void onSignUpFail(String code, String message) {
                    signUpCallback.onSignUpFail(code, message);
                }
            });
        }else{
            signUpCallback.onSignUpFail("10", "Must add Global-Login-Plugin");
        }
    }

    /**
     * Uses the activity passed in here, not the one given to the constructor.
     */
    public void loginWithFacebook(Activity activity, final LoginCallbackBase loginCallback){
        if(ClassUtil.classIsExist("link.enjoy.global.common.login.CommonLogin")){
            commonLogin.loginWithFacebook(activity, new LoginResultCallback() {
                @Override
                public void onLoginSuccess(AppUser appUser) {
                    loginCallback.onLoginSuccess(new AppUserBean(appUser));
                }

                @Override
                public void onLoginFailed(String code, String message) {
                    loginCallback.onLoginFailed(code, message);
                }
            });
        }else{
            loginCallback.onLoginFailed("10", "Must add Global-Login-Plugin");
        }
    }

    public void loginWithGoogle(Activity activity, final LoginCallbackBase loginCallback){
        if(ClassUtil.classIsExist("link.enjoy.global.common.login.CommonLogin")){
            commonLogin.loginWithGoogle(activity, new LoginResultCallback() {
                @Override
                public void onLoginSuccess(AppUser appUser) {
                    loginCallback.onLoginSuccess(new AppUserBean(appUser));
                }

                @Override
                public void onLoginFailed(String code, String message) {
                    loginCallback.onLoginFailed(code, message);
                }
            });
        }else{
            loginCallback.onLoginFailed("10", "Must add Global-Login-Plugin");
        }
    }

    public void loginWithEnjoy(String username, String password, final LoginCallbackBase loginCallback){
        String errorCode = "";
        String errorMessage = "";
        // The credential check comes before the plugin check, so empty input reports "-1" even
        // when the login class is missing.
        if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password)){
            errorCode = "-1";
            errorMessage = "Username or password not nullable";
        }else{
            if(ClassUtil.classIsExist("link.enjoy.global.common.login.CommonLogin")){
                commonLogin.loginWithEnjoy(username, password, new LoginResultCallback() {
                    @Override
                    public void onLoginSuccess(AppUser appUser) {
                        loginCallback.onLoginSuccess(new AppUserBean(appUser));
                    }

                    @Override
                    public void onLoginFailed(String code, String message) {
                        loginCallback.onLoginFailed(code, message);
                    }
                });
                // Returns after handing off so the shared failure call below is not also made.
                return;
            }else{
                errorCode = "10";
                errorMessage = "Must add Global-Login-Plugin";
            }
        }

        // The single failure exit for both the empty-credential case and the missing-plugin case.
        loginCallback.onLoginFailed(errorCode, errorMessage);
    }

    public void loginWithAnonymous(final LoginCallbackBase loginCallback){
        if(ClassUtil.classIsExist("link.enjoy.global.common.login.CommonLogin")){
            commonLogin.loginWithAnonymous(new LoginResultCallback() {
                @Override
                public void onLoginSuccess(AppUser appUser) {
                    loginCallback.onLoginSuccess(new AppUserBean(appUser));
                }

                @Override
                public void onLoginFailed(String code, String message) {
                    loginCallback.onLoginFailed(code, message);
                }
            });
        }else{
            loginCallback.onLoginFailed("10", "Must add Global-Login-Plugin");
        }
    }

    /**
     * The host activity must forward its results here for CommonLogin to receive them; without the
     * login class they are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(ClassUtil.classIsExist("link.enjoy.global.common.login.CommonLogin")){
            commonLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void logout(){
        if(ClassUtil.classIsExist("link.enjoy.global.common.login.CommonLogin")){
            commonLogin.logout();
        }
    }
    //endregion

    //region private method
    protected List<String> getLoginTypes(){
        List<String> loginTypes = new ArrayList<>();
        // The config must hold a "LoginArray" array, and each element is read as a string in its
        // stored order.
        JsonArray array = AppInfo.getInstance().getConfig().get("LoginArray").getAsJsonArray();
        for(int i = 0; i < array.size(); i++){
            loginTypes.add(array.get(i).getAsString());
        }
        return loginTypes;
    }
    //endregion

    //region abstract
    public abstract boolean isSupportSubscription();

    /**
     * The second overload adds an int skuType; the first leaves that choice to the subclass.
     */
    public abstract void getSkuDetail(List<String> skuList, GetSkuDetailListenerBase skuDetailListener);

    public abstract void getSkuDetail(List<String> skuList, GetSkuDetailListenerBase skuDetailListener, int skuType);

    public abstract void loginWithPlatform(LoginCallbackBase loginCallback);

    public abstract void productPay(Activity activity,
                                    String payload,
                                    SkuDetails skuDetails,
                                    String usermark,
                                    String serverId,
                                    BuyProductListenerBase buyProductListener);

    public abstract void queryPurchases(RetrieveOrderListenerBase retrieveOrderListener);

    public abstract void querySubscription(SubscriptionQueryListenerBase subscriptionQueryListener);
    //endregion
}
