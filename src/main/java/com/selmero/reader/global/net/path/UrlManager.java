/*
 * Builds the server, log, BI, resource and H5 page addresses. Each base getter picks the test or
 * formal constant through isDevelop() and passes it through withHost, which can swap the scheme
 * and host for the backend_host setting while keeping the path. H5 page addresses are either
 * public static fields that initH5Urls fills from getBaseH5Path(), or are built on each call by
 * getActivityUrl, getReadBook and getShareBook. getBiPath builds the BI page address, and
 * getShareUrl adds the current user's tenant and app ids to a page address.
 */
package com.selmero.reader.global.net.path;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.app.APP;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.data.SmallDataManager;

/**
 * 网络访问的url集成类
 * 根据是否开发环境,返回正式或测试地址
 */
public class UrlManager {
    //正式环境域名
    private final static String FORMAL_BASE_PATH;
    private final static String FORMAL_PATH_BP;
    private static final String FORMAL_PATH_BI;
    private static final String FORMAL_PATH_RES;
    //测试环境域名
    private final static String TEST_BASE_PATH;
    private final static String TEST_PATH_BP;
    private static final String TEST_PATH_BI;
    private static final String TEST_PATH_RES;
    //h5地址
    private static String TEST_PATH_H5;
    /**
     * The two H5 bases are not final, so resetH5BaseUrl can replace whichever one isDevelop()
     * selects.
     */
    private static String FORMAL_PATH_H5;


    static {
        FORMAL_BASE_PATH = "https://api.app.example";
        TEST_BASE_PATH = "https://test.app.example";
        FORMAL_PATH_BP = "https://log.app.example/log";
        TEST_PATH_BP = "https://log.app.example/log";
        FORMAL_PATH_BI = "https://bi.app.example/bi";
        TEST_PATH_BI = "https://bi.app.example/bi";
        FORMAL_PATH_RES = "https://static.app.example/assets/prod";
        TEST_PATH_RES = "https://test.app.example/assets/prod";
        TEST_PATH_H5 = "https://test.app.example/h5";
        FORMAL_PATH_H5 = "https://h5.app.example";
        initH5Urls();
    }

    /**
     * Must follow the H5 assignments above, or these would start with "null". Run again once the
     * privacy agreement is accepted (APP.onPrivacyAgreed), so sdkMode and the backend_host setting
     * reach these addresses.
     */
    public static void initH5Urls() {
        // NEWS_DETAILS and MSG_DETAILS end in an empty itemModels= parameter, so a value can be
        // appended directly.
        NEWS_DETAILS = getBaseH5Path() + "/pages/sub/notice/detail?wx=true&itemModels=";
        MSG_DETAILS = getBaseH5Path() + "/pages/sub/message/detail?wx=true&itemModels=";
        PRIVACY_DETAILS = getBaseH5Path() + "/pages/login/privacyView?wx=true";
        USER_AGREE_DETAILS = getBaseH5Path() + "/pages/login/userAgreeView?wx=true";
        HELP_DETAILS = getBaseH5Path() + "/pages/mine/fdHelp?wx=true";
        REVIEW_DETAILS = getBaseH5Path() + "/pages/mine/appraisals?wx=true";
        APP_DETAILS = getBaseH5Path() + "/h5/pages/mine/intro?wx=true";
        READ_ACTIVITY = getBaseH5Path() + "/pages/activity/list?wx=true";
        APP_OLC = getBaseH5Path() + "/pages/mine/olc?wx=true";
        APP_VIP = getBaseH5Path() + "/pages/ricktext/index?wx=true&scene=110";
    }

