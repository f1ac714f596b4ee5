/*
 * Robolectric tests that drive a WebPageFragment through the same path the app uses. open() starts
 * a PhotoActivity and calls PluginRely.jump with title and href extras. It builds
 * FragmentContainerActivity from the intent that jump started, idles the main looper and takes the
 * top fragment. Each test then works on the returned Page and reads the fragment's WebView through
 * its ShadowWebView to check loaded URLs, evaluated JavaScript, history and back calls. setUp
 * points the app at the test backend before each test, and every test calls open() after that.
 */
package app.webpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.selmero.reader.TestBackend;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.main.FragmentContainerActivity;
import com.selmero.reader.main.PhotoActivity;
import com.selmero.reader.web.view.MetaWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * A web page opened the way the app opens one (jump to an http href → Router →
 * FragmentContainerActivity → WebPageFragment), then its link interception, events, refresh and
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobsTest {

    /** The page a jump to an http href opens, with its container activity. */
    public static class Page {
        /**
         * Activity the jump is made from; its shadow records the intent that jump starts, which
         * open() reads back.
         */
        public PhotoActivity host;
        public FragmentContainerActivity activity;
        public WebPageFragment fragment;

        /**
         * Shadow of the fragment's WebView, looked up on each call; Robolectric's shadow records
         * loads, scripts, history and goBack calls instead of rendering anything.
         */
        public ShadowWebView web() {
            return shadowOf(fragment.webView);
        }
    }

    /** Opens url as the app does for a page link (jump code 6) and returns the page. */
    public static Page open(String url, String title, Intent extras) {
        Page page = new Page();
        // A set-up PhotoActivity gives the jump an activity whose started intents can be queried.
        // The Intent passed in is changed in place by the putExtra calls below, so callers pass a
        // fresh one.
        page.host = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        extras.putExtra("title", title);
        extras.putExtra("href", url);
        PluginRely.jump(6, extras);
        Intent started = shadowOf(page.host).getNextStartedActivity();
        // Fails the test if the jump started anything other than the fragment container.
        assertEquals(FragmentContainerActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built from the exact intent jump produced, so its extras are what the
        // container hands to the fragment.
        page.activity = Robolectric.buildActivity(FragmentContainerActivity.class, started).setup().get();
        // Posted fragment work runs only when the main looper is idled, so the top fragment is
        // read after this.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast throws ClassCastException if the href opened some other kind of fragment.
        page.fragment = (WebPageFragment) page.activity.getCustomFragmentManager().getTopFragment();
        return page;
    }

    @Before
    public void setUp() {
        // Starts the shared backend once per JVM and stores its base URL as the backend host, so
        // each test's app talks to it.
        TestBackend.use();
    }

    @Test
    public void opensThePageWithItsArguments() {
        Intent extras = new Intent();
        extras.putExtra("carryTitle", true);
        Page page = open("http://127.0.0.1/h5/a", "借阅", extras);
        // The href extra is loaded as-is, and the title extra ends up on the title bar.
        assertEquals("http://127.0.0.1/h5/a", page.web().getLastLoadedUrl());
        assertEquals("借阅", page.fragment.titleBar.getTitle().toString());
        // the bridge object the page registered is the web view's own bridge
        assertTrue(page.web().getJavascriptInterface(MetaWebView.JS_INTERFACE_NAME) == page.fragment.webView.getJsBridge());
    }

    @Test
    public void pageEventsSetTitleAndShareFromThePageParameters() {
        Page page = open("http://127.0.0.1/h5/b", null, new Intent());
        // The chrome client is called by hand with the title a page would report. Besides setting
        // the title, this makes the fragment ask the page for its parameters, seen below as the
        // last evaluated script.
        page.fragment.webView.getWebChromeClient().onReceivedTitle(page.fragment.webView, "书单");
        assertEquals("书单", page.fragment.titleBar.getTitle().toString());
        assertEquals("javascript:getCurrentPageParams()", page.web().getLastEvaluatedJavascript());
        // The shadow runs no JavaScript, so the test feeds the callback a JSON reply itself: a
        // share object with a url turns sharing on and keeps that url.
        page.web().getLastEvaluatedJavascriptCallback().onReceiveValue(
                "{\"share\":{\"url\":\"http://s/u\",\"shareTitle\":\"t\",\"desc\":\"d\",\"imgUrl\":\"http://s/i.png\"}}");
        assertTrue(page.fragment.showShare);
        assertEquals("http://s/u", page.fragment.shareUrl);
        // the first page finished after loadUrl becomes the root of the history
        page.web().performSuccessfulPageLoadClientCallbacks();
        // After performSuccessfulPageLoadClientCallbacks the shadow calls the client's
        // page-started and page-finished callbacks on each later load, so this load reaches the
        // fragment's finish handling.
        page.fragment.loadUrl("http://127.0.0.1/h5/b2");
        // The finish work is posted to the main looper, so it must be idled before pageLoaded and
        // clearHistory are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.fragment.pageLoaded);
        assertTrue(page.web().wasClearHistoryCalled());
    }

    @Test
    public void linkMarkersDecideWhereALinkOpens() {
        Page page = open("http://127.0.0.1/h5/c", "c", new Intent());
        // Loading the page once with load callbacks on gives the WebView a finished root page
        // before the links are tried.
        page.web().performSuccessfulPageLoadClientCallbacks();
        page.fragment.webView.loadUrl("http://127.0.0.1/h5/c");
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow reports a tapped anchor as the hit test, so the URLs below arrive as if the
        // user tapped a link.
        page.web().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, null));
        WebPageFragment f = page.fragment;
        // launch=inpage: loads in this page
        assertFalse(f.shouldOverrideUrlLoading(f.progressWebView, "http://127.0.0.1/h5/d?launch=inpage"));
        // tab=gobacktopretab: back leaves the page instead of going back in it
        assertFalse(f.shouldOverrideUrlLoading(f.progressWebView, "http://127.0.0.1/h5/d?tab=gobacktopretab&launch=inpage"));
        // After that marker the WebView reports no back step, so a back press falls through to
        // closing the page.
        assertFalse(f.webView.isCanGoBack());
        // launch=newpage: a new web page on top
        int before = page.activity.getCustomFragmentManager().getFragmentCount();
        // true means the fragment handled the URL itself by pushing another page: a count of 1
        // before becomes 2.
        assertTrue(f.shouldOverrideUrlLoading(f.progressWebView, "http://127.0.0.1/h5/e?launch=newpage"));
        assertEquals(before + 1, page.activity.getCustomFragmentManager().getFragmentCount());
        WebPageFragment top = (WebPageFragment) page.activity.getCustomFragmentManager().getTopFragment();
        // The new page keeps the full URL, markers included.
        assertEquals("http://127.0.0.1/h5/e?launch=newpage", top.url);
        // clearhistory=1: history goes when the next page has loaded
        page.web().pushEntryToHistory("http://127.0.0.1/h5/c");
        // With launch=inpage the URL still loads in place (false), while clearhistory=1 is
        // remembered until the finish callback.
        assertFalse(f.shouldOverrideUrlLoading(f.progressWebView, "http://127.0.0.1/h5/f?clearhistory=1&launch=inpage"));
        // Returning false leaves the load to the WebView, which the shadow does not perform by
        // itself, so the test loads the URL.
        f.webView.loadUrl("http://127.0.0.1/h5/f?clearhistory=1&launch=inpage");
        shadowOf(Looper.getMainLooper()).idle();
        // The entry pushed above is gone, leaving 0 entries rather than 1.
        assertEquals(0, f.webView.copyBackForwardList().getSize());
    }

    // the page's own client gives app links to Router, and the rest to the system
    @Test
    public void appLinksOpenTheirPageAndOtherLinksGoToTheSystem() {
        Page page = open("http://127.0.0.1/h5/k", "k", new Intent());
        // The client is called directly so its routing is checked without a tap or a hit test.
        android.webkit.WebViewClient client = page.fragment.webView.getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page.fragment.webView, "plugin://meta_mine/ps?from=h5"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("plugin://meta_mine/ps?from=h5",
                page.activity.getCustomFragmentManager().getTopFragment().getArguments().getString("url"));
        // A tel: link also returns true but goes out as an ACTION_VIEW intent. It is read from the
        // application's shadow, not the container activity's.
        assertTrue(client.shouldOverrideUrlLoading(page.fragment.webView, "tel:10086"));
        Intent system = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals("tel:10086", system.getDataString());
    }

    @Test
    public void pullToRefreshReloadsAndBackGoesBackThenCloses() {
        Intent extras = new Intent();
        extras.putExtra("isEnablePull", true);
        Page page = open("http://127.0.0.1/h5/g", "g", extras);
        WebPageFragment f = page.fragment;
        // A second load makes g2 the current URL, so the check below shows a refresh reloads the
        // current page rather than the href.
        f.webView.loadUrl("http://127.0.0.1/h5/g2");
        // a downward drag from the top past the threshold, as the frame sees it: it intercepts the
        // drag, then takes the rest of the stream
        long t = SystemClock.uptimeMillis();
        // Events carry times t, t+10, t+20 and t+30 ms. After the down at y 10, a move to y 400
        // (390 px lower) is enough for the frame to intercept.
        f.progressWebView.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(f.progressWebView.onInterceptTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400, 0)));
        // Once intercepted, the rest of the stream goes to onTouchEvent; lifting at y 900 ends the
        // drag and starts the refresh.
        f.progressWebView.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 900, 0));
        f.progressWebView.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 900, 0));
        assertTrue(f.progressWebView.refreshing);
        assertEquals("http://127.0.0.1/h5/g2", page.web().getLastLoadedUrl());

        // back: in the page's history first, then the page closes
        page.web().setCanGoBack(true);
        // With canGoBack true the WebView takes the back press: goBack is called once and the page
        // stays.
        page.activity.onBackPressed();
        assertEquals(1, page.web().getGoBackInvocations());
        page.web().setCanGoBack(false);
        // With no step back left, the press closes the page; two seconds of looper time let a
        // delayed close run before isFinishing is read.
        page.activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(page.activity.isFinishing());
    }

    // messages 910030 and 8100
    @Test
    public void tabAgainMessageReloadsAndMessage8100ReloadsLater() {
        Intent extras = new Intent();
        // With this extra the fragment acts on message 910030, which the test sends below.
        extras.putExtra("needHandleNviAgainMsg", true);
        Page page = open("http://127.0.0.1/h5/h", "h", extras);
        WebPageFragment f = page.fragment;
        f.webView.loadUrl("http://127.0.0.1/h5/other");
        // After one idle the last load is the href again, not /other.
        f.getHandler().sendEmptyMessage(910030);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/h5/h", page.web().getLastLoadedUrl());

        f.webView.loadUrl("http://127.0.0.1/h5/other");
        // Message 8100 with "refresh" does not reload at once: right after idling, the last load
        // is still /other.
        f.getHandler().obtainMessage(8100, "refresh").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/h5/other", page.web().getLastLoadedUrl());
        // Moving the looper clock on by 2100 ms runs the delayed reload, so its delay is at most
        // that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("http://127.0.0.1/h5/h", page.web().getLastLoadedUrl());
    }
}
