package com.zalvidex.momo.data;

import com.zalvidex.momo.bean.ChatMessageBean;
import com.zalvidex.momo.bean.MomentBean;
import com.zalvidex.momo.bean.ProductBean;
import com.zalvidex.momo.bean.UserBean;
import com.zalvidex.momo.bean.VersionBean;

import java.util.ArrayList;

/**
 * Abstraction over locally persisted session, user and cached list data plus in-memory listeners.
 */
public interface DataStore {

    void clearSession();

    String getToken();

    void setToken(String token);

    VersionBean getVersion();

    /**
     * Takes the raw JSON text; getVersion parses it back into a VersionBean.
     */
    void setVersion(String version);

    UserBean getUserInfo();

    void setUserInfo(UserBean userInfo);

    ArrayList<UserBean> getUserList();

    void setUserList(ArrayList<UserBean> users);

    ArrayList<String> getBlockUserList();

    void setBlockUserList(ArrayList<String> block);

    void setMomentList(ArrayList<MomentBean> moments);

    /**
     * Keeps a chat message that arrived on the socket and hands it to the data listeners.
     */
    void saveMessage(ChatMessageBean message);

    ArrayList<ProductBean> getProductList();

    void setProductList(ArrayList<ProductBean> product);

    long getFirstOfferTime();

    void setFirstOfferTime(long time);

    /**
     * Milliseconds left of the main screen's offer countdown: 0 when none was stored yet, -1 once
     * it has run out.
     */
    long getRemainingTime();

    void setRemainingTime(long time);

    void addListener(DataListener listener);

    void removeListener(DataListener listener);

    void notifyListeners(Object data);

    void setWatchAward(String award);

    void setExtraData(Object tag);

    Object getExtraData();
}
