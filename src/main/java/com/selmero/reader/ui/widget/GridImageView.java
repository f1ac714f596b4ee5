/*
 * Lays out one child view per item in a list, plus an optional trailing add view, in a grid whose
 * shape depends on the child count. Callers change the items through setImages, addImage and
 * removeImage; each uses the OnViewCallback to create and bind views, then addOther appends or
 * drops the add view. onMeasure picks a layout for the current child count and sizes the children,
 * and onLayout places them from those measured widths. When radii is non-zero, onMeasure also
 * builds the rounded clip path that dispatchDraw applies, and no items are shown until a callback
 * is set.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 网格图片已经封装
 */
public class GridImageView<T, VIEW extends View> extends ViewGroup {
    private final Path path = new Path();
    private final RectF rectF = new RectF();
    /**
     * Corner radius of the clip around the whole grid; 0 turns clipping off.
     */
    private int radii = 0;
    private List<T> images = null;
    /**
     * Gap in pixels between neighbouring children, both across and down.
     */
    private int margin = 20;
    private OnViewCallback<VIEW, T> callback;
    /**
     * While true, every child count uses the three-column grid; when false, counts below 9 get the
     * one-row or two-row layouts instead.
     */
    private boolean is9 = true;
    /**
     * Item cap used by addImage and setImages; 0 or below means no cap.
     */
    private int maxLength = 0;
    private boolean isShowAdd = true;


    public GridImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridImageView(Context context) {
        super(context);
    }

    /**
     * Keeps the add view as the last child. It is appended when every child is an item view and
     * the list is below maxLength, and the last child is removed once the list reaches maxLength
     * while an extra child exists. Nothing happens outside nine-grid mode or with showAdd off.
     */
    private void addOther() {
        if (!isShowAdd || !is9) return;
        if (getChildCount() == images.size() && images.size() != maxLength)
            addView(callback.callAdd());
        else if (images.size() == maxLength && getChildCount() != images.size())
            removeViewAt(getChildCount() - 1);
    }

