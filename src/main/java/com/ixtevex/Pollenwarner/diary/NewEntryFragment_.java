/*
 * Binds the new-entry form of the diary. onCreate assigns mDiaryManager before the superclass's
 * onCreate. onCreateView keeps or inflates the view, then fills the date text and two seek bars
 * and wires the complaints and OK buttons to onComplaintsClicked and onOkClicked. It runs the
 * manager's after-view step next and calls initView last.
 */
package com.ixtevex.Pollenwarner.diary;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtevex.Pollenwarnung.orm.DiaryManager_;

import de.brimerel.Pollenwarnung.R;

/**
 * Subclass that binds what NewEntryFragment declares by annotations. Create it through builder()
 * so this binding runs.
 */
public final class NewEntryFragment_ extends NewEntryFragment {
	private View contentView_;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_diary_new_entry, container, false);
		}
		afterSetContentView_();
		return contentView_;
	}

	private void afterSetContentView_() {
		// Any of these three is null if its id is missing from the layout; no null check is made
		// before initView.
		mDateTextView = ((TextView) findViewById(R.id.diary_new_date));
		mSeekWeather = ((SeekBar) findViewById(R.id.new_entry_seekbar_weather));
		mSeekHealth = ((SeekBar) findViewById(R.id.new_entry_seekbar));
		{
			// The listener is attached only when the button exists, so a layout without it
			// produces no click handling and no error.
			View view = findViewById(R.id.button_complaints);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The clicked view is ignored; the handler takes no argument.
						NewEntryFragment_.this.onComplaintsClicked();
					}
				});
			}
		}
		{
			// This listener is wired the same way as the complaints button but goes to
			// onOkClicked.
			View view = findViewById(R.id.diary_entry_button_ok);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						NewEntryFragment_.this.onOkClicked();
					}
				});
			}
		}
		((DiaryManager_) mDiaryManager).afterSetContentView_();
		// Listeners, fields and the manager's after-view step are all in place before initView
		// runs.
		initView();
	}

	/**
	 * Returns null for every id until onCreateView has stored contentView_.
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

		public NewEntryFragment build() {
			NewEntryFragment_ fragment_ = new NewEntryFragment_();
			fragment_.setArguments(args_);
			return fragment_;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The manager must be set before super.onCreate so the superclass's onCreate finds it
		// assigned.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	private void init_(Bundle savedInstanceState) {
		mDiaryManager = DiaryManager_.getInstance_(getActivity());
	}
}
