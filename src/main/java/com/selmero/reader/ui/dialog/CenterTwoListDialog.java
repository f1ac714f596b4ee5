/*
 * Stacks four full-width rows inside a rounded white panel: a title, two choices and a cancel row
 * with preset text, separated by 1dp hairlines. Callers style the choice and cancel rows through
 * callbacks that get the TextView itself. All three clickable rows route to one onClick, which
 * maps the view to an index. The title row takes no clicks.
 */
package com.selmero.reader.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.reader.callback.OnDialogClickListener;
import com.selmero.reader.interfaces.Function;
import com.selmero.reader.util.Util;

/**
 * Centred dialog with a title, two choices one under the other and a cancel row. The listener
 * hears 0 for the first choice, 1 for the second and 2 for cancel.
 */
public class CenterTwoListDialog extends BaseDialog implements View.OnClickListener {

    private final TextView mTitle;
    private final TextView mContent1;
    private final TextView mContent2;
    private final TextView mLeft;
    private OnDialogClickListener mOnDialogClickListener;

    public CenterTwoListDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(Util.dipToPixel(context, 12));
        root.setBackground(bg);

        // Rows are added in this order, which is also their order on screen.
        mTitle = createRow(context, 16, Color.BLACK);
        root.addView(mTitle);
        root.addView(createLine(context));
        mContent1 = createRow(context, 15, Color.DKGRAY);
        root.addView(mContent1);
        root.addView(createLine(context));
        mContent2 = createRow(context, 15, Color.DKGRAY);
        root.addView(mContent2);
        root.addView(createLine(context));
        mLeft = createRow(context, 15, Color.GRAY);
        mLeft.setText("取消");
        root.addView(mLeft);

        mContent1.setOnClickListener(this);
        mContent2.setOnClickListener(this);
        mLeft.setOnClickListener(this);
        setContentView(root);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Each row is at least 50dp tall and grows with its text. Layout params are set here so the
     * plain addView calls keep them.
     */
    private TextView createRow(Context context, int sp, int color) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        textView.setTextColor(color);
        // The 50dp minimum keeps short or empty rows easy to tap.
        textView.setMinHeight(Util.dipToPixel(context, 50));
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    private View createLine(Context context) {
        View line = new View(context);
        line.setBackgroundColor(0x1A000000);
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    @Override
    public int getDialogGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getDialogWidth() {
        return Util.dipToPixel(getContext(), 300);
    }

    public CenterTwoListDialog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    /**
     * The function runs at once, so the row's text, colour or visibility is fixed when the dialog
     * is built. A null function throws a NullPointerException.
     */
    public CenterTwoListDialog content1(Function<TextView> function) {
        function.apply(mContent1);
        return this;
    }

    public CenterTwoListDialog content2(Function<TextView> function) {
        function.apply(mContent2);
        return this;
    }

    /**
     * Lets callers replace or restyle the default cancel text set in the constructor.
     */
    public CenterTwoListDialog left(Function<TextView> function) {
        function.apply(mLeft);
        return this;
    }

    public CenterTwoListDialog setOnDialogClickListener(OnDialogClickListener listener) {
        mOnDialogClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        // With no listener, every row, choice or cancel, only dismisses. With one, closing is the
        // listener's job.
        if (mOnDialogClickListener == null) {
            dismiss();
            return;
        }
        // A view that is neither choice is reported as 2. Only the three rows carry this listener,
        // so that is the cancel row.
        if (view == mContent1)
            mOnDialogClickListener.onClick(this, 0, view);
        else if (view == mContent2)
            mOnDialogClickListener.onClick(this, 1, view);
        else
            mOnDialogClickListener.onClick(this, 2, view);
    }
}