    //一张图片时的测量
    private void onOneImageMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // The single child is taken to be an ImageView; when it holds a bitmap, the bitmap's size
        // sets the aspect.
        Drawable drawable = ((ImageView) getChildAt(0)).getDrawable();
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            int bW = bitmapDrawable.getBitmap().getWidth(), bH = bitmapDrawable.getBitmap().getHeight();
            float childWidth = 0;
            // The child's width and height keep the bitmap ratio. For example, parent 1000 and
            // bitmap 800x400 give 610 wide by 305 tall. Square bitmaps and other drawables fall
            // through to a half-width square.
            if (bW > bH)
                childWidth = width * 0.61f;
            if (bW < bH)
                childWidth = width * 0.47f;
            if (childWidth != 0) {
                int childHeight = (int) (bH / (bW / childWidth));
                getChildAt(0).measure(View.MeasureSpec.makeMeasureSpec((int) childWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(childHeight, View.MeasureSpec.EXACTLY));
                return;
            }
        }
        getChildAt(0).measure(View.MeasureSpec.makeMeasureSpec((int) (width * 0.5f), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) (width * 0.5f), View.MeasureSpec.EXACTLY));
    }

    private int onOneLineNColumnMeasure(int count, int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Each child is a square; for width 1000, margin 20 and 3 children, (1000 - 40) / 3 = 320,
        // and that square size is also the returned height.
        int size = (width - margin * (count - 1)) / count;
        int measure = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).measure(measure, measure);
        }
        return size;
    }

    private int onThreeLineMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Children are squares a third of the width left after two gaps; width 1000 with margin 20
        // gives 320.
        int size = (width - margin * 2) / 3;
        int measure = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        int childCount = getChildCount(), line = 0;
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).measure(measure, measure);
            // Recomputed for each child, so the last child's row decides the height: 5 children
            // end on row 1, giving 1 * 20 + 2 * 320 = 660.
            line = i / 3;
            line = line * margin + (line + 1) * size;
        }
        return line;
    }

    private int onTwoLineOtherMeasure(int count, int widthMeasureSpec, int heightMeasureSpec) {
        // The top row takes half the children rounded down and the bottom row the rest, each row
        // filling the width. For 5 children at width 1000 and margin 20, the top 2 are 490 wide,
        // the bottom 3 are 320, and the height is 490 + 20 + 320 = 830.
        int topCount = count / 2;
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int size = (width - margin * (topCount - 1)) / topCount;
        int measure = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        for (int i = 0; i < topCount; i++) {
            getChildAt(i).measure(measure, measure);
        }
        int all = size + margin;

        int childCount = getChildCount();
        int other = childCount - topCount;
        width = (width - margin * (other - 1)) / other;
        int bottomMeasure = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        for (int i = topCount; i < childCount; i++) {
            getChildAt(i).measure(bottomMeasure, bottomMeasure);
        }
        return all + width;
    }

    /**
     * 添加图片
     *
     * @param image 图片
     */
    public void addImage(T image) {
        // Without a callback no view can be made, so the item is dropped as well; a full list also
        // rejects it.
        if (image == null || callback == null) return;
        if (images == null)
            images = new ArrayList<>();
        if (maxLength > 0 && images.size() >= maxLength)
            return;
        images.add(image);
        int index = images.size() - 1;
        VIEW v = callback.call();
        // Inserted at the item's index, so an existing add view stays after it; bindV then gets
        // the new item count as length.
        addView(v, index);
        callback.bindV(v, image, index, images.size());
        addOther();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The path is the one onMeasure built for the last measured size.
        if (radii != 0)
            canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }

    public List<T> getImages() {
        return images;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        if (childCount == 0) return;
        // Mirrors the branches in onMeasure and relies on the measured widths from that pass;
        // child 0's width is used for every grid cell.
        if (childCount >= 9 || is9) {
            int size = getChildAt(0).getMeasuredWidth(), x, y;
            for (int i = 0; i < childCount; i++) {
                x = i % 3;
                x = x * (margin + size);
                y = (i / 3);
                y = y * (margin + size);
                getChildAt(i).layout(x, y, x + size, y + size);
            }
        } else if (childCount == 1) {
            getChildAt(0).layout(0, 0, getChildAt(0).getMeasuredWidth(), getChildAt(0).getMeasuredHeight());
        } else if (childCount == 2 || childCount == 3) {
            int size = getChildAt(0).getMeasuredWidth(), x;
            for (int i = 0; i < childCount; i++) {
                x = i * (margin + size);
                getChildAt(i).layout(x, 0, x + size, size);
            }
        } else if (childCount == 5 || childCount == 7 || childCount == 4 || childCount == 6 || childCount == 8) {
            int topCount = childCount / 2;
            int w = getChildAt(0).getMeasuredWidth();
            int x;
            for (int i = 0; i < topCount; i++) {
                x = i * (w + margin);
                getChildAt(i).layout(x, 0, x + w, w);
            }
            int y = w + margin;
            // The bottom row can be narrower than the top one, so its width is read from its own
            // first child.
            w = getChildAt(topCount).getMeasuredWidth();
            for (int i = topCount; i < childCount; i++) {
                x = (i - topCount) * (w + margin);
                getChildAt(i).layout(x, y, x + w, y + w);
            }
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The child count includes the add view, so that view can change which layout is chosen.
        int childCount = getChildCount(), height;
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        if (childCount == 0) {
            setMeasuredDimension(width, 0);
            return;
        }
        if (childCount >= 9 || is9)
            height = onThreeLineMeasure(widthMeasureSpec, heightMeasureSpec);
        else if (childCount == 1) {
            onOneImageMeasure(widthMeasureSpec, heightMeasureSpec);
            height = getChildAt(0).getMeasuredHeight();
        } else if (childCount == 2 || childCount == 3) {
            height = onOneLineNColumnMeasure(childCount, widthMeasureSpec, heightMeasureSpec);
        } else if (childCount == 5 || childCount == 7 || childCount == 4 || childCount == 6 || childCount == 8) {
            height = onTwoLineOtherMeasure(childCount, widthMeasureSpec, heightMeasureSpec);
        } else
            height = 0;
        setMeasuredDimension(width, height);
        // The rounded rectangle covers the measured bounds, so the clip follows each remeasure.
        if (radii != 0) {
            path.reset();
            rectF.set(0, 0, width, height);
            path.addRoundRect(rectF, radii, radii, Path.Direction.CW);
        }
    }

    /**
     * 移除图片
     *
     * @param image 图片
     */
    public void removeImage(T image) {
        if (image == null || images == null) return;
        // Only the first item equal to image is removed, and its view sits at the same index.
        int index = images.indexOf(image);
        if (index == -1) return;
        images.remove(index);
        // An empty list also drops the add view; addOther then decides whether to add one back.
        if (images.size() == 0)
            removeAllViews();
        else
            removeViewAt(index);
        addOther();
    }

    /**
     * 设置是否强制9宫显示，默认强制显示
     *
     * @param is9 是否
     */
    public GridImageView<T, VIEW> set9(boolean is9) {
        this.is9 = is9;
        return this;
    }

    /**
     * 设置图片
     *
     * @param images 图片
     */
    public void setImages(List<T> images) {
        // Views and stored items are both cleared here so they stay in step.
        if (images == null || images.size() == 0 || callback == null) {
            removeAllViews();
            if (this.images != null)
                this.images.clear();
            return;
        }
        int len = images.size();
        // Item views are counted from the stored list rather than getChildCount, so a trailing add
        // view is not treated as an item.
        int childCount = this.images == null ? 0 : this.images.size();
        if (maxLength > 0) {
            // A copy of the caller's list, cut to maxLength, is stored, so later changes here
            // leave the caller's list alone.
            this.images = new ArrayList<>(len > maxLength ? images.subList(0, maxLength) : images);
            len = Math.min(maxLength, len);
        } else
            this.images = new ArrayList<>(images);

        if (childCount > len) {
            // Removing at index len each time deletes the surplus item views in turn, while any
            // add view shifts down behind them.
            for (int i = len; i < childCount; i++)
                removeViewAt(len);
        } else if (childCount < len) {
            for (int i = childCount; i < len; i++)
                addView(callback.call(), i);
        }
        for (int i = 0; i < len; i++) {
            // Every item view is rebound, reused ones included, with the final item count as
            // length.
            callback.bindV((VIEW) getChildAt(i), images.get(i), i, len);
        }
        addOther();
    }

    public GridImageView<T, VIEW> setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public GridImageView<T, VIEW> setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public GridImageView<T, VIEW> setOnViewCallback(OnViewCallback<VIEW, T> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 设置四角半径
     *
     * @param radii 半径
     */
    public GridImageView<T, VIEW> setRadii(int radii) {
        this.radii = radii;
        // The clip path is built in onMeasure.
        requestLayout();
        return this;
    }

    /**
     * 是否显示添加按钮,只有在满足9宫格才能显示，调用之后必须调用setImages才能生效
     *
     * @param showAdd false不显示
     */
    public GridImageView<T, VIEW> setShowAdd(boolean showAdd) {
        isShowAdd = showAdd;
        return this;
    }

    /**
     * Supplies the grid's views: call makes an item view, callAdd makes the add view, and bindV
     * fills an item view with its data, index and the item count.
     */
    public interface OnViewCallback<V extends View, T> {
        V call();

        View callAdd();

        void bindV(V v, T data, int index, int length);
    }
}
