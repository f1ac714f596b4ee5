/*
 * Hosts one search-result tab: a TabRecyclerView that loads and lists results, an EmptyViewGroup
 * for the searching, empty and error states, and, in demo mode only, a filter bar with a drop-down
 * panel. Callers drive the list through thin delegates such as search, reload, loadByKeyword and
 * the setters, then report outcomes through showResults, showEmpty, showError or showSearching.
 * These methods toggle the list, the empty view and the filter views against each other. The three
 * filter chips share selection state through filterItems: clicking a chip either selects it alone
 * and opens the panel, or clears every chip and closes it.
 */
package com.selmero.reader.pager.search.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.selmero.reader.app.APP;
import com.selmero.reader.dao.bean.ShelfBook;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.FilterItemInfo;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetPagerInfo;
import com.selmero.reader.pager.search.model.ListBookBean;
import com.selmero.reader.pager.search.model.SearchTypeInfo;
import com.selmero.reader.resources.R;
import com.selmero.reader.router.Router;
import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.ui.widget.LinearLayoutManager;
import com.selmero.reader.util.Util;
import com.selmero.reader.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class TabPagerView extends FrameLayout {
    /**
     * Built only in demo mode with exactly three entries. resetFilters, selectFilter and
     * createFilterItem's click handler index entries 0 to 2, so those need this list to exist.
     */
    public List<FilterItemInfo> filterItems;
    public LinearLayout filterBar;

    public TabRecyclerView recyclerView;
    public EmptyViewGroup emptyView;
    /**
     * Null until the first selectFilter call builds it lazily. Later calls reuse the same panel
     * and only change its visibility.
     */
    public View filterPanel;
    /**
     * The thirty labels shown in the filter panel's list. The adapter reads this array directly
     * for both its item count and its item text.
     */
    public String[] options = new String[]{"人民文学出版社", "商务印书馆", "中华书局", "机械工业出版社", "电子工业出版社", "清华大学出版社", "北京大学出版社",
            "中信出版社", "人民邮电出版社", "科学出版社", "高等教育出版社", "中国青年出版社", "作家出版社", "上海译文出版社", "译林出版社",
            "广西师范大学出版社", "中国纺织出版社", "化学工业出版社", "中国建筑工业出版社", "人民教育出版社", "法律出版社", "中国医药科技出版社",
            "北京联合出版公司", "湖南文艺出版社", "江苏凤凰文艺出版社", "浙江文艺出版社", "南海出版公司", "新星出版社", "中国文史出版社", "中国大百科全书出版社"};

    public TabPagerView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    /**
     * Deselects all three chips, points every arrow down again and hides the panel. A chip's click
     * handler calls this when that chip is already selected, so a second tap closes the panel.
     */
    public final void resetFilters() {
        for (int i = 0; i < 3; i++) {
            FilterItemInfo item = filterItems.get(i);
            item.setSelected(false);
            // The arrow view is attached by createFilterItem through setTagView. The null check
            // skips any item whose chip was never built.
            TextView iconView = item.getTagView();
            if (iconView != null) {
                iconView.setText(getResources().getString(item.isSelected() ? R.string.icon_arrow_up : R.string.icon_arrow_down));
            }
        }
        if (filterPanel != null) {
            filterPanel.setVisibility(View.GONE);
        }
    }

    public void hideEmptyView() {
        if (emptyView != null) {
            emptyView.handleEmptyView(EmptyViewGroup.CODE_HIDE, null);
        }
    }

    public TabPagerView search(String key, String orderType, Fetcher.OnFetchFinishListener<NetInfo<SearchTypeInfo<NetPagerInfo<ListBookBean>, ShelfBook>>> infoOnFetchFinishListener) {
        recyclerView.search(key, orderType, infoOnFetchFinishListener);
        return this;
    }

    /**
     * Builds one chip: a name label followed by an arrow IconView on a rounded background. The
     * arrow starts up or down to match the item's current selection.
     */
    public final View createFilterItem(Context context, FilterItemInfo item) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // pd is used for the horizontal padding and rightPd for the vertical padding, as well as
        // for the gap between the name and the arrow.
        int pd = context.getResources().getDimensionPixelSize(R.dimen.dp_12);
        int rightPd = context.getResources().getDimensionPixelSize(R.dimen.dp_4);
        layout.setPadding(pd, rightPd, pd, rightPd);
        TextView nameText = new TextView(context);
        nameText.setTextSize(12);
        nameText.setTextColor(ContextCompat.getColor(context, R.color.text_one_level_color));
        nameText.setText(item.getName());
        nameText.setPadding(0, 0, rightPd, 0);
        layout.addView(nameText);
        IconView iconView = new IconView(context);
        iconView.setTextSize(13);
        iconView.setTextColor(ContextCompat.getColor(context, R.color.text_one_level_color));
        iconView.setText(context.getString(item.isSelected() ? R.string.icon_arrow_up : R.string.icon_arrow_down));

        layout.addView(iconView);
        layout.setBackground(ViewUtil.normalDrawable(40, ContextCompat.getColor(context, R.color.segment_line_color)));
        // Keeping the arrow on the item lets resetFilters and selectFilter flip every chip's arrow
        // without holding the chip views.
        item.setTagView(iconView);
        layout.setOnClickListener(v -> {
            if (item.isSelected()) {
                resetFilters();
            } else {
                selectFilter(item);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        return layout;
    }


    public final void initView(Context context) {
        // The 10dp top padding applies to every child of this FrameLayout, including the filter
        // bar and the panel added later.
        setPadding(0, Util.dipToPixel2(getContext(), 10), 0, 0);
        recyclerView = new TabRecyclerView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (PluginRely.isDemo()) {
            // In demo mode the list starts 36dp lower, which leaves room for the filter bar laid
            // over the top of this frame.
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_36);
        }
        addView(recyclerView, params);
        emptyView = new EmptyViewGroup(context);
        // The empty view overlays the list at full size and stays hidden until one of the show
        // methods gives it a state.
        addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        emptyView.setVisibility(View.GONE);
        // Retry on the empty or error view calls reload, which asks the recycler to fetch again.
        emptyView.setOnReloadListener(this::reload);
        // The filter bar is only built in demo mode
        if (PluginRely.isDemo()) {
            filterItems = new ArrayList<>();
            filterItems.add(new FilterItemInfo("出版社", "1", false));
            filterItems.add(new FilterItemInfo("书名", "2", false));
            filterItems.add(new FilterItemInfo("作者", "3", false));
            filterBar = new LinearLayout(context);
            filterBar.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < 3; i++) {
                FilterItemInfo item = filterItems.get(i);
                // Each chip gets a 12dp left margin, so the first chip is inset from the edge and
                // the chips are spaced apart.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_12);
                filterBar.addView(createFilterItem(context, item), layoutParams);
            }
            // A zero-width spacer with weight 1 takes the bar's leftover width. This pushes the
            // filter text that follows to the right edge.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 1);
            layoutParams.weight = 1;
            filterBar.addView(new View(context), layoutParams);
            int pd = context.getResources().getDimensionPixelSize(R.dimen.dp_12);
            int rightPd = context.getResources().getDimensionPixelSize(R.dimen.dp_4);
            TextView filterText = new TextView(context);
            filterText.setTextSize(12);
            filterText.setTextColor(ContextCompat.getColor(context, R.color.text_one_level_color));
            filterText.setText("筛选");
            filterText.setPadding(pd, rightPd, pd, rightPd);
            LinearLayout.LayoutParams filterTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            filterTextParams.rightMargin = pd;
            filterBar.addView(filterText, filterTextParams);
            filterText.setOnClickListener(v -> {
                // Opens the filter route under the meta_classify plugin URL. The newActivity flag
                // asks the router for a new activity rather than a fragment.
                String url = Router.makePluginUrl("meta_classify") + "/filter";
                Bundle bundle = new Bundle();
                bundle.putBoolean("newActivity", true);
                Router.startActivityOrFragment(APP.getCurrentActivity(), url, bundle);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            // Added after the recycler and the empty view, so the bar is drawn above both in this
            // FrameLayout.
            addView(filterBar);
        }
    }


    public void reload() {
        recyclerView.reload();
    }

    public void loadByKeyword(String keyword) {
        recyclerView.loadByKeyword(keyword);
    }

    public void showResults(List<Object> results, boolean replace) {
        // The empty state is cleared before the list is shown, and the filter views hidden by
        // showEmpty and showError come back, the panel only while a filter is selected. The null
        // checks cover non-demo mode and a panel that has not been built yet.
        hideEmptyView();
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setData(results, replace);
        if (filterPanel != null) {
            boolean open = false;
            // Every item is ORed in, so the panel stays open when any one chip is still selected.
            // The list can't be null here because the panel is only built from selectFilter, which
            // needs filterItems.
            for (FilterItemInfo item : filterItems) {
                open |= item.isSelected();
            }
            filterPanel.setVisibility(open ? View.VISIBLE : View.GONE);
        }
        if (filterBar != null) {
            filterBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delegates to the recycler. It returns this so the calls can be chained after construction.
     */
    public TabPagerView setRefreshEnabled(boolean enabled) {
        recyclerView.setRefreshEnabled(enabled);
        return this;
    }

    public TabPagerView setFooterClickListener(View.OnClickListener listener) {
        recyclerView.setFooterClickListener(listener);
        return this;
    }

    /**
     * Clears the recycler's data and hides it, then shows the empty state with its fixed text. The
     * chip selection is left as it is, so a later showResults reopens the panel if a chip was
     * selected.
     */
    public void showEmpty() {
        recyclerView.reset();
        recyclerView.setVisibility(View.GONE);
        emptyView.handleEmptyView(EmptyViewGroup.CODE_EMPTY, "暂无数据");
        if (filterPanel != null) {
            filterPanel.setVisibility(View.GONE);
        }
        if (filterBar != null) {
            filterBar.setVisibility(View.GONE);
        }
    }

    /**
     * Same as showEmpty, except the empty view shows the error state with the caller's message.
     */
    public void showError(String errorMessage) {
        recyclerView.reset();
        recyclerView.setVisibility(View.GONE);
        emptyView.handleEmptyView(EmptyViewGroup.CODE_ERROR, errorMessage);
        if (filterPanel != null) {
            filterPanel.setVisibility(View.GONE);
        }
        if (filterBar != null) {
            filterBar.setVisibility(View.GONE);
        }
    }

    /**
     * Selection is matched by reference. The given item becomes the only selected chip, and
     * passing an item not in the list deselects all three while still showing the panel.
     */
    public final void selectFilter(FilterItemInfo item) {
        for (int i = 0; i < 3; i++) {
            FilterItemInfo filterItemInfo = filterItems.get(i);
            filterItemInfo.setSelected(item == filterItemInfo);
            TextView iconView = filterItemInfo.getTagView();
            if (iconView != null) {
                iconView.setText(getResources().getString(filterItemInfo.isSelected() ? R.string.icon_arrow_up : R.string.icon_arrow_down));
            }
        }
        if (filterPanel == null) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            // This local recycler shadows the recyclerView field. It only lists the option labels
            // and has nothing to do with search results.
            RecyclerView recyclerView = new RecyclerView(getContext());
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 2));
            recyclerView.setAdapter(new RecyclerView.Adapter() {
                @Override
                public int getItemCount() {
                    return options.length;
                }

                @Override
                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                    TextView textView = (TextView) viewHolder.itemView;
                    textView.setText(options[i]);
                }

                @NonNull
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                    TextView textView = new TextView(viewGroup.getContext());
                    textView.setTextSize(12);
                    textView.setTextColor(ContextCompat.getColor(viewGroup.getContext(), R.color.text_one_level_color));
                    int pd = viewGroup.getResources().getDimensionPixelSize(R.dimen.sp_18);
                    int ph = pd / 2;
                    textView.setPadding(pd, ph, pd, ph);
                    return new RecyclerView.ViewHolder(textView) {
                    };
                }
            });
            // Zero height with weight 1 lets the option list fill whatever the 200dp panel has
            // left after the bottom bar.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
            layoutParams.weight = 1;
            layout.addView(recyclerView, layoutParams);
            LinearLayout bottomBar = new LinearLayout(getContext());
            bottomBar.setOrientation(LinearLayout.HORIZONTAL);
            TextView reset = new TextView(getContext());
            reset.setText("重置");
            reset.setTextColor(PluginRely.getHighlightColor());
            int ph = getResources().getDimensionPixelSize(R.dimen.dp_36);
            int pv = getResources().getDimensionPixelSize(R.dimen.dp_4);
            reset.setPadding(ph, pv, ph, pv);
            reset.setTextSize(14);
            bottomBar.addView(reset);
            reset.setBackground(ViewUtil.frameDrawable(1, 50, PluginRely.getHighlightColor()));
            TextView confirm = new TextView(getContext());
            confirm.setText("确定");
            confirm.setTextColor(PluginRely.getHighlightColor());
            confirm.setPadding(ph, pv, ph, pv);
            confirm.setTextSize(14);
            LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            confirmParams.leftMargin = pv;
            bottomBar.addView(confirm, confirmParams);
            confirm.setBackground(ViewUtil.frameDrawable(1, 50, PluginRely.getHighlightColor()));
            LinearLayout.LayoutParams layoutBarParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutBarParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutBarParams.bottomMargin = pv;
            layout.addView(bottomBar, layoutBarParams);
            int backgroundColor = ContextCompat.getColor(getContext(), R.color.item_bg_color);
            layout.setBackground(ViewUtil.radiusThemeDrawable(0, 0, pv, pv, backgroundColor));
            // The panel is 200dp tall with the same 36dp top margin as the list. It therefore sits
            // just below the filter bar and covers the top of the results.
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dp_200));
            lp.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_36);
            // Added last, so the panel is drawn above the list, the empty view and the filter bar.
            addView(layout, lp);
            filterPanel = layout;
        }
        filterPanel.setVisibility(View.VISIBLE);
    }

    public void showSearching() {
        // Only the empty view changes here, so a list that is already visible stays visible under
        // the searching state.
        if (emptyView != null) {
            emptyView.handleEmptyView(EmptyViewGroup.CODE_SEARCHING, "搜索中...");
        }
    }

    public void setKeyWord(String keyWord) {
        recyclerView.setKeyWord(keyWord);

    }

    public void setListener(Fetcher.OnFetchFinishListener<NetInfo<SearchTypeInfo<NetPagerInfo<ListBookBean>, ShelfBook>>> infoOnFetchFinishListener) {
        recyclerView.setListener(infoOnFetchFinishListener);
    }

    public void setSearchType(String orderType) {
        recyclerView.setSearchType( orderType);
    }
}
