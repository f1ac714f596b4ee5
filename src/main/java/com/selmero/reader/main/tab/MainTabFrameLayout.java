/*
 * Builds the main screen's frame: a container that holds page fragments, a row or column of tab
 * items with a divider line, and an optional notice banner. The constructor inflates the layout
 * and picks the tab placement from the device screen type. applySideLayout and applyBottomLayout
 * rewrite every affected layout param and record the result in tabLayoutMode, so repeating the
 * current mode does nothing. updateTenantBanner picks the banner content from the user's tenant
 * state and looks up the banner views through initTabShowViews before touching them.
 */
package com.selmero.reader.main.tab;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.selmero.reader.R;
import com.selmero.reader.app.APP;
import com.selmero.reader.dao.AccountPermissionManager;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.fetcher.Common;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.main.constant.Constants;
import com.selmero.reader.model.bean.NetInfo;
import com.selmero.reader.model.bean.NetTipTextInfo;
import com.selmero.reader.ui.drawable.TwoColorDrawable;
import com.selmero.reader.util.Device;
import com.selmero.reader.util.ViewUtil;

public class MainTabFrameLayout extends FrameLayout {

    public ViewGroup pageParent;
    public LinearLayout tabItemParent;
    public View tabItemLine;
    /**
     * Starts at 0, so the first applyBottomLayout call returns without changes and the inflated
     * params stay as they are. Only the two apply methods change this field.
     */
    public int tabLayoutMode = 0; // 0 底部 1 左侧

    //消息
    public View tabShowContent;//消息容器
    /**
     * These four banner views stay null until initTabShowViews runs, so any use outside
     * updateTenantBanner must first check tabShowContent.
     */
    public TextView tabShowTip;
    public TextView tabShowText;//消息内容
    public TextView tabShowButton;//关闭按钮

    public MainTabFrameLayout(@NonNull Context context) {
        super(context);
        initViews();
    }

    /**
     * Returns null when index is at or beyond the child count. A negative index is passed on to
     * getChildAt, which also returns null for out-of-range positions.
     */
    public View getTabItem(int index) {
        if (index < tabItemParent.getChildCount()) {
            return tabItemParent.getChildAt(index);
        }
        return null;
    }

    /**
     * Must run before any layout method, since they all read pageParent, tabItemParent and
     * tabItemLine. The banner views are not looked up here.
     */
    public final void initViews() {
        inflate(getContext(), R.layout.layout_main_tab, this);
        pageParent = findViewById(R.id.main_tab_page_parent);
        tabItemParent = findViewById(R.id.main_tab_item_parent);
        tabItemLine = findViewById(R.id.main_tab_item_line);

        updateLayoutForScreen(0);
    }

    /**
     * Looks the four banner views up only once; the null check on tabShowContent keeps later calls
     * from searching again. Views found after a layout switch keep their inflated margins until
     * tabLayoutMode changes again, because the apply methods adjust the banner only when it
     * already exists.
     */
    public final void initTabShowViews() {
        if (tabShowContent == null) {
            tabShowContent = findViewById(R.id.tab_show_content);
            tabShowTip = findViewById(R.id.tab_show_tip);
            tabShowButton = findViewById(R.id.tab_show_button);
            tabShowText = findViewById(R.id.tab_show_text);
        }
    }

