/*
 * Runs the app for a set time, then draws the current tab's window and each dialog still showing
 * into one bitmap and saves it as a PNG, printing alert titles and messages along the way.
 */
package com.ixtevex.Pollenwarner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user does (README: the start command): the launcher activity with its tabs
 * and the web service stand-in. It runs the main looper for a few seconds, prints the tab and the
 * dialogs that show, and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		AppHost app = AppHost.start();
		Activity shown = app.tab(app.tabHost().getCurrentTab());
		// The condition is never true, so waitFor just runs the main looper for the full time: the
		// system property seconds, or 5 when it is unset.
		AppHost.waitFor(() -> false, Integer.getInteger("seconds", 5));
		System.out.println("Tab shown: " + app.tabHost().getCurrentTab() + " (" + app.tabHost().getCurrentTabTag() + ", "
				+ shown.getClass().getSimpleName() + ")");

		View decor = shown.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// getShownDialogs also lists dialogs that were shown and later closed, so those are
			// skipped.
			if (!dialog.isShowing())
				continue;
			if (dialog instanceof AlertDialog) {
				ShadowAlertDialog s = Shadow.extract(dialog);
				System.out.println("Dialog: " + s.getTitle() + " - " + s.getMessage());
			} else {
				System.out.println("Dialog: " + dialog.getClass().getSimpleName());
			}
			View d = dialog.getWindow().getDecorView();
			canvas.save();
			// Centres each dialog on the screen image, so a 400 pixel wide dialog on a 480 pixel
			// bitmap is drawn from x 40; save and restore undo the shift before the next dialog.
			canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
			canvas.restore();
		}
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");
	}
}
