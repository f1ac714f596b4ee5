/*
 * A vertical LinearLayout that builds one child per item through a BaseListAdapter's getView and
 * keeps the children in step with the list across setData calls. Children beyond the new size are
 * removed from the end into deletaItems, and views from that pool are reused before getView is
 * asked to create new ones. Existing children are refreshed by passing them to getView as
 * convertView with the return value ignored, so the adapter must update the given view in place.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.selmero.reader.resources.R;
import com.selmero.reader.ui.adapter.BaseListAdapter;
import com.selmero.reader.ui.adapter.BaseListViewHolder;

import java.util.ArrayList;
import java.util.List;

public class VerticalViewGroup<T, VH extends BaseListViewHolder> extends LinearLayout {


    /**
     * Pool of removed child views. They keep their layout params and are taken back in the order
     * they were removed.
     */
    private List<View> deletaItems = new ArrayList<>();

    private BaseListAdapter<T, VH> mAdapter;

    private boolean firstMargin = false;

    private int margin;

    public VerticalViewGroup(Context context) {
        super(context);
        init(context);
    }

    public VerticalViewGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private View deleteItem() {//从已删除的View中取出一个复用
        if (deletaItems.isEmpty()) {
            return null;
        }
        return deletaItems.remove(0);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);///设置垂直显示
        margin = getResources().getDimensionPixelSize(R.dimen.dp_15);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        setLayoutParams(layoutParams);
    }

    /**
     * @param margin 条目之间的间隔
     */
    public VerticalViewGroup<T, VH> verticalMargin(int margin) {
        this.margin = margin;
        return this;
    }

    /**
     * 是否显示第一条分割线
     *
     * @param enable true:显示
     */
    public VerticalViewGroup<T, VH> firstMargin(boolean enable) {
        this.firstMargin = enable;
        return this;
    }


    public void setAdapter(BaseListAdapter<T, VH> adapter) {
        this.mAdapter = adapter;
    }

    public void setData(List<T> data) {
        // With no adapter, or null or empty data, nothing is changed and the current children stay
        // on screen.
        if (mAdapter != null) { //都不为空的时候
            if (data != null && data.size() != 0) { //List不为空的时候
                mAdapter.setData(data); //设置数据
                int childCount = getChildCount();
                int dataCount = data.size();
                if (childCount == dataCount) {//本身是一样的,直接重新更新数据
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        View view = getChildAt(i);
                        mAdapter.getView(i, view, null);
                    }
                } else if (childCount < dataCount) {
                    // The existing children are rebound first, as their positions may now hold
                    // different data.
                    for (int i = 0; i < childCount; i++) {
                        mAdapter.getView(i, getChildAt(i), null);
                    }
                    for (int i = childCount; i < dataCount; i++) {
                        View newChild = deleteItem();
                        LayoutParams lp;
                        if (newChild == null) {
                            // No pooled view is left, so getView is called with a null convertView
                            // and the view it returns becomes the new child.
                            newChild = mAdapter.getView(i, null, null);
                            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        } else {
                            // A view from the pool still shows its old item.
                            mAdapter.getView(i, newChild, null);
                            lp = (LayoutParams) newChild.getLayoutParams();
                        }
                        if (firstMargin) {
                            lp.topMargin = margin;
                        } else {
                            // Example: firstMargin off and margin 15px. The item at position 0
                            // gets top margin 0 and the items at positions 1 and later get 15.
                            lp.topMargin = i == 0 ? 0 : margin;
                        }
                        // i equals the current child count, so each new view is added at the end.
                        addView(newChild, i, lp);
                    }
                } else {
                    int deleteCount=childCount-dataCount;
                    for (int i = 0; i <deleteCount ; i++) {
                        // The last child is taken each time, so a shrink from 5 children to 2
                        // items moves the children at positions 4, 3 and 2 into the pool.
                        View child=getChildAt(getChildCount()-1);
                        removeView(child);
                        deletaItems.add(child);
                    }
                    childCount=getChildCount();
                    // The remaining children are refreshed because their positions may now hold
                    // different data.
                    for (int i = 0; i < childCount; i++) {
                        View view = getChildAt(i);
                        mAdapter.getView(i, view, null);
                    }
                }
            }
        }
    }

}
