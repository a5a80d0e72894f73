/*
 * Feeds a month grid. Position 0 is the first day of the week on or before the 1st, so any leading
 * days of the previous month come first, followed by every day of the month. Leading cells are
 * hidden and disabled. Cell views come from a MonthViewAdapter when one is set; otherwise each
 * cell is a plain TextView showing the day number.
 */
package com.ixtevex.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarAdapter extends BaseAdapter
{
  private Context mContext;
  private MonthViewAdapter mAdapter;
	private Calendar mMonth;
	private int mDaysOfPreviousMonth;
	private Calendar mStartDate;

	public CalendarAdapter(Context context, Calendar month, MonthViewAdapter adapter) {
		setMonth(month);
    setAdapter(adapter);
    this.mContext = context;

	}

	/**
   * @return the mStartDate
   */
  Calendar getStartDate()
  {
    return mStartDate;
  }

  /**
   * Normalizes the passed Calendar in place to the 1st at midnight, so the caller's object
   * changes. It then steps mStartDate back one day at a time until it reaches the locale's first
   * day of the week, counting the steps. For example, a month starting on a Wednesday with Monday
   * as the first day gives 2 leading cells.
   */
  void setMonth(Calendar month) {
		mMonth = month;
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		mMonth.set(Calendar.HOUR_OF_DAY, 0);
		mMonth.set(Calendar.MINUTE, 0);
		mMonth.set(Calendar.SECOND, 0);
		mMonth.set(Calendar.MILLISECOND, 0);
		mStartDate = (Calendar) mMonth.clone();

		int startDay = mMonth.getFirstDayOfWeek();
		int curDay = mMonth.get(Calendar.DAY_OF_WEEK);
		
		mDaysOfPreviousMonth = 0;
		while (curDay != startDay)
		{
      mDaysOfPreviousMonth++;
      mStartDate.add(Calendar.DAY_OF_MONTH, -1);
		  curDay = mStartDate.get(Calendar.DAY_OF_WEEK);
		}

	}
	
	void setAdapter(MonthViewAdapter adapter) {
	  this.mAdapter = adapter;
	}
	
	public boolean isEnabled(int position) {
		return position >= this.mDaysOfPreviousMonth;
	}

	@Override
	public int getCount() {
		// Leading cells plus the days in the month, e.g. 2 + 30 = 32; no trailing cells are added.
		return this.mDaysOfPreviousMonth + this.mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	public Object getItem(int position) {
		// Cloned so that the shared start date never moves.
		Calendar date = (Calendar) mStartDate.clone();
		date.add(Calendar.DAY_OF_MONTH, position);
		return date;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	  View viewToReturn = null;
	  if (this.mAdapter!=null) {
	  	viewToReturn = this.mAdapter.getViewForDate((Calendar) getItem(position), convertView, parent);
	  	viewToReturn.setVisibility((position) < mDaysOfPreviousMonth ? View.INVISIBLE : View.VISIBLE);
	  } else {
    	TextView dateView = null;
			if (convertView!=null && convertView instanceof TextView) {
				dateView = (TextView) convertView;
			} else {
				dateView = new TextView(this.mContext);
			}
			SimpleDateFormat df = new SimpleDateFormat("d", Locale.getDefault());
			dateView.setText(df.format(((Calendar) this.getItem(position)).getTime()));
			dateView.setVisibility((position) < mDaysOfPreviousMonth ? View.INVISIBLE : View.VISIBLE);
			viewToReturn = dateView;
	  }
	  return viewToReturn;
	}

}