    /**
     * Moves the tabs into a dp_60-wide column on the left. The page container gets a matching left
     * margin and no bottom margin, the item container turns vertical, and the divider becomes a
     * dp_0_5-wide vertical line offset dp_60 from the left.
     */
    public final void applySideLayout() {
        if (tabLayoutMode != 1) {
            tabLayoutMode = 1;
            // fragment parent
            FrameLayout.LayoutParams pageParentLp = (FrameLayout.LayoutParams) pageParent.getLayoutParams();
            pageParentLp.bottomMargin = 0;
            pageParentLp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dp_60);
            pageParent.setLayoutParams(pageParentLp);

            // Tab图标容器
            FrameLayout.LayoutParams tabItemParentLp = (FrameLayout.LayoutParams) tabItemParent.getLayoutParams();
            tabItemParentLp.gravity = Gravity.LEFT;
            tabItemParentLp.width = getResources().getDimensionPixelOffset(R.dimen.dp_60);
            tabItemParentLp.height = LayoutParams.MATCH_PARENT;
            tabItemParent.setOrientation(LinearLayout.VERTICAL);
            tabItemParent.setLayoutParams(tabItemParentLp);

            int count = tabItemParent.getChildCount();
            // Each tab item gets the column width and the full height of the column.
            for (int index = 0; index < count; index++) {
                View itemView = tabItemParent.getChildAt(index);
                LinearLayout.LayoutParams itemViewParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                itemViewParams.width = getResources().getDimensionPixelOffset(R.dimen.dp_60);
                itemViewParams.height = LayoutParams.MATCH_PARENT;
            }

            // Tab分割线
            FrameLayout.LayoutParams itemLineParams = (FrameLayout.LayoutParams) tabItemLine.getLayoutParams();
            itemLineParams.width = getResources().getDimensionPixelOffset(R.dimen.dp_0_5);
            itemLineParams.height = LayoutParams.MATCH_PARENT;
            itemLineParams.bottomMargin = 0;
            itemLineParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dp_60);
            tabItemLine.setLayoutParams(itemLineParams);

