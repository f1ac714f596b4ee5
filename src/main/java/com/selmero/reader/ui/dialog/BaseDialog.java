/*
 * Base class for the app's dialogs. Subclasses override getter hooks (gravity, size, dim, offsets,
 * supportDark), and BaseDialog applies them to the window when it is attached. Every
 * setContentView overload goes through dark(), which wraps the content under a DarkView overlay
 * when the subclass opts in and APP.darkMode is non-zero. While attached, the dialog is registered
 * with the Watcher, so configuration changes reach onConfigurationChanged, and it records itself
 * on the top activity when that activity is a BaseActivity. show() and dismiss() keep the static
 * DialogShowState.showing flag in step and log failures instead of throwing them.
 */
package com.selmero.reader.ui.dialog;

import state.DialogShowState;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.selmero.reader.app.APP;
import com.selmero.reader.app.ActivityStack;
import com.selmero.reader.app.PermissionHelper;
import com.selmero.reader.common.R;
import com.selmero.reader.global.observer.IWatched;
import com.selmero.reader.global.observer.Watcher;
import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.ui.widget.DarkView;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.Util;

public class BaseDialog extends Dialog implements IWatched {

  private static final float DEFAULT_DIM_AMOUNT = 0.5f;

  public BaseDialog(Context context) {
    super(context, R.style.DialogYesDimEnabled);
    setCanceledOnTouchOutside(true);
  }

  public BaseDialog(Context context, int themeId) {
    super(context, themeId);
    setCanceledOnTouchOutside(true);
  }

  /**
   * Decides how the content view is installed. On the dark path, the raw view and a DarkView go
   * into a ConstraintLayout. The overlay's 0x0 size means match constraints, and it is pinned to
   * all four edges of the raw view, so it covers exactly the content. The wrapper is then sized by
   * getDialogWidth() and getDialogHeight().
   */
  private void dark(View rawView) {
    if (supportDark() && APP.darkMode != 0) {
      ConstraintLayout constraintLayout = new ConstraintLayout(getContext());
      int layoutId = rawView.getId();
      // Constraints need a real id to point at, so a view without one gets R.id.dialog_real; a
      // view that already has an id keeps it.
      if (View.NO_ID == rawView.getId()) {
        rawView.setId(R.id.dialog_real);
        layoutId = R.id.dialog_real;
      }
      constraintLayout.addView(rawView);
      ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 0);
      layoutParams.leftToLeft = layoutId;
      layoutParams.rightToRight = layoutId;
      layoutParams.topToTop = layoutId;
      layoutParams.bottomToBottom = layoutId;

      DarkView darkView = new DarkView(getContext());
      constraintLayout.addView(darkView, layoutParams);
      super.setContentView(constraintLayout, new ViewGroup.LayoutParams(getDialogWidth(), getDialogHeight()));
    } else if (rawView.getLayoutParams() != null) {
      super.setContentView(rawView, rawView.getLayoutParams());
    } else {
      super.setContentView(rawView);
    }
  }

  @Override public void dismiss() {
    try {
      // The flag is cleared before super.dismiss(), so it reads false even if dismissing throws;
      // the throwable is logged, not rethrown.
      DialogShowState.showing = false;
      super.dismiss();
    } catch (Throwable throwable) {
      Logger.e(throwable);
    }
  }

  public int getDialogGravity() {
    return Gravity.BOTTOM;
  }

  public int getDialogHeight() {
    return ViewGroup.LayoutParams.WRAP_CONTENT;
  }

  public int getDialogWidth() {
    return ViewGroup.LayoutParams.MATCH_PARENT;
  }

  public float getDimAmount() {
    return DEFAULT_DIM_AMOUNT;
  }

  public int getOffsetX() {
    return 0;
  }

  public int getOffsetY() {
    return 0;
  }

  public void layoutParams(FrameLayout frameLayout) {
  }

  @Override public void notifyWatcher(int type, Object data) {
    // 2: configuration changed
    if (type == 2) {
      // The cast assumes type-2 events always carry a Configuration; any other data would throw
      // ClassCastException here.
      onConfigurationChanged((Configuration) data);
    }
  }

  @Override public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // This registration is paired with unregisterObserver in onDetachedFromWindow, so only
    // attached dialogs receive notifications.
    Watcher.getInstance().registerDataSetObserver(this);
    Window window = this.getWindow();
    // Window attributes come from the overridable getters at attach time. For example,
    // CenterCommentDialog yields CENTER gravity, a Util.dipToPixel(…, 300) width, the inherited
    // WRAP_CONTENT height and a dim of 0.5.
    WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
    windowLayoutParams.width = getDialogWidth();
    windowLayoutParams.height = getDialogHeight();
    windowLayoutParams.gravity = getDialogGravity();
    windowLayoutParams.format = PixelFormat.TRANSLUCENT;
    windowLayoutParams.dimAmount = getDimAmount();
    windowLayoutParams.flags |= (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    windowLayoutParams.x = getOffsetX();
    windowLayoutParams.y = getOffsetY();
    window.setAttributes(windowLayoutParams);

    // Records this dialog on the top activity; onDetachedFromWindow clears the record, and
    // onWindowFocusChanged sets it again when focus returns.
    if (ActivityStack.getInstance().getTopActivity() instanceof BaseActivity)
      ((BaseActivity<?>) ActivityStack.getInstance().getTopActivity()).setTopDialog(this);
  }

  public void onConfigurationChanged(Configuration configuration) {

  }

  @Override public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    Watcher.getInstance().unregisterObserver(this);

    if (ActivityStack.getInstance().getTopActivity() instanceof BaseActivity)
      ((BaseActivity<?>) ActivityStack.getInstance().getTopActivity()).setTopDialog(null);
  }

  public boolean onRequestPermissionsResult(
      int requestCode,
      String[] permissions,
      int[] grantResults) {
    return false;
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    // Claims the top-dialog slot again when focus comes back, for example after another dialog
    // that had taken it is closed.
    if (hasFocus && ActivityStack.getInstance().getTopActivity() instanceof BaseActivity)
      ((BaseActivity<?>) ActivityStack.getInstance().getTopActivity()).setTopDialog(this);
  }

  public void requestPermission(String[] permissions, int requestCode) {
    // The request goes through whatever activity is on top of the stack, not necessarily the one
    // that created the dialog.
    PermissionHelper.requestPermissionIfNeed(ActivityStack.getInstance().getTopActivity(), permissions, requestCode, 1);
  }

  public boolean result(BaseActivity<?> activity, int requestCode, int resultCode, Intent data) {
    return false;
  }

  @Override public void setContentView(@LayoutRes int layoutResID) {
    // With a null parent the inflated root gets no layout params, so outside dark mode dark()
    // takes its plain setContentView(view) branch.
    View view = View.inflate(getContext(), layoutResID, null);
    dark(view);
  }

  @Override public void show() {
    // Nothing happens when the context's activity is not available. The flag is set before
    // super.show() and reset if that call throws.
    if (Util.isActivityAvalibale(getContext())) {
      try {
        DialogShowState.showing = true;
        super.show();
      } catch (Throwable throwable) {
        Logger.e(throwable);
        DialogShowState.showing = false;
      }
    }
  }

  public boolean supportDark() {
    return false;
  }

  @Override public void setContentView(@NonNull View view) {
    dark(view);
  }

  @Override public void setContentView(@NonNull View view, @Nullable ViewGroup.LayoutParams params) {
    // The params travel on the view itself into dark(); null leaves the view's own.
    if (params != null) view.setLayoutParams(params);
    dark(view);
  }
}
