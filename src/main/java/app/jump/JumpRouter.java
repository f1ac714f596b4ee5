/*
 * Routes the app's navigation requests. It opens books by format, audio and web book pages,
 * detail, login and settings screens, and it handles numbered jump types that each lead to a page,
 * a service, a network call or an image crop. Book opening follows one pipeline: an OpenReadInfo
 * is built, access is checked by callbacks through fetchPurchaseInfo, verifyBookPurchase and
 * verifyBookResource, and ReadActivity is then started from the top activity of ActivityStack.
 * Path-style routes go to navigateTab, which either switches a main tab or hands the path to
 * openRoute to find a plugin or main page. Shelf flows report the outcome to an
 * OnActionClickListener as 0 for success or 1 for failure; other flows only show toasts.
 */
package app.jump;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;

import app.update.DeviceTier;
import app.update.PluginInfo;
import app.update.PluginRegistry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.yalantis.ucrop.UCrop;
import com.selmero.reader.app.APP;
import com.selmero.reader.app.ActivityStack;
import com.selmero.reader.app.AppLifecycleManager;
import com.selmero.reader.app.MetaApplication;
import com.selmero.reader.app.PathHelper;
import com.selmero.reader.app.SdkInitializer;
import com.selmero.reader.callback.OnActionClickListener;
import com.selmero.reader.common.R;
import com.selmero.reader.dao.AccountPermissionManager;
import com.selmero.reader.dao.InnerDataManager;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.BookRes;
import com.selmero.reader.dao.bean.ShelfBook;
import com.selmero.reader.fetcher.Config;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.interfaces.IReaderVerificationListener;
import com.selmero.reader.main.PhotoActivity;
import com.selmero.reader.main.ReadActivity;
import com.selmero.reader.main.update.PUManager;
import com.selmero.reader.model.bean.BookPurchasedInfo;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.OpenReadInfo;
import com.selmero.reader.model.bean.TextPosition;
import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.router.Router;
import com.selmero.reader.service.PlayerService;
import com.selmero.reader.service.ShellService;
import com.selmero.reader.ui.fragment.common.CommonListFragment;
import com.selmero.reader.ui.fragment.common.presenter.CommonListPresenter;
import com.selmero.reader.util.ArrayUtil;
import com.selmero.reader.util.BorrowingManager;
import com.selmero.reader.util.CacheUtil;
import com.selmero.reader.util.Device;
import com.selmero.reader.util.FileUtil;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.Util;

import app.maintab.MainTabs;
import ui.print.ImageCropper;

import download.DownloadManager;

import java.io.File;
import java.util.Map;
import java.util.Set;

/**
 * The only instance state is the application context. Activity stack, user data, router and URL
 * bases are read from global singletons at each call, so a caller must make sure an activity is on
 * the stack before calling methods that start pages.
 */
public class JumpRouter {
    /**
     * Used to build Intents and to start services. Activities are started from the stack's top
     * activity, not from this context.
     */
    public final Context context = MetaApplication.getInstance();

    /**
     * Picks an opener from the book's type string. The four web-hosted types open an H5 page and
     * never notify the listener, and neither does mp3. Unknown types show a toast and report 1.
     */
    public void openShelfBook(ShelfBook book, OnActionClickListener listener) {
        String type = book.getBookType();
        // A null book type throws NullPointerException here, because a switch on a String
        // dereferences it.
        switch (type) {
            case "outer-qq":
            case "inner-html":
            case "outer-lrts":
            case "outer-sklib":
                this.openH5Book(book.getBookId());
                break;
            case "html":
                // Html books skip the purchase and resource checks. The listener gets 0 when the
                // reader started and 1 when the device gate in startReaderForResult refused it.
                boolean res = this.startReaderForResult(book.toOpenReaderInfo(), false);
                if (listener != null) {
                    listener.onActionClick(res ? 0 : 1, (View) book.getTag(), null);
                }
                break;
            case "pdf":
                this.openPdf(book, false, listener);
                break;
            case "mp3":
                // The chain id is passed as null, so the audio page opened through jump type 107
                // receives a null "chainId" extra.
                this.openMp3(book.getBookId(), book.getBookName(), book.getBookType(), book.getBookVersion(), book.getBookSource(), null);
                break;
            case "epub":
                this.openEpub(book, false, listener);
                break;
            default:
                PluginRely.showToast("已下架");
                if (listener != null) {
                    listener.onActionClick(1, (View) book.getTag(), null);
                }
        }
    }

    /**
     * Chooses the access check by book source. Sources 1 and 2 need only the resource check,
     * source 3 opens at once, and every other source needs a purchase check followed by the
     * resource check. Each branch ends by reporting 0 or 1 to the listener when one is given.
     */
    public final void openEpub(ShelfBook book, boolean needResult, OnActionClickListener listener) {
        OpenReadInfo info = book.toOpenReaderInfo();
        switch (book.getBookSource()) {
            case 1:
            case 2:
                if (!APP.isReadable(book.getBookId())) {
                    // Null purchase info is passed in, so on success the callback's msg is that
                    // null. On failure msg is a String, which is why only the failure branch casts
                    // it.
                    this.verifyBookResource(book.getBookId(), book.getBookVersion(), null, (res, msg) -> {
                        if (!res) {
                            PluginRely.showToast((String) msg);
                            if (listener != null) {
                                listener.onActionClick(1, (View) book.getTag(), null);
                            }
                        } else {
                            boolean r = this.startReaderForResult(info, needResult);
                            if (listener != null) {
                                listener.onActionClick(r ? 0 : 1, (View) book.getTag(), null);
                            }
                        }
                    });
                } else {
                    boolean r = this.startReaderForResult(info, needResult);
                    if (listener != null) {
                        listener.onActionClick(r ? 0 : 1, (View) book.getTag(), null);
                    }
                }
                break;
            case 3:
                boolean r = this.startReaderForResult(info, needResult);
                if (listener != null) {
                    listener.onActionClick(r ? 0 : 1, (View) book.getTag(), null);
                }
                break;
            default:
                // verifyBookPurchase runs fetchPurchaseInfo first and then verifyBookResource with
                // the fetched data. On success msg is therefore the BookPurchasedInfo, which the
                // cast below relies on.
                this.verifyBookPurchase(book.getBookId(), book.getBookVersion(), (res, msg) -> {
                    if (!res) {
                        PluginRely.showToast((String) msg);
                        if (listener != null) {
                            listener.onActionClick(1, (View) book.getTag(), null);
                        }
                    } else {
                        // The purchase data must be attached before startReaderForResult puts info
                        // into the Intent, so that ReadActivity sees it under "OPEN_INFO".
                        info.addPurchasedInfo((BookPurchasedInfo) msg);
                        boolean started = this.startReaderForResult(info, needResult);
                        if (listener != null) {
                            listener.onActionClick(started ? 0 : 1, (View) book.getTag(), null);
                        }
                    }
                });
        }

    }

