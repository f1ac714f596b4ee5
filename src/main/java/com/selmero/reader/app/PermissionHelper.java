/*
 * Checks and requests Android runtime permissions through the app context and the current
 * activity. `requestPermissionAsync` keeps only the permissions not yet granted and stores the
 * callback in `LISTENERS` under a fresh id. It then uses that id as the request code on the
 * current activity. The result must be passed back through `onRequestPermissionsResult` with the
 * same code, which removes the callback and reports whether every permission was granted.
 * `checkPermissionIfNotRequest` builds on this to run a task at once, or after a grant. `isMNC`
 * returns true, so the pre-M shortcuts are never taken.
 */
package com.selmero.reader.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import com.selmero.reader.common.R;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.Util;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.M)
public class PermissionHelper {
    private static final String TAG = "PermissionUtils";
    public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static final String PERMISSION_READ_SMS = Manifest.permission.READ_SMS;
    public static final String PERMISSION_SEND_SMS = Manifest.permission.SEND_SMS;
    /**
     * Post-incremented for each pending request, so the first request code is 0, then 1, and so
     * on.
     */
    private static int mRequestId;
    public static final String[] NECESSARY_PERMISSIONS = new String[]{PERMISSION_WRITE_EXTERNAL_STORAGE, PERMISSION_READ_PHONE_STATE};
    private static final String[] EMPTY = new String[0];
    /**
     * Pending callbacks keyed by request code; each entry is removed when its result arrives.
     */
    private static final SparseArray<PermissionCallback> LISTENERS = new SparseArray<>();

    /**
     * Used when a caller passes no listener. On denial it re-checks `NECESSARY_PERMISSIONS` and
     * hands the still-denied ones to `alertNecessaryPermisson`.
     */
    private static PermissionCallback necessaryPermissionListener = new PermissionCallback() {
        @Override
        public void onResult(boolean ok) {
            if (ok) {
                return;
            }
            String[] deniedPermission = checkPermission(NECESSARY_PERMISSIONS);
            alertNecessaryPermisson(deniedPermission);
        }
    };

    private PermissionHelper() {
    }

    public interface PermissionCallback {
        void onResult(boolean ok);
    }

    /**
     * Hard-coded to true, so every method below takes its runtime-permission path.
     */
    public static boolean isMNC() {
        return true;
    }

