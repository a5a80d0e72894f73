package com.ixtevex.Pollenwarner.diary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtevex.Pollenwarnung.orm.DiaryEntry;
import com.ixtevex.Pollenwarnung.orm.DiaryManager;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import de.brimerel.Pollenwarnung.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Fragment used for creating a New Diary Entry without Able to choose a Date.
 * The Date is already preset.
 * 
 */
@EFragment(R.layout.fragment_diary_new_entry)
public class NewEntryFragment extends Fragment {
	
	/** Injected databaseController */
	@Bean 
	DiaryManager mDiaryManager;
	
	@ViewById(R.id.diary_new_date)
	TextView mDateTextView;
	
	@ViewById(R.id.new_entry_seekbar_weather)
	SeekBar mSeekWeather;
	
	@ViewById(R.id.new_entry_seekbar)
	SeekBar mSeekHealth;
	
	/** Date for which the entry should be created */
	private Date mToday;
	
	/** Pollution to be stored with the entry */
	private double mPollution;
	
	/** The newly created Diary entry to be stored in the Database */
	DiaryEntry mDiaryEntry;
	
	/**
	 * Sets the date for which the entry is created.
	 */
	public void setToday(Date date) {
		// Must be called before onCreate: onCreate looks up the entry for this date and initView
		// formats it. A recreated fragment takes it from its saved state.
		mToday = date;
	}

	/**
	 * Must be called before onCreate. The value is copied into the entry there, so a later call
	 * does not change the entry. A recreated fragment takes it from its saved state.
	 */
	public void setPollution(double pollution) {
		mPollution = pollution;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mToday = (Date) savedInstanceState.getSerializable("today");
			mPollution = savedInstanceState.getDouble("pollution");
		}
		
		/* if there is no entry for the day yet, a new one is created;
		 * otherwise the user is warned that an entry already exists.
		 */
		try {
			// A null result means the day has no entry yet. Otherwise the existing entry is edited
			// in place and saved again on OK.
			mDiaryEntry = mDiaryManager.getDiaryEntryForDate(mToday);
			if(mDiaryEntry == null){
				mDiaryEntry = new DiaryEntry();
				mDiaryEntry.setDate(mToday);
			} else {
				
				// The positive button only closes the dialog and leaves the existing entry open
				// for editing. The negative button leaves the screen.
				new AlertDialog.Builder(getActivity())
				.setTitle(R.string.Alert_EntryExist_T)
				.setMessage(R.string.Alert_EntryExist_M)
				.setPositiveButton(R.string.Alert_EntryExist_BP, null)
				.setNegativeButton(R.string.Alert_EntryExist_BN, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						getActivity().onBackPressed();
					}
					
				})
				.setCancelable(false)
				.show();
			}
			// Runs for both new and existing entries, so an existing entry's pollution is replaced
			// by the current value.
			mDiaryEntry.setPollution(mPollution);
		} catch (Exception e) {
			// Not cancelable, so the only way out of a failed lookup is back out of the fragment.
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.Alert_Database_T)
			.setMessage(R.string.Alert_Database_M)
			.setPositiveButton(R.string.Alert_Database_B, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().onBackPressed();
				}
			})
			.setCancelable(false)
			.show();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("today", mToday);
		outState.putDouble("pollution", mPollution);
	}
	
	/**
	 * Is used to fill the Views of {@link NewEntryFragment} with content:
	 * the preset date and the health and weather values of the entry.
	 */
	@AfterViews
    void initView() {
		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
		mDateTextView.setText(df.format(mToday));
		// Without an entry the lookup in onCreate failed, and its alert leaves the screen.
		if (mDiaryEntry == null) return;
		// Health is stored as a step count and the bar works in tenths. For example, health 3.4
		// rounds to 3 and gives progress 30.
		mSeekHealth.setProgress((int) Math.round(mDiaryEntry.getHealth())*10);
		
		SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {					
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {		
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean arg2) {
				// snap the progress to steps of 10
				seekBar.setProgress(Math.round(seekBar.getProgress()/10f)*10);
			}
		};
		
		// One listener is shared by both bars, so both snap the same way.
		mSeekHealth.setOnSeekBarChangeListener(progressListener);
		
		mSeekWeather.setProgress(Math.round(mDiaryEntry.getWeather())*10);
		mSeekWeather.setOnSeekBarChangeListener(progressListener);
	}
	
	/**
	 * Each time the 'complaints' button is pressed a new ComplaintsFragment is
	 * shown in place of this one.
	 * The changes in ComplaintsFragment are stored in a unique instance of
	 * DiaryEntry across all fragments.
	 */
	@Click(R.id.button_complaints)
	void onComplaintsClicked() {
		FragmentManager fm = getFragmentManager();
		ComplaintsFragment complaintsFragment = ComplaintsFragment_.builder().build();
		// The same DiaryEntry instance is passed on, so complaints edited there are saved together
		// with health and weather in onOkClicked.
		complaintsFragment.setDiaryEntry(mDiaryEntry);
		// A recreated complaints screen takes the entry from this fragment, its target.
		complaintsFragment.setTargetFragment(this, 0);

		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,R.anim.slide_in_from_left , R.anim.slide_out_to_right);
		// The complaints screen takes the place of this fragment in its parent container. That
		// container must have an id, and getView() must already exist.
		ft.replace(((ViewGroup) getView().getParent()).getId(), complaintsFragment);
		// With the back stack entry, pressing back returns to this fragment. The last two
		// animations play on that return.
		ft.addToBackStack(null);
		ft.commit();

	}
	
	/**
	 * Is used to trigger the storage of newly created DiaryEntry into the database.
	 */
	@Click(R.id.diary_entry_button_ok)
	void onOkClicked() {		
		try {
			// Integer division turns progress back into steps, e.g. 50 -> 5. It is exact because
			// the listener keeps progress on multiples of 10.
			mDiaryEntry.setHealth(mSeekHealth.getProgress()/10);
			mDiaryEntry.setWeather(mSeekWeather.getProgress()/10);
			mDiaryManager.storeDiaryEntry(mDiaryEntry);	
			// Leaves only after a successful store. On failure the dialog shows and the user stays
			// here and can retry.
			getActivity().onBackPressed();
			
		} catch (Exception e) {
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.Alert_Database_T)
			.setMessage(R.string.Alert_Database_M)
			.setPositiveButton(R.string.Alert_Database_B, null)
			.setCancelable(false)
			.show();
		}
	}
}
