/*
 * Captures the generic type `NetInfo<JSONObject>` for fastjson parsing, so the response data comes
 * back as a `JSONObject`, and carries the `ScanBindController` it was created with.
 */
package com.selmero.reader.app;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.model.bean.NetInfo;

public class NetInfoTypeReference extends TypeReference<NetInfo<JSONObject>> {
    public final ScanBindController controller;

    public NetInfoTypeReference(ScanBindController controller) {
        super();
        this.controller = controller;
    }
}
