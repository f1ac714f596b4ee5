package com.selmero.reader.mvp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.selmero.reader.app.APP;
import com.selmero.reader.router.Router;

/**
 * Fragment presenter: BaseFragment hands it each step of its lifecycle and the messages of its
 * handler first.
 */
public class FragmentPresenter<V> {

    protected V mView;

    public static FragmentPresenter newInstance(BaseFragment fragment) {
        return new FragmentPresenter<BaseFragment>(fragment);
    }

    public static String makePageUrl(String className) {
        return Router.makePageUrl(className);
    }

    public FragmentPresenter(V view) {
        mView = view;
    }

    public V getView() {
        return mView;
    }

    /**
     * The fragment's activity when the view is a fragment, otherwise the current activity.
     */
    public Activity getActivity() {
        if (mView instanceof BaseFragment && ((BaseFragment<?>) mView).getActivity() != null)
            return ((BaseFragment<?>) mView).getActivity();
        return APP.getCurrentActivity();
    }

    public void startUrl(String url, Bundle bundle, int requestCode) {
        Router.startActivityOrFragmentForResult(getActivity(), url, bundle, requestCode);
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    /**
     * Runs after onDestroy: the presenter lets go of its view.
     */
    public void destroyUI() {
        mView = null;
    }

    public void onDetach() {
    }

    public boolean handleMessage(Message msg) {
        return false;
    }
}
