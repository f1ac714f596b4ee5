/*
 * Base for picker dialogs built entirely in code. The constructor assembles the button bar and an
 * empty horizontal row, and subclasses fill that row by calling addWheel from their own
 * constructors. 确定 calls the subclass's onSubmit before dismissing, so the subclass reads its
 * wheels while they still hold the choice. 取消 and the back key only dismiss, and show can be
 * called again on the same dialog.
 */
package picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker in its own dialog: a bar with 取消/确定 above a row of wheels. 确定 hands the choice to
 * onSubmit, and both buttons close the dialog.
 */
abstract class BasePickerPanel {

    private final Context context;

    private final Dialog dialog;

    private final LinearLayout contentContainer;

    private final LinearLayout wheelsLayout;

    BasePickerPanel(Context context) {
        this.context = context;
        // Example: density 2.0 gives 30 px padding around each button, and 15 px above and below
        // the wheel row.
        int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button("取消", padding);
        cancel.setOnClickListener(v -> dismiss());
        TextView submit = button("确定", padding);
        submit.setOnClickListener(v -> {
            onSubmit();
            dismiss();
        });
        bar.addView(cancel);
        // A zero-width spacer with weight 1 takes all the free space, pushing 确定 to the right
        // edge.
        bar.addView(new FrameLayout(context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submit);

        wheelsLayout = new LinearLayout(context);
        wheelsLayout.setPadding(0, padding / 2, 0, padding / 2);
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);
        contentContainer.addView(bar);
        contentContainer.addView(wheelsLayout);

        FrameLayout root = new FrameLayout(context);
        // The content is centered in the root and wraps its height, so the dialog is as tall as
        // the bar plus the wheels.
        root.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCancelable(true);
    }

    protected abstract void onSubmit();

    /**
     * Each wheel gets zero width and weight 1, so n wheels split the row evenly; the order of
     * calls decides the left-to-right order.
     */
    protected WheelView addWheel() {
        WheelView wheel = new WheelView(context);
        wheelsLayout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    public void show() {
        dialog.show();
    }

    private void dismiss() {
        dialog.dismiss();
    }

    // from..to inclusive, each with the unit after it, e.g. "3月"
    static List<String> numbers(int from, int to, String label) {
        List<String> items = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            items.add(i + label);
        }
        return items;
    }

    private TextView button(String text, int padding) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(0xFF057DFF);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }
}
