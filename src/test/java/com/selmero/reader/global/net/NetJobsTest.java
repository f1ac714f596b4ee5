/*
 * Exercises the network layer against a local backend server. The echo helper posts through
 * HttpRequest.fetchAll with network-only caching and blocks until a callback fills a one-slot
 * array, so each check sees what the server actually read from the request. The header test
 * configures NetConfig through init, tenant switch and clear, reading back the echoed headers
 * after each step, and it sets the platform back to 10 at the end. The cover test drives
 * GlideLoader with a listener that records either a bitmap or an exception. It then checks the
 * default art for an empty cover and the color filter that platform 12 adds.
 */
package com.selmero.reader.global.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.TestBackend;
import com.selmero.reader.account.AccountJobsTest;
import com.selmero.reader.callback.GlideLoadListener;
import com.selmero.reader.callback.OnFetchFinishCallback;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer;

/** HTTP helpers, header sets, URL builders and image loading, on loopback. */
@RunWith(RobolectricTestRunner.class)
public class NetJobsTest {

    /**
     * Returns the "data" object of the server's JSON reply. A failure is stored as a string, so
     * the instanceof check fails and shows the failure code as its message.
     */
    private static JSONObject echo(String url, Map<String, String> params) {
        // One-slot array that lets the anonymous callback hand its result to the waiting thread;
        // null means no answer yet.
        Object[] got = {null};
        HttpRequest.fetchAll(false, true, HttpRequest.POST_PARAMS_JSON, HttpRequest.POST_PARAMS_FROM, null, url, params,
                CacheMode.NET_ONLY, JSON::parseObject, new OnFetchFinishCallback<JSONObject>() {
                    @Override
                    public void onFetchFail(int code, String msg) {
                        got[0] = "fail " + code;
                    }

                    @Override
                    public void onFetchSuccess(JSONObject data, boolean fromCache) {
                        got[0] = data;
                    }
                });
        // Both callbacks write a non-null value, so the wait ends on a failure as well as on a
        // success.
        TestBackend.waitFor(() -> got[0] != null);
        assertTrue(String.valueOf(got[0]), got[0] instanceof JSONObject);
        return ((JSONObject) got[0]).getJSONObject("data");
    }

    // the common headers follow sign-in, tenant switch and sign-out; params join the query
    @Test
    public void headerSetsAndQueryReachTheBackend() {
        // The route replies with the request headers and query params it received, so the test
        // reads what went over the wire.
        BackendServer server = TestBackend.use();
        server.route("/test/echo", c -> {
            JSONObject seen = new JSONObject();
            for (String h : new String[]{"Platform", "AppVersion", "TenantId", "Token", "User-Agent"}) {
                seen.put(h, c.header(h));
            }
            seen.put("a", c.param("a"));
            seen.put("q", c.param("q"));
            c.ok(seen);
        });
        // Platform 80 is set before application() and init run, and the echoed Platform header
        // comes back as 80.
        AccountJobsTest.platform("80");
        NetConfig.instance().application();
        User user = new User();
        user.setTenantId(101001L);
        user.setToken("t-139");
        user.setAppId("app1");
        // init takes tenant 101001 and the token from the user, and switchTenant then overrides
        // the tenant, so TenantId echoes 909 rather than 101001.
        NetConfig.instance().init(user);
        NetConfig.instance().switchTenant(909L);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("q", "三 体");
        String url = UrlManager.getBasePath() + "/test/echo?a=1";
        // The map's param is appended after the existing a=1 with & and form-encoded: each Chinese
        // character becomes its three UTF-8 bytes in % form, and the space becomes +.
        assertEquals(url + "&q=%E4%B8%89+%E4%BD%93", HttpRequest.createUrlFromParams(url, params));

        // Both the url's own a=1 and the map's q reach the server, which decodes q back to the
        // original text with its space.
        JSONObject seen = echo(url, params);
        assertEquals("80", seen.getString("Platform"));
        assertEquals("2.4.2", seen.getString("AppVersion"));
        assertEquals("909", seen.getString("TenantId"));
        assertEquals("t-139", seen.getString("Token"));
        assertNotNull(seen.getString("User-Agent"));
        assertEquals("1", seen.getString("a"));
        assertEquals("三 体", seen.getString("q"));

        // After clear, the Token header is still sent but empty. The new url has no a=1 suffix, so
        // that param reads as null.
        NetConfig.instance().clear();
        seen = echo(UrlManager.getBasePath() + "/test/echo", null);
        assertEquals("", seen.getString("Token"));
        assertNull(seen.getString("a"));

        // getActivityUrl gives an H5 clock page link for type 20 and an empty string for 99.
        assertEquals(UrlManager.getBaseH5Path() + "/pages/activity/clock?wx=true&activityId=7", UrlManager.getActivityUrl("20", "7"));
        assertEquals("", UrlManager.getActivityUrl("99", "7"));
        // The BI path built from the tenant id and app id must hold no line break.
        assertFalse(UrlManager.getBiPath(101001L, "app1").contains("\n"));
        // Platform 10 is restored so that later tests start from it.
        AccountJobsTest.platform("10");
    }

    /**
     * Glide listener that keeps the last outcome, a bitmap or an exception, in a volatile field
     * that the waiting test thread reads.
     */
    static class Got implements GlideLoadListener<Bitmap> {
        volatile Object value;

        @Override
        public void onResponse(Bitmap resource, String url, boolean isFirstResource) {
            value = resource;
        }

        @Override
        public boolean thread() {
            return false;
        }

        @Override
        public void onError(Exception e, String url) {
            value = e;
        }
    }

    // a cover from the backend through Glide; empty covers use the default art; mourning
    // mode (e-ink) renders covers grey
    @Test
    public void coversLoadThroughGlide() {
        // The captcha send route serves as the image source, and the assertion requires its body
        // to decode as a Bitmap.
        String image = TestBackend.use().getBaseUrl() + "/api/front/captcha/anyTenant/send";
        Got got = new Got();
        GlideLoader.downloadImage(image, got);
        TestBackend.waitFor(() -> got.value != null);
        assertTrue(String.valueOf(got.value), got.value instanceof Bitmap);
        // got.value still holds the earlier Bitmap, so the NullPointerException check right after
        // proves that onError runs before downloadImage returns for an empty url.
        GlideLoader.downloadImage("", got);
        assertTrue(got.value instanceof NullPointerException);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        // An empty cover falls back to the R.mipmap.defualt_book drawable.
        GlideLoader.setBookCover(view, "");
        assertEquals(R.mipmap.defualt_book, shadowOf(view.getDrawable()).getCreatedFromResId());
        // setCover attaches a color filter on platform 12, and the same call on platform 10 clears
        // it, so the filter follows the platform on every call.
        AccountJobsTest.platform("12");
        GlideLoader.setCover(view, image);
        assertNotNull(view.getColorFilter());
        AccountJobsTest.platform("10");
        GlideLoader.setCover(view, image);
        assertNull(view.getColorFilter());
        assertFalse(activity.isFinishing());
    }
}
