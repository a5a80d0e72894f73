/*
 * Opens each entry of the tips tab and checks the page it shows, then checks that the last entry
 * opens a web site chosen by locale. Entries are found by a tag holding their index. PAGES,
 * HEADERS and TITLES hold, in the same order, the expected asset name, header drawable and title
 * for entries 0 to 9.
 */
package com.ixtevex.Pollenwarner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import de.brimerel.Pollenwarnung.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TippsTest {
	private static final String[] PAGES = { "Experten-Duo", "Alltag", "Behandlung", "Gartenarbeit", "Haustiere", "Kinder",
			"Kontaktlinsen", "Schwangerschaft", "Sport", "Urlaub" };
	private static final int[] HEADERS = { R.drawable.tipps_expertenduo, R.drawable.tipps_alltag, R.drawable.tipps_behandlung,
			R.drawable.tipps_gartenarbeit, R.drawable.tipps_haustiere, R.drawable.tipps_kinder, R.drawable.tipps_kontaktlinsen,
			R.drawable.tipps_schwangerschaft, R.drawable.tipps_sport, R.drawable.tipps_urlaub };
	private static final int[] TITLES = { R.string.title_tipps0, R.string.title_tipps1, R.string.title_tipps2, R.string.title_tipps3,
			R.string.title_tipps4, R.string.title_tipps5, R.string.title_tipps6, R.string.title_tipps7, R.string.title_tipps8,
			R.string.title_tipps9 };

	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

	/**
	 * Clicks the entry inside the tips layout whose tag is its index written as a string.
	 */
	private static void open(TippsActivity tipps, int entry) {
		tipps.findViewById(R.id.layout_tipps).findViewWithTag(String.valueOf(entry)).performClick();
	}

	@Test
	public void eachTipOpensItsPageAndBackReturnsToTheList() throws Exception {
		AppHost app = AppHost.start();
		TippsActivity tipps = app.tab(2);
		ViewAnimator animator = AppHost.field(tipps, "_viewanimator");
		for (int i = 0; i < 10; i++) {
			open(tipps, i);
			assertEquals(1, animator.getDisplayedChild());
			View page = animator.getCurrentView();
			assertEquals(HEADERS[i], shadowOf(((ImageView) page.findViewById(R.id.header)).getDrawable()).getCreatedFromResId());
			assertEquals(tipps.getString(TITLES[i]), ((TextView) page.findViewById(R.id.title)).getText().toString());
			String url = shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl();
			assertEquals("file:///android_asset/tipps_" + PAGES[i] + ".html", url);
			// The URL must name an asset that exists and is not empty.
			assertTrue(tipps.getAssets().open(url.substring("file:///android_asset/".length())).available() > 0);
			// Even entries close through the page's own button and odd ones through the back key,
			// so both ways back are covered. Only one child is left afterwards, which means the
			// page view is removed rather than hidden.
			if (i % 2 == 0)
				page.findViewById(R.id.button_tipps).performClick();
			else
				tipps.onKeyUp(KeyEvent.KEYCODE_BACK, BACK);
			assertEquals(0, animator.getDisplayedChild());
			assertEquals(1, animator.getChildCount());
		}
		// Back on the tips list itself switches to tab 0, the forecast.
		app.tabHost().setCurrentTab(2);
		tipps.onKeyUp(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals(0, app.tabHost().getCurrentTab());
	}

	@Test
	public void theLastEntryOpensTheSiteOfTheLocalesCountry() throws Exception {
		// Each locale qualifier is paired with the site its browser intent should carry; fr-rFR is
		// a locale without its own entry among these.
		String[][] sites = { { "de-rAT", "http://at.pollen-help.example/" }, { "de-rCH", "http://ch.pollen-help.example/" },
				{ "fr-rFR", "http://de.pollen-help.example/" } };
		for (String[] site : sites) {
			RuntimeEnvironment.setQualifiers(site[0]);
			TippsActivity tipps = AppHost.start().tab(2);
			open(tipps, 10);
			Intent browser = shadowOf(tipps).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(site[1], browser.getDataString());
			// Entry 10 starts the browser and adds no page to the animator.
			assertEquals(1, ((ViewAnimator) AppHost.field(tipps, "_viewanimator")).getChildCount());
		}
	}
}
