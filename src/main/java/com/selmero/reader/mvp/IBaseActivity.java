package com.selmero.reader.mvp;

import android.app.Activity;
import android.os.Handler;

/**
 * What handlers and the updater need from the host activity.
 */
public interface IBaseActivity {

    Activity getActivity();

    Handler getHandler();

    void hideProgressDialog();
}
