package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import picker.TimePickerPanel;

/**
 * Stand-in for the Android-PickerView time picker builder (plugins build it and hand it to
 * PluginRely.showPickerDialog). build() gives the app's picker.TimePickerPanel.
 */
public class TimePickerBuilder {

    private final Context context;

    private final OnTimeSelectListener listener;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerPanel build() {
        return new TimePickerPanel(context, listener);
    }
}
