package com.selmero.reader.model.bean;

import java.util.List;

/**
 * 分页列表
 */
public class NetPagerInfo<T> {

    private int pageNum; //当前页，从1开始
    private int pageSize;
    private int total; //总条数
    private List<T> list;

    public NetPagerInfo() {
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
