/*
 * Builds a bottom sheet in code: an optional 200dp-tall image preview, a row of equal-width
 * channel items, a hairline and a 50dp cancel row, on a background rounded only at the top. At
 * most one of the share JSON and the bitmap is set, depending on which public constructor was
 * used. showShare rebuilds the item row and then re-applies the colours so the new items match.
 * Tapping an item dismisses the sheet and calls share, which either saves the bitmap to the media
 * store or sends it, or the link text, to a fixed component of an external app.
 */
package com.selmero.reader.ui.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.resources.R;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.util.Logger;
import com.selmero.reader.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom share sheet for a link (JSON with title_txt, share_detail, share_img, url) or an image.
 * showShare picks the channels: 1 WeChat friends, 2 WeChat moments, 5 save the image. WeChat is
 * reached through the system share intent of its app.
 */
public class ShareOrMoreDialog extends BaseDialog {

    private static final String TAG = "ShareOrMoreDialog";
    public static final int SHARE_WX_FRIEND = 1;
    public static final int SHARE_WX_MOMENTS = 2;
    public static final int SAVE_IMAGE = 5;
    /**
     * Package of the external app that both share channels target.
     */
    private static final String WX_PACKAGE = "com.tencent.mm";

    /**
     * Colours of the sheet.
     */
    public interface OnThemeListener {
        int getBackgroundColor();

        int getTextColor();

        int getLineColor();

        int getThemeColor();
    }

    /**
     * Link data, null when the dialog was built from a bitmap.
     */
    private final JSONObject mShareData;
    /**
     * Image to preview, share or save. It is null for link sharing, which also drops the
     * SAVE_IMAGE item.
     */
    private final Bitmap mBitmap;
    private final LinearLayout mRoot;
    private final LinearLayout mItems;
    private final View mLine;
    private final TextView mCancel;
    /**
     * Labels and icons are kept so applyTheme can recolour items added after the first theme pass.
     * showShare clears these lists together with the views.
     */
    private final List<TextView> mLabels = new ArrayList<>();
    private final List<IconView> mIcons = new ArrayList<>();
    /**
     * Kept so showShare can re-apply the caller's colours to newly added items.
     */
    private OnThemeListener mThemeListener;

    public ShareOrMoreDialog(Context context, JSONObject shareData) {
        this(context, shareData, null);
    }

    public ShareOrMoreDialog(Context context, Bitmap bitmap) {
        this(context, null, bitmap);
    }

