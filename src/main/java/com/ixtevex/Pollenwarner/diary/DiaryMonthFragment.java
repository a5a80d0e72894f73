/*
 * Shows a swipeable pager of 24 month calendars, with the current month in the middle page. Page p
 * shows the month that lies p - 12 months from today. The previous and next buttons in each
 * calendar move the pager one page, and a selected date is ignored.
 */
package com.ixtevex.Pollenwarner.diary;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.ixtevex.calendar.CalendarMonthView;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import de.brimerel.Pollenwarnung.R;

import java.util.Calendar;

/**
 * A calendar Android Fragment.
 */
@EFragment(R.layout.fragment_diary_month)
public class DiaryMonthFragment extends Fragment {

/**
 * With 24 pages the middle index is 12, so the range runs from 12 months before today to 11 months
 * after it.
 */
private static final int MAX_MONTHS = 24;

CalendarMonthView.CalendarClickedListener mListener;

@ViewById(R.id.calendar_view_pager)
ViewPager mViewPager;

public void setCalendarClickedListener(CalendarMonthView.CalendarClickedListener listener) {
    mListener = listener;
}

@AfterViews
void initView() {
    mViewPager.setAdapter(new CalendarPageAdapter(getFragmentManager()));
    // set the first date to display to today -> middle of array (as the current month is in the center)
    mViewPager.setCurrentItem(MAX_MONTHS/2, false);
}

private class CalendarPageAdapter extends FragmentStatePagerAdapter {
    /**
     * Read once, when the adapter is created; every page clones it, so add() never changes this
     * shared value.
     */
    Calendar mToday = Calendar.getInstance();

    public CalendarPageAdapter(FragmentManager fm) {
	super(fm);
    }

    @Override
    public int getCount() {
	return MAX_MONTHS;
    }

    @Override
    public Fragment getItem(int position) {
        CalendarFragment fragment = CalendarFragment_.builder().build();
	
	fragment.setCalendarClickedListener(new CalendarMonthView.CalendarClickedListener () {

	    @Override
	    public void onPreviousClicked() {
		// ViewPager clamps indices that are out of range, so previous on page 0 and next on page
		// 23 leave the pager where it is.
		mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1, true);
	    }

	    @Override
	    public void onNextClicked() {
		mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1, true);
	    }

	    @Override
	    public void onDateSelected(Calendar selectedDate) { }});
        
        Calendar date = (Calendar) mToday.clone();
        // Example: position 0 adds -12 months, position 12 adds 0 (the current month) and position
        // 23 adds +11.
        date.add(Calendar.MONTH, (position-(MAX_MONTHS/2)));
        fragment.setDate(date);
        return fragment;
    }
}

}
