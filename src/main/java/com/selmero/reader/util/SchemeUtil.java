/*
 * Recognises links of this app's own scheme and routes them by their path to a handler per action;
 * the main-tab handler turns tabindex or tabkey into a tab index and posts it to the current page.
 * Other helpers ask the package manager whether another package has a page for this scheme, or
 * read an integer from a package's manifest meta-data.
 */
package com.selmero.reader.util;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Message;
import android.text.TextUtils;

import com.selmero.reader.app.APP;

import java.util.List;

public class SchemeUtil {


    public static final String SCHEME_QUERY_PARMETER_TAB_KEY = "tabkey";
    public static final String SCHEME_QUERY_PARMETER_CLOSEBACK = "closeback";
    public static final String SCHEME_QUERY_PARMETER_PROGRAMID = "programId";
    public static final String SCHEME_QUERY_PARMETER_KEYWORDS = "keywords";
    public static final String SCHEME_QUERY_PARMETER_CHAPTERID = "chapterId";
    public static final String SCHEME_QUERY_PARMETER_VOICE_TYPE = "voicetype";

    private static final String SCHEME_PATH_OPENURL = "/openurl";

    private static final String SCHEME_PATH_SEARCH = "/search";
    private static final String SCHEME_PATH_MAINTAB = "/maintab";
    private static final String SCHEME_PATH_READBOOK = "/readbook";

    private static final String SCHEME_QUERY_PARMETER_TYPE = "type";
    private static final String SCHEME_PATH_SHOWVOICE = "/voiceplay";//播放听书
    private static final String SCHEME_PATH_SHOWDETAIL = "/showdetail";//详情
    private static final String SCHEME_QUERY_PARMETER_FROM = "from";
    private static final String SCHEME_PATH_DOWNLOADBOOK = "/downloadbook";
    private static final String SCHEME_QUERY_PARMETER_PAGE_ID = "pageid";
    private static final String SCHEME_QUERY_PARMETER_PVER = "pver";
    private static final String SCHEME_QUERY_PARMETER_TRACE_ID = "traceid";

    public static final String SCHEME_QUERY_PARMETER_TAB_INDEX = "tabindex";//0货架 1书城
    public static final String SCHEME_QUERY_PARMETER_URL = "url";
    public static final String SCHEME_QUERY_PARMETER_BOOKID = "bookid";
    public static final String SCHEME_QUERY_PARMETER_BACKFROM = "backfrom";//是否从第三方返回
    public static final String SCHEME_QUERY_PARMETER_CHANNEL_KEY = "channelkey";//渠道key

    /**
     * Schemes accepted as this app's; isMatchScheme checks every entry, while isSupportScheme uses
     * only the first.
     */
    public static final String[] SCHEME = new String[]{
            "MetaReader"//小说商城
    };

    private static String getSchemeVersion() {
        return "";
    }

