/*
 * Fetches and lists one tab's search results. search, loadByKeyword and reload set the query and
 * restart at page 1. fetch then sends keyword, type and page straight to the network. The listener
 * decides what to show and calls setData, which fills the list and moves page on, so the next
 * fetch asks for the following page. The adapter draws every item in data, plus a footer row while
 * refreshEnabled is set.
 */
package com.selmero.reader.pager.search.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.dao.bean.ShelfBook;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.model.CacheMode;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;
import com.selmero.reader.pager.search.model.ListBookBean;
import com.selmero.reader.pager.search.model.SearchTypeInfo;
import com.selmero.reader.ui.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Result list of one search tab. It fetches a page of results for its keyword and search type
 * and hands them to the listener, which shows them through setData. The footer row ("加载更多")
 * is shown while refresh is enabled and reports clicks to the footer listener.
 */
public class TabRecyclerView extends RecyclerView {

    /**
     * Positions below data.size() are book rows. The one position after them is the footer.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    // 搜索接口
    private static final String SEARCH_PATH = "/api/front/search/book";

    private String keyWord;
    private String searchType;
    /**
     * The next page to request. It starts at 1, and only setData moves it forward.
     */
    private int page = 1;
    /**
     * The footer row exists only while this is true and data is not empty.
     */
    private boolean refreshEnabled = false;
    private View.OnClickListener footerClickListener;
    private Fetcher.OnFetchFinishListener<NetInfo<SearchTypeInfo<NetPagerInfo<ListBookBean>, ShelfBook>>> listener;
    /**
     * Final, and only cleared or added to, so the adapter always reads the same list.
     */
    private final List<Object> data = new ArrayList<>();
    private final ResultAdapter adapter = new ResultAdapter();

    public TabRecyclerView(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL));
        setAdapter(adapter);
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setListener(Fetcher.OnFetchFinishListener<NetInfo<SearchTypeInfo<NetPagerInfo<ListBookBean>, ShelfBook>>> listener) {
        this.listener = listener;
    }

    /**
     * orderType is stored as the search type, and the given listener replaces any earlier one.
     */
    public void search(String key, String orderType,
                       Fetcher.OnFetchFinishListener<NetInfo<SearchTypeInfo<NetPagerInfo<ListBookBean>, ShelfBook>>> listener) {
        this.keyWord = key;
        this.searchType = orderType;
        this.listener = listener;
        reload();
    }

    /**
     * Fetches the first page again.
     */
    public void reload() {
        page = 1;
        fetch();
    }

    public void loadByKeyword(String keyword) {
        this.keyWord = keyword;
        reload();
    }

    private void fetch() {
        // Without a keyword or a listener nothing is sent. A reload that runs before setListener
        // therefore does nothing.
        if (TextUtils.isEmpty(keyWord) || listener == null)
            return;
        // NET_ONLY asks for fresh data with no cache. The TypeReference keeps the nested generic
        // types, so the result list is parsed as ListBookBean objects.
        new Fetcher.Build<NetInfo<SearchTypeInfo<NetPagerInfo<ListBookBean>, ShelfBook>>>()
                .setCacheType(CacheMode.NET_ONLY)
                .setParams("keyword", keyWord)
                .setParams("searchType", searchType == null ? "" : searchType)
                .setParams("page", String.valueOf(page))
                .setOnFetchListener(listener)
                .build(json -> JSON.parseObject(json,
                        new TypeReference<NetInfo<SearchTypeInfo<NetPagerInfo<ListBookBean>, ShelfBook>>>() {
                        }))
                .fetch(UrlManager.getBasePath() + SEARCH_PATH);
    }

    /**
     * replace: the list shows only these results (first page); otherwise they are appended. The
     * next fetch asks for the following page.
     */
    public void setData(List<Object> results, boolean replace) {
        // Trace: replace sets page to 1, then the increment below makes it 2. Appending while page
        // is 2 makes it 3.
        if (replace) {
            data.clear();
            page = 1;
        }
        if (results != null)
            data.addAll(results);
        // page advances even when results is null, so a page that brought nothing is not asked for
        // again.
        page++;
        adapter.notifyDataSetChanged();
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        // Toggling this changes getItemCount, so the whole list is redrawn to add or drop the
        // footer.
        adapter.notifyDataSetChanged();
    }

    public void setFooterClickListener(View.OnClickListener listener) {
        footerClickListener = listener;
    }

    /**
     * Clears the results and restarts paging. The query and the listener stay as they were.
     */
    public void reset() {
        data.clear();
        page = 1;
        adapter.notifyDataSetChanged();
    }

    private class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return position < data.size() ? TYPE_ITEM : TYPE_FOOTER;
        }

        @Override
        public int getItemCount() {
            // Example: 10 results with refresh enabled give 11 rows, the last one being the
            // footer. No results give 0 rows even when refresh is enabled.
            return data.size() + (refreshEnabled && !data.isEmpty() ? 1 : 0);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            // 12dp turned into pixels for the current screen density. It is used as padding on
            // every side.
            int pd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            if (viewType == TYPE_FOOTER) {
                TextView footer = new TextView(context);
                footer.setGravity(Gravity.CENTER);
                footer.setText("加载更多");
                footer.setTextColor(Color.GRAY);
                footer.setPadding(pd, pd, pd, pd);
                footer.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(footer) {
                };
            }
            // Row layout: the name is child 0 and the info line is child 1. onBindViewHolder reads
            // the children by these indexes, so their order must not change.
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setPadding(pd, pd, pd, pd);
            item.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            name.setTextColor(Color.BLACK);
            item.addView(name);
            TextView info = new TextView(context);
            info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            info.setTextColor(Color.GRAY);
            item.addView(info);
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == TYPE_FOOTER) {
                // The listener is set again on every bind, because holders are reused.
                holder.itemView.setOnClickListener(footerClickListener);
                return;
            }
            Object item = data.get(position);
            LinearLayout layout = (LinearLayout) holder.itemView;
            TextView name = (TextView) layout.getChildAt(0);
            TextView info = (TextView) layout.getChildAt(1);
            if (item instanceof ListBookBean) {
                ListBookBean book = (ListBookBean) item;
                name.setText(book.getBookName());
                // The info line shows the authors, or the press when the authors are empty.
                info.setText(TextUtils.isEmpty(book.getAuthors()) ? book.getPress() : book.getAuthors());
            } else if (item instanceof ShelfBook) {
                name.setText(((ShelfBook) item).getBookName());
                info.setText(null);
            } else {
                // Items of any other type show their string form, with an empty info line.
                name.setText(String.valueOf(item));
                info.setText(null);
            }
        }
    }
}
