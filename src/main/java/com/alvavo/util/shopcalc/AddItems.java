package com.alvavo.util.shopcalc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ShopCalc
 *
 * This java activity class allows users adding items to shopping list
*/
public class AddItems extends Activity {

	private Context mContext = this;

	private SharedPreferences app_prefs;

	private Paint mPaint = new Paint();							// Paint

	private Bitmap tmpBitmap;									// Temp bitmap
	private Canvas tmpCanvas;									// Temp canvas to work on
	private static Typeface tf;									// font
	/**
	 * 0 means not yet measured. Because the field is static, every instance shares the value.
	 */
	private static int iboundt = 0;								// bound for text

	private double newitem = 0.00;								// variable to hold entered price
	private String newitemS = "0";								// same price to hold as string
	private double total = 0.00;								// variable to hold total of items
	private int numitems = 1;									// variable to hold number of items, default is 1
	/**
	 * True once a point has been typed in the current price, which blocks a second one.
	 */
	private Boolean zarez = false;								// flag for comma in number, for checking if it already exist
	private long groupid = 1;									// groupd id for default item names, for spinner

	private CheckBox remember;									// this is only for dialog, need it globally

	private ImageView imgNewitem;								// image for the new item price
	private ImageView imgTotal;									// image for the total price
	private ImageView imgNumItems;								// image for the number of items

	private List <ItemNames> itemslist = new ArrayList <ItemNames>();				// List of items, for populating list
	private List <String> groupnames = new ArrayList <String>();					// List of item names, for spinner
	private long shoplist_id, checkeditem;

	private ItemAdapter ladapter;								// adapter for list
	private ListView shoplist;									// the main list
	private Spinner itemName;									// spinner for item names
	private ArrayAdapter<String> spinneradapter;				// adapter for spinner

	private DBAdapter db = new DBAdapter(this);

	Boolean tempList;

