package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Stand-in for the Android-PickerView listener told the date a time picker was confirmed with.
 */
public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
