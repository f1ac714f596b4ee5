/*
 * Builds a rounded white panel in code with a title, a scrolling intro and a 50dp button row.
 * initData then fills it from a CommonDialogInfo and attaches every text and every click handler.
 * Close always dismisses. Confirm, when present, dismisses and then passes its type and value to
 * PluginRely.jump. createButton is shared with the other dialogs so their buttons get the same
 * size and weight.
 */
package com.selmero.reader.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.model.bean.CommonDialogInfo;
import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.Util;

/**
 * Home "notice" popup: title, intro text, a close button and a confirm button. Confirm jumps by
 * the button's type with its value as href, like the tenant common dialog.
 */
public class NoticeDialog extends BaseDialog {

    private static final String TAG = "NoticeDialog";

    private final TextView mTitle;
    private final TextView mIntro;
    private final TextView mClose;
    private final TextView mConfirm;
    private final View mDivider;

    public NoticeDialog(BaseActivity<?> activity) {
        super(activity);
        int pd = Util.dipToPixel(activity, 16);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(Util.dipToPixel(activity, 12));
        root.setBackground(bg);

        mTitle = new TextView(activity);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setPadding(pd, pd, pd, 0);
        root.addView(mTitle, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Putting the intro in a ScrollView lets long text scroll within whatever height the
        // dialog gets.
        ScrollView scrollView = new ScrollView(activity);
        mIntro = new TextView(activity);
        mIntro.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mIntro.setTextColor(Color.DKGRAY);
        mIntro.setPadding(pd, pd, pd, pd);
        scrollView.addView(mIntro);
        LinearLayout.LayoutParams introParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        root.addView(scrollView, introParams);

        View line = new View(activity);
        line.setBackgroundColor(0x1A000000);
        root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mClose = createButton(activity, Color.GRAY);
        // Confirm takes the plugin highlight colour as read at construction time. Close is plain
        // grey.
        mConfirm = createButton(activity, PluginRely.getHighlightColor());
        mDivider = new View(activity);
        mDivider.setBackgroundColor(0x1A000000);
        buttons.addView(mClose);
        buttons.addView(mDivider, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        buttons.addView(mConfirm);
        root.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel(activity, 50)));
        setContentView(root);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Zero width with weight 1 makes each button built here share its row equally with its
     * siblings. The text is centred both ways.
     */
    static TextView createButton(Context context, int color) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTextColor(color);
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    @Override
    public int getDialogGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getDialogWidth() {
        return Util.dipToPixel(getContext(), 300);
    }

    public BaseDialog initData(CommonDialogInfo info) {
        mTitle.setText(info.getTitle());
        mIntro.setText(info.getIntro());
        final CommonDialogInfo.Button close = info.getClose();
        final CommonDialogInfo.Button confirm = info.getConfirm();
        // Falls back to the default label when close is missing or its text is empty. For example,
        // a null close button shows "关闭".
        mClose.setText(close == null || TextUtils.isEmpty(close.getText()) ? "关闭" : close.getText());
        mClose.setOnClickListener(v -> dismiss());
        // Without a confirm button, both it and the divider are hidden, so close is the only
        // weighted child and fills the row.
        if (confirm == null) {
            mConfirm.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        } else {
            mConfirm.setText(confirm.getText());
            mConfirm.setOnClickListener(v -> {
                // Dismisses first, so the dialog closes even when the jump type turns out to be
                // bad.
                dismiss();
                try {
                    Intent intent = new Intent();
                    // The button's value travels as the href extra. The type string must parse as
                    // an int: "3" leads to jump(3, intent), while null, "" or "abc" throws
                    // NumberFormatException, which is only logged.
                    intent.putExtra("href", confirm.getValue());
                    PluginRely.jump(Integer.parseInt(confirm.getType()), intent);
                } catch (NumberFormatException e) {
                    Logger.E(TAG, "bad jump type " + confirm.getType());
                }
            });
        }
        // Returns the dialog so show can be chained.
        return this;
    }
}
