/*
 * Runs the whole app once and reports what it shows. The host launches with the phware.box
 * property or the default file, then settles until 8 s pass with no Activity change, or 30 s in
 * all. It then prints the top window's visible texts and draws that window and each showing dialog
 * into one bitmap, written out as PNG. printTexts walks a view tree and is used for both the
 * window and the dialogs.
 */
package com.obvofen.host;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the app in a host, as a phone would: Robolectric creates MyAPP from the manifest and
 * MainActivity is launched with the box stand-in (stubs/phware); the main looper runs, each
 * Activity the app starts is built and shown on top, a finished one gives way to the one below.
 * Then it prints the texts of the top window and of the open dialogs and saves them as
 * start.png in the build directory. Run with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private static final long MAX_MS = 30000;
	private static final long QUIET_MS = 8000;

	@Test
	public void start() throws Exception {
		AppHost host = AppHost.launch(System.getProperty("phware.box", "stubs/phware/box.txt"));
		host.settle(QUIET_MS, MAX_MS);
		Activity top = host.top();
		View decor = top.getWindow().getDecorView();
		System.out.println("== Top window: " + top.getClass().getName());
		printTexts(decor);
		// Each side is at least 1 pixel because createBitmap rejects a zero size, which a decor
		// view has when it was never laid out.
		Bitmap image = Bitmap.createBitmap(Math.max(1, decor.getWidth()),
				Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		// Filled black first so that areas the decor leaves transparent come out black in the PNG.
		canvas.drawColor(Color.BLACK);
		decor.draw(canvas);
		// getShownDialogs also lists dialogs that were later dismissed, hence the isShowing check.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				View v = d.getWindow().getDecorView();
				System.out.println("== Dialog");
				printTexts(v);
				// save and restore keep each dialog's translation from adding up with the next
				// one's.
				canvas.save();
				// Centers the dialog on the window by half the size difference; for example, a
				// 300-wide dialog over a 480-wide window starts at x 90.
				canvas.translate((image.getWidth() - v.getWidth()) / 2f,
						(image.getHeight() - v.getHeight()) / 2f);
				v.draw(canvas);
				canvas.restore();
			}
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("== Last toast: " + ShadowToast.getTextOfLatestToast());
		}
		// surefire sets java.io.tmpdir to <build dir>/tmp
		File png = new File(new File(System.getProperty("java.io.tmpdir")).getParentFile(),
				"start.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument has no effect.
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== Saved " + png);
	}

	private static void printTexts(View v) {
		// isShown is false when the view or any ancestor is hidden, so a hidden view's whole
		// subtree is skipped.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence s = ((TextView) v).getText();
			// Texts that are empty after trimming are left out of the printout.
			if (s != null && s.toString().trim().length() > 0) {
				System.out.println(s);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				printTexts(g.getChildAt(i));
			}
		}
	}
}
