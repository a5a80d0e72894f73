/*
 * Tests the diary tab: its menu screens, creating and editing entries, the entries list, month
 * calendar, year chart, preview and impressum, and it also calls DiaryManager queries and helpers
 * directly. open() starts the app, optionally sets an alarm city, shows tab 3 and fetches the
 * DiaryManager. Entries are stored straight through the manager, screens are reached with menu()
 * and left with back(), and shown() reports which fragment fills the diary frame. Expected
 * pollution values come from stubs/service/levels.csv through firstDayAverage.
 */
package com.ixtevex.Pollenwarner.diary;

import static com.ixtevex.Pollenwarner.AppHost.alert;
import static com.ixtevex.Pollenwarner.AppHost.idle;
import static com.ixtevex.Pollenwarner.AppHost.press;
import static com.ixtevex.Pollenwarner.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.ixtevex.Pollenwarner.AppHost;
import com.ixtevex.Pollenwarner.PreferencesManager;
import com.ixtevex.Pollenwarnung.orm.DatabaseHelper;
import com.ixtevex.Pollenwarnung.orm.DiaryEntry;
import com.ixtevex.Pollenwarnung.orm.DiaryManager;
import com.ixtevex.Pollenwarnung.orm.DiaryManager_;
import com.ixtevex.Pollenwarnung.orm.PollenData;
import com.ixtevex.calendar.CalendarAdapter;
import com.ixtevex.calendar.CalendarMonthView;
import com.ixtevex.calendar.CalendarMonthView_;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.brimerel.Pollenwarnung.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DiaryTest {
	/**
	 * All three fields are set by open(); the recreation test replaces diary afterwards.
	 */
	private AppHost app;
	private DiaryActivity diary;
	private DiaryManager manager;

	/**
	 * Without an alarm city, new entry and preview only show the profile alert, as the menu test
	 * checks. idle(0) runs pending main-looper work before the manager is fetched.
	 */
	private void open(boolean withAlarmCity) throws Exception {
		app = AppHost.start();
		if (withAlarmCity) {
			HashMap<String, String> city = new HashMap<String, String>();
			city.put("name", "Berlin");
			city.put("citykey", "berlin");
			PreferencesManager.getInstance()._alarmCity = city;
		}
		diary = app.tab(3);
		idle(0);
		manager = DiaryManager_.getInstance_(diary);
	}

	private Fragment shown() {
		return diary.getSupportFragmentManager().findFragmentById(R.id.diary_frame);
	}

	/** Taps a menu item and waits for the screen it opens. */
	private <T extends Fragment> T menu(int item, Class<T> screen) {
		diary.findViewById(item).performClick();
		assertTrue(screen.getSimpleName(), waitFor(() -> screen.isInstance(shown()), 20));
		idle(0);
		return screen.cast(shown());
	}

	/** Taps the back button of the shown screen. */
	private void back() {
		// Finds the button by its label text, because each screen has its own back button, and
		// clicks the first match.
		String label = diary.getString(R.string.text_back_to_diary_main);
		java.util.ArrayList<View> buttons = new java.util.ArrayList<View>();
		shown().getView().findViewsWithText(buttons, label, View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		idle(0);
	}

	/**
	 * month counts from 0 as in GregorianCalendar, so day(2014, 4, 3, 9) is 3 May 2014 at 09:00.
	 */
	private static Date day(int year, int month, int dayOfMonth, int hour) {
		return new GregorianCalendar(year, month, dayOfMonth, hour, 0).getTime();
	}

	/**
	 * Stores straight through the manager, without going through any screen.
	 */
	private DiaryEntry store(Date date, double health, int weather, double pollution) {
		DiaryEntry entry = new DiaryEntry();
		entry.setDate(date);
		entry.setHealth(health);
		entry.setWeather(weather);
		entry.setPollution(pollution);
		manager.storeDiaryEntry(entry);
		return entry;
	}

	@Test
	public void menuItemsOpenTheirScreensAndBackReturns() throws Exception {
		open(false);
		// Each menu item must open its screen, and back must return to the main fragment.
		assertTrue(shown() instanceof DiaryMainFragment_);
		int[] items = { R.id.diary_button_entries, R.id.diary_month, R.id.diary_year, R.id.button_impressum };
		Class<?>[] screens = { EntriesFragment_.class, DiaryMonthFragment_.class, DiaryYearFragment_.class, ImpressumFragment_.class };
		for (int i = 0; i < items.length; i++) {
			menu(items[i], screens[i].asSubclass(Fragment.class));
			back();
			assertTrue(shown() instanceof DiaryMainFragment_);
		}
		// Without an alarm city these two items show the profile alert, whose positive button
		// switches to tab 1.
		for (int item : new int[] { R.id.diary_button_new_entry, R.id.diary_preview }) {
			diary.findViewById(item).performClick();
			AlertDialog profile = alert(R.string.Alert_Profile_T);
			assertNotNull(profile);
			press(profile, AlertDialog.BUTTON_POSITIVE);
			assertEquals(1, app.tabHost().getCurrentTab());
		}
		app.tabHost().setCurrentTab(3);
		// Back on the diary goes to tab 0.
		diary.onBackPressed();
		assertEquals(0, app.tabHost().getCurrentTab());
	}

	@Test
	public void newEntryTakesTheFirstDaysPollutionAndStoresWhatIsEntered() throws Exception {
		open(true);
		NewEntryFragment entryScreen = menu(R.id.diary_button_new_entry, NewEntryFragment_.class);
		Date today = new Date();
		assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(today),
				((TextView) diary.findViewById(R.id.diary_new_date)).getText().toString());

		SeekBar health = (SeekBar) diary.findViewById(R.id.new_entry_seekbar);
		SeekBar weather = (SeekBar) diary.findViewById(R.id.new_entry_seekbar_weather);
		// The bars snap to multiples of ten, so 17 becomes 20 and 9 becomes 10. The stored entry
		// keeps a tenth of each: health 2 and weather 1.
		health.setProgress(17);
		assertEquals(20, health.getProgress());
		weather.setProgress(9);
		assertEquals(10, weather.getProgress());

		diary.findViewById(R.id.button_complaints).performClick();
		idle(0);
		assertTrue(shown() instanceof ComplaintsFragment_);
		// Complaint checkboxes are tagged with bit values; ticking 4 and 512 stores the mask 4 |
		// 512 = 516.
		View complaints = diary.findViewById(R.id.layout_new);
		((CheckBox) complaints.findViewWithTag(4)).performClick();
		((CheckBox) complaints.findViewWithTag(512)).performClick();
		((EditText) diary.findViewById(R.id.diary_complaint_txt_notes)).setText("Augen jucken");
		back();
		assertTrue(shown() instanceof NewEntryFragment_);
		diary.findViewById(R.id.diary_entry_button_ok).performClick();
		idle(0);
		assertTrue(shown() instanceof DiaryMainFragment_);

		DiaryEntry stored = manager.getDiaryEntryForDate(today);
		assertEquals(2, stored.getHealth(), 0);
		assertEquals(1, stored.getWeather());
		assertEquals(4 | 512, stored.getHealthComplaints());
		assertEquals("Augen jucken", stored.getNotes());
		// Pollution is taken from the alarm city's day-0 levels, averaged over all pollen.
		assertEquals(firstDayAverage("berlin"), stored.getPollution(), 1e-9);

		// a second entry for the day warns and edits the stored one
		menu(R.id.diary_button_new_entry, NewEntryFragment_.class);
		// Opening a new entry on a day that already has one shows the warning and loads the stored
		// values, so health 2 appears as progress 20.
		assertNotNull(alert(R.string.Alert_EntryExist_T));
		assertEquals(20, ((SeekBar) diary.findViewById(R.id.new_entry_seekbar)).getProgress());
	}

	@Test
	public void newEntryAndComplaintsWorkAfterARecreationOfTheDiary() throws Exception {
		open(true);
		menu(R.id.diary_button_new_entry, NewEntryFragment_.class);
		((SeekBar) diary.findViewById(R.id.new_entry_seekbar)).setProgress(20);
		diary.findViewById(R.id.button_complaints).performClick();
		idle(0);

		// Recreating the activity must keep the complaints screen and the values chosen before it,
		// which the stored health and today's date confirm.
		diary = app.recreate(3);
		idle(0);
		assertTrue(shown() instanceof ComplaintsFragment_);
		((CheckBox) diary.findViewById(R.id.layout_new).findViewWithTag(4)).performClick();
		back();
		assertTrue(shown() instanceof NewEntryFragment_);
		Date today = new Date();
		assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(today),
				((TextView) diary.findViewById(R.id.diary_new_date)).getText().toString());
		diary.findViewById(R.id.diary_entry_button_ok).performClick();
		idle(0);
		assertTrue(shown() instanceof DiaryMainFragment_);
		DiaryEntry stored = manager.getDiaryEntryForDate(today);
		assertEquals(2, stored.getHealth(), 0);
		assertEquals(4, stored.getHealthComplaints());
		assertEquals(firstDayAverage("berlin"), stored.getPollution(), 1e-9);
	}

	@Test
	public void newEntryWithAFailingDatabaseAlertsAndLeaves() throws Exception {
		open(true);
		// Dropping the entries table makes the next database access fail, which must show the
		// database alert; its positive button returns to the main screen.
		OpenHelperManager.getHelper(diary, DatabaseHelper.class).getWritableDatabase().execSQL("DROP TABLE diary_entries");
		diary.findViewById(R.id.diary_button_new_entry).performClick();
		assertTrue(waitFor(() -> alert(R.string.Alert_Database_T) != null, 20));
		idle(0);
		press(alert(R.string.Alert_Database_T), AlertDialog.BUTTON_POSITIVE);
		assertTrue(shown() instanceof DiaryMainFragment_);
	}

	/** The average of today's levels of all pollen in the stand-in's data for a city. */
	private static double firstDayAverage(String citykey) throws Exception {
		// Averages the digits of the city's day-0 field, so "3120" gives (3 + 1 + 2 + 0) / 4 =
		// 1.5; an unknown key throws.
		for (String line : Files.readAllLines(Paths.get("stubs/service/levels.csv"))) {
			String[] f = line.split(";");
			if (f[0].equals(citykey)) {
				double sum = 0;
				for (char c : f[1].toCharArray())
					sum += c - '0';
				return sum / f[1].length();
			}
		}
		throw new IllegalArgumentException(citykey);
	}

	@Test
	public void entriesListNewestFirstWithLevelIconsAndStripedFillers() throws Exception {
		open(false);
		// Two May 2014 entries at 09:00. The list shows them newest first with their dates at
		// midnight, followed by null filler items.
		store(day(2014, 4, 3, 9), 0, 3, 2.5);
		store(day(2014, 4, 5, 9), 2, 1, 0.4);
		menu(R.id.diary_button_entries, EntriesFragment_.class);
		ListView list = (ListView) diary.findViewById(R.id.entries_listview);
		assertTrue(waitFor(() -> list.getAdapter() != null, 5));
		assertEquals(day(2014, 4, 5, 0), ((DiaryEntry) list.getAdapter().getItem(0)).getDate());
		assertEquals(day(2014, 4, 3, 0), ((DiaryEntry) list.getAdapter().getItem(1)).getDate());
		assertTrue(list.getAdapter().getCount() > 2);
		assertNull(list.getAdapter().getItem(2));

		EntriesListCell first = (EntriesListCell) list.getAdapter().getView(0, null, list);
		// The first row, 5 May, shows health 2 as the level of the health icon and pollution 0.4
		// as level 4 on the pollen icon.
		assertEquals(R.drawable.level_health, shadowOf(first.mImgHealth.getDrawable()).getCreatedFromResId());
		assertEquals(2, first.mImgHealth.getDrawable().getLevel());
		assertEquals(4, first.mImgPollen.getDrawable().getLevel());
		// A filler row has no date text and a transparent background.
		EntriesListCell filler = (EntriesListCell) list.getAdapter().getView(3, null, list);
		assertEquals("", filler.mTxtDate.getText().toString());
		assertEquals(android.R.color.transparent, shadowOf(filler.mTxtDate.getBackground()).getCreatedFromResId());
	}

	/** The title a month view shows for the given month. */
	private static String monthTitle(Calendar month) {
		// MMMMM gives the full month name in the default locale, which is matched against the
		// month view's title.
		return new SimpleDateFormat("MMMMM yyyy", Locale.getDefault()).format(month.getTime());
	}

	/** The month view that the pager shows for the given calendar month. */
	private CalendarMonthView monthView(ViewPager pager, Calendar month) {
		String title = monthTitle(month);
		for (int i = 0; i < pager.getChildCount(); i++) {
			CalendarMonthView view = (CalendarMonthView) pager.getChildAt(i).findViewById(R.id.calendar_month_view);
			if (title.equals(((TextView) view.findViewById(R.id.title)).getText().toString()))
				return view;
		}
		return null;
	}

	@Test
	// At xhdpi the 40dp icon is clearly taller than a line of date text.
	@Config(qualifiers = "xhdpi")
	public void monthPagerOpensOnThisMonthAndMarksDaysWithEntries() throws Exception {
		open(false);
		Calendar now = Calendar.getInstance();
		store(now.getTime(), 1, 0, 0);
		menu(R.id.diary_month, DiaryMonthFragment_.class);
		ViewPager pager = (ViewPager) diary.findViewById(R.id.calendar_view_pager);
		// The current month sits at item 12 of the pager.
		assertEquals(12, pager.getCurrentItem());
		CalendarMonthView month = monthView(pager, now);
		assertNotNull(month);

		android.widget.GridView grid = (android.widget.GridView) month.findViewById(R.id.grid_monthview);
		Set<Integer> heights = new HashSet<Integer>();
		for (int pos = 0; pos < grid.getAdapter().getCount(); pos++) {
			Calendar date = (Calendar) grid.getAdapter().getItem(pos);
			// Leading and trailing days from other months are skipped.
			if (date.get(Calendar.MONTH) != now.get(Calendar.MONTH))
				continue;
			View cell = grid.getAdapter().getView(pos, null, grid);
			ImageView health = (ImageView) cell.findViewById(R.id.img_health);
			boolean today = date.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH);
			assertEquals(today ? View.VISIBLE : View.GONE, health.getVisibility());
			if (today)
				assertEquals(1, health.getDrawable().getLevel());
			// Cells with and without an icon are equally tall, so the grid's rows hold each icon.
			cell.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// Each cell is measured at a fixed width of 60 with unlimited height; any second
			// height in the set fails the check below.
			heights.add(cell.getMeasuredHeight());
		}
		assertEquals(heights.toString(), 1, heights.size());

		// Next and previous move the pager one item each way; idle(1000) lets the page change
		// settle.
		month.findViewById(R.id.next).performClick();
		idle(1000);
		assertEquals(13, pager.getCurrentItem());
		monthView(pager, now).findViewById(R.id.previous).performClick();
		idle(1000);
		assertEquals(12, pager.getCurrentItem());
	}

	@Test
	public void yearChartShowsMonthlyHealthAveragesPerYearTab() throws Exception {
		open(false);
		// The two March 2014 entries, health 0 and 2, average 1. The chart value is expected as 1
		// × 0.67 + 0.33 = 1.0, and April, which has no entries, as 0.
		store(day(2014, 2, 1, 8), 0, 0, 0);
		store(day(2014, 2, 2, 8), 2, 0, 0);
		menu(R.id.diary_year, DiaryYearFragment_.class);
		idle(100);
		ViewAnimator charts = (ViewAnimator) diary.findViewById(R.id.year_chart_container);
		// There are three charts and the first is shown. Child 1 holds the series tested here, and
		// series index 2 is March counting from 0.
		assertEquals(3, charts.getChildCount());
		assertEquals(0, charts.getDisplayedChild());
		XYSeries march2014 = ((GraphicalView) charts.getChildAt(1)).getDataset().getSeriesAt(2);
		assertEquals(1 * 0.67 + 0.33, march2014.getY(0), 1e-9);
		XYSeries april2014 = ((GraphicalView) charts.getChildAt(1)).getDataset().getSeriesAt(3);
		assertEquals(0, april2014.getY(0), 1e-9);

		// The second tab button shows chart 1.
		diary.findViewById(R.id.tabButton2).performClick();
		assertEquals(1, charts.getDisplayedChild());
	}

	@Test
	public void previewShowsTheNextFiveDaysAsALineWithDateLabels() throws Exception {
		open(true);
		menu(R.id.diary_preview, PreviewFragment_.class);
		FrameLayout container = (FrameLayout) diary.findViewById(R.id.year_chart_container);
		XYSeries line = ((GraphicalView) container.getChildAt(0)).getDataset().getSeriesAt(0);
		// The line has one point for each of five days, and the labels show tomorrow and the day
		// four days after it.
		assertEquals(5, line.getItemCount());
		SimpleDateFormat df = new SimpleDateFormat("EE dd.MM.", Locale.getDefault());
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(df.format(day.getTime()), ((TextView) diary.findViewById(R.id.previes_tomorrow)).getText().toString());
		day.add(Calendar.DAY_OF_MONTH, 4);
		assertEquals(df.format(day.getTime()), ((TextView) diary.findViewById(R.id.previes_tomorrow_4)).getText().toString());
	}

	@Test
	public void previewWithTooFewDaysAlerts() throws Exception {
		open(true);
		// A fragment built directly is given only three days, fewer than the five the preview
		// draws, so it must show the database alert.
		PreviewFragment preview = PreviewFragment_.builder().build();
		List<PollenData> days = new ArrayList<PollenData>();
		for (int i = 0; i < 3; i++) {
			PollenData d = new PollenData();
			d.setDate(new Date());
			days.add(d);
		}
		preview.setPollenData(days);
		diary.getSupportFragmentManager().beginTransaction().replace(R.id.diary_frame, preview).commit();
		idle(0);
		assertNotNull(alert(R.string.Alert_Database_T));
	}

	@Test
	public void impressumTurnsMarkedPartsIntoLinks() throws Exception {
		open(false);
		menu(R.id.button_impressum, ImpressumFragment_.class);
		List<String> links = new ArrayList<String>();
		for (int id : new int[] { R.id.textView1, R.id.textView2 }) {
			CharSequence text = ((TextView) diary.findViewById(id)).getText();
			// No pipe markers may remain. Links from both text views are collected and must
			// include every expected target.
			assertFalse(text.toString().contains("|"));
			for (URLSpan span : ((Spanned) text).getSpans(0, text.length(), URLSpan.class))
				links.add(span.getURL());
		}
		assertTrue(links.toString(), links.containsAll(Arrays.asList("http://www.agency.example", "tel:+490000000001",
				"tel:+490000000002", "mailto:contact@publisher.example", "tel:+490000000003", "tel:+490000000004")));
	}

	@Test
	public void insertTestDataFills250DaysFromTheFirstOfApril2012() throws Exception {
		open(false);
		// Fills 250 daily entries from 1 April 2012. April to November make 244 days, so the last
		// is 6 December 2012; getAllEntries lists them newest first.
		manager.insertTestData();
		List<DiaryEntry> all = manager.getAllEntries();
		assertEquals(250, all.size());
		assertEquals(day(2012, 3, 1, 0), all.get(249).getDate());
		assertEquals(day(2012, 11, 6, 0), all.get(0).getDate());
	}

	@Test
	public void monthHealthAveragesByMonthWithEmptyMonthsAndAnExclusiveEnd() throws Exception {
		open(false);
		store(day(2014, 0, 10, 12), 1, 0, 0);
		store(day(2014, 0, 20, 12), 2, 0, 0);
		store(day(2014, 11, 31, 12), 0, 0, 0);
		store(day(2015, 0, 1, 12), 2, 0, 0);
		// January averages (1 + 2) / 2 = 1.5 and February, with no entry, gives -1. December holds
		// the single 0 entry, and the 1 January 2015 entry falls on the end date, which is
		// excluded.
		double[] months = manager.getMonthHealthAverages(day(2014, 0, 1, 0), day(2015, 0, 1, 0));
		assertEquals(1.5, months[0], 1e-9);
		assertEquals(-1, months[1], 1e-9);
		assertEquals(0, months[11], 1e-9);
	}

	@Test
	public void oneEntryPerDayWhateverTheTimeOfDay() throws Exception {
		open(false);
		// A second store on the same day replaces the first. The entry keeps the day at midnight
		// and is found from any hour of that day.
		store(day(2014, 5, 1, 8), 1, 0, 0);
		store(day(2014, 5, 1, 20), 2, 3, 0);
		assertEquals(1, manager.getAllEntries().size());
		DiaryEntry entry = manager.getDiaryEntryForDate(day(2014, 5, 1, 15));
		assertEquals(2, entry.getHealth(), 0);
		assertEquals(day(2014, 5, 1, 0), entry.getDate());
		assertNull(manager.getDiaryEntryForDate(day(2014, 5, 2, 8)));
	}

	@Test
	public void complaintMaskSetsAndClearsOnlyItsOwnBit() {
		DiaryEntry entry = new DiaryEntry();
		// Each complaint is one bit, so clearing 4 leaves only 512 set.
		entry.setHealthComplaint(4, true);
		entry.setHealthComplaint(512, true);
		entry.setHealthComplaint(4, false);
		assertEquals(512, entry.getHealthComplaints());
		assertFalse(entry.getHealthComplaint(4));
		assertTrue(entry.getHealthComplaint(512));
	}

	@Test
	public void calendarStartsWithTheLeadingDaysOfThePreviousMonth() throws Exception {
		open(false);
		Calendar may2013 = Calendar.getInstance(Locale.GERMANY);
		may2013.set(2013, 4, 15);
		// Positions 0 and 1 hold 29 and 30 April, disabled and drawn invisible, followed by the 31
		// days of May; no listener is passed.
		CalendarAdapter adapter = new CalendarAdapter(diary, may2013, null);
		// 1 May 2013 is a Wednesday; the week starts on Monday
		assertEquals(2 + 31, adapter.getCount());
		assertFalse(adapter.isEnabled(1));
		assertTrue(adapter.isEnabled(2));
		assertEquals(29, ((Calendar) adapter.getItem(0)).get(Calendar.DAY_OF_MONTH));
		assertEquals(View.INVISIBLE, adapter.getView(0, null, null).getVisibility());
	}

	@Test
	public void calendarWithoutListenerMovesItsOwnMonth() throws Exception {
		open(false);
		// Built without a listener, the view moves its own month and updates the title when next
		// is clicked.
		CalendarMonthView view = CalendarMonthView_.build(diary);
		Calendar month = Calendar.getInstance();
		view.setDate(month);
		assertEquals(monthTitle(month), ((TextView) view.findViewById(R.id.title)).getText().toString());
		view.findViewById(R.id.next).performClick();
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		assertEquals(monthTitle(next), ((TextView) view.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void nestedPipeTokensBecomeOneSpanEach() {
		CharSequence text = "Tel ||||||1|||||| Mail ||||m|||| Web ||w||";
		// Tokens are applied longest first. Each marked part becomes one span and loses its
		// markers, giving "Tel 1 Mail m Web w".
		text = ImpressumFragment.setSpanBetweenTokens(text, "||||||", new URLSpan("tel:1"));
		text = ImpressumFragment.setSpanBetweenTokens(text, "||||", new URLSpan("mailto:m"));
		text = ImpressumFragment.setSpanBetweenTokens(text, "||", new URLSpan("http://w"));
		assertEquals("Tel 1 Mail m Web w", text.toString());
		Spanned spanned = (Spanned) text;
		URLSpan[] spans = spanned.getSpans(0, text.length(), URLSpan.class);
		assertEquals(3, spans.length);
		for (URLSpan span : spans) {
			String linked = text.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString();
			assertEquals(span.getURL().substring(span.getURL().indexOf(':') + 1).replace("//", ""), linked);
		}
	}
}
