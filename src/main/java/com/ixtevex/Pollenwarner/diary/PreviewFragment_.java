/*
 * Sets up the preview fragment and binds its views. onCreate fetches the DiaryManager instance
 * before the base onCreate runs. onCreateView then takes the superclass view, or inflates the
 * layout if there is none, and assigns each view field by id. It calls initView before returning
 * the view. The nested builder creates an instance with an empty argument bundle.
 */
package com.ixtevex.Pollenwarner.diary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtevex.Pollenwarnung.orm.DiaryManager_;

import de.brimerel.Pollenwarnung.R;

public final class PreviewFragment_ extends PreviewFragment {
	private View contentView_;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass may supply a view; the layout is inflated only when it returns null.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_diary_preview, container, false);
		}
		// Binding and initView run before the view is returned, so initView works on a view that
		// is not yet attached to its container.
		afterSetContentView_();
		return contentView_;
	}

	private void afterSetContentView_() {
		mChartContainer = ((FrameLayout) findViewById(R.id.year_chart_container));
		dateLabel_2 = ((TextView) findViewById(R.id.previes_tomorrow_1));
		dateLabel_4 = ((TextView) findViewById(R.id.previes_tomorrow_3));
		mViewXScaleContainer = ((ViewGroup) findViewById(R.id.scalex_container));
		dateLabel_3 = ((TextView) findViewById(R.id.previes_tomorrow_2));
		dateLabel_5 = ((TextView) findViewById(R.id.previes_tomorrow_4));
		dateLabel_1 = ((TextView) findViewById(R.id.previes_tomorrow));
		((DiaryManager_) mDiaryManager).afterSetContentView_();
		initView();
	}

	/**
	 * Returns null until onCreateView has stored contentView_, so any lookup made earlier would
	 * leave the bound fields null.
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

		public PreviewFragment build() {
			PreviewFragment_ fragment_ = new PreviewFragment_();
			fragment_.setArguments(args_);
			return fragment_;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init_ runs first so that mDiaryManager is set before the base onCreate runs.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	private void init_(Bundle savedInstanceState) {
		mDiaryManager = DiaryManager_.getInstance_(getActivity());
	}
}
