/*
 * Displays the book passed in the "OPEN_INFO" extra as a scrolling list of text lines, and closes
 * at once when that extra is missing. onCreate builds the views in code, addLine adds one labelled
 * line per non-empty field, and the overridden finish applies the caller's exit animation on every
 * close, the early one included.
 */
package com.selmero.reader.main;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selmero.reader.model.bean.OpenReadInfo;
import com.selmero.reader.mvp.BaseActivity;
import com.selmero.reader.util.Logger;

/**
 * 阅读页：阅读器本身不在本项目中，这里只显示 OPEN_INFO（OpenReadInfo）所指的书。
 * 关闭时按 OutAni / isShowOutAni 播放退出动画。
 */
public class ReadActivity extends BaseActivity<Object> {
    /**
     * Null after the early finish, when the intent carried no book.
     */
    public OpenReadInfo openInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openInfo = (OpenReadInfo) getIntent().getSerializableExtra("OPEN_INFO");
        if (openInfo == null) {
            Logger.E("ReadActivity", "没有要打开的书");
            finish();
            return;
        }
        // 16 dp in pixels: a density of 2.0 gives 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(this);
        title.setTextColor(Color.BLACK);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setText(openInfo.getBookName());
        layout.addView(title);
        addLine(layout, "作者", openInfo.getBookAuthors());
        addLine(layout, "书号", openInfo.getBookId());
        addLine(layout, "版本", openInfo.getBookVersion());
        addLine(layout, "类型", openInfo.getBookType());
        addLine(layout, "位置", openInfo.getPosition());

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }

    private void addLine(LinearLayout layout, String name, String value) {
        // A null or empty value adds nothing, so a missing field leaves no bare label.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        TextView line = new TextView(this);
        line.setTextColor(Color.DKGRAY);
        line.setText(name + "：" + value);
        layout.addView(line);
    }

    @Override
    public void finish() {
        super.finish();
        int outAni = getIntent().getIntExtra("OutAni", 0);
        // With both extras absent, isShowOutAni is true but outAni is 0, so no animation is
        // overridden.
        if (getIntent().getBooleanExtra("isShowOutAni", true) && outAni != 0) {
            overridePendingTransition(0, outAni);
        }
    }
}
