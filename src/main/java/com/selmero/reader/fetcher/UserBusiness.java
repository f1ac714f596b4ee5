/*
 * Fetches the signed-in user's profile from "/api/front/user/profile" and merges it into one
 * shared bean that registered listeners render. A caller may bind an activity, then calls request
 * with type codes 1–13. setParams turns each code into a query flag. On success, bindData copies
 * the matching fields into the bean, or hands user and tenant data to UserDataManager; a
 * deleted-account or group-selection dialog may then be shown, listeners are notified with the
 * bean and the requested types, and clear resets the per-request state. Only one request runs at a
 * time; calls made while isRequest is set are dropped.
 */
package com.selmero.reader.fetcher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.account.Account;
import com.selmero.reader.app.ActivityStack;
import com.selmero.reader.callback.BaseManager;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.Tenant;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.main.update.PUManager;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.UserBusinessBean;
import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.router.Router;
import com.selmero.reader.ui.dialog.CenterCommentDialog;

import app.maintab.MainTabs;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的界面数据请求业务类
 */
@SuppressWarnings("ALL")
public class UserBusiness extends BaseManager<UserBusiness.IUserBusinessListener> {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile UserBusiness business;

    /**
     * Activity that hosts dialogs; clear() nulls it after each request, so a binding lasts one
     * request and later dialogs fall back to the top activity of ActivityStack.
     */
    private BaseActivity<?> mActivity;

    /**
     * Kept across requests, so fields not asked for keep their values from earlier responses; this
     * is the object passed to listeners.
     */
    private UserBusinessBean userBusiness;

    /**
     * Type codes of the request in flight, read by setParams, showView and updateUI; null between
     * requests.
     */
    private int[] mTypes;
    private Map<String, String> params;
    private boolean isRequest, isAccountDelete;
    /**
     * Set back to null by its dismiss listener, so a non-null value means a group dialog is open
     * or being built.
     */
    private CenterCommentDialog groupDialog;

    private UserBusiness() {
    }

    /**
     * desc   : 数据绑定
     */
    private void bindData(int type, UserBusinessBean entity) {
        // Runs once per requested type after showView has already created userBusiness, so on that
        // path the else branches that adopt the whole entity are not reached; unknown codes are
        // ignored.
        switch (type) {
            case 1:
                // The user is not kept in the bean; it goes to UserDataManager instead.
                // isAccountDelete is set only when type 1 is among the requested types; clear()
                // resets it.
                if (userBusiness != null) userBusiness.setUserInfo(null);
                User user = entity.getUserInfo();
                if (user == null) {
                    /*---账号被删除---*/
                    isAccountDelete = true;
                } else {
                    /*---刷新当前用户信息---*/
                    isAccountDelete = false;
                    UserDataManager.getInstance().updateCurrentUser(false, user);
                }
                break;
            case 2:
                if (userBusiness != null) userBusiness.setReadingRanking(entity.getReadingRanking());
                else userBusiness = entity;
                break;
            case 3:
                if (userBusiness != null)
                    userBusiness.setUnMessageCount(entity.getUnMessageCount());
                else userBusiness = entity;
                break;
            case 4:
                if (userBusiness != null) userBusiness.setNoteCount(entity.getNoteCount());
                else userBusiness = entity;
                break;
            case 5:
                if (userBusiness != null)
                    userBusiness.setReadHistoryCount(entity.getReadHistoryCount());
                else userBusiness = entity;
                break;
            // Tenant data is stored through UserDataManager, and the bean's own copy is cleared
            // rather than kept.
            case 6:
                UserDataManager.getInstance().syncTenantInfo(entity.getTenant());
                if (userBusiness != null) userBusiness.setTenant(null);
                break;
            case 7:
                if (userBusiness != null)
                    userBusiness.setReadingProgressCount(entity.getReadingProgressCount());
                else userBusiness = entity;
                break;
            case 8:
                if (userBusiness != null) userBusiness.setReadingFinishCount(entity.getReadingFinishCount());
                else userBusiness = entity;
                break;
            case 9:
                if (userBusiness != null) userBusiness.setReviewCount(entity.getReviewCount());
                else userBusiness = entity;
                break;
            case 10:
                if (userBusiness != null)
                    userBusiness.setBookReviewCount(entity.getBookReviewCount());
                else userBusiness = entity;
                break;
            case 11:
                if (userBusiness != null)
                    userBusiness.setTotalReadingTime(entity.getTotalReadingTime());
                else userBusiness = entity;
                break;
            case 12:
                if (userBusiness != null)
                    userBusiness.setTotalLikedCount(entity.getTotalLikedCount());
                else userBusiness = entity;
                break;
            case 13:
                if (userBusiness != null)
                    userBusiness.setFollowingCount(entity.getFollowingCount());
                else userBusiness = entity;
                break;
        }
    }

