/*
 * Drives the forecast tab of the running app under Robolectric and checks the map dots, day
 * labels, city search, recent cities, location lookup and list pages. Each test first calls
 * open(), which waits until the pollen data has loaded and the progress dialog has closed.
 * Expected dot levels are read from stubs/service/levels.csv by level() and turned into drawable
 * ids by dotRes(), so the expectations change with that file. Private state of the activity and
 * its adapters is reached through AppHost.field. Pollen choices and loading flags are read and set
 * on the PreferencesManager and Director singletons.
 */
package com.ixtevex.Pollenwarner;

import static com.ixtevex.Pollenwarner.AppHost.alert;
import static com.ixtevex.Pollenwarner.AppHost.field;
import static com.ixtevex.Pollenwarner.AppHost.press;
import static com.ixtevex.Pollenwarner.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import de.brimerel.Pollenwarnung.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import webservice.PollenService;

@RunWith(RobolectricTestRunner.class)
public class ForecastTest {
	/**
	 * Both fields are set by open(), or directly in serviceDownShowsTheServerErrorAlert; the
	 * helpers below read forecast, so one of these must run first.
	 */
	private AppHost app;
	private VorhersageActivity forecast;

	/** Starts the app on the forecast tab and waits until the pollen data is on the map. */
	private void open() throws Exception {
		app = AppHost.start();
		forecast = app.tab(0);
		// Waits for both the Director flag and the closed progress dialog, so the map pages are
		// ready before any test reads them; the assertion fails if that does not happen within the
		// waitFor limit of 20.
		assertTrue(waitFor(() -> Director.getInstance()._pollenDataLoadingFinished && !forecast._progressDialog.isShowing(), 20));
	}

	/**
	 * Returns one map pager page by reading the private _mapAdapter field and then its views list;
	 * the tests use pages 0 and 1.
	 */
	private RelativeLayout mapPage(int page) {
		MapAdapter adapter = field(forecast, "_mapAdapter");
		List<RelativeLayout> views = field(adapter, "views");
		return views.get(page);
	}

	/** The level of a pollen in the stand-in's data, by city and day offset. */
	private static int level(String citykey, int day, String pollen) throws Exception {
		List<String> keys = null;
		// Each city row holds the city key, then one field per day offset starting at today, each
		// a string of one digit per pollen in keys order. With keys hazel;birch and a row
		// berlin;12;30, level("berlin", 1, "birch") takes field 2, "30", and its character at
		// index 1, giving 0.
		for (String line : Files.readAllLines(Paths.get("stubs/service/levels.csv"))) {
			String[] f = line.split(";");
			// The keys row lists pollen names after its first field, so a name's index in this
			// list is the position of that pollen's digit in every day field; keys is only set
			// here, so this row has to come before any city row that is looked up.
			if (f[0].equals("keys"))
				keys = Arrays.asList(f).subList(1, f.length);
			else if (f[0].equals(citykey))
				return f[day + 1].charAt(keys.indexOf(pollen)) - '0';
		}
		// A city key with no row ends here instead of returning a level.
		throw new IllegalArgumentException(citykey);
	}

	/**
	 * Maps levels 0 to 3 onto the drawables pollen_1 to pollen_4, so level 2 gives pollen_3; any
	 * other level throws ArrayIndexOutOfBoundsException.
	 */
	private static int dotRes(int level) {
		return new int[] { R.drawable.pollen_1, R.drawable.pollen_2, R.drawable.pollen_3, R.drawable.pollen_4 }[level];
	}

	/**
	 * Selects exactly the named pollen by rewriting the value of every key already in the
	 * preferences map; names not in the map are not added. Tests call it before clicking a day
	 * button or a city, so the redraw that follows uses the new choice.
	 */
	private static void onlyPollen(String... keys) {
		HashMap<String, Boolean> pollen = PreferencesManager.getInstance()._pollen;
		for (String key : pollen.keySet())
			pollen.put(key, Arrays.asList(keys).contains(key));
	}

