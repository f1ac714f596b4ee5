package com.amap.api.location;

import android.content.Context;

/**
 * Stand-in for the AMap location SDK client. The app only passes the privacy-compliance flags;
 * no location service is reached here, so they have nothing to gate and are dropped.
 */
public class AMapLocationClient {

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }
}