            //提示栏
            if (tabShowContent != null) {
                LayoutParams itemShowParams = (LayoutParams) tabShowContent.getLayoutParams();
                itemShowParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dp_60);
                itemShowParams.topMargin = getResources().getDimensionPixelOffset(com.selmero.reader.resources.R.dimen.dp_30);
                tabShowContent.setLayoutParams(itemShowParams);
            }
        }
    }

    public ViewGroup getFragmentRoot() {
        return pageParent;
    }

    /**
     * Mirror of applySideLayout. The tabs become a full-width horizontal row dp_60 high at the
     * bottom, the page container reserves that height as its bottom margin, and the divider
     * becomes a horizontal line just above the row.
     */
    public final void applyBottomLayout() {
        if (tabLayoutMode != 0) {
            tabLayoutMode = 0;
            // fragment parent
            FrameLayout.LayoutParams pageParentLp = (FrameLayout.LayoutParams) pageParent.getLayoutParams();
            pageParentLp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dp_60);
            pageParentLp.leftMargin = 0;
            pageParent.setLayoutParams(pageParentLp);

            // Tab图标容器
            FrameLayout.LayoutParams tabItemParentLp = (FrameLayout.LayoutParams) tabItemParent.getLayoutParams();
            tabItemParentLp.gravity = Gravity.BOTTOM;
            tabItemParentLp.width = LayoutParams.MATCH_PARENT;
            tabItemParentLp.height = getResources().getDimensionPixelOffset(R.dimen.dp_60);
            tabItemParent.setOrientation(LinearLayout.HORIZONTAL);
            tabItemParent.setLayoutParams(tabItemParentLp);

            int count = tabItemParent.getChildCount();
            for (int index = 0; index < count; index++) {
                View itemView = tabItemParent.getChildAt(index);
                LinearLayout.LayoutParams itemViewParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                itemViewParams.width = LayoutParams.MATCH_PARENT;
                itemViewParams.height = LayoutParams.MATCH_PARENT;
            }

            // Tab横向分割线
            FrameLayout.LayoutParams itemLineParams = (FrameLayout.LayoutParams) tabItemLine.getLayoutParams();
            itemLineParams.width = LayoutParams.MATCH_PARENT;
            itemLineParams.height = getResources().getDimensionPixelOffset(R.dimen.dp_0_5);
            itemLineParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dp_60);
            itemLineParams.leftMargin = 0;
            tabItemLine.setLayoutParams(itemLineParams);

            //提示栏
            if (tabShowContent != null) {
                LayoutParams itemShowParams = (LayoutParams) tabShowContent.getLayoutParams();
                itemShowParams.leftMargin = 0;
                itemShowParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dp_60);
                tabShowContent.setLayoutParams(itemShowParams);
            }
        }
    }

    /**
     * Reads Device.deviceScreenType() when called. Medium landscape (3) or expanded landscape (5)
     * gets the side bar; any other type, for example compact 0 or expanded portrait 4, gets the
     * bottom bar.
     */
    public void updateLayoutForScreen(int screenType) {
        int type = Device.deviceScreenType();
        if (type == Constants.SCREEN_TYPE_MEDIUM_LANDSCAPE || type == Constants.SCREEN_TYPE_EXPANDED_LANDSCAPE) {
            applySideLayout();
            return;
        }

        applyBottomLayout();
    }

    /**
     * Picks one of three banner states in order. An unbound tenant, skipped while APP.debugMode is
     * set, shows a fixed prompt. An expired tenant shows text fetched from the server. Otherwise
     * the banner is hidden if it was ever created. Both showing branches return early, so the hide
     * step runs only in the last case.
     */
    public void updateTenantBanner() {
        if (UserDataManager.getInstance().isNoBindTenant() && !APP.debugMode) {
            initTabShowViews();
            // A hidden tip marks this as the unbound banner; the close handler below checks that
            // state.
            tabShowTip.setVisibility(GONE);
            tabShowText.setTextColor(PluginRely.getHighlightColor());
            tabShowText.setText("\u60a8\u8fd8\u672a\u7ed1\u5b9a\u673a\u6784\uff0c\u5feb\u53bb\u7ed1\u5b9a\u673a\u6784\u4f53\u9a8c\u66f4\u591a\u7cbe\u5f69\u529f\u80fd\u5427");
            tabShowContent.setBackground(new TwoColorDrawable(Color.WHITE, ViewUtil.alphaThemeColor(38)));
            tabShowContent.setVisibility(VISIBLE);
            tabShowButton.setOnClickListener(v -> {
                // A GONE tip means the unbound banner is showing. Closing it sets APP.debugMode,
                // and the first branch then skips this banner on later calls. The expired banner
                // keeps its tip VISIBLE and replaces this handler, so closing it only hides it.
                if (tabShowTip.getVisibility() == GONE) {
                    // 点击关闭时打开debug
                    APP.debugMode = true;
                }
                tabShowContent.setVisibility(GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            tabShowContent.setOnClickListener(v -> {
                // 机构绑定
                if (AccountPermissionManager.getInstance().runFunction("meta_mine/bindTenant")) {
                    PluginRely.openBindTenant(false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            return;
        }

        // 机构已过期
        if (UserDataManager.getInstance().tenantExpired()) {
            initTabShowViews();
            // The banner is filled inside the fetch callback, so it appears only once the text
            // arrives, while this method returns right after starting the request.
            Common.getNetText("tenant_expire", new Fetcher.OnFetchFinishListener<NetInfo<NetTipTextInfo>>() {
                @Override
                public void showView(NetInfo<NetTipTextInfo> netInfo, boolean isCache) {
                    Context context = MainTabFrameLayout.this.getContext();
                    tabShowTip.setVisibility(VISIBLE);
                    tabShowTip.setTextColor(ContextCompat.getColor(context, com.selmero.reader.resources.R.color.text_activity_color));
                    tabShowText.setTextColor(ContextCompat.getColor(context, com.selmero.reader.resources.R.color.text_one_level_color));
                    tabShowText.setText(netInfo.getData().getContent());
                    // The tint is the activity text color at alpha 38, not the theme color the
                    // unbound banner uses.
                    tabShowContent.setBackground(new TwoColorDrawable(Color.WHITE, ViewUtil.alphaThemeColor(ContextCompat.getColor(context, com.selmero.reader.resources.R.color.text_activity_color), 38)));
                    tabShowContent.setVisibility(VISIBLE);
                    tabShowButton.setOnClickListener(v -> {
                        tabShowContent.setVisibility(GONE);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                    tabShowContent.setOnClickListener(v -> {
                        // Only a positive jump type navigates. Zero or a negative value records
                        // the click without any jump.
                        if (netInfo.getData().getJumpType() > 0) {
                            PluginRely.jump(netInfo.getData().getPromptName(), netInfo.getData().getJumpType(), netInfo.getData().getHref());
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    });
                }
            });
            return;
        }

        // Neither tenant case applies. If the banner views were never looked up, there is nothing
        // to hide.
        if (tabShowContent != null) {
            tabShowContent.setVisibility(GONE);
        }
    }

}
