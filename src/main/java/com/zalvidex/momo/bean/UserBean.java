/*
 * Holds one user's profile, balance and status in a mutable record. Most fields have a getter and
 * a setter, so a profile can be edited or a count updated in place. Nine fields have getters only
 * and keep whatever was mapped in: tag, myCode, userType, userStatus, followerNum, showVideo,
 * extraImg, extraInfoList and vipInfos. ChatFragment compares the logged-in user's getUid with
 * each message's fromUid to tell own messages from the other user's.
 */
package com.zalvidex.momo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A user as the server sends it (own account and other users). Serializable because it is passed
 * between pages in Bundles; anonymous is set locally after an anonymous login. gender: 1 male, 2 female;
 * chatStatus: 1 online, 2 busy; hobby and extraImg are comma-separated lists.
 */
public class UserBean implements Serializable {
    /**
     * A long, compared directly with ChatMessageBean.fromUid. It is 0 until mapped or set.
     */
    private long uid;
    /**
     * A primitive boolean: false unless setAnonymous(true) is called, and never null.
     */
    private boolean anonymous;
    private String nickname;
    private String avatar;
    private String smallAvatar;
    private int age;
    private int gender;
    private String mobile;
    private String email;
    private String address;
    /**
     * Primitive doubles, so a missing location reads as 0.0, 0.0 rather than null. These fields
     * alone cannot tell that apart from a real position at that point.
     */
    private double latitude;
    private double longitude;
    private String remark;
    private String tag;
    private String hobby;
    private String genderInterest;
    private String likeType;
    private String lookFor;
    private String myCode;
    /**
     * setDiamond replaces the whole balance. There is no add or subtract here, so callers compute
     * the new value themselves; for example, 120 plus a 50 purchase must be set as 170.
     */
    private int diamond;
    private int preMinuteDiamond;
    private int minConsumeDiamond;
    /**
     * chatStatus and chatRealStatus are separate ints, each with its own setter. Setting one never
     * changes the other.
     */
    private int chatStatus;
    private int chatRealStatus;
    private int userType;
    private int userStatus;
    private int followerNum;
    private String showVideo;
    private String extraImg;
    /**
     * Its element type MediaUrlBean is Serializable, which Java serialization of this UserBean
     * requires. There is no setter, so the list may be null.
     */
    private List<MediaUrlBean> extraInfoList;
    private List<UserVipInfoDto> vipInfos;
    private String chatNo;

    public long getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSmallAvatar() {
        return smallAvatar;
    }

    public int getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getRemark() {
        return remark;
    }

    public String getTag() {
        return tag;
    }

    public String getHobby() {
        return hobby;
    }

    public String getGenderInterest() {
        return genderInterest;
    }

    public String getLikeType() {
        return likeType;
    }

    public String getLookFor() {
        return lookFor;
    }

    public String getMyCode() {
        return myCode;
    }

    public int getDiamond() {
        return diamond;
    }

    public int getPreMinuteDiamond() {
        return preMinuteDiamond;
    }

    public int getMinConsumeDiamond() {
        return minConsumeDiamond;
    }

    public int getChatStatus() {
        return chatStatus;
    }

    public int getChatRealStatus() {
        return chatRealStatus;
    }

    public int getUserType() {
        return userType;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public int getFollowerNum() {
        return followerNum;
    }

    public String getShowVideo() {
        return showVideo;
    }

    public String getExtraImg() {
        return extraImg;
    }

    public List<MediaUrlBean> getExtraInfoList() {
        return extraInfoList;
    }

    public List<UserVipInfoDto> getVipInfos() {
        return vipInfos;
    }

    public String getChatNo() {
        return chatNo;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setSmallAvatar(String smallAvatar) {
        this.smallAvatar = smallAvatar;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public void setGenderInterest(String genderInterest) {
        this.genderInterest = genderInterest;
    }

    public void setLikeType(String likeType) {
        this.likeType = likeType;
    }

    public void setLookFor(String lookFor) {
        this.lookFor = lookFor;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public void setPreMinuteDiamond(int preMinuteDiamond) {
        this.preMinuteDiamond = preMinuteDiamond;
    }

    public void setMinConsumeDiamond(int minConsumeDiamond) {
        this.minConsumeDiamond = minConsumeDiamond;
    }

    public void setChatStatus(int chatStatus) {
        this.chatStatus = chatStatus;
    }

    public void setChatRealStatus(int chatRealStatus) {
        this.chatRealStatus = chatRealStatus;
    }

    public void setChatNo(String chatNo) {
        this.chatNo = chatNo;
    }
}
