/*
 * Holds one page of a paged list: the page number and that page's items, with plain accessors.
 */
package com.selmero.reader.model.bean;

import java.util.List;

/**
 * 分页列表：第 page 页的 list
 */
public class NetPagerInfo<T> {

    private int page;
    private List<T> list;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
