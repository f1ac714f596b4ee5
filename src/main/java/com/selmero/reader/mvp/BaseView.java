package com.selmero.reader.mvp;

import android.content.Context;

/**
 * MVP view: takes its presenter.
 */
public interface BaseView<P> {

    void setPresenter(P presenter);

    Context getContext();
}
