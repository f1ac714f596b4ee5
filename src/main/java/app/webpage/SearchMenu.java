/*
 * Builds the share icon for the web page's title bar and hands it to the fragment. The icon starts
 * hidden. A click reads the fragment's share fields at that moment, so values set after the menu
 * was created are used. It then opens the share sheet with the SHARE_WX_FRIEND and
 * SHARE_WX_MOMENTS entries.
 */
package app.webpage;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.resources.R;
import com.selmero.reader.ui.dialog.ShareOrMoreDialog;
import com.selmero.reader.ui.titlebar.TitleBar;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.util.DefaultThemeColorUtil;

/**
 * The web page's title-bar menu: the share icon. It becomes the page's shareIcon, whose
 * visibility updateShareIcon sets; a click opens the share sheet with the page's share fields.
 */
public class SearchMenu implements TitleBar.Menu {

    private final WebPageFragment fragment;

    public SearchMenu(WebPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View onCreateMenuView(TitleBar titleBar) {
        Context context = titleBar.getContext();
        IconView icon = new IconView(context);
        icon.setText(context.getString(R.string.icon_dialog_share));
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        icon.setTextColor(Color.BLACK);
        // 12 dp converted to pixels for the current density (36 px at density 3.0), applied to the
        // left and right only.
        int pd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        icon.setPadding(pd, 0, pd, 0);
        // Starts hidden; the fragment changes its visibility through the shareIcon reference set
        // below.
        icon.setVisibility(View.GONE);
        icon.setOnClickListener(v -> showShare(v.getContext()));
        // A later call to onCreateMenuView replaces this reference with the new icon.
        fragment.shareIcon = icon;
        return icon;
    }

    private void showShare(Context context) {
        JSONObject jsonObject = new JSONObject();
        // Uses the page title when shareTitle is null or empty.
        jsonObject.put("title_txt", TextUtils.isEmpty(fragment.shareTitle) ? fragment.title : fragment.shareTitle);
        jsonObject.put("share_detail", fragment.shareDetail);
        jsonObject.put("share_img", fragment.shareImage);
        jsonObject.put("url", fragment.shareUrl);
        ShareOrMoreDialog dialog = new ShareOrMoreDialog(context, jsonObject);
        // The sheet takes its colors from the default theme of these resources.
        dialog.setOnThemeListener(new DefaultThemeColorUtil(context.getResources()));
        dialog.showShare(ShareOrMoreDialog.SHARE_WX_FRIEND, ShareOrMoreDialog.SHARE_WX_MOMENTS);
        dialog.show();
    }
}
