/*
 * Shows a one-page pager holding a YearChartFragment for the year that begins on 1 January 2013.
 */
package com.ixtevex.Pollenwarner.diary;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import de.brimerel.Pollenwarnung.R;

import java.util.Calendar;

@EFragment(R.layout.fragment_diary_year)
public class DiaryYearFragment extends Fragment {

@ViewById(R.id.chart_view_pager)
ViewPager mViewPager;

@AfterViews
void initView() {
    mViewPager.setAdapter(new ChartAdapter(getFragmentManager()));
}

private class ChartAdapter extends FragmentStatePagerAdapter {
    Calendar mStartDate = Calendar.getInstance();

    public ChartAdapter(FragmentManager fm) {
	super(fm);
	// The time of day is left at the current time.
	mStartDate.set(2013, Calendar.JANUARY, 1);
    }

    @Override
    public int getCount() {
	// Only position 0 ever exists, so getItem always receives 0.
	return 1;
    }

    @Override
    public Fragment getItem(int position) {
        YearChartFragment fragment = YearChartFragment_.builder().build();
        // Cloned so the chart fragment gets its own Calendar and cannot change the adapter's start
        // date.
        Calendar date = (Calendar) mStartDate.clone();
        fragment.setYear(date);
        return fragment;
    }
}

}
