/*
 * Builds its layout in code: a rounded white column with a title, a masked single-line input, a
 * hairline, and a 50dp row of two equal buttons split by a 1dp divider. The setters fill in texts
 * and return the dialog so calls can chain. A click on either button copies the current input into
 * that button's tag before reporting. With no listener set, the dialog only closes.
 */
package com.selmero.reader.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.reader.callback.OnDialogClickListener;
import com.selmero.reader.util.Util;

/**
 * Centred dialog with a title, one input and two buttons. The listener hears 0 for the left
 * button and 1 for the right; the clicked view carries the entered text in its tag.
 */
public class CenterEditDialog extends BaseDialog implements View.OnClickListener {

    private final TextView mTitle;
    private final EditText mInput;
    private final TextView mLeft;
    private final TextView mRight;
    private OnDialogClickListener mOnDialogClickListener;

    public CenterEditDialog(Context context) {
        super(context);
        // 16dp is converted to pixels once and reused for the title padding and the input margins.
        int pd = Util.dipToPixel(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(Util.dipToPixel(context, 12));
        root.setBackground(bg);

        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setPadding(pd, pd, pd, 0);
        root.addView(mTitle, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mInput = new EditText(context);
        mInput.setSingleLine(true);
        // The password variation masks the typed characters.
        mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        inputParams.setMargins(pd, pd, pd, pd);
        root.addView(mInput, inputParams);

        View line = new View(context);
        // 0x1A000000 is black at about 10% alpha, giving a faint separator.
        line.setBackgroundColor(0x1A000000);
        root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Both buttons come from NoticeDialog.createButton with zero width and weight 1, so they
        // share the row equally on either side of the divider.
        mLeft = NoticeDialog.createButton(context, Color.GRAY);
        mRight = NoticeDialog.createButton(context, Color.BLACK);
        buttons.addView(mLeft);
        View divider = new View(context);
        divider.setBackgroundColor(0x1A000000);
        buttons.addView(divider, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        buttons.addView(mRight);
        root.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel(context, 50)));

        mLeft.setOnClickListener(this);
        mRight.setOnClickListener(this);
        setContentView(root);
        // Touching outside does not close it; only a button click closes it from here.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public int getDialogGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getDialogWidth() {
        return Util.dipToPixel(getContext(), 300);
    }

    public CenterEditDialog setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    public CenterEditDialog hint(String hint) {
        mInput.setHint(hint);
        return this;
    }

    public CenterEditDialog setLeft(String text) {
        mLeft.setText(text);
        return this;
    }

    public CenterEditDialog setRight(String text) {
        mRight.setText(text);
        return this;
    }

    public CenterEditDialog setOnDialogClickListener(OnDialogClickListener listener) {
        mOnDialogClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        // The tag is set before the listener runs, so the listener can read the text from the view
        // it receives. It is a snapshot taken at click time.
        view.setTag(mInput.getText().toString());
        // With no listener, both buttons only dismiss. With one, closing is left to the listener.
        if (mOnDialogClickListener == null) {
            dismiss();
            return;
        }
        // Any view other than mRight is reported as 0, the left button.
        mOnDialogClickListener.onClick(this, view == mRight ? 1 : 0, view);
    }
}
