package com.ixtevex.Pollenwarner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import de.brimerel.Pollenwarnung.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void startShowsFourTabsWithTheForecastFirst() throws Exception {
		AppHost app = AppHost.start();
		for (String tag : AppHost.TAGS)
			assertNotNull(shadowOf(app.tabHost()).getSpecByTag(tag));
		assertEquals(0, app.tabHost().getCurrentTab());
		assertTrue(app.main._splashDialog.isShowing());

		VorhersageActivity forecast = app.tab(0);
		View map = forecast.findViewById(R.id.mapPager);
		assertNotNull(map);
		assertEquals(View.VISIBLE, map.getVisibility());
	}
}
