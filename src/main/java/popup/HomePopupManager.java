/*
 * Fetches home-page popups from the server and shows them one at a time, each only when the home
 * page is visible and the current page router matches the popup's router, or the popup has no
 * router. A tenant change starts the fetch. showView stores the list and starts at index 0, and
 * each dismissal moves to the next entry. When the list is empty, the fetch fails or the last
 * popup is done, loadUser requests user data instead. The shared state is visible, currentPage,
 * currentPopup, dialog, popups and popupIndex.
 */
package popup;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.app.ActivityStack;
import com.selmero.reader.dao.bean.Tenant;
import com.selmero.reader.data.action.BuryingPointAPI;
import com.selmero.reader.data.action.JsonObject;
import com.selmero.reader.fetcher.UserBusiness;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.interfaces.OnHomePageChangeListener;
import com.selmero.reader.interfaces.OnTenantChangeListener;
import com.selmero.reader.model.bean.CommonDialogInfo;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.ui.dialog.BaseDialog;
import com.selmero.reader.ui.dialog.NoticeDialog;

import app.update.PluginRegistry;

import java.util.List;

/**
 * 首页弹窗
 */
public class HomePopupManager extends Fetcher.OnFetchFinishListener<NetInfo<List<CommonDialogInfo>>> implements OnHomePageChangeListener, DialogInterface.OnDismissListener, OnTenantChangeListener {
    public final BaseActivity<?> activity;
    public boolean visible = false;
    public CommonDialogInfo currentPopup;
    /**
     * Non-null while a notice dialog is open; showIfPageMatches will not open another until
     * onDismiss clears it.
     */
    public BaseDialog dialog;
    public String currentPage;
    public List<CommonDialogInfo> popups;
    /**
     * Position of currentPopup within popups; onDismiss advances it by one.
     */
    public int popupIndex;

    public HomePopupManager(BaseActivity<?> activity) {
        this.activity = activity;
    }

    @Override
    public void show(boolean visible) {
        // Hiding only clears the flag; a popup that is already open stays open.
        this.visible = visible;
        if (visible) {
            showIfPageMatches();
        }
    }

    @Override
    public void page(int pageIndex, String router) {
        // Only the router is kept; pageIndex is ignored, so two pages with the same router count
        // as the same page.
        currentPage = router;
        showIfPageMatches();
    }

    /**
     * Requires all four: a pending popup, a known page, no open dialog and visibility. Otherwise
     * the popup waits until show or page calls this again.
     */
    public final void showIfPageMatches() {
        // router为空或与当前页面相同时才显示
        if (currentPopup != null && currentPage != null && dialog == null && visible) {
            String pageRouter = currentPopup.getRouter();
            if (TextUtils.isEmpty(pageRouter)) {
                showCurrent();
                return;
            }
            if (pageRouter.equals(currentPage)) {
                showCurrent();
            }
        }
    }

    public final void showCurrent() {
        ActivityStack.getInstance().finishAbove();
        // Only "notice" opens a dialog. Any other model is still tracked as shown and the queue
        // moves on to the next entry.
        CommonDialogInfo shown = currentPopup;
        // String.valueOf turns a null model into "null", so the switch cannot throw and such a
        // popup falls to the default branch.
        switch (String.valueOf(currentPopup.getModel())) {
            case "notice":
                showNoticeDialog();
                break;
            default:
                onDismiss(null);
                break;
        }
        // Runs for every model, so skipped popups are also tracked as shown.
        BuryingPointAPI.trackShow(new JsonObject().put("page", shown.getRouter()).put("element", shown.getModel()));
    }

    @Override
    public void showError(int error, String message) {
        // 用户还是要加载的
        loadUser();
    }

    @Override
    public void tenant(Tenant tenant) {
        loadPopups();
    }

    public final void showNoticeDialog() {
        // dialog is assigned before show(), so a page change during display cannot open a second
        // popup.
        dialog = new NoticeDialog(activity).initData(currentPopup);
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void showView(NetInfo<List<CommonDialogInfo>> result, boolean fromCache) {
        // A null or empty data list skips the popup queue and goes straight to loading the user.
        if (result.getData() != null && !result.getData().isEmpty()) {
            this.popups = result.getData();
            this.popupIndex = 0;
            currentPopup = this.popups.get(0);
            showIfPageMatches();
        } else {
            loadUser();
        }
    }

    public final void loadUser() {
        // The user request runs only when the screen is not big and the "meta_mine" plugin is not
        // installed.
        if (!PluginRely.isBigScreen()) {
            if (!PluginRegistry.isInstalled("meta_mine")) {
                UserBusiness.getInstance().bindActivity(activity);
                UserBusiness.getInstance().request(1);
            }
        }
    }

    /**
     * 读取弹窗
     */
    public final void loadPopups() {
        // NET_ONLY means a fresh network result each time. The JSON body is parsed into NetInfo of
        // a CommonDialogInfo list and delivered back to this listener.
        new Fetcher.Build<NetInfo<List<CommonDialogInfo>>>()
                .setCacheType(CacheMode.NET_ONLY)
                .setOnFetchListener(this)
                .build((src) -> JSON.parseObject(src, new TypeReference<NetInfo<List<CommonDialogInfo>>>() {
                }))
                .fetch(UrlManager.getBasePath() + "/api/front/system/popup");
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        dialog = null;
        currentPopup = null;
        // popups is set by showView before any dialog can exist. Example: with 3 popups and
        // popupIndex 2, index becomes 3, which is not below 3, so loadUser runs.
        int index = this.popupIndex + 1;
        if (index < popups.size()) {
            this.popupIndex = index;
            currentPopup = popups.get(index);
            showIfPageMatches();
        } else {
            loadUser();
        }
    }
}
