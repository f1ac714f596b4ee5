/*
 * Opens the welcome screen when the device finishes booting. onReceive logs the action it
 * received. It calls openWelcome only when PluginRely.isStartingUp() is true and the action is the
 * boot-completed one, and openWelcome then launches WelcomeActivity in a new task.
 */
package com.selmero.reader.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.util.Logger;

public class BootReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.E("启动测试", "开机=" + intent.getAction());
        if (PluginRely.isStartingUp()
                && "android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            openWelcome(context);
        }
    }

    public final void openWelcome(Context context) {
        try {
            Intent openIntent = new Intent(context, WelcomeActivity.class);
            // A receiver's context is not an activity, so startActivity needs the new-task flag to
            // launch from here.
            openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openIntent);
        } catch (Exception e) {
            // A launch failure is shown as a long toast with the exception message instead of
            // being thrown out of onReceive.
            Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }
}
