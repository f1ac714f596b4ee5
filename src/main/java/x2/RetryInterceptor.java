/*
 * Adds per-request retries and tracing to OkHttp calls whose tag is a RequestRecord; all other
 * requests pass straight down the chain. For a tagged request it copies host, path and scheme into
 * the record, then calls the chain up to max(1, retryCount) times, sleeping 300 ms between failed
 * attempts. A canceled call or the last failure rethrows its IOException, and the last failure
 * first stores the error name and detail on the record. On success in the IReader environment, a
 * redirect whose Location starts with "http" also opens that URL through PluginRely.jump.
 */
package x2;

import android.content.Intent;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.util.Logger;

import java.io.IOException;
import java.util.NoSuchElementException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import y2.RequestRecord;
import z2.NetTrace;

/**
 * <pre>
 * desc   : okhttp请求重试
 * </pre>
 */
public class RetryInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestRecord record = (RequestRecord) request.tag();
        // Without a RequestRecord there is nowhere to store trace data, so no retry happens.
        if (record == null) {
            return chain.proceed(request);
        }
        // 记录请求的主机、路径和协议

        record.host = request.url().host();
        record.path = request.url().encodedPath();
        record.scheme = request.url().scheme();
        // 获取重试次数

        int retriesNum = Math.max(1, record.retryCount);
        Response response = null;
        // Stays true while another attempt is still needed; the first successful proceed clears it
        // and ends the loop.
        boolean responseOK = true;
        int tryCount = 0;
        // retryCount is the total number of attempts; zero or less still makes one attempt.
        while (responseOK && tryCount < retriesNum) {
            try {
                response = chain.proceed(request);// 如果超时，会抛异常

                responseOK = false;
            } catch (IOException e) {// 如果超时，会抛异常

                boolean cancel =
                        false;// check whether the call was canceled

                try {
                    // If the cancel check itself throws, the failure counts as not canceled and
                    // may be retried.
                    cancel = chain.call().isCanceled();
                } catch (Throwable ignored) {
                }

                if (cancel) {
                    // Cancelation happened

                    throw e;
                }
                if (tryCount == 0) {// 首次出错时置位标记
                    // Sets bit 4 (value 16) only on the first failure, and the bit stays set even
                    // if a later attempt succeeds.
                    record.flags = record.flags | 1 << 4;
                }    // 状态标记

                tryCount++;// 计数器

                // Example: retryCount 3 means failures 1 and 2 sleep and retry, while failure 3
                // goes to the else branch and throws.
                if (tryCount < retriesNum) {// 延时重试
                    try {
                        Thread.sleep(300);// 延时时间为300毫秒

                        NetTrace.log(record.trace, false, "Retry: " + tryCount);// 记录错误延时重试次数

                    } catch (InterruptedException interrupted) {
                        // An interrupt only cuts the pause short; the loop still makes the next
                        // attempt.
                        interrupted.printStackTrace();
                    }
                } else {// 错误信息收集

                    JSONObject job = new JSONObject();
                    NetTrace.fillError(e, job);
                    record.errorDetail = job.optString("error_detail");// 错误信息

                    record.errorName = job.optString("error_name");// 错误类型

                    throw e;
                }
            } catch (NoSuchElementException noSuchElement) {
                // Rethrown as IOException so callers see one failure type; this path is not
                // retried.
                throw new IOException(noSuchElement.getMessage());
            }
        }
        // 仅在 IReader 环境下处理重定向
        if (PluginRely.isIReader()) {
            // priorResponse is non-null only when OkHttp followed a redirect, and just that
            // immediate prior response is checked.
            if (response != null && response.priorResponse() != null && response.priorResponse().isRedirect()) {
                Logger.I("请求通过", "原始 URL: " + request.url());
                String redirectUrl = response.priorResponse().header("Location");
                Logger.I("请求通过", "重定向目标: " + redirectUrl);
                if (redirectUrl != null && redirectUrl.startsWith("http")) {
                    Intent intent = new Intent();
                    intent.putExtra("newActivity", true);
                    intent.putExtra("singleTopActivity", true);
                    intent.putExtra("pageTag", redirectUrl);
                    intent.putExtra("href", redirectUrl);
                    PluginRely.jump(6, intent);
                }
            }
        }
        return response;
    }
}
