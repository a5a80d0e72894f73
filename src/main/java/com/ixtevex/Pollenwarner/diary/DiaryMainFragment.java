/*
 * Main diary menu. Each button replaces the container that holds this fragment's view with another
 * screen, using slide animations and a back stack entry, so back returns here. New entry and
 * preview first need a city in the preferences; without one, a dialog offers to switch to the
 * profile tab. With a city, a background method fetches pollen data while a progress dialog shows.
 * On the UI thread it then hands either the first day's average pollution and date to the
 * new-entry screen or the whole list to the preview screen. An empty list or an exception shows a
 * server error alert.
 */
package com.ixtevex.Pollenwarner.diary;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;

import com.ixtevex.Pollenwarner.PollenwarnerActivity;
import com.ixtevex.Pollenwarner.PreferencesManager;
import com.ixtevex.Pollenwarnung.orm.DiaryManager;
import com.ixtevex.Pollenwarnung.orm.PollenData;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;

import de.brimerel.Pollenwarnung.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@EFragment(R.layout.fragment_diary)
public class DiaryMainFragment extends Fragment {

	@Bean
	DiaryManager mDiaryManager;

	/**
	 * Created in onCreate, so it exists before any click can start a load; only UI-thread methods
	 * show or dismiss it.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProgressDialog = new ProgressDialog(getActivity(), R.style.progress);
	}

	/**
	 * Open the Impressum.
	 */
	@Click(R.id.button_impressum)
	void onImpressumClicked() {

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
				R.anim.slide_in_from_left, R.anim.slide_out_to_right);

		// The target container is this view's parent, so the new screen takes this menu's place in
		// whatever frame holds it. With no view, nothing is committed and the click does nothing.
		if (getView() != null) {
			ft.replace(((ViewGroup) getView().getParent()).getId(), ImpressumFragment_.builder()
					.build());
			// The back stack entry keeps DiaryActivity's back handling from switching tabs and
			// lets it pop back to this menu instead.
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	/**
	 * Called from the background loaders, so the dialog is posted to the UI thread instead of
	 * being built on the worker thread.
	 */
	@UiThread
	void showAlertConnectionError() {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.Alert_ServerError_T)
				.setMessage(getString(R.string.Alert_ServerError_M))
				.setPositiveButton(R.string.Alert_ServerError_B, null).show();
	}

	@UiThread
	void hideProgressDialog() {
		mProgressDialog.dismiss();
	}

	@UiThread
	void showProgressDialog() {
		mProgressDialog.setTitle("");
		mProgressDialog.setMessage("Daten werden aktualisiert...");
		mProgressDialog.show();
	}

	@SuppressLint("SimpleDateFormat")
	@Background
	void loadPollenData() {
		try {
			showProgressDialog();

			List<PollenData> data = mDiaryManager.fetchPollenData();

			// Only these pollen keys count toward the average pollution passed to the new entry.
			ArrayList<String> validPollen = PreferencesManager.getInstance().getKeysForValidPollen();

			// An empty list is treated as a failed fetch, and no new-entry screen opens.
			if (data.isEmpty()) {
				// If there was a problem with fetching data...
				showAlertConnectionError();
			} else {
				// Use the data of the first day
				PollenData todayData = data.get(0);
				// Only the first element is used. With three days fetched, the entry gets index
				// 0's date as its day and that day's average over the valid pollen.
				finishedLoading(todayData.getAveragePollution(validPollen), todayData.getDate());
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "Error while processing data", ex);
			showAlertConnectionError();
		} finally {
			hideProgressDialog();
		}
	}

	@Background
	void loadPreviewData() {
		try {
			showProgressDialog();

			// Same fetch as for a new entry, but all days go to the preview and the pollen key
			// filter is not applied.
			List<PollenData> data = mDiaryManager.fetchPollenData();

			if (data.isEmpty()) {
				// If there was a problem with fetching data...
				showAlertConnectionError();
			} else {
				finishedPreviewLoading(data);
			}
		} catch (Exception ex) {
			Log.e(getClass().getName(), "Error while processing data", ex);
			showAlertConnectionError();
		} finally {
			hideProgressDialog();
		}

	}