    /**
     * The target URL is read back from the bundle that makeLoginBundle filled in, so the two stay
     * in step. Request code 1 goes to the current activity.
     */
    public void openLoginPage(int type) {
        Bundle bundle = this.makeLoginBundle(type);
        Router.startActivityOrFragmentForResult(APP.getCurrentActivity(), bundle.getString("url"), bundle, 1);
    }

    /**
     * PDFs always go through fetchPurchaseInfo, with no check by source and no resource check. For
     * users who are not paying readers, or who are VIP, that call answers synchronously with
     * default purchase info, so the reader opens before this method returns.
     */
    public final void openPdf(ShelfBook book, boolean needResult, OnActionClickListener listener) {
        OpenReadInfo info = book.toOpenReaderInfo();
        // Both callbacks report to the listener, 1 on a fetch error and 0 or 1 after the reader
        // start attempt, so a caller waiting on the listener always gets an answer once the fetch
        // finishes.
        this.fetchPurchaseInfo(book.getBookId(), new Fetcher.OnFetchFinishListener<BookPurchasedInfo>() {
            public void showError(int code, String msg) {
                PluginRely.showToast(msg);
                if (listener != null) {
                    listener.onActionClick(1, (View) book.getTag(), null);
                }
            }

            public void showView(BookPurchasedInfo data, boolean isLoading) {
                info.addPurchasedInfo(data);
                boolean r = JumpRouter.this.startReaderForResult(info, needResult);
                if (listener != null) {
                    listener.onActionClick(r ? 0 : 1, (View) book.getTag(), null);
                }
            }
        });
    }

    /**
     * Audio books never open ReadActivity. Once the checks pass, sendBookResult hands the book to
     * jump type 107. Sources 1 and 2 only need the resource check, while every other source
     * (including 3 and 0) needs the purchase check first. Failures show a toast and nothing else.
     */
    public final void openMp3(String bookId, String bookName, String bookType, String bookVersion, int bookSource, String chainId) {
        switch (bookSource) {
            case 1:
            case 2:
                if (!APP.isReadable(bookId)) {
                    // The success value of the callback is ignored here; only the boolean decides
                    // whether the audio page opens.
                    this.verifyBookResource(bookId, bookVersion, null, (res, msg) -> {
                        if (!res) {
                            PluginRely.showToast((String) msg);
                        } else {
                            this.sendBookResult(bookId, bookName, bookType, bookVersion, bookSource, chainId);
                        }

                    });
                } else {
                    this.sendBookResult(bookId, bookName, bookType, bookVersion, bookSource, chainId);
                }

                // Returning ends the method just as a break would, because nothing follows the
                // switch.
                return;
            default:
                this.verifyBookPurchase(bookId, bookVersion, (res, msg) -> {
                    if (!res) {
                        PluginRely.showToast((String) msg);
                    } else {
                        this.sendBookResult(bookId, bookName, bookType, bookVersion, bookSource, chainId);
                    }

                });
        }

    }

    /**
     * Opens the hosted web reader in a new activity with the title bar hidden and the scale
     * animations. The book id is joined into the query string as given, without URL encoding.
     */
    public final void openH5Book(String bookId) {
        Bundle bundle = new Bundle();
        String url = UrlManager.getBaseH5Path() + "/pages/book/otherread?bid=" + bookId + "&toHome=0&wx=true";
        bundle.putBoolean("isShowTitle", false);
        bundle.putBoolean("carryTitle", false);
        bundle.putBoolean("newActivity", true);
        bundle.putInt("OutAni", R.anim.scale_out);
        bundle.putInt("InAni", R.anim.scale_in);
        Router.startActivityOrFragment(APP.getCurrentActivity(), url, bundle);
    }

