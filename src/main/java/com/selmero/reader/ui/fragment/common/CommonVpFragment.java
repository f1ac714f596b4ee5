package com.selmero.reader.ui.fragment.common;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.ui.titlebar.TitleBar;

/**
 * Generic page that a plugin presenter (built with this page, PluginRoute.createPresenter) fills:
 * a title bar ("showTitleText" or "title") over a content area.
 */
public class CommonVpFragment extends BaseFragment<FragmentPresenter> {


    public CommonVpFragment() {
    }

    @Override
    public boolean isUseToolbar() {
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TitleBar titleBar = new TitleBar(inflater.getContext());
        titleBar.setImmersive(getIsImmersive());
        titleBar.setNavigationIconDefault();
        titleBar.setNavigationOnClickListener(v -> finish());
        String title = arguments == null ? null : arguments.getString("showTitleText");
        if (TextUtils.isEmpty(title) && arguments != null)
            title = arguments.getString("title");
        titleBar.setTitleCenter(title);
        root.addView(titleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(new FrameLayout(inflater.getContext()), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }
}
