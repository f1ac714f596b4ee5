package com.drarovex.sdk.search;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarovex.sdk.bean.WordSearchContentInfoBean;
import com.selmero.reader.app.APP;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the word-search SDK entry (a Kotlin object, hence INSTANCE), whose dictionary
 * service can't be reached from here. It looks the word up in a small dictionary of its own
 * (assets words.json): a word it holds answers 200 with its entry as the body; an empty word or
 * one it doesn't hold fails.
 */
public final class JuDianSearchManager {

    public static final JuDianSearchManager INSTANCE = new JuDianSearchManager();

    private JSONObject words;

    private JuDianSearchManager() {
    }

    public final void sdkGetWordInfoByModules(String word, WordSearchInfoCallback callback, String modules) {
        if (TextUtils.isEmpty(word) || TextUtils.isEmpty(word.trim())) {
            callback.onFailed(400, "请输入要查的词");
            return;
        }
        JSONObject entry;
        try {
            entry = words().getJSONObject(word.trim());
        } catch (Exception e) {
            callback.onFailed(500, "词典读取失败");
            return;
        }
        if (entry == null) {
            callback.onFailed(404, "未收录：" + word);
            return;
        }
        callback.onSuccess(new WordSearchContentInfoBean(200, entry.toJSONString()));
    }

    private synchronized JSONObject words() throws Exception {
        if (words == null) {
            try (InputStream in = APP.getContext().getAssets().open("words.json")) {
                words = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("words");
            }
        }
        return words;
    }
}
