package com.selmero.reader.dao;

import android.text.TextUtils;

import com.selmero.reader.dao.bean.Tenant;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.dao.config.TenantDao;
import com.selmero.reader.dao.config.UserDao;
import com.selmero.reader.model.bean.MainTabBean;
import com.selmero.reader.model.bean.TenantStyle;
import com.selmero.reader.util.Logger;

import java.util.List;

/**
 * 用户、机构数据：保存登录过的用户和机构配置，current 标记当前用户和当前机构
 */
public class UserDataManager {
    //region 单例
    public static volatile UserDataManager instance;

    public static UserDataManager getInstance() {
        if (instance == null) {
            synchronized (UserDataManager.class) {
                if (instance == null) {
                    instance = new UserDataManager();
                }
            }
        }
        return instance;
    }
    //endregion

    public final UserDao userDao;
    public final TenantDao tenantDao;

    /**
     * The current user and tenant are kept in memory once read, so flags set on them by callers
     * (tenant VIP and group state) stay until the next switch.
     */
    private volatile User currentUser;
    private volatile Tenant currentTenant;

    private UserDataManager() {
        userDao = DaoManager.getInstance().getUserDao();
        tenantDao = DaoManager.getInstance().getTenantDao();
    }

    //**********************************************用户**************************************************************************************
    public User getCurrentUser() {
        if (currentUser == null && userDao != null) {
            currentUser = userDao.queryBuilder().where(UserDao.Properties.Current.eq(true)).limit(1).unique();
        }
        return currentUser;
    }

    //没有当前用户时为 0
    public long getUserId() {
        User user = getCurrentUser();
        return user == null ? 0 : user.getId();
    }

    public User query_id(long id) {
        return userDao.load(id);
    }

    //游客(默认用户)
    public User getTourist() {
        return userDao.queryBuilder().where(UserDao.Properties.Base.eq(true)).limit(1).unique();
    }

    public void setCurrentUser(User user) {
        List<User> users = userDao.queryBuilder().where(UserDao.Properties.Current.eq(true)).list();
        for (User u : users) {
            u.setCurrent(false);
        }
        userDao.updateInTx(users);
        user.setCurrent(true);
        userDao.insertOrReplace(user);
        currentUser = user;
        Logger.I("UserDataManager", "当前用户=" + user.getId());
    }

    /**
     * replaceAll false keeps the stored session (token, appId, secret) and shelf sync key where the
     * new data has none, as the profile reply carries no session.
     */
    public void updateCurrentUser(boolean replaceAll, User user) {
        User current = getCurrentUser();
        if (current == null || current.getId() != user.getId()) {
            return;
        }
        if (!replaceAll) {
            if (user.getToken() == null) user.setToken(current.getToken());
            if (user.getAppId() == null) user.setAppId(current.getAppId());
            if (user.getSecret() == null) user.setSecret(current.getSecret());
            user.setSyncKey(current.getSyncKey());
        }
        user.setCurrent(true);
        userDao.insertOrReplace(user);
        currentUser = user;
    }

    //释放内存中的当前用户、机构，下次从数据库读取
    public void removeRes() {
        currentUser = null;
        currentTenant = null;
    }

    //删除当前用户
    public void removeUser() {
        User user = getCurrentUser();
        if (user != null) {
            userDao.delete(user);
        }
        currentUser = null;
    }

    public void syncUserTenantNum(int tenantNum) {
        User user = getCurrentUser();
        if (user == null) return;
        user.setTenantNum(tenantNum);
        userDao.update(user);
    }

    public void syncUserWxInfo(String authId, String nickName) {
        User user = getCurrentUser();
        if (user == null) return;
        user.setAuthId(authId);
        user.setWxNickName(nickName);
        userDao.update(user);
    }

    //书架同步 key
    public long getSyncKey() {
        User user = getCurrentUser();
        return user == null ? 0 : user.getSyncKey();
    }

    public void syncKey(long syncKey) {
        User user = getCurrentUser();
        if (user == null) return;
        user.setSyncKey(syncKey);
        userDao.update(user);
    }

    public boolean isBase() {
        User user = getCurrentUser();
        return user != null && user.isBase();
    }

    //有登录凭证的读者
    public boolean isReader() {
        User user = getCurrentUser();
        return user != null && !TextUtils.isEmpty(user.getToken());
    }

    public boolean isPayReader() {
        User user = getCurrentUser();
        return user != null && user.isPayReader();
    }

    public boolean isNoBindTenant() {
        User user = getCurrentUser();
        return user != null && user.getTenantNum() <= 0;
    }

