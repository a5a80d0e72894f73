/*
 * Binds the year chart and its three tab buttons. onCreate assigns mDiaryManager before the
 * superclass's onCreate. onCreateView keeps or inflates the view and stores the chart
 * ViewAnimator, the three tab images and buttons, and the x-scale container. It then routes all
 * three buttons to a single handler, runs the manager's after-view step and calls initView last.
 */
package com.ixtevex.Pollenwarner.diary;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtevex.Pollenwarnung.orm.DiaryManager_;

import de.brimerel.Pollenwarnung.R;

/**
 * Subclass that binds what YearChartFragment declares by annotations. Create it through builder()
 * so this binding runs.
 */
public final class YearChartFragment_ extends YearChartFragment {
	private View contentView_;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.year_chart_fragment, container, false);
		}
		afterSetContentView_();
		return contentView_;
	}

	private void afterSetContentView_() {
		// Each lookup returns null if the id is absent; initView gets whatever was found.
		mChartContainer = ((ViewAnimator) findViewById(R.id.year_chart_container));
		mImgTab1 = ((ImageView) findViewById(R.id.tabButton1image));
		mImgTab2 = ((ImageView) findViewById(R.id.tabButton2image));
		mImgTab3 = ((ImageView) findViewById(R.id.tabButton3image));
		// The buttons stored here are the same views that receive the click listeners below, so
		// initView and onTabButtonClicked work on the same objects.
		mBtnTab1 = ((Button) findViewById(R.id.tabButton1));
		mBtnTab2 = ((Button) findViewById(R.id.tabButton2));
		mBtnTab3 = ((Button) findViewById(R.id.tabButton3));
		mViewXScaleContainer = ((ViewGroup) findViewById(R.id.scalex_container));
		{
			// Each tab button gets its own listener only when it exists in the layout.
			View view = findViewById(R.id.tabButton1);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The clicked button itself is passed, so onTabButtonClicked must tell the
						// three tabs apart by the view it receives.
						YearChartFragment_.this.onTabButtonClicked(view);
					}
				});
			}
		}
		{
			View view = findViewById(R.id.tabButton2);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// This uses the same handler as tab 1; only the view passed in differs.
						YearChartFragment_.this.onTabButtonClicked(view);
					}
				});
			}
		}
		{
			View view = findViewById(R.id.tabButton3);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// This uses the same handler as tabs 1 and 2.
						YearChartFragment_.this.onTabButtonClicked(view);
					}
				});
			}
		}
		((DiaryManager_) mDiaryManager).afterSetContentView_();
		// initView runs only after all fields, listeners and the manager's after-view step are
		// done.
		initView();
	}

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

		public YearChartFragment build() {
			YearChartFragment_ fragment_ = new YearChartFragment_();
			fragment_.setArguments(args_);
			return fragment_;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init_(savedInstanceState);
		// The manager is assigned first, so it is already set when the superclass's onCreate runs.
		super.onCreate(savedInstanceState);
	}

	private void init_(Bundle savedInstanceState) {
		mDiaryManager = DiaryManager_.getInstance_(getActivity());
	}
}
