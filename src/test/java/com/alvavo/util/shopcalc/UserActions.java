package com.alvavo.util.shopcalc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/**
 * What a user does on a screen (long-press a row and pick from its menu, fill in a dialog) and
 * what the tests read back.
 */
final class UserActions {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses the row and taps the menu entry with that title. */
	static void longPress(ListView list, int position, String menuEntry) {
		list.setSelection(position);
		idle();
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		idle();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < menu.getCount(); i++) {
			if (menu.getAdapter().getItem(i).toString().equals(menuEntry)) {
				menu.performItemClick(menu.getChildAt(i), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu entry " + menuEntry);
	}

	/**
	 * Presses Back on the screen. As on a device, the key comes up on the window that has the
	 * focus by then: a dialog that the key brought up takes it instead of the screen.
	 */
	static void pressBack(Activity screen) {
		Dialog before = ShadowDialog.getLatestDialog();
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		Dialog after = ShadowDialog.getLatestDialog();
		if (after == before || !after.isShowing())
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Types the text into the dialog's field and presses the button. */
	static void answer(Dialog dialog, String text, int button) {
		((EditText) dialog.findViewById(R.id.edit)).setText(text);
		dialog.findViewById(button).performClick();
		idle();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The text of one view in one row of the list, as the list's adapter builds it. */
	static String rowText(ListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list), id);
	}

	/** The cursor's row count; the cursor is closed. */
	static int rows(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Column 1 of each row, joined with ";"; the cursor is closed. */
	static String names(Cursor c) {
		StringBuilder names = new StringBuilder();
		while (c.moveToNext())
			names.append(c.getString(1)).append(';');
		c.close();
		return names.toString();
	}

	/** The running total that the calculator shows in its total display. */
	static double total(AddItems calc) throws Exception {
		java.lang.reflect.Field total = AddItems.class.getDeclaredField("total");
		total.setAccessible(true);
		return total.getDouble(calc);
	}
}
