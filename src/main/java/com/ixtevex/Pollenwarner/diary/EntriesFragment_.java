/*
 * Binds the diary entries list and its manager, and defers the list adapter update to a Handler.
 * onCreate assigns mDiaryManager before the superclass's onCreate. onCreateView takes or inflates
 * the view, sets mLstResult, runs the manager's after-view step and then calls initView. Every
 * call to setListAdapter only posts the superclass's work, which runs later on the handler's
 * looper.
 */
package com.ixtevex.Pollenwarner.diary;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ListView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtevex.Pollenwarnung.orm.DiaryManager_;

import de.brimerel.Pollenwarnung.R;

/**
 * Subclass that binds what EntriesFragment declares by annotations. Create it through builder()
 * so this binding runs.
 */
public final class EntriesFragment_ extends EntriesFragment {
	private View contentView_;
	/**
	 * The Handler is created when the fragment object is constructed, so it posts to the looper of
	 * the thread that calls builder().build().
	 */
	private Handler handler_ = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_diary_entries, container, false);
		}
		afterSetContentView_();
		return contentView_;
	}

	private void afterSetContentView_() {
		// This is null when the layout lacks entries_listview.
		mLstResult = ((ListView) findViewById(R.id.entries_listview));
		((DiaryManager_) mDiaryManager).afterSetContentView_();
		// initView runs after the list and the manager's after-view step, so both are ready when
		// it starts.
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

		public EntriesFragment build() {
			EntriesFragment_ fragment_ = new EntriesFragment_();
			fragment_.setArguments(args_);
			return fragment_;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigns the manager before super.onCreate so the superclass's onCreate can already use
		// it.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	private void init_(Bundle savedInstanceState) {
		mDiaryManager = DiaryManager_.getInstance_(getActivity());
	}

	@Override
	public void setListAdapter() {
		// The adapter is not yet set when this method returns; the superclass body runs once the
		// handler's looper reaches the posted Runnable.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				// The superclass method is reached through EntriesFragment_.super, because calling
				// setListAdapter() here would post again without end.
				try {
					EntriesFragment_.super.setListAdapter();
				} catch (RuntimeException e) {
					Log.e("EntriesFragment_", "A runtime exception was thrown while executing code in a runnable", e);
				}
			}
		});
	}
}
