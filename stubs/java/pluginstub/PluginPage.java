package pluginstub;

import android.app.Application;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmero.reader.main.base.BaseMainPresenter;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.util.Logger;

import java.util.TreeSet;

import app.maintab.MainTabFragment;

/**
 * Stand-in for the pages of the plugin packages (meta_bookstore, meta_mine, meta_media, …), which
 * are separate APKs not in this project. Every page named in the plugin descriptors
 * (stubs/assets/plugins/*.json) is this one fragment: it shows the route it was opened with and
 * its arguments. As a home tab page it takes the refresh bus (PUManager) under its plugin name and
 * shows what it last received.
 */
public class PluginPage extends BaseFragment {

    private TextView textView;

    /**
     * A plugin's home tab page registers for its tab through this presenter.
     */
    public static class MainPagePresenter extends BaseMainPresenter<PluginPage> {

        public MainPagePresenter(PluginPage page) {
            super(page);
        }

        @Override
        public String getMainTabTag() {
            return Uri.parse(mView.getArguments().getString("url")).getHost();
        }

        @Override
        public void update(Object data) {
            if (mView.textView != null) {
                mView.textView.setText(describe(mView.getArguments()) + "收到刷新\n"
                        + (data instanceof Bundle ? entries((Bundle) data) : data));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 首页标签页由 MainTabFragment 创建
        if (getParentFragment() instanceof MainTabFragment)
            setPresenter(new MainPagePresenter(this));
        super.onCreate(savedInstanceState);
    }

    /**
     * The plugin entry hook Router.initPlugin calls.
     */
    public static void onCreate(Application application) {
        Logger.I("PluginPage", "plugin stand-in created");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(inflater.getContext());
        scrollView.setBackgroundColor(Color.WHITE);
        textView = new TextView(inflater.getContext());
        textView.setTextColor(Color.BLACK);
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(describe(getArguments()));
        scrollView.addView(textView);
        return scrollView;
    }

    public static String describe(Bundle args) {
        return "插件页面\n" + (args == null ? "" : args.getString("url") + "\n" + entries(args));
    }

    private static String entries(Bundle bundle) {
        StringBuilder builder = new StringBuilder();
        for (String key : new TreeSet<>(bundle.keySet())) {
            if (!"url".equals(key)) {
                builder.append(key).append(" = ").append(bundle.get(key)).append('\n');
            }
        }
        return builder.toString();
    }
}
