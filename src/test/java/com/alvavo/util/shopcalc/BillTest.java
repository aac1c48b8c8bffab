/*
 * Robolectric tests of the receipt screen, reached the way a user reaches it: a stored list is
 * opened in the calculator and its Bill button is pressed. They check the item rows and totals,
 * and the tax and adjustment dialog with the sub-totals it adds. They also check that the settings
 * survive a new Bill built from the same intent, and the PDF that Email writes. openReceipt fills
 * calc and billIntent, which the tests use to pass Bill's result back to the calculator or to open
 * the receipt again.
 */
package com.alvavo.util.shopcalc;

import static com.alvavo.util.shopcalc.UserActions.longPress;
import static com.alvavo.util.shopcalc.UserActions.pressBack;
import static com.alvavo.util.shopcalc.UserActions.rowText;
import static com.alvavo.util.shopcalc.UserActions.text;
import static com.alvavo.util.shopcalc.UserActions.total;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class BillTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private AddItems calc;
	private Intent billIntent;

	private Bill openReceipt() {
		return openReceipt(0);
	}

	/**
	 * A list worth 100.00 in the calculator, with extra rows "item number 1" and on if asked, and
	 * its Bill button pressed.
	 */
	private Bill openReceipt(int extraItems) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("qhelp2", 0).commit();
		DBAdapter db = new DBAdapter(app);
		db.open();
		long id = db.insertNewShoplist("Weekly", "Dec 1, 2026");
		db.insertNewBItem("milk", 30, 2, id);
		db.insertNewBItem("cheese", 40, 1, id);
		// Item i costs 1.25 x i and is bought once, so with 130 extras the receipt has 132 rows.
		for (int i = 1; i <= extraItems; i++)
			db.insertNewBItem("item number " + i, 1.25 * i, 1, id);
		db.close();
		calc = Robolectric.buildActivity(AddItems.class, new Intent().putExtra("shoplist_id", id)).setup().get();
		calc.findViewById(R.id.bill).performClick();
		// Bill is started for a result. The recorded intent is kept so the result can go back to
		// calc and a second Bill can be built from it.
		billIntent = shadowOf(calc).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(Bill.class, billIntent).setup().get();
	}

	private static String shown(Bill bill, int id) {
		View line = bill.findViewById(id);
		// A hidden line reads as "", so an expected "" means the line is not shown, whatever text
		// it holds.
		return line.getVisibility() == View.VISIBLE ? text(line, id) : "";
	}

	private static Dialog taxDialog(Bill bill) {
		bill.findViewById(R.id.addtax).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static void fill(Dialog dialog, int field, String value) {
		((EditText) dialog.findViewById(field)).setText(value);
	}

	private static void tick(Dialog dialog, int box, boolean on) {
		((CheckBox) dialog.findViewById(box)).setChecked(on);
	}

	/** Tax on at 8 %, "Service" +10 % and "Discount" -5 %. */
	private static void setExampleOptions(Bill bill) {
		Dialog dialog = taxDialog(bill);
		tick(dialog, R.id.chkTax, true);
		fill(dialog, R.id.tax, "8");
		tick(dialog, R.id.chkOther, true);
		fill(dialog, R.id.aname1, "Service");
		fill(dialog, R.id.avalue1, "10");
		fill(dialog, R.id.aname2, "Discount");
		fill(dialog, R.id.avalue2, "5");
		// btn2 flips the second adjustment to minus; a reopened dialog shows it as "-".
		dialog.findViewById(R.id.btn2).performClick();
		// recal applies the dialog's settings and recalculates the totals.
		dialog.findViewById(R.id.recal).performClick();
	}

	@Test
	public void receiptShowsEachItemTheTotalAndTheDate() {
		Bill bill = openReceipt();
		ListView rows = (ListView) bill.findViewById(R.id.billitems);
		assertEquals(2, rows.getCount());
		assertEquals("2", rowText(rows, 0, R.id.listnum));
		assertEquals("milk", rowText(rows, 0, R.id.listname));
		assertEquals("30.00", rowText(rows, 0, R.id.listprice));
		assertEquals("60.00", rowText(rows, 0, R.id.listtotal));
		// milk at 2 x 30.00 = 60.00 plus cheese at 40.00 makes 100.00. With no options set, no
		// grand total line shows.
		assertEquals("Total Amount: 100.00", shown(bill, R.id.total));
		assertEquals("Date created: Dec 1, 2026", shown(bill, R.id.listdatum));
		assertEquals("", shown(bill, R.id.gt));
	}

	@Test
	public void deletingOnTheReceiptLowersTheTotalsAndTheCalculatorReloads() throws Exception {
		Bill bill = openReceipt();
		setExampleOptions(bill);
		// Deleting milk leaves 40.00. Service makes that 44.00, Discount takes off 2.20 to give
		// 41.80, and the 8 % tax adds 3.344, giving 45.14.
		longPress((ListView) bill.findViewById(R.id.billitems), 0, "Delete");

		assertEquals(1, ((ListView) bill.findViewById(R.id.billitems)).getCount());
		assertEquals("Total Amount: 40.00", shown(bill, R.id.total));
		assertEquals("Grand Total: 45.14", shown(bill, R.id.gt));

		pressBack(bill);
		assertTrue(bill.isFinishing());
		// The result from Back makes the calculator reload its items, so milk is gone there too
		// and its total is 40.
		shadowOf(calc).receiveResult(billIntent, shadowOf(bill).getResultCode(), shadowOf(bill).getResultIntent());
		ListView items = (ListView) calc.findViewById(android.R.id.list);
		assertEquals(1, items.getCount());
		assertEquals("cheese", rowText(items, 0, R.id.itemname));
		assertEquals(40.0, total(calc), 0.001);
	}

	@Test
	public void taxAndAdjustmentsGiveSubTotalsAndGrandTotalAndAreKept() {
		Bill bill = openReceipt();
		setExampleOptions(bill);
		// The adjustments come before tax, in order: 100 + 10 % = 110, then 110 - 5 % (5.50) =
		// 104.50, then 8 % of 104.50 = 8.36, for 112.86.
		assertEquals("Service (+10.0%): +10.00", shown(bill, R.id.bo1));
		assertEquals("Sub-Total: 110.00", shown(bill, R.id.stspec1));
		assertEquals("Discount (-5.0%): -5.50", shown(bill, R.id.bo2));
		assertEquals("Sub-Total: 104.50", shown(bill, R.id.st1));
		assertEquals("Tax (+8.0%): +8.36", shown(bill, R.id.tax));
		assertEquals("Grand Total: 112.86", shown(bill, R.id.gt));

		// A new Bill built from the same intent shows the same grand total and dialog state, so
		// the options outlast the first Bill activity.
		Bill again = Robolectric.buildActivity(Bill.class, billIntent).setup().get();
		assertEquals("Grand Total: 112.86", shown(again, R.id.gt));
		Dialog dialog = taxDialog(again);
		assertEquals("Discount", text(dialog.getWindow().getDecorView(), R.id.aname2));
		assertEquals("-", text(dialog.getWindow().getDecorView(), R.id.btn2));
		assertTrue(((CheckBox) dialog.findViewById(R.id.chkTax)).isChecked());

		fill(dialog, R.id.tax, "20");
		// Cancel closes the dialog without applying the typed 20 %.
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("Grand Total: 112.86", shown(again, R.id.gt));
	}

	@Test
	public void totalsFollowTheSwitchesAndDropAnAdjustmentWithoutANumber() {
		Bill bill = openReceipt();
		setExampleOptions(bill);

		Dialog dialog = taxDialog(bill);
		// With tax off, the sub-total and tax lines hide and the grand total is 104.50.
		tick(dialog, R.id.chkTax, false);
		dialog.findViewById(R.id.recal).performClick();
		assertEquals("", shown(bill, R.id.tax));
		assertEquals("", shown(bill, R.id.st1));
		assertEquals("Grand Total: 104.50", shown(bill, R.id.gt));

		dialog = taxDialog(bill);
		tick(dialog, R.id.chkTax, true);
		// With the adjustments off, tax alone gives 100 + 8.00 = 108.00.
		tick(dialog, R.id.chkOther, false);
		dialog.findViewById(R.id.recal).performClick();
		assertEquals("", shown(bill, R.id.bo1));
		assertEquals("", shown(bill, R.id.bo2));
		assertEquals("Grand Total: 108.00", shown(bill, R.id.gt));

		dialog = taxDialog(bill);
		tick(dialog, R.id.chkOther, true);
		// With Service's value empty only Discount applies: 100 - 5.00 = 95, plus 8 % (7.60) =
		// 102.60.
		fill(dialog, R.id.avalue1, "");
		dialog.findViewById(R.id.recal).performClick();
		assertEquals("", shown(bill, R.id.bo1));
		assertEquals("", shown(bill, R.id.stspec1));
		assertEquals("Discount (-5.0%): -5.00", shown(bill, R.id.bo2));
		assertEquals("Grand Total: 102.60", shown(bill, R.id.gt));

		dialog = taxDialog(bill);
		// A lone point leaves the tax at 8 % but drops Discount, so the total is back at 108.00.
		fill(dialog, R.id.tax, ".");
		fill(dialog, R.id.avalue2, ".");
		dialog.findViewById(R.id.recal).performClick();
		assertEquals("Tax (+8.0%): +8.00", shown(bill, R.id.tax));
		assertEquals("", shown(bill, R.id.bo2));
		assertEquals("Grand Total: 108.00", shown(bill, R.id.gt));
	}

	@Test
	public void emailWritesTheReceiptAsPdfAndSendsIt() throws Exception {
		// External storage is mounted before the receipt opens, because the PDF is written to
		// shoppingcalc/receipt.pdf on it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Bill bill = openReceipt();
		setExampleOptions(bill);
		bill.findViewById(R.id.email).performClick();

		Intent mail = shadowOf(bill).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Receipt sent from Easy Shopping Calculator", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Please find attached your receipt."));
		File pdf = new File(Environment.getExternalStorageDirectory(), "shoppingcalc/receipt.pdf");
		assertEquals(Uri.fromFile(pdf), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		// ISO-8859-1 maps each byte to one char, so string indexes equal the byte offsets that
		// startxref and the xref table give.
		String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(content.startsWith("%PDF-1.2"));
		assertTrue(content.contains("(Date: Dec 1, 2026"));
		assertTrue(content.contains("(Weekly"));
		assertTrue(content.contains("(2    milk"));
		assertTrue(content.contains("Grand Total: 112.86"));
		// The cross-reference table is where startxref says, and points at object 1.
		int xref = Integer.parseInt(content.substring(content.lastIndexOf("startxref") + 10).split("\r")[0]);
		assertTrue(content.startsWith("xref\r0 ", xref));
		// Splitting at carriage returns gives xref, the subsection header, the entry for object 0
		// and then object 1's entry. The first 10 chars of that entry are its byte offset.
		int first = Integer.parseInt(content.substring(xref).split("\r")[3].substring(0, 10));
		assertTrue(content.startsWith("1 0 obj", first));
	}

	@Test
	public void eachPageOfALongReceiptHasItsOwnStreamLength() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Bill bill = openReceipt(130);
		bill.findViewById(R.id.email).performClick();

		File pdf = new File(Environment.getExternalStorageDirectory(), "shoppingcalc/receipt.pdf");
		String content = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
		// Each page stream takes its /Length from an indirect object N 0 R. The loop finds object
		// N and checks its number against the bytes between stream and endstream.
		Matcher stream = Pattern.compile("/Length (\\d+) 0 R\r>>\rstream\r").matcher(content);
		int pages = 0;
		while (stream.find()) {
			pages++;
			Matcher length = Pattern.compile("\r" + stream.group(1) + " 0 obj\r(\\d+)\r").matcher(content);
			assertTrue(length.find());
			assertEquals(content.indexOf("endstream", stream.end()) - stream.end(), Integer.parseInt(length.group(1)));
		}
		assertEquals(3, pages);
	}
}
