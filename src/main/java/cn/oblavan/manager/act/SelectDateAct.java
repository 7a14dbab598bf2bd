/*
 * Lets the user pick either a start/end date range or a single month on a wheel picker, and
 * returns the choice to the calling screen as an activity result. initData sets up the picker and
 * wires three listeners. Picker changes are written as text into the start or end radio button,
 * depending on the mode and which button is checked. The mode group switches the picker columns
 * and hides the end fields in month mode. The finish button reads the button texts back into
 * extras, with the type field telling the caller which mode produced them.
 */
package cn.oblavan.manager.act;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.oblavan.manager.R;
import cn.oblavan.manager.root.RootActivity;
import cn.oblavan.manager.utils.DateUtil;
import cn.oblavan.manager.utils.UnitUtil;
import cn.oblavan.manager.wight.DateTimePickerView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.act_select_date)
public class SelectDateAct extends RootActivity {

    @ViewInject(R.id.datePickerView)
    private DateTimePickerView dateTimePickerView;
    @ViewInject(R.id.rb_start_date)
    private RadioButton rbStartDate;
    @ViewInject(R.id.tv_until)
    private TextView tvUntil;
    @ViewInject(R.id.rb_date)
    private RadioButton rbDate;
    @ViewInject(R.id.rb_month)
    private RadioButton rbMonth;
    @ViewInject(R.id.rg_select)
    private RadioGroup rgSelect;
    @ViewInject(R.id.rg_date)
    private RadioGroup rgDate;
    @ViewInject(R.id.rb_end_date)
    private RadioButton rbEndDate;
    private String dateString;
    //date
    private String date;
    // 1 = date range, 2 = month
    private int type=1;
    @Override
    public void initData() {
        headBack();
        setHeadName("选择时间");
        setHeadRightTextClick(R.string.finish, true);
        Calendar lastYear = Calendar.getInstance();
        lastYear.setTime(new Date());
        lastYear.add(Calendar.YEAR, -1);
        int year = lastYear.get(Calendar.YEAR);
        // Month 0 is January and hour 24 is past the end of the day. The lenient GregorianCalendar
        // rolls this to 00:30 on January 31 of the previous year, which becomes the earliest
        // selectable date.
        dateTimePickerView.setStartDate(new GregorianCalendar(year, 0, 30, 24, 30));
        dateTimePickerView.setSelectedDate(Calendar.getInstance());
        dateTimePickerView.setCurved(true);
        dateTimePickerView.setType(DateTimePickerView.TYPE_YEAR_MONTH_DAY);
        // Seeds the start button with the current selection in yyyy-MM-dd form, so the range has a
        // start before the picker is touched.
        rbStartDate.setText(getDateString(dateTimePickerView.getSelectedDate()));
        // Each picker change is formatted for the active mode. In month mode the text always goes
        // to the start button, which is also re-checked. In date mode it goes only to whichever of
        // start or end is checked. After a delete has cleared the check, the text goes nowhere.
        dateTimePickerView.setOnSelectedDateChangedListener((calendar) -> {
            if (rbDate.isChecked()) {
                dateString = getDateString(calendar);
            } else if (rbMonth.isChecked()) {
                dateString = getMonthString(calendar);
            }
            if (rbDate.isChecked() && rbStartDate.isChecked()) {
                rbStartDate.setText(dateString);
            } else if (rbMonth.isChecked()) {
                rbStartDate.setText(dateString);
                rbStartDate.setChecked(true);
            } else if (rbDate.isChecked() && rbEndDate.isChecked()) {
                rbEndDate.setText(dateString);
            }
        });

        // Keeps the picker columns, the visible fields and type in step with the mode. Only month
        // mode reformats the start text right away; date mode picks up the new format on the next
        // picker change.
        rgSelect.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_month) {
                    dateTimePickerView.setType(DateTimePickerView.TYPE_YEAR_MONTH);
                    tvUntil.setVisibility(View.GONE);
                    rbEndDate.setVisibility(View.GONE);
                    rbStartDate.setText(getMonthString(dateTimePickerView.getSelectedDate()));
                    type=2;
                } else if (checkedId == R.id.rb_date) {
                    dateTimePickerView.setType(DateTimePickerView.TYPE_YEAR_MONTH_DAY);
                    tvUntil.setVisibility(View.VISIBLE);
                    rbEndDate.setVisibility(View.VISIBLE);
                    type=1;
                }
            }
        });
        // The first time the end button is checked while empty, it copies the start text, so the
        // range begins as a single day.
        rgDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_end_date) {
                    if (rbEndDate.getText().toString().isEmpty()) {
                        rbEndDate.setText(rbStartDate.getText().toString());
                    }
                }
            }
        });
    }

    @Override
    public void onFailure(String message) {

    }

    @Override
    public void onComplete(String result, int type) {

    }

    /**
     * rlRight is the header's finish action and iv_delete resets the selection. The activity
     * closes only on finish.
     */
    @Event({R.id.rlRight, R.id.iv_delete})
    private void onEventClick(View view) {
        switch (view.getId()) {
            case R.id.rlRight:
                if (rbDate.isChecked()) {
                    String endDate = rbEndDate.getText().toString().trim();
                    // With no end chosen, the end falls back to the DateUtil.commonFormat value
                    // for the yyyy-MM-dd pattern.
                    if (endDate.isEmpty()) {
                        endDate = DateUtil.commonFormat("yyyy-MM-dd");
                    }
                    String startDate = rbStartDate.getText().toString().trim();
                    // Date mode returns date_start and date_end with fromType 1. Month mode
                    // returns a single date extra with fromType 2.
                    setResult(RESULT_OK, new Intent().putExtra("date_start", startDate).putExtra("date_end", endDate)
                            .putExtra("fromType",type));
                } else if (rbMonth.isChecked()) {
                    date = rbStartDate.getText().toString().trim();
                    setResult(RESULT_OK, new Intent().putExtra("date", date)
                            .putExtra("fromType",type));
                }
                // Runs even when neither mode button is checked; in that case no result has been
                // set.
                finish();
                break;
            case R.id.iv_delete:
                // Clears the start/end check as well as both texts, so later picker moves write
                // nowhere until one is checked again.
                rgDate.clearCheck();
                rbStartDate.setText("");
                rbEndDate.setText("");
                break;
        }
    }


    /**
     * Calendar.MONTH is zero-based, hence month + 1. A calendar with MONTH 2 and day 5 gives
     * "Y-03-05". The hour and minute arguments have no matching format specifier and are ignored.
     */
    private String getDateString(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);//获取年份
        int month = calendar.get(Calendar.MONTH);//获取月份
        int day = calendar.get(Calendar.DAY_OF_MONTH);//获取日
        int hour = calendar.get(Calendar.HOUR_OF_DAY);//小时
        int minute = calendar.get(Calendar.MINUTE);//分

        int minYear = UnitUtil.toInt(DateUtil.formatNowDate("yyyy"));

        int minMonth = UnitUtil.toInt(DateUtil.formatNowDate("MM"));
        return String.format(Locale.getDefault(), "%d-%02d-%02d", year, month + 1, day, hour, minute);
    }

    /**
     * Same as getDateString but without the day. MONTH 11 gives "Y-12".
     */
    private String getMonthString(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        int minMonth = UnitUtil.toInt(DateUtil.formatNowDate("MM"));
        return String.format(Locale.getDefault(), "%d-%02d", year, month + 1, day, hour, minute);
    }

}
