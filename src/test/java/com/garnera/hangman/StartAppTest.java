/*
 * Starts the app through the splash screen and checks the main screen's theme list twice: from the
 * ThemeListAdapter's fields, and from the texts that show finds in the drawn window. show runs
 * forceLayout first, so the whole tree is measured afresh at the fixed screen size before it is
 * drawn and read.
 */
package com.garnera.hangman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.garnera.constants.GameConstants;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: the splash screen leads to the main screen listing the bundled themes. Run on
 * its own (see README) it is also the way to start the app here: it saves a screenshot of each
 * screen under target/ and prints the texts on it.
 */
public class StartAppTest extends AppTest {
	@Test
	public void splashLeadsToMainScreenListingBundledThemesAtZeroPercent() throws Exception {
		MainActivity main = startApp();
		ListView list = (ListView) main.findViewById(R.id.lvThemes);
		ThemeListAdapter adapter = (ThemeListAdapter) list.getAdapter();
		// Both bundled themes are listed, and with nothing played each stands at 0 percent.
		assertEquals("[Words A to M, Words N to Z]", adapter.themeNames.toString());
		assertEquals("[0, 0]", adapter.percents.toString());
		String shown = show(main, "main");
		assertTrue(shown, shown.contains("Words A to M") && shown.contains("0%"));
	}

	/**
	 * Marks every view in the tree, not only the root, so the measure and layout that follow redo
	 * each one instead of keeping an earlier size.
	 */
	static void forceLayout(View view) {
		view.forceLayout();
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) forceLayout(((android.view.ViewGroup) view).getChildAt(i));
	}

	/** Saves the activity's screen as target/screen-NAME.png and prints its texts. */
	static String show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = GameConstants.screenWidth, height = GameConstants.screenHeight;
		forceLayout(root);
		// EXACTLY specs make the window exactly GameConstants.screenWidth by screenHeight,
		// whatever the views ask for.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png");
		// PNG is lossless, so the quality of 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		String shown = texts(root);
		System.out.println("== " + name + " screen (target/screen-" + name + ".png)\n" + shown);
		return shown;
	}
}