    /**
     * desc   : 清除请求状态
     */
    private void clear() {
        // Every completion path of request ends here; without it isRequest stays true and every
        // later request is ignored.
        isRequest = false;
        isAccountDelete = false;
        mTypes = null;
        mActivity = null;
    }

    /**
     * desc   : 隐藏分组弹窗
     */
    private void hideGroupDialog() {
        if (groupDialog != null && groupDialog.isShowing()) {
            groupDialog.dismiss();
        }
    }

    /**
     * desc   : 跳转绑定机构分组界面
     */
    private void jumpBindTenantGroup(boolean isLast) {
        // PUManager is updated only when the "meta_mine" tab exists, since indexOfTab returns -1
        // otherwise.
        int i = MainTabs.indexOfTab("meta_mine");
        if (i != -1) PUManager.getInstance().update(i, 0);
        Bundle bundle = new Bundle();
        // The route is the plugin URL for "meta_mine" plus "/tenantGroup", opened from the current
        // top activity with isLast and newActivity in the bundle.
        String path = Router.makePluginUrl("meta_mine") + "/tenantGroup";
        bundle.putBoolean("isLast", isLast);
        bundle.putBoolean("newActivity", true);
        Router.startActivityOrFragment(ActivityStack.getInstance().getTopActivity(), path, bundle);
    }

    public static UserBusiness getInstance() {
        if (business == null) {
            synchronized (UserBusiness.class) {
                if (business == null) business = new UserBusiness();
            }
        }
        return business;
    }

    /**
     * desc   : 绑定界面
     */
    private void updateUI() {
        // Locks the listener list while iterating; every listener gets the same bean and types
        // array, and the bean is null if no response has succeeded yet.
        synchronized (mListeners) {
            for (IUserBusinessListener listener : mListeners) {
                listener.updateView(userBusiness, mTypes);
            }
        }
    }

    /**
     * desc   : 设置网络参数
     */
    private void setParams() {
        // The map is reused, so it is cleared first; otherwise flags from an earlier request would
        // be sent again. Example: types {2, 5} send readingRanking=1 and readHistoryCount=1, plus
        // the three fixed entries below.
        if (params == null) params = new HashMap<>();
        params.clear();
        for (int type : mTypes) {
            switch (type) {
                case 1:
                    params.put("syncInfo", "1");
                    break;
                case 2:
                    params.put("readingRanking", "1");
                    break;
                case 3:
                    params.put("unMessageCount", "1");
                    break;
                case 4:
                    params.put("noteCount", "1");
                    break;
                case 5:
                    params.put("readHistoryCount", "1");
                    break;
                case 6:
                    params.put("tenantInfo", "1");
                    break;
                case 7:
                    params.put("readingProgressCount", "1");
                    break;
                case 8:
                    params.put("readingFinishCount", "1");
                    break;
                case 9:
                    params.put("reviewCount", "1");
                    break;
                case 10:
                    params.put("bookReviewCount", "1");
                    break;
                case 11:
                    params.put("totalReadingTime", "1");
                    break;
                case 12:
                    params.put("totalLikedCount", "1");
                    break;
                case 13:
                    params.put("followingCount", "1");
                    break;
            }
        }
        // Sent with every request whatever the types; showView reads the authInfo part of the
        // response on each success.
        params.put("authInfo", "1");
        params.put("myCert", "1");
        params.put("nickName", Account.nikeName);
    }

    public void bindActivity(BaseActivity<?> context) {
        this.mActivity = context;
    }

