/*
 * Binds ComplaintsFragment's views and notes listener once its view exists. onCreateView keeps the
 * superclass's view or inflates the new-complaints layout. It then fills contentView and
 * mTxtNotes, attaches a text watcher to the notes field and calls initView last. Unlike the other
 * diary fragments, it has no onCreate step and no diary manager.
 */
package com.ixtevex.Pollenwarner.diary;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.brimerel.Pollenwarnung.R;

/**
 * Subclass that binds what ComplaintsFragment declares by annotations. Create it through builder()
 * so this binding runs.
 */
public final class ComplaintsFragment_ extends ComplaintsFragment {
	/**
	 * This is the fragment's root view, which is separate from the superclass field contentView
	 * that is set below to the layout_new child.
	 */
	private View contentView_;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_diary_new_complaints, container, false);
		}
		afterSetContentView_();
		return contentView_;
	}

	private void afterSetContentView_() {
		contentView = ((View) findViewById(R.id.layout_new));
		mTxtNotes = ((EditText) findViewById(R.id.diary_complaint_txt_notes));
		{
			// This is the same field as mTxtNotes, looked up again; when the layout lacks it, no
			// watcher is attached and note edits go unreported.
			final TextView view = (TextView) findViewById(R.id.diary_complaint_txt_notes);
			if (view != null) {
				// The watcher is attached before initView runs, so any text that initView puts
				// into the field also reaches onNotesTextChanged.
				view.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						ComplaintsFragment_.this.onNotesTextChanged(view);
					}
				});
			}
		}
		// initView runs after both fields and the listener are in place.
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

		public ComplaintsFragment build() {
			ComplaintsFragment_ fragment_ = new ComplaintsFragment_();
			fragment_.setArguments(args_);
			return fragment_;
		}
	}
}
