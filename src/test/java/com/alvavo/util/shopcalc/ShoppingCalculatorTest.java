/*
 * Drives the main lists screen through Robolectric, seeding or reading the database directly
 * through DBAdapter to set up and check each case. Launches within one test share the database,
 * the default preferences and the storage folder. The rating test relies on that shared state to
 * count launches, and the quick-help test relies on it to keep the remember choice.
 * ShadowDialog.getLatestDialog is how every dialog is reached, so a test that expects one
 * particular dialog first turns quick help off.
 */
package com.alvavo.util.shopcalc;

import static com.alvavo.util.shopcalc.UserActions.answer;
import static com.alvavo.util.shopcalc.UserActions.longPress;
import static com.alvavo.util.shopcalc.UserActions.rowText;
import static com.alvavo.util.shopcalc.UserActions.rows;
import static com.alvavo.util.shopcalc.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCalculatorTest {

	/**
	 * The same application context serves the activity, DBAdapter and the preferences.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Each call builds and resumes a new activity, and the rating test counts each call as one
	 * launch.
	 */
	private ShoppingCalculator start() {
		return Robolectric.buildActivity(ShoppingCalculator.class).setup().get();
	}

	private void noQuickHelp() {
		// A stored 0 under qhelp101 keeps quick help from opening, so it cannot become the latest
		// dialog in place of the one under test.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("qhelp101", 0).commit();
	}

	@Test
	public void launcherIntentOpensTheListsScreen() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(ShoppingCalculator.class.getName(), launch.getComponent().getClassName());
		assertNotNull(start().findViewById(R.id.shoplists));
	}

	@Test
	public void showsSavedListsWithTheirDates() {
		DBAdapter db = new DBAdapter(app);
		db.open();
		// Party is inserted second and is expected at row 1, so rows keep insertion order.
		db.insertNewShoplist("Weekend", "Dec 12, 2026");
		db.insertNewShoplist("Party", "Dec 14, 2026");
		db.close();

		ListView lists = (ListView) start().findViewById(R.id.shoplists);
		assertEquals(2, lists.getCount());
		assertEquals("Party", rowText(lists, 1, R.id.listname));
		assertEquals("Dec 14, 2026", rowText(lists, 1, R.id.listdate));
	}

	@Test
	public void createRefusesAnEmptyNameThenAddsTheList() {
		noQuickHelp();
		ShoppingCalculator main = start();
		main.findViewById(R.id.create).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();

		// An empty name must raise the toast and leave the dialog open for another try.
		answer(dialog, "", R.id.btnSave);
		assertEquals("You must enter a name", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		answer(dialog, "Groceries", R.id.btnSave);
		assertFalse(dialog.isShowing());
		ListView lists = (ListView) main.findViewById(R.id.shoplists);
		assertEquals("Groceries", rowText(lists, 0, R.id.listname));
		DBAdapter db = new DBAdapter(app);
		db.open();
		assertEquals(1, rows(db.getAllShoplists()));
		db.close();
	}

	@Test
	public void deleteRemovesTheListAndItsItems() {
		DBAdapter db = new DBAdapter(app);
		db.open();
		long keep = db.insertNewShoplist("Keep", "d");
		long gone = db.insertNewShoplist("Gone", "d");
		// The milk item belongs to Gone and the eggs item to Keep, so the check can tell a cascade
		// from a wipe of all items.
		db.insertNewBItem("milk", 1.5, 2, gone);
		db.insertNewBItem("eggs", 3, 1, keep);
		db.close();

		ListView lists = (ListView) start().findViewById(R.id.shoplists);
		// Row 1 is Gone, picked through its long-press menu.
		longPress(lists, 1, "Delete");

		assertEquals(1, lists.getCount());
		assertEquals("Keep", rowText(lists, 0, R.id.listname));
		db.open();
		assertEquals(1, rows(db.getAllShoplists()));
		assertEquals(0, rows(db.getAllBItems(gone)));
		assertEquals(1, rows(db.getAllBItems(keep)));
		db.close();
	}

	@Test
	public void firstLaunchCopiesTheSampleFiles() throws Exception {
		// The copy runs only against mounted storage, so this comes before the first launch.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		File folder = new File(Environment.getExternalStorageDirectory(), "shoppingcalc");
		for (String name : new String[] { "example.txt", "read.me" }) {
			byte[] asset = app.getAssets().open(name).readAllBytes();
			// A non-empty asset stops the comparison from passing on two empty files.
			assertTrue(asset.length > 0);
			assertEquals(new String(asset), new String(Files.readAllBytes(new File(folder, name).toPath())));
		}
	}

	@Test
	public void ratingDialogShowsOnTheSixthLaunchOnlyAndOpensTheStore() {
		noQuickHelp();
		// Quick help is off, so a null latest dialog on launches one to five means no rating
		// prompt opened either.
		for (int launch = 1; launch <= 5; launch++) {
			start();
			assertEquals(null, ShadowDialog.getLatestDialog());
		}
		ShoppingCalculator sixth = start();
		Dialog rating = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.rateDialog), text(rating.getWindow().getDecorView(), R.id.text));
		// The rating button must open the store page for this package through an ACTION_VIEW
		// intent.
		rating.findViewById(R.id.rating).performClick();
		Intent store = shadowOf(sixth).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.alvavo.util.shopcalc"), store.getData());

		// Clearing the record means a null on the seventh launch shows that no new dialog opened.
		ShadowDialog.reset();
		start();
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void quickHelpShowsUntilClosedWithRememberTicked() {
		// Nothing is stored yet, so the first launch shows quick help.
		start();
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.wtsnDialog), text(help.getWindow().getDecorView(), R.id.text));
		help.findViewById(R.id.btnClose).performClick();
		assertFalse(help.isShowing());

		// Closing without ticking remember still brings help back on the next launch.
		ShadowDialog.reset();
		start();
		help = ShadowDialog.getLatestDialog();
		((CheckBox) help.findViewById(R.id.remember)).setChecked(true);
		help.findViewById(R.id.btnClose).performClick();

		ShadowDialog.reset();
		start();
		// After remember was ticked, the third launch opens no dialog, and with fewer than six
		// launches the rating prompt cannot appear either.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
