/*
 * Holds a tenant's bottom-menu style as plain strings: the address of the menu background image
 * and the colours for selected and normal items. Each value is read and written through its getter
 * and setter, and nothing here checks the colour format.
 */
package com.selmero.reader.model.bean;

/**
 * 租户配置的底部菜单样式，颜色为 #RRGGBB 形式
 */
public class TenantStyle {

    private String menuBg; //菜单背景图地址
    private String menuSelectedColor;
    private String menuNormalColor;

    public String getMenuBg() {
        return menuBg;
    }

    public void setMenuBg(String menuBg) {
        this.menuBg = menuBg;
    }

    public String getMenuSelectedColor() {
        return menuSelectedColor;
    }

    public void setMenuSelectedColor(String menuSelectedColor) {
        this.menuSelectedColor = menuSelectedColor;
    }

    public String getMenuNormalColor() {
        return menuNormalColor;
    }

    public void setMenuNormalColor(String menuNormalColor) {
        this.menuNormalColor = menuNormalColor;
    }
}
