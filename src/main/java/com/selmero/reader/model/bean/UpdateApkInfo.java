/*
 * Result of an update check: an app version entry, a list of plugins to update, a list of plugins
 * to add, and the update text. Nothing initialises the fields, so any part missing from the parsed
 * result stays null and must be checked before use.
 */
package com.selmero.reader.model.bean;

import java.util.List;

/**
 * 升级检测结果
 * appVersion 不为空时为应用升级，否则为插件更新/新增
 */
public class UpdateApkInfo {

    private ApkVersionInfo appVersion;
    private List<ApkVersionInfo> updatePlugin;
    private List<ApkVersionInfo> addPlugin;
    private String updateContent;

    public ApkVersionInfo getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(ApkVersionInfo appVersion) {
        this.appVersion = appVersion;
    }

    public List<ApkVersionInfo> getUpdatePlugin() {
        return updatePlugin;
    }

    public void setUpdatePlugin(List<ApkVersionInfo> updatePlugin) {
        this.updatePlugin = updatePlugin;
    }

    public List<ApkVersionInfo> getAddPlugin() {
        return addPlugin;
    }

    public void setAddPlugin(List<ApkVersionInfo> addPlugin) {
        this.addPlugin = addPlugin;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }
}
