/*
 * Shows a CalendarMonthView whose day cells display that day's diary entry. The setters only store
 * the date and the click listener; initView hands them to the month view once it exists, so call
 * the setters before the view is created. The adapter reuses a cell when the recycled view is
 * already a CalendarCell, and otherwise builds a new one. It then looks up the entry for that date
 * through the diary manager.
 */
package com.ixtevex.Pollenwarner.diary;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.ixtevex.Pollenwarnung.orm.DiaryEntry;
import com.ixtevex.Pollenwarnung.orm.DiaryManager;
import com.ixtevex.calendar.CalendarMonthView;
import com.ixtevex.calendar.MonthViewAdapter;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import de.brimerel.Pollenwarnung.R;

import java.util.Calendar;

/**
 * Shows a month calendar with the diary entry of each day. Set the date and
 * the click listener before the view is created.
 */

@EFragment(R.layout.calendar_fragment)
public class CalendarFragment extends Fragment {

	@ViewById(R.id.calendar_month_view)
	CalendarMonthView mCalendar;

	@Bean
	DiaryManager mDiaryManager;

	private Calendar mDate;
	private CalendarMonthView.CalendarClickedListener mListener;

	public void setCalendarClickedListener(CalendarMonthView.CalendarClickedListener listener) {
		mListener = listener;
	}

	public void setDate(Calendar date) {
		mDate = date;
	}

	@AfterViews
	void initView() {
		mCalendar.setDate(mDate);
		mCalendar.setClickListener(mListener);

		mCalendar.setAdapter(new MonthViewAdapter() {

			@Override
			public View getViewForDate(Calendar date, View convertView, ViewGroup viewGroup) {
				CalendarCell cell = null;

				// Any other recycled view, or none, leads to a newly built cell.
				if (convertView != null && convertView instanceof CalendarCell) {
					cell = (CalendarCell) convertView;
				} else {
					cell = CalendarCell_.build(getActivity());
				}

				DiaryEntry entry = null;
				try {
					// If the lookup throws, entry stays null and the cell shows only the day
					// number with the health icon hidden.
					entry = mDiaryManager.getDiaryEntryForDate(date.getTime());
				} catch (Exception ex) {
					// Show the cell without an entry if the lookup fails
				}

				// setDateData redraws at once, so a reused cell drops the previous date's number
				// and icon.
				cell.setDateData(entry, date);

				return cell;

			}
		});
	}
}