	/**
	 * Called when the preview fragment is ready to be launched.
	 * 
	 * @param pollenData
	 */
	@UiThread
	void finishedPreviewLoading(List<PollenData> pollenData) {

		PreviewFragment previewFragment = PreviewFragment_.builder().build();
		previewFragment.setPollenData(pollenData);

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
				R.anim.slide_in_from_left, R.anim.slide_out_to_right);

		// A late background result after this view is gone finds getView null and opens nothing.
		if (getView() != null) {
			ft.replace(((ViewGroup) getView().getParent()).getId(), previewFragment);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	/**
	 * Called when the new-entry fragment is ready to be launched.
	 * 
	 * @param pollutionValue
	 * @param serverToday
	 */
	@UiThread
	void finishedLoading(double pollutionValue, Date serverToday) {

		NewEntryFragment newEntryFragment = NewEntryFragment_.builder().build();
		// Both values are set before the transaction, so they are in place when the new-entry
		// screen creates its view.
		newEntryFragment.setToday(serverToday);
		newEntryFragment.setPollution(pollutionValue);

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
				R.anim.slide_in_from_left, R.anim.slide_out_to_right);

		if (getView() != null) {
			ft.replace(((ViewGroup) getView().getParent()).getId(), newEntryFragment);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	private void showProfileAlert() {
		// Not cancelable, so the dialog closes only through one of its two buttons; the negative
		// button just dismisses it.
		new AlertDialog.Builder(getActivity()).setTitle(R.string.Alert_Profile_T).setMessage(R.string.Alert_Profile_M)
				.setNegativeButton(R.string.Alert_Profile_BN, null)
				.setPositiveButton(R.string.Alert_Profile_BP, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Redirect to the profile tab
						PollenwarnerActivity main = (PollenwarnerActivity) getActivity().getParent();
						// Casts the activity's parent, so this works only while the diary runs
						// inside PollenwarnerActivity's tab host; index 1 is the profile tab.
						main.getPollenTabHost().setCurrentTab(1);
					}
				}).setCancelable(false).show();
	}

	/**
	 * Start a new diary entry.
	 */
	@Click(R.id.diary_button_new_entry)
	void onNewEntryClicked() {
		// A null city means no profile location is set; no data is fetched then, and the profile
		// prompt shows instead.
		if (PreferencesManager.getInstance()._alarmCity != null) {
			loadPollenData();
		} else {
			showProfileAlert();
		}
	}

	/**
	 * Month overview.
	 */
	@Click(R.id.diary_month)
	void onMonthOverviewClicked() {

		DiaryMonthFragment fragment = DiaryMonthFragment_.builder().build();

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
				R.anim.slide_in_from_left, R.anim.slide_out_to_right);

		if (getView() != null) {
			ft.replace(((ViewGroup) getView().getParent()).getId(), fragment);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	/**
	 * Open year overview.
	 */
	@Click(R.id.diary_year)
	void onYearOverviewClicked() {

		DiaryYearFragment fragment = DiaryYearFragment_.builder().build();

		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
				R.anim.slide_in_from_left, R.anim.slide_out_to_right);

		if (getView() != null) {
			ft.replace(((ViewGroup) getView().getParent()).getId(), fragment);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	/**
	 * Open entries list.
	 */
	@Click(R.id.diary_button_entries)
	void onEntriesClicked() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
				R.anim.slide_in_from_left, R.anim.slide_out_to_right);

		if (getView() != null) {
			// The entries list needs no preloaded data, so it is built and shown right away
			// without a background step.
			ft.replace(((ViewGroup) getView().getParent()).getId(), EntriesFragment_.builder().build());
			ft.addToBackStack(null);
			ft.commit();
		}

	}

	/**
	 * Show the pollen preview.
	 */
	@Click(R.id.diary_preview)
	void onPreviewClicked() {
		// Same city check as for a new entry; the preview fetch needs a chosen location.
		if (PreferencesManager.getInstance()._alarmCity != null) {
			loadPreviewData();
		} else {
			showProfileAlert();
		}
	}

}
