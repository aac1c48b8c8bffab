/*
 * Robolectric tests that drive the calculator screen the way a user does, through the keypad and
 * count buttons, dialogs, long-press menus and the list of added items, and then check the rows,
 * the total and the database. There are two ways in. openNewList stores a list and starts AddItems
 * with its id. quickCalculator goes through the main screen's Calc button and keeps main and
 * calcIntent, so that returnToMain can hand the calculator's result back to the main screen.
 */
package com.alvavo.util.shopcalc;

import static com.alvavo.util.shopcalc.UserActions.answer;
import static com.alvavo.util.shopcalc.UserActions.longPress;
import static com.alvavo.util.shopcalc.UserActions.pressBack;
import static com.alvavo.util.shopcalc.UserActions.rowText;
import static com.alvavo.util.shopcalc.UserActions.rows;
import static com.alvavo.util.shopcalc.UserActions.text;
import static com.alvavo.util.shopcalc.UserActions.total;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddItemsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final DBAdapter db = new DBAdapter(app);

	/**
	 * Stores 0 under the three quick-help keys, and has to run before an activity is built; the
	 * quick-help test skips it and gets the help dialog during setup.
	 */
	private void noQuickHelp() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putInt("qhelp101", 0).putInt("qhelp2", 0).putInt("qhelp3", 0).commit();
	}

	/** Opens a new saved list in the calculator, with the extras that the main screen gives. */
	private AddItems openNewList() {
		noQuickHelp();
		db.open();
		// The tests that read getAllBItems(1) count on this being the first list stored in the
		// test's database, so that its id is 1.
		long id = db.insertNewShoplist("Market", "Dec 1, 2026");
		db.close();
		return Robolectric.buildActivity(AddItems.class, new Intent().putExtra("shoplist_id", id)).setup().get();
	}

	private static void press(AddItems calc, int... buttons) {
		// Buttons are clicked in the given order, so one call reads like a typed sequence: num1,
		// numC, num5 enters 1.5.
		for (int button : buttons)
			calc.findViewById(button).performClick();
	}

	private static ListView items(AddItems calc) {
		return (ListView) calc.findViewById(android.R.id.list);
	}

	private ShoppingCalculator main;
	private Intent calcIntent;

	/** The main screen's Calc button: a temporary list in the calculator. */
	private AddItems quickCalculator() {
		noQuickHelp();
		main = Robolectric.buildActivity(ShoppingCalculator.class).setup().get();
		// Calc starts the calculator for a result, and the recorded intent is reused so AddItems
		// gets exactly the extras the main screen sent.
		main.findViewById(R.id.calc).performClick();
		calcIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(AddItems.class, calcIntent).setup().get();
	}

	/**
	 * Needs quickCalculator to have run first, because it uses main and calcIntent.
	 */
	private void returnToMain(AddItems calc) {
		assertTrue(calc.isFinishing());
		// The result code goes back with null data; a bare finish() leaves the code at
		// RESULT_CANCELED.
		shadowOf(main).receiveResult(calcIntent, shadowOf(calc).getResultCode(), null);
	}

	@Test
	public void quickCalculatorWithoutItemsIsDropped() {
		// Back with no items added leaves the main screen with no lists, so the temporary list is
		// dropped.
		AddItems calc = quickCalculator();
		pressBack(calc);
		returnToMain(calc);
		assertEquals(0, ((ListView) main.findViewById(R.id.shoplists)).getCount());
	}

	@Test
	public void quickCalculatorListShowsOnTheMainScreenWhenNoResultComesBack() {
		AddItems calc = quickCalculator();
		// finish() bypasses the Back key, and the list then stays under a generated name that
		// begins with List-.
		calc.finish();
		returnToMain(calc);
		ListView lists = (ListView) main.findViewById(R.id.shoplists);
		assertEquals(1, lists.getCount());
		assertTrue(rowText(lists, 0, R.id.listname).startsWith("List-"));
	}

	@Test
	public void quickCalculatorAsksForANameAndSavesTheListUnderIt() {
		AddItems calc = quickCalculator();
		press(calc, R.id.num3, R.id.addItem);
		pressBack(calc);
		Dialog save = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.new_list_is_not_saved), text(save.getWindow().getDecorView(), R.id.text));
		// An empty name is refused with a toast and the calculator stays open; the same dialog
		// then takes the real name.
		answer(save, "", R.id.btnSave);
		assertEquals("You must enter a name", ShadowToast.getTextOfLatestToast());
		assertFalse(calc.isFinishing());

		answer(save, "Corner shop", R.id.btnSave);
		returnToMain(calc);
		ListView lists = (ListView) main.findViewById(R.id.shoplists);
		assertEquals(1, lists.getCount());
		assertEquals("Corner shop", rowText(lists, 0, R.id.listname));
	}

	@Test
	public void quickCalculatorDontSaveDeletesTheList() {
		AddItems calc = quickCalculator();
		press(calc, R.id.num3, R.id.addItem);
		pressBack(calc);
		Dialog save = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.don_t_save), text(save.getWindow().getDecorView(), R.id.btnCancel));
		// Don't save removes both the list and its bought items; the check with getAllBItems(1)
		// relies on the list having id 1.
		save.findViewById(R.id.btnCancel).performClick();
		returnToMain(calc);
		assertEquals(0, ((ListView) main.findViewById(R.id.shoplists)).getCount());
		db.open();
		assertEquals(0, rows(db.getAllShoplists()));
		assertEquals(0, rows(db.getAllBItems(1)));
		db.close();
	}

	@Test
	public void tappingASavedListShowsItsItemsAndTotal() throws Exception {
		noQuickHelp();
		db.open();
		// Empty is stored first, so Weekly is expected at row 1; this path starts AddItems without
		// asking for a result.
		db.insertNewShoplist("Empty", "d");
		long id = db.insertNewShoplist("Weekly", "d");
		db.insertNewBItem("milk", 1.5, 2, id);
		db.insertNewBItem("bread", 4, 1, id);
		db.close();
		main = Robolectric.buildActivity(ShoppingCalculator.class).setup().get();
		ListView lists = (ListView) main.findViewById(R.id.shoplists);
		lists.performItemClick(lists.getChildAt(1), 1, 1);

		AddItems calc = Robolectric.buildActivity(AddItems.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView items = items(calc);
		assertEquals(2, items.getCount());
		assertEquals("milk", rowText(items, 0, R.id.itemname));
		assertEquals("2 x 1.50", rowText(items, 0, R.id.itemnum));
		assertEquals("3.00", rowText(items, 0, R.id.itemprice));
		// The total of 7.0 is 2 x 1.50 + 1 x 4.00, and each row shows count x price and then the
		// line amount, e.g. 3.00 for milk.
		assertEquals(7.0, total(calc), 0.001);
	}

	@Test
	public void keypadTakesDigitsOnePointAndDel() {
		AddItems calc = openNewList();
		// numC is the point key. 1, 2, point, 5, a second point (ignored), 7, Del gives 12.5, so
		// Del removes the 7 and not a point.
		press(calc, R.id.num1, R.id.num2, R.id.numC, R.id.num5, R.id.numC, R.id.num7, R.id.numDel, R.id.addItem);
		// A leading point gives 0.5, shown as 0.50.
		press(calc, R.id.numC, R.id.num5, R.id.addItem);
		// 4, point, Del, point, 2 gives 4.2: once Del has removed the point, a new one is
		// accepted.
		press(calc, R.id.num4, R.id.numC, R.id.numDel, R.id.numC, R.id.num2, R.id.addItem);
		ListView items = items(calc);
		assertEquals("1 x 12.50", rowText(items, 0, R.id.itemnum));
		assertEquals("1 x 0.50", rowText(items, 1, R.id.itemnum));
		assertEquals("1 x 4.20", rowText(items, 2, R.id.itemnum));
	}

	@Test
	public void keypadCapsThePriceAtEightDigitsAndTakesThePointAfterDel() {
		AddItems calc = openNewList();
		press(calc, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8,
				R.id.num9, R.id.num1, R.id.addItem);
		// The refused point must not count as typed: after Del it is taken.
		press(calc, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8,
				R.id.num9, R.id.num1, R.id.numC, R.id.numDel, R.id.numC, R.id.num5, R.id.addItem);
		assertEquals("1 x 12,345,678.00", rowText(items(calc), 0, R.id.itemnum));
		// In the second entry eight digits are kept and the point is refused. Del drops the 8, and
		// then the point and 5 give 1234567.5.
		assertEquals("1 x 1,234,567.50", rowText(items(calc), 1, R.id.itemnum));
	}

	@Test
	public void countGoesUpAndDownButNotBelowOneAndCanBeTyped() {
		AddItems calc = openNewList();
		// Minus at a count of 1 stays at 1, giving 1 x 2.00; on the next line three plus and one
		// minus give 3.
		press(calc, R.id.minus, R.id.num2, R.id.addItem);
		press(calc, R.id.plus, R.id.plus, R.id.plus, R.id.minus, R.id.num2, R.id.addItem);

		calc.findViewById(R.id.numitems).performLongClick();
		Dialog number = ShadowDialog.getLatestDialog();
		// The count dialog stays open on an empty entry and on 0, and closes on 12, which becomes
		// the next item's count.
		answer(number, "", R.id.btnSave);
		assertTrue(number.isShowing());
		answer(number, "0", R.id.btnSave);
		assertTrue(number.isShowing());
		answer(number, "12", R.id.btnSave);
		assertFalse(number.isShowing());
		press(calc, R.id.num2, R.id.addItem);

		ListView items = items(calc);
		assertEquals("1 x 2.00", rowText(items, 0, R.id.itemnum));
		assertEquals("3 x 2.00", rowText(items, 1, R.id.itemnum));
		assertEquals("12 x 2.00", rowText(items, 2, R.id.itemnum));
	}

	@Test
	public void addPutsTheChosenNamePriceAndCountIntoListDatabaseAndTotal() throws Exception {
		AddItems calc = openNewList();
		press(calc, R.id.addItem);
		// Add with no price typed adds no row.
		assertEquals(0, items(calc).getCount());

		((Spinner) calc.findViewById(R.id.items)).setSelection(2);
		// The spinner's third name, apricot, gets 2.5 at a count of 2, for a line of 5.00.
		press(calc, R.id.num2, R.id.numC, R.id.num5, R.id.plus, R.id.addItem);
		press(calc, R.id.num1, R.id.addItem);

		ListView items = items(calc);
		assertEquals(2, items.getCount());
		assertEquals("apricot", rowText(items, 0, R.id.itemname));
		assertEquals("2 x 2.50", rowText(items, 0, R.id.itemnum));
		assertEquals("5.00", rowText(items, 0, R.id.itemprice));
		// 6.0 = 5.00 + 1 x 1.00, so the count went back to 1 after the first Add, and both rows
		// reached the database.
		assertEquals(6.0, total(calc), 0.001);
		db.open();
		assertEquals(2, rows(db.getAllBItems(1)));
		db.close();
	}

	@Test
	public void deletingAnItemLowersTheTotal() throws Exception {
		AddItems calc = openNewList();
		// First 5 x 1, then 2 with the count raised to 2 (4.00), for a total of 9; deleting row 1
		// leaves 5.0.
		press(calc, R.id.num5, R.id.addItem, R.id.num2, R.id.plus, R.id.addItem);
		longPress(items(calc), 1, "Delete");

		assertEquals(1, items(calc).getCount());
		assertEquals(5.0, total(calc), 0.001);
		db.open();
		assertEquals(1, rows(db.getAllBItems(1)));
		db.close();
	}

	@Test
	public void listsPicksAGroupForTheSpinnerAndRefusesAnEmptyOne() {
		AddItems calc = openNewList();
		press(calc, R.id.lists);
		Intent lists = shadowOf(calc).getNextStartedActivityForResult().intent;
		ItemTypes groups = Robolectric.buildActivity(ItemTypes.class, lists).setup().get();
		groups.findViewById(R.id.create).performClick();
		answer(ShadowDialog.getLatestDialog(), "empty", R.id.btnSave);
		ListView groupList = (ListView) groups.findViewById(R.id.itemlist);

		// The new group empty comes after the 21 seeded ones, at position 21. Choosing a group
		// with no names gives a toast and keeps the screen open.
		groupList.performItemClick(null, 21, 21);
		assertEquals("You can't choose an empty list", ShadowToast.getTextOfLatestToast());
		assertFalse(groups.isFinishing());

		// Group 1 is accepted and the screen finishes. Delivering its result makes the calculator
		// show a toast and load 11 names into the spinner, with butter/margarine at index 1.
		groupList.performItemClick(null, 1, 1);
		assertTrue(groups.isFinishing());
		shadowOf(calc).receiveResult(lists, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
		assertEquals(app.getString(R.string.new_items_list_added_), ShadowToast.getTextOfLatestToast());
		Spinner names = (Spinner) calc.findViewById(R.id.items);
		assertEquals(11, names.getCount());
		assertEquals("butter/margarine", names.getItemAtPosition(1));
	}

	@Test
	public void quickHelpShowsUntilClosedWithRememberTicked() {
		Intent open = new Intent().putExtra("shoplist_id", 1L);
		Robolectric.buildActivity(AddItems.class, open).setup();
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.help1), text(help.getWindow().getDecorView(), R.id.text));
		((CheckBox) help.findViewById(R.id.remember)).setChecked(true);
		help.findViewById(R.id.btnClose).performClick();

		// reset() clears the recorded latest dialog, so a null afterwards means the second launch,
		// made without noQuickHelp, opened none.
		ShadowDialog.reset();
		Robolectric.buildActivity(AddItems.class, open).setup();
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
