/*
 * Checks the app's start in one pass: the registration service is started, every tab exists with
 * the forecast first, and the splash dialog closes. It then checks that the menu key moves to tab
 * 1 and that pausing the main controller with changed alarm settings sends the alarm to the web
 * service.
 */
package com.ixtevex.Pollenwarner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import de.brimerel.Pollenwarnung.R;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.PollenService;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void startShowsFourTabsWithTheForecastFirstAndPauseSendsTheAlarm() throws Exception {
		AppHost app = AppHost.start();
		Intent register = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		for (String tag : AppHost.TAGS)
			assertNotNull(shadowOf(app.tabHost()).getSpecByTag(tag));
		assertEquals(0, app.tabHost().getCurrentTab());
		assertTrue(app.main._splashDialog.isShowing());
		// After 4000 of idle time the splash dialog has closed and its field has been cleared.
		AppHost.idle(4000);
		assertTrue(app.main._splashDialog == null);

		VorhersageActivity forecast = app.tab(0);
		View map = forecast.findViewById(R.id.mapPager);
		assertEquals(View.VISIBLE, map.getVisibility());
		forecast.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(1, app.tabHost().getCurrentTab());

		HashMap<String, String> city = new HashMap<String, String>();
		city.put("citykey", "bremen");
		PreferencesManager.getInstance()._alarmCity = city;
		PreferencesManager.getInstance()._deviceIdOnServer = "12";
		Director.getInstance()._alarmSettingsChanged = true;
		// Pausing with _alarmSettingsChanged set sends the alarm city for device id 12. The
		// service's ALARMS map then holds that id, and the flag is reset.
		app.mainController.pause();
		assertTrue(AppHost.waitFor(() -> PollenService.ALARMS.containsKey("12"), 20));
		assertFalse(Director.getInstance()._alarmSettingsChanged);
	}
}
