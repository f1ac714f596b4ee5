/*
 * Empty generic base that MainActivity extends, passing its presenter type through to
 * BaseActivity.
 */
package com.selmero.reader.main;

import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.mvp.BasePresenter;

public class HomeSerialPortActivity<P extends BasePresenter> extends BaseActivity<P> {

}
