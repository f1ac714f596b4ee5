/*
 * Lays out adapter-made views in one row from the top-left, a margin apart. setData creates the
 * children through the adapter, or rebinds them when the list equals the previous one. onMeasure
 * does its own sizing only under an UNSPECIFIED width spec. It chooses item width and margin by
 * fitting a fixed item width, by deriving the margin from showCount, or by deriving the width from
 * showCount and margin, then measures visible children and reports their summed width. onLayout
 * places children at those widths with the margin onMeasure may have changed.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;

import com.selmero.reader.resources.R;
import com.selmero.reader.ui.adapter.BaseListAdapter;
import com.selmero.reader.util.Device;
import com.selmero.reader.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class NumberHorizontalLayout<DATA> extends ViewGroup{

    /**
     * May be fractional to leave a partial item at the edge; the dynamic fit overwrites it.
     */
    private float showCount = 4f;
    /**
     * 0 means take it from the first child at the next measure.
     */
    private int itemWidth;
    /**
     * Zero or less makes onMeasure compute the margin; onMeasure may overwrite it.
     */
    private int margin = getResources().getDimensionPixelSize(R.dimen.dp_12);
    private boolean isDynamicsToUi = false;
    private BaseListAdapter<DATA, ?> mAdapter;
    /**
     * Snapshot of the last list given to setData, used to choose between rebind and rebuild.
     */
    private List<?> data;

    public NumberHorizontalLayout(Context context) {
        super(context);
    }

    public NumberHorizontalLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberHorizontalLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    public void itemWidth(int width){

        itemWidth = width;

    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        int child_count = getChildCount();

        if (child_count == 0) {

            return;

        }

        int right = 0;
        View childView;
        int top = 0;
        int itemHeight;
        int itemWidth;

        for (int i = 0; i < child_count; i++) {

            childView = getChildAt(i);

            if(childView.getVisibility() == View.GONE){

                continue;
            }

            // Measured sizes are used as they are, with top 0; GONE children take no space and no
            // margin.
            itemHeight = childView.getMeasuredHeight();
            itemWidth = childView.getMeasuredWidth();
            int left = right;
            right = left + itemWidth;

            int bottom = top + itemHeight;
            childView.layout(
                    left,
                    top,
                    right,
                    bottom);

            right = right + margin;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        int child_count = getChildCount();

        if (child_count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Under any width constraint, the default ViewGroup measurement is used.
        if(widthMode != MeasureSpec.UNSPECIFIED){

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // A zero size falls back to Device.DisplayRealWidth() as the width to fill.
        if(widthSize == 0){

            widthSize = Device.DisplayRealWidth();
        }

        int itemWidth;

        if (isDynamicsToUi) {

            // A fixed first-child width is cached as it is, and a MATCH_PARENT or WRAP_CONTENT one
            // by measuring; a width of 0 stays 0 and skips the fit.
            if (this.itemWidth == 0) {

                View childView = getChildAt(0);
                ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
                int width = layoutParams.width;

                if(width == LayoutParams.MATCH_PARENT || width == LayoutParams.WRAP_CONTENT){

                    childView.measure(widthMeasureSpec, heightMeasureSpec);
                    width = childView.getMeasuredWidth();
                }

                this.itemWidth = width;
            }

            if (this.itemWidth > 0) {

                int showCountTemp = 2;
                int itemWidthAll;
                int margintemp = 0;

                // Adds items from two while each gap stays at least half an item. Width 1080 with
                // item 200 gives gaps 680, 240, then 93, which is under 100, so showCount becomes
                // 4 and margin 93. It also stops when the items alone overflow (two that overflow
                // leave margin 0) or when the count passes 7.
                while (true) {

                    itemWidthAll = this.itemWidth * showCountTemp;

                    if(itemWidthAll > widthSize){

                        break;
                    }

                    margintemp = (widthSize - itemWidthAll) / (showCountTemp - 1);

                    if(margintemp < 0){

                        break;
                    }

                    if(margintemp < this.itemWidth/2){

                        break;
                    }

                    showCountTemp ++;//增加一个呈现个数

                    if(showCountTemp > 7 ){

                        break;
                    }

                    Logger.I("测试排列ss", "showCount=" + showCountTemp + ",itemWidthAll:" + itemWidthAll + ",itemMargin:" + margintemp+",itemWidth:"+this.itemWidth+",widthSize:"+widthSize);

                }

                showCount = showCountTemp;
                margin = margintemp;
            }

            itemWidth = this.itemWidth;

        } else {

            // Width 1080, item 240 and showCount 4 leave 120 over 3 gaps, so margin is 40. Margin
            // is then positive, so later measures use the other branch, which gives back (1080 -
            // 120) / 4 = 240.
            if(margin <=0 && showCount > 0){//自动调整item间隔与item宽度

                View childView = getChildAt(0);
                ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
                int width = layoutParams.width;

                if(width == LayoutParams.MATCH_PARENT || width == LayoutParams.WRAP_CONTENT){

                    childView.measure(widthMeasureSpec, heightMeasureSpec);
                    width = childView.getMeasuredWidth();
                }

                this.itemWidth = width;
                float spaceWidth = widthSize - (this.itemWidth * showCount );

                margin = (int) (spaceWidth / (showCount - 1));

                itemWidth = this.itemWidth;

            }else {

                // A fractional count reserves a margin per visible item, and a whole count one per
                // gap. Width 1080 with margin 36: showCount 4 gives (1080 - 108) / 4 = 243, and
                // showCount 4.5 gives (1080 - 180) / 4.5 = 200.
                int showItemCount = (int)showCount;

                if(showCount != showItemCount){//是浮点数,想象成有下一个，并且只露了一半或者几分之一处于屏幕外

                    showItemCount = (int)Math.ceil(showCount);

                }else {//是整数

                  showItemCount -= 1;//露不露都无所谓
                }

                itemWidth = (int) ((widthSize - (showItemCount * margin)) / showCount);
            }
        }

        int childWidth = 0;
        int childHeight = 0;

        for (int i = 0; i < child_count; i++) {

            View childView = getChildAt(i);

            if(childView.getVisibility() == View.GONE){

                continue;
            }

            ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
            int childHeightSpec;
            int childWidthSpec;
            int height = layoutParams.height;

            // MATCH_PARENT gets this height exactly; WRAP_CONTENT gets at most this height when it
            // is positive, or else the parent's spec; a fixed height is used exactly.
            if(height == LayoutParams.MATCH_PARENT){

                childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);

            }else if(height == LayoutParams.WRAP_CONTENT){

                if(heightSize > 0){

                    childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);

                }else {

                    childHeightSpec = heightMeasureSpec;
                }

            }else {

                childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }

            int width = layoutParams.width;

            // MATCH_PARENT and WRAP_CONTENT widths are forced to itemWidth, a fixed positive width
            // is kept, and a width of 0 gets this view's UNSPECIFIED width spec.
            if(width == LayoutParams.MATCH_PARENT || width == LayoutParams.WRAP_CONTENT){

                childWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
                childView.measure(childWidthSpec, childHeightSpec);
                childWidth += itemWidth;

            }else if (width > 0){

                childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                childView.measure(childWidthSpec, childHeightSpec);
                childWidth += childView.getMeasuredWidth();

            }else {

                childWidthSpec = widthMeasureSpec;//这里可能会出现MeasureSpec.UNSPECIFIED的情况
                childView.measure(childWidthSpec, childHeightSpec);
                childWidth += childView.getMeasuredWidth();
            }

            childHeight = childView.getMeasuredHeight();

            // No margin after the last index, matching the gaps onLayout leaves.
            childWidth += i == child_count - 1? 0 : margin;

            // heightSize grows to the tallest child so far, and later children's MATCH_PARENT and
            // WRAP_CONTENT specs use the grown value.
            heightSize = Math.max(heightSize, childHeight);
        }

        setMeasuredDimension(childWidth, heightSize);
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setAdapter(BaseListAdapter<DATA, ?> adapter) {

        mAdapter = adapter;

    }

    /**
     * Read only at the next measure; no layout is requested here.
     */
    public void setDynamicsToUi(boolean dynamicsToUi) {

        isDynamicsToUi = dynamicsToUi;

    }

    public void setShowCount(float showCount){

        this.showCount = showCount;
    }

    /**
     * Without an adapter, or with a null or empty list, nothing changes.
     */
    public void setData(List<DATA> data) {

        if(mAdapter == null){

            return;

        }

        if(data == null || data.size() == 0){

            return;

        }

        // The views getView returns are discarded here, so the adapter must update the view passed
        // in.
        if(data.equals(this.data)){//相同的数据

            View childView;

            for (int i= 0;i < mAdapter.getCount();i++){

                childView = getChildAt(i);

                mAdapter.getView(i, childView, this);

            }

        }else {//新的数据

            // A copy, so items the caller adds to the same list later count as new data.
            this.data = new ArrayList<>(data);
            // A different list replaces every child with a new adapter view.
            mAdapter.setData(data);
            removeAllViews();

            View childView;
            int count = mAdapter == null ? 0 : mAdapter.getCount();

            for (int i = 0; i < count; i++) {

                childView = mAdapter.getView(i, null, this);
                addView(childView);

            }

        }

        requestLayout();

    }
}
