/*
 * Answers feature-permission questions for the current user and tenant from rows stored through
 * PermissionDao. The first lookup reads every row for the current user id and tenant id into a
 * map, which serves later lookups until a save or removal sets it back to null.
 * updateNetPermission fetches the switches from the server, replaces the stored rows for that user
 * and tenant, and then marks permissions loaded, releasing show callbacks queued while waiting.
 * Books recorded as tenant-exclusive pass runFunctionExt without a check. touristId and identity
 * are stored as ordinary rows under reserved keys.
 */
package com.selmero.reader.dao;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.app.APP;
import com.selmero.reader.callback.OnDialogClickListener2;
import com.selmero.reader.callback.OnVisibleListener;
import com.selmero.reader.dao.bean.Permission;
import com.selmero.reader.dao.bean.Tenant;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.dao.config.PermissionDao;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.BookDetail;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.ui.dialog.CenterCommentDialog;
import com.selmero.reader.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 机构/角色功能权限，key 为 "插件/功能"(如 meta_home/reader)，值 0 关闭、非 0 开启；
 * 没有配置的 key 取调用方给的默认值(runFunction 默认开启)
 * 另存 touristId(游客用户 id，-1 无游客)和 identity(身份类型)
 */
public class AccountPermissionManager {
    public static final String TAG = "AccountPermission";
    public static final String KEY_TOURIST_ID = "touristId";
    public static final String KEY_IDENTITY = "identity";

    //region 单例
    public static volatile AccountPermissionManager instance;

    public static AccountPermissionManager getInstance() {
        if (instance == null) {
            synchronized (AccountPermissionManager.class) {
                if (instance == null) {
                    instance = new AccountPermissionManager();
                }
            }
        }
        return instance;
    }
    //endregion

    /**
     * 权限校验结果，allowed 为是否允许，key 为功能 key，data 为调用方数据
     */
    public interface OnPermissionListener {
        void onResult(boolean allowed, String key, Object data);
    }

    /**
     * Taken from DaoManager once, when the singleton is built.
     */
    public final PermissionDao permissionDao;
    //当前用户、机构的权限，读过一次后缓存
    private Map<String, Long> permissions;
    /**
     * Becomes true after the first permission reply or error and is reset by the no-argument
     * removePermission; show with a listener queues while it is false.
     */
    private boolean loaded;
    /**
     * Each entry is {key, default Boolean, OnVisibleListener}, kept until notifyVisible runs.
     */
    private final List<Object[]> visibleListeners = new ArrayList<>();
    //机构专属书籍
    private final Set<String> exclusiveBooks = new HashSet<>();

    private AccountPermissionManager() {
        permissionDao = DaoManager.getInstance().getPermissionDao();
    }

    /**
     * Prefers the selected tenant's id; otherwise the user's own tenant id, or 0 when there is no
     * user.
     */
    private long currentTenantId() {
        Tenant tenant = UserDataManager.getInstance().getCurrentTenant();
        if (tenant != null && tenant.getTenantId() != null) {
            return tenant.getTenantId();
        }
        User user = UserDataManager.getInstance().getCurrentUser();
        return user == null ? 0 : user.getTenantId();
    }

    /**
     * The query uses the user and tenant current at the first read. A later switch is seen only
     * after a save or removal resets the map.
     */
    private synchronized Map<String, Long> permissions() {
        if (permissions == null) {
            permissions = new HashMap<>();
            List<Permission> list = permissionDao.queryBuilder()
                    .where(PermissionDao.Properties.UserId.eq(UserDataManager.getInstance().getUserId())
                            , PermissionDao.Properties.TenantId.eq(currentTenantId()))
                    .list();
            for (Permission permission : list) {
                // If several rows share a name, the last one read wins.
                permissions.put(permission.getName(), permission.getValue());
            }
        }
        return permissions;
    }

    private boolean value(String key, boolean def) {
        Long value = permissions().get(key);
        // Any nonzero value means on: 0 gives false, 2 or -1 gives true, and a missing key gives
        // def.
        return value == null ? def : value != 0;
    }

