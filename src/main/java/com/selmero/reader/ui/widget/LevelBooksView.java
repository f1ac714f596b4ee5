/*
 * Stacks children so the last one sits full size in front and each earlier child is shrunk and
 * pushed one margin further right behind it. Every added child is wrapped in a FrameLayout with an
 * opaque alphaColor overlay on top, and onAttachedToWindow sets each overlay's alpha to fade
 * children by position. onMeasure sizes the front child from a height and the w_h ratio, then
 * sizes each earlier child from the one before it. onLayout reuses those sizes and the same margin
 * steps.
 */
package com.selmero.reader.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selmero.reader.resources.R;
import com.selmero.reader.util.Logger;

public class LevelBooksView extends ViewGroup {
    /**
     * Pixels by which each child behind sticks out to the right; the three-argument constructor
     * leaves it at 0.
     */
    int margin

            ;
    /**
     * Each step back divides both sides by syncScale and the margin by syncScaleMargin, which at
     * 1.0 keeps every step equal.
     */
    float syncScale = 1.16f,syncScaleMargin = 1.0f;
    float w_h = 0.71f;

    int alphaColor = Color.parseColor("#E9ECF2");
    /**
     * Exactly three overlay alphas, with alphas[0] for the front child; null selects the computed
     * defaults.
     */
    float[] alphas;

