/*
 * Centered hour/minute picker. Two wheels list "00"–"23" and "00"–"59", and their selection
 * listeners keep the chosen strings in hour and minute. Commit parses those strings and passes
 * them to the ITimeSwitchListener before dismissing; the clear button only dismisses. setHour and
 * setMinute preset both the stored strings and the wheel positions.
 */
package com.selmero.reader.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.selmero.reader.common.R;
import com.selmero.reader.util.Util;

import java.util.ArrayList;
import java.util.List;

public class TimeSwitchDialog extends BaseDialog {

    private View rootView;

    private TextView btClear;

    private TextView btCommit;

    private WheelView numberPickerH;

    private WheelView numberPickerM;

    private List<String> hours;

    private List<String> minutes;

    private String hour = "00";

    private String minute = "00";

    private ITimeSwitchListener onITimeSwitchListener;

    public TimeSwitchDialog(Context context) {
        super(context);
        build(context);
    }

    public TimeSwitchDialog(Context context, int theme) {
        super(context, theme);
        build(context);
    }

    private void build(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.center_time_switch2_dialog_layout, null);
        setContentView(rootView);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        numberPickerH = rootView.findViewById(R.id.number_picker_h);
        numberPickerM = rootView.findViewById(R.id.number_picker_m);
        btClear = rootView.findViewById(R.id.bt_clear);
        btCommit = rootView.findViewById(R.id.bt_commit);

        // Items are zero-padded, so each list index equals its value: index 7 is "07".
        hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hours.add(String.format("%02d", i));
        }

        numberPickerH.setItemsVisibleCount(3);
        numberPickerH.setTextSize(24);
        numberPickerH.setAdapter(new ArrayWheelAdapter<>(hours));
        numberPickerH.setTextColorCenter(ContextCompat.getColor(getContext(), com.selmero.reader.resources.R.color.text_one_level_color));
        // The choice is stored as text and parsed only on commit. A wheel that is never moved
        // leaves either the "00" default or the value set by setHour.
        numberPickerH.setOnItemSelectedListener(index -> {
            hour = hours.get(index);
        });

        minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minutes.add(String.format("%02d", i));
        }
        numberPickerM.setItemsVisibleCount(3);
        numberPickerM.setTextSize(24);
        numberPickerM.setAdapter(new ArrayWheelAdapter<>(minutes));
        numberPickerM.setTextColorCenter(ContextCompat.getColor(getContext(), com.selmero.reader.resources.R.color.text_one_level_color));
        numberPickerM.setOnItemSelectedListener(index -> {
            minute = minutes.get(index);
        });

        // Clear closes the dialog without calling the listener, so the caller sees no selection.
        btClear.setOnClickListener(v -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        btCommit.setOnClickListener(v -> {
            if(onITimeSwitchListener != null){
                // The listener runs before dismiss(), while the dialog is still showing.
                onITimeSwitchListener.onSelected(Integer.parseInt(hour), Integer.parseInt(minute));
            }
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public int getDialogGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getDialogWidth() {
        // The width is 300 converted by Util.dipToPixel2; unlike CenterCommentDialog, no context
        // is passed.
        return Util.dipToPixel2(300);
    }

    public View rootView() {
        return rootView;
    }

    public TimeSwitchDialog setHour(int hour){
        // Finds the wheel position from the padded text, for example 9 → "09" → index 9. hour must
        // be 0–23: other values are not in the list, so indexOf returns -1.
        this.hour = String.format("%02d", hour);
        numberPickerH.setCurrentItem(hours.indexOf(this.hour));
        return this;
    }

    public TimeSwitchDialog setMinute(int minute){
        this.minute = String.format("%02d", minute);
        // Same lookup for minutes; the valid range is 0–59.
        numberPickerM.setCurrentItem(minutes.indexOf(this.minute));
        return this;
    }

    public TimeSwitchDialog setOnITimeSwitchListener(ITimeSwitchListener onITimeSwitchListener) {
        this.onITimeSwitchListener = onITimeSwitchListener;
        return this;
    }

    public interface ITimeSwitchListener {
        void onSelected(int hour, int minute);
    }
}
