package com.selmero.reader.ui.view;

import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.ScreensaverServiceInfo;

/**
 * A concrete subclass lets fastjson read NetInfo<ScreensaverServiceInfo> from the generic
 * superclass.
 */
public class ScreensaverInfoParser extends TypeReference<NetInfo<ScreensaverServiceInfo>> {

    public ScreensaverInfoParser() {
        super();
    }
}