    // 构建完整活动地址
    public static String getActivityUrl(String activityRule, String activityBizId) {
        // Maps the rule code to a page path. An unknown code returns "" instead of a URL, and a
        // null rule throws NullPointerException from the String switch. Rule "20" with id "A1"
        // gives the H5 base + "/pages/activity/clock?wx=true&activityId=A1"; the id is appended
        // without encoding.
        String subH5Url;
        switch (activityRule) {
            case "10":
                subH5Url = "/pages/activity/form";
                break;
            // 打卡
            case "20":
                subH5Url = "/pages/activity/clock";
                break;
            case "30":
                subH5Url = "/pages/activity/together";
                break;
            // 闯关
            case "31":
                subH5Url = "/pages/activity/depthTogether";
                break;
            // 多层级闯关
            case "32":
                subH5Url = "/pages/activity/multiDepth";
                break;
            // 团队
            case "40":
                subH5Url = "/pages/activity/team";
                break;
            // 线下
            case "50":
                subH5Url = "/pages/activity/offline";
                break;
            // 知识
            case "60":
                subH5Url = "/pages/activity/know";
                break;
            // 马拉松
            case "70":
                subH5Url = "/pages/activity/marathon";
                break;
            // 职业性格测试
            case "80":
                subH5Url = "/pages/activity/mbti";
                break;
            default:
                subH5Url = "";
                break;
        }
        if (TextUtils.isEmpty(subH5Url)) {
            return "";
        }
        return getBaseH5Path() + subH5Url + "?wx=true&activityId=" + activityBizId;
    }

    /**
     * SmallDataManager 键: 本机后台地址(如 "http://127.0.0.1:18080")。非空时所有域名的协议与主机
     * 换成它,路径保留;为空时用上面写定的域名。
     */
    public static final String BACKEND_HOST = "backend_host";

    private static String withHost(String url) {
        String host = SmallDataManager.getInstance().getString(BACKEND_HOST, "");
        if (TextUtils.isEmpty(host)) {
            return url;
        }
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        int start = url.indexOf("://");
        int pathStart = start < 0 ? -1 : url.indexOf('/', start + 3);
        return pathStart < 0 ? host : host + url.substring(pathStart);
    }

    public static String getBaseBPPath() {
        return withHost(isDevelop() ? TEST_PATH_BP : FORMAL_PATH_BP);
    }

    public static String getBaseBiPath() {
        return withHost(isDevelop() ? TEST_PATH_BI : FORMAL_PATH_BI);
    }

    /**
     * 获取h5地址
     */
    public static String getBaseH5Path() {
        return withHost(isDevelop() ? TEST_PATH_H5 : FORMAL_PATH_H5);
    }

    /**
     * 获取域名
     */
    public static String getBasePath() {
        return withHost(isDevelop() ? TEST_BASE_PATH : FORMAL_BASE_PATH);
    }

    public static String getBaseResPath() {
        return withHost(isDevelop() ? TEST_PATH_RES : FORMAL_PATH_RES);
    }

