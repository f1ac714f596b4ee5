/*
 * A vertical LinearLayout that shows every item of a BaseRecyclerListAdapter as a child view and
 * reuses ViewHolders across setData calls. holderItems holds the holder of each child in child
 * order, so holder i is child i. setData grows or shrinks the children to the new list size, moves
 * removed holders into deleteItems, takes holders back from there before creating new ones, and
 * then binds every position. No adapter, or null or empty data, removes all children and empties
 * both lists, so setAdapter must come first.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.resources.R;
import com.selmero.reader.ui.adapter.BaseRecyclerListAdapter;
import com.selmero.reader.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class VerticalRecyclerViewGroup<T, VH extends RecyclerView.ViewHolder> extends LinearLayout {


    private BaseRecyclerListAdapter<T, VH> mAdapter;

    private boolean firstMargin = false;//第一条是否设置上边距,默认否

    private final List<VH> holderItems=new ArrayList<>();//显示的ViewHolder
    private final List<VH> deleteItems=new ArrayList<>(); //删除的ViewHolder

    private int margin;//ViewItem的分割

    public VerticalRecyclerViewGroup(Context context) {
        super(context);
        init(context);
    }

    public VerticalRecyclerViewGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private VH deleteItem() {//从已删除的ViewHolder中取出一个复用
        if (deleteItems.isEmpty()) {
            return null;
        }
        return deleteItems.remove(0);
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
     * 该类不提供GroupView,所以分割线不需要单独建一个View
     *
     * @param margin 每个ViewItem的分割
     */
    public VerticalRecyclerViewGroup<T, VH> verticalMargin(int margin) {
        this.margin = margin;
        return this;
    }

    /**
     * 是否显示第一条分割线
     *
     * @param enable true:显示
     */
    public VerticalRecyclerViewGroup<T, VH> firstMargin(boolean enable) {
        this.firstMargin = enable;
        return this;
    }


    public void setAdapter(BaseRecyclerListAdapter<T, VH> adapter) {
        this.mAdapter = adapter;
    }

    public void setData(List<T> data) {
        if (mAdapter != null&&data!=null&&!data.isEmpty()) { //都不为空的时候
            mAdapter.setData(data); //设置数据
            int childCount = getChildCount();
            int dataCount = data.size();
            Logger.I("刷新读书会3","1:childCount:"+childCount+",dataCount:"+dataCount+",holderItems.count:"+holderItems.size()+",deleteItems.count:"+deleteItems.size());
            // Same count: each existing holder is bound again at its own position, and no views
            // are added or removed.
            if (childCount == dataCount) {//本身是一样的,直接重新更新数据
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    VH holder = holderItems.get(i);
                    mAdapter.onBindViewHolder(holder,i);
                }
            } else if (childCount < dataCount) {
                // Example: 2 children and 5 items. Holders are added for positions 2, 3 and 4, and
                // then all 5 positions are bound.
                for (int i = childCount; i < dataCount; i++) {
                    VH viewHolder = deleteItem();
                    LayoutParams lp;
                    if (viewHolder == null) {
                        viewHolder = mAdapter.onCreateViewHolder(this, mAdapter.getItemViewType(i));
                        lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        // A reused holder keeps the layout params it had when it was removed. Only
                        // its top margin is reset below.
                        lp = (LayoutParams) viewHolder.itemView.getLayoutParams();
                    }
                    if (firstMargin) {
                        lp.topMargin = margin;
                    } else {
                        // With firstMargin off, the item at position 0 has no top margin and every
                        // later item gets margin. This defaults to dp_15 but can be changed with
                        // verticalMargin().
                        lp.topMargin = i == 0 ? 0 : margin;
                    }
                    addView(viewHolder.itemView, i, lp);
                    // i is always the current end of the layout, so adding in order keeps
                    // holderItems lined up with child indices.
                    holderItems.add(viewHolder);
                }
                childCount=getChildCount();
                Logger.I("刷新读书会3","2:childCount:"+childCount+",dataCount:"+dataCount+",holderItems.count:"+holderItems.size()+",deleteItems.count:"+deleteItems.size());
                // Every position is bound, not just the new ones, because holders that were
                // already shown may now belong to different data.
                for (int i = 0; i < childCount; i++) {
                    VH holder = holderItems.get(i);
                    Logger.I("刷新读书会3","bind:position:"+i);
                    mAdapter.onBindViewHolder(holder,i);
                }
            } else {
                int deleteCount=childCount-dataCount;
                for (int i = 0; i <deleteCount ; i++) {
                    // Holders are removed from the end, matching the last child. Example: 5
                    // children and 2 items give deleteCount 3, so the holders at positions 4, 3
                    // and 2 are moved to the pool.
                    VH vh=holderItems.remove(holderItems.size()-1);
                    View child=vh.itemView;
                    removeView(child);
                    deleteItems.add(vh);
                }
                childCount=getChildCount();
                for (int i = 0; i < childCount; i++) {
                    VH holder = holderItems.get(i);
                    mAdapter.onBindViewHolder(holder,i);
                }
            }
        } else { //如果为空的时候
            Logger.I("刷新读书会3",(mAdapter==null)+","+(data==null)+","+(data!=null&&data.isEmpty()));
            // The pool is emptied as well, so after an empty list the next setData creates fresh
            // holders.
            removeAllViews();
            holderItems.clear();
            deleteItems.clear();
        }
    }

}