    //**********************************************功能校验**************************************************************************************
    public boolean runFunction(String key) {
        // No tip, and a key with no row is allowed.
        return runFunction(key, false);
    }

    //showTip 为 true 时，没有权限给出提示
    public boolean runFunction(String key, boolean showTip) {
        // Default true, so a feature with no stored row runs.
        boolean run = value(key, true);
        if (!run && showTip) {
            PluginRely.showToast("暂无权限使用该功能");
        }
        return run;
    }

    //只在允许时回调(调用方直接执行功能)
    public void runFunction(String key, boolean showTip, OnPermissionListener listener) {
        boolean run = runFunction(key, showTip);
        if (run && listener != null) {
            // Reached only when allowed, so allowed is always true here and a denied call gets no
            // callback.
            listener.onResult(run, key, null);
        }
    }

    //data 为书籍(bookId 或 BookDetail)时，机构专属书籍总是允许
    public boolean runFunctionExt(String key, boolean def, Object data) {
        // A BookDetail gives its id and a String is taken as the id; anything else skips the
        // exclusive-book check.
        String bookId = data instanceof BookDetail ? ((BookDetail) data).getId() : data instanceof String ? (String) data : null;
        synchronized (exclusiveBooks) {
            // An exclusive book passes before the permission row is read, even when the feature is
            // switched off.
            if (bookId != null && exclusiveBooks.contains(bookId)) {
                return true;
            }
        }
        return value(key, def);
    }

