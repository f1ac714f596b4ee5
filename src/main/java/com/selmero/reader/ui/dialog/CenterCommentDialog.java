/*
 * Centered confirmation dialog built from one layout that offers two button styles: a
 * cancel/submit pair, or a single submit button with a clear icon above or below it. Callers
 * configure it fluently, either with setters or with Function callbacks that receive the inner
 * TextView or ImageView, and then pick a style with showType. The registered buttons report to one
 * OnDialogClickListener with a code for the kind of button pressed: 0 for cancel or clear, 1 for
 * submit, and 5 for the clear icon when it is rewired by showType2Clear.
 */
package com.selmero.reader.ui.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.selmero.reader.callback.OnDialogClickListener;
import com.selmero.reader.common.R;
import com.selmero.reader.interfaces.Function;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.util.Util;
import com.selmero.reader.util.ViewUtil;

public class CenterCommentDialog extends BaseDialog implements View.OnClickListener {

  /**
   * Style codes for showType. CLEAR_TEXT, and any value other than 1 or 2, leaves the layout as
   * inflated.
   */
  public static final int CLEAR_TEXT = 0;

  public static final int CLEAR_ICON_TOP = 1;

  public static final int CLEAR_ICON_BOTTOM = 2;
  View rootView;
  private TextView mType1Cancel;
  private TextView mType1Submit;
  private TextView mType2Submit;
  private TextView mTitle;
  private TextView mContentText;
  private LinearLayout mContentRoot;
  private LinearLayout mType1;
  private View mType1Line;
  private IconView mType2Clear1;
  private IconView mType2Clear2;
  private View mContentLine;
  private ImageView mTitleIcon;
  private OnDialogClickListener mOnDialogClickListener;

  public CenterCommentDialog(Context context) {
    super(context);
    build(context);
  }

  public CenterCommentDialog(Context context, int themeId) {
    super(context, themeId);
    build(context);
  }

  private void build(Context context) {
    // The layout is inflated with a null parent and handed to BaseDialog.setContentView, so any
    // dark wrapping happens here. All views are then looked up from rootView, not from the window.
    rootView = LayoutInflater.from(context).inflate(R.layout.center_comment_dialog_layout, null);
    setContentView(rootView);
    // The back key cancels but outside touches do not, which overrides the true set by the
    // BaseDialog constructor.
    setCancelable(true);
    setCanceledOnTouchOutside(false);
    mContentRoot = rootView.findViewById(R.id.content_root);
    mTitleIcon = rootView.findViewById(R.id.title_icon);
    mTitle = rootView.findViewById(R.id.title);
    mContentText = rootView.findViewById(R.id.content_text);
    mContentLine = rootView.findViewById(R.id.content_line);
    mType1 = rootView.findViewById(R.id.type1);
    mType1Cancel = rootView.findViewById(R.id.type1_cancel);
    mType1Line = rootView.findViewById(R.id.type1_line);
    mType1Submit = rootView.findViewById(R.id.type1_submit);
    mType2Submit = rootView.findViewById(R.id.type2_submit);
    mType2Clear1 = rootView.findViewById(R.id.type2_clear1);
    mType2Clear2 = rootView.findViewById(R.id.type2_clear2);

    // All five buttons share onClick, which maps each one to a listener code.
    mType1Submit.setOnClickListener(this);
    mType2Submit.setOnClickListener(this);
    mType1Cancel.setOnClickListener(this);
    mType2Clear1.setOnClickListener(this);
    mType2Clear2.setOnClickListener(this);
  }

  private void setSubmitBackground(TextView submit) {
    // The corner radius is dp_22 converted to pixels; the theme gradient comes from ViewUtil.
    int radius = getContext().getResources().getDimensionPixelSize(com.selmero.reader.resources.R.dimen.dp_22);
    submit.setBackground(ViewUtil.gradientThemeDrawable(GradientDrawable.Orientation.LEFT_RIGHT, radius));
  }

