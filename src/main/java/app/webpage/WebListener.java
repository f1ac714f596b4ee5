/*
 * Reacts to callbacks from the web view on behalf of a WebPageFragment and writes each outcome
 * straight into that fragment's public fields. A type 4 result carries a page title. That title
 * may replace the fragment's title, and it then triggers a script call whose JSON reply fills the
 * fragment's share fields. Types 0 and 3 set pageLoaded to false or true. When a URL load started
 * by the fragment's loadUrl is still pending, they also clear the web view's history once. All
 * other types are ignored.
 */
package app.webpage;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.Util;
import com.selmero.reader.web.view.MetaWebView;

import web.jsbridge.ResultCallback;

/**
 * Keeps no state of its own; it reads the fragment's webView and titleBar fields, which the
 * fragment assigns in its onCreateView.
 */
public class WebListener implements ResultCallback {
    private final WebPageFragment fragment;

    public WebListener(WebPageFragment webPageFragment) {
        this.fragment = webPageFragment;
    }

    @Override
    public void onResult(MetaWebView metaWebView, int type, Object obj) {
        if (type != 0) {
            if (type != 3) {
                if (type == 4) {
                    // The page title replaces the fragment's title only when no title came with
                    // the arguments (carryTitle false) and a title bar exists (showTitle true). An
                    // empty title or "." keeps the previous title but still re-applies it to the
                    // bar.
                    if (!fragment.carryTitle && fragment.showTitle) {
                        String title = (String) obj;
                        if (!TextUtils.isEmpty(title) && !title.equals(".")) {
                            fragment.title = title;
                        }
                        fragment.titleBar.setTitle(fragment.title);
                        fragment.titleBar.requestLayout();
                    }
                    // For any String title other than ".", asks the page for its share parameters;
                    // the reply arrives later in the callback, so the share fields are set
                    // asynchronously.
                    if ((obj instanceof String) && !obj.equals(".")) {
                        fragment.webView.evaluateJavascript("javascript:getCurrentPageParams()", pageParams -> {
                            Logger.I("测试获取web页面数据", pageParams);
                            // A null reply or the literal text "null" means the page returned
                            // nothing usable, so sharing is hidden.
                            if (pageParams == null || Util.equals(pageParams, "null")) {
                                fragment.showShare = false;
                            } else {
                                // A parse failure, or a reply without a "share" object (the lookup
                                // then yields null and the next line throws), lands in the catch
                                // and hides sharing.
                                try {
                                    JSONObject share = JSON.parseObject(pageParams).getJSONObject("share");
                                    fragment.shareUrl = share.getString("url");
                                    fragment.shareTitle = share.getString("shareTitle");
                                    fragment.shareDetail = share.getString("desc");
                                    fragment.shareImage = share.getString("imgUrl");
                                    fragment.showShare = true;
                                } catch (Exception unused) {
                                    fragment.showShare = false;
                                }
                            }
                            // Runs after every reply, so the icon follows showShare in the false
                            // cases as well.
                            fragment.updateShareIcon();

                        });


                    }
                }
            } else {
                // loadingUrl is set by the fragment's loadUrl; clearing it here limits the history
                // wipe to one per such load.
                this.fragment.pageLoaded = true;
                if (this.fragment.loadingUrl) {
                    this.fragment.loadingUrl = false;
                    try {
                        // Errors from clearHistory are swallowed so this callback never throws
                        // back into the web view.
                        fragment.webView.clearHistory();
                    } catch (Throwable unused) {
                    }
                }
            }
        } else {
            // Same flag handling as type 3, but marks the page as not loaded.
            this.fragment.pageLoaded = false;
            if (this.fragment.loadingUrl) {
                this.fragment.loadingUrl = false;
                try {
                    fragment.webView.clearHistory();
                } catch (Throwable unused) {
                }
            }
        }
    }
}
