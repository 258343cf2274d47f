/*
 * Holds the SDK settings for the whole process. One instance is created up front, its fields start
 * null and are set through plain setters, and they are read wherever the SDK needs the app id,
 * secret, market, config or server URLs.
 */
package link.enjoy.global.base;

import com.google.gson.JsonObject;

/**
 * The app's SDK settings from the manifest meta-data, filled once by EnjoyGlobalBase.
 */
public class AppInfo {
    /**
     * The instance is created when the class loads, so getInstance needs no lock and never returns
     * null.
     */
    private static final AppInfo instance = new AppInfo();

    /**
     * Each getter returns null until its setter has run.
     */
    private String appId;
    private String secret;
    private String market;
    private JsonObject config;
    private String serverUrl;
    private String payServerUrl;

    public static AppInfo getInstance() {
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getPayServerUrl() {
        return payServerUrl;
    }

    public void setPayServerUrl(String payServerUrl) {
        this.payServerUrl = payServerUrl;
    }

    public JsonObject getConfig() {
        return config;
    }

    public void setConfig(JsonObject config) {
        this.config = config;
    }
}
