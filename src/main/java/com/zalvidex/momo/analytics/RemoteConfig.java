/*
 * Wraps a lazily created FirebaseRemoteConfig singleton that fetches at most hourly. init fetches
 * and activates in the background, stores the activity, and applies the already active values at
 * once; on a successful fetch it applies them again. When applied, the version and watch-award
 * JSON are stored in DataManager, and the version also starts VersionManager's check with the
 * stored activity. The getters read keys through getValue and parse them with Gson. Some getters
 * fall back to built-in JSON or ids when a key is empty.
 */
package com.zalvidex.momo.analytics;

import android.app.Activity;
import android.text.TextUtils;

import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.bean.PayDiscountInfoDto;
import com.zalvidex.momo.bean.PaywayBean;
import com.zalvidex.momo.bean.VersionBean;
import com.zalvidex.momo.bean.WatchAwardListBean;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.update.VersionManager;
import com.zalvidex.momo.utils.LanguageUtils;
import com.zalvidex.momo.utils.MomoUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class RemoteConfig {
    private static RemoteConfig instance;
    static public String TAG = "FireBaseConfig";
    /**
     * Remote Config parameter names. They are passed to getValue, which looks them up
     * case-sensitively, so requestGift_values must keep its mixed case.
     */
    static public String versionKey = "app_version";
    static public String watchAwardKey = "watch_award";
    static public String rewardedAdKey = "ad_google_rewarded";

    static public String bannerWalletKey = "banner_wallet";
    static public String bannerLkWalletKey = "banner_lk_wallet";
    static public String bannerHomeNewKey = "banner_home_new";
    static public String bannerLkHomeNewKey = "banner_lk_home_new";
    static public String bannerHomePopularKey = "banner_home_popular";
    static public String bannerLkHomePopularKey = "banner_lk_home_popular";
    static public String bannerHomeRandomKey = "banner_home_random";
    static public String bannerLkHomeRandomKey = "banner_lk_home_random";
    static public String titleChargeKey = "title_charge";
    static public String inviteLinkDomainKey = "invite_link_domain";

    static public String requestGiftValuesKey = "requestGift_values";
    static public String giftValuesKey = "gift_values";

    static public String payWayMulBeanKey = "pay_way_mul_bean";
    static public String payWayWebPayUrlKey = "pay_way_web_pay_url";
    static public String insufficientDiamondsKey = "insufficient_diamonds";
    static public String chargeDialogStyleKey = "charge_dialog_style";

    private RemoteConfig() {
        // A failure while getting or configuring Firebase Remote Config is logged and swallowed,
        // so getInstance still returns an object.
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
            builder.setDeveloperModeEnabled(false);
            // The fetch interval is 3600 s: fetchAndActivate serves cached values unless at least
            // an hour has passed since the last fetch.
            builder.setMinimumFetchIntervalInSeconds(3600L);
            remoteConfig.setConfigSettings(builder.build());
        } catch (Exception e) {
            MomoUtils.logMessage(0, TAG + "FireBaseConfig init failed", e.getMessage());
        }
    }

    private FirebaseRemoteConfig remoteConfig;
    /**
     * Set by init. applyFetchedValues casts it to BaseActivityMOMO for the version check, so init
     * must receive that type, or the cast throws inside the version try block and is only logged.
     */
    Activity activity;
    static public RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    /**
     * Each JSON value is parsed with Gson only to check that it is valid. The parsed bean is
     * discarded and the raw string is stored. An empty value leaves DataManager unchanged. Any
     * exception is logged and skips the rest of that key's block.
     */
    private void applyFetchedValues() {
        if (instance == null) return;
        String versionJson = remoteConfig.getString(versionKey);
        if (!TextUtils.isEmpty(versionJson)) {
            try {
                VersionBean value = new Gson().fromJson(versionJson, VersionBean.class);
                MomoUtils.logMessage(0, TAG, "parse version success :" + versionJson);
                DataManager.getInstance().setVersion(versionJson);
                // This runs after setVersion, so the new version JSON is already stored when the
                // check starts.
                VersionManager.getInstance().checkVersion((BaseActivityMOMO)activity);
            } catch (Exception e) {
                MomoUtils.logMessage(1, TAG, "parse version failed :" + versionJson + " " + e.getStackTrace());
            }
        }

        String watchAwardJson = remoteConfig.getString(watchAwardKey);

        if (!TextUtils.isEmpty(watchAwardJson)) {
            try {
                WatchAwardListBean value = new Gson().fromJson(watchAwardJson, WatchAwardListBean.class);
                MomoUtils.logMessage(0, "FireBaseConfig", "parse lolwatchAward success :" + watchAwardJson);
                DataManager.getInstance().setWatchAward(watchAwardJson);
            } catch (Exception e) {
                MomoUtils.logMessage(1, "FireBaseConfig", "parse lolwatchAward failed :" + watchAwardJson + " " + e.getStackTrace());
            }
        }
    }

    /**
     * An unset key gives style 0, and a value such as "2" gives 2. A non-numeric value makes
     * Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    public int getChargeDialogStyle() {
        String style = getValue(chargeDialogStyleKey);

        return !TextUtils.isEmpty(style) ? Integer.parseInt(style) : 0;
    }

    /**
     * An empty or null key gives "". Otherwise it returns the active value, and Firebase returns
     * "" for a key with no value and no default. Every lookup is logged with its key and value.
     */
    public String getValue(String key){
        if (TextUtils.isEmpty(key)) return "";

        if (instance == null) return "";
        String value = remoteConfig.getString(key);
        MomoUtils.logMessage(0, TAG, "getvalue key: " + key + "   value: " + value);

        return value;
    }

    /**
     * The defaults map is empty, so unset keys read as "", which the getters treat as missing. The
     * listener is scoped to the activity and is removed when that activity stops. Values are
     * applied once right away, using whatever was activated earlier, and again only if the fetch
     * succeeds.
     */
    public void init(Activity activity) {
        if (instance == null) return;
        this.activity = activity;

        HashMap<String, Object> firebaseDefaultMap;
        firebaseDefaultMap = new HashMap<>();
        remoteConfig.setDefaults(firebaseDefaultMap);
        remoteConfig.fetchAndActivate().addOnCompleteListener(activity,
                new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            MomoUtils.logMessage(0, TAG, "Config params updated: " + updated);
                            // This runs even when updated is false, since values activated by an
                            // earlier fetch still need to reach DataManager.
                            applyFetchedValues();
                        } else {
                            MomoUtils.logMessage(0, TAG, "Fetch failed ");
                        }
                    }
                });
        MomoUtils.logMessage(0, TAG, "init ");
        applyFetchedValues();
    }


    /**
     * Expects a JSON string array such as ["10","20"]. An empty config gives an empty list, and
     * malformed JSON makes Gson throw.
     */
    public ArrayList<String> getGiftValues(){
        String giftVal = getValue(giftValuesKey);
        if (TextUtils.isEmpty(giftVal)){
            return new ArrayList<>();
        }else {
            return new Gson().fromJson(giftVal, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
    }

    /**
     * When the key is unset, a built-in ad unit id is returned.
     */
    public String getRewardedAdUnitId(){
        String adUnit = getValue(rewardedAdKey);
        if (TextUtils.isEmpty(adUnit)){
            return "ca-app-pub-0000000000000000/0000000000";
        }else {
            return getValue(rewardedAdKey);
        }
    }

    /**
     * An empty config is replaced by built-in JSON. It holds one 500-diamond product with money
     * 4.99 and regionRate 0.0, so pricing by rate shows it in USD.
     */
    public PayDiscountInfoDto getInsufficientDiamondsInfo(){
        String pay = getValue(insufficientDiamondsKey);

        if (TextUtils.isEmpty(pay)) {
            pay = "{\"name\":\"\"," + "\"title\":\"Insufficient Diamonds\"," +
                    "\"remark\":\"Video Call costs 100 diamonds/min\"," +
                    "\"productList\":[{\"productId\":231,\"productIosId\":\"com.momo.500d\",\"callNums\":0,\"callDays\":0,\"name\":\"500 Diamonds\",\"diamond\":500,\"preDiamond\":0,\"diffDiamond\":0,\"money\":4.99,\"preMoney\":4.99,\"regionMoney\":null,\"regionPreMoney\":null,\"regionUnitDesc\":null,\"regionRate\":0.0,\"type\":0,\"desc\":\"500 Diamonds\",\"status\":1,\"sort\":10,\"vipType\":0,\"appCode\":\"momo\",\"oneDay\":null}" +
                    "]}";
        }

        return new Gson().fromJson(pay, new TypeToken<PayDiscountInfoDto>() {
        }.getType());
    }

    /**
     * The pay way comes from LanguageUtils, not from Remote Config.
     */
    public int getPayWay(){
        return LanguageUtils.getInstance().getPayWay();
    }

    //充值方式
    public ArrayList<PaywayBean> getPayWays() {
        // An unset key falls back to three built-in entries with payway codes "0", "3" and "1", in
        // that order. Gson parses the JSON as a list of PaywayBean.
        String pay = getValue(RemoteConfig.payWayMulBeanKey);
        if (TextUtils.isEmpty(pay)){
            pay = "[{\"payway\":\"0\",\"name\":\"Google Pay\",\"icon\":\"https://assets.example/pay_way_gp822.png\"}," +
                   "{\"payway\":\"3\",\"name\":\"Paypal\",\"icon\":\"https://assets.example/pay_way_paypal822.png\"}," +
                   "{\"payway\":\"1\",\"name\":\"Credit Card/\nDebit Card\",\"icon\":\"https://assets.example/pay_way_cards822.png\"}]";
        }
        ArrayList<PaywayBean> entityList = new Gson().fromJson(pay, new TypeToken<ArrayList<PaywayBean>>() {
        }.getType());
        return entityList;
    }

    /**
     * Uses the same string-array format and empty-list rule as getGiftValues, under the
     * requestGift_values key.
     */
    public ArrayList<String> getRequestGiftValues(){
        String giftVal = getValue(requestGiftValuesKey);
        if (TextUtils.isEmpty(giftVal)){
            return new ArrayList<>();
        }else {
            return new Gson().fromJson(giftVal, new TypeToken<ArrayList<String>>() {
            }.getType());
        }
    }
}
