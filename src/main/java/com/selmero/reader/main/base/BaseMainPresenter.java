/*
 * Base presenter for main-screen pages. After the inherited onCreate it registers itself with the
 * PUManager singleton as a PUListener, and after the inherited onDestroy it unregisters, so it is
 * registered only between those two callbacks.
 */
package com.selmero.reader.main.base;

import android.os.Bundle;

import com.selmero.reader.main.update.PUListener;
import com.selmero.reader.main.update.PUManager;
import com.selmero.reader.mvp.BaseView;
import com.selmero.reader.mvp.FragmentPresenter;

public abstract class BaseMainPresenter<V extends BaseView> extends FragmentPresenter<V> implements PUListener {

    public BaseMainPresenter(V view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PUManager.getInstance().addMainPager(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PUManager.getInstance().removeMainPager(this);
    }
}