    /**
     * Only a paying reader without VIP triggers a network request. Everyone else gets
     * BookPurchasedInfo(false, "0") delivered synchronously through showView before this method
     * returns. The request always bypasses the cache (NET_ONLY) and sends bookId as its only
     * parameter.
     */
    public final void fetchPurchaseInfo(String bookId, Fetcher.OnFetchFinishListener<BookPurchasedInfo> listener) {
        if (UserDataManager.getInstance().isPayReader() && !UserDataManager.getInstance().isVip()) {
            (new Fetcher.Build()).setParams("bookId", bookId).setCacheType(CacheMode.NET_ONLY).setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<BookPurchasedInfo>>() {
                public void showError(int code, String msg) {
                    listener.showError(code, msg);
                }

                public void showView(NetInfo<BookPurchasedInfo> data, boolean isLoading) {
                    // Only the inner data of the NetInfo wrapper is passed on, and isLoading is
                    // always forwarded as false no matter what the fetcher reported.
                    listener.showView(data.getData(), false);
                }
            }).build(new Function<String, NetInfo<BookPurchasedInfo>>() {
                public NetInfo<BookPurchasedInfo> apply(String json) {
                    // The raw JSON is turned into the generic NetInfo wrapper through a
                    // TypeReference, so the type argument survives erasure during parsing.
                    return JSON.parseObject(json, new TypeReference<NetInfo<BookPurchasedInfo>>() {
                    });
                }
            }).fetch(UrlManager.getBasePath() + "/api/front/book/purchased");
        } else {
            listener.showView(new BookPurchasedInfo(false, "0"), false);
        }

    }

    /**
     * Has the same gate and Intent as startReaderForResult but returns nothing. Outside iReader
     * mode it always uses the push-from-bottom animations. openReaderByType uses this path.
     */
    public final void launchReader(OpenReadInfo info) {
        // Reading is refused only on devices that are not big-screen and whose tier level is above
        // 2. For example, level 3 on a phone is refused, while level 3 on a big screen, or level 2
        // anywhere, is allowed.
        if (!PluginRely.isBigScreen() && DeviceTier.getLevel() > 2) {
            PluginRely.showToast("当前设备不支持阅读！");
        } else {
            Intent intent = new Intent(this.context, ReadActivity.class);
            intent.putExtra("OPEN_INFO", info);
            if (!PluginRely.isIReader()) {
                intent.putExtra("OutAni", R.anim.push_bottom_out);
            } else {
                intent.putExtra("isShowInAni", false);
                intent.putExtra("isShowOutAni", false);
            }

            // The activity is started from the top activity instead of the application context, so
            // no FLAG_ACTIVITY_NEW_TASK is needed. The following overridePendingTransition must
            // target that same activity to take effect.
            ActivityStack.getInstance().getTopActivity().startActivity(intent);
            if (!PluginRely.isIReader()) {
                Util.overridePendingTransition(ActivityStack.getInstance().getTopActivity(), R.anim.push_bottom_in, 0);
            }

            // The cache is cleared only after a launch was attempted; the refused branch leaves it
            // as it is.
            CacheUtil.clearCache();
        }
    }

    /**
     * Returns false only when the device gate refuses, and true after startActivity. Callers turn
     * this into listener codes 0 or 1. needResult only decides whether the scale-in enter
     * transition is applied; the activity is always started with plain startActivity.
     */
    public final boolean startReaderForResult(OpenReadInfo info, boolean needResult) {
        if (!PluginRely.isBigScreen() && DeviceTier.getLevel() > 2) {
            PluginRely.showToast("当前设备不支持阅读！");
            return false;
        } else {
            Intent intent = new Intent(this.context, ReadActivity.class);
            intent.putExtra("OPEN_INFO", info);
            if (!PluginRely.isIReader()) {
                intent.putExtra("OutAni", R.anim.scale_out);
            } else {
                intent.putExtra("isShowInAni", false);
                intent.putExtra("isShowOutAni", false);
            }

            ActivityStack.getInstance().getTopActivity().startActivity(intent);
            if (needResult && !PluginRely.isIReader()) {
                Util.overridePendingTransition(ActivityStack.getInstance().getTopActivity(), R.anim.scale_in, 0);
            }

            CacheUtil.clearCache();
            return true;
        }
    }

    /**
     * Wraps the book identity in a fresh Intent and dispatches it as jump type 107, which opens
     * AudioBookFragment in a new activity with these extras as its arguments.
     */
    public final void sendBookResult(String bookId, String bookName, String bookType, String bookVersion, int bookSource, String chainId) {
        Intent intent = new Intent();
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookName", bookName);
        intent.putExtra("bookVersion", bookVersion);
        intent.putExtra("bookType", bookType);
        intent.putExtra("bookSource", bookSource);
        intent.putExtra("chainId", chainId);
        this.jump(107, intent);
        CacheUtil.clearCache();
    }

    /**
     * Splits a route into path segments by resolving it against the base URL. The query and the
     * leading slash are dropped. If the base adds no path segments, "meta_classify/subset?catId=5"
     * gives ["meta_classify", "subset"].
     */
    public String[] splitBasePath(String pathUrl) {
        Uri uri = Uri.parse(UrlManager.getBasePath() + "/" + pathUrl);
        return uri.getPath().substring(1).split("/");
    }

    /**
     * Checks login state first. A user who is not a reader fails at once with a re-login message
     * and no request is sent. Otherwise purchase info is fetched and handed on to
     * verifyBookResource, so the callback's success msg carries that purchase info.
     */
    public final void verifyBookPurchase(String bookId, String bookVersion, @NonNull IReaderVerificationListener listener) {
        if (!UserDataManager.getInstance().isReader()) {
            listener.verification(false, "用户信息失败,重新登录后操作");
        } else {
            this.fetchPurchaseInfo(bookId, new Fetcher.OnFetchFinishListener<BookPurchasedInfo>() {
                public void showError(int code, String msg) {
                    listener.verification(false, msg);
                }

                public void showView(BookPurchasedInfo data, boolean isLoading) {
                    JumpRouter.this.verifyBookResource(bookId, bookVersion, data, listener);
                }
            });
        }
    }

    /**
     * Succeeds at once when the book is already readable and passes on the given info, which may
     * be null. Otherwise it asks for the book's resource config under a progress dialog. Both
     * outcomes hide the dialog before calling the listener, and the fetched BookRes is not passed
     * along.
     */
    public final void verifyBookResource(String bookId, String bookVersion, BookPurchasedInfo info, @NonNull IReaderVerificationListener listener) {
        if (APP.isReadable(bookId)) {
            listener.verification(true, info);
        } else {
            Activity top = ActivityStack.getInstance().getTopActivity();
            // Without a top activity there is nowhere to show the progress dialog, so verification
            // fails with an error message and no request is sent.
            if (top == null) {
                listener.verification(false, "程序错误");
            } else {
                // The top activity must be a BaseActivity for this cast to succeed, since the
                // dialog methods come from it.
                BaseActivity baseActivity = (BaseActivity) top;
                baseActivity.showProgressDialog(null);
                Config.requestResConfig(false, bookId, bookVersion, new Fetcher.OnFetchFinishListener<NetInfo<BookRes>>() {
                    public void showError(int code, String msg) {
                        baseActivity.hideProgressDialog();
                        listener.verification(false, msg);
                    }

                    public void showView(NetInfo<BookRes> data, boolean isLoading) {
                        Logger.I("判断阅读", "请求密钥成功");
                        baseActivity.hideProgressDialog();
                        listener.verification(true, info);
                    }
                });
            }
        }
    }

    /**
     * A path that is not a main tab goes to openRoute. So does a tab sub-page path, unless
     * "isSelectedHome" is set. Otherwise every activity above the home one is finished and the tab
     * index is handed to PUManager. A one-segment tab path is never a sub-page, so it always
     * switches tabs. The bundle must not be null once the path is a tab.
     */
    public final void navigateTab(Bundle bundle, String path) {
        int tabIndex = MainTabs.indexOfTab(path);
        if (tabIndex == -1) {
            this.openRoute(path, bundle);
        } else if (this.isSubPagePath(path) && !bundle.getBoolean("isSelectedHome", false)) {
            this.openRoute(path, bundle);
        } else {
            ActivityStack.getInstance().finishAbove();
            bundle.putInt("homePosition", tabIndex);
            PUManager.getInstance().update(bundle, 0);
        }
    }

    /**
     * Copies the arguments into a new OpenReadInfo without checking them. bookId, position, width
     * and height go through the constructor, id becomes the user book id, textPosition becomes the
     * shown content, and productModelType becomes the type.
     */
    @NonNull
    public final OpenReadInfo buildOpenReadInfo(long id, String bookId, String bookName, String authors, String bookType,
                                           String bookVersion, int bookSource, String cove, int wordCount, boolean gratis,
                                           int gratisChapter, String position, int width, int height, TextPosition textPosition,
                                           int productModelType, String chainId) {
        OpenReadInfo info = new OpenReadInfo(bookId, position, width, height);
        info.setBookName(bookName);
        info.setUserBookId(id);
        info.setBookAuthors(authors);
        info.setBookType(bookType);
        info.setBookVersion(bookVersion);
        info.setCove(cove);
        info.setWordCount(wordCount);
        info.setGratis(gratis);
        info.setGratisChapter(gratisChapter);
        info.setBookSource(bookSource);
        info.setShowContent(textPosition);
        info.setType(productModelType);
        info.setChainId(chainId);
        return info;
    }

    /**
     * True only for paths with two or more segments that do not contain "meta_classify/classify".
     * For example, "meta_mine" gives false, "meta_classify/classify" gives false and
     * "meta_classify/subset?catId=1" gives true. The contains check runs on the raw string, query
     * included.
     */
    public boolean isSubPagePath(String pathUrl) {
        String[] split = this.splitBasePath(pathUrl);
        return split.length > 1 ? !pathUrl.contains("meta_classify/classify") : false;
    }

    /**
     * Same as jumpByType with no listener. Only type 100 ever reports to a listener, so nothing is
     * lost for other types.
     */
    public void jump(int jumpType, Intent intent) {
        this.jumpByType(jumpType, intent, null);
    }

    /**
     * Dispatches on jumpType and changes the given Intent in place: extras are added and then
     * passed on as the target's argument bundle. The outer switch handles the small types, and its
     * default hands types 100 and above, plus any unknown type, to an inner switch. Unknown types
     * are treated as a web URL in "href". Values of 0 or below are ignored.
     */
    public void jumpByType(int jumpType, Intent intent, OnActionClickListener listener) {
        // Missing title or href extras show up as "null" in this log line instead of causing an
        // error.
        Logger.I("测试跳转", new StringBuilder().
                append("title=").
                append(intent.getStringExtra("title")).
                append(",").
                append("jumpType=").
                append(jumpType).
                append(",").
                append("href=").
                append(intent.getStringExtra("href")).
                toString());
        if (jumpType <= 0) {
            return;
        }
        String url;
        switch (jumpType) {
            case 1:
            case 21:
                // Types 1 and 21 open the same fragment and are told apart only by the "type"
                // extra.
                url = Router.makePluginUrl("meta_bookstore") + "/HeadSlideListFragment";
                intent.putExtra("type", jumpType);
                Router.startActivityOrFragment(APP.getCurrentActivity(), url, intent.getExtras());
                break;
            case 2:
                // Takes rankingId from href resolved against the base URL, so href is expected to
                // be a path with a query. For example, "/billboard?rankingId=7" gives "7", and a
                // missing parameter gives a null id. href is then replaced by the fixed billboard
                // route before tab navigation.
                String rankingId = Uri.parse(UrlManager.getBasePath() + intent.getStringExtra("href")).getQueryParameter("rankingId");
                intent.putExtra("href", "meta_bookstore/billboard");
                intent.putExtra("id", rankingId);
                this.navigateTab(intent.getExtras(), "meta_bookstore/billboard");
                break;
            case 3:
                try {
                    // href must be a JSON object of strings with bookId, bookVersion and bookType.
                    // A missing or malformed href ends in the catch with a toast. chainId may come
                    // as a long or as a string. A long above 0 is turned into a string, so 42
                    // becomes "42". If it was stored as a string, getLongExtra returns its default
                    // of 0 and the string value is used.
                    Map<String, String> map = JSON.parseObject(intent.getStringExtra("href"), new TypeReference<Map<String, String>>() {
                    });
                    this.openBookDetailDefault(map.get("bookId"), map.get("bookVersion"),
                            null, map.get("bookType"),
                            intent.getLongExtra("chainId", 0) > 0 ? String.valueOf(intent.getLongExtra("chainId", 0)) : intent.getStringExtra("chainId"));
                    // The book name is passed as null and the detail page resolves it; the return
                    // skips the break at the end of the outer switch.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    PluginRely.showToast("跳转失败");
                    return;
                }
            case 15:
            case 23:
                // 关闭上拉后与类型 4 相同
                intent.putExtra("isPullUp", false);
            case 4:
                // Types 4, 15 and 23 share ListPagerFragment. The incoming jump type is stored in
                // "type" so the fragment can tell them apart.
                url = Router.makePluginUrl("meta_bookstore") + "/ListPagerFragment";
                intent.putExtra("type", jumpType);
                Router.startActivityOrFragment(APP.getCurrentActivity(), url, intent.getExtras());
                break;
            // All types not handled above, including every type from 100 up, go through this
            // second switch on the same value.
            default:
                switch (jumpType) {
                    case 106:
                        // Builds an external lookup page URL with href as the search term, not
                        // URL-encoded, and opens it in a new activity with a fixed title.
                        url = "https://baike.baidu.com/item/" + intent.getStringExtra("href") + "?fromModule=lemma_search-box";
                        intent.putExtra("isShowTitle", true);
                        intent.putExtra("carryTitle", true);
                        intent.putExtra("title_txt", "搜索");
                        intent.putExtra("newActivity", true);
                        Router.startActivityOrFragment(APP.getCurrentActivity(), url, intent.getExtras());
                        break;
                    case 100:
                        // Runs a server call described by configuration. The listener gets 1 with
                        // null data after a failure toast, or 0 with the parsed NetInfo on
                        // success. Without a listener the outcome is only seen as the error toast.
                        String params = intent.getStringExtra("href");
                        if (TextUtils.isEmpty(params)) {
                            PluginRely.showToast("参数异常！");
                            return;
                        }

                        // href has the form "METHOD:suffix", for example "POST:/api/x?a=1&b=2".
                        // Only the text between the first and second colon is used, so the suffix
                        // must not contain ':'. A missing suffix is a parameter error.
                        String[] splitParams = params.split(":");
                        String methodType = splitParams[0];
                        String suffixUrl = splitParams.length > 1 ? splitParams[1] : null;
                        if (TextUtils.isEmpty(methodType) || TextUtils.isEmpty(suffixUrl)) {
                            PluginRely.showToast("参数异常！");
                            return;
                        }

                        Fetcher.Build build = new Fetcher.Build();
                        build.setCacheType(CacheMode.NET_ONLY).setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<Object>>() {
                            @Override
                            public void showError(int code, String msg) {
                                PluginRely.showToast(msg);
                                if (listener != null) {
                                    listener.onActionClick(1, null, null);
                                }

                            }

                            @Override
                            public void showView(NetInfo<Object> data, boolean isLoading) {
                                if (listener != null) {
                                    listener.onActionClick(0, null, data);
                                }

                            }
                        });
                        // The method name is matched exactly, so "post" in lower case falls to the
                        // GET branch. In the POST branch every query parameter of the suffix moves
                        // into a JSON body of string values, and the request goes to the path
                        // without its query. For the sample in the comment above, the body is
                        // {"a":"1","b":"2"} sent to the base URL plus "/api/x".
                        if (methodType.equals("POST")) {
                            Uri uri = Uri.parse(UrlManager.getBasePath() + suffixUrl);
                            Set<String> paramNames = uri.getQueryParameterNames();
                            // The default header content and the JSON body are set only when there
                            // are query parameters; a POST without them is sent with neither.
                            if (!ArrayUtil.isEmpty(paramNames)) {
                                JSONObject object = new JSONObject();

                                for (String paramName : paramNames) {
                                    object.put(paramName, uri.getQueryParameter(paramName));
                                }

                                build.setDefHeadContent();
                                build.setJsonParams(object.toJSONString());
                            }

                            build.build(new Function<String, NetInfo<Object>>() {
                                public NetInfo<Object> apply(String json) {
                                    return JSON.parseObject(json, new TypeReference<NetInfo<Object>>() {
                                    });
                                }
                            }).fetch_Post(UrlManager.getBasePath() + uri.getPath());
                        } else {
                            // GET keeps the suffix unchanged, query included, appended to the base
                            // URL.
                            build.build(new Function<String, NetInfo<Object>>() {
                                public NetInfo<Object> apply(String json) {
                                    return JSON.parseObject(json, new TypeReference<NetInfo<Object>>() {
                                    });
                                }
                            }).fetch_Get(UrlManager.getBasePath() + suffixUrl);
                        }
                        break;
                    case 101:
                        try {
                            // href is used as the message id. It is wrapped as a one-field JSON
                            // object, URL-encoded and appended to the message detail address, with
                            // the caller's title carried over.
                            String msgId = intent.getStringExtra("href");
                            JSONObject o = new JSONObject();
                            o.put("msgId", msgId);
                            url = UrlManager.MSG_DETAILS + Device.urlEncode(o.toJSONString());
                            intent.putExtra("carryTitle", true);
                            intent.putExtra("title_txt", intent.getStringExtra("title"));
                            Router.startActivityOrFragment(APP.getCurrentActivity(), url, intent.getExtras());
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                            PluginRely.showToast("跳转失败");
                            break;
                        }
                    case 103:
                        String num = intent.getStringExtra("href");
                        // ACTION_DIAL only opens the dialer with the number filled in and does not
                        // place the call, so no call permission is needed.
                        APP.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + num)));
                        break;
                    case 104:
                        // Types 104, 105 and 115 differ only in their fixed target address; each
                        // shows the caller's title as the page title.
                        url = UrlManager.HELP_DETAILS;
                        intent.putExtra("carryTitle", true);
                        intent.putExtra("title_txt", intent.getStringExtra("title"));
                        Router.startActivityOrFragment(APP.getCurrentActivity(), url, intent.getExtras());
                        break;
                    case 105:
                        url = UrlManager.REVIEW_DETAILS;
                        intent.putExtra("carryTitle", true);
                        intent.putExtra("title_txt", intent.getStringExtra("title"));
                        Router.startActivityOrFragment(APP.getCurrentActivity(), url, intent.getExtras());
                        break;
                    case 107:
                        // This is the target of sendBookResult; the book extras put there arrive
                        // here as the fragment arguments.
                        url = Router.makePluginUrl("meta_media") + "/AudioBookFragment";
                        intent.putExtra("newActivity", true);
                        intent.putExtra("isShowAudioFrame", false);
                        Router.startActivityOrFragment(APP.getCurrentActivity(), url, intent.getExtras());
                        break;
                    case 108:
                        // The audio player opens in a new activity and slides in from the bottom,
                        // except in iReader mode where no animations are set.
                        url = Router.makePluginUrl("meta_media") + "/AudioPlayerFragment";
                        intent.putExtra("newActivity", true);
                        intent.putExtra("isShowAudioFrame", false);
                        if (!PluginRely.isIReader()) {
                            intent.putExtra("InAni", R.anim.push_bottom_in);
                            intent.putExtra("OutAni", R.anim.push_bottom_out);
                        }

                        Router.startActivityOrFragment(APP.getCurrentActivity(), url, intent.getExtras());
                        break;
                    case 111:
                        // The whole Intent, with all its extras, is re-targeted at ShellService
                        // and used as the service start request.
                        intent.setClass(this.context, ShellService.class);
                        this.context.startService(intent);
                        break;
                    case 112:
                        // The Intent is re-targeted at PhotoActivity and started from the top
                        // activity, so all caller extras reach it.
                        intent.setClass(ActivityStack.getInstance().getTopActivity(), PhotoActivity.class);
                        ActivityStack.getInstance().getTopActivity().startActivity(intent);
                        break;
                    case 113:
                        // Player requests made while the app is in the background are dropped
                        // without notice. On Android O and later startForegroundService is used,
                        // which requires the service to call startForeground soon after it starts.
                        if (AppLifecycleManager.getInstance().isInForeground()) {
                            intent.setClass(this.context, PlayerService.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                this.context.startForegroundService(intent);
                            } else {
                                this.context.startService(intent);
                            }
                        }
                        break;
                    case 114:
                        // The page path depends on whether sdkMode is 1. The flag parameter is the
                        // current tenant id, or empty when running as an app SDK.
                        url = UrlManager.getBaseH5Path()
                                + (APP.sdkMode == 1 ? "/pages/images/preview?wx=1&flag=" : "/h5/pages/images/preview?wx=1&flag=")
                                + (PluginRely.isAppSdk() ? "" : UserDataManager.getInstance().getCurrentTenant().getTenantId());
                        intent.putExtra("carryTitle", true);
                        intent.putExtra("title_txt", intent.getStringExtra("title"));
                        Router.startActivityOrFragment(APP.getCurrentActivity(), url, intent.getExtras());
                        break;
                    case 115:
                        url = UrlManager.APP_DETAILS;
                        intent.putExtra("carryTitle", true);
                        intent.putExtra("title_txt", intent.getStringExtra("title"));
                        Router.startActivityOrFragment(APP.getCurrentActivity(), url, intent.getExtras());
                        break;
                    case 1000:
                        // Starts an image crop. The source is the Intent data, or else the
                        // "sourcePath" extra; with neither, the request is only logged. The result
                        // is a PNG named with a millisecond timestamp, and the crop result returns
                        // to the top activity with "requestCode", default 0.
                        Uri uri = intent.getData();
                        String path;
                        if (uri == null) {
                            path = intent.getStringExtra("sourcePath");
                            if (TextUtils.isEmpty(path)) {
                                Logger.e("输入正确地址");
                                return;
                            }

                            uri = Uri.parse(path);
                        }

                        // Failure to create the save directory is ignored; the crop then fails
                        // later if the directory is still missing.
                        try {
                            FileUtil.createDir(PathHelper.getImageSaveDir());
                        } catch (Throwable ignored) {
                        }

                        // On Android Q and later the output goes to the public Pictures directory
                        // instead, so the directory created above is only used as the target below
                        // Q.
                        path = PathHelper.getImageSaveDir() + System.currentTimeMillis() + ".png";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
                        }

                        ImageCropper cropper = ImageCropper.create(uri, Uri.fromFile(new File(path)));
                        String aspectRatio = intent.getStringExtra("aspectRatio");
                        if (!TextUtils.isEmpty(aspectRatio)) {
                            // Expects "width,height" as integers. For example, "16,9" gives a 16:9
                            // frame. A single value or a non-numeric part throws out of this
                            // method, since nothing here catches it.
                            String[] values = aspectRatio.split(",");
                            cropper.setAspectRatio(Integer.parseInt(values[0]), Integer.parseInt(values[1]));
                        }

                        int maxWidth = intent.getIntExtra("maxWidth", 0);
                        int maxHeight = intent.getIntExtra("maxHeight", 0);
                        // Both limits must be above 10. For example, 800 and 600 cap the output,
                        // while missing extras read as 0 and leave the size uncapped.
                        if (maxWidth > 10 && maxHeight > 10) {
                            cropper.setMaxSize(maxWidth, maxHeight);
                        }

                        UCrop.Options options = new UCrop.Options();
                        options.setFreeStyleCropEnabled(intent.getBooleanExtra("freeStyleCrop", false));
                        // Quality defaults to 90 when not given, and the output format is always
                        // PNG whatever the caller passes.
                        options.setCompressionQuality(intent.getIntExtra("compressQuality", 90));
                        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                        options.setHideBottomControls(intent.getBooleanExtra("hideBottomControls", false));
                        cropper.setOptions(options);
                        int reqCode = intent.getIntExtra("requestCode", 0);
                        cropper.start(ActivityStack.getInstance().getTopActivity(), reqCode);
                        break;
                    case 1001:
                        // Video opens in a new full-screen activity with both animations turned
                        // off.
                        url = Router.makePluginUrl("meta_media") + "/PlayerVideo";
                        intent.putExtra("newActivity", true);
                        intent.putExtra("isShowAudioFrame", false);
                        intent.putExtra("isFullScreenContent", true);
                        intent.putExtra("isShowInAni", false);
                        intent.putExtra("isShowOutAni", false);
                        Router.startActivityOrFragment(APP.getCurrentActivity(), url, intent.getExtras());
                        break;
                    case 1002:
                        // The borrowing device state is reset before the restitution page opens,
                        // whether or not the page then opens.
                        url = Router.makePageUrl("restitution");
                        BorrowingManager.instance().resetDevice(false);
                        intent.putExtra("newActivity", true);
                        Router.startActivityOrFragment(APP.getCurrentActivity(), url, intent.getExtras());
                        break;
                    case 110:
                        // Only the part of href before the first underscore becomes the download
                        // id. For example, "123_abc" gives "123", a value with no underscore is
                        // kept whole, and null stays null. The Intent is then queued as given.
                        String id = intent.getStringExtra("href");
                        intent.putExtra("download_id", id != null ? id.split("_")[0] : id);
                        DownloadManager.getInstance().enqueue(intent);
                        break;
                    default:
                        // Unknown types treat href as a web address, which must start with "http"
                        // (https passes too). isShowTitle defaults to true and carryTitle to false
                        // unless the caller set them. The request code defaults to -1.
                        url = intent.getStringExtra("href");
                        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
                            PluginRely.showToast("配置参数错误!");
                            return;
                        }

                        try {
                            intent.putExtra("isShowTitle", intent.getBooleanExtra("isShowTitle", true));
                            intent.putExtra("carryTitle", intent.getBooleanExtra("carryTitle", false));
                            intent.putExtra("title_txt", intent.getStringExtra("title"));
                            int requestCode = intent.getIntExtra("requestCode", -1);
                            Router.startActivityOrFragmentForResult(APP.getCurrentActivity(), url, intent.getExtras(), requestCode);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            PluginRely.showToast("跳转失败");
                            return;
                        }
                }
                break;
            case 7:
            case 10:
            case 19:
                // Types 7, 10 and 19 treat href as a route path. It may switch a main tab or open
                // a routed page through navigateTab.
                String href = intent.getStringExtra("href");
                if (TextUtils.isEmpty(href)) {
                    PluginRely.showToast("配置参数错误！");
                    return;
                }

                this.navigateTab(intent.getExtras(), href);
                break;
            case 13:
                String parameterString = intent.getStringExtra("href");
                if (TextUtils.isEmpty(parameterString)) {
                    PluginRely.showToast("配置参数错误！");
                    return;
                }

                // href is a JSON object with "type" and "id". Each known type builds a classify
                // subset route, with the title appended unencoded. For example,
                // {"type":"major","id":"5"} with title "Math" gives
                // "meta_classify/subset?catId=5&name=Math&from=2&showMenu=true". That route has
                // two segments, so navigateTab sends it to openRoute unless it is a tab and
                // "isSelectedHome" is set.
                JSONObject parameterJO = JSON.parseObject(parameterString);
                String type = parameterJO.getString("type");
                String newHref;
                if ("category".equals(type)) {
                    newHref = "meta_classify/subset?catId=" + parameterJO.getString("id") + "&name=" + intent.getStringExtra("title");
                    intent.putExtra("href", newHref);
                    this.navigateTab(intent.getExtras(), newHref);
                } else if ("major".equals(type)) {
                    newHref = "meta_classify/subset?catId=" + parameterJO.getString("id") + "&name=" + intent.getStringExtra("title") + "&from=2&showMenu=true";
                    intent.putExtra("href", newHref);
                    this.navigateTab(intent.getExtras(), newHref);
                } else if ("cnclass".equals(type)) {
                    newHref = "meta_classify/subset?catId=" + parameterJO.getString("id") + "&name=" + intent.getStringExtra("title") + "&from=1&showMenu=true";
                    intent.putExtra("href", newHref);
                    this.navigateTab(intent.getExtras(), newHref);
                } else {
                    PluginRely.showToast("配置参数错误！");
                }
                break;
            case 16:
                // Opens the book comment list, taking the book id from href. When the Intent has
                // no extras an empty bundle is created. The local bundle is what reaches the
                // router, because putExtras copies into the Intent's own bundle.
                url = Router.makePluginUrl("meta_bookDetail") + "/BookCommentListFragment";
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    bundle = new Bundle();
                    intent.putExtras(bundle);
                }

                bundle.putString("bookId", bundle.getString("href"));
                Router.startActivityOrFragment(APP.getCurrentActivity(), url, bundle);
                break;
            case 17:
                // The reading club list fragment is built here and given a plugin presenter. Its
                // arguments are the extras, with title as the shown title, href as the path and a
                // fixed 12dp top padding. It is started through the current activity's fragment
                // manager, which requires that activity to be a BaseActivity, with request code
                // 555.
                CommonListFragment fragment = new CommonListFragment();
                CommonListPresenter presenter = (CommonListPresenter) Router.getPluginPresenter(Router.makePluginUrl("meta_group") + "/ReadingClubPresenter", fragment);
                fragment.setPresenter(presenter);
                Bundle listArgs = intent.getExtras();
                if (listArgs == null) {
                    listArgs = new Bundle();
                    intent.putExtras(listArgs);
                }

                listArgs.putString("showTitleText", listArgs.getString("title"));
                listArgs.putBoolean("isShowBg", true);
                listArgs.putInt("topPadding", APP.getAppResources().getDimensionPixelSize(com.selmero.reader.resources.R.dimen.dp_12));
                listArgs.putString("path", listArgs.getString("href"));
                fragment.setArguments(listArgs);
                ((BaseActivity) APP.getCurrentActivity()).getCustomFragmentManager().startFragmentForResult(fragment, 555);
                break;
            case 20:
                // The new book detail page gets every caller extra and always opens in a new
                // activity.
                url = Router.makePluginUrl("meta_bookDetail") + "/NewBookDetailsFragment";
                bundle = intent.getExtras();
                if (bundle == null) {
                    bundle = new Bundle();
                    intent.putExtras(bundle);
                }

                bundle.putBoolean("newActivity", true);
                Router.startActivityOrFragment(APP.getCurrentActivity(), url, bundle);
                break;
            case 30:
                // href is handed to SdkInitializer as a link; nothing else is done with this
                // Intent.
                SdkInitializer.handleLink(intent.getStringExtra("href"));
                break;
            case 102:
                // A title containing the privacy keyword opens the privacy page, and any other
                // title opens the user agreement. The title extra must not be null here.
                url = intent.getStringExtra("title").contains("隐私") ? UrlManager.PRIVACY_DETAILS : UrlManager.USER_AGREE_DETAILS;
                intent.putExtra("carryTitle", true);
                intent.putExtra("title_txt", intent.getStringExtra("title"));
                Router.startActivityOrFragment(APP.getCurrentActivity(), url, intent.getExtras());
                break;
            case 122:
                // Opens a fixed address and carries the caller's title over; nothing else is
                // added.
                url = UrlManager.APP_OLC;
                intent.putExtra("carryTitle", true);
                intent.putExtra("title_txt", intent.getStringExtra("title"));
                Router.startActivityOrFragment(APP.getCurrentActivity(), url, intent.getExtras());
                break;
            case 123:
                // The only outer case started for a result; the request code defaults to -1 when
                // the caller gave none.
                url = UrlManager.APP_VIP;
                intent.putExtra("carryTitle", true);
                intent.putExtra("title_txt", intent.getStringExtra("title"));
                int requestCode = intent.getIntExtra("requestCode", -1);
                Router.startActivityOrFragmentForResult(APP.getCurrentActivity(), url, intent.getExtras(), requestCode);
        }

    }

    /**
     * Empty title or href values are left out instead of stored. Downstream reads then see null,
     * so for example type 7 with an empty href shows the configuration toast.
     */
    public void jumpWithExtras(String title, int jumpType, String href) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }

        if (!TextUtils.isEmpty(href)) {
            intent.putExtra("href", href);
        }

        this.jump(jumpType, intent);
    }

    /**
     * Resolves a route path to a page. The path is first normalized, which may also change the
     * bundle. Next comes the permission check for that path, and a denied path does nothing here.
     * Then paths of one or two segments are looked up in order: plugin entry or plugin page, then
     * a main page named by the second segment, then a main page named by the whole path.
     */
    public void openRoute(String path, Bundle bundle) {
        path = Router.correctUrl(path);
        path = MainTabs.normalizeRouter(path, bundle);
        Uri uri = Uri.parse(UrlManager.getBasePath() + "/" + path);
        String pathUrl = uri.getPath();
        // A path that cannot be parsed gives a null path, which is reported as a configuration
        // error instead of being dereferenced.
        if (pathUrl == null) {
            PluginRely.showToast("跳转参数配置错误");
        } else {
            pathUrl = pathUrl.substring(1);
            if (AccountPermissionManager.getInstance().runFunction(pathUrl)) {
                String[] splitPath = pathUrl.split("/");
                // Only one or two segments are accepted. For example, "a/b/c" splits into 3 and
                // shows the configuration toast. A path made only of slashes splits into none.
                if (splitPath.length != 0 && splitPath.length <= 2) {
                    PluginInfo pluginInfo = PluginRegistry.getPlugins().get(splitPath[0]);
                    String jumpUrl = null;
                    String[] begins;
                    if (pluginInfo != null) {
                        if (splitPath.length == 1) {
                            // A one-segment route opens the plugin's entry class, named by the
                            // last part of its dotted classPath. For example, "x.y.MineFragment"
                            // under "meta_mine" gives the plugin URL plus "/MineFragment".
                            begins = pluginInfo.classPath.split("\\.");
                            jumpUrl = Router.makePluginUrl(splitPath[0]) + "/" + begins[begins.length - 1];
                        } else if (!TextUtils.isEmpty(pluginInfo.pages.get(splitPath[1]))) {
                            jumpUrl = Router.makePluginUrl(splitPath[0]) + "/" + splitPath[1];
                        }
                    }

                    if (TextUtils.isEmpty(jumpUrl)) {
                        if (splitPath.length > 1) {
                            if (Router.mainPagesContains(splitPath[1])) {
                                jumpUrl = Router.makePageUrl(splitPath[1]);
                            }
                        }
                    }


                    if (TextUtils.isEmpty(jumpUrl)) {
                        if (Router.mainPagesContains(pathUrl)) {
                            jumpUrl = Router.makePageUrl(pathUrl);
                        }

                    }

                    if (!TextUtils.isEmpty(jumpUrl)) {
                        if (bundle == null) {
                            bundle = new Bundle();
                        }

                        // The request code is read before the bundle is filled and defaults to 0.
                        // showBack is set and the route's query parameters are copied in through
                        // configParameters before the start.
                        int requestCode = bundle.getInt("requestCode");
                        bundle.putBoolean("showBack", true);
                        Router.configParameters(bundle, uri);
                        Router.startActivityOrFragmentForResult(APP.getCurrentActivity(), jumpUrl, bundle, requestCode, true);
                    } else {
                        PluginRely.showToast("跳转参数配置错误");
                    }
                } else {
                    PluginRely.showToast("跳转参数配置错误");
                }
            }
        }
    }

    /**
     * Stores the login page URL in the bundle itself so that openLoginPage can read it back. The
     * page is marked single-top, opens in a new activity and is tagged "login".
     */
    public Bundle makeLoginBundle(int type) {
        String url = Router.makePageUrl("LoginFragment");
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("url", url);
        bundle.putBoolean("isShowAudioFrame", false);
        bundle.putBoolean("newActivity", true);
        bundle.putBoolean("singleTopActivity", true);
        bundle.putString("pageTag", "login");
        return bundle;
    }

    /**
     * Opens tenant binding in a new activity with request code 0; isShowAuth is passed through as
     * given.
     */
    public void openBindTenant(boolean isShowAuth) {
        Bundle bundle = new Bundle();
        String url = Router.makePluginUrl("meta_mine") + "/bindTenant";
        bundle.putString("url", url);
        bundle.putBoolean("newActivity", true);
        bundle.putBoolean("isShowAuth", isShowAuth);
        Router.startActivityOrFragmentForResult(APP.getCurrentActivity(), url, bundle, 0);
    }

    /**
     * Opens the settings list in a new activity with type 5 and request code 0; skip is passed
     * through as given.
     */
    public void openSettings(boolean skip) {
        Bundle bundle = new Bundle();
        String url = Router.makePluginUrl("meta_mine") + "/SettingItemFragment";
        bundle.putString("url", url);
        bundle.putBoolean("newActivity", true);
        bundle.putInt("type", 5);
        bundle.putBoolean("skip", skip);
        Router.startActivityOrFragmentForResult(APP.getCurrentActivity(), url, bundle, 0);
    }

    public void openReaderChecked(long userBookId, String bookId, String bookName, String authors, String bookType,
                                  String bookVersion, int bookSource, String cove, int wordCount, boolean gratis,
                                  int gratisChapter, String position, int width, int height, TextPosition textPosition,
                                  int productModelType, String chainId) {
        //权限效验
        AccountPermissionManager.getInstance().runFunction("meta_home/reader", true, (res, response, data) -> {
            // The book is opened only inside the permission callback. Any exception thrown while
            // opening is logged and shown as the off-shelf toast.
            try {
                this.openReaderByType(userBookId, bookId, bookName, authors, bookType,
                        bookVersion, bookSource, cove, wordCount, gratis,
                        gratisChapter, position, width, height, textPosition, productModelType, chainId);
            } catch (Exception e) {
                Logger.e(e);
                PluginRely.showToast("已下架");
            }
        });
    }

    /**
     * 按书籍格式打开阅读页或对应页面
     */
    public final void openReaderByType(long userBookId, String bookId, String bookName, String authors, String bookType,
                                  String bookVersion, int bookSource, String cove, int wordCount, boolean gratis,
                                  int gratisChapter, String position, int width, int height, TextPosition textPosition,
                                  int productModelType, String chainId) {
        // An empty type stops here with a toast. A null version becomes "1.0", while an empty
        // version is kept. Unlike the shelf path, this path uses launchReader and reports to no
        // listener; epub follows the same source rules as openEpub.
        if (TextUtils.isEmpty(bookType)) {
            PluginRely.showToast("书籍类型出错！");
        } else {
            if (bookVersion == null) {
                bookVersion = "1.0";
            }
            switch (bookType) {
                case "pdf":
                    OpenReadInfo pdfInfo = this.buildOpenReadInfo(userBookId, bookId, bookName, authors, bookType
                            , bookVersion, bookSource, cove, wordCount, gratis,
                            gratisChapter, position, width, height, textPosition, productModelType, chainId);
                    // Purchase info is attached before launchReader builds its Intent. A fetch
                    // error only shows a toast and the reader does not open.
                    this.fetchPurchaseInfo(bookId, new Fetcher.OnFetchFinishListener<BookPurchasedInfo>() {
                        public void showView(BookPurchasedInfo data, boolean isLoading) {
                            pdfInfo.addPurchasedInfo(data);
                            JumpRouter.this.launchReader(pdfInfo);
                        }

                        public void showError(int code, String msg) {
                            PluginRely.showToast(msg);
                        }
                    });
                    break;
                case "mp3":
                    this.openMp3(bookId, bookName, bookType, bookVersion, bookSource, chainId);
                    break;
                case "html":
                    this.launchReader(this.buildOpenReadInfo(userBookId, bookId, bookName, authors, bookType
                            , bookVersion, bookSource, cove, wordCount, gratis,
                            gratisChapter, position, width, height, textPosition, productModelType, chainId));
                    break;
                case "epub":
                    OpenReadInfo info = this.buildOpenReadInfo(userBookId, bookId, bookName, authors, bookType
                            , bookVersion, bookSource, cove, wordCount, gratis,
                            gratisChapter, position, width, height, textPosition, productModelType, chainId);
                    switch (bookSource) {
                        case 1:
                        case 2:
                            // For sources 1 and 2 the readability check here decides whether
                            // verifyBookResource is needed at all. verifyBookResource checks
                            // readability again at its start.
                            if (!APP.isReadable(bookId)) {
                                this.verifyBookResource(bookId, bookVersion, null, (res, msg) -> {
                                    if (!res) {
                                        PluginRely.showToast((String) msg);
                                    } else {
                                        this.launchReader(info);
                                    }

                                });
                            } else {
                                this.launchReader(info);
                            }
                            break;
                        case 3:
                            this.launchReader(info);
                            break;
                        default:
                            this.verifyBookPurchase(bookId, bookVersion, (res, msg) -> {
                                if (!res) {
                                    PluginRely.showToast((String) msg);
                                } else {
                                    info.addPurchasedInfo((BookPurchasedInfo) msg);
                                    this.launchReader(info);
                                }

                            });
                    }
                    break;
                case "outer-qq":
                case "inner-html":
                case "outer-lrts":
                case "outer-sklib":
                    this.openH5Book(bookId);
                    break;
                default:
                    PluginRely.showToast("已下架");
            }

        }
    }

    public void openBookDetail(String bookId, String bookVersion, String bookName, String bookType) {
        this.openBookDetailDefault(bookId, bookVersion, bookName, bookType, null);
    }

    /**
     * A book found in local data is handled first. A non-mp3 book opens its detail page with
     * source forced to 2 and no chain id, and a readable mp3 goes to the audio page with source 2.
     * All other cases fall through: mp3 goes through the purchase check, the four web-hosted types
     * open the H5 detail page, and the rest open the detail page with the given source.
     */
    public void openBookDetailByType(String bookId, String bookVersion, String bookName, String bookType, int bookSource, String chainId) {
        String url;
        Bundle params;
        if (InnerDataManager.getInstance().queryBook_bookId(bookId) != null) {
            if (!"mp3".equals(bookType)) {
                url = Router.makePluginUrl("meta_bookDetail") + "/BookDetailFragment";
                params = new Bundle();
                params.putString("bookId", bookId);
                params.putString("bookName", bookName);
                params.putString("bookVersion", bookVersion);
                params.putString("bookType", bookType);
                params.putInt("bookSource", 2);
                params.putBoolean("newActivity", true);
                Router.startActivityOrFragment(APP.getCurrentActivity(), url, params);
                return;
            }

            // A local mp3 that is not yet readable skips this return and goes through the purchase
            // check below, which also checks the resource.
            if (APP.isReadable(bookId)) {
                this.sendBookResult(bookId, bookName, bookType, bookVersion, 2, chainId);
                return;
            }
        }

        if ("mp3".equals(bookType)) {
            this.verifyBookPurchase(bookId, bookVersion, (res, msg) -> {
                if (!res) {
                    PluginRely.showToast((String) msg);
                } else {
                    this.sendBookResult(bookId, bookName, bookType, bookVersion, bookSource, chainId);
                }

            });
        } else if (!"inner-html".equals(bookType) && !"outer-lrts".equals(bookType) && !"outer-qq".equals(bookType) && !"outer-sklib".equals(bookType)) {
            url = Router.makePluginUrl("meta_bookDetail") + "/BookDetailFragment";
            params = new Bundle();
            params.putString("bookId", bookId);
            params.putString("bookName", bookName);
            params.putString("bookVersion", bookVersion);
            params.putString("bookType", bookType);
            params.putInt("bookSource", bookSource);
            // The chain id is added only when present, so the detail page sees the key missing
            // instead of set to null.
            if (chainId != null) {
                params.putString("chainId", chainId);
            }

            params.putBoolean("newActivity", true);
            Router.startActivityOrFragment(APP.getCurrentActivity(), url, params);
        } else {
            params = new Bundle();
            url = UrlManager.getBaseH5Path() + "/pages/book/detail?bid=" + bookId + "&toHome=0&wx=true";
            params.putBoolean("isShowTitle", false);
            params.putBoolean("carryTitle", false);
            params.putBoolean("newActivity", true);
            Router.startActivityOrFragment(APP.getCurrentActivity(), url, params);
        }

    }

    /**
     * Uses source 0. For mp3 books this means the purchase check in openBookDetailByType, and 0 is
     * also the source passed to the audio page.
     */
    public void openBookDetailDefault(String bookId, String bookVersion, String bookName, String bookType, String chainId) {
        this.openBookDetailByType(bookId, bookVersion, bookName, bookType, 0, chainId);
    }
}
