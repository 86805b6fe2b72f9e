/*
 * Dialog with five numeric wheels for year, month, day, hour and minute, preset from the current
 * time. Moving the year or month wheel rebuilds the day wheel with 31, 30, 29 or 28 entries by
 * month and leap year. On OK the wheel positions are read back into the fields, formatted as a
 * zero-padded "yyyy-MM-dd HH:mm" string, turned into epoch milliseconds, and both are passed to
 * the listener before dismissing; Cancel just dismisses.
 */
package com.welvilin.welvilin.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvilin.welvilin.R;
import com.welvilin.welvilin.ui.widget.wheel.OnWheelChangedListener;
import com.welvilin.welvilin.ui.widget.wheel.WheelView;
import com.welvilin.welvilin.ui.widget.wheel.adapters.NumericWheelAdapter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 日期，时间选择
 */
public class DatePikerDialog extends Dialog implements View.OnClickListener {

	/**
	 * Wheel index 0 is START_YEAR, so a year maps to index year − START_YEAR and back by adding
	 * it.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;
	private TextView btnCancel;
	private TextView btnOk;

	Context mContext;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hour, wv_min;
	private Calendar mCalendar;
	/**
	 * mMonth is zero-based like Calendar.MONTH, which lets it serve directly as the month wheel
	 * index, where index 0 shows "1".
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMin;

	private DatePikerDialog.OnDateSetListener listener;

	public DatePikerDialog(Context context) {
		super(context, R.style.dialog);
		mContext = context;
		mCalendar = Calendar.getInstance();
		mYear = mCalendar.get(Calendar.YEAR);
		mMonth = mCalendar.get(Calendar.MONTH);
		mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        mMin = mCalendar.get(Calendar.MINUTE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initMainView, since that method looks up the wheels by id.
		setContentView(R.layout.of_picker_date);

		initMainView();

		btnCancel = (TextView) findViewById(R.id.cancel);
		btnOk = (TextView) findViewById(R.id.ok);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	public void initMainView() {

		// Month numbers are kept as strings because they are matched with String.valueOf(month +
		// 1); February is in neither list and falls to the leap-year branch.
		final String[] months_big = { "1", "3", "5", "7", "8", "10", "12" };
		final String[] months_little = { "4", "6", "9", "11" };

		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		wv_year = (WheelView) findViewById(R.id.year);
		if (wv_year != null) {
			wv_year.setViewAdapter(new NumericWheelAdapter(mContext, START_YEAR,
					END_YEAR, ""));// 设置"年"的显示数据
			// For example, 2024 gives index 34.
			wv_year.setCurrentItem(mYear - START_YEAR);// 初始化时显示的数据
			wv_year.setCyclic(true);// 可循环滚动
		}

		wv_month = (WheelView) findViewById(R.id.month);
		if (wv_month != null) {
			wv_month.setViewAdapter(new NumericWheelAdapter(mContext, 1, 12, ""));
			wv_month.setCurrentItem(mMonth);// 初始化时显示的数据
			wv_month.setCyclic(true);
		}

		wv_day = (WheelView) findViewById(R.id.day);
		if (wv_day != null) {
			// 判断大小月及是否闰年,用来确定"日"的数据
            if (list_big.contains(String.valueOf((mMonth + 1)))) {
                wv_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 31, ""));
            } else if (list_little.contains(String.valueOf(mMonth + 1))) {
                wv_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 30, ""));
            } else {
                // 闰年
                if ((mYear % 4 == 0 && mYear % 100 != 0) || mYear % 400 == 0)
                    wv_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 29, ""));
                else
                    wv_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 28, ""));
            }
			// Day 1 sits at index 0, so the 9th is index 8.
			wv_day.setCurrentItem(mDay - 1);
			wv_day.setCyclic(true);
		}

		wv_hour = (WheelView) findViewById(R.id.hour);
		if (wv_hour != null) {
		    wv_hour.setViewAdapter(new NumericWheelAdapter(mContext, 0, 23, ""));
		    wv_hour.setCurrentItem(mHour);
		    wv_hour.setCyclic(true);
		}
		wv_min = (WheelView) findViewById(R.id.min);
        if (wv_min != null) {
            wv_min.setViewAdapter(new NumericWheelAdapter(mContext, 0, 59, ""));
            wv_min.setCurrentItem(mMin);
            wv_min.setCyclic(true);
        }

		// 添加"年"监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 31, ""));
				} else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 30, ""));
				} else {
					if ((year_num % 4 == 0 && year_num % 100 != 0)
							|| year_num % 400 == 0)
						wv_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 29, ""));
					else
						wv_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 28, ""));
				}
			}
		};
		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 31, ""));
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 30, ""));
				} else {
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year
							.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
						wv_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 29, ""));
					else
						wv_day.setViewAdapter(new NumericWheelAdapter(mContext, 1, 28, ""));
				}
			}
		};
		// Listeners are attached only after the wheels are preset, so the initial setCurrentItem
		// calls do not fire them.
		if (wv_year != null)
			wv_year.addChangingListener(wheelListener_year);
		if (wv_month != null)
			wv_month.addChangingListener(wheelListener_month);
	}

	@Override
	public void onClick(View v) {
		if (v == btnOk) {
			if (listener != null) {
				// Arguments are evaluated left to right, so getSetDate fills mYear through mMin
				// from the wheels before getTimeMillis reads them.
				listener.onDateSet(getSetDate(), getTimeMillis());
			}
			dismiss();
		} else if (v == btnCancel) {
			dismiss();
		}
	}

	/**
	 * Reads every wheel into the fields and pads month, day, hour and minute to two digits.
	 * Example: year index 34, month index 1, day index 8, hour 7, minute 5 give "2024-02-09
	 * 07:05".
	 */
	private String getSetDate() {
		StringBuffer sb = new StringBuffer();
        mYear = wv_year.getCurrentItem() + START_YEAR;
        sb.append(mYear).append("-");
        mMonth = wv_month.getCurrentItem();
        if (mMonth + 1 < 10) {
            sb.append("0" + (mMonth + 1));
        } else {
            sb.append(mMonth + 1);
        }
        mDay = wv_day.getCurrentItem() + 1;
        if(mDay < 10) {
            sb.append("-").append("0" + mDay);
        } else {
            sb.append("-").append(mDay);
        }
        mHour = wv_hour.getCurrentItem();
        sb.append(" ");
        if (mHour < 10) {
            sb.append("0");
        }
        sb.append(mHour);
        mMin = wv_min.getCurrentItem();
        sb.append(":");
        if (mMin < 10) {
            sb.append("0");
        }
        sb.append(mMin);
		return sb.toString();
	}

    /**
     * Uses the fields written by getSetDate, with mMonth still zero-based as Calendar expects and
     * seconds set to zero; the result is interpreted in the calendar's default time zone.
     */
    private long getTimeMillis() {
        mCalendar.set(mYear, mMonth, mDay, mHour, mMin, 0);
        return mCalendar.getTimeInMillis();
    }

	public void setOnDataSetListener(
			DatePikerDialog.OnDateSetListener dataSetlistener) {
		listener = dataSetlistener;
	}

	/**
	 * dateTime is the formatted "yyyy-MM-dd HH:mm" text and time the same moment in epoch
	 * milliseconds.
	 */
	public interface OnDateSetListener {
		void onDateSet(String dateTime, long time);
	}
}