    //**********************************************机构**************************************************************************************
    public Tenant getCurrentTenant() {
        if (currentTenant == null && tenantDao != null) {
            currentTenant = tenantDao.queryBuilder().where(TenantDao.Properties.Current.eq(true)).limit(1).unique();
        }
        return currentTenant;
    }

    //当前机构为 tenantId 时返回，否则为 null
    public Tenant getCurrentTenant(long tenantId) {
        Tenant tenant = getCurrentTenant();
        return tenant != null && tenant.getTenantId() != null && tenant.getTenantId() == tenantId ? tenant : null;
    }

    public Tenant findByTenantId(Long tenantId) {
        return tenantId == null ? null : tenantDao.load(tenantId);
    }

    public void removeCurrentTenant() {
        Tenant tenant = getCurrentTenant();
        if (tenant != null) {
            tenantDao.delete(tenant);
        }
        currentTenant = null;
    }

    public void updateCurrentTenantRegisterLimit(int registerLimit) {
        Tenant tenant = getCurrentTenant();
        if (tenant == null) return;
        tenant.setRegisterLimit(registerLimit);
        tenantDao.update(tenant);
    }

    //user 为空时取当前用户
    public void updateCurrentTenantFromUser(User user) {
        if (user == null) user = getCurrentUser();
        Tenant tenant = getCurrentTenant();
        if (user == null || tenant == null) return;
        tenant.setRegisterLimit(user.getRegisterLimit());
        tenantDao.update(tenant);
    }

    /**
     * Stores a fetched config as the current tenant. The VIP and group flags come from the user
     * profile, not the config, so the in-memory ones are kept.
     */
    public void syncCurrentTenantConfig(Tenant tenant) {
        Tenant current = getCurrentTenant();
        if (current == null || tenant == null) return;
        tenant.setTenantId(current.getTenantId());
        tenant.setVip(current.isVip());
        tenant.setUserGroupEnabled(current.getUserGroupEnabled());
        tenant.setUserGroupBind(current.isUserGroupBind());
        tenant.setCurrent(true);
        tenantDao.insertOrReplace(tenant);
        currentTenant = tenant;
    }

    //第一次直接存入机构配置，id 取请求的机构
    public void syncTenantConfigTenant(Tenant rTenant, Tenant tenant) {
        if (tenant == null) return;
        tenant.setTenantId(rTenant.getTenantId());
        tenant.setCurrent(false);
        tenantDao.insertOrReplace(tenant);
    }

    //切换当前机构，当前用户随之归属该机构
    public void switchTenant(Tenant rTenant) {
        Tenant tenant = findByTenantId(rTenant.getTenantId());
        if (tenant == null) {
            tenant = rTenant;
        }
        List<Tenant> tenants = tenantDao.queryBuilder().where(TenantDao.Properties.Current.eq(true)).list();
        for (Tenant t : tenants) {
            t.setCurrent(false);
        }
        tenantDao.updateInTx(tenants);
        tenant.setCurrent(true);
        tenantDao.insertOrReplace(tenant);
        currentTenant = tenant;
        User user = getCurrentUser();
        if (user != null && tenant.getTenantId() != null && user.getTenantId() != tenant.getTenantId()) {
            user.setTenantId(tenant.getTenantId());
            user.setTenantName(tenant.getName());
            userDao.update(user);
        }
    }

    //个人信息中的机构信息
    public void syncTenantInfo(Tenant info) {
        Tenant tenant = getCurrentTenant();
        if (tenant == null || info == null) return;
        if (info.getTenantId() != null && !info.getTenantId().equals(tenant.getTenantId())) return;
        if (info.getName() != null) tenant.setName(info.getName());
        if (info.getAppName() != null) tenant.setAppName(info.getAppName());
        if (info.getLogo() != null) tenant.setLogo(info.getLogo());
        tenant.setExpired(info.getExpired());
        tenantDao.update(tenant);
    }

    public boolean tenantExpired() {
        Tenant tenant = getCurrentTenant();
        return tenant != null && tenant.getExpired();
    }

    public boolean isVip() {
        Tenant tenant = getCurrentTenant();
        return tenant != null && tenant.isVip();
    }

    public String getThemeColor() {
        Tenant tenant = getCurrentTenant();
        return tenant == null ? null : tenant.getThemeColor();
    }

    public TenantStyle getMenuStyle() {
        Tenant tenant = getCurrentTenant();
        return tenant == null ? null : tenant.getMenuStyle();
    }

    public List<MainTabBean> getMenus() {
        Tenant tenant = getCurrentTenant();
        return tenant == null ? null : tenant.getMenus();
    }
}
