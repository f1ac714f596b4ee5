/*
 * Shows a web page inside a fragment. onCreateView reads its options from the arguments bundle,
 * builds a WebPageView with title bar, pull-to-refresh and web view, and loads the start URL
 * unless loading is deferred until the fragment is resumed. As the web view's LoadUrlProcesser,
 * shouldOverrideUrlLoading decides whether a navigation goes to the router, opens a new
 * WebPageFragment, or stays in this page. Public fields are shared with WebListener, which updates
 * title, load state and share data, and with handleMessage, onResume and onPause, which reload or
 * run scripts. onDestroy detaches and destroys the web view and quits any handler thread.
 */
package app.webpage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.selmero.reader.app.APP;
import com.selmero.reader.app.HandlerController;
import com.selmero.reader.app.WebPageController;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.resources.R;
import com.selmero.reader.router.Router;
import com.selmero.reader.ui.dialog.ShareOrMoreDialog;
import com.selmero.reader.ui.titlebar.TitleBar;
import com.selmero.reader.util.DateUtil;
import com.selmero.reader.util.DefaultThemeColorUtil;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.StringUtil;
import com.selmero.reader.util.Util;
import com.selmero.reader.web.view.MetaWebView;
import com.selmero.reader.web.view.ProgressWebView;
import com.selmero.reader.web.view.WebPageView;

import web.jsbridge.ResultCallback;

public class WebPageFragment extends BaseFragment<WebPagePresenter> implements ProgressWebView.LoadUrlProcesser {
    public WebPageView pageView;
    public MetaWebView webView;
    public ProgressWebView progressWebView;
    public String title;
    public TitleBar titleBar;
    public String shareDetail;
    public String shareImage;
    public boolean pageLoaded;
    /**
     * isLoad controls the first load in onCreateView; loadingUrl is set by loadUrl and cleared by
     * WebListener; carryTitle makes the argument title win over page titles; showTitle decides
     * whether titleBar is assigned at all, so titleBar stays null when it is false.
     */
    public boolean isLoad, resumed = false, loadingUrl, extraFlag = false, showTitle = true, carryTitle = false;
    /**
     * 当前链接，每次调用加载方法时更新
     */
    public String currentUrl;
    /**
     * Start URL from the arguments; also the fallback for reloadUrl, the key returned by getKey,
     * and the URL reloaded by tab reselection, onPause and onResume.
     */
    public String url;
    public boolean hideRightIcon;
    public View shareIcon;
    public boolean showShare;
    public boolean handleNviAgainMsg = false;
    public boolean handleImmersive;
    //是否为本地章节详情尾页
    public boolean localChapterTail;
    //暂停时是否重新加载初始链接
    public boolean isStopHome;
    /**
     * Neither is created in this class; reloadUrl and onDestroy use them only when they are
     * non-null.
     */
    public Handler handler;
    public HandlerThread handlerThread;
    /**
     * Read in onAttach, which runs before onCreateView. When true, onCreateView skips the first
     * load and onResume performs it; urlLoaded keeps that load from being repeated.
     */
    public boolean loadDataOnVisible;
    /**
     * Consumed once in onResume: it runs the named page function, or reloads url when no name is
     * set.
     */
    public boolean pendingJsCall = false;
    public String pendingJsFunction;
    public boolean urlLoaded = false;
    public String shareUrl, shareTitle;

    /**
     * Set in onCreate from DateUtil's fixed timestamp and from the elapsed-realtime clock.
     */
    public long createTime = 0, createElapsedTime = 0;

    /**
     * Created together with the fragment and registered on the ProgressWebView in onCreateView.
     */
    public final ResultCallback webListener = new WebListener(this);

    /**
     * Maps cover-view operations to activity actions: position 1 acts like the back key and
     * position 2 closes the activity. Other positions are ignored, and nothing happens once the
     * fragment has no activity.
     */
    public class CoverViewListener implements WebPageView.CoverViewOperationListener {

        @Override
        public void onOperation(WebPageView view, int position, Object object) {
            switch (position) {
                case 1:
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    break;
                case 2:
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    break;
            }
        }

    }

    public MetaWebView getMetaWebView() {
        return webView;
    }

