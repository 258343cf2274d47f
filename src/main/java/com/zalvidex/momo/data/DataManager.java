/*
 * Keeps the logged-in session and cached lists as strings through LanguageUtils
 * getString/putString, one key per kind of data, serialized to JSON with Gson. Only the token and
 * user info are also held in memory. Getters that find an empty string return null, or 0 for the
 * times. Setters write an empty string for null, so a cleared key reads back as absent. The single
 * instance from getInstance also holds DataListener callbacks, which saveMessage fires after
 * storing each chat message, plus an unpersisted extra object.
 */
package com.zalvidex.momo.data;

import android.text.TextUtils;

import com.zalvidex.momo.bean.ChatMessageBean;
import com.zalvidex.momo.bean.MomentBean;
import com.zalvidex.momo.bean.ProductBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.bean.VersionBean;
import com.zalvidex.momo.utils.LanguageUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/*
 * DataManager：本地数据管理器，数据以 JSON 形式持久化保存
 */
public class DataManager implements DataStore {

    // 管理器实例
    private static DataManager instance;
    // 登录 token
    private String token;
    // user  用户个人信息
    private UserBean userInfo;
    // 数据监听器
    private ArrayList<DataListener> listeners;
    // 拓展数据
    private Object extraData;

    private DataManager() {
    }

