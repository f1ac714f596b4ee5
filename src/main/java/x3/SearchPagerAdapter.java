/*
 * Backs a ViewPager with a SearchTypeInfo, where each page is a SearchTabInfo whose TabPagerView
 * is built on first use with the shared click listener. instantiateItem attaches the tab's view,
 * and destroyItem only detaches it, so each tab keeps and reuses one view. setPrimaryItem
 * refreshes the selected page unless the tab is flagged isUpdate: it pushes keyword and search
 * type into the view, then reloads "library" tabs from scratch and shows cached data for other
 * types.
 */
package x3;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.selmero.reader.dao.bean.ShelfBook;
import com.selmero.reader.model.bean.NetPagerInfo;
import com.selmero.reader.pager.search.model.ListBookBean;
import com.selmero.reader.pager.search.model.SearchTabInfo;
import com.selmero.reader.pager.search.model.SearchTypeInfo;
import com.selmero.reader.pager.search.ui.TabPagerView;
import com.selmero.reader.util.Logger;

/**
 * 搜索结果的适配器
 */
public class SearchPagerAdapter extends PagerAdapter {
    /**
     * Null means an empty pager; getPageTitle, instantiateItem and setPrimaryItem dereference it,
     * relying on getCount returning 0 in that case.
     */
    public SearchTypeInfo<NetPagerInfo<ListBookBean>, ShelfBook> typeInfo;
    public final View.OnClickListener clickListener;

    public SearchPagerAdapter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return typeInfo == null ? 0 : typeInfo.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The page object is the view itself, so identity is enough.
        return view == o;
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        return typeInfo.getPageTitle(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container,
                                  int position) {
        Logger.I("测试setPrimaryItem", "instantiateItem---po=" + position);
        SearchTabInfo item = typeInfo.getItem(position);
        // Built only once per tab; later instantiations re-add the same view.
        if (item.view == null) {
            // 避免出现空指针
            item.initView(container.getContext(), clickListener);
        }
        container.addView(item.view);
        return item.view;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        Logger.I("测试setPrimaryItem", "setPrimaryItem---po=" + position + ",obj=" + object.hashCode());
        SearchTabInfo item = typeInfo.getItem(position);
        // Tabs marked isUpdate are left as they are, so selecting them again does not reset their
        // state.
        if (item.isUpdate) {
            return;
        }
        // The page object is the view instantiateItem returned for this position.
        if (item.view == null && object instanceof TabPagerView) {
            item.view = (TabPagerView) object;
        }
        // With no view to refresh, the page is skipped.
        if (item.view == null) {
            return;
        }
        item.reset();
        item.view.setKeyWord(item.keyWork);
        item.view.setSearchType(item.searchType);
        // "library" tabs discard their data and show a searching state before reloading, while
        // other types redraw item.data at once.
        if ("library".equals(item.searchType)) {
            item.resetData();
            item.view.showSearching();
            item.view.reload();
        } else {
            item.view.showResults(item.data, true);
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Logger.I("测试setPrimaryItem", "destroyItem---po=" + position + ",obj=" + object.hashCode());
        // The tab still holds this view, so it can be added again later.
        container.removeView((View) object);
    }

    public int positionOf(String search_type) {
        // Returns 0 when no type info is set, which selects the first page.
        return typeInfo != null ? typeInfo.bottomTypeToPosition(search_type) : 0;
    }

    public void setTypeInfo(SearchTypeInfo<NetPagerInfo<ListBookBean>, ShelfBook> typeInfo) {
        // The old info is cleared only when a different instance (or null) replaces it; passing
        // the same instance keeps its data.
        if (this.typeInfo != null && this.typeInfo != typeInfo) {
            this.typeInfo.clear();
        }
        this.typeInfo = typeInfo;
    }
}
