package com.sensorsdata.analytics.android.autotrack.aop;

import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the Sensors Analytics auto-track click hooks. Analytics are not collected here:
 * the hooks take the event and drop it.
 */
public class SensorsDataAutoTrackHelper {

    public static void trackViewOnClick(View view) {
    }

    public static void trackDialog(DialogInterface dialog, int which) {
    }
}