  /**
   * Runs the callback once, right away, on the content TextView. The callback is not kept, so
   * later changes need another call.
   */
  public CenterCommentDialog content(Function<TextView> function) {
    function.apply(mContentText);
    return this;
  }

  public TextView getCancel() {
    return mType1Cancel;
  }

  @Override public int getDialogGravity() {
    return Gravity.CENTER;
  }

  @Override public int getDialogWidth() {
    return Util.dipToPixel(getContext(), 300);
  }

  public TextView getSubmit() {
    return mType1Submit;
  }

  public CenterCommentDialog left(Function<TextView> function) {
    function.apply(mType1Cancel);
    return this;
  }

  @SensorsDataInstrumented
  @Override public void onClick(View view) {
    if (mOnDialogClickListener != null) {
      // Cancel and both clear icons report 0; anything else, meaning either submit button, reports
      // 1. With no listener set, the click does nothing but is still tracked.
      if (view == mType1Cancel || view == mType2Clear1 || view == mType2Clear2)
        mOnDialogClickListener.onClick(this, 0, view);
      else
        mOnDialogClickListener.onClick(this, 1, view);
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(view);
  }

  public CenterCommentDialog right(Function<TextView> function) {
    function.apply(mType1Submit);
    return this;
  }

  public View rootView() {
    return rootView;
  }

  public CenterCommentDialog setContent(CharSequence sequence) {
    mContentText.setText(sequence);
    return this;
  }

  public CenterCommentDialog setLeft(String value) {
    mType1Cancel.setText(value);
    return this;
  }

  public CenterCommentDialog setOnDialogClickListener(OnDialogClickListener listener) {
    mOnDialogClickListener = listener;
    return this;
  }

  /**
   * Only back-key cancelling follows the argument; outside-touch cancelling is forced off either
   * way. So setOutside(true) lets the back key close the dialog, but not a tap outside.
   */
  public CenterCommentDialog setOutside(boolean outside) {
    setCancelable(outside);
    setCanceledOnTouchOutside(false);
    return this;
  }

  public CenterCommentDialog setRight(String value) {
    mType1Submit.setText(value);
    return this;
  }

  public CenterCommentDialog setTitle(String value) {
    mTitle.setText(value);
    return this;
  }

  public CenterCommentDialog setType2Submit(String value) {
    mType2Submit.setText(value);
    return this;
  }

  public CenterCommentDialog showType(int value) {
    // Both type-2 styles hide the cancel/submit row and the content divider, then show the single
    // submit button with the theme gradient. CLEAR_ICON_TOP shows clear1 and CLEAR_ICON_BOTTOM
    // shows clear2, each hiding the other icon. No branch shows the type-1 row again.
    switch (value) {
      case CLEAR_ICON_TOP:
        Util.hideViews(mType1, mContentLine, mType2Clear2);
        Util.showViews(mType2Submit, mType2Clear1);
        setSubmitBackground(mType2Submit);
        break;
      case CLEAR_ICON_BOTTOM:
        Util.hideViews(mType1, mContentLine, mType2Clear1);
        Util.showViews(mType2Submit, mType2Clear2);
        setSubmitBackground(mType2Submit);
        break;
      default:
        break;
    }
    return this;
  }

  public CenterCommentDialog showType2Clear(boolean visible, boolean withListener) {
    // Only clear1 is affected. When visible and withListener are both true, its click listener is
    // replaced, so it reports code 5 instead of 0. Hiding it keeps whichever listener it already
    // had.
    mType2Clear1.setVisibility(visible ? View.VISIBLE : View.GONE);
    if (visible && withListener) {
      mType2Clear1.setOnClickListener(view -> {
        if (mOnDialogClickListener != null) {
          mOnDialogClickListener.onClick(this, 5, view);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
      });
    }
    return this;
  }

  public CenterCommentDialog title(Function<TextView> function) {
    function.apply(mTitle);
    return this;
  }

  public CenterCommentDialog titleIcon(Function<ImageView> function) {
    function.apply(mTitleIcon);
    return this;
  }
}
