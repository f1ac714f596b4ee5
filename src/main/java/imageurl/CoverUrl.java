/*
 * Turns a stored cover string into something Glide can load, adding auth headers only for http(s)
 * addresses.
 */
package imageurl;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.selmero.reader.global.net.NetConfig;
import com.selmero.reader.global.net.path.UrlManager;

/**
 * 封面的 Glide 模型：相对路径补全为资源地址；网络地址带上机构和 token 请求头；
 * 本地路径、content:// 等原样返回
 */
public class CoverUrl {

    public static Object build(String cover) {
        if (TextUtils.isEmpty(cover)) {
            return cover;
        }
        String url = cover;
        if (!cover.contains("://") && !cover.startsWith("/")) {
            url = UrlManager.getBaseResPath() + "/" + cover;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return url;
        }
        // Header values are read at build time, so a later token change does not reach models
        // already created. Empty values are skipped instead of being sent blank.
        LazyHeaders.Builder headers = new LazyHeaders.Builder();
        String tenantId = NetConfig.instance().getTenantId();
        String token = NetConfig.instance().getToken();
        if (!TextUtils.isEmpty(tenantId)) {
            headers.addHeader("TenantId", tenantId);
        }
        if (!TextUtils.isEmpty(token)) {
            headers.addHeader("Token", token);
        }
        return new GlideUrl(url, headers.build());
    }
}