    public WebPageFragment() {

        setPresenter(new WebPagePresenter(this));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle arguments = getArguments();
        // Pull-to-refresh defaults to on only when there are no arguments at all; with arguments
        // it is off unless isEnablePull is true.
        boolean isEnablePull = true;
        if (arguments != null) {
            localChapterTail = arguments.getBoolean("localChapterTail", false);
            carryTitle = arguments.getBoolean("carryTitle");
            showTitle = arguments.getBoolean("isShowTitle", true);
            handleNviAgainMsg = arguments.getBoolean("needHandleNviAgainMsg", false);
            handleImmersive = arguments.getBoolean("needHandleImmersive", true);
            isEnablePull = arguments.getBoolean("isEnablePull", false);
            isLoad = arguments.getBoolean("isload", true);
            url = arguments.getString("url");
            hideRightIcon = arguments.getBoolean("hideRightIcon");
            title = arguments.getString("title_txt");
            showShare = arguments.getBoolean("show_share", false);
            shareTitle = arguments.getString("share_title");
            shareDetail = arguments.getString("share_detail");
            shareImage = arguments.getString("share_img");
            // The share link starts as the page URL and may later be replaced by page data in
            // WebListener.
            shareUrl = url;

        }

        // onSaveInstanceState always stores true, so a recreated fragment loads even if its
        // arguments said isload false.
        if (savedInstanceState != null) {

            isLoad = savedInstanceState.getBoolean("isload", isLoad);
        }

        pageView = new WebPageView(getActivity(), showTitle);
        pageView.setLoadUrlProcesser(this);
        pageView.setCoverViewOperationListener(new CoverViewListener());
        pageView.getProgressWebView().getWebView().prepareLoad();
        pageView.setWebViewCacheMode(WebSettings.LOAD_DEFAULT);
        pageView.setShouldShowProgressBar(true);
        pageView.setTitleShadowVisible(false);

        progressWebView = pageView.getProgressWebView();
        progressWebView.setWebListener(webListener);
        progressWebView.setBackgroundColor(ContextCompat.getColor(inflater.getContext(),R.color.app_theme_color));
        progressWebView.setLoadUrlProcesser(this);
        // Reloads the web view's original URL. An error page (the chromewebdata data URL) is
        // reloaded as it is; anything else goes through reloadUrl, which also signals the handler
        // when one exists. Nothing happens when the original URL is empty.
        progressWebView.setOnRefreshListener(() -> {
            progressWebView.refreshing = true;
            String url = webView.getOriginalUrl();
            if (!TextUtils.isEmpty(url)) {
                webView.stopLoading();
                if (url.contains("data:text/html,chromewebdata"))
                    webView.reload();
                else
                    reloadUrl(url);
            }

        });
        if (!isEnablePull) {
            progressWebView.disablePull();
        }

        // webView is assigned only here; loadUrl, onBackPress and reloadIfAttached use it without
        // a null check, so they rely on onCreateView having run.
        webView = progressWebView.getWebView();
        webView.setmIsNeedShowProgress(false);
        webView.setFragment(this);
        if (showTitle) {
            titleBar = pageView.getTitleBar();
            titleBar.setVisibility(showTitle ? View.VISIBLE : View.GONE);
            titleBar.setImmersive(getIsImmersive());
            // Only a carried title is applied now; otherwise the title arrives from the page
            // through WebListener.
            if (carryTitle) {
                titleBar.setTitle(title);
            }
            titleBar .addMenu(new SearchMenu(this));
            // shareIcon is never assigned in this class, so this returns early unless another
            // component has set it.
            updateShareIcon();
            delayCoverShow();

            pageView.setHomeIconVisiable(hideRightIcon ? View.GONE : View.VISIBLE);

        } else {

            if (getIsImmersive() && handleImmersive) {//沉浸式且无标题栏时留出状态栏高度
                pageView.setPadding(pageView.getPaddingLeft(), pageView.getPaddingTop() + Util.getStatusBarHeight(),
                        pageView.getPaddingRight(), pageView.getPaddingBottom());
            }
        }
        // With loadDataOnVisible set, the first load waits for onResume.
        if (isLoad && !loadDataOnVisible) {

            loadIfNotEmpty(url);
        }
        return pageView;
    }

    /**
     * Shows the icon only on phones and only while showShare is true. It is called from
     * onCreateView and after every share-data reply in WebListener.
     */
    public final void updateShareIcon() {
        if (shareIcon == null) {
            return;
        }
        if((PluginRely.isPhone())){
            shareIcon.setVisibility(showShare ? View.VISIBLE : View.GONE);
        }else{
            shareIcon.setVisibility(View.GONE);
        }

    }




