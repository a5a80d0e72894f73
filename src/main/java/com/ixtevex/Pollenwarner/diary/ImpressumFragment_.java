/*
 * Binds the two text views of the impressum fragment. onCreateView keeps the superclass's view or
 * inflates the impressum layout, then assigns both fields before calling initView.
 */
package com.ixtevex.Pollenwarner.diary;

import android.os.Bundle;
import android.widget.TextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.brimerel.Pollenwarnung.R;

/**
 * Subclass that binds what ImpressumFragment declares by annotations. Create it through builder()
 * so this binding runs.
 */
public final class ImpressumFragment_ extends ImpressumFragment {
	private View contentView_;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The impressum layout is used only when the superclass's onCreateView returns null.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_diary_impressum, container, false);
		}
		afterSetContentView_();
		return contentView_;
	}

	private void afterSetContentView_() {
		// Either field is null if its id is missing from the layout, and initView then receives it
		// that way.
		mTextView1 = ((TextView) findViewById(R.id.textView1));
		mTextView2 = ((TextView) findViewById(R.id.textView2));
		initView();
	}

	/**
	 * Searches only within contentView_ and returns null until onCreateView has run.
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
		 * The builder puts no arguments in the Bundle, and every build call creates a new
		 * fragment.
		 */
		public ImpressumFragment build() {
			ImpressumFragment_ fragment_ = new ImpressumFragment_();
			fragment_.setArguments(args_);
			return fragment_;
		}
	}
}
