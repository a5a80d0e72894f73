/*
 * Binds the month view of the diary. onCreateView keeps the superclass's view or inflates the
 * month layout. It then stores the calendar ViewPager in mViewPager and calls initView, so
 * initView works with the pager already assigned. There is no onCreate step and no diary manager
 * here.
 */
package com.ixtevex.Pollenwarner.diary;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.brimerel.Pollenwarnung.R;

/**
 * Subclass that binds what DiaryMonthFragment declares by annotations. Create it through builder()
 * so this binding runs.
 */
public final class DiaryMonthFragment_ extends DiaryMonthFragment {
	private View contentView_;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The month layout is only a fallback for when the superclass's onCreateView returns null.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_diary_month, container, false);
		}
		afterSetContentView_();
		return contentView_;
	}

	private void afterSetContentView_() {
		// This is null if the layout has no calendar_view_pager; initView then sees a null
		// mViewPager.
		mViewPager = ((ViewPager) findViewById(R.id.calendar_view_pager));
		initView();
	}

	/**
	 * Returns null for any id before onCreateView has set contentView_.
	 */
	public View findViewById(int id) {
		return (contentView_ == null) ? null : contentView_.findViewById(id);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	public static class FragmentBuilder_ {
		private Bundle args_;

		private FragmentBuilder_() {
			args_ = new Bundle();
		}

		/**
		 * The arguments Bundle is always empty; each call creates a new fragment.
		 */
		public DiaryMonthFragment build() {
			DiaryMonthFragment_ fragment_ = new DiaryMonthFragment_();
			fragment_.setArguments(args_);
			return fragment_;
		}
	}
}
