/*
 * Parsed search response: the list of result tabs plus the requested type's page of results, typed
 * as P (a NetPagerInfo of ListBookBean where it is fetched). Callers use the tab list to find a
 * tab by position or by search type. clear releases the tabs before a new response replaces this
 * one.
 */
package com.selmero.reader.pager.search.model;

import java.util.List;

/**
 * 搜索结果：各类型的标签页，和所请求类型的这一页结果
 */
public class SearchTypeInfo<P, S> {

    private List<SearchTabInfo> tabs;
    private P result;

    public SearchTypeInfo() {
    }

    public int size() {
        // A missing tab list counts as zero tabs.
        return tabs == null ? 0 : tabs.size();
    }

    public CharSequence getPageTitle(int position) {
        // position must be in 0..size()-1, and the tab list must be set.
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
        // Falls back to the first tab when the tab list or the type is null, or when no tab has
        // that type.
        return 0;
    }

    /**
     * 被新的结果替换时释放各标签的数据和视图
     */
    public void clear() {
        if (tabs != null) {
            for (SearchTabInfo tab : tabs) {
                // Empties each tab's results and resets its page to 1. The view is then dropped,
                // so initView must run again before the tab is shown.
                tab.resetData();
                tab.view = null;
            }
        }
    }

    public void setTabs(List<SearchTabInfo> tabs) {
        this.tabs = tabs;
    }

    public P getResult() {
        return result;
    }

    public void setResult(P result) {
        this.result = result;
    }
}
