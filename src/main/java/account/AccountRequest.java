/*
 * Carries one account operation in both directions. The caller fills the parameter map and the
 * code, and the same object later holds the outcome (success, message, code) along with the
 * listener to notify. All typed getters read from one untyped HashMap, so a key written with one
 * put method can be read with any getter. getString turns any stored value into text, while getInt
 * and getLong convert any Number and fall back to 0.
 */
package account;

import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.model.bean.NetInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号请求与结果: Account 写入参数后发给 AccountHandler,处理结果写回同一对象,
 * 由 ResultHandler 在主线程交给 listener
 */
public class AccountRequest {
    private final Fetcher.OnFetchFinishListener<NetInfo<?>> listener;
    /**
     * Values are String, Integer, Long or arbitrary objects; a later put with the same key
     * replaces the earlier value whatever its type.
     */
    private final Map<String, Object> values = new HashMap<>();
    // 请求时为登录类型(1 登录, 2 注册, 3 绑定租户登录),结果时为错误码
    private int code;
    private boolean success;
    private String message;

    public AccountRequest(Fetcher.OnFetchFinishListener<NetInfo<?>> listener) {
        this.listener = listener;
    }

    public Fetcher.OnFetchFinishListener<NetInfo<?>> getListener() {
        return listener;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    /**
     * json 参数
     */
    public void putValue(String key, Object value) {
        values.put(key, value);
    }

    /**
     * 实体参数(如 Tenant)
     */
    public void putBean(String key, Object bean) {
        values.put(key, bean);
    }

    public String getString(String key) {
        Object value = values.get(key);
        // A stored Integer 5 comes back as "5"; only a missing key or a stored null gives null.
        return value == null ? null : String.valueOf(value);
    }

    /**
     * 没有时为 0
     */
    public int getInt(String key) {
        Object value = values.get(key);
        // A stored Long is narrowed by intValue, keeping only its low 32 bits; a String "5" is not
        // a Number and yields 0.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public long getLong(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public Object getBean(String key) {
        // Same lookup as getValue; both read the one shared map.
        return values.get(key);
    }

    @Override
    public String toString() {
        // Prints the whole parameter map through each value's toString.
        return "AccountRequest{code=" + code + ", success=" + success + ", message=" + message + ", values=" + values + "}";
    }
}