    public LevelBooksView(Context context) {
        super(context);
        margin = getResources().getDimensionPixelSize(R.dimen.dp_6);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    /**
     * Other lengths are ignored, keeping the previous array; the values apply only at the next
     * attach to a window.
     */
    public void alpha(float... alphas) {

        if (alphas.length != 3) {

            return;
        }

        this.alphas = alphas;
    }


    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Also requests a new layout on every call.
     */
    public String mode(int mode) {

        requestLayout();

        if (mode == View.MeasureSpec.EXACTLY) {

            return "MeasureSpec.EXACTLY";

        } else if (mode == View.MeasureSpec.AT_MOST) {

            return "MeasureSpec.AT_MOST";

        } else if (mode == View.MeasureSpec.UNSPECIFIED) {

            return "MeasureSpec.UNSPECIFIED";

        } else {

            return "";

        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        int child_count = getChildCount();
        ViewGroup viewGroup;
        float startAlpha;

        if (child_count == 0) {

            return;

        }

        if (alphas != null) {

            for (int i = child_count - 1; i >= 0; i--) {

                viewGroup = (ViewGroup) getChildAt(i);
                // The index counts from the front: with three children, child 2 takes alphas[0]
                // and child 0 takes alphas[2]; extra front children clamp to alphas[0].
                int alpha_index = (alphas.length - 1 - i);

                if(alpha_index < 0){

                    alpha_index = 0;
                }
                float alpha = alphas[alpha_index];
                // The wrapper's last child is the overlay added in addView.
                viewGroup.getChildAt(viewGroup.getChildCount() - 1).setAlpha(alpha);

            }

        } else {

            // The front overlay gets 0, the next 0.6, then each adds 0.4 / (child_count - 1):
            // three children give 0, 0.6 and 0.8. With one child the step divides by zero but is
            // never used.
            startAlpha = 0;
            float alpha_change_value = 0.4f/(child_count - 1);

            for (int i = child_count - 1; i >= 0; i--) {

                if(startAlpha >= 1.0f){

                    startAlpha = 0;

                }

                viewGroup = (ViewGroup) getChildAt(i);

                viewGroup.getChildAt(viewGroup.getChildCount() - 1).setAlpha(startAlpha);

                if(startAlpha == 0){

                    startAlpha  = 0.6f;

                }else {

                    startAlpha = startAlpha + alpha_change_value;

                }
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        int child_count = getChildCount();
        View childView;

        if (child_count == 0) {

            return;

        }

        int containerHeight = b - t;
        childView = getChildAt(child_count - 1);
        // The front child's width is the starting right edge for the children behind it.
        childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());

        int itemMargin = margin;
        int top;
        int itemHeight;
        int itemWidth;
        int right = childView.getMeasuredWidth();

        if (child_count >= 2) {

            // each earlier child ends one (shrinking) margin further right, stacked behind the last child
            for (int i = child_count - 2; i >= 0; i--) {

                childView = getChildAt(i);
                itemWidth = childView.getMeasuredWidth();
                itemHeight = childView.getMeasuredHeight();
                // With margin 18 and the sizes traced in onMeasure, child n-2 spans 38 to 160 and
                // child n-3 spans 73 to 178.
                right = right + itemMargin;

                // Centred, a 172-high child in a 200-high row gets top 14; otherwise it touches
                // the bottom edge.
                if(isCenter){

                    top = (containerHeight - itemHeight) / 2;

                }else {

                    top = containerHeight - itemHeight;
                }

                int bottom = top + itemHeight;
                childView.layout(
                        (right - itemWidth),
                        top,
                        right,
                        bottom);

                itemMargin = (int)(itemMargin / syncScaleMargin);
            }

        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int child_count = getChildCount();

        if (child_count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        int containerWidth = 0;
        // A positive height on this view wins; otherwise the front child's layout params supply
        // the size.
        int containerHeight = layoutParams.height;
        int itemWidth = 0;

        Logger.I("测试书城栏目样式","111code:"+hashCode()+",1，itemWidth:"+itemWidth+","+containerHeight);

        if(containerHeight <= 0){

            layoutParams = getChildAt(child_count - 1).getLayoutParams();
            containerWidth = layoutParams.width;

            if(containerWidth == 0 && layoutParams.height == 0){

                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            // When only a height is given, width = (int)(height * w_h), so 200 gives 142;
            // otherwise height is width / w_h.
            if(containerWidth == 0){

                containerHeight = layoutParams.height;
                containerWidth = (int)(containerHeight * w_h);
            }else {

                containerHeight = (int)(containerWidth / w_h);
            }
            Logger.I("测试书城栏目样式","111code:"+hashCode()+",2，itemWidth:"+containerWidth+","+containerHeight);

        }else {

            containerWidth = (int) (containerHeight * w_h);
        }

        View childView;

        childView = getChildAt(child_count - 1);
        childView.measure(MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(containerHeight, MeasureSpec.EXACTLY));

        int itemHeight;
        int itemHeightTemp;
        int itemWidthTemp;
        int itemMargin = margin;

        if (child_count >= 2) {

            for (int i = child_count - 2; i >= 0; i--) {

                // childView still holds the previously measured child, so sizes shrink in a chain:
                // 142 x 200, then 122 x 172, then 105 x 148.
                itemWidth = childView.getMeasuredWidth();
                itemHeight = childView.getMeasuredHeight();
                Logger.I("测试书城栏目样式","111code:"+hashCode()+",02，itemWidth:"+itemWidth+","+itemHeight+","+i);


                itemHeightTemp = (int) (itemHeight / syncScale);
                itemWidthTemp = (int) (itemWidth / syncScale);
                Logger.I("测试书城栏目样式","111code:"+hashCode()+",2，itemWidth:"+itemWidthTemp+","+itemHeightTemp+","+i);

                childView = getChildAt(i);
                childView.measure(MeasureSpec.makeMeasureSpec(itemWidthTemp, MeasureSpec.EXACTLY),
                                  MeasureSpec.makeMeasureSpec(itemHeightTemp, MeasureSpec.EXACTLY));

                // Each child behind adds one margin: three children with margin 18 give 142 + 36 =
                // 178.
                containerWidth = containerWidth + itemMargin;
                itemMargin = (int)(itemMargin / syncScaleMargin);
            }

        }
        Logger.I("测试书城栏目样式","111code:"+hashCode()+",3，itemWidth:"+containerWidth+","+containerHeight);

        this.setMeasuredDimension(MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.EXACTLY), containerHeight);

    }

    public void setMargin(int margin) {

        this.margin = margin;

    }

    /**
     * Read in onLayout; true is the default.
     */
    public void setCenter(boolean center) {

        isCenter = center;
    }

    private boolean isCenter = true;

    @Override
    public void addView(View child, LayoutParams params) {
        super.addView(child, params);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
    }

    /**
     * The framework routes the other addView overloads here, so every child gets wrapped. The
     * child and the overlay share the same params inside a FrameLayout, with the overlay drawn on
     * top, and the wrapper is what this view holds.
     */
    @Override
    public void addView(View child, int index, LayoutParams params) {

        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.addView(child, params);
        View view = new View(getContext());
        view.setBackgroundColor(alphaColor);
        frameLayout.addView(view, params);
        super.addView(frameLayout, index, params);

    }


    public LevelBooksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        margin = getResources().getDimensionPixelSize(R.dimen.dp_6);
    }

    public LevelBooksView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
