/*
 * Shows the items of one shopping list read from the database, with their total, up to two
 * optional percentage adjustments and a tax rate taken from shared preferences, and can email the
 * bill as a PDF it builds by hand. onCreate loads the options, then CalculateTotal reloads the
 * item list, computes the totals, sets the summary views and fills the label strings (totam and
 * the rest). The same list object backs pAdapter, and the label strings are what pdfMake writes
 * into the receipt, so CalculateTotal must run before either is used. The options dialog and item
 * deletion both rerun CalculateTotal. The PDF builder keeps its running state in fields that
 * pdfHeader resets.
 */
package com.alvavo.util.shopcalc;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Bill extends Activity {
	private Context mContext;
	private pAdapter adapter;
	private ListView billitems;
	/**
	 * Database id of the last item deleted through the context menu; onKeyDown returns it to the
	 * caller.
	 */
	private long checkeditem;
	/**
	 * Key of the list being shown, taken from the starting intent; every database call here is
	 * scoped to it.
	 */
	private long shoplist_id;
	private Dialog dialog;
	private FirebaseAnalytics mFirebaseAnalytics;
	ProgressDialog mdialog;

	/**
	 * Shared with pAdapter by reference, so CalculateTotal's clear and refill are what the rows
	 * show.
	 */
	private List<pList> list = new ArrayList<pList>();
	String dat = "", listName = "";
	private TextView tdatum;
	private DBAdapter db = new DBAdapter(this);
	private double total = 0;
	/**
	 * itax and iothers are 0/1 switches for tax and the two adjustments; itemremoved becomes 1
	 * once any item is deleted.
	 */
	private int itax = 0, iothers = 0, itemremoved;
	private float gtax = 0;
	/**
	 * g1 and g2 hold each adjustment's sign; CalculateTotal adds on "+" and subtracts on anything
	 * else.
	 */
	private String gname1 = "", g1 = "+", gname2 = "", g2 = "+";
	private float gval1 = 0, gval2 = 0;
	private TextView ttotal;

	/**
	 * Label lines built by CalculateTotal; an empty string means that line is left out of the PDF
	 * receipt.
	 */
	String totam = "", toto1 = "", toto2 = "", totsub1 = "", totsub2 = "",
			tottax = "", totgr = "";

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.bill);

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// Must come before CalculateTotal, which reads the tax and adjustment fields this sets.
		GetOptions();

		billitems = (ListView) findViewById(R.id.billitems);
		ttotal = (TextView) findViewById(R.id.total);

		// The caller has to supply shoplist_id as an extra; without extras getExtras returns null
		// and this line throws.
		shoplist_id = getIntent().getExtras().getLong("shoplist_id");

		db.open();
		dat = db.getDate(shoplist_id);
		listName = db.getListName(shoplist_id);
		db.close();

		tdatum = (TextView) findViewById(R.id.listdatum);
		tdatum.setText("Date created: " + dat);
		// Fills list before the adapter is built over the same object.
		CalculateTotal();

		adapter = new pAdapter(this, list);
		billitems.setAdapter(adapter);
		registerForContextMenu(billitems);

		showAd();

	}

	private void showAd() {
		// Look up the AdView as a resource and load a request.
		AdView adView = (AdView) this.findViewById(R.id.ad);
		// Ads are requested with the emulator registered as a test device.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.setEnabled(true);
		adView.setVisibility(View.VISIBLE);
		adView.loadAd(adRequest);
	}

	/**
	 * Starts from the item sum, applies adjustment 1, then adjustment 2, then tax, each to the
	 * running total, updating the on-screen lines and the receipt labels. Adjustment 1 is a
	 * percentage of the item sum, adjustment 2 of the total after adjustment 1, and tax of the
	 * total after both. Example: items 2 × 5.00 + 1 × 10.00 = 20.00; +10% gives +2.00 = 22.00; -5%
	 * gives -1.10 = 20.90; 10% tax gives +2.09 = 22.99.
	 */
	private void CalculateTotal() {
		total = 0;
		totam = "";
		toto1 = "";
		toto2 = "";
		totsub1 = "";
		totsub2 = "";
		tottax = "";
		totgr = "";

		// The list is always rebuilt from the database, so entries removed from list in memory are
		// replaced by the stored rows.
		list.clear();

		db.open();
		Cursor c = db.getAllBItems(shoplist_id);
		if (c != null) {
			// Cursor columns are read as id, name, price and quantity; each row adds price ×
			// quantity to total.
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToNext();
				list.add(new pList(c.getLong(0), c.getString(1), c
						.getDouble(2), c.getInt(3)));
				total += c.getDouble(2) * c.getInt(3);
			}
			c.close();
		}
		db.close();

		ttotal.setText("Total Amount: " + customFormat("###,##0.00", total));
		totam = "Total Amount: " + customFormat("###,##0.00", total);

		double tmptotal = total, perc1, perc2;
		TextView stspec1 = (TextView) findViewById(R.id.stspec1);
		stspec1.setVisibility(View.GONE);

		findViewById(R.id.gt).setVisibility(View.GONE);

		// With tax on, the grand total line is always shown; with tax off, it appears only when an
		// adjustment name is set.
		if (itax == 1) {
			findViewById(R.id.st1).setVisibility(View.GONE);
			if (iothers == 1) {
				// An adjustment is skipped when its name is empty or its value is 0.
				if (gname1.equals("") || gval1 == 0) {
					findViewById(R.id.bo1).setVisibility(View.GONE);
				} else {
					perc1 = tmptotal / 100 * gval1;
					TextView bo1 = (TextView) findViewById(R.id.bo1);
					bo1.setVisibility(View.VISIBLE);
					if (g1.equals("+")) {
						total += perc1;
						bo1.setText(gname1 + " (+" + gval1 + "%): +"
								+ customFormat("###,##0.00", perc1));
						toto1 = gname1 + " (+" + gval1 + "%): +"
								+ customFormat("###,##0.00", perc1);
					} else {
						total -= perc1;
						bo1.setText(gname1 + " (-" + gval1 + "%): -"
								+ customFormat("###,##0.00", perc1));
						toto1 = gname1 + " (-" + gval1 + "%): -"
								+ customFormat("###,##0.00", perc1);
					}
				}

				if (gname2.equals("") || gval2 == 0) {
					findViewById(R.id.bo2).setVisibility(View.GONE);
				} else {
					// The intermediate sub-total is shown only when adjustment 1 has a name, so it
					// sits between the two adjustments.
					if (!gname1.equals("")) {
						stspec1 = (TextView) findViewById(R.id.stspec1);
						stspec1.setVisibility(View.VISIBLE);
						stspec1.setText("Sub-Total: "
								+ customFormat("###,##0.00", total));
						totsub1 = "Sub-Total: "
								+ customFormat("###,##0.00", total);
					}
					// Uses total, which already includes adjustment 1, not tmptotal.
					perc2 = (total / 100) * gval2;
					TextView bo2 = (TextView) findViewById(R.id.bo2);
					bo2.setVisibility(View.VISIBLE);
					if (g2.equals("+")) {
						total += perc2;
						bo2.setText(gname2 + " (+" + gval2 + "%): +"
								+ customFormat("###,##0.00", perc2));
						toto2 = gname2 + " (+" + gval2 + "%): +"
								+ customFormat("###,##0.00", perc2);
					} else {
						total -= perc2;
						bo2.setText(gname2 + " (-" + gval2 + "%): -"
								+ customFormat("###,##0.00", perc2));
						toto2 = gname2 + " (-" + gval2 + "%): -"
								+ customFormat("###,##0.00", perc2);
					}
				}

				// Sub-total after both adjustments, shown just above the tax line.
				if (!gname1.equals("") || !gname2.equals("")) {
					stspec1 = (TextView) findViewById(R.id.st1);
					stspec1.setVisibility(View.VISIBLE);
					stspec1.setText("Sub-Total: "
							+ customFormat("###,##0.00", total));
					totsub2 = "Sub-Total: " + customFormat("###,##0.00", total);
				}
			} else {
				TextView bo1 = (TextView) findViewById(R.id.bo1);
				TextView bo2 = (TextView) findViewById(R.id.bo2);
				bo1.setVisibility(View.GONE);
				bo2.setVisibility(View.GONE);
			}

			// Tax applies to the total after the adjustments, so an enabled -5% lowers the tax
			// too.
			double perctax = (total / 100) * gtax;
			total += perctax;
			TextView ttax = (TextView) findViewById(R.id.tax);
			ttax.setVisibility(View.VISIBLE);
			ttax.setText("Tax (+" + gtax + "%): +"
					+ customFormat("###,##0.00", perctax));
			tottax = "Tax (+" + gtax + "%): +"
					+ customFormat("###,##0.00", perctax);

			TextView gt = (TextView) findViewById(R.id.gt);
			gt.setVisibility(View.VISIBLE);
			gt.setText("Grand Total: " + customFormat("###,##0.00", total));
			totgr = "Grand Total: " + customFormat("###,##0.00", total);

		} else {
			TextView ttax = (TextView) findViewById(R.id.tax);
			ttax.setVisibility(View.GONE);

			// Same adjustment steps as the tax branch, but without sub-totals and with the grand
			// total as the last line.
			if (iothers == 1) {
				if (gname1.equals("") || gval1 == 0) {
					findViewById(R.id.bo1).setVisibility(View.GONE);
				} else {
					perc1 = tmptotal / 100 * gval1;
					TextView bo1 = (TextView) findViewById(R.id.bo1);
					bo1.setVisibility(View.VISIBLE);
					if (g1.equals("+")) {
						total += perc1;
						bo1.setText(gname1 + " (+" + gval1 + "%): +"
								+ customFormat("###,##0.00", perc1));
						toto1 = gname1 + " (+" + gval1 + "%): +"
								+ customFormat("###,##0.00", perc1);
					} else {
						total -= perc1;
						bo1.setText(gname1 + " (-" + gval1 + "%): -"
								+ customFormat("###,##0.00", perc1));
						toto1 = gname1 + " (-" + gval1 + "%): -"
								+ customFormat("###,##0.00", perc1);
					}
				}

				if (gname2.equals("") || gval2 == 0) {
					findViewById(R.id.bo2).setVisibility(View.GONE);
				} else {
					if (!gname1.equals("")) {
						stspec1 = (TextView) findViewById(R.id.stspec1);
						stspec1.setVisibility(View.VISIBLE);
						stspec1.setText("Sub-Total: "
								+ customFormat("###,##0.00", total));
						totsub1 = "Sub-Total: "
								+ customFormat("###,##0.00", total);
					}
					perc2 = (total / 100) * gval2;
					TextView bo2 = (TextView) findViewById(R.id.bo2);
					bo2.setVisibility(View.VISIBLE);
					if (g2.equals("+")) {
						total += perc2;
						bo2.setText(gname2 + " (+" + gval2 + "%): +"
								+ customFormat("###,##0.00", perc2));
						toto2 = gname2 + " (+" + gval2 + "%): +"
								+ customFormat("###,##0.00", perc2);
					} else {
						total -= perc2;
						bo2.setText(gname2 + " (-" + gval2 + "%): -"
								+ customFormat("###,##0.00", perc2));
						toto2 = gname2 + " (-" + gval2 + "%): -"
								+ customFormat("###,##0.00", perc2);
					}
				}

				findViewById(R.id.st1).setVisibility(View.GONE);

				if (!gname1.equals("") || !gname2.equals("")) {
					TextView gt = (TextView) findViewById(R.id.gt);
					gt.setVisibility(View.VISIBLE);
					gt.setText("Grand Total: "
							+ customFormat("###,##0.00", total));
					totgr = "Grand Total: " + customFormat("###,##0.00", total);
				}
			} else {
				TextView bo1 = (TextView) findViewById(R.id.bo1);
				TextView bo2 = (TextView) findViewById(R.id.bo2);
				bo1.setVisibility(View.GONE);
				bo2.setVisibility(View.GONE);
				stspec1 = (TextView) findViewById(R.id.stspec1);
				stspec1.setVisibility(View.GONE);
				findViewById(R.id.st1).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Item ids 0 and 1 are what onContextItemSelected switches on; only 0 acts.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		menu.clearHeader();
		menu.add(Menu.NONE, 0, 2, "Delete");
		menu.add(Menu.NONE, 1, 3, "Cancel");
	}

	/**
	 * Loads the stored options into the fields; a stored value that is not a number makes
	 * parseFloat throw here. cTax and cOther switch their features on only when stored as exactly
	 * 1.
	 */
	private void GetOptions() {
		int i;
		SharedPreferences app_prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		gtax = Float.parseFloat(app_prefs.getString("tax", "0"));

		gname1 = app_prefs.getString("aname1", "");
		gval1 = Float.parseFloat(app_prefs.getString("avalue1", "0"));
		g1 = app_prefs.getString("a1", "");
		gname2 = app_prefs.getString("aname2", "");
		gval2 = Float.parseFloat(app_prefs.getString("avalue2", "0"));
		g2 = app_prefs.getString("a2", "");

		i = app_prefs.getInt("cTax", 0);
		if (i == 1)
			itax = 1;
		i = app_prefs.getInt("cOther", 0);
		if (i == 1)
			iothers = 1;
	}

	/** True when the text reads as a number; "" and a lone point do not. */
	private static boolean isNumber(String s) {
		try {
			Float.parseFloat(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Builds the options dialog from the stored preferences; Recalculate writes back what was
	 * entered, updates the fields and reruns CalculateTotal, while Cancel only closes it.
	 */
	private void SetOptions() {
		int i;

		dialog = new Dialog(mContext, R.style.CustomDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.tax);
		// Large and extra-large screens get a dialog 70% of the display width, e.g. 1200 px gives
		// 840 px; smaller screens get it full screen.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;
			dialog.getWindow().setLayout((int) (width * 0.7),
					LayoutParams.WRAP_CONTENT);
		} else
			dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		final EditText ttax = (EditText) dialog.findViewById(R.id.tax);
		final EditText taname1 = (EditText) dialog.findViewById(R.id.aname1);
		final EditText tavalue1 = (EditText) dialog.findViewById(R.id.avalue1);
		final EditText taname2 = (EditText) dialog.findViewById(R.id.aname2);
		final EditText tavalue2 = (EditText) dialog.findViewById(R.id.avalue2);
		final CheckBox cchkTax = (CheckBox) dialog.findViewById(R.id.chkTax);
		final CheckBox cchkOther = (CheckBox) dialog
				.findViewById(R.id.chkOther);

		SharedPreferences app_prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		ttax.setText(app_prefs.getString("tax", ""));

		taname1.setText(app_prefs.getString("aname1", ""));
		// Opening the dialog already sets g1 and g2 from the stored signs, with "+" when none is
		// stored, even if Cancel is then pressed.
		g1 = app_prefs.getString("a1", "");
		if (g1.equals(""))
			g1 = "+";
		tavalue1.setText(app_prefs.getString("avalue1", ""));

		taname2.setText(app_prefs.getString("aname2", ""));
		g2 = app_prefs.getString("a2", "");
		if (g2.equals(""))
			g2 = "+";
		tavalue2.setText(app_prefs.getString("avalue2", ""));

		i = app_prefs.getInt("cTax", 0);
		if (i == 1)
			cchkTax.setChecked(true);
		else
			cchkTax.setChecked(false);
		i = app_prefs.getInt("cOther", 0);
		if (i == 1)
			cchkOther.setChecked(true);
		else
			cchkOther.setChecked(false);

		Button btnRecalc = (Button) dialog.findViewById(R.id.recal);
		btnRecalc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences app_prefs = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor editor = app_prefs.edit();

				// Checkbox states are saved as 1 or 0, the values GetOptions reads back.
				if (cchkTax.isChecked()) {
					editor.putInt("cTax", 1);
					itax = 1;
				} else {
					editor.putInt("cTax", 0);
					itax = 0;
				}

				// An empty tax field, or one that is no number such as a lone point, keeps both the
				// current rate and the stored value.
				if (isNumber(ttax.getText().toString())) {
					gtax = Float.parseFloat(ttax.getText().toString());
					editor.putString("tax", ttax.getText().toString());
				}

				// A name without a numeric value, or a value without a name, clears the adjustment;
				// the empty name alone makes CalculateTotal hide it.
				if (taname1.getText().toString().length() != 0
						&& isNumber(tavalue1.getText().toString())) {
					gname1 = taname1.getText().toString();
					gval1 = Float.parseFloat(tavalue1.getText().toString());
					editor.putString("aname1", taname1.getText().toString());
					editor.putString("avalue1", tavalue1.getText().toString());
					g1 = ((Button) dialog.findViewById(R.id.btn1)).getText().toString();
					editor.putString("a1", g1);
				} else {
					gname1 = "";
					editor.putString("aname1", "");
					// The value is stored as "0" rather than "" so GetOptions can still parse it.
					editor.putString("avalue1", "0");
					editor.putString("a1", "-");
				}

				if (taname2.getText().toString().length() != 0
						&& isNumber(tavalue2.getText().toString())) {
					gname2 = taname2.getText().toString();
					gval2 = Float.parseFloat(tavalue2.getText().toString());
					editor.putString("aname2", taname2.getText().toString());
					editor.putString("avalue2", tavalue2.getText().toString());
					g2 = ((Button) dialog.findViewById(R.id.btn2)).getText().toString();
					editor.putString("a2", g2);
				} else {
					gname2 = "";
					editor.putString("aname2", "");
					editor.putString("avalue2", "0");
					editor.putString("a2", "-");
				}

				if (cchkOther.isChecked()) {
					editor.putInt("cOther", 1);
					iothers = 1;
				} else {
					editor.putInt("cOther", 0);
					iothers = 0;
				}

				// commit writes synchronously, so the stored options match the fields before the
				// totals are redrawn.
				editor.commit();

				CalculateTotal();
				dialog.dismiss();
			}
		});

		Button btnCancel = (Button) dialog.findViewById(R.id.cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		final Button btn1 = (Button) dialog.findViewById(R.id.btn1);
		btn1.setText(g1);
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the button changes; Recalculate takes the sign from it into g1, which
				// CalculateTotal reads, and stores it.
				if (btn1.getText().toString().equals("+"))
					btn1.setText("-");
				else
					btn1.setText("+");
			}
		});

		final Button btn2 = (Button) dialog.findViewById(R.id.btn2);
		btn2.setText(g2);
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (btn2.getText().toString().equals("+"))
					btn2.setText("-");
				else
					btn2.setText("+");
			}
		});
		dialog.show();
	}

	/**
	 * Dispatches clicks by view id; ids not listed are ignored. Help is told which page to show
	 * through helpid 5.
	 */
	public void clickHandler(View target) {
		switch (target.getId()) {
		case R.id.addtax:
			SetOptions();
			break;

		case R.id.email:
			SendEmail();
			break;

		case R.id.help:
			Intent mainIntent = new Intent(this, Help.class);
			Bundle bundle = new Bundle();
			bundle.putInt("helpid", 5);
			mainIntent.putExtras(bundle);
			startActivity(mainIntent);
			break;
		}

	}

	private void SendEmail() {

		doSendEmail();
	}

	/**
	 * pdfMake has to run before the attachment is added, because it is what sets emailPath. It
	 * leaves emailPath null when the receipt could not be written, and then nothing is sent.
	 */
	private void doSendEmail() {

		// HTML footer appended to the mail text; Html.fromHtml turns it into styled text for
		// EXTRA_TEXT.
		String sig = "<small><br><br><br>------------<br>This email was sent from Easy Shopping Calculator for Android.<br>You can download it from <a href=\"https://market.android.com/details?id=com.alvavo.util.shopcalc\">Google Play</a><br>Easy Shopping Calculator by <a href=\"http://www.sample-studio.example\">Sample Studio</a><br></small>";

		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_SUBJECT,
				"Receipt sent from Easy Shopping Calculator");
		// Add data to the intent, the receiving app will decide what to do
		// with it.
		email.putExtra(
				Intent.EXTRA_TEXT,
				Html.fromHtml("Please find attached your receipt."
						+ sig));

		pdfMake();
		if (emailPath == null) {
			Toast.makeText(mContext, "The receipt could not be written", Toast.LENGTH_SHORT).show();
			return;
		}
		// The PDF goes in as a file Uri on EXTRA_STREAM, and message/rfc822 limits the choice to
		// mail apps.
		email.putExtra(Intent.EXTRA_STREAM, emailPath);
		email.setType("message/rfc822");
		// Errors from starting the chooser, such as no app handling the type, are printed and
		// told to the user.
		try {
			startActivity(email);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, "The email could not be sent", Toast.LENGTH_SHORT).show();
		}

	}

	Uri emailPath;

	// PDF generation
	int lines, linelen, npagex, npagey, lineNo;
	/**
	 * pageHeight and pageWidth are a US Letter page in points; pointSize is the body font size.
	 */
	float pointSize = 12;
	int pageHeight = 792, pageWidth = 612; // 11", 8.5" at 72 points per
	// inch
	int pointer, obj, pageNo, info, root, tPages, encoding, resources;
	String PDF;
	/**
	 * Byte offset of each PDF object, indexed by object number; entry 0 is unused, as the xref
	 * table writes object 0 itself.
	 */
	int[] location = new int[4000];
	/**
	 * Page object numbers in order, indexed from 1 up to pageNo; the Kids array of the page tree
	 * is built from them.
	 */
	int[] pageObj = new int[100];

	/**
	 * Appends one line ending in "\r". pointer grows by the line's length, "\r" included, and is
	 * read as the position of each object for the cross-reference table.
	 */
	private void pdfPut(String s) {
		// The added 1 counts the "\r", so pointer stays equal to the file offset as long as each
		// character is written as one byte.
		pointer += s.length() + 1;
		PDF = PDF + s + "\r";
	}

	/**
	 * Writes a page object and opens its content stream, numbered one after the page, and returns
	 * the offset where the stream data starts. The stream's /Length refers to the object number
	 * after it, which pdfEndpage creates next, so no other object may be started between the two
	 * calls.
	 */
	private int pdfStartPage() {
		location[++obj] = pointer;
		pageObj[++pageNo] = obj;
		pdfPut(obj + " 0 obj");
		pdfPut("<<");
		pdfPut("/Type /Page");
		pdfPut("/Parent " + tPages + " 0 R");
		pdfPut("/Resources " + resources + " 0 R");
		pdfPut("/Contents " + ++obj + " 0 R");
		pdfPut("/Rotate 0");
		pdfPut(">>");
		pdfPut("endobj");

		location[obj] = pointer;
		pdfPut(obj + " 0 obj");
		pdfPut("<<");
		pdfPut("/Length " + (obj + 1) + " 0 R");
		pdfPut(">>");
		pdfPut("stream");
		int strmpos = pointer;
		pdfPut("BT");
		// Leaves the text position at 50 points from the left and 40 below the top, with T* moving
		// down by vertSpace each line.
		pdfPut("/F1 " + (int) pointSize + " Tf");
		pdfPut("1 0 0 1 50 " + (pageHeight - 40) + " Tm");
		pdfPut(vertSpace + " TL");
		return strmpos;
	}

	float vertSpace;
	int beginstream;

	/**
	 * Closes the text and stream, then writes the length object promised by pdfStartPage as the
	 * number of bytes from the stream start to just before "endstream", and resets the page line
	 * count.
	 */
	private void pdfEndpage(int streamstart) {
		pdfPut("ET");
		int streamEnd = pointer;
		pdfPut("endstream");
		pdfPut("endobj");

		// page size = end position - start position
		location[++obj] = pointer;
		pdfPut(obj + " 0 obj");
		pdfPut((streamEnd - streamstart) + "");
		pdfPut("endobj");
		lineNo = 0;
	}

	/**
	 * Resets the builder and writes the info, font, encoding and resources objects, reserving
	 * numbers for the catalog and page tree, which pdfMake writes at the end. Numbering: info 1,
	 * catalog 2, page tree 3, Courier font 4, Courier-Bold font 5, encoding 6, resources 7, so the
	 * first page is object 8.
	 */
	private void pdfHeader() {
		PDF = "";
		obj = 0;
		pageNo = 0;
		// The version line and the binary comment line, 15 bytes, are written before PDF.
		pointer = 15;
		String d = "D:"
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

		// create the PDF header information
		location[++obj] = pointer;
		info = obj;
		pdfPut(obj + " 0 obj");
		pdfPut("<<");
		pdfPut("/Author (Sample Studio)");
		pdfPut("/CreationDate (" + d + ")");
		pdfPut("/Creator (Easy Shopping Calculator)");
		pdfPut("/Producer (Easy Shopping Calculator)");
		pdfPut("/Title (Receipt)");
		pdfPut("/Subject (Receipt)");
		pdfPut("/Keywords (Easy Shopping Calculator)");
		pdfPut(">>");
		pdfPut("endobj");

		root = ++obj;
		tPages = ++obj;
		// Fixed in advance as the page tree number plus 3 and 4, the numbers the encoding and
		// resources objects below receive.
		encoding = obj + 3;
		resources = obj + 4;

		location[++obj] = pointer;
		pdfPut(obj + " 0 obj");
		pdfPut("<<");
		pdfPut("/Type /Font");
		pdfPut("/Subtype /Type1");
		pdfPut("/Name /F1");
		pdfPut("/Encoding " + encoding + " 0 R");
		pdfPut("/BaseFont /Courier");
		pdfPut(">>");
		pdfPut("endobj");

		location[++obj] = pointer;
		pdfPut(obj + " 0 obj");
		pdfPut("<<");
		pdfPut("/Type /Font");
		pdfPut("/Subtype /Type1");
		pdfPut("/Name /F2");
		pdfPut("/Encoding " + encoding + " 0 R");
		pdfPut("/BaseFont /Courier-Bold");
		pdfPut(">>");
		pdfPut("endobj");

		location[++obj] = pointer;
		pdfPut(obj + " 0 obj");
		pdfPut("<<");
		pdfPut("/Type /Encoding");
		pdfPut("/BaseEncoding /WinAnsiEncoding");
		pdfPut(">>");
		pdfPut("endobj");

		location[++obj] = pointer;
		pdfPut(obj + " 0 obj");
		pdfPut("<<");
		// obj - 3 is the Courier font object, e.g. 7 - 3 = 4.
		pdfPut("  /Font << /F1 " + (obj - 3) + " 0 R >>");
		pdfPut("  /ProcSet [ /PDF /Text ]");
		pdfPut(">>");
		pdfPut("endobj");
	}

	/**
	 * Writes one text line and starts a new page, with the page number as a footer, once lines per
	 * page are used. A new page's stream start is also stored in the beginstream field, which
	 * pdfMake passes on and ends the last page with.
	 */
	private void pdfLine(String line, int beginstream) {
		// lineNo is counted before the check, so the line that fills a page starts the next one,
		// after the page number footer is written centred near the bottom.
		lineNo++;
		if (lineNo >= lines) {
			pdfPut("1 0 0 1 " + npagex + " " + npagey + " Tm");
			pdfPut("(" + pageNo + ") Tj");
			pdfPut("/F1 " + pointSize + " Tf");
			pdfEndpage(beginstream);
			beginstream = this.beginstream = pdfStartPage();
		}

		// Escape special characters in the line before
		// formatting

		String s = line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");

		// Trim the line unless it is longer than 20 characters and
		// starts with ten spaces, so that such indents are kept.

		if (s.length() > 20) {
			// A line starting with ten spaces keeps them, so right-aligned lines such as the
			// totals stay right-aligned.
			if (!(s.substring(0, 10).equals("          "))) {
				s = s.trim();
			}
		} else {
			s = s.trim();
		}

		// A line longer than linelen is cut into pieces of linelen
		// characters.

		if (s.length() > linelen) {
			// Example with linelen 76: a 100-character line writes one 76-character piece, then
			// the 24-character remainder, each piece counting as one line and able to start a new
			// page.
			while (s.length() > linelen) {
				String tmpline = s.substring(0, linelen);
				s = s.substring(tmpline.length());
				pdfPut("T* (" + tmpline + "\r\n) Tj");
				lineNo++;
				if (lineNo >= lines) {
					pdfPut("1 0 0 1 " + npagex + " " + npagey + " Tm");
					pdfPut("(" + pageNo + ") Tj");
					pdfPut("/F1 " + (int) pointSize + " Tf");
					pdfEndpage(beginstream);
					beginstream = this.beginstream = pdfStartPage();
				}
			}
			lineNo++;
			pdfPut("T* (" + s + "\r\n) Tj"); // remainder
		} else {
			pdfPut("T* (" + s + "\r\n) Tj");
		}
	}

	/**
	 * Builds the whole receipt in PDF and writes it to receipt.pdf in the shoppingcalc folder on
	 * external storage, setting emailPath only when writing succeeds. It reads the list and the
	 * label strings CalculateTotal left behind.
	 */
	private void pdfMake() {
		pList entry;
		String line, stmp;

		pdfHeader();
		// With a 612-point page and 12-point type: linelen = 1.5 × 612 / 12 = 76 characters,
		// vertSpace = 14.4, lines = (792 - 72) / 14.4 = 50 per page, and the page number is
		// centred at x = 306, y = 25.
		linelen = (int) (1.5 * pageWidth / pointSize);
		vertSpace = (float) (pointSize * 1.2);
		lines = (int) ((pageHeight - 72) / vertSpace);
		npagex = pageWidth / 2;
		npagey = 25;
		beginstream = pdfStartPage();

		lineNo = -1;

		pdfLine("Date: " + dat, beginstream);
		pdfLine(listName, beginstream);
		pdfLine(" ", beginstream);
		// Column widths 5 + 34 + 14 + 16 = 69 characters, matching the underline rows and the %69s
		// used to right-align the totals.
		pdfLine(String.format("%-5s%-34s%14s%16s", "Qty.", "Name", "Price",
				"Amount"), beginstream);

		for (int i = 0; i < list.size(); i++) {
			entry = list.get(i);
			// Quantity and name are padded with spaces and cut to 5 and 34 characters so each row
			// keeps the columns; longer values are cut off.
			stmp = entry.getItemNum() + "       ";
			line = stmp.substring(0, 5);
			stmp = entry.getItemName() + "                                    ";
			line += stmp.substring(0, 34);
			line += String.format("%,14.2f", entry.getItemPrice());
			line += String.format("%,16.2f", entry.getItemPrice() * entry.getItemNum());
			pdfLine(line, beginstream);
		}

		pdfLine("_____________________________________________________________________",
				beginstream);
		if (!totam.equals("")) {
			stmp = String.format("%69s", totam);
			pdfLine(stmp, beginstream);
		}

		pdfLine("_____________________________________________________________________",
				beginstream);

		if (!toto1.equals("")) {
			stmp = String.format("%69s", toto1);
			pdfLine(stmp, beginstream);
		}

		if (!totsub1.equals("")) {
			stmp = String.format("%69s", totsub1);
			pdfLine(stmp, beginstream);
		}

		if (!toto2.equals("")) {
			stmp = String.format("%69s", toto2);
			pdfLine(stmp, beginstream);
		}

		if (!totsub2.equals("")) {
			stmp = String.format("%69s", totsub2);
			pdfLine(stmp, beginstream);
		}

		if (!tottax.equals("")) {
			stmp = String.format("%69s", tottax);
			pdfLine(stmp, beginstream);
		}

		if (!totgr.equals("")) {
			stmp = String.format("%69s", totgr);
			pdfLine(stmp, beginstream);
		}

		// On force une ligne vide
		pdfLine(" ", beginstream);

		pdfLine(" ", beginstream);
		// Switches to 8-point type for the closing lines; line spacing stays vertSpace.
		pdfPut("/F1 8 Tf");

		line = "Thank you for shopping with Easy Shopping Calculator";
		pdfLine(line, beginstream);
		line = "https://play.google.com/store/apps/details?id=com.alvavo.util.shopcalc";
		pdfLine(line, beginstream);

		// Writes the page number on the last page the same way pdfLine does on page breaks, then
		// closes that page.
		pdfPut("/F1 8 Tf");
		pdfPut("1 0 0 1 " + npagex + " " + npagey + " Tm");
		pdfPut("(" + pageNo + ") Tj");
		pdfPut("/F1 " + (int) pointSize + " Tf");
		pdfEndpage(beginstream);

		// The catalog and page tree are written last, once pageNo and every page object number are
		// known.
		location[root] = pointer;
		pdfPut(root + " 0 obj");
		pdfPut("<<");
		pdfPut("/Type /Catalog");
		pdfPut("/Pages " + tPages + " 0 R");
		pdfPut(">>");
		pdfPut("endobj");

		location[tPages] = pointer;
		pdfPut(tPages + " 0 obj");
		pdfPut("<<");
		pdfPut("/Type /Pages");
		pdfPut("/Count " + pageNo);
		pdfPut("/MediaBox [ 0 0 " + pageWidth + " " + pageHeight + " ]");
		String kids = "/Kids [ ";
		for (int i = 1; i <= pageNo; i++) {
			kids += pageObj[i] + " 0 R ";
		}
		kids += "]";

		pdfPut(kids);
		pdfPut(">>");
		pdfPut("endobj");

		// The xref offset is taken before writing "xref", as startxref has to point at that
		// keyword.
		int xref = pointer;
		pdfPut("xref");
		pdfPut("0 " + (obj + 1));
		pdfPut("0000000000 65535 f ");

		// Each entry is a 10-digit offset, generation 00000 and "n ", and with the "\r" from
		// pdfPut it is 20 characters long, the fixed size the PDF cross-reference format uses.
		for (int i = 1; i <= obj; i++) {
			String s = customFormat("0000000000", location[i]);
			pdfPut(s + " 00000 n ");
		}
		pdfPut("trailer");
		pdfPut("<<");
		pdfPut("/Size " + (obj + 1));
		pdfPut("/Root " + root + " 0 R");
		pdfPut("/Info " + info + " 0 R");
		pdfPut(">>");
		pdfPut("startxref");
		pdfPut("" + xref);
		pdfPut("%%EOF");

		// The path is fixed, so each receipt overwrites the last and an email always attaches the
		// latest one.
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard.getAbsolutePath() + "/shoppingcalc");
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(dir, "receipt.pdf");
		// Cleared first so that a failed write leaves it null, which doSendEmail checks.
		emailPath = null;

		try {
			if (!file.exists()) {
				file.createNewFile();
			}

			// false means overwrite, so each mail replaces the previous receipt.
			// One byte a character, as pointer counts them and as WinAnsiEncoding reads them.
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file.getPath(), false), "ISO-8859-1"));
			// These two lines make up the 15 characters pdfHeader set pointer to before the first
			// object.
			out.write("%PDF-1.2\r");
			out.write(new char[] { 37, 226, 227, 207, 211, 13 });
			out.write(PDF);
			out.close();
			emailPath = Uri.fromFile(file);

			// Asks the media scanner to index the new file.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
					.fromFile(file)));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the long-pressed item from list and the database and stamps the list with today's
	 * date. The local dat shadows the field, so the date shown and printed on the receipt stays
	 * the one read in onCreate. CalculateTotal then reloads the list from the database.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			// A menuInfo that is not an adapter one leaves the item unhandled.
			Log.e("", "bad menuInfo", e);
			return false;
		}

		switch (item.getItemId()) {
		case 0:
			checkeditem = list.get(info.position).getItemId();
			list.remove(list.get(info.position));
			itemremoved = 1;
			String dat = DateFormat.getDateInstance().format(new Date());
			db.open();
			db.deleteItem(checkeditem);
			db.updateDate(dat, shoplist_id);
			db.close();
			adapter.notifyDataSetChanged();
			CalculateTotal();
			return true;
		}
		return false;
	}

	/**
	 * Back returns the last deleted item id and the itemremoved flag to the caller with RESULT_OK
	 * and closes the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Bundle bundle = new Bundle();
			bundle.putLong("itemid", checkeditem);
			bundle.putInt("itemremoved", itemremoved);
			Intent resultIntent = new Intent();
			resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Draws one row per pList entry over the same list object the activity fills, so
	 * notifyDataSetChanged after a change is enough to refresh it.
	 */
	public class pAdapter extends BaseAdapter {
		// Remember our context so we can use it when constructing views.
		private Context context;

		private List<pList> list;

		TextView itemName;
		TextView itemNum;
		TextView itemPrice;
		TextView itemTotal;

		public pAdapter(Context context, List<pList> list) {
			this.context = context;
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * The row id is the position; the database id is in pList.getItemId.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup viewGroup) {
			pList entry = list.get(position);

			// Inflate the view from XML
			View billRow = convertView;
			// Reuses a recycled row when there is one; only a new row is inflated.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				billRow = inflater.inflate(R.layout.bill_item, null);
			}

			// Set the text appropriately

			itemName = (TextView) billRow.findViewById(R.id.listname);
			itemName.setText(entry.getItemName());
			itemNum = (TextView) billRow.findViewById(R.id.listnum);
			itemNum.setText(Integer.toString(entry.getItemNum()));
			itemPrice = (TextView) billRow.findViewById(R.id.listprice);
			itemPrice.setText(entry.getstrPrice());

			itemTotal = (TextView) billRow.findViewById(R.id.listtotal);
			// The line amount is price times quantity, the same product CalculateTotal sums.
			itemTotal.setText(customFormat("###,##0.00", entry.getItemPrice()
					* entry.getItemNum()));

			return billRow;
		}

	}

	/**
	 * One bill row: database id, name, unit price and quantity, as CalculateTotal reads them from
	 * the cursor.
	 */
	public class pList {
		private String itemName;
		private double itemPrice;
		private int itemNum;
		private long id;

		public pList(long id, String itemName, double itemPrice, int itemNum) {
			this.itemName = itemName;
			this.itemPrice = itemPrice;
			this.itemNum = itemNum;
			this.id = id;
		}

		public String getItemName() {
			return itemName;
		}

		public void setItemName(String itemName) {
			this.itemName = itemName;
		}

		public double getItemPrice() {
			return itemPrice;
		}

		public void setItemPrice(double itemPrice) {
			this.itemPrice = itemPrice;
		}

		public int getItemNum() {
			return itemNum;
		}

		public void setItemNum(int itemNum) {
			this.itemNum = itemNum;
		}

		/**
		 * Same pattern as customFormat, e.g. 1234.5 gives "1,234.50" with the default locale's
		 * symbols.
		 */
		public String getstrPrice() {
			DecimalFormat df = new DecimalFormat("###,##0.00");
			return df.format(itemPrice);
		}

		public long getItemId() {
			return id;
		}

		public void setItemId(long id) {
			this.id = id;
		}

	}

	/**
	 * Makes a new DecimalFormat each call. "###,##0.00" groups thousands with two decimals, e.g.
	 * 20.9 gives "20.90"; "0000000000" zero-pads to ten digits, e.g. 1234 gives "0000001234".
	 */
	public static String customFormat(String pattern, double value) {
		DecimalFormat myFormatter = new DecimalFormat(pattern);
		return myFormatter.format(value);
	}

}
