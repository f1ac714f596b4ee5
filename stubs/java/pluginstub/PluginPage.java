package pluginstub;

import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.util.Logger;

import java.util.TreeSet;

/**
 * Stand-in for the pages of the plugin packages (meta_bookstore, meta_mine, meta_media, …), which
 * are separate APKs not in this project. Every page named in the plugin descriptors
 * (stubs/assets/plugins/*.json) is this one fragment: it shows the route it was opened with and
 * its arguments.
 */
public class PluginPage extends BaseFragment {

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
        TextView textView = new TextView(inflater.getContext());
        textView.setTextColor(Color.BLACK);
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(describe(getArguments()));
        scrollView.addView(textView);
        return scrollView;
    }

    public static String describe(Bundle args) {
        StringBuilder builder = new StringBuilder("插件页面\n");
        if (args == null) {
            return builder.toString();
        }
        builder.append(args.getString("url")).append('\n');
        for (String key : new TreeSet<>(args.keySet())) {
            if (!"url".equals(key)) {
                builder.append(key).append(" = ").append(args.get(key)).append('\n');
            }
        }
        return builder.toString();
    }
}
