package com.selmero.reader.ui.fragment.common;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.ui.fragment.common.presenter.CommonListPresenter;
import com.selmero.reader.ui.titlebar.TitleBar;
import com.selmero.reader.ui.widget.EmptyViewGroup;
import com.selmero.reader.ui.widget.LinearLayoutManager;

/**
 * Common list page: a title bar ("showTitleText"), then a list whose adapter and data come from
 * the presenter, with an empty / loading state in its place. Arguments: "isShowBg" gives
 * a white background, "topPadding" pads the list.
 */
public class CommonListFragment extends BaseFragment<CommonListPresenter> {

    private RecyclerView mList;
    private EmptyViewGroup mEmptyView;

    public CommonListFragment() {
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
        TitleBar titleBar = new TitleBar(inflater.getContext());
        titleBar.setImmersive(getIsImmersive());
        titleBar.setNavigationIconDefault();
        titleBar.setNavigationOnClickListener(v -> finish());
        titleBar.setTitleCenter(arguments == null ? null : arguments.getString("showTitleText"));
        root.addView(titleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout content = new FrameLayout(inflater.getContext());
        mList = new RecyclerView(inflater.getContext());
        mList.setLayoutManager(new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL));
        mList.setClipToPadding(false);
        int topPadding = arguments == null ? 0 : arguments.getInt("topPadding", 0);
        mList.setPadding(0, topPadding, 0, 0);
        content.addView(mList, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mEmptyView = new EmptyViewGroup(inflater.getContext());
        mEmptyView.setVisibility(View.GONE);
        mEmptyView.setOnReloadListener(this::reload);
        content.addView(mEmptyView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (arguments != null && arguments.getBoolean("isShowBg", false))
            root.setBackgroundColor(Color.WHITE);
        return root;
    }

    /**
     * Asks the presenter for the "path" again.
     */
    public void reload() {
        // Until a CommonListPresenter is set the page keeps the default presenter and has nothing
        // to load.
        Object presenter = mPresenter;
        if (!(presenter instanceof CommonListPresenter)) {
            showEmpty(null);
            return;
        }
        showLoading();
        ((CommonListPresenter) presenter).loadData(getArguments() == null ? null : getArguments().getString("path"));
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        mList.setAdapter(adapter);
    }

    public void showLoading() {
        mEmptyView.handleEmptyView(-3, "加载中...");
    }

    public void showEmpty(String msg) {
        mList.setVisibility(View.GONE);
        mEmptyView.handleEmptyView(EmptyViewGroup.CODE_EMPTY, msg);
    }
}
