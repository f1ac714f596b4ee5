package com.selmero.reader.pager.search.model;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.annotation.JSONField;
import com.selmero.reader.pager.search.ui.TabPagerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果的一个标签页
 * searchType 为 "library" 时每次显示都重新请求，其它类型显示 data 中已有的结果
 */
public class SearchTabInfo {
    public String name; //标签标题
    public String searchType;
    public String keyWork; //搜索关键字
    public boolean isUpdate; //为 true 时显示页面不再刷新
    public int page = 1; //下次加载的页码
    public List<Object> data = new ArrayList<>();
    //标签页的视图，不参与解析
    @JSONField(serialize = false, deserialize = false)
    public transient TabPagerView view;

    public SearchTabInfo() {
    }

    public SearchTabInfo(String name, String searchType) {
        this.name = name;
        this.searchType = searchType;
    }

    public void initView(Context context, View.OnClickListener clickListener) {
        view = new TabPagerView(context);
        view.setFooterClickListener(clickListener);
    }

    //重置分页，从第一页开始
    public void reset() {
        page = 1;
    }

    //清空已有结果
    public void resetData() {
        reset();
        if (data != null) {
            data.clear();
        } else {
            data = new ArrayList<>();
        }
    }
}
