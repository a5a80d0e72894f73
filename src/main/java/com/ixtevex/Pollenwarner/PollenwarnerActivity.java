/*
 * Main tabbed screen of the app. On creation it picks a theme by screen size and loads stored
 * preferences into PreferencesManager. It starts C2DM registration when no device token is stored,
 * shows a splash dialog, and builds four tabs whose host it hands to Director. Each resume clears
 * Director's two loading-finished flags, and each pause asks Director to send the alarm settings
 * to the server. The registration request started here is answered by a broadcast that
 * MyC2dmReceiver handles.
 */
package com.ixtevex.Pollenwarner;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.ixtevex.Pollenwarner.diary.DiaryActivity_;

import de.brimerel.Pollenwarnung.R;

public class PollenwarnerActivity extends TabActivity {
	private static final Boolean LOGGING = false;
	private static final String LOGTAG = "PollenwarnerActivity";

	TabHost _tabHost;

	/**
	 * Null once the splash has been dismissed; removeSplashScreen relies on that so the dismissal
	 * runs only once.
	 */
	protected Dialog _splashDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView, because a theme applied after
		// views are inflated does not restyle them.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
			setTheme(R.style.CustomThemeSmall);
		else
			setTheme(R.style.CustomTheme);

		// load preferences and set it to director
		PreferencesManager.getInstance().loadPreferences(this);
		// Preferences must be loaded first, because the token read here is the stored one; an
		// empty string means no registration id has been kept.
		if (PreferencesManager.getInstance()._deviceToken.equalsIgnoreCase(""))
			sendRegistrationCall();

		Director.getInstance()._curCityPollenLoadingFinished = false;
		Director.getInstance()._pollenDataLoadingFinished = false;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		showSplashScreen();

		_tabHost = getTabHost();

		// Each tab uses its own inflated layout as the indicator and starts a separate activity as
		// its content; the tags given here are the strings the change listener compares.
		View tabview = LayoutInflater.from(_tabHost.getContext()).inflate(
				R.layout.tab_vorhersage, null);
		Intent intent = new Intent().setClass(this, VorhersageActivity.class);
		TabHost.TabSpec spec = _tabHost.newTabSpec("vorhersage")
				.setIndicator(tabview).setContent(intent);
		_tabHost.addTab(spec);

		tabview = LayoutInflater.from(_tabHost.getContext()).inflate(
				R.layout.tab_alarm, null);
		intent = new Intent().setClass(this, PollenAlarmActivity.class);
		spec = _tabHost.newTabSpec("pollenalarm").setIndicator(tabview)
				.setContent(intent);
		_tabHost.addTab(spec);

		tabview = LayoutInflater.from(_tabHost.getContext()).inflate(
				R.layout.tab_tipps, null);
		intent = new Intent().setClass(this, TippsActivity.class);
		spec = _tabHost.newTabSpec("tipps").setIndicator(tabview)
				.setContent(intent);
		_tabHost.addTab(spec);

		tabview = LayoutInflater.from(_tabHost.getContext()).inflate(
				R.layout.tab_diary, null);
		intent = new Intent().setClass(this, DiaryActivity_.class);
		// The diary tab's tag is "profil", which is the name the listener maps to index 4.
		spec = _tabHost.newTabSpec("profil").setIndicator(tabview)
				.setContent(intent);
		_tabHost.addTab(spec);

		_tabHost.setCurrentTab(0);
		_tabHost.getTabWidget().setStripEnabled(false);
		_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabstring) {
				// The tab tag is mapped to a 1-based index, with 0 for an unknown tag; the value
				// is only written to the log.
				int index = 0;
				if (tabstring.equals("vorhersage"))
					index = 1;
				if (tabstring.equals("pollenalarm"))
					index = 2;
				if (tabstring.equals("tipps"))
					index = 3;
				if (tabstring.equals("profil"))
					index = 4;

				if (LOGGING)
					Log.d("MyActivity", "index=" + index + " - label="
							+ tabstring);
			}
		});

		// Shares the tab host through the Director singleton.
		Director.getInstance()._tabHost = _tabHost;
	}

	public TabHost getPollenTabHost() {
		return _tabHost;
	}

	private static View createTabView(final Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_alarm,
				null);
		return view;
	}

	/**
	 * Shows the Dialog that displays the splash screen
	 */
	protected void showSplashScreen() {
		_splashDialog = new Dialog(this, R.style.SplashScreen);
		_splashDialog.setContentView(R.layout.splash);
		_splashDialog.setCancelable(false);
		_splashDialog.show();

		// Set Runnable to remove splash screen just in case
		final Handler handler = new Handler();
		// Fallback that dismisses the splash after 4000 ms; the handler was created on the main
		// thread, so the removal runs on the UI thread.
		handler.postDelayed(new Runnable() {
			public void run() {
				removeSplashScreen();
			}
		}, 4000);
	}

	/**
	 * Removes the Dialog that displays the splash screen
	 */
	protected void removeSplashScreen() {
		if (_splashDialog != null) {
			_splashDialog.dismiss();
			_splashDialog = null;
		}
	}

	@Override
	public void onResume() {
		Director.getInstance()._curCityPollenLoadingFinished = false;
		Director.getInstance()._pollenDataLoadingFinished = false;
		if (LOGGING)
			Log.d(LOGTAG, "onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		if (LOGGING)
			Log.d(LOGTAG, "onPause");
		// Runs on every pause, so the alarm settings are sent whenever the activity leaves the
		// foreground.
		Director.getInstance().sendAlarmToServer();
		super.onPause();
	}

	// ////////
	// c2dm stuff

	/**
	 * Perform registration for C2DM message broadcasting
	 */
	public void sendRegistrationCall() {
		if (LOGGING)
			Log.i("C2DM", "sendRegistrationCall");

		Context context = getBaseContext();
		Intent registrationIntent = new Intent(
				"com.google.android.c2dm.intent.REGISTER");
		// The request is addressed to the Google services framework package, which performs C2DM
		// registration; the result comes back as the REGISTRATION broadcast.
		registrationIntent.setPackage("com.google.android.gsf");

		// The "app" extra is a PendingIntent that identifies this application to the registration
		// service; "sender" names the account allowed to push messages to it.
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(context,
				0, new Intent(), 0));
		registrationIntent.putExtra("sender", "push.sender@mail.example");
		context.startService(registrationIntent);
	}

	public void showTestNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(ns);

		int icon = R.drawable.notification_icon;
		CharSequence tickerText = "Pollenwarnung";
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);

		Context contextApp = this.getApplicationContext();
		CharSequence contentTitle = "Pollenwarnung";
		CharSequence contentText = "Test Notification";

		Intent notificationIntent = new Intent(contextApp,
				PollenwarnerActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(contextApp, 0,
				notificationIntent, 0);

		notification.defaults = Notification.DEFAULT_ALL;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.setLatestEventInfo(contextApp, contentTitle, contentText,
				contentIntent);

		// Uses id 1, the same as MyC2dmReceiver.HELLO_ID, so a test notification and a pushed one
		// replace each other.
		mNotificationManager.notify(1, notification);
	}
}