    /**
     * Every view is created here, but mItems stays empty until showShare runs.
     */
    private ShareOrMoreDialog(Context context, JSONObject shareData, Bitmap bitmap) {
        super(context);
        mShareData = shareData;
        mBitmap = bitmap;
        int pd = Util.dipToPixel(context, 16);
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setPadding(0, pd, 0, 0);
        if (bitmap != null) {
            ImageView preview = new ImageView(context);
            preview.setAdjustViewBounds(true);
            preview.setImageBitmap(bitmap);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, Util.dipToPixel(context, 200));
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.bottomMargin = pd;
            mRoot.addView(preview, lp);
        }
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.HORIZONTAL);
        mRoot.addView(mItems, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mLine = new View(context);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lineParams.topMargin = pd;
        mRoot.addView(mLine, lineParams);
        mCancel = new TextView(context);
        mCancel.setText("取消");
        mCancel.setGravity(Gravity.CENTER);
        mCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mCancel.setOnClickListener(v -> dismiss());
        mRoot.addView(mCancel, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel(context, 50)));
        // Default colours, so the sheet is fully coloured even if no theme listener is ever set.
        applyTheme(Color.WHITE, Color.BLACK, 0x1A000000, Color.BLACK);
        setContentView(mRoot);
    }

    /**
     * Colours are read from the listener now and again at each showShare, not on every draw.
     * Passing null keeps the current colours until the next showShare, which then applies the
     * defaults.
     */
    public ShareOrMoreDialog setOnThemeListener(OnThemeListener listener) {
        mThemeListener = listener;
        if (listener != null)
            applyTheme(listener.getBackgroundColor(), listener.getTextColor(),
                    listener.getLineColor(), listener.getThemeColor());
        return this;
    }

    private void applyTheme(int bgColor, int textColor, int lineColor, int themeColor) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(bgColor);
        float r = Util.dipToPixel(getContext(), 12);
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the top two corners are rounded.
        bg.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        mRoot.setBackground(bg);
        mLine.setBackgroundColor(lineColor);
        mCancel.setTextColor(textColor);
        for (TextView label : mLabels)
            label.setTextColor(textColor);
        // Icons take the theme colour, while labels and cancel take the text colour.
        for (IconView icon : mIcons)
            icon.setTextColor(themeColor);
    }

    /**
     * Shows one item per channel, in the given order.
     */
    public void showShare(int... types) {
        // Clearing the views and both lists together keeps the lists in step with what is shown,
        // so repeated calls do not stack items.
        mItems.removeAllViews();
        mLabels.clear();
        mIcons.clear();
        // Types are not de-duplicated: showShare(1, 1) shows two identical friend items.
        for (int type : types) {
            switch (type) {
                case SHARE_WX_FRIEND:
                    addItem(type, R.string.ic_see_share, "微信好友");
                    break;
                case SHARE_WX_MOMENTS:
                    addItem(type, R.string.ic_see_share2, "朋友圈");
                    break;
                case SAVE_IMAGE:
                    // Save is dropped silently without a bitmap. For example, showShare(1, 2, 5)
                    // on a link sheet shows two items.
                    if (mBitmap != null)
                        addItem(type, R.string.icon_import, "保存图片");
                    break;
                default:
                    Logger.E(TAG, "unknown share type " + type);
                    break;
            }
        }
        // Recolours after building because new items start with default TextView colours.
        // setOnThemeListener re-reads the listener's colours.
        if (mThemeListener != null)
            setOnThemeListener(mThemeListener);
        else
            applyTheme(Color.WHITE, Color.BLACK, 0x1A000000, Color.BLACK);
    }

    private void addItem(final int type, int glyph, String label) {
        Context context = getContext();
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        IconView icon = new IconView(context);
        icon.setText(context.getString(glyph));
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        item.addView(icon);
        TextView text = new TextView(context);
        text.setText(label);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setGravity(Gravity.CENTER);
        item.addView(text);
        // Dismisses before sharing, so the sheet is gone whether the share starts, fails or only
        // shows a toast.
        item.setOnClickListener(v -> {
            dismiss();
            share(type);
        });
        mIcons.add(icon);
        mLabels.add(text);
        // Zero width with weight 1 splits the row equally among however many items were added.
        mItems.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    private void share(int type) {
        // Saving needs no intent and goes straight to the media store.
        if (type == SAVE_IMAGE) {
            saveImage();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // 朋友圈和好友分别对应微信的两个分享页
        intent.setComponent(new ComponentName(WX_PACKAGE, type == SHARE_WX_MOMENTS
                ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI"));
        // A bitmap wins over link data. It is first written to the media store to get a Uri to
        // share. If that fails, the share is abandoned; insertImage has already shown a toast.
        if (mBitmap != null) {
            Uri uri = insertImage();
            if (uri == null)
                return;
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            // A missing JSON object or a missing key yields null, and the emptiness checks below
            // skip it.
            String title = mShareData == null ? null : mShareData.getString("title_txt");
            String url = mShareData == null ? null : mShareData.getString("url");
            String detail = mShareData == null ? null : mShareData.getString("share_detail");
            // The text is title, detail and url on separate lines, each only if non-empty. For
            // example, title A with url u gives A, a newline, then u. trim drops the trailing
            // newline when url is empty.
            StringBuilder text = new StringBuilder();
            if (!TextUtils.isEmpty(title))
                text.append(title).append('\n');
            if (!TextUtils.isEmpty(detail))
                text.append(detail).append('\n');
            if (!TextUtils.isEmpty(url))
                text.append(url);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        }
        // NEW_TASK lets startActivity work from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (Throwable th) {
            Logger.E(TAG, "share failed", th);
            PluginRely.showToast("未安装微信");
        }
    }

    private Uri insertImage() {
        try {
            // Each image gets a title based on the current time. The result is a URL string or
            // null. A null result and an exception both end in the failure toast and a null
            // return.
            String url = MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
                    mBitmap, "share_" + System.currentTimeMillis(), null);
            if (url != null)
                return Uri.parse(url);
        } catch (Throwable th) {
            Logger.E(TAG, "save image failed", th);
        }
        PluginRely.showToast("图片保存失败");
        return null;
    }

    private void saveImage() {
        // The failure toast comes from insertImage, so only success is reported here.
        if (insertImage() != null)
            PluginRely.showToast("图片已保存到相册");
    }
}
