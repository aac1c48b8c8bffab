/*
 * Robolectric tests of the item-group screens. They cover the group list opened from the main
 * screen's Edit button, the EditGroup screen for one group's names, and loading a group from a
 * text file through readfiles. A fresh database holds 21 seeded groups, so the positions and
 * counts below start from that. Results from readfiles are handed back to the group screen by hand
 * with receiveResult.
 */
package com.alvavo.util.shopcalc;

import static com.alvavo.util.shopcalc.UserActions.answer;
import static com.alvavo.util.shopcalc.UserActions.longPress;
import static com.alvavo.util.shopcalc.UserActions.names;
import static com.alvavo.util.shopcalc.UserActions.rowText;
import static com.alvavo.util.shopcalc.UserActions.rows;
import static com.alvavo.util.shopcalc.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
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

@RunWith(RobolectricTestRunner.class)
public class ItemTypesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final DBAdapter db = new DBAdapter(app);
	private ShoppingCalculator main;

	/** Opens the groups screen as the main screen's Edit button does. */
	private ItemTypes openGroups() {
		// Edit starts ItemTypes for a result, and the recorded intent is reused so it gets the
		// main screen's extras.
		main = Robolectric.buildActivity(ShoppingCalculator.class).setup().get();
		main.findViewById(R.id.edit).performClick();
		Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ItemTypes.class, edit).setup().get();
	}

	private EditGroup openGroup(Intent viewEdit) {
		return Robolectric.buildActivity(EditGroup.class, viewEdit).setup().get();
	}

	@Test
	public void groupsScreenShowsTheSeededGroupsAndCreatesANamedOne() {
		ItemTypes groups = openGroups();
		ListView list = (ListView) groups.findViewById(R.id.itemlist);
		assertEquals(21, list.getCount());
		assertEquals("fresh fruit", rowText(list, 0, R.id.text1));

		groups.findViewById(R.id.create).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// An empty name gives a toast and keeps the dialog open; camping then lands after the
		// seeded groups, at row 21.
		answer(dialog, "", R.id.btnSave);
		assertEquals("You must enter a name", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		answer(dialog, "camping", R.id.btnSave);

		assertFalse(dialog.isShowing());
		assertEquals("camping", rowText(list, 21, R.id.text1));
		db.open();
		assertEquals(22, rows(db.getAllGroups()));
		db.close();
	}

	@Test
	public void deleteRemovesTheGroupAndItsNames() {
		ItemTypes groups = openGroups();
		ListView list = (ListView) groups.findViewById(R.id.itemlist);
		// Deleting row 1 moves bakery up from row 2. getAllItemNames(2) being empty shows that the
		// deleted group had id 2 and that its names went with it.
		longPress(list, 1, "Delete");

		assertEquals(20, list.getCount());
		assertEquals("bakery", rowText(list, 1, R.id.text1));
		db.open();
		assertEquals(20, rows(db.getAllGroups()));
		assertEquals(0, rows(db.getAllItemNames(2)));
		db.close();
	}

	@Test
	public void viewEditAddsSeveralNamesInOneDialogAndDeletesOne() {
		ItemTypes groups = openGroups();
		// View/Edit on row 2 starts EditGroup without asking for a result; the names checked later
		// come from getAllItemNames(3), the same group.
		longPress((ListView) groups.findViewById(R.id.itemlist), 2, "View/Edit");
		EditGroup group = openGroup(shadowOf(groups).getNextStartedActivity());
		ListView names = (ListView) group.findViewById(R.id.groupitems);
		assertEquals("bread rolls", rowText(names, 1, R.id.txtfiles));
		assertEquals(8, names.getCount());

		group.findViewById(R.id.additem).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog stays open between saves, so bagels and scones are both added and the empty
		// entry between them is refused.
		answer(dialog, "bagels", R.id.btnSave);
		answer(dialog, "", R.id.btnSave);
		assertEquals("You must enter a name", ShadowToast.getTextOfLatestToast());
		answer(dialog, "scones", R.id.btnSave);
		// Back goes to the dialog, which is cancelable; only Cancel used to refresh the list.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
		// The 8 names plus 2 give 10, with scones last.
		assertEquals(10, names.getCount());
		assertEquals("scones", rowText(names, 9, R.id.txtfiles));

		// Deleting row 1, bread rolls, keeps the others in their stored order.
		longPress(names, 1, "Delete this item");
		assertEquals(9, names.getCount());
		db.open();
		assertEquals("other;breads;cakes;crumpets;muffins;pickelets;wraps;bagels;scones;", names(db.getAllItemNames(3)));
		db.close();
	}

	@Test
	public void loadMakesAGroupFromTheExampleFileAndOpensIt() {
		// readfiles lists the shoppingcalc folder on external storage, so storage is mounted
		// first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ItemTypes groups = openGroups();
		groups.findViewById(R.id.loadnew).performClick();
		Intent load = shadowOf(groups).getNextStartedActivityForResult().intent;
		readfiles files = Robolectric.buildActivity(readfiles.class, load).setup().get();
		ListView fileList = (ListView) files.findViewById(R.id.files);
		// Files are sorted by name, and example.txt is expected first.
		assertEquals("example.txt", rowText(fileList, 0, R.id.txtfiles));
		fileList.performItemClick(fileList.getChildAt(0), 0, 0);

		// The file screen's result, carrying listname and listid, goes back to ItemTypes. It adds
		// the example group at row 21 and starts EditGroup for it, which shows 10 names from the
		// file.
		shadowOf(groups).receiveResult(load, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		ListView list = (ListView) groups.findViewById(R.id.itemlist);
		assertEquals(22, list.getCount());
		assertEquals("example", rowText(list, 21, R.id.text1));
		EditGroup group = openGroup(shadowOf(groups).getNextStartedActivity());
		ListView names = (ListView) group.findViewById(R.id.groupitems);
		assertEquals(10, names.getCount());
		assertEquals("bread", rowText(names, 0, R.id.txtfiles));
	}

	@Test
	public void quickHelpShowsUntilClosedWithRememberTicked() {
		// Built with no intent and no quick-help reset, so the help dialog appears during setup.
		Robolectric.buildActivity(ItemTypes.class).setup();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(text(help.getWindow().getDecorView(), R.id.text).startsWith("To select the list"));
		((CheckBox) help.findViewById(R.id.remember)).setChecked(true);
		help.findViewById(R.id.btnClose).performClick();

		// reset() clears the recorded dialog, so null means the second launch showed none once
		// Remember was ticked.
		ShadowDialog.reset();
		Robolectric.buildActivity(ItemTypes.class).setup();
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
