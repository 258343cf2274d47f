/*
 * A facade over one store and login backend that is chosen at run time. Builder.build() calls
 * initialization, which stores the application context, starts optional tracking, and creates the
 * singleton together with the first backend whose class is on the classpath. Later public methods
 * forward to that backend, wrapping callbacks so that successful logins and purchases are also
 * reported to tracking. SKU details from successful lookups are cached by id, so productPay by id
 * can skip a store query. build() must succeed before getInstance(), which throws until a backend
 * has been found.
 */
package link.enjoy.global;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import link.enjoy.global.amazon.GlobalAmazon;
import link.enjoy.global.base.AppUserBean;
import link.enjoy.global.base.ClassUtil;
import link.enjoy.global.base.EnjoyGlobalBase;
import link.enjoy.global.base.InitCallback;
import link.enjoy.global.base.LoginCallbackBase;
import link.enjoy.global.base.Purchase;
import link.enjoy.global.base.SkuDetails;
import link.enjoy.global.base.SubscriptionQueryListenerBase;
import link.enjoy.global.bazaar.GlobalBazaar;
import link.enjoy.global.catappult.GlobalCatappult;
import link.enjoy.global.custom.GlobalCustom;
import link.enjoy.global.game.EnjoyGame;
import link.enjoy.global.google.GlobalGoogle;
import link.enjoy.global.huawei.GlobalHuaWei;
import link.enjoy.global.oppo.GlobalOppo;
import link.enjoy.global.safe.EnjoySafetyNet;
import link.enjoy.global.samsung.GlobalSamsung;
import link.enjoy.global.track.Track;
import link.enjoy.global.transsion.GlobalTranssion;
import link.enjoy.global.vivo.GlobalVivo;
import link.enjoy.global.xiaomi.GlobalXiaoMi;
import link.enjoy.global.yandex.GlobalYandex;
import link.enjoy.mediation.EnjoyMediation;

public class EnjoyGlobal {

    private static final String TAG = "GlobalGoogle";

    /**
     * The singleton, created once in initialization. It stays null when no backend class is
     * present, and isInit() checks exactly that.
     */
    private static EnjoyGlobal instance;

    /**
     * The backend that every instance method forwards to. It is set under the class lock together
     * with instance and is not replaced once instance is set.
     */
    private static EnjoyGlobalBase enjoyGlobalBase;

    /**
     * Holds the application context rather than the Activity passed to build(), so it outlives
     * that screen. Tracking uses it as the context when recording the user id.
     */
    public static Context activity;

    /**
     * The optional tracking module. It is null unless its class is on the classpath, so each use
     * below sits behind a null check.
     */
    private static Track track;

    /**
     * Caches SKU details by SKU id and is filled only by successful getSkuDetail results.
     * productPay by id reads it to skip a store query, and a later result for the same id replaces
     * the earlier one.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    /**
     * Throws instead of returning null, so callers wanting a probe should use isInit() rather than
     * catch.
     */
    public static EnjoyGlobal getInstance() {
        if (!isInit()) {
            throw new NullPointerException("GlobalGoogle not initialized");
        }
        return instance;
    }