	/**
	 * Finds the dot by its tag, which is the display name and the city key joined by "::". It then
	 * compares the resource the drawable was created from with the one for the expected level.
	 */
	private void assertDot(int page, String tag, int expectedLevel) {
		ImageButton dot = (ImageButton) mapPage(page).findViewWithTag(tag);
		assertEquals(View.VISIBLE, dot.getVisibility());
		assertEquals(dotRes(expectedLevel), shadowOf(dot.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Types the text, presses search and waits for the progress dialog to close; the waitFor
	 * result is ignored, so a search that never finishes shows up only in later assertions.
	 */
	private void search(String text) {
		EditText field = (EditText) forecast.findViewById(R.id.searchText);
		field.setText(text);
		forecast.findViewById(R.id.search_search).performClick();
		waitFor(() -> !forecast._progressDialog.isShowing(), 20);
	}

	/**
	 * Throws NullPointerException when no current city is set, so tests call it only after a
	 * search or pick that sets one.
	 */
	private static String current(String key) {
		return PreferencesManager.getInstance()._currentCity.get(key);
	}

	@Test
	public void mapShowsWelcomeAndADotPerCityColouredByTheHighestSelectedPollen() throws Exception {
		open();
		AlertDialog welcome = alert(R.string.Alert_Welcome_T);
		assertNotNull(welcome);
		onlyPollen("birch", "grass");
		// Clicking the first day button redraws the page with the selection just made. Each dot
		// then shows the higher of the two selected levels for today: birch 1 and grass 3 give
		// level 3, which is pollen_4.
		mapPage(0).findViewById(R.id.tabButton1).performClick();
		assertDot(0, "Hannover::hannover", Math.max(level("hannover", 0, "birch"), level("hannover", 0, "grass")));
		assertDot(0, "Nürnberg::nuernberg", Math.max(level("nuernberg", 0, "birch"), level("nuernberg", 0, "grass")));

		// labels: today, then the service's dates
		SimpleDateFormat df = new SimpleDateFormat("EE dd.MM.");
		Calendar day = Calendar.getInstance();
		assertEquals("Heute", ((Button) mapPage(0).findViewById(R.id.tabButton1)).getText().toString());
		// The second button of page 1 is expected to show the date four days ahead, as weekday and
		// day.month. Page 0's buttons cover offsets 0 to 2, and page 1 holds the later days.
		day.add(Calendar.DAY_OF_MONTH, 4);
		assertEquals(df.format(day.getTime()), ((Button) mapPage(1).findViewById(R.id.tabButton2)).getText().toString());

		// button 2 of the welcome dialog goes to the alarm tab
		press(welcome, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, app.tabHost().getCurrentTab());
	}

	@Test
	public void dayTabsAndTheSecondPageChooseTheDay() throws Exception {
		open();
		onlyPollen("hazel");
		// The third button of page 0 selects day offset 2.
		mapPage(0).findViewById(R.id.tabButton3).performClick();
		assertDot(0, "Wiesbaden::wiesbaden", level("wiesbaden", 2, "hazel"));

		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) forecast.findViewById(R.id.mapPager);
		// Moves to the second map page without animation before using its buttons; the second
		// button there selects day offset 4.
		pager.setCurrentItem(1, false);
		mapPage(1).findViewById(R.id.tabButton2).performClick();
		assertDot(1, "Wiesbaden::wiesbaden", level("wiesbaden", 4, "hazel"));
	}

	@Test
	public void welcomeButtonOneLoadsTheData() throws Exception {
		open();
		// Clearing the flag lets the final assertion show that the positive welcome button loaded
		// the data again.
		Director.getInstance()._pollenDataLoadingFinished = false;
		// Counted rather than checked with isShowing(): the fake clock can move on while the load
		// runs, so step() may close the dialog before press() returns.
		int shown = Collections.frequency(ShadowDialog.getShownDialogs(), forecast._progressDialog);
		press(alert(R.string.Alert_Welcome_T), AlertDialog.BUTTON_POSITIVE);
		assertEquals(shown + 1, Collections.frequency(ShadowDialog.getShownDialogs(), forecast._progressDialog));
		assertTrue(waitFor(() -> !forecast._progressDialog.isShowing(), 20));
		assertTrue(Director.getInstance()._pollenDataLoadingFinished);
	}

	@Test
	public void serviceDownShowsTheServerErrorAlert() throws Exception {
		// The service is stopped before the app starts, so the first load fails and the server
		// error alert is expected.
		PollenService.stop();
		try {
			app = AppHost.startWithoutService();
			forecast = app.tab(0);
			assertTrue(waitFor(() -> alert(R.string.Alert_ServerError_T) != null, 20));
		} finally {
			// Restarts the service even when the wait fails, so the tests that follow find it
			// running.
			PollenService.start(80);
		}
	}

	@Test
	public void searchWithOneHitSetsTheCity() throws Exception {
		open();
		search("Berlin");
		// A single hit sets the current city at once, shows its name in the label and brings back
		// the search base view.
		assertEquals("berlin", current("citykey"));
		assertEquals("Berlin", ((TextView) forecast.findViewById(R.id.search_label)).getText().toString());
		assertEquals(View.VISIBLE, forecast.findViewById(R.id.search_base).getVisibility());
	}

	@Test
	public void searchWithSeveralHitsShowsThePickListWithProvinceLessRowsAbroad() throws Exception {
		open();
		// "burg" matches several cities, so the pick list appears. Rows give name and postcode,
		// then province and country for German cities, or only the country for cities abroad.
		search("burg");
		ListView list = (ListView) forecast.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add((String) list.getAdapter().getItem(i));
		assertTrue(rows.toString(), rows.contains("Hamburg 20095\nHamburg, Deutschland"));
		assertTrue(rows.toString(), rows.contains("Salzburg 5020\nÖsterreich"));
		int salzburg = rows.indexOf("Salzburg 5020\nÖsterreich");
		// Clicking the Salzburg row at its position makes that city current.
		list.performItemClick(null, salzburg, salzburg);
		assertEquals("salzburg", current("citykey"));
	}

	@Test
	public void searchWithoutHitAlertsAndAnEmptySearchCancels() throws Exception {
		open();
		search("Xyzzy");
		assertNotNull(alert(R.string.Alert_NoCityFound_T));
		// A search without a hit leaves the current city unset.
		assertNull(PreferencesManager.getInstance()._currentCity);

		View overlay = forecast.findViewById(R.id.search_overlay_rl1);
		// The overlay is shown by hand so that the empty search can be seen to hide it.
		overlay.setVisibility(View.VISIBLE);
		search("");
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void recentCitiesListEarlierCitiesOnceAndPickOne() throws Exception {
		open();
		search("Berlin");
		search("Leipzig");
		// Berlin is searched twice but kept once, so three searches leave two recent cities, with
		// Leipzig expected in the first row.
		search("Berlin");
		assertEquals(2, PreferencesManager.getInstance()._oldCities.size());

		// Clicking the search base opens the recent cities list.
		forecast.findViewById(R.id.search_base).performClick();
		ListView old = (ListView) forecast.findViewById(R.id.old_cities_list);
		assertEquals(2, old.getAdapter().getCount());
		assertEquals("Leipzig 04109\nSachsen, Deutschland", old.getAdapter().getItem(0));
		old.performItemClick(null, 0, 0);
		assertEquals("leipzig", current("citykey"));

		// Clear empties the search text; cancel then returns from the edit view to the base view.
		forecast.findViewById(R.id.button_clear).performClick();
		assertEquals("", ((EditText) forecast.findViewById(R.id.searchText)).getText().toString());
		forecast.findViewById(R.id.button_cancel).performClick();
		assertEquals(View.VISIBLE, forecast.findViewById(R.id.search_base).getVisibility());
		assertEquals(View.GONE, forecast.findViewById(R.id.search_edit).getVisibility());
	}

	@Test
	public void locationSearchNeedsTheFeatureAndLooksTheCityUpByPosition() throws Exception {
		open();
		// Before the location feature is set on the package manager, the button only shows an
		// alert titled Achtung.
		forecast.findViewById(R.id.search_gps).performClick();
		assertNotNull(alert("Achtung"));

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
		forecast.findViewById(R.id.search_gps).performClick();
		LocationManager lm = (LocationManager) forecast.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(48.2);
		fix.setLongitude(16.3);
		fix.setTime(System.currentTimeMillis());
		// A network fix is pushed through the shadow LocationManager; the app then looks the city
		// up by that position and is expected to set wien.
		shadowOf(lm).simulateLocation(fix);
		assertTrue(waitFor(() -> PreferencesManager.getInstance()._currentCity != null, 20));
		assertEquals("wien", current("citykey"));
	}

	@Test
	public void locationSearchAlertsWhenProvidersAreOffOrNoFixComes() throws Exception {
		open();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
		LocationManager lm = (LocationManager) forecast.getSystemService(Context.LOCATION_SERVICE);
		forecast.findViewById(R.id.search_gps).performClick();
		// Both providers are turned off after the click, and the GPS-disabled alert is expected
		// within the wait limit of 5.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertTrue(waitFor(() -> alert(R.string.Alert_GPSdisabled_T) != null, 5));

		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// With the providers on but no fix pushed, the GPS error alert is expected once the app
		// stops waiting, hence the longer limit of 60.
		forecast.findViewById(R.id.search_gps).performClick();
		assertTrue(waitFor(() -> alert(R.string.Alert_GPSerror_T) != null, 60));
	}

	/** Whether the row's three day dots show the city's birch levels. */
	private static boolean showsBirchOf(View row, String citykey) {
		// Compares the row's dots day1 to day3 with the birch levels for day offsets 0 to 2.
		int[] days = { R.id.day1, R.id.day2, R.id.day3 };
		for (int d = 0; d < 3; d++) {
			android.widget.ImageView dot = (android.widget.ImageView) row.findViewById(days[d]);
			// level() throws checked exceptions, which a waitFor lambda cannot, so they are
			// wrapped in AssertionError. A missing drawable returns false, which lets waitFor keep
			// polling until the row is drawn.
			try {
				if (dot.getDrawable() == null || shadowOf(dot.getDrawable()).getCreatedFromResId() != dotRes(level(citykey, d, "birch")))
					return false;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		return true;
	}

	@Test
	public void cityListShowsARowPerSelectedPollenOnTwoPagesAndReturnsToTheMap() throws Exception {
		open();
		search("Berlin");
		onlyPollen("birch", "grass", "rye");
		// Clicking Berlin's dot switches the view animator to child 1, the list page, and starts
		// loading that city's pollen data.
		mapPage(0).findViewWithTag("Berlin::berlin").performClick();
		ViewAnimator animator = field(forecast, "_viewanimator");
		assertEquals(1, animator.getDisplayedChild());
		assertTrue(waitFor(() -> Director.getInstance()._curCityPollenLoadingFinished && !forecast._progressDialog.isShowing(), 20));

		ListAdapter adapter = field(forecast, "_listAdapter");
		// The list pages are built and filled directly. The test expects two pages with one row
		// per selected pollen, three here, with birch (Birke) first.
		adapter.generateList(0);
		adapter.generateList(1);
		adapter.refreshPollenData(0);
		List<RelativeLayout> pages = field(adapter, "views");
		assertEquals(2, pages.size());
		LinearLayout rows = (LinearLayout) pages.get(0).findViewById(R.id.linearlayoutlist);
		assertEquals(3, rows.getChildCount());
		assertEquals("Birke", ((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText().toString());
		assertTrue(showsBirchOf(rows.getChildAt(0), "berlin"));

		// A city chosen on the list page, by search or from the recent cities, redraws its rows.
		View listPage = forecast.findViewById(R.id.search2);
		((EditText) listPage.findViewById(R.id.searchText)).setText("Leipzig");
		listPage.findViewById(R.id.search_search).performClick();
		// Waits until the first row shows Leipzig's birch levels, because the rows are redrawn
		// only after the city search finishes.
		assertTrue(waitFor(() -> showsBirchOf(rows.getChildAt(0), "leipzig"), 20));
		listPage.findViewById(R.id.search_base).performClick();
		ListView old = (ListView) listPage.findViewById(R.id.old_cities_list);
		// The order of the recent cities is not relied on; Berlin's row is found by its text.
		int berlin = old.getAdapter().getItem(0).toString().startsWith("Berlin") ? 0 : 1;
		old.performItemClick(null, berlin, berlin);
		assertTrue(waitFor(() -> showsBirchOf(rows.getChildAt(0), "berlin"), 20));

		// The map button returns to animator child 0.
		forecast.findViewById(R.id.button_map).performClick();
		assertEquals(0, animator.getDisplayedChild());
		forecast.findViewById(R.id.button_list).performClick();
		// Back on the list page returns to the map instead of finishing the activity.
		forecast.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(0, animator.getDisplayedChild());
		assertFalse(forecast.isFinishing());
	}
}
