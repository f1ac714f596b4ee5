/*
 * Wraps a plugin class together with a page type and an argument bundle, and uses reflection to
 * create objects from that class or call its static methods. The factory helpers look up a public
 * constructor with one exact parameter type and cast the new instance; the static helpers invoke a
 * named method with a null receiver. Most failures are printed and yield null or nothing;
 * createFragment and createShellService report them to CrashHandler instead. startForResult opens
 * the route as an Activity (type 1) or as a fragment (type 2), either inside the current activity
 * or in FragmentContainerActivity, and NotFullScreenActivity takes over when the bundle asks for
 * it.
 */
package route;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selmero.reader.app.APP;
import com.selmero.reader.app.MetaApplication;
import com.selmero.reader.app.ActivityStack;
import com.selmero.reader.common.R;
import com.selmero.reader.dao.bean.ShelfBook;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.interfaces.IPlayerBasisControl;
import com.selmero.reader.interfaces.IReadVoicedControl;
import com.selmero.reader.main.FragmentContainerActivity;
import com.selmero.reader.main.NotFullScreenActivity;
import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.mvp.BaseFragment;
import com.selmero.reader.mvp.FragmentPresenter;
import com.selmero.reader.service.IShellService;
import com.selmero.reader.ui.adapter.IPluginAdapter;
import com.selmero.reader.ui.fragment.common.CommonVpFragment;
import com.selmero.reader.ui.widget.IPluginItemView;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.Util;

