package com.selmero.reader.ui.fragment.common.presenter;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.ui.fragment.common.CommonListFragment;

/**
 * Presenter of the common list page; plugins (e.g. meta_group/ReadingClubPresenter) extend it.
 * Once the view exists it gets the page's adapter and is asked to load the arguments' "path".
 * The base shows the list empty.
 */
public class CommonListPresenter extends FragmentPresenter<CommonListFragment> {

    public CommonListPresenter(CommonListFragment view) {
        super(view);
    }

    /**
     * The list's adapter; null leaves the list empty.
     */
    public RecyclerView.Adapter<?> createAdapter() {
        return null;
    }

    /**
     * Loads the page at path and shows it through the view.
     */
    public void loadData(String path) {
        getView().showEmpty(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView.Adapter<?> adapter = createAdapter();
        if (adapter != null)
            getView().setAdapter(adapter);
        Bundle arguments = getView().getArguments();
        getView().showLoading();
        loadData(arguments == null ? null : arguments.getString("path"));
    }
}
