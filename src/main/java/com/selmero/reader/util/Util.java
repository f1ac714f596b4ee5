/*
 * Static helpers shared across the app: dip-to-pixel conversion from the display density,
 * reflective lookup of methods and fields up the class chain, showing and hiding views, checking
 * whether a context leads to a live Activity, and picking Activity transition animations. The only
 * mutable state is lastClickTime, which inQuickClick reads and writes for every caller in the
 * process, so all click throttling shares one timestamp. The helpers that take no Context read
 * resources through APP, so that application object must be ready before they run. The WebView
 * hook reaches platform classes by name and only logs on failure.
 */
package com.selmero.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.View;

import com.selmero.reader.app.APP;
import com.selmero.reader.common.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * 常用工具：尺寸换算、反射、视图显隐、转场动画等
 */
public class Util {

    /**
     * Matches exactly eleven digits: a leading 1, then a digit from 3 to 9, then nine more digits.
     * The anchors reject any extra characters.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Elapsed-realtime milliseconds of the last click that inQuickClick let through. Zero means
     * none yet. It is static, so every caller shares it.
     */
    private static long lastClickTime = 0L;

    public static int dipToPixel(Context context, int dip) {
        return dipToPixel(context.getResources(), dip);
    }

    public static int dipToPixel(Resources resources, int dip) {
        // The cast truncates: with density 2.75, 5 dip is 13.75 and becomes 13 pixels.
        return (int) (resources.getDisplayMetrics().density * dip);
    }

    // 四舍五入
    public static int dipToPixel2(Context context, int dip) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: with density
        // 2.75, 5 dip is 13.75 + 0.5 = 14.25, giving 14 where dipToPixel gives 13.
        return (int) (context.getResources().getDisplayMetrics().density * dip + 0.5f);
    }

    public static int dipToPixel2(int dip) {
        // Same rounding, but the density comes from APP's resources, so no Context is needed.
        return (int) (APP.getResources().getDisplayMetrics().density * dip + 0.5f);
    }

    public static boolean equals(Object a, Object b) {
        // Null-tolerant: two nulls are equal, null and non-null are not, and otherwise a's equals
        // decides.
        return (a == b) || (a != null && a.equals(b));
    }

    public static int hash(Object... values) {
        // Combines the element hashes in order, so the same values in another order usually hash
        // differently. A null element counts as 0.
        return Arrays.hashCode(values);
    }

    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Any Throwable from the label lookup is logged, and the result is an empty string
            // instead of an exception.
            return String.valueOf(context.getPackageManager().getApplicationLabel(info));
        } catch (Throwable e) {
            Logger.e(e);
            return "";
        }
    }

    /**
     * 从本类向父类逐级查找方法（含非 public），找到后设为可访问
     */
    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        // getDeclaredMethod sees only what one class declares, including non-public members, so
        // each superclass is tried in turn. Interfaces are not searched.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                // The first match is the one nearest the starting class, so an override hides the
                // superclass version.
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        // Null when no class in the chain declares this name with exactly these parameter types.
        return null;
    }

    /**
     * 从对象的类向父类逐级查找字段并赋值
     */
    public static void setField(Object target, String name, Object value) {
        // target must be non-null, since its runtime class starts the search.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                // A value that does not fit the field's type makes set throw. That lands in the
                // Throwable catch, which logs and stops without trying superclasses.
                field.set(target, value);
                return;
            } catch (NoSuchFieldException ignored) {
            } catch (Throwable e) {
                Logger.e(e);
                return;
            }
        }
        // Reached only when no class up to Object declares the field.
        Logger.E("Util", "setField 未找到字段：" + name);
    }

    public static int getStatusBarHeight() {
        Resources resources = APP.getResources();
        // Looks up the platform's own dimension by name. getIdentifier returns 0 when no such
        // resource exists, and that yields a height of 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static void hideViews(View... views) {
        // Null entries are skipped, so callers can pass views that may be absent. The varargs
        // array itself must not be null.
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public static void showViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 系统进程（如平板定制固件）中 WebView 会拒绝创建，这里放开 WebViewFactory 的进程检查
     */
    public static void hookWebView() {
        // If the factory already holds a provider, nothing changes. Otherwise the code asks the
        // factory for the provider class, builds a WebViewDelegate through its non-public
        // no-argument constructor, constructs the provider with it, and stores the result in
        // sProviderInstance. It therefore only has an effect when run before any provider exists
        // in the process.
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);
            // sProviderInstance is static, so it is read and written with a null target.
            if (field.get(null) != null) {
                return;
            }
            Method getProviderClass = factoryClass.getDeclaredMethod("getProviderClass");
            getProviderClass.setAccessible(true);
            Class<?> providerClass = (Class<?>) getProviderClass.invoke(null);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            java.lang.reflect.Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            Object delegate = delegateConstructor.newInstance();
            java.lang.reflect.Constructor<?> providerConstructor = providerClass.getDeclaredConstructor(delegateClass);
            providerConstructor.setAccessible(true);
            field.set(null, providerConstructor.newInstance(delegate));
        } catch (Throwable e) {
            // Any missing class, member or constructor, or a failing invocation, is only logged;
            // the caller gets no signal.
            Logger.E("Util", "hookWebView 失败：" + e);
        }
    }

    /**
     * 距上次点击不足 ms 毫秒时返回 true（视为重复点击）
     */
    public static boolean inQuickClick(int ms) {
        // elapsedRealtime counts from boot and ignores wall-clock changes, so the gap cannot jump
        // because the clock was reset.
        long now = SystemClock.elapsedRealtime();
        // Example: with ms = 500, a click 300 ms after the last accepted one returns true and
        // leaves lastClickTime unchanged. Fast repeated clicks are therefore measured from the
        // last accepted click, not the latest tap.
        if (now - lastClickTime < ms) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isActivityAvalibale(Context context) {
        // Unwraps wrappers such as themed contexts until it reaches an Activity or a context that
        // is not a wrapper. An application context unwraps to a non-Activity and yields false.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isPhoneNumber(String phone) {
        // Null returns false before the matcher is touched.
        return phone != null && PHONE_PATTERN.matcher(phone).matches();
    }

    public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        // A null activity is ignored.
        if (activity != null) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * transitionMode：0 无动画，1 右侧推入，2 底部推入，3 缩放；isEnter 为 false 时取对应的退出动画
     */
    public static void overridePendingTransition(Activity activity, int transitionMode, boolean isEnter) {
        int anim;
        // Example: mode 2 with isEnter false picks push_bottom_out. For mode 1 the exit case picks
        // 0, so only entering animates. Any unknown mode gives 0.
        switch (transitionMode) {
            case 1:
                anim = isEnter ? R.anim.push_left_in : 0;
                break;
            case 2:
                anim = isEnter ? R.anim.push_bottom_in : R.anim.push_bottom_out;
                break;
            case 3:
                anim = isEnter ? R.anim.scale_in : R.anim.scale_out;
                break;
            default:
                anim = 0;
                break;
        }
        // The chosen animation goes into the enter slot when entering and into the exit slot
        // otherwise. The other slot is passed 0, meaning no animation for that side.
        if (isEnter) {
            overridePendingTransition(activity, anim, 0);
        } else {
            overridePendingTransition(activity, 0, anim);
        }
    }
}