    /**
     * Wraps the caller's callback so that a successful login first records the login type and id
     * with tracking. Any exception from tracking is printed and dropped, so the caller's
     * onLoginSuccess still runs; failures are forwarded unchanged.
     */
    private LoginCallbackBase getLoginCallbackProxy(final LoginCallback loginCallback) {
        return new LoginCallback() {
            @Override
            public void onLoginSuccess(AppUserBean appUser) {
                try {
                    if (track != null) {
                        track.setUserId(activity,appUser.loginType,appUser.unid);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                loginCallback.onLoginSuccess(appUser);
            }

            @Override
            public void onLoginFailed(String code, String message) {
                loginCallback.onLoginFailed(code,message);
            }
        };
    }

    /**
     * Runs on every build() call. The context and tracking are reset each time, but a backend is
     * chosen only while no instance exists, so a second build() returns the first instance, whose
     * backend keeps its original debug flag.
     */
    private static EnjoyGlobal initialization(Activity activity, boolean isDebug) {
        EnjoyGlobal.activity = activity.getApplicationContext();
        Log.i(TAG, "EnjoyGlobal sdk version:0.4.0");
        Log.i(TAG, "EnjoyGlobal sdk version Code:4000");
        if (ClassUtil.classIsExist("link.enjoy.global.track.Track")) {
            track = Track.initialization(activity);
        }
        if (instance == null) {
            // The double-checked lock keeps two threads from creating two instances and two
            // backends.
            synchronized (EnjoyGlobal.class) {
                if (instance == null) {
                    instance = new EnjoyGlobal();

                    // Backends are tried in this fixed order and the first class found wins, so a
                    // build that bundles several backends uses the earliest one listed and ignores
                    // the rest.
                    if (ClassUtil.classIsExist("link.enjoy.global.huawei.GlobalHuaWei")) {
                        enjoyGlobalBase = new GlobalHuaWei(activity, isDebug);
                    }else if (ClassUtil.classIsExist("link.enjoy.global.google.GlobalGoogle")) {
                        enjoyGlobalBase = new GlobalGoogle(activity, isDebug);
                    }else if (ClassUtil.classIsExist("link.enjoy.global.oppo.GlobalOppo")) {
                        enjoyGlobalBase = new GlobalOppo(activity, isDebug);
                    } else if (ClassUtil.classIsExist("link.enjoy.global.amazon.GlobalAmazon")) {
                        enjoyGlobalBase = new GlobalAmazon(activity, isDebug);
                    } else if (ClassUtil.classIsExist("link.enjoy.global.xiaomi.GlobalXiaoMi")) {
                        enjoyGlobalBase = new GlobalXiaoMi(activity, isDebug);
                    } else if (ClassUtil.classIsExist("link.enjoy.global.samsung.GlobalSamsung")) {
                        enjoyGlobalBase = new GlobalSamsung(activity, isDebug);
                    } else if (ClassUtil.classIsExist("link.enjoy.global.custom.GlobalCustom")) {
                        enjoyGlobalBase = new GlobalCustom(activity, isDebug);
                    }else if (ClassUtil.classIsExist("link.enjoy.global.transsion.GlobalTranssion")) {
                        enjoyGlobalBase = new GlobalTranssion(activity, isDebug);
                    }else if(ClassUtil.classIsExist("link.enjoy.global.catappult.GlobalCatappult")){
                        enjoyGlobalBase = new GlobalCatappult(activity,isDebug);
                    }else if(ClassUtil.classIsExist("link.enjoy.global.yandex.GlobalYandex")){
                        enjoyGlobalBase = new GlobalYandex(activity,isDebug);
                    }else if(ClassUtil.classIsExist("link.enjoy.global.bazaar.GlobalBazaar")){
                        enjoyGlobalBase = new GlobalBazaar(activity,isDebug);
                    }else if(ClassUtil.classIsExist("com.vivo.unionpay.sdk.open.VivoUnionSDK")){
                        enjoyGlobalBase = new GlobalVivo(activity, isDebug);
                    }else {
                        // With no backend on the classpath, the instance is cleared and null is
                        // returned, so isInit() stays false and getInstance() keeps throwing.
                        instance = null;
                    }
                    // Lifecycle callbacks are registered only on the call that creates the
                    // instance, so repeated build() calls do not add duplicate listeners.
                    if (instance != null) {
                        registerActivityLifecycle(activity);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 判断EnjoyGlobal我是否已经初始化完成
     */
    public static boolean isInit() {
        return instance != null;
    }

    /**
     * Registers an app-wide listener that does work only on resume; every other callback is empty.
     */
    private static void registerActivityLifecycle(Activity activity) {
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Presence is checked before any Facebook class is touched, so apps without that
                // SDK skip this. Activation also waits until the SDK reports itself initialized,
                // and any exception is printed and ignored.
                if (ClassUtil.classIsExist("com.facebook.appevents.AppEventsLogger")) {
                    if (FacebookSdk.isInitialized()) {
                        try {
                            AppEventsLogger.activateApp(activity.getApplication());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        });
    }

    /**
     * 修改密码
     */
    public void changePassword(String account, String oldPassword, String newPassword, final ChangePasswordCallback changePasswordCallback) {
        // Delegates directly; unlike the login methods, the callback is not wrapped, so nothing is
        // tracked here.
        enjoyGlobalBase.changePassword(account, oldPassword, newPassword, changePasswordCallback);
    }

    /**
     * Enjoy账号注册
     */
    public void enjoyUserSignUp(String account, String password, final SignUpCallback signUpCallback) {
        enjoyGlobalBase.enjoyUserSignUp(account, password, signUpCallback);
    }


    public String getModuleName() {
        return enjoyGlobalBase.getModuleName();
    }

    /**
     * Caches every returned SKU by id before passing the same list on, so a later productPay by id
     * finds it without a query. Failures leave the cache unchanged.
     */
    public void getSkuDetail(List<String> skuList, final GetSkuDetailListener getSkuDetailListener) {
        enjoyGlobalBase.getSkuDetail(skuList, new GetSkuDetailListener() {
            @Override
            public void onGetSkuSuccess(List<SkuDetails> skuDetailsList) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                }
                getSkuDetailListener.onGetSkuSuccess(skuDetailsList);
            }

            @Override
            public void onGetSkuFailed(String errorMessage) {
                getSkuDetailListener.onGetSkuFailed(errorMessage);
            }
        });
    }

    /**
     * Caches results in the same way as the two-argument form and passes skuType through to the
     * backend. productPay by id calls this with types 0 and 2.
     */
    public void getSkuDetail(List<String> skuList, final GetSkuDetailListener getSkuDetailListener, int skuType) {
        enjoyGlobalBase.getSkuDetail(skuList, new GetSkuDetailListener() {
            @Override
            public void onGetSkuSuccess(List<SkuDetails> skuDetailsList) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                }
                getSkuDetailListener.onGetSkuSuccess(skuDetailsList);
            }

            @Override
            public void onGetSkuFailed(String errorMessage) {
                getSkuDetailListener.onGetSkuFailed(errorMessage);
            }
        }, skuType);
    }

    /**
     * 获取支持的登录方式
     *
     * @return 返回支持的登录方式。
     */
    public List<String> getSupportedLogin() {
        return enjoyGlobalBase.getSupportedLogin();
    }

    public String getSupportedLoginJson() {
        return enjoyGlobalBase.getSupportedLoginJson();
    }

    /**
     * 获取是否是调试模式。
     */
    public boolean isDebug() {
        return enjoyGlobalBase.isDebug();
    }

    /**
     * 是否支持订阅
     */
    public boolean isSupportSubscription() {
        return enjoyGlobalBase.isSupportSubscription();
    }

    /**
     * 匿名登录
     *
     * @param loginCallback 账号登录回调。
     */
    public void loginWithAnonymous(final LoginCallback loginCallback) {
        // Every login entry point passes the tracking proxy rather than the caller's own callback.
        enjoyGlobalBase.loginWithAnonymous(getLoginCallbackProxy(loginCallback));
    }

    /**
     * Enjoy账号登录
     */
    public void loginWithEnjoy(String account, String password, final LoginCallback loginCallback) {
        enjoyGlobalBase.loginWithEnjoy(account, password, getLoginCallbackProxy(loginCallback));
    }

    /**
     * Facebook账号登录
     *
     * @param loginCallback 账号登录回调。
     */
    public void loginWithFacebook(android.app.Activity activity, final LoginCallback loginCallback) {
        // This is the only login that catches exceptions from the backend call. A thrown exception
        // is printed and is not reported to the callback.
        try {
            enjoyGlobalBase.loginWithFacebook(activity, getLoginCallbackProxy(loginCallback));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Google账号登录
     *
     * @param loginCallback 账号登录回调。
     */
    public void loginWithGoogle(android.app.Activity activity, final LoginCallback loginCallback) {
        enjoyGlobalBase.loginWithGoogle(activity, getLoginCallbackProxy(loginCallback));
    }

    /**
     * 平台账号登录
     *
     * @param loginCallback 账号登录回调。
     */
    public void loginWithPlatform(final LoginCallback loginCallback) {
        enjoyGlobalBase.loginWithPlatform(getLoginCallbackProxy(loginCallback));
    }

    /**
     * 登出，退出登录
     */
    public void logout() {
        enjoyGlobalBase.logout();
    }

    /**
     * 在Activity的onActivityResult中调用此方法
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Forwards the host Activity's result so the backend receives it.
        enjoyGlobalBase.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Pays with a cached SKU when one exists. Otherwise it looks the id up with type 0 first and,
     * only if that fails, with type 2. A lookup that succeeds but whose first entry is missing or
     * is another SKU counts as failed.
     */
    public void productPay(final Activity activity, final String payload, final String productId,final String usermark ,final String serverId, final BuyProductListener buyProductListener) {
        // An entry cached by an earlier lookup is used directly. Both lookups below also fill this
        // cache through getSkuDetail, so the next call for the same id lands here.
        if (skuDetailsMap.containsKey(productId)) {
            SkuDetails productDetails = skuDetailsMap.get(productId);
            productPay(activity, payload, productDetails,usermark, serverId, buyProductListener);
        } else {
            final List<String> skuList = new ArrayList<>();
            skuList.add(productId);
            getSkuDetail(skuList, new GetSkuDetailListener() {
                @Override
                public void onGetSkuSuccess(List<SkuDetails> skuDetailsList) {
                    // The first entry must match the requested id. An empty list or a different
                    // SKU is treated as a failure by calling this listener's own onGetSkuFailed,
                    // which starts the type 2 retry.
                    if (null != skuDetailsList && skuDetailsList.size() > 0 && skuDetailsList.get(0).getSku().equals(productId)) {
                        productPay(activity, payload, skuDetailsList.get(0), usermark,serverId, buyProductListener);
                    } else {
                        onGetSkuFailed("");
                    }
                }

                @Override
                public void onGetSkuFailed(String errorMessage) {
                    // The second attempt uses type 2 and reuses the same list, which holds only
                    // productId.
                    EnjoyGlobal.this.getSkuDetail(skuList, new GetSkuDetailListener() {
                        @Override
                        public void onGetSkuSuccess(List<SkuDetails> skuDetailsList) {
                            if (null != skuDetailsList && skuDetailsList.size() > 0 && skuDetailsList.get(0).getSku().equals(productId)) {
                                productPay(activity, payload, skuDetailsList.get(0), usermark,serverId, buyProductListener);
                            } else {
                                // Here onGetSkuFailed belongs to the inner listener, so a mismatch
                                // ends in the failure report below rather than in another retry.
                                onGetSkuFailed("");
                            }
                        }

                        @Override
                        public void onGetSkuFailed(String errorMessage) {
                            // Reports code 90 with the lookup's message appended. After a mismatch
                            // the message is empty, so id coins gives "Not found coins goods".
                            buyProductListener.onBuyFailed("90", "Not found " + productId + " goods" + errorMessage);
                        }
                    }, 2);
                }
            },0);
        }
    }

    public void productPay(final Activity activity, final String payload, final String productId,final String usermark, final BuyProductListener buyProductListener) {
        // Pays without a server id; null is passed on to the backend.
        productPay(activity,payload,productId,usermark,null,buyProductListener);
    }

    public void productPay(final Activity activity, final String payload, final SkuDetails productDetails, final String usermark , final String serverId,final BuyProductListener buyProductListener) {
        // Checked before the backend is contacted, because the wrapper below forwards every
        // outcome to this listener.
        if (buyProductListener == null) {
            throw new NullPointerException("BuyProductListenerBase Can not be null!");
        }
        enjoyGlobalBase.productPay(activity, payload, productDetails, usermark, serverId,new BuyProductListener() {
            @Override
            public void onBuySuccess(Purchase purchase) {
                // The caller is told of success before the purchase is tracked, so it is notified
                // even if tracking then throws.
                buyProductListener.onBuySuccess(purchase);
                if (track != null) {
                    track.trackPurchase(activity, ClassHelper.getTrackSku(productDetails));
                }
            }

            // Failures and cancellation pass through unchanged and are not tracked.
            @Override
            public void onBuyFailed(String code, String message) {
                buyProductListener.onBuyFailed(code, message);
            }

            @Override
            public void onUserCancelled() {
                buyProductListener.onUserCancelled();
            }
        });
    }

    public void productPay(final Activity activity, final String payload, final SkuDetails productDetails, final String usermark,final BuyProductListener buyProductListener) {
        productPay(activity,payload,productDetails,usermark,null,buyProductListener);
    }

    /**
     * The remaining overloads pass null for each omitted payload, user mark or server id.
     */
    public void productPay(final Activity activity, final String payload, final SkuDetails productDetails, final BuyProductListener buyProductListener) {
        productPay(activity,payload,productDetails,null,null,buyProductListener);
    }

    public void productPay(final Activity activity, final SkuDetails productDetails,final String usermark, final BuyProductListener buyProductListener) {
        productPay(activity,null,productDetails,usermark,null, buyProductListener);
    }

    public void productPay(final Activity activity, final SkuDetails productDetails, final BuyProductListener buyProductListener) {
        productPay(activity,null,productDetails,null,null, buyProductListener);
    }

    /**
     * 查询已拥有的所有商品
     */
    public void queryPurchases(final RetrieveOrderListener retrieveOrderListener) {
        // Delegates directly; owned items come from the backend's own query, not from the SKU
        // cache.
        enjoyGlobalBase.queryPurchases(retrieveOrderListener);
    }

    /**
     * 查询已拥有的所有订阅商品
     */
    public void querySubscription(SubscriptionQueryListenerBase subscriptionQueryListenerBase) {
        enjoyGlobalBase.querySubscription(subscriptionQueryListenerBase);
    }

    /**
     * 设置是否是调试模式。
     *
     * @param isDebug true 是调试模式。false 不是调试模式。
     */
    public void setDebug(boolean isDebug) {
        // Changes only the backend's flag; the optional modules set through Builder.setDebug keep
        // their value.
        enjoyGlobalBase.setDebug(isDebug);
    }

    /**
     * Does nothing when the tracking module is absent.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        if (track != null) {
            track.trackEvent(context,eventName,values);
        }
    }

    /**
     * Enjoy SDK 构造器
     */
    public static class Builder {

        private Activity activity;

        private boolean isDebug = false;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Initializes mediation as soon as this is called, not at build(), and only if its class
         * is on the classpath.
         */
        public Builder initMediation() {
            if (ClassUtil.classIsExist("link.enjoy.mediation.EnjoyMediation")) {
                EnjoyMediation.init(activity);
            }
            return this;
        }

        /**
         * Also runs immediately. Without the game class, this code never invokes the callback.
         */
        public Builder initGame(InitCallback<String> callback) {
            if (ClassUtil.classIsExist("link.enjoy.global.game.EnjoyGame")) {
                EnjoyGame.initialization(activity, callback);
            }
            return this;
        }

        /**
         * Must come before build(), which reads isDebug to create the backend. Each optional
         * module on the classpath gets the flag at once.
         */
        public Builder setDebug(boolean debug) {
            isDebug = debug;
            if (ClassUtil.classIsExist("link.enjoy.mediation.EnjoyMediation")) {
                EnjoyMediation.setDebug(isDebug);
            }
            if (ClassUtil.classIsExist("link.enjoy.global.track.Track")) {
                Track.setDebug(isDebug);
            }
            if (ClassUtil.classIsExist("link.enjoy.global.safe.SafetyNet")) {
                EnjoySafetyNet.setDebug(isDebug);
            }
            if (ClassUtil.classIsExist("link.enjoy.global.game.EnjoyGame")) {
                EnjoyGame.setDebug(isDebug);
            }
            return this;
        }

        /**
         * Returns null when no backend class is present. Calling it again after a success returns
         * the same instance.
         */
        public EnjoyGlobal build() {
            return EnjoyGlobal.initialization(activity, isDebug);
        }
    }
}
