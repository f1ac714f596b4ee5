/*
 * Holds eighteen user values with no logic: the positional constructor or the setters store them
 * unchecked, and the getters return them unchanged.
 */
package com.selmero.reader.dao.bean;

/**
 * A signed-in user (or the default/tourist user) and the tenant it belongs to. current marks the user the app runs as.
 */
public class User {

    /**
     * A primitive long, not a boxed Long as in most of the other beans here, so it cannot be null
     * and the empty constructor leaves it 0.
     */
    private long id;
    /**
     * A primitive long while Tenant keeps tenantId as a Long; comparing the two with == unboxes
     * the Long and throws NullPointerException if it is null.
     */
    private long tenantId;
    private String token;
    private String appId;
    private String role;
    private String secret;
    private String nickName;
    private String wxNickName;
    private String authId;
    private String borrowAccount;
    private String tenantName;
    private int status;
    /**
     * Tenant also has its own int registerLimit; the two are separate fields, and setting one does
     * not update the other.
     */
    private int registerLimit;
    private int tenantNum;
    /**
     * base, payReader and current are booleans, all false after the empty constructor.
     */
    private boolean base;
    private boolean payReader;
    /**
     * Starts at 0 on the empty constructor, so 0 cannot be told apart from a value that was never
     * set.
     */
    private long syncKey;
    /**
     * A plain flag: setting it on one User changes no other User object, so nothing here makes
     * sure only one user is current.
     */
    private boolean current;

    /**
     * Eighteen positional arguments: a run of nine Strings from token to tenantName, three ints,
     * two booleans, the long syncKey, then current. A swapped pair of one type compiles silently,
     * so keep every call in this exact order.
     */
    public User(long id, long tenantId, String token, String appId, String role, String secret, String nickName, String wxNickName, String authId, String borrowAccount, String tenantName, int status, int registerLimit, int tenantNum, boolean base, boolean payReader, long syncKey, boolean current) {
        this.id = id;
        this.tenantId = tenantId;
        this.token = token;
        this.appId = appId;
        this.role = role;
        this.secret = secret;
        this.nickName = nickName;
        this.wxNickName = wxNickName;
        this.authId = authId;
        this.borrowAccount = borrowAccount;
        this.tenantName = tenantName;
        this.status = status;
        this.registerLimit = registerLimit;
        this.tenantNum = tenantNum;
        this.base = base;
        this.payReader = payReader;
        this.syncKey = syncKey;
        this.current = current;
    }

    public User() {
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTenantId() {
        return this.tenantId;
    }

    public void setTenantId(long tenantId) {
        this.tenantId = tenantId;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRole() {
        return this.role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getSecret() {
        return this.secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getWxNickName() {
        return this.wxNickName;
    }

    public void setWxNickName(String wxNickName) {
        this.wxNickName = wxNickName;
    }

    public String getAuthId() {
        return this.authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public String getBorrowAccount() {
        return this.borrowAccount;
    }

    public void setBorrowAccount(String borrowAccount) {
        this.borrowAccount = borrowAccount;
    }

    public String getTenantName() {
        return this.tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRegisterLimit() {
        return this.registerLimit;
    }

    public void setRegisterLimit(int registerLimit) {
        this.registerLimit = registerLimit;
    }

    public int getTenantNum() {
        return this.tenantNum;
    }

    public void setTenantNum(int tenantNum) {
        this.tenantNum = tenantNum;
    }

    public boolean isBase() {
        return this.base;
    }

    public void setBase(boolean base) {
        this.base = base;
    }

    public boolean isPayReader() {
        return this.payReader;
    }

    public void setPayReader(boolean payReader) {
        this.payReader = payReader;
    }

    public long getSyncKey() {
        return this.syncKey;
    }

    public void setSyncKey(long syncKey) {
        this.syncKey = syncKey;
    }

    public boolean isCurrent() {
        return this.current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

}
