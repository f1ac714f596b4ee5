/*
 * Hosts a page just like its parent, but with a dialog-style theme and with the full-screen flags
 * forced off.
 */
package com.selmero.reader.main;

import android.os.Bundle;

import com.selmero.reader.R;

/**
 * 非全屏的页面容器：与 FragmentContainerActivity 一样按 url 放一个页面，窗口为对话框样式
 */
public class NotFullScreenActivity extends FragmentContainerActivity {

    @Override
    public int getThemeId() {
        return R.style.Theme_NotFullScreenActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 不进入全屏
        getIntent().putExtra("isFullScreenContentShowState", false);
        getIntent().putExtra("isFullScreenContent", false);
        super.onCreate(savedInstanceState);
    }
}
