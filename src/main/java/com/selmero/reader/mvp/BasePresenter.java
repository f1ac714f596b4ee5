/*
 * Base presenter whose hooks BaseActivity calls from its own lifecycle. Every hook is empty except
 * onDestroy, which drops the view reference so the presenter no longer holds the activity.
 * handleMessage returns false, which leaves messages unhandled.
 */
package com.selmero.reader.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

/**
 * Activity presenter: BaseActivity hands it its lifecycle.
 */
public class BasePresenter<V> {

    protected V mView;

    public BasePresenter(V view) {
        mView = view;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        mView = null;
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean handleMessage(Message msg) {
        return false;
    }
}
