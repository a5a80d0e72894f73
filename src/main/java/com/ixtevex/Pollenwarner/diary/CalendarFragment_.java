/*
 * Binds the calendar fragment's views and diary manager onto the fields that CalendarFragment
 * uses. onCreate gets the manager from DiaryManager_.getInstance_ before the superclass's onCreate
 * runs. onCreateView keeps the superclass's view or inflates the calendar layout, then assigns
 * mCalendar and runs the manager's own after-view step. It calls initView last, so initView sees
 * every field already filled.
 */
package com.ixtevex.Pollenwarner.diary;

import android.os.Bundle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtevex.Pollenwarnung.orm.DiaryManager_;
import com.ixtevex.calendar.CalendarMonthView;

import de.brimerel.Pollenwarnung.R;

/**
 * Subclass that binds what CalendarFragment declares by annotations. Create it through builder()
 * so this binding runs.
 */
public final class CalendarFragment_ extends CalendarFragment {
	private View contentView_;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass's view takes precedence; the calendar layout is inflated only when the
		// superclass returns null.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.calendar_fragment, container, false);
		}
		afterSetContentView_();
		return contentView_;
	}

	private void afterSetContentView_() {
		// This is null if the layout has no calendar_month_view, and initView then runs with a
		// null mCalendar.
		mCalendar = ((CalendarMonthView) findViewById(R.id.calendar_month_view));
		((DiaryManager_) mDiaryManager).afterSetContentView_();
		initView();
	}

	/**
	 * Searches only this fragment's root view, so it returns null for every id until onCreateView
	 * has stored contentView_.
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
		 * The builder's Bundle is always empty, and each build call returns a new fragment that
		 * shares that same Bundle.
		 */
		public CalendarFragment build() {
			CalendarFragment_ fragment_ = new CalendarFragment_();
			fragment_.setArguments(args_);
			return fragment_;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The manager is assigned before super.onCreate, so the superclass's onCreate already
		// finds mDiaryManager set.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	private void init_(Bundle savedInstanceState) {
		mDiaryManager = DiaryManager_.getInstance_(getActivity());
	}
}
