/*
 * Holds seventeen tenant values with no logic, two of them object types: a TenantStyle and a list
 * of MainTabBean. The positional constructor and the setters store each value as given, and the
 * getters return the same references. No conversion to or from JSON happens in these methods.
 */
package com.selmero.reader.dao.bean;

import com.selmero.reader.model.bean.MainTabBean;
import com.selmero.reader.model.bean.TenantStyle;

import java.util.List;

/**
 * An institution (tenant) and its configuration; menuStyle and menus (the tab style and tab list) are stored as JSON. current marks the tenant the app runs in.
 */
public class Tenant {

    /**
     * Boxed Long, so it is null after the empty constructor; comparing it with == against a
     * primitive long unboxes it and throws NullPointerException when it is null.
     */
    private Long tenantId;
    private String name;
    private String appName;
    private String logo;
    private String cipher;
    private String startUrl;
    private String carsiUrl;
    private String themeColor;
    private TenantStyle menuStyle;
    /**
     * The list reference is kept as given, not copied, so changes made through the caller's list
     * or through getMenus show up in this object; it may also be null.
     */
    private List<MainTabBean> menus;
    private int channelVersion;
    /**
     * expired is read through getExpired, while the other booleans use getters that start with is,
     * so callers must use that name.
     */
    private boolean expired;
    private int registerLimit;
    /**
     * userGroupEnabled is an int while userGroupBind next to it is a boolean, so the two are set
     * with different types.
     */
    private int userGroupEnabled;
    private boolean userGroupBind;
    private boolean vip;
    /**
     * Setting this on one Tenant leaves every other Tenant object untouched; nothing here makes
     * sure only one tenant is current.
     */
    private boolean current;

    /**
     * Seventeen positional arguments, with a run of seven Strings from name to themeColor and
     * three booleans at the end, so swapped arguments of one type compile; keep every call matched
     * to this order.
     */
    public Tenant(Long tenantId, String name, String appName, String logo, String cipher, String startUrl, String carsiUrl, String themeColor, TenantStyle menuStyle, List<MainTabBean> menus, int channelVersion, boolean expired, int registerLimit, int userGroupEnabled, boolean userGroupBind, boolean vip, boolean current) {
        this.tenantId = tenantId;
        this.name = name;
        this.appName = appName;
        this.logo = logo;
        this.cipher = cipher;
        this.startUrl = startUrl;
        this.carsiUrl = carsiUrl;
        this.themeColor = themeColor;
        this.menuStyle = menuStyle;
        this.menus = menus;
        this.channelVersion = channelVersion;
        this.expired = expired;
        this.registerLimit = registerLimit;
        this.userGroupEnabled = userGroupEnabled;
        this.userGroupBind = userGroupBind;
        this.vip = vip;
        this.current = current;
    }

    public Tenant() {
    }

    public Long getTenantId() {
        return this.tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppName() {
        return this.appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getLogo() {
        return this.logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCipher() {
        return this.cipher;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public String getStartUrl() {
        return this.startUrl;
    }

    public void setStartUrl(String startUrl) {
        this.startUrl = startUrl;
    }

    public String getCarsiUrl() {
        return this.carsiUrl;
    }

    public void setCarsiUrl(String carsiUrl) {
        this.carsiUrl = carsiUrl;
    }

    public String getThemeColor() {
        return this.themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    /**
     * Returns the stored TenantStyle reference itself, so edits made to it change this Tenant.
     */
    public TenantStyle getMenuStyle() {
        return this.menuStyle;
    }

    public void setMenuStyle(TenantStyle menuStyle) {
        this.menuStyle = menuStyle;
    }

    public List<MainTabBean> getMenus() {
        return this.menus;
    }

    public void setMenus(List<MainTabBean> menus) {
        this.menus = menus;
    }

    public int getChannelVersion() {
        return this.channelVersion;
    }

    public void setChannelVersion(int channelVersion) {
        this.channelVersion = channelVersion;
    }

    public boolean getExpired() {
        return this.expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public int getRegisterLimit() {
        return this.registerLimit;
    }

    public void setRegisterLimit(int registerLimit) {
        this.registerLimit = registerLimit;
    }

    public int getUserGroupEnabled() {
        return this.userGroupEnabled;
    }

    public void setUserGroupEnabled(int userGroupEnabled) {
        this.userGroupEnabled = userGroupEnabled;
    }

    public boolean isUserGroupBind() {
        return this.userGroupBind;
    }

    public void setUserGroupBind(boolean userGroupBind) {
        this.userGroupBind = userGroupBind;
    }

    public boolean isVip() {
        return this.vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isCurrent() {
        return this.current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

}