	private FirebaseAnalytics mFirebaseAnalytics;
	private InterstitialAd interstitial;						// interstitial ad, displayed when leaving the activity

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	/** onCreate function, override this
	 * @param Bundle savedinstancestate - savedinstancestate
	 *
	 * event, is called when instance of this activity is created, first thing to execute
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		/* Set activity parameters */
		mPaint.setAntiAlias(true);												// Needed to smooth edges and make drawing nicer
		tf = Typeface.createFromAsset(AddItems.this.getAssets(), "fonts/digital7.ttf");
		mPaint.setTypeface(tf);
		mPaint.setColor(Color.GREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);							// flag to remove title from activity, using custom one
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);			// flag for full screen, hide status bar
		setContentView(R.layout.main);							// set activity to main.xml layout (UI)
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		/* initialize ImageViews, these hold new item price, total price and number of items image */

		imgNewitem = (ImageView) findViewById(R.id.newitem);
		imgTotal = (ImageView) findViewById(R.id.total);
		imgNumItems = (ImageView) findViewById(R.id.numitems);

		imgNumItems.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View vv) {

				EnterNumb();

				return false;
			}
		});
		/* get all default item names for the group
		 * 
		 */
		db.open();
		Cursor c =  db.getAllItemNames(groupid);
		if (c != null) {
			// The cursor starts before the first row, so moveToNext runs before each read. Column
			// 1 holds the name.
			for(int i=0; i<c.getCount(); i++) {
				c.moveToNext();
				groupnames.add(c.getString(1));
			}
			c.close();
		}
		db.close();

		itemName = (Spinner) findViewById(R.id.items);

		spinneradapter =
				new ArrayAdapter<String>(this, R.layout.category_item,
						groupnames);

		spinneradapter.setDropDownViewResource(R.layout.category_item);
		itemName.setAdapter(spinneradapter);


		shoplist = (ListView)findViewById(android.R.id.list);
		shoplist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

		/* get what was passed, shopping list id and whether the list is temporary
		 * 
		 */
		Bundle extras = getIntent().getExtras();
		// The starting intent must carry extras with shoplist_id. tempList defaults to false when
		// it is absent.
		shoplist_id = extras.getLong("shoplist_id");
		tempList = extras.getBoolean("tempList", false);

		/* get all items from DB for shopping list id, and populate array list for items
		 * 
		 */
		db.open();
		c = db.getAllBItems(shoplist_id);
		if (c != null) {
			for(int i=0; i<c.getCount(); i++) {
				c.moveToNext();
				// Columns are read as id, name, unit price and count. Each row adds price times
				// count to the total.
				itemslist.add(new ItemNames(c.getLong(0), c.getString(1), c.getDouble(2), c.getInt(3), shoplist_id));
				total += (c.getDouble(2) * c.getInt(3));
			}
			c.close();
		}
		db.close();

		/* display current total
		 * 
		 */
		DecimalFormat df = new DecimalFormat("###,##0.00");
		String s = df.format(total);

		ShowTotal(s);
		ShowNum(Integer.toString(numitems));
		/* create adapter for list and start list
		 * 
		 */
		ladapter = new ItemAdapter(this, itemslist);

		shoplist.setAdapter(ladapter);

		registerForContextMenu(shoplist);
		ShowNewitem("000");
		app_prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The quick help shows until it is closed with "remember" ticked, which stores 0.
		if (app_prefs.getInt("qhelp2", 1) == 1)
			ShowQuickHelp();

		/* check screen layout, on small screens the AdView is hidden
		 * 
		 */
		showAd();
		loadIAd();

	}

	/**
	 * On small screens no ad request is made, and the ad container is removed from the layout
	 * instead.
	 */
	private void showAd() {
		if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL)) {
			//show Ad;
			AdView adView = (AdView)this.findViewById(R.id.ad);
			AdRequest adRequest = new AdRequest.Builder().build();		//ad

			adView.setEnabled(true);
			adView.setVisibility(View.VISIBLE);
			adView.loadAd(adRequest);

		} else {
			// hide Ad;
			LinearLayout layAd = (LinearLayout)findViewById(R.id.lay_ad);
			layAd.setVisibility(View.GONE);

			AdView adView = (AdView)this.findViewById(R.id.ad);
			adView.setVisibility(View.GONE);
		}
	}
	/**
	 * When user exit the activity, intercept back button click
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// A temporary list that has items must be named or discarded in renameList before
			// leaving. An empty one is deleted without asking.
			if (tempList) {
				if (!itemslist.isEmpty()) {
					renameList();
				} else {
					db.open();
					db.deleteShoplist(shoplist_id);
					db.close();
					tempList = false;
					setResult(Activity.RESULT_OK);
				}


			} else {

				// A non-temporary list shows an interstitial only if one is loaded, then closes.
				displayIAd();

				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/* method showHelp
	 * shows info window (activity)
	 * 
	 * @param 
	 */
	private void showHelp() {
		Intent mainIntent = new Intent(this, Help.class);
		Bundle extras = new Bundle();
		extras.putInt("helpid",3);
		mainIntent.putExtras(extras);
		startActivity(mainIntent);

	}

	/* method EnterNumb, shows dialog, and asks for number to be entered 
	 * 
	 */
	private void EnterNumb() {

		final Dialog dialog;

		/* Check what version is it
		 * 
		 */
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			dialog = new Dialog(mContext, R.style.CustomDialog);
			dialog.setContentView(R.layout.numitems_dialog);
		} else {
			dialog = new Dialog(mContext);
			dialog.setContentView(R.layout.numitems_dialog);
		}

		/* set title correctly for dialog
		 * 
		 */
		dialog.setTitle(R.string.number_of_items);
		dialog.setCancelable(true);

		/* if screen is large or bigger, set dialog size to 80 % of screen width
		 * 
		 */
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {

			/* get display resolution via device metrics
			 * 
			 */
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;
			// For example, a screen 1280 px wide gives a dialog 1024 px wide.
			dialog.getWindow().setLayout((int) (width*0.8), LayoutParams.WRAP_CONTENT);
		}


		final Dialog dialog1 = dialog;

		/* find btnSave button on UI xml, and add its click listener
		 * 
		 */
		Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				EditText et = (EditText)dialog1.findViewById(R.id.edit);

				int numbofitems = 0;

				// An empty field counts as 0, and 0 keeps the dialog open with the old count.
				if (et.getText().toString().length() != 0){
					numbofitems = Integer.parseInt(et.getText().toString());
				}

				/* find out if user entered empty or zero, because it doesnt make any sence to enter that
				 * 
				 */
				if (numbofitems != 0) {

					numitems = numbofitems;
					ShowNum(Integer.toString(numitems));

					dialog1.dismiss();

				} 

			}
		});

		/* if user presses cancel, stop dialog
		 * 
		 */
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});

		dialog.show();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/* listener for creating item menu on press of and hold
	 * 
	 */
	@Override  
	public void onCreateContextMenu(ContextMenu menu,View v,ContextMenuInfo menuInfo) {

		menu.clearHeader();

		menu.add(Menu.NONE,0,2,R.string.delete);
		menu.add(Menu.NONE,1,3,R.string.cancel);

	} 

	/* function for event selecting item from menu
	 * 
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info;
		try {

			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		}
		catch (ClassCastException e) {

			Log.e("", "bad menuInfo", e);

			return false;
		}

		// Only id 0 (delete) acts here. Id 1 (cancel) falls through and returns false.
		switch (item.getItemId()) {

		case 0:
			// Price times count is read before the removal, because afterwards info.position
			// points at the next row or past the end.
			double tt = ((itemslist.get(info.position).getItemPrice()) * (itemslist.get(info.position).getItemNum()));
			checkeditem = itemslist.get(info.position).getItemId();
			itemslist.remove(itemslist.get(info.position));
			/* delete from DB, for that item that was long pressed
			 * 
			 */
			String dat = DateFormat.getDateInstance().format(new Date());
			db.open();
			db.deleteItem(checkeditem);
			db.updateDate(dat, shoplist_id);
			db.close();

			ladapter.notifyDataSetChanged();		// refresh the list
			total -= tt;
			DecimalFormat df = new DecimalFormat("###,##0.00");
			String s = df.format(total);
			ShowTotal(s);

			return true;

		}
		return false;  
	}

	/** method to check if entered number is equal to maximum size of newitem = 8 digits
	 *
	 * @return Boolean - number is too big or not, maximum size = 8 digits
	 */
	private boolean isNumberTooBig() {
		// The check runs before a digit is appended, so with no point an 8 character value is
		// full: "12345678" refuses further digits and the point. With a point, two decimals are
		// full: "1234567.89" and "0.25" refuse further digits.
		int point = newitemS.indexOf(".", 0);

		if ((newitemS.length() >= 8 && point == -1) || (point != -1 && newitemS.length() - point > 2))
			return true;		// number is too big
		else
			return false;

	}

	/** Event handler for onClick on UI buttons
	 * @param View target - view that invoked event, in fact, contains view id whom was clicked
	 *
	 * event, is called when one of UI button gets pressed, digits build the price, addItem creates item in opened list
	 */
	public void clickHandler(View target) {

		long id = 0;
		String dat;

		switch (target.getId()) {

		case R.id.help:

			showHelp();
			break;

		case R.id.addItem:
			// newitemS is never empty here, because numDel resets it to "0" through
			// ShowNewitem("000") right after clearing it.
			newitem = Double.valueOf(newitemS);
			// Zero-priced entries are refused, so Add does nothing until a non-zero price is
			// typed.
			if (newitem > 0) {

				dat = DateFormat.getDateInstance().format(new Date());

				db.open();
				/* insert item into DB for current shopping list
				 * 
				 */
				String name = "";

				// With an empty name list the spinner has no selection. The exception is swallowed
				// and the item is stored with an empty name.
				try {
					name = itemName.getSelectedItem().toString();
				} catch (Exception e) {

				}

				id = db.insertNewBItem(name, newitem, numitems, shoplist_id);
				/* if entered new item, update last time modified for items's shopping list
				 * 
				 */
				db.updateDate(dat, shoplist_id);
				db.close();

				itemslist.add(new ItemNames(id, name, newitem, numitems, shoplist_id));
				ladapter.notifyDataSetChanged();		// refresh the list
				total += (newitem * numitems);
				DecimalFormat df = new DecimalFormat("###,##0.00");
				String s = df.format(total);

				ShowTotal(s);
				// After adding, the entry state resets: no point typed, price "0", count back to
				// 1.
				zarez = false;
				newitem = 0.00;
				newitemS = "0";
				ShowNewitem("000");
				numitems = 1;
				ShowNum(Integer.toString(numitems));
			}
			break;

		case R.id.minus:
			// The count never drops below 1.
			if (numitems > 1) {
				numitems --;
				ShowNum(Integer.toString(numitems));
			}
			break;

		case R.id.plus:
			numitems ++;
			ShowNum(Integer.toString(numitems));
			break;
		case R.id.bill:
			displayIAd();

			Bundle params = new Bundle();
			params.putString("Bill", "netko pogledao Bill");
			mFirebaseAnalytics.logEvent("bill_log", params);

			Intent billIntent = new Intent(this, Bill.class);
			Bundle extras = new Bundle();
			extras.putLong("shoplist_id",shoplist_id);
			billIntent.putExtras(extras);
			startActivityForResult(billIntent, 2);			// request code = 2
			break;

		case R.id.num7:
			if (!isNumberTooBig())
				ShowNewitem("7");
			break;

		case R.id.num8:
			if (!isNumberTooBig())
				ShowNewitem("8");
			break;

		case R.id.num9:
			if (!isNumberTooBig())				
				ShowNewitem("9");
			break;

		case R.id.lists:

			Intent itemtypesIntent = new Intent(this, ItemTypes.class);

			startActivityForResult(itemtypesIntent, 1);			// request code = 1
			break;

		case R.id.num4:
			if (!isNumberTooBig())
				ShowNewitem("4");
			break;

		case R.id.num5:
			if (!isNumberTooBig())
				ShowNewitem("5");
			break;

		case R.id.num6:
			if (!isNumberTooBig())
				ShowNewitem("6");
			break;

		case R.id.num1:
			if (!isNumberTooBig())
				ShowNewitem("1");
			break;

		case R.id.num2:
			if (!isNumberTooBig())
				ShowNewitem("2");
			break;

		case R.id.num3:
			if (!isNumberTooBig())
				ShowNewitem("3");
			break;

		case R.id.num0:
			if (!isNumberTooBig())
				ShowNewitem("0");
			break;

		case R.id.numC:				// COMMA !!!
			if (!zarez && !isNumberTooBig()) {
				ShowNewitem(".");
				zarez = true;
			}
			break;

		case R.id.numDel:
			if (newitemS.length() > 1) {
				if (newitemS.endsWith("."))
					zarez = false;			// comma gets deleted, allow entering it again
				ShowNewitem("del");			
			} else {
				// Clearing the last character goes back to "0" through ShowNewitem, so the stored
				// value does not stay empty.
				newitemS = "";
				ShowNewitem("000");
				newitem = 0.00;
				zarez = false;

			}
			break;

		} 
	}

	/** method to show number of items on UI
	 *
	 * @param String itext - num of items in string, to show on screen 
	 */
	private void ShowNum(String itext) {

		/* method implemented for showing digits on UI in digital font
		 * currently only for font 7 segment
		 */


		/* start merging canvas with imageview
		 * imageview has background image, such as digital display, and text will just be drawn on it
		 */
		imgNumItems.setImageResource(R.drawable.numitems);

		// Canvas needs a mutable bitmap, so the resource bitmap is copied as mutable ARGB_8888.
		// Resetting the image resource just above makes each call start from the blank background
		// instead of drawing over the previous digits.
		tmpBitmap = ((BitmapDrawable) imgNumItems.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		tmpCanvas = new Canvas(tmpBitmap);

		int h = tmpCanvas.getHeight();
		int w = tmpCanvas.getWidth();

		// The text size is h minus one ninth, using integer division: h = 90 gives 80.
		mPaint.setTextSize(h - (h / 9 ));

		mPaint.setTextAlign(Align.RIGHT);

		/* get number, that has highest inclined pixels for text to draw in digital font
		 */
		if (iboundt == 0) {
			Rect bounds = new Rect();
			mPaint.getTextBounds("H", 0, 1, bounds);

			iboundt = bounds.top;

			if (iboundt < 0)
				iboundt= -iboundt;
		}

		// A baseline at (cap height + h) / 2 centres the capitals vertically. For example h = 90
		// and iboundt = 60 give a baseline at 75, leaving 15 px above the text and 15 px below it.
		tmpCanvas.drawText(itext, (w - 4), ((iboundt + h) / 2), mPaint);			// w - 4 keeps a small margin on the right
		imgNumItems.setImageBitmap(tmpBitmap);

	}

	/** method to show total price of bought items on UI
	 *
	 * @param String itext - value in string, to show on screen 
	 */
	private void ShowTotal(String itext) {

		/* method implemented for showing digits on UI in digital font
		 * currently only for font 7 segment
		 */


		/* start merging canvas with imageview
		 * imageview has background image, such as digital display, and text will just be drawn on it
		 */
		imgTotal.setImageResource(R.drawable.total);

		// Drawn the same way as ShowNum: fresh background, mutable copy, same text size and cached
		// baseline.
		tmpBitmap = ((BitmapDrawable) imgTotal.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		tmpCanvas = new Canvas(tmpBitmap);

		int h = tmpCanvas.getHeight();
		int w = tmpCanvas.getWidth();

		mPaint.setTextSize(h - (h / 9 ));

		mPaint.setTextAlign(Align.RIGHT);

		/* get number, that has highest inclined pixels for text to draw in digital font
		 */
		if (iboundt == 0) {
			Rect bounds = new Rect();
			mPaint.getTextBounds("H", 0, 1, bounds);

			iboundt = bounds.top;

			if (iboundt < 0)
				iboundt= -iboundt;
		}

		tmpCanvas.drawText(itext, (w - 4), ((iboundt + h) / 2), mPaint);			// w - 4 keeps a small margin on the right
		imgTotal.setImageBitmap(tmpBitmap);

	}

	/** method to show new item price on UI
	 *
	 * @param String itext - value in string, to show on screen 
	 */
	private void ShowNewitem(String itext) {

		/* method implemented for showing digits on UI in digital font
		 * currently only for font 7 segment
		 */

		/* first thing, check is it in "del" mode
		 * will serve to delete last entered number
		 */
		String wtext;
		// "del" and "000" are command tokens from clickHandler, not text to show: "del" drops the
		// last character, "000" resets the stored value to "0".
		if (itext == "del") {
			newitemS = newitemS.substring(0, (newitemS.length() - 1));
			wtext = newitemS;
		} else
			if (itext == "000") {
				newitemS = "0";
				wtext = "0";
			} else {

				// A lone "0" is replaced rather than extended, so typing 5 after a reset gives
				// "5", not "05".
				if (!newitemS.equals("0"))
					newitemS = (newitemS + itext);
				else
					newitemS = itext;
				wtext = newitemS;
			}
		// A point typed first leaves "." here. Storing "0." instead lets Double.valueOf parse it
		// when the item is added, since "." alone throws NumberFormatException and "0." gives 0.0.
		if (newitemS.equals("."))
			newitemS = "0.";

		/* start merging canvas with imageview
		 * imageview has background image, such as digital display, and text will just be drawn on it
		 */
		imgNewitem.setImageResource(R.drawable.newitem);

		// Drawn the same way as ShowNum: fresh background, mutable copy, same text size and cached
		// baseline.
		tmpBitmap = ((BitmapDrawable) imgNewitem.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		tmpCanvas = new Canvas(tmpBitmap);

		int h = tmpCanvas.getHeight();
		int w = tmpCanvas.getWidth();

		mPaint.setTextSize(h - (h / 9 ));

		mPaint.setTextAlign(Align.RIGHT);

		/* get number, that has highest inclined pixels for text to draw in digital font
		 */
		if (iboundt == 0) {
			Rect bounds = new Rect();
			mPaint.getTextBounds("H", 0, 1, bounds);

			iboundt = bounds.top;

			if (iboundt < 0)
				iboundt= -iboundt;
		}

		tmpCanvas.drawText(wtext, (w - 4), ((iboundt + h) / 2), mPaint);			// w - 4 keeps a small margin on the right
		imgNewitem.setImageBitmap(tmpBitmap);

	}

	/** formats inputed number to string with given format
	 * 
	 * @param pattern variable ("#,##0.00") to format price
	 * @param value number that needs to be formated for string output
	 * 
	 * @return string of formatted number
	 */
	public static String customFormat(String pattern, double value ) {
		DecimalFormat myFormatter = new DecimalFormat(pattern);
		return myFormatter.format(value);
	}

	/** method to refresh list of items in spinner (select new list)
	 * 
	 */
	private void RefreshSpinner() {
		db.open();
		Cursor c =  db.getAllItemNames(groupid);
		if (c != null) {
			// groupnames is the spinner adapter's backing list, so it is refilled in place. It is
			// cleared only when a cursor came back.
			groupnames.clear();
			for(int i=0; i<c.getCount(); i++) {
				c.moveToNext();
				groupnames.add(c.getString(1));
			}
			c.close();
		}
		db.close();
		spinneradapter.notifyDataSetChanged();		// refresh the spinner
		itemName.setSelection(0);								// set to first item from db
	}

	/* override function for handlig returned info from child (called) view changes
	 * 
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {				// means list or sublist changed

				// ItemTypes may return 0 or leave out groupid. Both cases end up as group 1.
				groupid = data.getLongExtra("groupid", 1);

				if (groupid == 0)
					groupid = 1;			// if groupid is 0, select main list

				RefreshSpinner();
				Toast.makeText(this, R.string.new_items_list_added_, Toast.LENGTH_SHORT).show();

			}
			break;

		case 2:
			if (resultCode == RESULT_OK) {

				// The list is reloaded from the DB only when Bill reports a removal, and the total
				// is then rebuilt from zero. Otherwise the current total is just redrawn.
				if (data.getIntExtra("itemremoved", 0) == 1) {			// if it is 1, then item was removed

					/* removes all list items and add maybe modified ones
					 * 
					 */
					itemslist.clear();
					total = 0.00;

					db.open();
					Cursor c = db.getAllBItems(shoplist_id);
					if (c != null) {
						for(int i=0; i<c.getCount(); i++) {
							c.moveToNext();
							itemslist.add(new ItemNames(c.getLong(0), c.getString(1), c.getDouble(2), c.getInt(3), shoplist_id));
							total += (c.getDouble(2) * c.getInt(3) );
						}
						c.close();
					}
					db.close();
				}
				DecimalFormat df = new DecimalFormat("###,##0.00");
				String s = df.format(total);

				ShowTotal(s);

				ladapter.notifyDataSetChanged();		// refresh the list

			}
			break;
		}
	}

	/* method ShowQuickHelp
	 * shows info window
	 */
	private void ShowQuickHelp() {

		final Dialog dialog;

		/* Check what version is it
		 * 
		 */
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			dialog = new Dialog(mContext, R.style.CustomDialog);
			dialog.setContentView(R.layout.quickhelp);
		} else {
			dialog = new Dialog(mContext);
			dialog.setContentView(R.layout.quickhelp);
		}

		dialog.setTitle(R.string.quick_help);
		dialog.setCancelable(true);

		/* if screen is large or bigger, set dialog size to 80 % of screen width
		 * 
		 */
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {

			/* get display resolution via device metrics
			 * 
			 */
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;
			dialog.getWindow().setLayout((int) (width*0.8), LayoutParams.WRAP_CONTENT);
		}

		TextView te = (TextView) dialog.findViewById(R.id.text);
		te.setText(R.string.help1);

		/* find remember checkbox on UI, its state gets stored in preferences
		 * 
		 */
		remember = (CheckBox)dialog.findViewById(R.id.remember);

		final Dialog dialog1 = dialog;

		/* find btnClose button on UI xml, and add its click listener
		 * 
		 */
		Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				/* set general preference qhelp2 so it will tell
				 * whether to show this dialog
				 */
				if (remember.isChecked()) {
					// qhelp2 is 0 when the user asked not to see this dialog again, and 1
					// otherwise.
					SharedPreferences.Editor editor = app_prefs.edit();
					editor.putInt("qhelp2", 0);
					editor.commit();

				} else {
					SharedPreferences.Editor editor = app_prefs.edit();
					editor.putInt("qhelp2", 1);
					editor.commit();
				}	

				dialog1.dismiss();
			}
		});

		dialog.show();
	}

	public class ItemAdapter extends BaseAdapter {
		private List<ItemNames> listItemNames;
		private Context context;
		TextView itemName;
		TextView itemPrice;
		TextView itemNum;

		public ItemAdapter(Context context, List<ItemNames> itemNames) {

			this.context = context;
			// Keeps the caller's list by reference, so changes made to itemslist appear after
			// notifyDataSetChanged.
			listItemNames = itemNames;

		}

		public int getCount() {

			return listItemNames.size();
		}

		public Object getItem(int position) {

			return listItemNames.get(position);
		}

		/**
		 * Returns the row position, not the DB id. ItemNames.getItemId gives the DB id.
		 */
		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View view, ViewGroup viewGroup) {

			ItemNames entry = listItemNames.get(position);

			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item, null);
			}

			itemName = (TextView) view.findViewById(R.id.itemname);
			itemName.setText(entry.getItemName());

			itemPrice = (TextView) view.findViewById(R.id.itemprice);
			// The price column shows the line total. For example, 3 items at 1.50 show 4.50 here
			// and "3 x 1.50" in the count column.
			itemPrice.setText(customFormat("###,##0.00", entry.getItemPrice() * entry.getItemNum()));
			itemNum = (TextView) view.findViewById(R.id.itemnum);
			itemNum.setText((Integer.toString(entry.getItemNum()) + " x " + entry.getstrPrice()));

			return view;
		}
	}

	public class ItemNames {
		private long id;
		private String itemName;
		private double itemPrice;
		private int itemNum;
		private long shoplist_id;

		public ItemNames (long id, String itemName, double itemPrice, int itemNum, long shoplist_id) {
			this.id = id;
			this.itemName = itemName;
			this.itemPrice = itemPrice;
			this.itemNum = itemNum;
			this.shoplist_id = shoplist_id;
		}

		public String getItemName() {return itemName;}
		public void setItemName(String itemName) {this.itemName = itemName;}

		public double getItemPrice() {return itemPrice;}
		public void setItemPrice(float itemPrice) {this.itemPrice = itemPrice;}

		public String getstrPrice() {

			return (customFormat("###,##0.00", itemPrice));
		}

		public int getItemNum() {return itemNum;}
		public void setItemNum(int itemNum) {this.itemNum = itemNum;}

		public long getItemId() {return id;}

		public long getItemShoplistId() {return this.shoplist_id;}
		public void setItemShoplistId(long shoplist_id) {this.shoplist_id = shoplist_id;}
	}

	private void renameList() {

		final Dialog dialog;

		/* Check what version is it
		 * 
		 */
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			dialog = new Dialog(mContext, R.style.CustomDialog);
			dialog.setContentView(R.layout.addshoplist_dialog);
		} else {
			dialog = new Dialog(mContext);
			dialog.setContentView(R.layout.addshoplist_dialog);
		}

		/* set title correctly for dialog
		 * 
		 */
		dialog.setTitle(R.string.save_list);
		// The dialog cannot be cancelled, so the user must either save the list under a name or
		// discard it.
		dialog.setCancelable(false);

		/* if screen is large or bigger, set dialog size to 80 % of screen width
		 * 
		 */
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {

			/* get display resolution via device metrics
			 * 
			 */
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;
			dialog.getWindow().setLayout((int) (width*0.8), LayoutParams.WRAP_CONTENT);
		}

		TextView t = (TextView) dialog.findViewById(R.id.text);
		t.setText(R.string.new_list_is_not_saved);

		final Dialog dialog1 = dialog;

		/* find btnSave button on UI xml, and add its click listener
		 * 
		 */
		Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				EditText name = (EditText) dialog1.findViewById(R.id.edit);

				String lname = name.getText().toString();

				// An empty name is refused and the dialog stays open.
				if (lname.length() != 0) {

					/* now update DB with new name
					 * 
					 */
					db.open();
					db.updateListName(lname, shoplist_id);
					db.close();

					tempList = false;

					setResult(Activity.RESULT_OK);
					dialog1.dismiss();

					/* show Ad after exiting
					 */
					displayIAd();

					finish();

				} else
					Toast.makeText(mContext, "You must enter a name", Toast.LENGTH_SHORT).show();

			}
		});

		/* if user presses cancel, delete the list and exit
		 * 
		 */
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		btnCancel.setText(R.string.don_t_save);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				db.open();
				// "Don't save" deletes the whole list from the DB before finishing.
				db.deleteShoplist(shoplist_id);
				db.close();

				tempList = false;

				setResult(Activity.RESULT_OK);

				dialog1.dismiss();

				/* show Ad after exiting
				 */
				displayIAd();

				finish();
			}
		});

		dialog.show();
	}

	/** method loadIAd, for loading interstitial ad
	 * 
	 */
	private void loadIAd() {

		interstitial = new InterstitialAd(mContext);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		AdRequest adRequest = new AdRequest.Builder().build();

		interstitial.loadAd(adRequest);
	}

	/** method displayIAd, for displaying loaded interstitial ad
	 * also loads new ad for it
	 */
	private void displayIAd() {

		// An ad is shown at most once, since the reference is dropped after showing. A fresh one
		// is always requested afterwards.
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
			interstitial = null;
		}

		loadIAd();
	}

}
