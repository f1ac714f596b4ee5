/*
 * Describes one tab of the main screen: its router, its name both as configured text and as a
 * string resource, and its look in both states. The look is given as icon and colour strings, with
 * local image resource ids as backups. Every field is public and also has a getter and setter, so
 * both paths read and write the same value.
 */
package com.selmero.reader.model.bean;

import java.io.Serializable;

/**
 * Uses Java's default serialization, so all thirteen fields, none of them transient, are written.
 */
public class MainTabBean implements Serializable{

    /**
     * dataId is kept apart from id; neither is compared with or derived from the other here.
     */
    public long dataId; //数据唯一主键id
    public long id;
    public String router;
    public String name;   // 配置的Tab名字  相同
    public int tabName;  // 对应string资源 不同
    public String icon;  // Tab未选中的
    public String selectedIcon;  // Tab选中的
    public String txtColor;    //未选中颜色
    public String selectedTxtColor;    //选中颜色
    /**
     * Both resource ints stay 0 when never set.
     */
    public int normalResIcon;  //本地图片 备用
    public int selectedResIcon;  //选中图片资源
    /**
     * selected and channeled are plain flags; setting one tab's selected does not touch any other
     * tab.
     */
    public boolean selected;
    public boolean channeled;

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(String selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public int getNormalResIcon() {
        return normalResIcon;
    }

    public void setNormalResIcon(int normalResIcon) {
        this.normalResIcon = normalResIcon;
    }

    public int getSelectedResIcon() {
        return selectedResIcon;
    }

    public void setSelectedResIcon(int selectedResIcon) {
        this.selectedResIcon = selectedResIcon;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTxtColor() {
        return txtColor;
    }

    public void setTxtColor(String txtColor) {
        this.txtColor = txtColor;
    }

    public String getSelectedTxtColor() {
        return selectedTxtColor;
    }

    public void setSelectedTxtColor(String selectedTxtColor) {
        this.selectedTxtColor = selectedTxtColor;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getTabName() {
        return tabName;
    }

    public void setTabName(int tabName) {
        this.tabName = tabName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRouter() {
        return router;
    }

    public void setRouter(String router) {
        this.router = router;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Prints all thirteen fields for logging. Strings are quoted, so a null router shows as
     * router='null'.
     */
    @Override
    public String toString() {
        return "MainTabBean{" +
                "dataId=" + dataId +
                ", id=" + id +
                ", router='" + router + '\'' +
                ", name='" + name + '\'' +
                ", tabName=" + tabName +
                ", icon='" + icon + '\'' +
                ", selectedIcon='" + selectedIcon + '\'' +
                ", txtColor='" + txtColor + '\'' +
                ", selectedTxtColor='" + selectedTxtColor + '\'' +
                ", normalResIcon=" + normalResIcon +
                ", selectedResIcon=" + selectedResIcon +
                ", selected=" + selected +
                ", channeled=" + channeled +
                '}';
    }

    public boolean isChanneled() {
        return channeled;
    }

    public void setChanneled(boolean channeled) {
        this.channeled = channeled;
    }
}
