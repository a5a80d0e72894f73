/*
 * Sets the diary layout once the superclass's onCreate has finished, and runs DiaryActivity's
 * initView after any layout is set.
 */
package com.ixtevex.Pollenwarner.diary;

import android.os.Bundle;

import de.brimerel.Pollenwarnung.R;

/**
 * Subclass that sets the layout declared by the annotation on DiaryActivity and then runs its
 * view initialisation. The manifest and the tab host start this class.
 */
public final class DiaryActivity_ extends DiaryActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acivity_diary);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		afterSetContentView_();
	}

	private void afterSetContentView_() {
		initView();
	}
}
