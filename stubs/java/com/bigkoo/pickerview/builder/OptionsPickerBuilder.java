package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import picker.OptionsPickerPanel;

/**
 * Stand-in for the Android-PickerView options picker builder (plugins build it and hand it to
 * PluginRely.showPickerDialog). build() gives the app's picker.OptionsPickerPanel.
 */
public class OptionsPickerBuilder {

    private final Context context;

    private final OnOptionsSelectListener listener;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerPanel build() {
        return new OptionsPickerPanel(context, listener);
    }
}
