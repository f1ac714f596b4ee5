package com.selmero.reader.manager;

import com.selmero.reader.model.bean.TimeSwitchInfo;

import java.util.List;

/**
 * Every method here either does nothing or returns a fixed value: 0 for ints (-1, "none saved",
 * for the schedule type) and null for the list. Callers only ever get those values back.
 */
public class DeviceFunctionManager {
    /**
     * Request code constant, exposed so callers can match the result with it.
     */
    public static final int coverCameraRequestCode = 10010;

    public static void silentInstall(String tempFileName) {
    }

    public static void onApplicationForeground() {
    }

    public static void onApplicationBackground() {
    }

    public static void startTimeSwitchDialog() {

    }

    public static List<TimeSwitchInfo> getTimeSwitchInfos() {
        return null;
    }

    public static int getTimeSwitchType() {
        // -1: no schedule saved (getTimeSwitchInfos gives none)
        return -1;
    }

    public static int settingTimeSwitch(List<TimeSwitchInfo> infos) {
        return 0;
    }

    public static void setLcdBackLight(int baseline) {

    }

    public static int getLcdLightStatus() {
        return 0;
    }

    public static int getScreenBrightness() {
        return 0;
    }

    public static int getScreenBrightnessMax() {
        return 0;
    }

    public static void setStatusBar(boolean display) {
    }

    public static void setBrightness(int progress) {
    }

    public static void printUserCamera() {
    }

    public static int printImage(String path) {
        return  0;
    }
}
