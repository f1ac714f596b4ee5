/*
 * Lets a fragment be hosted by a CustomFragmentManager instead of the platform FragmentManager.
 * configFragment runs the lifecycle callbacks by hand, and preAttach wires a host and child
 * manager in through reflection. Lifecycle events are then forwarded in turn to the presenter, the
 * HandlerController in mHelper, and an optional window lifecycle loaded from the "meta_window"
 * plugin. Messages go to the presenter first and then to a weakly held parent callback. Results
 * are stored with setResult, and finishing is posted to the UI thread through the custom manager.
 */
package com.selmero.reader.mvp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainer;
import androidx.fragment.app.FragmentHostCallback;

import app.update.PluginRegistry;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.selmero.reader.app.APP;
import com.selmero.reader.app.HandlerController;
import com.selmero.reader.app.MetaApplication;
import com.selmero.reader.data.action.BuryingPointAPI;
import com.selmero.reader.router.Router;
import com.selmero.reader.ui.toolbar.IToolbar;
import com.selmero.reader.ui.toolbar.MetaToolbar;
import com.selmero.reader.ui.toolbar.ToolbarManager;
import com.selmero.reader.ui.view.FloatLayout;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.Util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class BaseFragment<P extends FragmentPresenter> extends Fragment implements Handler.Callback, BaseView<P>, IToolbar {

    public static final int RESULT_CANCELED = 0;

    /**
     * Drives a child page through attach, create, view creation and activity-created by hand,
     * using the parent's manager and its context. That context is cast to Activity, so it must be
     * one. If onCreateView returns null, the method stops before onViewCreated and the parent
     * callback are set. The view's background is cleared and it is detached from any earlier
     * parent so it can be added elsewhere.
     */
    public static void configFragment(BaseFragment<?> parent, BaseFragment<?> fragment, Bundle arg) {
        CustomFragmentManager manager = parent.getCustomFragmentManager();
        Context context = manager.getContext();
        fragment.preAttach(manager, context, parent);
        fragment.onAttach((Activity) context);
        fragment.onCreate(arg);
        View view = fragment.onCreateView(LayoutInflater.from(context), null, null);
        if (view == null)
            return;
        view.setBackground(null);
        if (view.getParent() != null)
            ((ViewGroup)view.getParent()).removeView(view);
        // Writing the platform's private mView field makes getView() return this view.
        // onViewCreated relies on that, because initToolbar reads getView(), so this must come
        // first.
        Util.setField(fragment, "mView", view);
        fragment.onViewCreated(view, arg);
        fragment.onActivityCreated(arg);
        // Set last, so the parent fragment replaces the activity callback that onAttach(Activity)
        // stored when the activity implements Handler.Callback.
        fragment.setParentCallbak(parent);
    }

    protected String pageTag;

    public String getPageTag() {
        return pageTag;
    }

    public void setPageTag(String tag) {
        pageTag = tag;
    }

    /**
     * Same as the four-argument form with no container, so onCreateView gets null as its parent.
     */
    public static void configFragment(BaseActivity<?> activity, BaseFragment<?> fragment, Bundle arg) {
        configFragment(activity, fragment, arg, null);
    }

    /**
     * container goes to onCreateView; a page that answers with the container itself (the home
     * tabs build into MainTabFrameLayout) keeps it where it is.
     */
    public static void configFragment(BaseActivity<?> activity, BaseFragment<?> fragment, Bundle arg, ViewGroup container) {
        CustomFragmentManager manager = activity.getCustomFragmentManager();
        // Passes no parent fragment, so mParentFragment is not set for pages hosted directly by an
        // activity.
        fragment.preAttach(manager, manager.getContext(), null);
        fragment.onAttach((Activity) manager.getContext());
        fragment.onCreate(arg);
        View view = fragment.onCreateView(LayoutInflater.from(manager.getContext()), container, null);
        if (view == null)
            return;
        if (view != container) {
            view.setBackground(null);
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
        }
        Util.setField(fragment, "mView", view);
        fragment.onViewCreated(view, arg);
        fragment.onActivityCreated(arg);
        fragment.setParentCallbak(activity);
    }

    /**
     * Stays RESULT_CANCELED until setResult or setResultCode changes it.
     */
    int mResultCode = RESULT_CANCELED;
    int mRequestCode = 0;
    Intent mResultData = null;
    private CustomFragmentManager mFragmentManager;
    protected HandlerController<?> mHelper = null;
    private boolean mIsImmersive = true;
    private boolean mIsFinishing = false;
    private boolean mIsAnimating = false;
    protected MetaToolbar mToolbar;
    private LayoutInflater mInflater;
    protected P mPresenter;
    /**
     * Held weakly, so this fragment does not keep its parent alive. handleMessage returns false
     * once the parent has been collected.
     */
    private WeakReference<Handler.Callback> mParentCallbak;
    private WindowLifeCycle mLifeCycle;
    private boolean isResume = false;
    public FloatLayout mFloatView;
    /**
     * True from onDetach until the next onAttach(Context).
     */
    private boolean extDetached = false;

    /**
     * Each instance gets its own presenter from FragmentPresenter.newInstance. The cast to P is
     * unchecked, so a subclass whose P does not match what newInstance returns fails only when
     * mPresenter is used as P.
     */
    public BaseFragment() {
        setPresenter((P) FragmentPresenter.newInstance(this));
    }

    public boolean canRecyle() {
        return true;
    }
    public String getKey() {
        return null;
    }
    public String getFragmentKey(){
        return getKey();
    }
    /**
     * True when the enter and exit animations are both 0 or both -1. For example, 0 and 0 gives
     * true, but 0 and -1 gives false. With the default onCreateAnimation returning 0, gestures are
     * enabled.
     */
    public boolean enableGesture() {
        return (onCreateAnimation(true) == 0 && onCreateAnimation(false) == 0)
                || (onCreateAnimation(true) == -1 && onCreateAnimation(false) == -1);
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
    public void onNightChanged() {

    }
    public void onFragmentResult(int requestCode,
                                 int resultCode, Intent data){

    }
    public final boolean isExtDetached() {
        return extDetached;
    }
    public P getPresenter() {
        return mPresenter;
    }
    /**
     * This and the following progress-dialog helpers act only when the host is a BaseActivity. For
     * any other host they do nothing or return false.
     */
    public boolean isShowProgressDialog() {
        if(getActivity() instanceof BaseActivity)
            return ((BaseActivity)getActivity()).isShowProgressDialog();
        return false;
    }
    public boolean isStoped() {
        if(getActivity() instanceof BaseActivity)
            return ((BaseActivity)getActivity()).isStoped();
        return false;
    }
    public void hideProgressDialog() {
        if(getActivity() instanceof BaseActivity)
            ((BaseActivity)getActivity()).hideProgressDialog();
    }
    public void showProgressDialog(String msg) {
        if(getActivity() instanceof BaseActivity)
            ((BaseActivity)getActivity()).showProgressDialog(msg);
    }
    public void showProgressDialog(
            String msg, APP.OnCanceledListener canceledListener, Object object) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).showProgressDialog(
                    msg, canceledListener, object);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, visible);
    }
    public boolean parentSend() {
        return true;
    }
    @Override
    public void onNavigationClick(View view) {
        finish();
    }
    /**
     * A finishing or destroyed activity wins. Any exception while checking it is ignored, and the
     * method falls back to the flag set through setIsFinishing.
     */
    public boolean isFinishing() {
        try {
            if (getActivity() != null &&
                    (getActivity().isFinishing() || getActivity().isDestroyed()))
                return true;
        } catch (Throwable e) {
        }
        return mIsFinishing;
    }
    public boolean isFullScreen() {
        return true;
    }
    public boolean isResume() {
        return isResume;
    }
    /**
     * @return true 状态栏置透明
     * @return false 状态栏置不透明
     * */
    public boolean getIsImmersive() {
        return mIsImmersive;
    }
    @Override
    public Activity getContext() {
        return getActivity();
    }
    /**
     * 在onAttach之前调用
     * @param manager  CustomFragmentManager可能为空
     * @param parent   当前宿主Fragment
     * */
    public void preAttach(CustomFragmentManager manager,
                          Context context, BaseFragment<?> parent) {
      try {
          if (manager != null)
              setCoverFragmentManager(manager);
          if (parent != null)
              Util.setField(this, "mParentFragment", parent);
          // The host callback uses a new Handler bound to the calling thread's looper and reports
          // a null host. It is stored in the private mHost field so the fragment looks attached
          // without the platform manager.
          FragmentHostCallback<Object> mHost = new FragmentHostCallback<Object>(
                  context,
                  new Handler(), 0) {
              @Override
              public Object onGetHost() {
                  return null;
              }
          };
          Util.setField(this, "mHost", mHost);
          // Calls the child manager's non-public attachController so getChildFragmentManager() can
          // host nested fragments. Any reflection failure is logged and swallowed, which can leave
          // the fragment with a host but no attached child manager.
          Method method = Util.getMethod(getChildFragmentManager().getClass(), "attachController",
                  FragmentHostCallback.class, FragmentContainer.class, Fragment.class);
          method.setAccessible(true);
          method.invoke(getChildFragmentManager(), mHost, new FragmentContainer() {
              @Override
              @Nullable
              public View onFindViewById(int id) {
                  // The child manager can only look up views once this fragment has a view. Before
                  // that it gets an IllegalStateException instead of null.
                  if (getView() == null) {
                      throw new IllegalStateException("Fragment " + BaseFragment.this
                              + " does not have a view");
                  }
                  return getView().findViewById(id);
              }

              @Override
              public boolean onHasView() {
                  return (getView() != null);
              }
          }, null);
      } catch (Exception e) {
          Logger.e(e);
      }
    }
    public boolean onBackPress() {
        return false;
    }
    public boolean isUseToolbar() {
        return true;
    }
    public boolean needsetFitsSystemWindows() {
        return true;
    }
    @Override
    public void assembleToolbar() {
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }
    public boolean updateIReaderPager() {
        return true;
    }
    public boolean enableScrollRight() {
        return  true;
    }
    public void setIsFinishing(boolean finishing) {
        mIsFinishing = finishing;
    }
    public void trimMemory(int level) {

    }
    /**
     * 尝试关闭Dialog
     * **/
    public void tryDismissDialog() {
    }

    public boolean tabTwoClick() {
        return false;
    }

    public void setCoverFragmentManager(CustomFragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public CustomFragmentManager getCustomFragmentManager() {
        return mFragmentManager;
    }
    public Intent getResultData() {
        return mResultData;
    }
    public void startFragment(BaseFragment<?> fragment,ViewGroup fragmentContainer) {
        getCustomFragmentManager().startFragment(fragment,fragmentContainer);
    }
    public void startFragment(BaseFragment<?> fragment,Activity activity) {
        getCustomFragmentManager().startFragment(fragment,activity);
    }

    public void startFragment(BaseFragment<?> fragment) {
        getCustomFragmentManager().startFragment(fragment);
    }

    /**
     * Does nothing without a custom manager. Otherwise the animated finish is posted to the UI
     * thread, and the manager is looked up again when the task runs.
     */
    public void finish() {
        if (getCustomFragmentManager() != null)
        MetaApplication.getInstance().runOnUiThread(() ->
                {
                    getCustomFragmentManager().finishFragmentWithAnimation(BaseFragment.this);
                }
        );
    }

    public void finishWithoutAnimation() {
        if (getCustomFragmentManager() != null)
            MetaApplication.getInstance().runOnUiThread(() ->
                    {
                        getCustomFragmentManager().finishFragment(BaseFragment.this);
                    }
            );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        mHelper.onActivityResult(requestCode, resultCode, intent);
    }
    public boolean isAnimating() {
        return mIsAnimating;
    }
    /**
     * When a custom manager exists, it receives this fragment along with the request. Otherwise
     * the platform path is used. Exceptions from either path are logged and not rethrown.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            if (mFragmentManager != null)
                mFragmentManager.startActivityForResult(this, intent, requestCode);
            else
                super.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Stores the flag before notifying onAnimation, so overrides that call isAnimating() see the
     * new value.
     */
    public final void setIsAnimating(boolean isAnimating) {
        mIsAnimating = isAnimating;
        onAnimation(mIsAnimating);
    }
    public void onAnimation(boolean isAnimating) {

    }
    /**
     * The code and data are replaced together under this object's lock.
     */
    public final void setResult(int resultCode, Intent data) {
        synchronized (this) {
            mResultCode = resultCode;
            mResultData = data;
        }
    }
    /**
     * Also clears any Intent stored by an earlier setResult(int, Intent).
     */
    public final void setResult(int resultCode) {
        synchronized (this) {
            mResultCode = resultCode;
            mResultData = null;
        }
    }
    public void setParentCallbak(Handler.Callback parentCallbak) {
        mParentCallbak = new WeakReference<Handler.Callback>(parentCallbak);
    }
    /**
     * Returns null until a view exists. The cast is unchecked, so asking for the wrong view type
     * fails at the caller's assignment.
     */
    public <T extends View> T findViewById(int id) {
        if (getView() != null)
            return (T)getView().findViewById(id);
        return null;
    }
    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }
    public int getRequestCode() {
        return mRequestCode;
    }
    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public void onNewIntent(Intent intent) {

    }

    public void replaceFragment(BaseFragment<?> v1Fragment, BaseFragment<?> v2Fragment) {

    }

    /**
     * Creates the HandlerController lazily if no lifecycle step has created it yet.
     */
    public Handler getHandler() {
        if (mHelper == null)
            mHelper = onCreateHandlerMessager();
        return mHelper.getHandler();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null)
            mPresenter.onStart();
        if (mLifeCycle != null) {
            mLifeCycle.start(this);
        }
    }

    /**
     * Expects mHelper to exist, which onAttach(Activity) or onActivityCreated normally guarantee.
     * isResume is cleared here as well as in onPause.
     */
    @Override
    public void onStop() {
        super.onStop();
        isResume = false;
        mHelper.onStop();
        if (mPresenter != null)
            mPresenter.onStop();
        if (mLifeCycle != null)
            mLifeCycle.stop(this);
    }

    /**
     * When the manager builds no toolbar for this view, mToolbar stays null and the toolbar is not
     * initialised. Otherwise the toolbar is set up with the status-bar mode taken from the host
     * activity in onAttach.
     */
    public void initToolbar(View view) {
        ToolbarManager manager = new ToolbarManager();
        mToolbar = manager.createFragmentToolbar(this, view);
        if(mToolbar == null)
            return;
        manager.initToolbar(getIsImmersive());
    }

    public int getInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    public int onCreateAnimation(boolean dis){
        return 0;
    }
    public boolean onMenuOpened() {
        return false;
    }
    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        return false;
    }
    public boolean dispatchKeyEvent(KeyEvent event){
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (isUseToolbar())
            initToolbar(getView());
        if (mPresenter != null)
            mPresenter.onViewCreated(view, savedInstanceState);
        // The window lifecycle is created at most once per fragment and only while the plugin is
        // installed. The loaded class is cached in FragmentWrapper so later fragments skip the
        // class-loader lookup.
        if (mLifeCycle == null && PluginRegistry.isInstalled("meta_window")) {
            try {
                Class<?> cls = FragmentWrapper.getCacheClass("com.selmero.reader.window.LifeCycle");
                if (cls == null) {
                    cls = MetaApplication
                            .getInstance().getClassLoader()
                            .loadClass("com.selmero.reader.window.LifeCycle");
                    FragmentWrapper.putCacheClass("com.selmero.reader.window.LifeCycle", cls);
                }
                // newInstance needs an accessible no-argument constructor. Any failure is logged
                // and leaves mLifeCycle null, so every later lifecycle forward skips it.
                mLifeCycle = (WindowLifeCycle) cls.newInstance();
            } catch (Throwable th) {
                Logger.e(th);
            }
        }
        if (mLifeCycle != null)
            mLifeCycle.bind(this);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mHelper == null)
            mHelper = onCreateHandlerMessager();
        if (mPresenter != null)
            mPresenter.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPresenter != null)
            mPresenter.onSaveInstanceState(outState);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        // The presenter's onDestroy runs before destroyUI, and the window lifecycle is destroyed
        // last.
        super.onDestroy();
        mHelper.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDestroy();
            mPresenter.destroyUI();
        }
        if (mLifeCycle != null)
            mLifeCycle.destroy(this);
    }

    @Override
    public void onDetach() {
        // The flag is set before super.onDetach so code reached from the platform detach already
        // sees it.
        extDetached = true;
        super.onDetach();
        if (mPresenter != null) {
            mPresenter.onDetach();
        }
    }



    @Override
    public void onAttach(@NonNull Context context) {
        extDetached = false;
        super.onAttach(context);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The inflater is cloned from the activity only on first attach. It is reused on later
        // attaches and is what onGetLayoutInflater returns.
        if (mInflater == null)
            mInflater = LayoutInflater.from(activity).cloneInContext(activity);
        // Becomes the default message fallback. configFragment later replaces it with the explicit
        // parent.
        if (activity instanceof Handler.Callback)
            mParentCallbak = new WeakReference<>((Handler.Callback) activity);
        if (mPresenter != null)
            mPresenter.onAttach(activity);

        if (mHelper == null)
            mHelper = onCreateHandlerMessager();

        // Immersive mode follows the activity's transparent status bar setting. Any other host
        // keeps the default of true.
        if (activity instanceof BaseActivity) {
            mIsImmersive = ((BaseActivity)activity).isTransparentStatusBarAble();
        }
    }
    /**
     * Returns null if onAttach(Activity) never ran, since only that method fills mInflater.
     */
    @Override
    @NonNull
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return mInflater;
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        isResume = false;
        mHelper.onPause();
        if (mPresenter != null) {
            mPresenter.onPause();
        }
        if (mLifeCycle != null)
            mLifeCycle.pause(this);
        FragmentTrackHelper.trackFragmentPause(this);
    }
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {

    }
    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        isResume = true;
        mHelper.onResume();
        if (mPresenter != null)
            mPresenter.onResume();
        if (mLifeCycle != null)
            mLifeCycle.resume(this);
        // A page-show event is sent only when parentSend() allows it and a tag is present. pageTag
        // is normally filled in onCreate.
        if (parentSend() && !TextUtils.isEmpty(pageTag)) {
            BuryingPointAPI.pageShow(pageTag);
        }
        FragmentTrackHelper.trackFragmentResume(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPresenter != null)
            mPresenter.onCreate(savedInstanceState);
        // A "pageTag" argument replaces any tag set earlier with setPageTag. If arguments exist
        // but lack that key, getString returns null, so the tag is cleared and then derived by
        // BuryingPointAPI.pageTag(this) below.
        try {
            if (getArguments() != null)
                pageTag = getArguments().getString("pageTag");
        } catch (Throwable th) {

        }
        if (TextUtils.isEmpty(pageTag))
            pageTag = BuryingPointAPI.pageTag(this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only when the app-wide flag is set. The base tryDismissDialog does nothing, so
        // subclasses decide what to close.
        if (APP.dismissDialogOnConfigChanged)
            tryDismissDialog();
    }
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }
    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }
    public boolean hasSurfaceView(){
        return false;
    }
    public boolean hasWebView(){
        return false;
    }
    @Override
    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }
    /**
     * The presenter gets the first chance. For example, a message it does not consume goes to the
     * parent callback, and the result is false when no live parent is held.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (mPresenter != null && mPresenter.handleMessage(msg))
            return true;
        if (mParentCallbak == null || mParentCallbak.get() == null)
            return false;
        return mParentCallbak.get().handleMessage(msg);
    }

    /**
     * Prefers the custom manager's context, cast to Activity, over getActivity(). This fragment is
     * passed as both the second and third arguments.
     */
    public HandlerController<?> onCreateHandlerMessager() {
        return new HandlerController<>(
                mFragmentManager == null ? getActivity() : (Activity) mFragmentManager.getContext(),
                    this, this);
    }
    /**
     * Whether a scheme is handled is decided entirely by Router.tabFragment.
     */
    public boolean routerPath(String scheme) {
        return Router.tabFragment(scheme);
    }
}
