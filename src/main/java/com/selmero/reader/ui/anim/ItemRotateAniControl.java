/*
 * Runs a cascade of card flips over a list of views. start() turns the first view about Y from 0
 * to -180 over 400 ms, and once a flip passes 55 degrees the next view starts, so the flips
 * overlap. Past 90 degrees each flip rotates the view's children to 180 and asks the listener to
 * refresh that index. When the last view's flip passes 55, aniEnd gets that view, before its flip
 * finishes. viewsRun records running flips and blocks adding, clearing and restarting until all
 * have ended.
 */
package com.selmero.reader.ui.anim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemRotateAniControl<VIEW extends View> {

    /**
     * List order is the flip order, and an index here is the one passed to listener.update.
     */
    private final List<VIEW> views = new ArrayList<>();
    /**
     * Holds one animation per view, reused on later starts; insertion order sets the order stop()
     * walks them in.
     */
    private final Map<VIEW, ItemFlipAnimation> viewsAnimations = new LinkedHashMap<>();
    /**
     * Set true in onAnimationStart and false on end or cancel; a view that never started has no
     * entry, which isRun counts as not running.
     */
    private final Map<VIEW, Boolean> viewsRun = new HashMap<>();

    private IUpdateViewListener<VIEW> listener;

    /**
     * Index of the view whose flip was started most recently; next() advances it and wraps it to 0
     * after the last view.
     */
    private int runPosition = 0;

    //判断是否有动画还在播放
    private boolean isRun() {
        Set<VIEW> runViews = viewsRun.keySet();
        for (VIEW view : runViews) {
            if (Boolean.TRUE.equals(viewsRun.get(view))) {
                return true;
            }
        }
        return false;
    }

    public void addAniView(VIEW itemView) {
        //只允许在动画全部播放结束的时候添加动画控件。
        if (isRun() || views.contains(itemView)) {
            return;
        }
        views.add(itemView);
        //设置相机位置
        itemView.setCameraDistance(50000);
    }

    public boolean clearAniView() {

        //只允许在动画全部播放结束的时候清除动画控件。
        if (isRun()) {
            return false;
        }


        // All three are cleared together, so views added later get fresh animations and run flags.
        views.clear();
        viewsRun.clear();
        viewsAnimations.clear();
        return true;
    }

    public void setListener(IUpdateViewListener<VIEW> listener) {
        this.listener = listener;
    }

    public boolean start() {

        // Returns false when nothing was added or a flip is still running, so a cascade never
        // restarts over itself.
        if (views.isEmpty() || isRun()) {
            return false;
        }

        runPosition = 0;
        startItemView(views.get(runPosition));
        return true;
    }

    public void stop() {
        if (views.isEmpty()) {
            return;
        }
        Set<VIEW> animatedViews = viewsAnimations.keySet();
        for (VIEW view : animatedViews) {
            ItemFlipAnimation anim = viewsAnimations.get(view);
            if (anim == null) {
                continue;
            }
            ObjectAnimator animator = anim.animator;
            if (animator != null) {
                if (animator.isRunning()) {
                    // end() jumps to -180 and fires onAnimationEnd, which also clears the flag and
                    // resets rotation.
                    animator.end();
                }
                viewsRun.put(view, false);
            }
            anim.resetRotation(view);
            // This detaches the animator's target; startItemView sets it again through setView
            // before any reuse.
            anim.setView(null);
        }
        if (listener != null) {
            // This is the most recently started view, or the first one if the cascade had already
            // wrapped to 0.
            listener.aniEnd(views.get(runPosition));
        }
        runPosition = 0;
    }

    //根据索引刷新数据
    private void updateData(int index) {
        if (listener != null) {
            listener.update(index, views.get(index));
        }
    }

    //移动到下一个动画播放
    private void next() {
        runPosition++;
        if (runPosition < views.size()) {
            startItemView(views.get(runPosition));
        } else {
            // With 3 views, the third flip passing 55 moves runPosition from 2 to 3, so aniEnd
            // gets views[2] and runPosition returns to 0.
            int lastPosition = runPosition - 1;
            runPosition = 0;
            if (listener != null) {
                listener.aniEnd(views.get(lastPosition));
            }
        }
    }

    private void startItemView(VIEW view) {
        ItemFlipAnimation ani = viewsAnimations.get(view);
        if (ani == null) {
            // Only a view's first start builds an animator; later starts retarget the cached one
            // and give it the current index.
            ani = new ItemFlipAnimation(view, runPosition);
            viewsAnimations.put(view, ani);
        } else {
            ani.setView(view);
            ani.setPosition(runPosition);
        }
        ani.start();
    }

    public interface IUpdateViewListener<V extends View> {
        void update(int index, V view);

        void aniEnd(V view);
    }


    public interface UpdateDataView {
        ViewGroup getRoot();
    }

    public interface UpdateChildView {
        ViewGroup getRoot();
    }


    public class ItemFlipAnimation implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

        public ObjectAnimator animator;
        public boolean flipped = false;
        public boolean advanced = false;
        public VIEW view;
        public int position;

        public ItemFlipAnimation(VIEW view, int runPosition) {
            // The values run negative, and onAnimationUpdate takes the absolute value, so its
            // thresholds lie in 0..180.
            this.animator = ObjectAnimator.ofFloat(view, "rotationY", 0, -180);
            this.view = view;
            this.position = runPosition;
            this.animator.addUpdateListener(this);
            this.animator.addListener(this);
            this.animator.setDuration(400);
        }


        public void setPosition(int position) {
            this.position = position;
        }


        public void setView(VIEW view) {
            this.view = view;
            this.animator.setTarget(view);
        }

        public void start() {
            this.animator.start();
        }

        //重置view旋转角度
        public final void resetRotation(VIEW view) {
            // An UpdateChildView resets its children and its root, while an UpdateDataView resets
            // its children and itself; any other view resets only itself.
            if (view instanceof UpdateChildView) {
                ViewGroup root = ((UpdateChildView) view).getRoot();
                int n = root.getChildCount();
                for (int a = 0; a < n; a++) {
                    root.getChildAt(a).setRotationY(0);
                }
                ((UpdateChildView) view).getRoot().setRotationY(0);
            } else if (view instanceof UpdateDataView) {
                ViewGroup root = ((UpdateDataView) view).getRoot();
                int n = root.getChildCount();
                for (int a = 0; a < n; a++) {
                    root.getChildAt(a).setRotationY(0);
                }
                view.setRotationY(0);
            } else {
                view.setRotationY(0);
            }
        }

        //给view添加旋转角度
        public final void applyRotation(VIEW view, float rotation) {
            if (view instanceof UpdateChildView) {
                ViewGroup root = ((UpdateChildView) view).getRoot();
                int n = root.getChildCount();
                for (int a = 0; a < n; a++) {
                    View v = root.getChildAt(a);
                    if (v.getVisibility() == View.GONE) {
                        v.setRotationY(rotation);
                        return;
                    }
                }
            } else if (view instanceof UpdateDataView) {
                ViewGroup root = ((UpdateDataView) view).getRoot();
                int n = root.getChildCount();
                for (int a = 0; a < n; a++) {
                    View v = root.getChildAt(a);
                    // At 180 inside a parent near -180, the children's combined rotation is about
                    // zero, so the back face shows them unmirrored.
                    v.setRotationY(rotation);
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Cancel and end both leave the view flat at 0, not at -180, and mark it as stopped.
            viewsRun.put(view, false);
            resetRotation(view);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            viewsRun.put(view, false);
            resetRotation(view);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {
            // The flags are cleared on each start, so a reused animation swaps data and advances
            // only once per run.
            flipped = false;
            advanced = false;
            viewsRun.put(view, true);
        }
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The cast truncates: -91.4 becomes 91, which passes the 90 check below.
            int rotation = (int) Math.abs((Float) animation.getAnimatedValue());
            // Past 90 degrees the view has turned edge-on and is showing its back, so the data
            // swap happens out of sight.
            if (rotation > 90 && rotation <= 180 && !flipped) {
                flipped = true;
                applyRotation(view, 180);
                updateData(position);
            }
            // At 55 degrees the next view starts while this one is still turning, which makes the
            // flips overlap.
            if (rotation > 55 && rotation <= 180 && !advanced) {
                advanced = true;
                next();
            }
        }
    }
}