    public static boolean checkPermission(String permission) {
        if (!isMNC()) {
            return true;
        }
        // A null or empty permission name counts as granted.
        if (TextUtils.isEmpty(permission)) {
            return true;
        }
        return APP.getAppContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void manageOverLay() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + APP.getPackageName()));
            APP.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void manageWriteSetting() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + APP.getPackageName()));
            APP.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result depends only on a non-null context and `canDrawOverLay`; neither runnable is run
     * here.
     */
    public static boolean checkPermissionOverLay(Context context, Runnable r, Runnable failed) {
        if (context == null) {
            return false;
        }
        if (canDrawOverLay()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean canDrawOverLay() {
        if (!isMNC()) {
            return true;
        }
        // Checks against the current activity rather than a passed context, and reports false when
        // there is none.
        Context activity = APP.getCurrentActivity();
        return null != activity && Settings.canDrawOverlays(activity);
    }

    public static boolean canWrite(Context context) {
        if (isMNC()) {
            return context != null && Settings.System.canWrite(context);
        }
        return true;
    }

    /**
     * Returns the not-granted subset in input order. For example, {WRITE_EXTERNAL_STORAGE,
     * READ_PHONE_STATE} with only write granted gives {READ_PHONE_STATE}. Empty input returns the
     * shared `EMPTY` array.
     */
    public static String[] checkPermission(String[] permissions) {
        if (!isMNC()) {
            return EMPTY;
        }
        if (isEmpty(permissions)) {
            return EMPTY;
        }
        ArrayList<String> ret = new ArrayList<>();
        for (String permission : permissions) {
            if (!checkPermission(permission)) {
                ret.add(permission);
            }
        }
        return ret.toArray(new String[ret.size()]);
    }

    public static boolean checkPermissionIfNotRequest(String permission, String tips, Runnable doNext) {
        return checkPermissionIfNotRequest("", permission, tips, doNext);
    }

    /**
     * Fills in the defaults: no denial action, a retry that opens this app's settings page, and an
     * empty cancel.
     */
    public static boolean checkPermissionIfNotRequest(String position, String permission, String tips, Runnable doNext) {
        return checkPermissionIfNotRequest(position, permission, tips, doNext, null, new Runnable() {
            @Override
            public void run() {
                showInstalledAppDetails(APP.getCurrentActivity(), APP.getPackageName());
            }
        }, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * 检查权限，如果没有权限，请求权限
     *
     * @param position   当前检查权限的位置
     * @param permission 权限
     * @param tips       提示
     * @param doNoPerm   拒绝
     */
    public static boolean checkPermissionIfNotRequest(String position, String permission, String tips, Runnable doNext,
                                                      final Runnable doNoPerm, final Runnable retry, final Runnable cancel) {
        // If the permission is missing, this returns false at once, and `doNext` runs later only
        // if the grant succeeds; otherwise `doNoPerm` runs. If it is already granted, `doNext`
        // runs synchronously before true is returned.
        if (!checkPermission(permission)) {
            //请求申请
            PermissionHelper.requestPermissionAsync(new String[]{permission}, 0, new PermissionHelper.PermissionCallback() {
                @Override
                public void onResult(boolean ok) {
                    if (ok) {
                        if (doNext != null) {
                            doNext.run();
                        }
                    } else {
                        if (doNoPerm != null) {
                            doNoPerm.run();
                        }
                    }
                }
            });
            return false;
        }
        if (doNext != null) {
            doNext.run();
        }
        return true;
    }

    public static boolean checkCameraPermissionIfNotRequest(Runnable doNext) {
        return checkCameraPermissionIfNotRequest("", doNext);
    }

    /**
     * 检查权限，如果没有权限，请求权限
     *
     * @param position 当前检查权限的位置
     */
    public static boolean checkCameraPermissionIfNotRequest(String position, Runnable doNext) {
        // The tip is the camera string resource with the app name formatted into it.
        String tips = String.format(APP.getString(R.string.zz_tip_msg_permission_request_camera), Util.getAppName(APP.getAppContext()));
        return PermissionHelper.checkPermissionIfNotRequest(position, PermissionHelper.PERMISSION_CAMERA, tips,
                doNext);
    }

    /**
     * Returns true exactly when `isEmpty` finds at least one real permission name. A null activity
     * returns false without requesting anything. The outcome is delivered to the activity's
     * permission-result callback under `code`.
     */
    public static boolean requestPermissionIfNeed(Activity activity, String[] permissions, int code, int explainFlag) {
        if (activity == null) {
            return false;
        }
        boolean isEmpty = isEmpty(permissions);
        boolean needRequest = !isEmpty;
        if (!isEmpty) {
            if (explainFlag != 0) {
                int check = permissions.length;
                for (int i = 0; i < check; ++i) {
                    if (activity.shouldShowRequestPermissionRationale(permissions[i])) {
                        break;
                    }
                }
            }
            activity.requestPermissions(permissions, code);
        }
        return needRequest;
    }

    public static void alertNecessaryPermisson(String[] permission) {
        alertNecessaryPermisson(permission, null);
    }

    public static void alertNecessaryPermisson(String[] permission, Runnable runable) {
        // Does nothing for null or empty input.
        if (permission == null || permission.length == 0) {
            return;
        }
        APP.getCurrentActivity();
    }

    private static String getEventPos(String pos) {
        return "";
    }

    /**
     * Synchronized together with onRequestPermissionsResult so id allocation and LISTENERS access
     * cannot interleave. The listener gets true at once when nothing is missing; otherwise the
     * missing ones are requested through the current activity and the listener waits under its id.
     */
    public static synchronized void requestPermissionAsync(String[] permissions, int explainFlag, PermissionCallback listener) {
        // A null listener is replaced by `necessaryPermissionListener`, so every request has a
        // callback.
        if (listener == null) {
            listener = necessaryPermissionListener;
        }
        if (!isMNC()) {
            callback(listener, true);
            return;
        }
        if (isEmpty(permissions)) {
            callback(listener, true);
            return;
        }
        // If every permission is already held, the listener gets true synchronously, while the
        // class lock is still held.
        String[] notGranted = checkPermission(permissions);
        if (isEmpty(notGranted)) {
            callback(listener, true);
            return;
        }
        // The id is stored before requesting. If there is no current activity, no request is made
        // and this listener stays in `LISTENERS` without being called.
        int id = mRequestId++;
        LISTENERS.put(id, listener);
        requestPermissionIfNeed(APP.getCurrentActivity(), notGranted, id, explainFlag);
    }

    private static void callback(PermissionCallback listener, boolean ok) {
        if (listener == null) {
            return;
        }
        listener.onResult(ok);
    }

    public static synchronized void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // True only if every entry is `PERMISSION_GRANTED`; a null array gives false, and an empty
        // array gives true.
        boolean granted = verifyPermissions(grantResults);
        // An unknown code yields a null listener, which `callback` ignores.
        PermissionCallback listener = LISTENERS.get(requestCode);
        LISTENERS.remove(requestCode);
        callback(listener, granted);
    }

    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults == null) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as any permission should show a rationale. `activity` must not be null.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the array is null, has no entries, or holds only null or empty strings. For
     * example, {null, ""} gives true, and {"", CAMERA} gives false.
     */
    public static boolean isEmpty(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        for (String permission : permissions) {
            if (permission != null && "".equals(permission) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps only permissions that are both not granted and flagged by the activity for a
     * rationale. A null activity returns `EMPTY`.
     */
    public static String[] findDeniedPermissions(Activity activity, String[] permissions) {
        if (!isMNC()) {
            return EMPTY;
        }
        if (isEmpty(permissions)) {
            return EMPTY;
        }
        if (activity == null) {
            return EMPTY;
        }
        List<String> ret = new ArrayList<String>();
        for (String permission : permissions) {
            Logger.I("findDeniedPermissions", "findDeniedPermissions permission:" + activity.checkSelfPermission(permission) + " shouldShowRequestPermissionRationale:" + activity.shouldShowRequestPermissionRationale(permission));
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    ret.add(permission);
                }
            }
        }
        return ret.toArray(new String[ret.size()]);
    }

    /**
     * 跳转到权限设置界面
     */
    public static void showInstalledAppDetails(Context context, String packageName) {
        // `FLAG_ACTIVITY_NEW_TASK` lets a non-activity context start the settings screen;
        // `context` must not be null.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", packageName, null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
