/*
 * Robolectric tests for the alarm tab, push registration and messages, and preference strings.
 * They run against an in-process PollenService whose ALARMS map holds the settings sent per device
 * id. Most tests call open(), which starts the app fresh through AppHost, opens tab 1 and gives it
 * device id 4711 and a token. They then click widgets and step the main looper until the service
 * or the preferences show the expected value. Each test relies on AppHost.start resetting the
 * singletons and ALARMS, so it begins from defaults.
 */
package com.ixtevex.Pollenwarner;

import static com.ixtevex.Pollenwarner.AppHost.alert;
import static com.ixtevex.Pollenwarner.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.brimerel.Pollenwarnung.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.PollenService;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private AppHost app;
	private PollenAlarmActivity alarm;

	/** Starts the app on the alarm tab as a device that the service knows already. */
	private void open() throws Exception {
		// start() drops the singletons and clears ALARMS, so earlier tests leave nothing behind.
		app = AppHost.start();
		alarm = app.tab(1);
		// A non-zero id keeps sends under 4711, which sent() looks up; an id of "0" makes the app
		// fetch a new id instead, as the last test shows.
		PreferencesManager.getInstance()._deviceIdOnServer = "4711";
		PreferencesManager.getInstance()._deviceToken = "token-1";
	}

	private void search(String text) {
		((EditText) alarm.findViewById(R.id.searchText)).setText(text);
		alarm.findViewById(R.id.search_search).performClick();
		// The progress dialog hiding marks the end of the search; the false that waitFor returns
		// on its 20 second timeout is ignored here.
		waitFor(() -> !alarm._progressDialog.isShowing(), 20);
	}

	/** The back button of the shown profile page. */
	private void profileBack() {
		// The page animator is private to the activity, so it is read through AppHost.field.
		android.widget.ViewAnimator pages = AppHost.field(alarm, "_viewanimator");
		pages.getCurrentView().findViewById(R.id.button_profil).performClick();
	}

	/** Waits until the service keeps settings for device 4711 with the given value. */
	private static boolean sent(String key, String value) {
		// The send happens asynchronously, so this polls for up to 20 seconds and returns false on
		// timeout; callers wrap it in assertTrue.
		return waitFor(() -> {
			Map<String, String> kept = PollenService.ALARMS.get("4711");
			return kept != null && value.equals(kept.get(key));
		}, 20);
	}

	@Test
	public void alarmCitySearchSetsTheCityAndSendsIt() throws Exception {
		open();
		search("Kiel");
		// Searching for "Kiel" stores citykey "kiel" locally and shows the typed name as the
		// label.
		assertEquals("kiel", PreferencesManager.getInstance()._alarmCity.get("citykey"));
		assertEquals("Kiel", ((TextView) alarm.findViewById(R.id.search_label)).getText().toString());
		assertTrue(sent("citykey", "kiel"));
	}

	@Test
	public void alarmOnNeedsACityAndSendsOnAndOff() throws Exception {
		open();
		ToggleButton toggle = (ToggleButton) alarm.findViewById(R.id.toggleButton1);
		toggle.performClick();
		// Turning the alarm on with no city shows the no-city alert and leaves the toggle
		// unchecked.
		assertNotNull(alert(R.string.Alert_NoAlarmCity_T));
		assertFalse(toggle.isChecked());

		search("Bern");
		assertTrue(sent("citykey", "bern"));
		// After the first send for the city, the service holds active as "false" until the toggle
		// is switched on.
		assertEquals("false", PollenService.ALARMS.get("4711").get("active"));
		toggle.performClick();
		assertTrue(sent("active", "true"));
		toggle.performClick();
		assertTrue(sent("active", "false"));
	}

	@Test
	public void aFailedSendShowsTheServerErrorAlert() throws Exception {
		open();
		search("Bern");
		// With the service stopped, the next send fails.
		PollenService.stop();
		try {
			ToggleButton toggle = (ToggleButton) alarm.findViewById(R.id.toggleButton1);
			toggle.performClick();
			// The error alert appears after the failed call returns, so the test waits for it
			// instead of checking at once.
			assertTrue(waitFor(() -> alert(R.string.Alert_ServerError_T) != null, 20));
		} finally {
			// The service is restarted even if the assertion fails, so later tests find it
			// running.
			PollenService.start(80);
		}
	}

	@Test
	public void myPollenComeFromThePreferencesAndSurviveARestart() throws Exception {
		open();
		alarm.findViewById(R.id.button_pollen).performClick();
		// checkbox4 is labelled Birke and maps to the key birch; checkbox15 is the "all" entry.
		CheckBox birch = (CheckBox) alarm.findViewById(R.id.checkbox4);
		CheckBox all = (CheckBox) alarm.findViewById(R.id.checkbox15);
		assertEquals("Birke", birch.getText().toString());
		assertTrue(birch.isChecked());
		assertTrue(all.isChecked());

		// Clearing one pollen also clears "all", both as a checkbox and in the preferences, and
		// drops birch from the valid keys.
		birch.performClick();
		assertFalse(PreferencesManager.getInstance()._pollen.get("birch"));
		assertFalse(all.isChecked());
		assertFalse(PreferencesManager.getInstance()._pollen.get("all"));
		assertFalse(PreferencesManager.getInstance().getKeysForValidPollen().contains("birch"));

		profileBack();
		// Pausing the tab, then starting anew with fresh singletons, shows that birch false and
		// grass true were kept across the restart.
		app.pause(1);
		app = AppHost.start();
		assertFalse(PreferencesManager.getInstance()._pollen.get("birch"));
		assertTrue(PreferencesManager.getInstance()._pollen.get("grass"));

		// a stored map that lacks birch: it counts as not selected
		PreferencesManager.getInstance()._pollen.remove("birch");
		assertFalse(PreferencesManager.getInstance().getKeysForValidPollen().contains("birch"));
		// The restart built a new AppHost, so tab 1 is a new activity that reads the map with
		// birch removed.
		alarm = app.tab(1);
		alarm.findViewById(R.id.button_pollen).performClick();
		birch = (CheckBox) alarm.findViewById(R.id.checkbox4);
		assertFalse(birch.isChecked());
		birch.performClick();
		assertTrue(PreferencesManager.getInstance()._pollen.get("birch"));
		all = (CheckBox) alarm.findViewById(R.id.checkbox15);
		// Checking "all" leaves birch selected and its checkbox checked.
		all.performClick();
		assertTrue(PreferencesManager.getInstance()._pollen.get("birch"));
		assertTrue(((CheckBox) alarm.findViewById(R.id.checkbox4)).isChecked());
	}

	@Test
	public void thresholdSnapsToThreeStopsAndAlarmTimeFollowsTheRadioButtons() throws Exception {
		open();
		search("Linz");
		alarm.findViewById(R.id.button_pollen_alarm).performClick();
		SeekBar seek = (SeekBar) alarm.findViewById(R.id.seekBar1);
		// The seek bar has stops at 0, 10 and 20 for thresholds 1, 2 and 3, and any position snaps
		// to the nearest stop: 4 becomes 0, 13 becomes 10 and 17 becomes 20.
		assertEquals(10, seek.getProgress());
		seek.setProgress(4);
		assertEquals(0, seek.getProgress());
		assertEquals(1, PreferencesManager.getInstance()._alarmThreshold);
		seek.setProgress(13);
		assertEquals(10, seek.getProgress());
		assertEquals(2, PreferencesManager.getInstance()._alarmThreshold);
		seek.setProgress(17);
		assertEquals(20, seek.getProgress());
		assertEquals(3, PreferencesManager.getInstance()._alarmThreshold);

		alarm.findViewById(R.id.button_alarmierung).performClick();
		RadioButton fourth = (RadioButton) alarm.findViewById(R.id.radioButton4);
		// The fourth radio button sets _alarmWhen to 4, and the summary label shows
		// text_alarmierung4.
		fourth.performClick();
		assertEquals(4, PreferencesManager.getInstance()._alarmWhen);
		alarm.findViewById(R.id.button_alarm).performClick();
		assertEquals(alarm.getString(R.string.text_alarmierung4),
				((TextView) alarm.findViewById(R.id.textView3)).getText().toString());

		// The test leaves the profile page before it expects when and threshold to reach the
		// service.
		profileBack();
		assertTrue(sent("when", "4"));
		assertTrue(sent("threshold", "3"));
	}

	@Test
	public void pushRegistrationStoresAndSendsTheTokenAndErrorsClearIt() throws Exception {
		app = AppHost.start();
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("0", PreferencesManager.getInstance()._deviceIdOnServer);
		// A registration broadcast carrying registration_id stores the token and then obtains a
		// non-zero device id from the service.
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
		AppHost.idle(0);
		assertEquals("reg-42", PreferencesManager.getInstance()._deviceToken);
		assertTrue(waitFor(() -> !"0".equals(PreferencesManager.getInstance()._deviceIdOnServer), 20));

		// A registration broadcast with an error extra sets the token to the empty string.
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		AppHost.idle(0);
		assertEquals("", PreferencesManager.getInstance()._deviceToken);

		PreferencesManager.getInstance()._deviceToken = "reg-43";
		// An unregistered extra clears the token in the same way.
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "de.brimerel.Pollenwarnung"));
		AppHost.idle(0);
		assertEquals("", PreferencesManager.getInstance()._deviceToken);
	}

	@Test
	public void pushMessageAndTestNotificationArePosted() throws Exception {
		app = AppHost.start();
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A receive broadcast posts a notification whose content text is the payload unchanged.
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", "Birke: starke Belastung in Berlin"));
		AppHost.idle(0);
		Notification push = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Birke: starke Belastung in Berlin", shadowOf(push).getContentText().toString());

		app.main.showTestNotification();
		assertEquals("Test Notification", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
	}

	@Test
	public void validPollenAreAllPollenWhenNoneIsSelected() throws Exception {
		app = AppHost.start();
		HashMap<String, Boolean> pollen = PreferencesManager.getInstance()._pollen;
		// Every key is set to false, "all" included.
		for (String key : pollen.keySet())
			pollen.put(key, false);
		ArrayList<String> valid = PreferencesManager.getInstance().getKeysForValidPollen();
		// With nothing selected, the valid list falls back to all 14 pollen keys and leaves out
		// "all".
		assertEquals(14, valid.size());
		assertFalse(valid.contains("all"));
	}

	@Test
	public void preferenceStringsRoundTrip() {
		PreferencesManager pm = PreferencesManager.getInstance();
		HashMap<String, Boolean> pollen = new HashMap<String, Boolean>();
		pollen.put("birch", true);
		pollen.put("grass", false);
		assertEquals(pollen, pm.stringToBooleanHashMap(pm.booleanHashMapToString(pollen)));

		HashMap<String, String> a = new HashMap<String, String>();
		a.put("name", "Wien");
		a.put("citykey", "wien");
		HashMap<String, String> b = new HashMap<String, String>();
		b.put("name", "Bern");
		ArrayList<HashMap<String, String>> cities = new ArrayList<HashMap<String, String>>(Arrays.asList(a, b));
		assertEquals(cities, pm.StringToHashMapArray(pm.hashMapArrayToString(cities)));
	}

	@Test
	public void sendTakesANewDeviceIdForDeviceZeroAndKeepsItOnOk() throws Exception {
		open();
		// Device id "0" makes the next send fetch a new id, which must parse as a positive
		// integer.
		PreferencesManager.getInstance()._deviceIdOnServer = "0";
		search("Graz");
		assertTrue(waitFor(() -> !"0".equals(PreferencesManager.getInstance()._deviceIdOnServer), 20));
		String id = PreferencesManager.getInstance()._deviceIdOnServer;
		assertTrue(Integer.parseInt(id) > 0);

		// Setting the changed flag makes sendAlarmToServer send; the service then holds the new
		// id, the id stays the same, and the error flag is not TRUE.
		Director.getInstance()._alarmSettingsChanged = true;
		Director.getInstance().sendAlarmToServer();
		assertTrue(waitFor(() -> PollenService.ALARMS.containsKey(id), 20));
		assertEquals(id, PreferencesManager.getInstance()._deviceIdOnServer);
		assertNotEquals(Boolean.TRUE, Director.getInstance()._alarmSendToServerError);
	}
}