    /**
     * Returns true for handled messages. Unknown ids, and 910030 when handleNviAgainMsg is off,
     * are passed to the superclass.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        boolean hasHandled = true;
        switch (msg.what) {
            case 910030:
                // Acted on only when the arguments set needHandleNviAgainMsg.
                if (handleNviAgainMsg) {
                    if (webView.getScrollY() != 0) {//如果当前页面滚动位置不是0，则切回标签自动滚动到顶部
                        webView.scrollToTop();
                    } else {//否则刷新页面
                        loadIfNotEmpty(url);
                    }
                } else {
                    hasHandled = false;
                }
                break;
            case 8100:
                String jsValue = (String) msg.obj;
                // A null or empty payload is normalised to an empty string before the delayed
                // reload is scheduled.
                reloadLater(TextUtils.isEmpty(jsValue) ? "" : jsValue);
                break;

            // 页面的 init() 请求参数：在本页执行带参数的脚本
            case 100:
                // Skipped while the web view is missing; msg.obj must be a String, otherwise the
                // cast throws.
                if (webView != null) {
                    JSHookAop.loadUrl(webView, (String) msg.obj);
                    webView.loadUrl((String) msg.obj);
                }
                break;

            default:
                hasHandled = false;
        }
        if (hasHandled) {
            return hasHandled;
        }
        return super.handleMessage(msg);
    }

    /**
     * Reloads currentUrl through the activity's handler after 2000 ms, and does nothing when the
     * fragment has no activity.
     */
    public void reloadLater(String url) {
        if(getActivity()==null){
            return;
        }
        ((BaseActivity) getActivity()).getHandler().postDelayed(() -> {

            loadUrlInWebView(currentUrl);

        },2000);
    }