    /**
     * 是否为阅读或听书的 scheme
     */
    public static boolean isReadBookScheme(Uri uri) {
        // True only for a non-null URI of an accepted scheme whose path is exactly /readbook or
        // /voiceplay; a null URI, an empty or foreign scheme, or an empty path all give false.
        if (uri != null) {
            String mScheme = uri.getScheme();
            if (!TextUtils.isEmpty(mScheme) && isMatchScheme(mScheme)) {
                String path = uri.getPath();
                if (TextUtils.isEmpty(path)) return false;
                if (path.equals(SchemeUtil.SCHEME_PATH_READBOOK) || path.equals(SchemeUtil.SCHEME_PATH_SHOWVOICE)) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * 是否为支持的 scheme
     */
    public static boolean isMatchScheme(String scheme) {
        // Exact, case-sensitive comparison, so "metareader" does not match.
        if (TextUtils.isEmpty(scheme)) return false;
        for (int i = 0; i < SCHEME.length; i++) {
            if (SCHEME[i].equals(scheme)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 把url参数附加到url上面
     */
    private static String addUrlParam(String traceid, String from, String pageid, String urlPath) {

        // Appends from (under the key appkey), traceid and pageid in that order, skipping empty
        // ones, each joined with '&': "list?a=1" with from "f" and pageid "9" becomes
        // "list?a=1&appkey=f&pageid=9". Values are appended as given, without encoding.
        if (!TextUtils.isEmpty(from)) {
            urlPath += "&appkey=" + from;
        }

        if (!TextUtils.isEmpty(traceid)) {
            urlPath += "&traceid=" + traceid;
        }

        if (!TextUtils.isEmpty(pageid)) {
            urlPath += "&pageid=" + pageid;
        }

        return urlPath;
    }

    public static boolean isSupportScheme(String pkgName) {
        boolean acceptScheme = false;
        // A page of the package opens links of this app's scheme.
        Intent accountIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SCHEME[0] + "://"));
        accountIntent.setPackage(pkgName);
        // The intent is restricted to pkgName, so any resolved activity means that package handles
        // the scheme; with flags 0, activities without the DEFAULT category also count.
        List<ResolveInfo> accountInfos = APP.getContext().getPackageManager().queryIntentActivities(accountIntent, 0);
        if (accountInfos != null && accountInfos.size() > 0) {
            acceptScheme = true;
        }
        return acceptScheme;
    }


    /**
     * Reads an int from the package's application meta-data: -1 when the package is not installed
     * or the key is absent, and Bundle.getInt gives 0 when the key holds a value of another type.
     */
    public static int getAppMetaIntData(String pkgName, String key) {
        int data = -1;
        PackageManager pm = APP.getContext().getPackageManager();
        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            BaseBundle metaBundle = info.metaData;
            if (metaBundle != null && metaBundle.containsKey(key)) {
                data = metaBundle.getInt(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.E("getMetaDataBundle", e.getMessage(), e);
        }
        return data;
    }

    /**
     * Gives 0 for empty or non-numeric input: "12" yields 12, "12a" yields 0.
     */
    private static int getParseChapterId(String chapterId) {
        try {
            if (TextUtils.isEmpty(chapterId)) {
                return 0;
            }
            return Integer.parseInt(chapterId);
        } catch (Throwable t) {
            return 0;
        }
    }

    public static void onJumpScheme(Uri uri) {
        // uri must be non-null here. Paths are matched exactly, so "/maintab/" or any unknown or
        // empty path is ignored.
        String method = uri.getPath();
        if (!TextUtils.isEmpty(method)) {
            if (method.equals(SchemeUtil.SCHEME_PATH_MAINTAB)) {
                //主页tab切换
                onJumpMainTab(uri);
            } else if (method.equals(SchemeUtil.SCHEME_PATH_OPENURL)) {
                //书城地址
                onJumpBookStore(uri);
            } else if (method.equals(SchemeUtil.SCHEME_PATH_SHOWDETAIL)) {
                //展示详情
                onJumpBookDetail(uri);
            } else if (method.equals(SchemeUtil.SCHEME_PATH_DOWNLOADBOOK)) {
                //下载书籍
                onJumpDownloadBook(uri);
            } else if (method.equals(SCHEME_PATH_READBOOK)) {
                //跳转书籍
                onJumpReadBook(uri);
            } else if (method.equals(SCHEME_PATH_SEARCH)) {
                //搜索
                onJumpSearch(uri);
            } else if (method.equals(SCHEME_PATH_SHOWVOICE)) {
                //跳转到听书
                onJumpVoicePlay(uri);
            }
        }

    }


    /**
     * 页面Tab切换
     */
    public static void onJumpMainTab(final Uri uri) {
        try {
            if (uri != null) {
                // tabindex takes priority: when present it alone decides, and a non-numeric value
                // throws, is logged, and nothing is posted even if tabkey is valid. tabkey maps
                // bookshelf to 0 and bookstore to 1; any other value leaves -1.
                String tabIndex = uri.getQueryParameter(SCHEME_QUERY_PARMETER_TAB_INDEX);
                String tabKey = uri.getQueryParameter(SCHEME_QUERY_PARMETER_TAB_KEY);
                int index = -1;
                if (!TextUtils.isEmpty(tabIndex)) {
                    index = Integer.parseInt(tabIndex);
                } else if (!TextUtils.isEmpty(tabKey)) {
                    switch (tabKey) {
                        case "bookshelf":
                            index = 0;
                            break;
                        case "bookstore":
                            index = 1;
                            break;
                        default:
                            break;
                    }
                }

                // -1 is the only case in which no message is posted; the index travels in arg1.
                if (index != -1) {
                    Message msg = Message.obtain();
                    msg.what = 910033;
                    msg.arg1 = index;
                    APP.postToCurrent(msg);
                }
            }
        } catch (Throwable t) {
            Logger.e(t);
        }
    }

    /**
     * 跳转阅读或者听书
     */
    private static void onJumpReadBook(Uri uri) {

    }

    /**
     * 播放语音
     */
    private static void onJumpVoicePlay(Uri uri) {

    }

    private static void onJumpSearch(Uri uri) {
        String bookId = uri.getQueryParameter(SCHEME_QUERY_PARMETER_BOOKID);
    }

    /**
     * 跳转到展示详情
     */
    private static void onJumpBookDetail(Uri uri) {
        String bookId = uri.getQueryParameter(SCHEME_QUERY_PARMETER_BOOKID);
        String traceId = uri.getQueryParameter(SCHEME_QUERY_PARMETER_TRACE_ID);
        String from = uri.getQueryParameter(SCHEME_QUERY_PARMETER_FROM);
        String pageid = uri.getQueryParameter(SCHEME_QUERY_PARMETER_PAGE_ID);
        boolean closeBack = uri.getBooleanQueryParameter(SCHEME_QUERY_PARMETER_CLOSEBACK, false);
        boolean backFrom = uri.getBooleanQueryParameter(SCHEME_QUERY_PARMETER_BACKFROM, false);
        if (TextUtils.isEmpty(bookId)) {
            return;
        }

    }

    /**
     * 跳转到书城
     */
    private static void onJumpBookStore(Uri uri) {
        String url = uri.getQueryParameter(SCHEME_QUERY_PARMETER_URL);
        // getQueryParameter already decodes the value once; Uri.decode decodes it a second time
        // before the extra parameters are appended.
        url = Uri.decode(url);
        String traceId = uri.getQueryParameter(SCHEME_QUERY_PARMETER_TRACE_ID);
        String from = uri.getQueryParameter(SCHEME_QUERY_PARMETER_FROM);
        String pageId = uri.getQueryParameter(SCHEME_QUERY_PARMETER_PAGE_ID);

        String urlPath = addUrlParam(traceId, from, pageId, url);
        boolean closeBack = uri.getBooleanQueryParameter(SCHEME_QUERY_PARMETER_CLOSEBACK, false);
        boolean backFrom = uri.getBooleanQueryParameter(SCHEME_QUERY_PARMETER_BACKFROM, false);

    }

    /**
     * 下载书籍
     */
    private static void onJumpDownloadBook(Uri uri) {
        if (Device.getNetType() == -1) {
            return;
        }
        String bookId = uri.getQueryParameter(SCHEME_QUERY_PARMETER_BOOKID);

        if (TextUtils.isEmpty(bookId)) {
            return;
        }
    }
}
