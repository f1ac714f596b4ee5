/*
 * Carries the data for the "my" page as parsed from a response: the user, the tenant, many
 * counters, VIP state and WeChat authorisation info. Every field is a plain value with a getter
 * and setter; nothing is computed or checked here. Numbers absent from the response therefore stay
 * 0, booleans stay false and objects stay null. Because a null userInfo is the sign of a deleted
 * account, test it before using the other values.
 */
package com.selmero.reader.model.bean;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.dao.bean.Tenant;
import com.selmero.reader.dao.bean.User;

/**
 * "我的"页面数据
 * userInfo 为空表示账号已被删除
 */
public class UserBusinessBean {

    private User userInfo;
    private int readingRanking; //阅读排名
    private int unMessageCount; //未读消息数
    private int noteCount;
    private int readHistoryCount;
    private Tenant tenant;
    private int readingProgressCount; //在读数
    private int readingFinishCount; //读完数
    private int reviewCount;
    private int bookReviewCount;
    /**
     * Kept as a long so large reading totals do not overflow an int.
     */
    private long totalReadingTime;
    private int totalLikedCount;
    private int followingCount;
    /**
     * Taken exactly as sent; it is not compared with allowBindTenantMaxNum here.
     */
    private int tenantNum; //绑定的租户数
    /**
     * This is a number rather than a flag: group mode is on only when the value is above 0, so 0
     * and negative values both mean off.
     */
    private int userGroupEnabled; //分组模式，大于0开启
    private boolean userGroupBind; //是否已绑定分组
    private boolean unReceiveCert; //是否有未领取的证书
    private int allowBindTenantMaxNum;
    private boolean vip;
    /**
     * vipDays is stored apart from vip, and nothing here keeps the two consistent.
     */
    private int vipDays;
    /**
     * Stored as a raw fastjson object instead of a typed bean, so authId and nickName are read by
     * key name and come back null when missing.
     */
    private JSONObject authInfo; //微信授权信息 {authId,nickName}

    public User getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(User userInfo) {
        this.userInfo = userInfo;
    }

    public int getReadingRanking() {
        return readingRanking;
    }

    public void setReadingRanking(int readingRanking) {
        this.readingRanking = readingRanking;
    }

    public int getUnMessageCount() {
        return unMessageCount;
    }

    public void setUnMessageCount(int unMessageCount) {
        this.unMessageCount = unMessageCount;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public int getReadHistoryCount() {
        return readHistoryCount;
    }

    public void setReadHistoryCount(int readHistoryCount) {
        this.readHistoryCount = readHistoryCount;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    public int getReadingProgressCount() {
        return readingProgressCount;
    }

    public void setReadingProgressCount(int readingProgressCount) {
        this.readingProgressCount = readingProgressCount;
    }

    public int getReadingFinishCount() {
        return readingFinishCount;
    }

    public void setReadingFinishCount(int readingFinishCount) {
        this.readingFinishCount = readingFinishCount;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public int getBookReviewCount() {
        return bookReviewCount;
    }

    public void setBookReviewCount(int bookReviewCount) {
        this.bookReviewCount = bookReviewCount;
    }

    public long getTotalReadingTime() {
        return totalReadingTime;
    }

    public void setTotalReadingTime(long totalReadingTime) {
        this.totalReadingTime = totalReadingTime;
    }

    public int getTotalLikedCount() {
        return totalLikedCount;
    }

    public void setTotalLikedCount(int totalLikedCount) {
        this.totalLikedCount = totalLikedCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    public int getTenantNum() {
        return tenantNum;
    }

    public void setTenantNum(int tenantNum) {
        this.tenantNum = tenantNum;
    }

    public int getUserGroupEnabled() {
        return userGroupEnabled;
    }

    public void setUserGroupEnabled(int userGroupEnabled) {
        this.userGroupEnabled = userGroupEnabled;
    }

    public boolean isUserGroupBind() {
        return userGroupBind;
    }

    public void setUserGroupBind(boolean userGroupBind) {
        this.userGroupBind = userGroupBind;
    }

    public boolean isUnReceiveCert() {
        return unReceiveCert;
    }

    public void setUnReceiveCert(boolean unReceiveCert) {
        this.unReceiveCert = unReceiveCert;
    }

    public int getAllowBindTenantMaxNum() {
        return allowBindTenantMaxNum;
    }

    public void setAllowBindTenantMaxNum(int allowBindTenantMaxNum) {
        this.allowBindTenantMaxNum = allowBindTenantMaxNum;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public int getVipDays() {
        return vipDays;
    }

    public void setVipDays(int vipDays) {
        this.vipDays = vipDays;
    }

    public JSONObject getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(JSONObject authInfo) {
        this.authInfo = authInfo;
    }
}