    // 构造Bi分析接口地址
    public static String getBiPath(long tenantId, String appId) {
        JSONObject json = new JSONObject();
        json.put("tenantId", tenantId);
        json.put("appId", appId);
        // Query value is the Base64 of a JSON object with tenantId and appId, without '=' padding
        // or line breaks.
        return getBaseBiPath() + "/pages/pview?params=" + Base64.encodeToString(json.toJSONString().getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
    }

    // 正式环境还是开发环境
    private static boolean isDevelop() {
        // An sdkMode of 1 selects the test constants; any other value selects the formal ones.
        return APP.sdkMode == 1;
    }

    /**
     * 追加租户与应用参数,并移除wx=true
     */
    public static String getShareUrl(String url) {
        // getCurrentUser() must return a user here. When the URL has a '?', the ids are appended
        // with '&' and the first "wx=true&" is cut. The indexes found in url fit the builder
        // because it starts as a copy and only grows at its end. For example, "B/p?wx=true&bid=9"
        // becomes "B/p?bid=9&tenantId=T&appId=A". A trailing "wx=true" without '&' is kept.
        if (url == null) {
            return null;
        }

        StringBuilder stringBuilder = new StringBuilder(url);
        if (url.contains("?")) {
            stringBuilder.append("&tenantId=").append(UserDataManager.getInstance().getCurrentUser().getTenantId());
            stringBuilder.append("&appId=").append(UserDataManager.getInstance().getCurrentUser().getAppId());
            if (url.contains("wx=true&")) {
                int beginIndex = url.indexOf("wx=true&");
                int endIndex = beginIndex + "wx=true&".length();
                stringBuilder.delete(beginIndex, endIndex);
            }
        } else {
            stringBuilder.append("?tenantId=").append(UserDataManager.getInstance().getCurrentUser().getTenantId());
            stringBuilder.append("&appId=").append(UserDataManager.getInstance().getCurrentUser().getAppId());
        }

        return stringBuilder.toString();
    }

    /**
     * 拼装url接口
     */
    public static String getReadBook(String bookBizId, String chapterBizId) {
        // bookBizId "B1" with no chapter gives the H5 base + "/pages/book/read?bid=B1&wx=true";
        // chapter "C2" inserts "&chapterId=C2" before "&wx=true".
        StringBuilder stringBuilder = new StringBuilder(getBaseH5Path());
        stringBuilder.append("/pages/book/read?");
        stringBuilder.append("bid=");
        stringBuilder.append(bookBizId);
        if (!TextUtils.isEmpty(chapterBizId)) {
            stringBuilder.append("&chapterId=");
            stringBuilder.append(chapterBizId);
        }
        stringBuilder.append("&wx=true");
        return stringBuilder.toString();
    }

    /**
     * 书籍分享地址
     */
    public static String getShareBook(String bookBizId, String bookType) {
        // Only the exact, case-sensitive "mp3" picks the audio page; any other type, null
        // included, gets the detail page. Both URLs contain '?' and no "wx=true&", so getShareUrl
        // only appends the ids, as in ".../pages/book/detail?bid=B1&tenantId=T&appId=A".
        if ("mp3".equals(bookType)) {
            return getShareUrl(getBaseH5Path() + "/pages/book/audio?bid=" + bookBizId);
        }

        return getShareUrl(getBaseH5Path() + "/pages/book/detail?bid=" + bookBizId);
    }


    /**
     * 公告详情地址
     */
    public static String NEWS_DETAILS;
    /**
     * 消息详情地址
     */
    public static String MSG_DETAILS;
    /**
     * 隐私项链接
     */
    public static String PRIVACY_DETAILS;
    /**
     * 用户协议
     */
    public static String USER_AGREE_DETAILS;
    /**
     * 帮助与反馈
     */
    public static String HELP_DETAILS;
    /**
     * 软件评价
     */
    public static String REVIEW_DETAILS;
    public static String APP_DETAILS;
    /**
     * 阅读活动
     */
    public static String READ_ACTIVITY;
    public static String APP_OLC;
    /**
     * VIP会员链接地址
     */
    public static String APP_VIP;

    public static String getWebHomeUrl() {
        String testUrl = "https://virtual-human.example/ivh_sdk/api_h5/demo/index.html?autoMarquee=1&virtualmanProjectId=YOUR_PROJECT_ID&sign=YOUR_SIGN&isShowSubtitle=1&subtitleOrigins=1,2,4";
        if (!TextUtils.isEmpty(testUrl)) {
            return "https://virtual-human.example/ivh_sdk/api_h5/demo/index.html?autoMarquee=1&virtualmanProjectId=YOUR_PROJECT_ID&sign=YOUR_SIGN&isShowSubtitle=1&subtitleOrigins=1,2,4";

        }
        String url = getBaseH5Path() + "/pages/pc/index?";
        if (isDevelop()) {
            url = getBaseH5Path() + "/h5/pages/pc/index?";
        }
        url = url + "tenantId=101001&appId=YOUR_APP_ID";
        return url;
    }

    /**
     * Changes only the base for the current mode. withHost still applies to it, and the static
     * page fields keep the old base until initH5Urls() runs again.
     */
    public static void resetH5BaseUrl(String h5BaseUrl) {
        if (isDevelop()) {
            TEST_PATH_H5 = h5BaseUrl;
        } else {
            FORMAL_PATH_H5 = h5BaseUrl;
        }
    }
}