    public void request(int... types) {
        // Drops the call while another is in flight; isRequest is cleared only by clear(), which
        // each callback path calls.
        if (isRequest) return;
        isRequest = true;
        mTypes = types;
        setParams();
        // Network-only fetch, parsed with fastjson through a TypeReference so the nested generic
        // bean type is kept.
        new Fetcher.Build<NetInfo<UserBusinessBean>>().setParams(params).setCacheType(CacheMode.NET_ONLY).setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<UserBusinessBean>>() {
            @Override
            public void showError(int code, String msg) {
                // On failure listeners are still notified with the last merged bean before state
                // is reset.
                hideGroupDialog();
                updateUI();
                clear();
            }

            @Override
            public void showView(NetInfo<UserBusinessBean> entity, boolean isCache) {
                hideGroupDialog();
                // A response without data resets state without notifying listeners.
                if (entity.getData() == null) {
                    clear();
                    return;
                }
                if (userBusiness == null) userBusiness = new UserBusinessBean();
                for (int type : mTypes) {
                    bindData(type, entity.getData());
                }
                // A deleted account stops here: the remaining fields are not merged and listeners
                // are not notified.
                if (isAccountDelete) {
                    /*---账号被删除---*/
                    promptAccountDelete();
                    clear();
                    return;
                }
                // These fields are copied on every successful response, whichever types were
                // requested.
                userBusiness.setTenantNum(entity.getData().getTenantNum());
                UserDataManager.getInstance().syncUserTenantNum(userBusiness.getTenantNum());
                userBusiness.setUserGroupEnabled(entity.getData().getUserGroupEnabled());
                userBusiness.setUserGroupBind(entity.getData().isUserGroupBind());
                userBusiness.setUnReceiveCert(entity.getData().isUnReceiveCert());
                userBusiness.setAllowBindTenantMaxNum(entity.getData().getAllowBindTenantMaxNum());
                userBusiness.setVip(entity.getData().isVip());
                userBusiness.setVipDays(entity.getData().getVipDays());

                /*刷新当前租户组信息*/
                Tenant currentTenant = UserDataManager.getInstance().getCurrentTenant();
                // Keeps the stored current tenant's group and VIP flags in step with the fresh
                // response.
                if (currentTenant != null) {
                    currentTenant.setUserGroupEnabled(userBusiness.getUserGroupEnabled());
                    currentTenant.setUserGroupBind(userBusiness.isUserGroupBind());
                    currentTenant.setVip(userBusiness.isVip());
                }

                JSONObject authInfo = entity.getData().getAuthInfo();
                if (authInfo != null) {
                    /*更新用户信息*/
                    UserDataManager.getInstance().syncUserWxInfo(
                            authInfo.getString("authId"),
                            authInfo.getString("nickName"));
                }
                boolean isUserGroupBind = userBusiness.isUserGroupBind();
                int userGroupEnabled = userBusiness.getUserGroupEnabled();
                // Example: userGroupEnabled 3 with no bound group shows a dialog that has no
                // cancel button, does not close on an outside tap, and opens the group screen with
                // isLast true.
                if (userGroupEnabled > 0 && !isUserGroupBind)
                    promptGroupDialog(userGroupEnabled);
                updateUI();
                clear();
            }
        }).build(json -> JSON.parseObject(json, userBusinessType())).fetch_Get(UrlManager.getBasePath() + "/api/front/user/profile");
    }

    /**
     * The anonymous subclass captures the full generic type NetInfo<UserBusinessBean> at runtime
     * for fastjson.
     */
    private TypeReference<NetInfo<UserBusinessBean>> userBusinessType() {
        return new TypeReference<NetInfo<UserBusinessBean>>() {
        };
    }

    /**
     * The loading indicator is hidden in both callbacks; on failure the server message is shown as
     * a toast.
     */
    private void logOut() {
        PluginRely.showLoading("退出中...");
        Account.getInstance().logOut(new Fetcher.OnFetchFinishListener<NetInfo<?>>() {
            @Override
            public void showError(int code, String msg) {
                PluginRely.hideLoading();
                PluginRely.showToast(msg);
            }

            @Override
            public void showView(NetInfo<?> entity, boolean isCache) {
                PluginRely.hideLoading();
                PluginRely.showToast("退出成功");
            }
        });
    }

    /**
     * desc   : 显示账号已删除弹窗
     */
    private void promptAccountDelete() {
        // Falls back to the top activity of ActivityStack when no activity is bound for this
        // request.
        Activity activity = mActivity == null ? ActivityStack.getInstance().getTopActivity() : mActivity;
        // The left button is hidden and outside taps are off, so the visible choice is the logout
        // button.
        new CenterCommentDialog(activity).setTitle("警告").setContent("此账号已被管理员删除！").setOutside(false).left(view -> {
            view.setVisibility(View.GONE);
        }).setRight("退出登录").setOnDialogClickListener((dialog, which, view) -> {
            dialog.dismiss();
            logOut();
        }).show();
    }

    /**
     * desc   : 显示租户组通知弹窗
     */
    private void promptGroupDialog(int dataType) {
        // Avoids stacking a second group dialog on one that is already showing.
        if (groupDialog != null && groupDialog.isShowing()) return;
        Activity activity = mActivity == null ? ActivityStack.getInstance().getTopActivity() : mActivity;
        // The dialog appears only when the host activity's simple class name contains
        // "MainActivity"; otherwise nothing is shown.
        if (!activity.getClass().getSimpleName().contains("MainActivity")) return;
        // dataType below 2 allows outside dismissal and keeps the cancel button; 2 or more removes
        // both. When which is 1 the group screen opens, with isLast true only for dataType 3.
        groupDialog = new CenterCommentDialog(activity).setTitle("机构通知").setContent("请选择分组后操作！").setOutside(dataType < 2).left(view -> {
            if (dataType >= 2) view.setVisibility(View.GONE);
        }).setLeft("取消").setRight("分组").setOnDialogClickListener((dialog, which, view) -> {
            dialog.dismiss();
            if (which == 1) jumpBindTenantGroup(dataType == 3);
        });
        // Clearing the field on dismiss lets the next prompt build a new dialog and makes
        // hideGroupDialog skip it.
        groupDialog.setOnDismissListener(dialog -> groupDialog = null);
        groupDialog.show();
    }

    /**
     * Implemented by views that show the profile data; updateView runs on success and on failure,
     * and the bean may be null.
     */
    public interface IUserBusinessListener {

        void updateView(UserBusinessBean userBusiness, int... types);

    }

}
