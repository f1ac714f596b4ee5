/*
 * Gets a coarse location before tenant binding and reports it through BindListener.judgeNet, or
 * falls back to gotoRegister when location can't be used. start saves the bind type in a field
 * that later asynchronous callbacks read, then either locates at once or asks for permission. The
 * host must forward its permission and activity results to permissionsResult and activityResult so
 * the flow can resume. locate reports (0, 0) when no LocationManager exists or the provider is
 * disabled mid-request.
 */
package com.selmero.reader.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 扫码绑定机构前的定位：申请定位权限，必要时打开定位设置，拿到经纬度后交给 judgeNet
 */
public class BindTenantHelp {

    /**
     * Request codes the host passes back to permissionsResult and activityResult; each of those
     * methods ignores any other code.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 8801;
    public static final int REQUEST_LOCATION_SETTINGS = 8802;

    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION};

    public interface BindListener {
        void judgeNet(int type, double lng, double lat);

        void gotoRegister(int type, boolean hasPermission);

        void showProgressDialog(String msg);

        void hideProgressDialog();

        Activity getActivity();
    }

    private final BindListener listener;
    /**
     * Bind type from the latest start call; calling start again while a request is pending changes
     * what the pending callback reports.
     */
    private int type;

    public BindTenantHelp(BindListener listener) {
        this.listener = listener;
    }

    // type 为绑定方式，原样交回 judgeNet / gotoRegister
    public void start(int type) {
        this.type = type;
        Activity activity = listener.getActivity();
        if (hasPermission(activity)) {
            locate();
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_LOCATION_PERMISSION);
        }
    }

    private static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("MissingPermission")
    private void locate() {
        Activity activity = listener.getActivity();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            listener.judgeNet(type, 0, 0);
            return;
        }
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!network && !gps) {
            // 定位服务未开启，去设置页打开后在 activityResult 里继续
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
            return;
        }
        // The network provider wins when both are enabled.
        String provider = network ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        // A cached fix answers at once without the progress dialog; only when none exists is a
        // single fresh update requested.
        Location last = manager.getLastKnownLocation(provider);
        if (last != null) {
            listener.judgeNet(type, last.getLongitude(), last.getLatitude());
            return;
        }
        listener.showProgressDialog("定位中...");
        // Delivered on the main looper; the progress dialog is hidden before judgeNet in both the
        // success and the provider-disabled callbacks.
        manager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.hideProgressDialog();
                listener.judgeNet(type, location.getLongitude(), location.getLatitude());
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.hideProgressDialog();
                listener.judgeNet(type, 0, 0);
            }
        }, Looper.getMainLooper());
    }

    public boolean activityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOCATION_SETTINGS) {
            return false;
        }
        Activity activity = listener.getActivity();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // resultCode is not used; providers are checked again, and if both remain off the flow
        // goes to registration with hasPermission true, since locate only runs after permission
        // was granted.
        if (manager != null && (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || manager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
            locate();
        } else {
            listener.gotoRegister(type, true);
        }
        // True whenever the request code matched, telling the host the result was consumed.
        return true;
    }

    public void permissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_LOCATION_PERMISSION) {
            return;
        }
        // An empty grantResults array, as when the request is cancelled, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locate();
        } else {
            listener.gotoRegister(type, false);
        }
    }
}
