/*
 * Handles the two C2DM broadcasts this app receives. Registration results update the device token
 * held in PreferencesManager, and a new token is handed to Director. Pushed messages wake the
 * screen and post a notification that carries the payload text. onReceive only dispatches on the
 * action. handleMessage keeps a wake lock in mWakeLock and releases it from a Timer five seconds
 * later.
 */
package com.ixtevex.Pollenwarner;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import de.brimerel.Pollenwarnung.R;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class MyC2dmReceiver extends BroadcastReceiver {
	private static final Boolean LOGGING = false;

	public static URL url;

	private Context mContext;
	private PowerManager.WakeLock mWakeLock;

	private NotificationManager mNotificationManager;
	/**
	 * Fixed notification id, so each pushed message replaces the previous notification instead of
	 * adding another one.
	 */
	private static final int HELLO_ID = 1;

	Toast mToast;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (LOGGING)
			Log.i("c2dm", "onReceive");

		mContext = context;

		// The two action strings are the C2DM registration and message broadcasts; any other
		// action is ignored.
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistration(context, intent);
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			handleMessage(context, intent);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		if (LOGGING)
			Log.i("c2dm", "handleRegistration");

		String registration = intent.getStringExtra("registration_id");

		// The extras are checked in the order error, unregistered, registration_id, so an intent
		// carrying an error clears the token even if it also carries an id.
		if (intent.getStringExtra("error") != null) {
			// Registration failed
			if (LOGGING)
				Log.e("c2dm", "registration failed");
			String error = intent.getStringExtra("error");

			if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				if (LOGGING)
					Log.e("c2dm", "SERVICE_NOT_AVAILABLE");
			} else if ("ACCOUNT_MISSING".equals(error)) {
				if (LOGGING)
					Log.e("c2dm", "ACCOUNT_MISSING");
			} else if ("AUTHENTICATION_FAILED".equals(error)) {
				if (LOGGING)
					Log.e("c2dm", "AUTHENTICATION_FAILED");
			} else if ("TOO_MANY_REGISTRATIONS".equals(error)) {
				if (LOGGING)
					Log.e("c2dm", "TOO_MANY_REGISTRATIONS");
			} else if ("INVALID_SENDER".equals(error)) {
				if (LOGGING)
					Log.e("c2dm", "INVALID_SENDER");
			} else if ("PHONE_REGISTRATION_ERROR".equals(error)) {
				if (LOGGING)
					Log.e("c2dm", "PHONE_REGISTRATION_ERROR");
			}

			// Every failure, including codes not listed above, clears the in-memory token;
			// PollenwarnerActivity.onCreate requests registration again whenever the loaded token
			// is empty.
			PreferencesManager.getInstance()._deviceToken = "";
		} else if (intent.getStringExtra("unregistered") != null) {
			if (LOGGING)
				Log.w("c2dm", "unregistered");

			PreferencesManager.getInstance()._deviceToken = "";
		} else if (registration != null) {
			// Only the in-memory field changes here; it reaches SharedPreferences when
			// PreferencesManager.savePreferences next runs.
			PreferencesManager.getInstance()._deviceToken = registration;
			Director.getInstance().sendDeviceTokenToServer();
		}
	}

	private void handleMessage(Context context, Intent intent) {
		if (LOGGING)
			Log.i("c2dm", "handleMessage");

		String action = intent.getAction();

		if (LOGGING)
			Log.w("C2DM", "Message Receiver called");
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			if (LOGGING)
				Log.w("C2DM", "Received message");
			final String payload = intent.getStringExtra("payload");
			if (LOGGING)
				Log.d("C2DM", "dmControl: payload = " + payload);

			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// A lock still held in this field from an earlier message is released before the field
			// is replaced.
			if (mWakeLock != null)
				mWakeLock.release();
			// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, FULL_WAKE_LOCK
			// keeps it bright, and ON_AFTER_RELEASE keeps it lit briefly after release.
			mWakeLock = pm.newWakeLock(
					PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.ON_AFTER_RELEASE
							| PowerManager.FULL_WAKE_LOCK, "My Tag");
			mWakeLock.acquire();

			// Notification
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(ns);

			int icon = R.drawable.notification_icon;
			CharSequence tickerText = "Pollenwarnung";
			long when = System.currentTimeMillis();

			Notification notification = new Notification(icon, tickerText, when);

			Context contextApp = context.getApplicationContext();
			CharSequence contentTitle = "Pollenwarnung";
			CharSequence contentText = payload;

			Intent notificationIntent = new Intent(contextApp,
					PollenwarnerActivity.class);
			// With CLEAR_TOP and SINGLE_TOP, tapping the notification brings an existing
			// PollenwarnerActivity to the front instead of stacking a new one.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(contextApp,
					0, notificationIntent, 0);

			notification.defaults = Notification.DEFAULT_ALL;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			// FLAG_AUTO_CANCEL removes the notification when the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			notification.setLatestEventInfo(contextApp, contentTitle,
					contentText, contentIntent);

			mNotificationManager.notify(HELLO_ID, notification);

			// releases the wake lock after the given timer duration
			int timerDuration = 5000;
			Timer timer = new Timer();
			TimerTask releaselock = new TimerTask() {
				public void run() {
					mWakeLock.release();
				}
			};

			// The task fires once after 5000 ms on the Timer's own thread and releases whatever
			// lock mWakeLock holds at that moment.
			timer.schedule(releaselock, timerDuration);
		}
	}

}
