/*
 * Date picker whose wheels map directly to calendar fields: year index plus 1900, month index as
 * the zero-based Calendar month, day index plus one. Changing the year or month rebuilds the day
 * wheel from that month's actual length. Submit builds a cleared Calendar from the three wheels,
 * so the reported time carries no leftover hour, minute or second.
 */
package picker;

import android.content.Context;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.contrarywind.view.WheelView;

import java.util.Calendar;

/**
 * Date picker with year, month and day wheels, starting at today. The day wheel follows the length
 * of the chosen month; 确定 reports the date at 00:00.
 */
public class TimePickerPanel extends BasePickerPanel {

    private static final int START_YEAR = 1900;

    private static final int END_YEAR = 2100;

    private final OnTimeSelectListener listener;

    private final WheelView year;

    private final WheelView month;

    private final WheelView day;

    public TimePickerPanel(Context context, OnTimeSelectListener listener) {
        super(context);
        this.listener = listener;
        Calendar now = Calendar.getInstance();
        year = addWheel();
        year.setAdapter(new ArrayWheelAdapter<>(numbers(START_YEAR, END_YEAR, "年")));
        // The wheel index is the year minus START_YEAR, and the month index equals Calendar's
        // zero-based month.
        year.setCurrentItem(now.get(Calendar.YEAR) - START_YEAR);
        month = addWheel();
        month.setAdapter(new ArrayWheelAdapter<>(numbers(1, 12, "月")));
        month.setCurrentItem(now.get(Calendar.MONTH));
        day = addWheel();
        updateDays();
        day.setCurrentItem(now.get(Calendar.DAY_OF_MONTH) - 1);
        year.setOnItemSelectedListener(index -> updateDays());
        month.setOnItemSelectedListener(index -> updateDays());
    }

    private void updateDays() {
        // Day 1 avoids any rollover while the month length is read; for example, February of a
        // leap year yields 29 entries.
        Calendar calendar = selected(1);
        day.setAdapter(new ArrayWheelAdapter<>(numbers(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "日")));
    }

    private Calendar selected(int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day, so the result is midnight of the chosen date.
        calendar.clear();
        calendar.set(START_YEAR + year.getCurrentItem(), month.getCurrentItem(), dayOfMonth);
        return calendar;
    }

    @Override
    protected void onSubmit() {
        if (listener != null) {
            listener.onTimeSelect(selected(day.getCurrentItem() + 1).getTime(), null);
        }
    }
}
