/*
 * Keeps one search tab's state: its title, type, keyword, next page number and the results
 * gathered so far, and builds the TabPagerView that shows them. The listener installed by initView
 * merges each fetched page into data and tells the view what to display. reset and resetData
 * prepare the tab for a new search. The view field is skipped by JSON, so parsing fills only the
 * plain fields.
 */
package com.selmero.reader.pager.search.model;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.annotation.JSONField;
import com.selmero.reader.dao.bean.ShelfBook;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;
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
    /**
     * Holds every result shown so far across all loaded pages, not only the latest page.
     */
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
        // 本标签的搜索结果：第一页替换已有结果，之后的页追加；没有结果时显示空页面。有了结果（或错误）后显示页面不再刷新
        view.setListener(new Fetcher.OnFetchFinishListener<NetInfo<SearchTypeInfo<NetPagerInfo<ListBookBean>, ShelfBook>>>() {
            @Override
            public void showView(NetInfo<SearchTypeInfo<NetPagerInfo<ListBookBean>, ShelfBook>> info, boolean isCache) {
                // A response with no data or no result is handled as an empty first page.
                NetPagerInfo<ListBookBean> pager = info.getData() == null ? null : info.getData().getResult();
                // Copies the page's list so that data and the list handed to the view are separate
                // objects.
                List<Object> books = pager == null || pager.getList() == null ? new ArrayList<>() : new ArrayList<>(pager.getList());
                isUpdate = true;
                // A null pager or a page number of 1 or lower counts as a first page. For example,
                // page 1 replaces earlier results, and page 3 is added after the results of pages
                // 1 and 2.
                boolean first = pager == null || pager.getPage() <= 1;
                if (first) {
                    data.clear();
                }
                data.addAll(books);
                // The empty page is shown only when nothing is held at all. An empty later page
                // still goes to showResults with an empty list, so the earlier results stay on
                // screen.
                if (data.isEmpty()) {
                    view.showEmpty();
                } else {
                    // The view gets only the newly fetched books, and first tells it whether to
                    // replace or to append.
                    view.showResults(books, first);
                }
            }

            @Override
            public void showError(int errCode, String errMsg) {
                isUpdate = true;
                view.showError(errMsg);
            }
        });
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
            // data is a public field and may have been set to null, for example by parsing, so a
            // new list is made instead of clearing it.
            data = new ArrayList<>();
        }
    }
}
