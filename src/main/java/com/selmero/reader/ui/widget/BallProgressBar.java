package com.selmero.reader.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Loading animation: three balls that grow and shrink in turn, with a line of text below.
 */
public class BallProgressBar extends View {

    private static final int BALL_COUNT = 3;
    private static final int[] COLORS = {0xFFFF6A5C, 0xFFFFC04D, 0xFF4DA6FF};

    private final Paint mBallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mPhase = 0f;
    private String mText;
    private final float mRadius;
    private final float mGap;

    public BallProgressBar(Context context) {
        this(context, null);
    }

    public BallProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 6 * density;
        mGap = 8 * density;
        mTextPaint.setColor(Color.GRAY);
        mTextPaint.setTextSize(14 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        mText = text;
        requestLayout();
        invalidate();
    }

    public boolean isLoading() {
        return mAnimator != null && mAnimator.isRunning();
    }

    public void startLoading() {
        if (isLoading())
            return;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(900);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mPhase = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void stopLoading() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mPhase = 0f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLoading();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float ballsWidth = BALL_COUNT * mRadius * 2 + (BALL_COUNT - 1) * mGap;
        float textWidth = TextUtils.isEmpty(mText) ? 0 : mTextPaint.measureText(mText);
        int width = (int) (Math.max(ballsWidth, textWidth) + getPaddingLeft() + getPaddingRight());
        int height = (int) (mRadius * 2 + getPaddingTop() + getPaddingBottom());
        if (!TextUtils.isEmpty(mText))
            height += (int) (mGap + mTextPaint.getFontSpacing());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float ballsWidth = BALL_COUNT * mRadius * 2 + (BALL_COUNT - 1) * mGap;
        float startX = (getWidth() - ballsWidth) / 2 + mRadius;
        float cy = getPaddingTop() + mRadius;
        for (int i = 0; i < BALL_COUNT; i++) {
            // 每个球相位错开三分之一
            float p = (mPhase + (float) i / BALL_COUNT) % 1f;
            float scale = 0.5f + 0.5f * (float) Math.abs(Math.sin(Math.PI * p));
            mBallPaint.setColor(COLORS[i]);
            canvas.drawCircle(startX + i * (mRadius * 2 + mGap), cy, mRadius * scale, mBallPaint);
        }
        if (!TextUtils.isEmpty(mText)) {
            float baseline = cy + mRadius + mGap - mTextPaint.ascent();
            canvas.drawText(mText, getWidth() / 2f, baseline, mTextPaint);
        }
    }
}
