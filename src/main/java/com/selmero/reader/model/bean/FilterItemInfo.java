/*
 * Holds one search filter option's name, id and selected flag, plus the TextView for its arrow.
 */
package com.selmero.reader.model.bean;

import android.widget.TextView;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 搜索结果的一个筛选项
 * tagView 为该项的箭头图标，选中时向上
 */
public class FilterItemInfo {

    private String name;
    private String id;
    private boolean selected;
    /**
     * transient keeps the view out of Java serialization, and this annotation together with the
     * one on each accessor keeps fastjson from writing or reading it, so the view never enters
     * JSON output or input.
     */
    @JSONField(serialize = false, deserialize = false)
    private transient TextView tagView;

    public FilterItemInfo() {
    }

    /**
     * Builds an option whose arrow view is still null.
     */
    public FilterItemInfo(String name, String id, boolean selected) {
        this.name = name;
        this.id = id;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @JSONField(serialize = false, deserialize = false)
    public TextView getTagView() {
        return tagView;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setTagView(TextView tagView) {
        this.tagView = tagView;
    }
}
