/*
 * Builds a full-screen agreement page in code: a title, an intro naming the app, two links that
 * open an agreement by title, and agree and refuse buttons. Agree runs the listener passed in by
 * the caller. Refuse exits the app through PluginUpdater when the view sits in an Activity. The
 * text helper gives every line the same centred style.
 */
package com.selmero.reader.main.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.util.Device;

import app.update.PluginUpdater;

/**
 * 大屏的用户协议页（整屏）：协议链接（跳转 102），"同意"交给 confirm，"不同意"退出应用
 */
public class BigScreenPage extends LinearLayout {

    public BigScreenPage(Context context, View.OnClickListener confirm) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        // Being clickable, the page consumes touches, so views underneath it get none.
        setClickable(true);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        TextView title = text("用户协议与隐私政策", 24, Color.BLACK);
        addView(title);
        addView(text("欢迎使用" + Device.APP_NAME + "！请您阅读并同意《用户协议》和《隐私协议》后开始使用。", 18, Color.DKGRAY));

        TextView userAgree = text("《用户协议》", 18, Color.BLUE);
        userAgree.setOnClickListener(v -> openAgreement("用户协议"));
        addView(userAgree);
        TextView privacy = text("《隐私协议》", 18, Color.BLUE);
        privacy.setOnClickListener(v -> openAgreement("隐私协议"));
        addView(privacy);

        TextView agree = text("同意", 20, Color.BLACK);
        agree.setOnClickListener(confirm);
        addView(agree);
        TextView refuse = text("不同意", 20, Color.GRAY);
        refuse.setOnClickListener(v -> {
            // With a non-Activity context, refusing does nothing and the page stays up.
            if (getContext() instanceof Activity) {
                PluginUpdater.exitApp((Activity) getContext());
            }
        });
        addView(refuse);
    }

    /**
     * Passes the title as the "title" extra to jump code 102; both links share this path.
     */
    private void openAgreement(String title) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        PluginRely.jump(102, intent);
    }

    private TextView text(String value, int size, int color) {
        TextView textView = new TextView(getContext());
        // 8 dp of padding on each side; the text size given is in sp.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(size);
        textView.setTextColor(color);
        textView.setText(value);
        return textView;
    }
}