    /**
     * Returning true stops the web view from loading url itself. Checks run in this order: router,
     * history marker, hit-test type, then launch hints in the URL.
     */
    @Override
    public boolean shouldOverrideUrlLoading(ProgressWebView progressView, String url) {
        if (routeUrl((this.webView == null) || (!StringUtil.isEmptyNull(this.webView.getTitle()))
                && (!TextUtils.equals("about:blank", this.webView.getTitle()))
                && (!((this.webView.getOriginalUrl().indexOf("//") > 0) && (this.webView.getTitle()).equals(this.webView.getOriginalUrl().substring(this.webView.getOriginalUrl().indexOf("//") + 2)))), url)) {
            finishIfBlankPage();
            return true;
        }
        MetaWebView metaWebView = progressView.getWebView();
        if (metaWebView == null) {
            return false;
        }

        // "clearhistory=1" anywhere in the URL marks the web view for a history clear.
        if (url.contains("clearhistory=1")) {
            metaWebView.markClearHistory();
        }

        // getHitTestResult can throw; then, as with a null result, the web view loads the URL
        // itself.
        WebView.HitTestResult result = null;
        try {
            result = metaWebView.getHitTestResult();
        } catch (Throwable e) {

        }

        if (result == null) {
            return false;
        }

        int type = result.getType();

        // Only navigations from links, images or unknown targets are examined further; any other
        // hit type, such as an editable text field, lets the web view load normally.
        if ((type == WebView.HitTestResult.SRC_ANCHOR_TYPE)
                || (type == WebView.HitTestResult.UNKNOWN_TYPE)
                || (type == WebView.HitTestResult.IMAGE_TYPE)
                || (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
        } else {
            return false;
        }

        String extra = url;
        // An empty url falls back to the hit-test target.
        if (TextUtils.isEmpty(url)) {
            extra = metaWebView.getHitTestResult().getExtra();
        }
        if (TextUtils.isEmpty(extra)) {
            return false;
        }
        // Redirects always stay in this page.
        if (metaWebView.isRedirecting()) {
            return false;
        }
        boolean tabBookShelf = extra.contains("tab=gobackbookshelf");

        // Disables the web view's own back handling, which onBackPress reads through isCanGoBack.
        if (extra.contains("tab=gobacktopretab")) {
            metaWebView.setIsCanGoBack(false);
        }

        // A link to the page already shown is loaded explicitly and the default load is cancelled.
        if (extra.equals(metaWebView.getUrl())) {
            JSHookAop.loadUrl(metaWebView, url);
            metaWebView.loadUrl(url);
            return true;
        } else if (extra.contains("launch=inpage") || tabBookShelf) {
            if (tabBookShelf) {
                metaWebView.clearHistory();
            }
            metaWebView.prepareLoad();

            return false;

        } else if (extra.contains("launch=newpage")) {
            // For example, "x.html?launch=newpage" opens a new WebPageFragment holding this page's
            // title. carryTitle is not set there, so the new page's own title replaces it once
            // reported.
            startFragment(newInstance(extra, title));
            return true;

        } else if (metaWebView.isInitialLoad()) {
            //在本页加载
            metaWebView.prepareLoad();

            return false;
        } else if (metaWebView.shouldOpenNewPage() && canAddLayer()) {
            //如果允许加层,则使用加层的方式打开新页面,否则加载到本页面
            startFragment(WebPageFragment
                    .newInstance(extra, title));
            return true;
        }
        metaWebView.prepareLoad();

        return false;
    }

    public boolean canAddLayer() {
        return getCustomFragmentManager().isEnableAddLayer();
    }

    /**
     * The router's return value decides whether the navigation is consumed; hasPageContent is
     * passed along with the URL.
     */
    public boolean routeUrl(boolean hasPageContent, String url) {
        return Router.startActivityOrFragment(hasPageContent, getActivity(), url, null, false);
    }

    @Override
    public void startFragment(BaseFragment<?> fragment) {
        getCustomFragmentManager().startFragment(fragment);
        finishIfBlankPage();
    }

    /**
     * A page counts as blank when its title is empty, about:blank, or equal to the original URL
     * without its scheme. In that case WebPageStatus is disabled and the back handling runs after
     * 300 ms.
     */
    public void finishIfBlankPage() {
        if (webView != null) {
            String title = webView.getTitle();
            if (StringUtil.isEmptyNull(title)
                    || (TextUtils.equals("about:blank", title))
                    || ((webView.getOriginalUrl().indexOf("//") > 0) && title
                    .equals(webView.getOriginalUrl().substring(webView.getOriginalUrl().indexOf("//") + 2)))
            ) {
                WebPageStatus.setEnabled(false);
                APP.getMainHandler().postDelayed(() -> {
                    if (!onBackPress()) {
                        finishWithoutAnimation();
                    }

                }, 300);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (webView != null) {
            webView.handleRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Always reports the press as consumed. The controller may intercept it; otherwise the web
     * view goes back, and the fragment finishes when going back is disabled or fails.
     */
    @Override
    public boolean onBackPress() {
        if (!isHelperBackHandled()) {
            if (!webView.isCanGoBack() || !progressWebView.goBack()) {
                finish();
            }
        }
        return true;
    }

    /**
     * Casts mHelper to WebPageController, the type returned by onCreateHandlerMessager.
     */
    public boolean isHelperBackHandled() {
        return ((WebPageController) mHelper).shouldInterceptBack();
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (webView != null) {
            webView.handleActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (APP.configChangeEnabled) {
            ((WebPageController) mHelper).applyConfiguration(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createTime = DateUtil.getFixedTimeStamp();
        createElapsedTime = SystemClock.elapsedRealtime();
    }

    @Override
    public int getInputMode() {
        return 16;
    }

    @Override
    public boolean hasWebView() {
        return true;
    }

    /**
     * Runs before onCreateView, so loadDataOnVisible is known when the first load is decided.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            loadDataOnVisible = bundle.getBoolean("loadDataOnVisible", false);
            isStopHome = bundle.getBoolean("isStopHome", false);
        }
    }

    @Override
    public HandlerController onCreateHandlerMessager() {
        // Receives the current webView field, which stays null until onCreateView assigns it.
        return new WebPageController<>(getActivity(), webView, this, this);
    }

    public final void handleFragmentResult(int requestCode, Intent data) {
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        handleFragmentResult(resultCode, data);
        super.onFragmentResult(requestCode, resultCode, data);
    }

    private void showShareDialog() {
        JSONObject jsonObject = new JSONObject();
        // Falls back to the page title when no share title is known.
        jsonObject.put("title_txt", (TextUtils.isEmpty(shareTitle)) ? title : shareTitle);
        jsonObject.put("share_detail", shareDetail);
        jsonObject.put("share_img", shareImage);
        jsonObject.put("url", shareUrl);
        ShareOrMoreDialog dialog = new ShareOrMoreDialog(getContext(), jsonObject);
        dialog.setOnThemeListener(new DefaultThemeColorUtil(getContext().getResources()));
        dialog.showShare(ShareOrMoreDialog.SHARE_WX_FRIEND, ShareOrMoreDialog.SHARE_WX_MOMENTS);
        dialog.show();
    }


    /**
     * 链接非空时显示导航图标并加载该链接
     *
     * @param urlStr url字符串
     */
    public void loadIfNotEmpty(String urlStr) {
        // urlLoaded is set only after a non-empty url, so an empty url leaves onResume free to try
        // again.
        if (!TextUtils.isEmpty(urlStr)) {
            showNavigationIcon();
            loadUrl(urlStr);
            urlLoaded = true;
        }
    }

    /**
     * Unlike loadUrlInWebView and reloadUrl, this sets loadingUrl, so the next type 0 or 3 result
     * in WebListener clears history; it also records currentUrl for reloadLater.
     */
    public void loadUrl(String url) {
        currentUrl = url;
        loadingUrl = true;
        webView.prepareLoad();
        JSHookAop.loadUrl(webView, url);
        webView.loadUrl(url);

    }

    /**
     * Null-safe load that updates currentUrl but touches neither loadingUrl nor prepareLoad.
     */
    private void loadUrlInWebView(String url) {
        currentUrl = url;
        MetaWebView webview = webView;
        if (webview != null) {
            JSHookAop.loadUrl(webview, url);
            webview.loadUrl(url);
        }
    }

    /**
     * 显示标题栏的导航图标
     */
    public void showNavigationIcon() {
        // Skipped without a title bar or while the cover view is showing; setVisible(true, true)
        // also restarts the drawable's animation if it has one.
        if (showTitle && getCustomFragmentManager() != null) {
            if (!getCustomFragmentManager().isCoverViewShow()) {
                if (titleBar.getNavigationIcon() != null) {
                    titleBar.getNavigationIcon().setVisible(true, true);
                }
            }
        }
    }

    @Override
    public boolean canRecyle() {
        return false;
    }

    @Override
    public String getKey() {
        return url;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores true regardless of the current value, and onCreateView reads it back on
        // recreation.
        outState.putBoolean("isload", true);
    }

    /**
     * webview的容器子View多于两个时刷新页面
     */
    public void reloadIfAttached() {
        // A web view with no parent is skipped; the parent is assumed to be a ViewGroup.
        ViewParent parent = webView.getParent();
        if (parent != null && ((ViewGroup) parent).getChildCount() > 2) {
            webView.reload();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // With isStopHome, every pause reloads the start url.
        if (isStopHome) {
            reloadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // A pending call takes priority over loadDataOnVisible and is consumed once. For example,
        // a pendingJsFunction of "refresh" loads "javascript:refresh()".
        if (pendingJsCall) {
            pendingJsCall = false;

            if (!TextUtils.isEmpty(pendingJsFunction)) {
                String script = "javascript:" + pendingJsFunction + "()";
                JSHookAop.loadUrl(webView, script);
                webView.loadUrl(script);
            } else {
                loadIfNotEmpty(url);
            }
        } else if (loadDataOnVisible) {
            reloadIfAttached();
            if (!urlLoaded) {
                loadIfNotEmpty(url);
            }
        }

    }

    /**
     * 延迟20毫秒后显示覆盖层
     *
     */
    public final void delayCoverShow() {
        pageView.postDelayed(() -> {

            if (pageView != null) {
                pageView.showCoverView();


            }

        }, 20);
    }

    /**
     * The superclass is destroyed first with its exceptions ignored. Then the progress view is
     * released, and the web view is removed from its parent before being destroyed, with any error
     * logged rather than rethrown.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
        }
        if (progressWebView != null) {
            progressWebView.release();
        }
        try {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        } catch (Throwable e) {
            Logger.e(e);
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
        releaseResources();
    }

    /**
     * Loads url, or the start url when url is empty, without setting loadingUrl. If a handler
     * exists, message 1 is cancelled and message 2 is sent.
     */
    public void reloadUrl(String url) {
        String originUrl = url;
        if (TextUtils.isEmpty(originUrl)) {
            originUrl = this.url;
        }
        JSHookAop.loadUrl(webView, originUrl);
        webView.loadUrl(originUrl);
        if (handler != null) {
            handler.removeMessages(1);
            handler.sendEmptyMessage(2);
        }

    }

    public final void releaseResources() {
    }

    /**
     * Creates the fragment through APP.newFragment with the given arguments.
     */
    public static WebPageFragment createFromBundle(Bundle bundle) {
        return APP.newFragment(bundle);
    }

    /**
     * Only url and title_txt are set, so the other options take their defaults in onCreateView:
     * title shown, pull disabled, load immediate.
     */
    public static WebPageFragment newInstance(String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title_txt", title);
        return createFromBundle(bundle);
    }


}
