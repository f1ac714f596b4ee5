/*
 * Helper for building request JSON that leaves a key out entirely when its string is null or
 * empty.
 */
package jsonutil;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

public class JsonParams {

    // 值为空时不写入
    public static void putIfNotEmpty(JSONObject json, String name, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        json.put(name, value);
    }
}
