/*
 * Sends and checks SMS verification codes and updates the user's phone. Every request is a
 * VerifyFetcher, a Fetcher subclass whose parse reads any reply into NetInfo<Object>. The send and
 * check calls start from the shared build helper, which turns token checking off; uploadPhone
 * builds its own request and keeps the Token header. Each request is created by
 * Build.build(Class), which depends on the (Build) constructor.
 */
package com.selmero.reader.fetcher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.model.bean.NetInfo;

/**
 * 短信/邮箱验证码接口
 */
public class VerifyFetcher extends Fetcher<NetInfo<Object>> {

    /**
     * Build.build(Class) finds this constructor by reflection; removing it or changing its
     * parameter makes every request here throw IllegalArgumentException.
     */
    public VerifyFetcher(Build<NetInfo<Object>> build) {
        super(build);
    }

    @Override
    public NetInfo<Object> parse(String json) {
        return JSON.parseObject(json, new TypeReference<NetInfo<Object>>() {
        });
    }

    private static Build<NetInfo<Object>> build(Fetcher.OnFetchFinishListener<NetInfo<Object>> listener) {
        return new Build<NetInfo<Object>>()
                .setCacheType(CacheMode.NET_ONLY)
                .verifyToken(false)
                .setOnFetchListener(listener);
    }

    /**
     * 发送短信验证码,bizType 为业务类型(FORGET_PASSWORD、UPDATE_PHONE、REGISTER…);
     * 手机号已绑定其他账号时服务端返回 4001075
     */
    public static void sendSMS(String phone, String bizType, Fetcher.OnFetchFinishListener<NetInfo<Object>> listener) {
        sendSMS(phone, bizType, null, listener);
    }

    /**
     * 注册时带上图片验证码(passCode)
     */
    public static void sendSMS(String phone, String bizType, String passCode, Fetcher.OnFetchFinishListener<NetInfo<Object>> listener) {
        Build<NetInfo<Object>> build = build(listener)
                .setParams("phone", phone)
                .setParams("bizType", bizType);
        // A null or empty passCode is left out of the query; the three-argument form always passes
        // null.
        if (passCode != null && !passCode.isEmpty()) {
            build.setParams("passCode", passCode);
        }
        build.build(VerifyFetcher.class)
                .fetch_Get(UrlManager.getBasePath() + "/api/front/sms/anyTenant/send");
    }

    /**
     * 校验短信验证码,成功时 data 为凭证(token)
     */
    public static void checkSMS(String phone, String code, String bizType, Fetcher.OnFetchFinishListener<NetInfo<Object>> listener) {
        // Sent by POST with no JSON body and postParamsType at its form default, so Fetcher puts
        // phone, code and bizType into a form body.
        build(listener)
                .setParams("phone", phone)
                .setParams("code", code)
                .setParams("bizType", bizType)
                .build(VerifyFetcher.class)
                .fetch_Post(UrlManager.getBasePath() + "/api/front/sms/anyTenant/check");
    }

    /**
     * 绑定或更换手机号
     */
    public static void uploadPhone(String phone, String code, Fetcher.OnFetchFinishListener<NetInfo<Object>> listener) {
        // Unlike the calls above, verifyToken stays true, so this request carries the Token header
        // from NetConfig.
        new Build<NetInfo<Object>>()
                .setCacheType(CacheMode.NET_ONLY)
                .setParams("phone", phone)
                .setParams("code", code)
                .setOnFetchListener(listener)
                .build(VerifyFetcher.class)
                .fetch_Post(UrlManager.getBasePath() + "/api/front/user/phone/update");
    }
}
