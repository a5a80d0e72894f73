/*
 * Drives the app under Robolectric for the tests. start() brings the web service up, clears its
 * ALARMS and static singletons by reflection, and sets up PollenwarnerActivity. tab() builds each
 * tab's activity from its spec when it is first used and keeps it with its controller; recreate()
 * and pause() act on that stored controller. The static helpers step the main looper, find or
 * press alert dialogs and read private fields. A test must call start() or startWithoutService()
 * before using an instance.
 */
package com.ixtevex.Pollenwarner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.ixtevex.Pollenwarnung.orm.DiaryManager_;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import webservice.PollenService;

/**
 * Does the host's part that Robolectric's TabHost leaves out: it starts PollenwarnerActivity,
 * builds each tab's activity from its spec's intent and gives it the tab activity as parent.
 */
public class AppHost {
	/**
	 * The order must match the host's tabs, because tab(i) looks up TAGS[i]; index 1 is the alarm
	 * tab used by AlarmTest.
	 */
	public static final String[] TAGS = { "vorhersage", "pollenalarm", "tipps", "profil" };

	public final PollenwarnerActivity main;
	public final ActivityController<PollenwarnerActivity> mainController;
	/**
	 * A slot stays null until tab(index) has built it, so recreate and pause need tab(index) to
	 * have been called first.
	 */
	private final Activity[] tabs = new Activity[4];
	private final ActivityController<?>[] controllers = new ActivityController<?>[4];

	private AppHost(ActivityController<PollenwarnerActivity> main) {
		this.mainController = main;
		this.main = main.get();
	}

	/** A fresh start: singletons of an earlier run are dropped and the web service is up. */
	public static AppHost start() throws Exception {
		// Port 80; clearing ALARMS lets tests see only what this run sends.
		PollenService.start(80);
		PollenService.ALARMS.clear();
		return startWithoutService();
	}

	public static AppHost startWithoutService() throws Exception {
		// Nulling these statics makes the next getInstance build new objects instead of reusing
		// one from an earlier test.
		reset(Director.class, "_instance");
		reset(PreferencesManager.class, "_instance");
		reset(DiaryManager_.class, "instance_");
		// OpenHelperManager keeps a static helper and a usage count; both are cleared so a new
		// helper is created for this run's application.
		reset(OpenHelperManager.class, "helper");
		Field count = OpenHelperManager.class.getDeclaredField("instanceCount");
		count.setAccessible(true);
		count.setInt(null, 0);
		// setup() takes the main activity through create, start, postCreate, resume and visible.
		ActivityController<PollenwarnerActivity> c = Robolectric.buildActivity(PollenwarnerActivity.class).setup();
		return new AppHost(c);
	}

	private static void reset(Class<?> cls, String field) throws Exception {
		Field f = cls.getDeclaredField(field);
		f.setAccessible(true);
		// Setting with a null owner works only for static fields; a wrong name raises
		// NoSuchFieldException.
		f.set(null, null);
	}

	public TabHost tabHost() {
		return main.getPollenTabHost();
	}

	/** The activity of tab index, built from its spec on first use, resumed. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T tab(int index) {
		// A tab is built once; later calls return the same object, even after pause.
		if (tabs[index] == null) {
			TabHost.TabSpec spec = shadowOf(tabHost()).getSpecByTag(TAGS[index]);
			Intent intent = shadowOf(spec).getContentAsIntent();
			Class<? extends Activity> cls;
			try {
				// The spec's intent names the activity class, which is loaded by name.
				cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
			// The parent is set after onCreate and before onStart, so getParent() returns the main
			// activity from onStart onward but not during onCreate.
			shadowOf(c.get()).setParent(main);
			c.start().postCreate(null).resume().visible();
			tabs[index] = c.get();
			controllers[index] = c;
		}
		return (T) tabs[index];
	}

	/** Builds the tab's activity anew from its saved state, as a configuration change does. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T recreate(int index) {
		// recreate produces a new activity object, so the slot and its parent are set again.
		controllers[index].recreate();
		tabs[index] = controllers[index].get();
		shadowOf(tabs[index]).setParent(main);
		return (T) tabs[index];
	}

	/** Pauses the tab's activity, as leaving the tab or the app does. */
	public void pause(int index) {
		controllers[index].pause();
	}

	/** Runs the main looper in 100 ms steps until the condition holds or the seconds pass. */
	public static boolean waitFor(BooleanSupplier condition, int seconds) {
		// For seconds 20 the deadline is 20000 ms of real time from now; the condition is tested
		// before the deadline, so it can still pass on the last round.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			// Each round advances the main looper's clock by 100 ms and runs what falls due, then
			// sleeps 10 ms of real time so background work can finish.
			idle(100);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	public static void idle(int millis) {
		// Advances the main looper's clock by millis and runs the tasks that come due; with 0 it
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	/** The showing alert whose title is the given string resource, or null. */
	public static AlertDialog alert(int titleRes) {
		String title = RuntimeEnvironment.getApplication().getString(titleRes);
		return alert(title);
	}

	public static AlertDialog alert(String title) {
		// Only AlertDialogs that are still showing count, and the first one whose title matches
		// the text is returned.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()) {
				ShadowAlertDialog s = Shadow.extract(d);
				// String.valueOf turns a null title into "null", so a dialog without a title
				// matches no real string resource.
				if (title.equals(String.valueOf(s.getTitle())))
					return (AlertDialog) d;
			}
		}
		return null;
	}

	/** Presses a dialog button and lets its handler run. */
	public static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs whatever the button's handler posted to the main looper before press
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Reads a field of the app's object that the app keeps to itself. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			// getDeclaredField looks only at the object's own runtime class, so a field declared
			// in a superclass ends in IllegalStateException.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
