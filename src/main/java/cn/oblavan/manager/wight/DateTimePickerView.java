/*
 * A horizontal row of year, month and day NumberPickers kept in step with one Calendar, optionally
 * floored at a start date. Every wheel change rebuilds selectedDate from all three wheels. refresh
 * then clamps it to startDate and resets each wheel's range and value, and only after that is the
 * listener told. The selected date goes in and out as clones, so callers cannot change the held
 * date afterwards.
 */
package cn.oblavan.manager.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 年月日滚轮选择器；type 3 = 年月日，4 = 年月
 */
public class DateTimePickerView extends LinearLayout implements NumberPicker.OnValueChangeListener {

    public static final int TYPE_YEAR_MONTH_DAY = 3;
    public static final int TYPE_YEAR_MONTH = 4;

    private final NumberPicker npYear;
    private final NumberPicker npMonth;
    private final NumberPicker npDay;
    /**
     * Kept as passed, not cloned. Null means no floor, and the year wheel then reaches back ten
     * years from now.
     */
    private Calendar startDate;
    private Calendar selectedDate = Calendar.getInstance();
    private OnSelectedDateChangedListener mListener;

    public DateTimePickerView(Context context) {
        this(context, null);
    }

    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Added in this order, so the wheels read year, month, day from left to right.
        npYear = addPicker(context);
        npMonth = addPicker(context);
        npDay = addPicker(context);
        refresh();
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        // Keeps the picker's inner text field from taking focus, so no keyboard opens and values
        // change only by scrolling.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(this);
        // Width 0 with weight 1 splits the row evenly among the visible wheels.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * 可选的最早日期
     */
    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
        refresh();
    }

    public void setSelectedDate(Calendar date) {
        selectedDate = (Calendar) date.clone();
        refresh();
    }

    public Calendar getSelectedDate() {
        return (Calendar) selectedDate.clone();
    }

    /**
     * 系统滚轮没有曲面效果，保留接口
     */
    public void setCurved(boolean curved) {
    }

    public void setType(int type) {
        // Only the day wheel is hidden; selectedDate still carries a day. Any value other than
        // TYPE_YEAR_MONTH shows the wheel.
        npDay.setVisibility(type == TYPE_YEAR_MONTH ? GONE : VISIBLE);
    }

    public void setOnSelectedDateChangedListener(OnSelectedDateChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // 先定到当月1号，避免31号切到小月时跳到下个月
        int day = npDay.getValue();
        selectedDate.set(npYear.getValue(), npMonth.getValue() - 1, 1);
        // Example: 31 January 2023 turned to February is first set to 1 February, whose maximum is
        // 28, so the day becomes 28.
        selectedDate.set(Calendar.DAY_OF_MONTH, Math.min(day, selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
        // refresh runs before the listener, so the listener receives the date already clamped to
        // startDate.
        refresh();
        if (mListener != null) {
            mListener.onSelectedDateChanged(getSelectedDate());
        }
    }

    /**
     * 按起始日期限制各滚轮范围，并显示当前选中日期
     */
    private void refresh() {
        // before() compares full instants, times of day included.
        if (startDate != null && selectedDate.before(startDate)) {
            selectedDate = (Calendar) startDate.clone();
        }
        int year = selectedDate.get(Calendar.YEAR);
        int month = selectedDate.get(Calendar.MONTH);
        boolean startYear = startDate != null && year == startDate.get(Calendar.YEAR);
        boolean startMonth = startYear && month == startDate.get(Calendar.MONTH);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        // The year wheel tops out at this year or the selected year, whichever is later, so a
        // future selected year stays reachable.
        setRange(npYear, startDate == null ? thisYear - 10 : startDate.get(Calendar.YEAR), Math.max(year, thisYear), year);
        // Calendar months count from 0 while the wheel shows 1–12. The month and day minimums rise
        // only while the start year and start month are selected. A start of 2024-03-15 with
        // 2024-03-20 chosen gives months 3–12 and days 15–31.
        setRange(npMonth, startYear ? startDate.get(Calendar.MONTH) + 1 : 1, 12, month + 1);
        setRange(npDay, startMonth ? startDate.get(Calendar.DAY_OF_MONTH) : 1,
                selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
    }

    private static void setRange(NumberPicker picker, int min, int max, int value) {
        // The minimum drops to 0 before the maximum is set, so the two bounds never cross while a
        // range is swapped.
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setMinValue(min);
        picker.setValue(value);
    }

    public interface OnSelectedDateChangedListener {
        void onSelectedDateChanged(Calendar date);
    }
}
