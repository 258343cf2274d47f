/*
 * Builds the endpoint URLs by appending fixed paths to the server URL, and assembles the parameter
 * map that goes with each request. BASE_URL and every URL built from it are static fields, so they
 * are computed once, when the class is first loaded. AppInfo must already hold the server URL by
 * then, and later changes to AppInfo do not reach these fields. getCommonParams reads the stored
 * advertising ID, the AppInfo credentials and, when present, the login state at the moment it is
 * called.
 */
package link.enjoy.global.base;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import link.enjoy.global.base.util.DeviceUtil;
import link.enjoy.global.base.util.SharedPreferencesUtils;
import link.enjoy.global.base.util.net.HttpRequest;
import link.enjoy.global.common.login.CommonLogin;

public class ApiBase {
    //协议常量: the server URL setting, which EnjoyGlobalBase puts into AppInfo before any request
    protected final static String BASE_URL = AppInfo.getInstance().getServerUrl();

    protected static HttpRequest httpRequest = new HttpRequest();

    //app start
    protected static String APP_START = BASE_URL + "appapi/activite";
    protected static String APP_TIME = BASE_URL + "appapi/usagestatcol"; // 用户APP使用时间
    protected static String PAY_START = BASE_URL + "appapi/paystart";
    protected static String PAY_END = BASE_URL + "appapi/payend";
    protected static String PAY_FINISH = BASE_URL + "appapi/payfinish";

    //region参数设置区
    //-------------------------base私有网络接口--------------------------
    protected static String API_TOKEN = BASE_URL + "oauth/token";
    protected static String QUERY_PAY = BASE_URL + "appapi/purchase/valid";      //查询是否购买
    protected static String GET_SKU_DETAIL = BASE_URL + "appapi/skudetail";
    protected static String REGION = BASE_URL + "appapi/region/transsion";

    protected static String API_SIGN_UP = BASE_URL + "appapi/signup";
    protected static String API_NEW_PASSWORD = BASE_URL + "appapi/editpassword";
    //endregion

    protected static Map<String, String> getCommonParams(Context context){
        // A new map is built on every call, so each request gets its own values and callers may
        // add entries freely.
        Map<String, String> params = new HashMap<>();
        params.put("bundle", context.getPackageName());
        params.put("sdkVersion", String.valueOf(GlobalConfig.SDK_VERSION_CODE));
        // lid is the current time in milliseconds, so it differs between calls made at least a
        // millisecond apart.
        params.put("lid", String.valueOf(System.currentTimeMillis()));

        // The ID is written by EnjoyGlobalBase's background thread. Until that thread finishes, or
        // if it fails, madid is left out of the map.
        String googleAdsId = (String) SharedPreferencesUtils.getParam(context, "google_ads_id", false, "");
        if(!TextUtils.isEmpty(googleAdsId)){
            params.put("madid", googleAdsId);
        }

        params.put("lang", DeviceUtil.getLocale(context));

        params.put("client_id", AppInfo.getInstance().getAppId());
        params.put("client_secret", AppInfo.getInstance().getSecret());
        params.put("market", AppInfo.getInstance().getMarket());

        // The login class is referenced only when ClassUtil reports it present. access_token is
        // added only while a user is logged in.
        if(ClassUtil.classIsExist("link.enjoy.global.common.login.CommonLogin")){
            if(CommonLogin.getInstance().isLogin()) {
                params.put("access_token", CommonLogin.getInstance().getUserToken());
            }
        }

        return params;
    }
}
