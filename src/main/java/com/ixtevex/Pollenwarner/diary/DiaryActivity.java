package com.ixtevex.Pollenwarner.diary;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.ixtevex.Pollenwarner.PollenwarnerActivity;
import com.ixtevex.Pollenwarner.PreferencesManager;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;

import de.brimerel.Pollenwarnung.R;

@EActivity(R.layout.acivity_diary)
public class DiaryActivity extends FragmentActivity {

	private static final String LOGTAG = "DiaryActivity";
	private static final Boolean LOGGING = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	void initView() {
		// The main menu is added without a back stack entry, so pressing back on it reaches the
		// tab redirect in onBackPressed. A recreated activity has its fragments back already.
		if (getSupportFragmentManager().findFragmentById(R.id.diary_frame) != null) return;
		DiaryMainFragment mainFragment = DiaryMainFragment_.builder().build();
		getSupportFragmentManager().beginTransaction().add(R.id.diary_frame, mainFragment).commit();
	}

	@Override
	public void onBackPressed() {
		// At the main fragment, back switches the parent tab host to the first tab instead of
		// finishing. This requires the activity to be hosted by a PollenwarnerActivity.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			// If pressed back at the main fragment redirect to pollen screen
			PollenwarnerActivity main = (PollenwarnerActivity) getParent();
			main.getPollenTabHost().setCurrentTab(0);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Click handler for the back button in the layout. It behaves like the system back key.
	 */
	public void onBackButtonPressed(View button) {
		onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (LOGGING)
			Log.d(LOGTAG, "onPause");
		// Preferences are saved every time the activity is paused.
		PreferencesManager.getInstance().savePreferences(this);
	}

}