import app.crash.CrashHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class PluginRoute {

    /**
     * Must be set before any helper runs; a null class makes each reflective call fail into its
     * catch block.
     */
    public Class<?> pluginClass;
    // 1: Activity, 2: Fragment
    public int pageType;
    /**
     * The launch methods write flags into this bundle and remove keys from it, so reusing the same
     * route carries those changes forward.
     */
    public Bundle arguments;
    public String pluginName;


    /**
     * getConstructor matches the parameter type exactly, so the plugin needs a public constructor
     * declared with CommonVpFragment itself. A missing constructor or a failed cast returns null.
     */
    public FragmentPresenter<?> createPresenter(CommonVpFragment fragment) {
        try {
            Constructor<?> constructor = pluginClass.getConstructor(CommonVpFragment.class);
            return (FragmentPresenter<?>) constructor.newInstance(fragment);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * invoke with a null receiver works only for a static method; an instance method throws, and
     * the catch swallows it.
     */
    public void openEpubBook(ShelfBook book, String filePath) {
        try {
            Method method = pluginClass.getMethod("loadEpubBook", ShelfBook.class, String.class);
            method.invoke(null, book, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a public constructor taking Context. Any failure, including an object that is not an
     * IPluginItemView, gives null.
     */
    public IPluginItemView createItemView(Context context) {
        try {
            Constructor<?> constructor = pluginClass.getConstructor(Context.class);
            return (IPluginItemView) constructor.newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public IPluginAdapter createAdapter(Context context) {
        try {
            Constructor<?> constructor = pluginClass.getConstructor(Context.class);
            return (IPluginAdapter) constructor.newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same static getInstance lookup as getReadVoicedControl, differing only in the
     * interface the result is cast to.
     */
    public IPlayerBasisControl getPlayerControl() {
        try {
            Method method = pluginClass.getMethod("getInstance");
            return (IPlayerBasisControl) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public FragmentPresenter<?> createFragmentPresenter(BaseFragment<?> fragment) {
        try {
            Constructor<?> constructor = pluginClass.getConstructor(BaseFragment.class);
            return (FragmentPresenter<?>) constructor.newInstance(fragment);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void initReader() {
        try {
            Method method = pluginClass.getMethod("loadReaderData");
            method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IReadVoicedControl getReadVoicedControl() {
        try {
            Method method = pluginClass.getMethod("getInstance");
            return (IReadVoicedControl) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public View createView(Context context) {
        try {
            Constructor<?> constructor = pluginClass.getConstructor(Context.class);
            return (View) constructor.newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Class.newInstance needs an accessible no-argument constructor. Catching Throwable also
     * covers errors raised from the class's static initialisation.
     */
    public BaseFragment<?> createFragment() {
        if (pageType != 2) {
            return null;
        }
        try {
            BaseFragment<?> fragment = (BaseFragment<?>) pluginClass.newInstance();
            fragment.setArguments(arguments);
            return fragment;
        } catch (Throwable e) {
            CrashHandler.reportCrash(e);
            return null;
        }
    }

    /**
     * Unlike createFragment, pageType is not checked here.
     */
    public IShellService createShellService() {
        try {
            return (IShellService)pluginClass.newInstance();
        } catch (Throwable e) {
            CrashHandler.reportCrash(e);
            return null;
        }
    }

    /**
     * Runs only when the bundle sets BUNDLE_KEY_NOT_FULLSCREEN, and returns true only once an
     * activity has been started. The skip flag is written before the extras are copied, so it
     * reaches the intent and also stays in arguments. A requestCode of -1 uses startActivity,
     * which delivers no result.
     */
    public final boolean startInNotFullScreen(Activity activity, int requestCode){
        if (arguments!=null && arguments.getBoolean("BUNDLE_KEY_NOT_FULLSCREEN",false)){
            if (activity == null) {
                return false;
            }
            arguments.putBoolean("BUNDLE_KEY_SKIP_START_ACTIVITY",true);
            Intent intent = new Intent(activity, NotFullScreenActivity.class);
            intent.putExtras(arguments);
            if(requestCode == -1){
                activity.startActivity(intent);
            }else{
                activity.startActivityForResult(intent, requestCode);
            }
            return true;
        }
        return false;
    }

    /**
     * The intent targets pluginClass itself, so that class must be an Activity known to the
     * manifest.
     */
    public Intent createIntent(Activity activity) {
        if (pageType != 1) {
            return null;
        }
        Intent intent = new Intent(activity, pluginClass);
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        return intent;
    }

    public void callUpdateUser() {
        try {
            Method method = pluginClass.getMethod("updateUser");
            method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callOnCreate() {
        try {
            Method method = pluginClass.getMethod("onCreate", Application.class);
            method.invoke(null, MetaApplication.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to the top activity of ActivityStack when none is given. It returns false when no
     * activity can be found, when there is no bundle, or when pageType is neither 1 nor 2. The
     * not-full-screen check runs before pageType is looked at.
     */
    public boolean startForResult(boolean forResult, Activity activity, int requestCode) {
        long time = System.currentTimeMillis();
        if (activity == null) {
            activity = ActivityStack.getInstance().getTopActivity();
            if (activity == null) {
                return false;
            }
        }
        if (arguments == null) {
            return false;
        }
        if (startInNotFullScreen(activity, requestCode)){
            return true;
        }
        if (pageType == 1) {
            // Set in the bundle before createIntent copies it into the extras.
            arguments.putBoolean("BUNDLE_KEY_SKIP_START_ACTIVITY", true);
            activity.startActivityForResult(createIntent(activity), requestCode);
            Util.overridePendingTransition(activity,arguments.getInt("TransitionMode",1), true);
        } else if (pageType == 2) {

            // True when the url starts with "http" or the bundle sets newActivity.
            boolean isInnerWeb = arguments != null && (arguments.getString("url").startsWith("http") || arguments.getBoolean("newActivity", false));
            boolean isNewActivity = !isInnerWeb && activity instanceof BaseActivity && !arguments.getString("url").endsWith("ReaderEndFragment")
                    ? !((BaseActivity<?>) activity).isAddOtherPager() : isInnerWeb;
            // The fragment is pushed in place only when the activity is the current BaseActivity,
            // no new activity is wanted, and its fragment manager holds no surface view. Otherwise
            // a container activity is launched.
            if (activity instanceof BaseActivity && activity == APP.getCurrentActivity() && !isNewActivity && !((BaseActivity) activity).getCustomFragmentManager().hasSurfaceView()) {
                ((BaseActivity<?>) activity).getCustomFragmentManager().startDyncFragmentForResult(forResult, createFragment(), requestCode);
            } else {
                boolean isShowInAni = arguments.getBoolean("isShowInAni", true);
                // Defaults are show the animation and use push_left_in when the bundle omits them.
                int inAni = arguments.getInt("InAni", R.anim.push_left_in);

                if (PluginRely.isIReader()) {
                    // iReader下关闭动画
                    isShowInAni = false;
                    // Written into the bundle so that the container activity sees both flags
                    // through the extras.
                    arguments.putBoolean("isShowInAni", false);
                    arguments.putBoolean("isShowOutAni", false);
                }
                // 清除启动动画标记
                arguments.remove("isShowStartAnim");
                Intent intent = new Intent(activity, FragmentContainerActivity.class);
                intent.putExtras(arguments);
                activity.startActivityForResult(intent, requestCode);
                if (isShowInAni) {
                    Util.overridePendingTransition(activity, inAni, 0);
                }
            }
            // Timing is logged only on the fragment path; the Activity path returns without
            // logging.
            Logger.i("startActivityOrFragmentForResult用时：" + (System.currentTimeMillis() - time));
        } else {
            return false;
        }
        return true;
    }
}
