/*
 * Builds a centered, 300dp-wide dialog telling the user that their IP or geographic location is
 * outside the authorized area. The constructor inflates the layout, finds its views and binds the
 * current tenant from UserDataManager, which records channelVersion. showIp and showCoordinates
 * then fill the address and hint lines only for matching channel values: 1 or 3 for IP, 2 or 4 for
 * coordinates. They are meant to be chained after construction. The action text appears only for
 * values 3 and 4; clicking it dismisses the dialog and forwards the click to the listener.
 */
package com.selmero.reader.pager.register.dialog;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmero.reader.callback.OnDialogClickListener;
import com.selmero.reader.common.R;
import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.Tenant;
import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.ui.dialog.BaseDialog;
import com.selmero.reader.util.Util;

/**
 * 授权位置信息
 */
public class IpLocalDialog extends BaseDialog {

    public ImageView logoView;
    public TextView nameText, locationTip, registerHint, addressText, actionText;
    public TextView closeButton;
    public View rootView, lineView;
    public OnDialogClickListener clickListener;
    //渠道类型
    public int channelVersion;

    public IpLocalDialog(Context context) {
        super(context);
        init(context);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public int getDialogWidth() {
        return Util.dipToPixel(getContext(), 300);
    }


    @Override
    public int getDialogGravity() {
        return Gravity.CENTER;
    }


    /**
     * Dismisses first, then reports the click with index 0; without a listener the click just
     * dismisses.
     */
    private void notifyClick(View view) {
        dismiss();
        if (null != clickListener){
            clickListener.onClick(this,0,view);
        }
    }


    /**
     * Only hides: passing false keeps whatever visibility bindTenant chose.
     */
    public IpLocalDialog hideActionText(boolean hide){
        if (null!=actionText && hide){
            actionText.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Ignored for channel values other than 1 and 3, in which case the address line keeps its
     * layout text.
     */
    public IpLocalDialog showIp(String ip){
        if (channelVersion == 1 ||
        channelVersion == 3){
            addressText.setText("您的Ip:"+ip);
        }
        return this;
    }

    /**
     * The tenant is dereferenced without a null check, so a current tenant must exist when the
     * dialog is built. Besides the logo and name, this sets channelVersion, which the show methods
     * test.
     */
    public IpLocalDialog bindTenant(Tenant tenant){
        String logo = tenant.getLogo();
        // An empty logo URL falls back to PluginRely's logo instead of loading through Glide.
        if (TextUtils.isEmpty(logo)) {
            logoView.setImageDrawable(PluginRely.getLogo());
        } else {
            GlideLoader.setCover(logoView, logo);
        }
        nameText.setText(tenant.getName());

        channelVersion = tenant.getChannelVersion();
        boolean actionVisible = channelVersion == 3 ||
                channelVersion == 4;
        actionText.setVisibility(actionVisible ? View.VISIBLE:View.GONE);
        actionText.setTextColor(PluginRely.getHighlightColor());

        // Every value other than 1 or 3, including 0 and unknown values, takes the location
        // wording.
        if (channelVersion != 1 &&
                channelVersion != 3){
            SpannableStringBuilder ssb = new SpannableStringBuilder("您的 地理位置 不在授权范围内");
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                    getContext().getResources().getColor(R.color.msg_point_out));
            // Span 3 to 7 colors the four characters of the location word, skipping the space at
            // index 2 and stopping before the space at index 7.
            ssb.setSpan(foregroundColorSpan, 3, 7, 0);
            locationTip.setText(ssb);
        }else{
            SpannableStringBuilder ssb = new SpannableStringBuilder("您的IP不在授权范围内");
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                    getContext().getResources().getColor(R.color.msg_point_out));
            // Span 2 to 4 colors just "IP" in the message.
            ssb.setSpan(foregroundColorSpan, 2, 4, 0);
            locationTip.setText(ssb);
        }

        actionText.setOnClickListener(v-> notifyClick(v));

        return this;
    }

    /**
     * Does nothing unless channelVersion is 2 or 4; area is inserted in brackets into the
     * registration hint.
     */
    public IpLocalDialog showCoordinates(String coordinates,String area){
        if (channelVersion == 2 ||
                channelVersion == 4){
            addressText.setText("您的经纬度:"+coordinates);
            registerHint.setText("请在图书馆服务辖区 ["+area+"]内注册");
        }
        return this;
    }


    public void init(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_register_ip_layout, null, false);
        setContentView(rootView);
        // Touching outside the dialog does not dismiss it; the close button and the action text
        // do.
        setCanceledOnTouchOutside(false);
        logoView = findViewById(R.id.iv_logo);
        nameText = findViewById(R.id.tv_name);
        lineView = findViewById(R.id.view_line);

        locationTip = findViewById(R.id.tv_txt1);
        registerHint = findViewById(R.id.tv_txt2);
        addressText = findViewById(R.id.tv_txt3);
        actionText = findViewById(R.id.tv_txt4);
        closeButton = findViewById(R.id.bt_close);
        closeButton.setOnClickListener(v->dismiss());

        // init runs from the constructor, so the tenant is read once, at construction time.
        final Tenant tenant = UserDataManager.getInstance().getCurrentTenant();
        bindTenant(tenant);
    }

    /**
     * dialog点击事件监听
     */
    public IpLocalDialog setClickListener(OnDialogClickListener l) {
        this.clickListener = l;
        return this;
    }
}