    //没有权限时的提示弹窗，按钮回调带回 obj
    public void refuseActionExt(String key, OnDialogClickListener2 listener, Object obj) {
        // Without a usable top activity only a toast appears, and the listener is never called.
        Activity activity = APP.topActivity;
        if (activity == null || activity.isFinishing()) {
            PluginRely.showToast("暂无权限使用该功能");
            return;
        }
        Logger.I(TAG, "拒绝功能=" + key);
        new CenterCommentDialog(activity)
                .setTitle("提示")
                .setContent("暂无权限使用该功能，请联系所在机构开通")
                .setLeft("取消")
                .setRight("确定")
                .setOnDialogClickListener((dialog, which, view) -> {
                    // Dismissed before forwarding, so the listener gets an already dismissed
                    // dialog together with which and obj.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, which, obj);
                    }
                })
                .show();
    }

    /**
     * Same lookup as hide; only the caller's default differs.
     */
    public boolean show(String key, boolean def) {
        return value(key, def);
    }

    //权限未加载时等加载完成再回调
    public void show(String key, boolean def, OnVisibleListener listener) {
        // The loaded check and the enqueue use the lock that notifyVisible takes, so a listener
        // cannot be queued after the queue was flushed and then be missed.
        synchronized (visibleListeners) {
            if (!loaded) {
                visibleListeners.add(new Object[]{key, def, listener});
                return;
            }
        }
        // Already loaded: answered at once on the caller's thread.
        listener.visible(show(key, def));
    }

    public boolean hide(String key, boolean def) {
        return value(key, def);
    }

    public void addTenantExclusiveBooks(BookDetail bookDetail) {
        if (bookDetail == null || bookDetail.getId() == null) return;
        synchronized (exclusiveBooks) {
            exclusiveBooks.add(bookDetail.getId());
        }
    }

    public int identityType() {
        // 0 when no identity row is stored.
        Long identity = permissions().get(KEY_IDENTITY);
        return identity == null ? 0 : identity.intValue();
    }

    //游客用户 id，-1 为没有
    public long touristId() {
        Long id = permissions().get(KEY_TOURIST_ID);
        // -1 when the row is missing; savePermission also stores -1 when the reply has no
        // touristId.
        return id == null ? -1 : id;
    }

    //机构有游客象限
    public boolean isTourist() {
        return touristId() != -1;
    }

    //**********************************************存取**************************************************************************************
    public synchronized void removePermission() {
        // Deletes the rows of every user and tenant, not only the current ones, and forgets
        // exclusive books. Later show listeners wait for the next fetch.
        permissionDao.deleteAll();
        permissions = null;
        loaded = false;
        synchronized (exclusiveBooks) {
            exclusiveBooks.clear();
        }
    }

    public synchronized void removePermission(long userId, long tenantId) {
        permissionDao.queryBuilder()
                .where(PermissionDao.Properties.UserId.eq(userId), PermissionDao.Properties.TenantId.eq(tenantId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        // Unlike the full removal, loaded and the exclusive books are left as they are.
        permissions = null;
    }

    /**
     * Fetches the switches of the user in the tenant and replaces the stored ones. The reply data
     * is {"functions":{key:value}, "touristId":id, "identity":type}.
     */
    public void updateNetPermission(long userId, Long tenantId) {
        // A null tenant is sent and stored as 0.
        long tId = tenantId == null ? 0 : tenantId;
        new Fetcher.Build<NetInfo<JSONObject>>()
                .setParams("userId", String.valueOf(userId))
                .setParams("tenantId", String.valueOf(tId))
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<JSONObject>>() {
                    @Override
                    public void showError(int code, String msg) {
                        Logger.E(TAG, "权限获取失败 code=" + code + ",msg=" + msg);
                        // A failure still marks permissions loaded, so queued listeners are
                        // answered from the stored rows or their defaults.
                        notifyVisible();
                    }

                    @Override
                    public void showView(NetInfo<JSONObject> data, boolean isCache) {
                        JSONObject object = data == null ? null : data.getData();
                        if (object != null) {
                            // A reply without data keeps the existing rows but still releases
                            // waiting listeners.
                            savePermission(userId, tId, object);
                        }
                        notifyVisible();
                    }
                })
                .build(json -> JSON.parseObject(json, new TypeReference<NetInfo<JSONObject>>() {
                }))
                .fetch_Post(UrlManager.getBasePath() + "/api/front/tenant/permission");
    }

    /**
     * Replaces all rows of this user and tenant in three steps: build the new rows, delete the old
     * ones, then insert. Resetting the map makes the next read load the new rows.
     */
    private synchronized void savePermission(long userId, long tenantId, JSONObject object) {
        List<Permission> list = new ArrayList<>();
        JSONObject functions = object.getJSONObject("functions");
        if (functions != null) {
            for (String key : functions.keySet()) {
                // A null value becomes 0 through getLongValue and so reads as off.
                list.add(new Permission(null, userId, tenantId, key, functions.getLongValue(key)));
            }
        }
        // A missing touristId is stored as -1, the value touristId() treats as no tourist.
        list.add(new Permission(null, userId, tenantId, KEY_TOURIST_ID, object.containsKey(KEY_TOURIST_ID) ? object.getLongValue(KEY_TOURIST_ID) : -1));
        // A missing identity is stored as 0 through getIntValue.
        list.add(new Permission(null, userId, tenantId, KEY_IDENTITY, object.getIntValue(KEY_IDENTITY)));
        permissionDao.queryBuilder()
                .where(PermissionDao.Properties.UserId.eq(userId), PermissionDao.Properties.TenantId.eq(tenantId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        // insertInTx writes the whole list in one transaction.
        permissionDao.insertInTx(list);
        permissions = null;
    }

    //权限已加载，在主线程回调等待中的 OnVisibleListener
    private void notifyVisible() {
        List<Object[]> pending;
        synchronized (visibleListeners) {
            // Set under the lock before copying, so show calls from here on answer directly
            // instead of queuing.
            loaded = true;
            pending = new ArrayList<>(visibleListeners);
            visibleListeners.clear();
        }
        // Nothing is posted when no listener is waiting.
        if (pending.isEmpty()) return;
        // Listeners run on the main thread, and each answer is computed there after the rows were
        // saved.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Object[] item : pending) {
                ((OnVisibleListener) item[2]).visible(show((String) item[0], (Boolean) item[1]));
            }
        });
    }
}
