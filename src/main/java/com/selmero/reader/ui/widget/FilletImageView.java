package com.selmero.reader.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可以设置角度和边的图片控件
 */
public class FilletImageView extends AppCompatImageView {
    private final Path path = new Path();
    private int maxHeight;
    private boolean[] fillet = null;//角是否绘制弧形
    private float size = 30;//角度大小
    private float mAspectRatio;

    public FilletImageView(@NonNull Context context) {
        super(context);
    }

    public FilletImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FilletImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (fillet == null) {
            super.onDraw(canvas);
            return;
        }
        canvas.save();
        // The clip path is the one built in onSizeChanged; it is not rebuilt here, so it reflects
        // the fillet flags and size in effect at the last size change or setFillet.
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAspectRatio != 0) {
            // The height is the width divided by the ratio. For example, 300 px wide at ratio 1.5
            // gives 200 px, then capped by maxHeight when that is above 0.
            int height = (int) (View.MeasureSpec.getSize(widthMeasureSpec) / mAspectRatio);
            if (maxHeight > 0)
                height = Math.min(maxHeight, height);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        if (w == oldW && h == oldH) return;
        if (fillet == null) return;
        // Arrays shorter than four leave the path as it was.
        if (fillet.length >= 4) {
            path.reset();
            // Corners go clockwise from top-left. Each arc box is size by size, so size is the arc
            // diameter.
            path.moveTo(0, 0);
            if (fillet[0])
                path.addArc(new RectF(0, 0, size, size), 180, 90);
            if (fillet[1])
                path.arcTo(new RectF(w - size, 0, w, size), 270, 90);
            else
                path.lineTo(w, 0);
            if (fillet[2])
                path.arcTo(new RectF(w - size, h - size, w, h), 0, 90);
            else
                path.lineTo(w, h);
            if (fillet[3])
                path.arcTo(new RectF(0, h - size, size, h), 90, 90);
            else
                path.lineTo(0, h);
            path.close();
        }
    }

    /**
     * 角度大小
     *
     * @param angleSize 尺寸
     */
    public void setAngleSize(float angleSize) {
        // size is the diameter of the corner box, so the given value is doubled: 15 gives a 30 px
        // box.
        this.size = angleSize * 2;
    }

    public void setAspectRatio(float aspectRatio) {
        this.mAspectRatio = aspectRatio;
    }

    /**
     * 设置角是否绘制弧形
     *
     * @param fillet 顺序是（左上、右上、右下、左下）,数组长度小于4时不绘制
     */
    public void setFillet(boolean... fillet) {
        this.fillet = fillet;
        // A view that already has its size builds the path for the new flags now.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        invalidate();
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