    /**
     * 单例
     *
     * @return DataStore
     */
    public static DataStore getInstance() {
        // Lazily creates the one instance; the second null check inside the lock stops two threads
        // that both passed the first check from each creating one.
        if (instance == null) {
            synchronized ("DataManager") {
                if (instance == null) {
                    instance = new DataManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void clearSession() {
        // Only the four keys below are blanked; block list, messages, products, moments, version,
        // offer times and extra data survive clearSession. Clearing listeners means screens must
        // register again.
        if (listeners != null)
            listeners.clear();
        token = null;
        userInfo = null;
        LanguageUtils.getInstance().putString("token", "");
        LanguageUtils.getInstance().putString("my_user_info", "");
        LanguageUtils.getInstance().putString("user_list", "");
        LanguageUtils.getInstance().putString("discover_list", "");
    }

    @Override
    public String getToken() {
        // Storage is read only while the field is null; an empty stored token is then cached and
        // returned without reading again.
        if (token == null) {
            token = LanguageUtils.getInstance().getString("token", "");
        }
        return token;
    }

    @Override
    public void setToken(String token) {
        LanguageUtils.getInstance().putString("token", token);
        this.token = token;
    }

    @Override
    public VersionBean getVersion() {
        // Any failure while reading or parsing, such as text that Gson cannot map to VersionBean,
        // yields null, the same as no stored version.
        try {
            Gson gson = new Gson();
            String json = LanguageUtils.getInstance().getString("Version", "");
            if (TextUtils.isEmpty(json))
                return null;
            return gson.fromJson(json, VersionBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void setVersion(String data) {
        // The string is stored unchecked; getVersion parses it on each call.
        LanguageUtils.getInstance().putString("Version", data);
    }

    @Override
    public UserBean getUserInfo() {
        // The cached object wins; storage is parsed only when the field is null. Unlike
        // getVersion, a Gson parse error is not caught here.
        if (userInfo != null) {
            return userInfo;
        }
        String json = LanguageUtils.getInstance().getString("my_user_info", "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            userInfo = gson.fromJson(json, UserBean.class);
        }
        return userInfo;
    }

    @Override
    public synchronized void setUserInfo(UserBean userInfo) {
        // A null user is stored as an empty string, which getUserInfo reads back as no user.
        String json = "";
        if (userInfo != null) {
            Gson gson = new Gson();
            json = gson.toJson(userInfo);
        }
        LanguageUtils.getInstance().putString("my_user_info", json);
        this.userInfo = userInfo;
    }

    @Override
    public ArrayList<UserBean> getUserList() {
        // Each call parses a new list from the stored JSON; an empty or never-set key gives null,
        // not an empty list.
        String json = LanguageUtils.getInstance().getString("user_list", "");
        if (TextUtils.isEmpty(json))
            return null;
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<ArrayList<UserBean>>(){}.getType());
    }

    @Override
    public void setUserList(ArrayList<UserBean> data) {
        String json = "";
        if (data != null) {
            Gson gson = new Gson();
            json = gson.toJson(data);
        }
        LanguageUtils.getInstance().putString("user_list", json);
    }

    @Override
    public ArrayList<String> getBlockUserList() {
        // Same rule as getUserList: no stored JSON gives null.
        String json = LanguageUtils.getInstance().getString("block_user_list", "");
        if (TextUtils.isEmpty(json))
            return null;
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<ArrayList<String>>(){}.getType());
    }

    @Override
    public void setBlockUserList(ArrayList<String> data) {
        String json = "";
        if (data != null) {
            Gson gson = new Gson();
            json = gson.toJson(data);
        }
        LanguageUtils.getInstance().putString("block_user_list", json);
    }

    @Override
    public void setMomentList(ArrayList<MomentBean> data) {
        String json = "";
        if (data != null) {
            Gson gson = new Gson();
            json = gson.toJson(data);
        }
        LanguageUtils.getInstance().putString("moment_list", json);
    }

    @Override
    public synchronized void saveMessage(ChatMessageBean message) {
        // Read-modify-write of the whole stored list: parse, append, serialize again. Being
        // synchronized keeps two saves on this instance from both reading the old list and losing
        // one message.
        ArrayList<ChatMessageBean> messages = null;
        String json = LanguageUtils.getInstance().getString("message_list", "");
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(json))
            messages = gson.fromJson(json, new TypeToken<ArrayList<ChatMessageBean>>(){}.getType());
        if (messages == null)
            messages = new ArrayList<>();
        // Appends in call order with no duplicate check, so saving the same message twice stores
        // it twice.
        messages.add(message);
        LanguageUtils.getInstance().putString("message_list", gson.toJson(messages));
        // Listeners run after the write, on the caller's thread, so they can already read the
        // updated list.
        notifyListeners(message);
    }

    @Override
    public ArrayList<ProductBean> getProductList() {
        String json = LanguageUtils.getInstance().getString("product_list", "");
        if (TextUtils.isEmpty(json))
            return null;
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<ArrayList<ProductBean>>(){}.getType());    }

    @Override
    public void setProductList(ArrayList<ProductBean> data) {
        String json = "";
        if (data != null) {
            Gson gson = new Gson();
            json = gson.toJson(data);
        }
        LanguageUtils.getInstance().putString("product_list", json);
    }

    @Override
    public long getFirstOfferTime() {
        // Reads the field, not getUserInfo(), so before the user is loaded the key uses uid 0. For
        // uid 1234 the key is "FirstOfferTime_1234".
        long uid = userInfo != null ? userInfo.getUid() : 0;
        String json = LanguageUtils.getInstance().getString("FirstOfferTime_" + uid, "");
        // No stored value gives 0; a non-numeric value makes Long.parseLong throw
        // NumberFormatException.
        if (TextUtils.isEmpty(json))
            return 0;
        else
            return Long.parseLong(json);
    }

    @Override
    public void setFirstOfferTime(long firstOfferTime) {
        long uid = userInfo != null ? userInfo.getUid() : 0;
        LanguageUtils.getInstance().putString("FirstOfferTime_" + uid, String.valueOf(firstOfferTime));
    }

    @Override
    public long getRemainingTime() {
        // Empty gives 0; the stored text is parsed with Long.parseLong like the offer time.
        String value = LanguageUtils.getInstance().getString("RemainingTime", "");
        if (TextUtils.isEmpty(value))
            return 0;
        else
            return Long.parseLong(value);
    }

    @Override
    public void setRemainingTime(long time) {
        LanguageUtils.getInstance().putString("RemainingTime", String.valueOf(time));
    }

    @Override
    public void addListener(DataListener listener) {
        // The list is created on first registration; contains, by equals, skips duplicates.
        if (listeners == null)
            listeners = new ArrayList<>();
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    @Override
    public void removeListener(DataListener listener) {
        if (listeners != null)
            listeners.remove(listener);
    }

    @Override
    public void notifyListeners(Object data) {
        // Called in registration order; adding or removing listeners from inside onDataChanged
        // would make the iterator throw ConcurrentModificationException.
        if (listeners != null) {
            for (DataListener listener : listeners)
                listener.onDataChanged(data);
        }
    }

    @Override
    public void setExtraData(Object extraData) {
        // Held in memory only: not persisted and not reset by clearSession.
        this.extraData = extraData;
    }

    @Override
    public Object getExtraData() {
        return this.extraData;
    }

    @Override
    public void setWatchAward(String reward) {
        LanguageUtils.getInstance().putString("WatchAward", reward);
    }
}
