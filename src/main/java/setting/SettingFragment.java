/*
 * Settings screen built in code as a vertical list of text rows, each one optionally clickable.
 * addItem returns the row it creates so the caller can restyle it, as the title row does with a
 * larger text size. The clickable rows open Wi-Fi settings, run an update check, close this page
 * or exit the app.
 */
package setting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.reader.app.ActivityStack;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.mvp.BaseFragment;

/**
 * 设置页（大屏管理员入口）：版本信息、网络设置、检查更新、退出应用
 */
public class SettingFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        addItem(layout, "设置", null).setTextSize(20);
        // The version row shows the name, then the code in parentheses, then the platform name,
        // and has no click action.
        addItem(layout, "版本：" + PluginRely.getVersionName() + "(" + PluginRely.getVersionCode() + ") " + PluginRely.platformName(), null);
        addItem(layout, "网络设置", v -> PluginRely.gotoWifiSetting());
        addItem(layout, "检查更新", v -> PluginRely.appUpdate(1));
        addItem(layout, "返回", v -> finish());
        addItem(layout, "退出应用", v -> ActivityStack.getInstance().exitApp());
        return layout;
    }

    /**
     * A null listener leaves the row without a click handler. The padding is 16 dp; for example,
     * density 2.0 gives 32 px.
     */
    private TextView addItem(LinearLayout layout, String text, View.OnClickListener listener) {
        TextView item = new TextView(layout.getContext());
        int padding = (int) (16 * layout.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setTextColor(Color.BLACK);
        item.setText(text);
        if (listener != null) {
            item.setOnClickListener(listener);
        }
        layout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }
}
