package com.selmero.reader.pager.search.model;

import java.util.List;

/**
 * 搜索结果：各类型的标签页，以及馆藏(分页结果 P)和书架(S)中的匹配
 */
public class SearchTypeInfo<P, S> {

    private List<SearchTabInfo> tabs;
    private P library; //馆藏搜索结果
    private List<S> shelf; //书架中匹配的书籍

    public SearchTypeInfo() {
    }

    public int size() {
        return tabs == null ? 0 : tabs.size();
    }

    public CharSequence getPageTitle(int position) {
        return tabs.get(position).name;
    }

    public SearchTabInfo getItem(int position) {
        return tabs.get(position);
    }

    /**
     * 找到 searchType 对应的标签位置，没有时为第一个
     */
    public int bottomTypeToPosition(String searchType) {
        if (tabs != null && searchType != null) {
            for (int i = 0; i < tabs.size(); i++) {
                if (searchType.equals(tabs.get(i).searchType)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * 被新的结果替换时释放各标签的数据和视图
     */
    public void clear() {
        if (tabs != null) {
            for (SearchTabInfo tab : tabs) {
                tab.resetData();
                tab.view = null;
            }
        }
        library = null;
        shelf = null;
    }

    public List<SearchTabInfo> getTabs() {
        return tabs;
    }

    public void setTabs(List<SearchTabInfo> tabs) {
        this.tabs = tabs;
    }

    public P getLibrary() {
        return library;
    }

    public void setLibrary(P library) {
        this.library = library;
    }

    public List<S> getShelf() {
        return shelf;
    }

    public void setShelf(List<S> shelf) {
        this.shelf = shelf;
    }
}
