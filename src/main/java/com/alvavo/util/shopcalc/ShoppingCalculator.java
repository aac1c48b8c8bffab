/*
 * Runs the start screen of a shopping list app: it loads every saved list from the database into a
 * ListView and lets the user create, open and delete lists and move to the other screens. The
 * in-memory list shoplist is the one list both this activity and AppAdapter read, so each change
 * is written through DBAdapter and then the adapter is told to redraw. DBAdapter is opened just
 * before each group of calls and closed just after. Default shared preferences count launches,
 * drive a one-time rating dialog and hold whether the quick help still shows. On first run two
 * asset files are copied to external storage, and a banner ad is loaded.
 */
package com.alvavo.util.shopcalc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShoppingCalculator extends Activity {
	
	static final String TAG = "ShopCalc";
	static final int REQUEST_INVITE = 1005;
	private FirebaseAnalytics mFirebaseAnalytics;

	
	private static int appid=104;

    private AppAdapter adapter;
    
    /**
     * The same List instance is handed to AppAdapter, so any add, remove or clear here must be
     * followed by adapter.notifyDataSetChanged() for the ListView to match.
     */
    private List<ShopList> shoplist = new ArrayList<ShopList>();   
    private ListView shopLists;
    /**
     * Built at field init with this activity as context; every use below wraps its calls in open()
     * and close() rather than keeping the database open.
     */
    private DBAdapter db = new DBAdapter(this);
    
    private SharedPreferences app_prefs;
    private InterstitialAd interstitial;
    
    /**
     * Holds the stored "qhelp101" value read in onCreate; 1 means the quick help dialog is shown.
     */
    private int rem;
    private CheckBox remember;
    private Context mContext = this;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The no-title feature must be requested before setContentView, or Android throws when
	    // content already exists.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.shoplists);
	    MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000");

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        
     // Shared preferences
    	app_prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	// Launch count stops at 5. Trace: launches one to five store 1 to 5; on the sixth, opened
    	// reads 5 and rating reads 0, so the rating dialog shows and rating becomes 1, and it
    	// never shows again.
    	int opened = app_prefs.getInt("opened",0);
    	int rating = app_prefs.getInt("rating",0);
    	if(opened == 5 && rating == 0){
    		ShowLiteVerInfo();
    		Editor editor = app_prefs.edit();
        	editor.putInt("rating", 1);
        	editor.commit();
    	}
    	if(opened<5) {
    		opened++;
    		Editor editor = app_prefs.edit();
    		editor.putInt("opened", opened);
    		editor.commit();
    	}
    	
    	
        shopLists = (ListView) this.findViewById(R.id.shoplists);
        db.open(); 
        // Columns are read by position: 0 is the list id, 1 the name, 2 the date; moveToNext is
        // called once per row, starting from before the first row.
        Cursor c = db.getAllShoplists();
        if (c!=null){
        	for(int i=0; i<c.getCount();i++){
        		c.moveToNext();
        		shoplist.add(new ShopList(c.getInt(0),c.getString(1),c.getString(2)));               
        	}
        	c.close();
        }
		db.close();


        adapter = new AppAdapter(this,shoplist);

        shopLists.setAdapter(adapter); 
        shopLists.setOnItemClickListener(mListItemClickListener);
        // Lets a long press on a row open the menu built in onCreateContextMenu.
        registerForContextMenu(shopLists);
        
        Button help = (Button) findViewById(R.id.help);
		help.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showHelp();				
			}			
        });
        Button about = (Button) findViewById(R.id.about);
        about.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showAbout();				
			}			
        });		
        
        Button createnewlist = (Button) findViewById(R.id.create);
        createnewlist.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				AddNewList();		
			}			
        });		
        
        Button edititemlists = (Button) findViewById(R.id.edit);
        edititemlists.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens ItemTypes with camefrommain set to 1 under request code 9;
				// onActivityResult only acts on code 101, so nothing is reloaded when it returns.
				Intent itemtypesIntent = new Intent(ShoppingCalculator.this, ItemTypes.class);
    			Bundle bundle = new Bundle();
    			bundle.putInt("camefrommain", 1);
    			itemtypesIntent.putExtras(bundle);
    			startActivityForResult(itemtypesIntent,9);				
			}			
        });
        
        
        Button startCalc = (Button) findViewById(R.id.calc);
        startCalc.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The name is "List-" plus the date in the device locale's default date style, so
				// two lists made the same day share a name.
				String datum = DateFormat.getDateInstance().format(new Date());
				String lname = "List-"+datum;
				db.open();
				// The new list shows at once; when request 101 comes back with RESULT_OK the screen
				// is rebuilt from the database.
				long id = db.insertNewShoplist(lname, datum);
				db.close();
				shoplist.add(new ShopList(id,lname,datum));
				adapter.notifyDataSetChanged();
				
				// tempList true and request 101 set this launch apart from a row tap, which passes
				// only the id and waits for no result.
				Intent mainIntent = new Intent(ShoppingCalculator.this, AddItems.class);
    			Bundle bundle = new Bundle();
    			bundle.putLong("shoplist_id", id);
    			bundle.putBoolean("tempList",true);
    			mainIntent.putExtras(bundle);
    			startActivityForResult(mainIntent,101);
			}			
        });
        
        
        
        // Runs on every start but only copies when the app folder is missing.
        copyFiles();
        
        // Shared preferences
    	app_prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	// The quick help shows until it is closed with "remember" ticked, which stores 0.
    	rem = app_prefs.getInt("qhelp101", 1);
    	// Any value other than 1, such as the 0 stored when "remember" was ticked, skips the
    	// dialog.
    	if (rem == 1)
    		ShowQuickHelp();
    	
    	// Banner ad
    	showAd();
        		
	}
	
	/**
	 * Assumes the layout holds an AdView with id gad; the view is made visible and enabled before
	 * the request so the loaded banner can be drawn.
	 */
	private void showAd(){
		
		AdView adView = (AdView) findViewById(R.id.gad);		
	    // Initiate a generic request to load it with an ad		
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.setEnabled(true);
			adView.setVisibility(View.VISIBLE);		
			adView.loadAd(adRequest);
	}
	
	/**
	 * Makes a new interstitial each call and starts loading it; displayIAd can show it only once
	 * loading has finished.
	 */
	private void loadIAd(){
		interstitial = new InterstitialAd(mContext);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}
	
	/**
	 * Shows only if loaded and then drops the reference, so each display needs a new loadIAd; if
	 * still loading, nothing happens and the ad is kept.
	 */
	private void displayIAd(){
		if (interstitial!=null){			
			if (interstitial.isLoaded()){
				interstitial.show();
				interstitial = null;
			}
		}
	}

	@Override
    protected void onStart() {
        super.onStart();
	}
	
	@Override
    protected void onStop() {
        super.onStop();
        
    }

    private OnItemClickListener mListItemClickListener =  new OnItemClickListener(){
   		// position is used straight as an index into shoplist, which matches the adapter's row
   		// order.
   		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
    		String listname = shoplist.get(position).getListName();
    		String listdate = shoplist.get(position).getListDate();
    		Intent mainIntent = new Intent(ShoppingCalculator.this, AddItems.class);
    		Bundle bundle = new Bundle();
			bundle.putLong("shoplist_id", shoplist.get(position).getListId());
			mainIntent.putExtras(bundle);
			startActivity(mainIntent);
    	}
    };

   
    
    
    /**
     * Binds each ShopList to an inflated shoplist_item row showing its name and date.
     */
    public class AppAdapter extends BaseAdapter{
    	private Context context;
    	private List<ShopList> listAppNames;
    	
    	public AppAdapter(Context context,List<ShopList> listAppNames) {
    		this.context = context;
    		this.listAppNames = listAppNames;
    	}

		@Override
		public int getCount() {
			return listAppNames.size();
		}

		@Override
		public Object getItem(int position) {
			return listAppNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the position, so the id passed to menus and click handlers equals the row
			// index; onContextItemSelected relies on this to index shoplist.
			return position;
		}
		
		TextView listDate;
		TextView listName;
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ShopList entry = listAppNames.get(position);
	 
			// Recycled rows are reused as they are; only the two text views are refilled, so stale
			// text is always replaced.
			if(convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.shoplist_item, null);
			}

			listName = (TextView)convertView.findViewById(R.id.listname);
			listName.setText(entry.getListName());
 
			listDate = (TextView)convertView.findViewById(R.id.listdate);
			listDate.setText(entry.getListDate());
	 
	 
			return convertView;
		}


    }

    /**
     * Plain holder for one list row: database id, name and formatted creation date.
     */
    public class ShopList{
    	private long id;
    	private String listName;
    	private String date;
    	public ShopList(long id,String listName,String date){
    		this.listName = listName;
    		this.date = date;
    		this.id = id;
    	}
    	public String getListName(){
    		return listName;
    	}
    	public void setListName(String listName){
    		this.listName = listName;
    	}
    	public String getListDate(){
    		return this.date;
    	}
    	public void setListDate(String date){
    		this.date = date;
    	}
    	public long getListId(){
    		return this.id;
    	}
    	public void setListId(long id){
    		this.id = id;
    	}

    }

	/**
	 * Item id 0 deletes and 1 cancels; the third argument orders them in the menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
		menu.clearHeader();
	    menu.add(Menu.NONE, 0, 2,R.string.delete);
	    menu.add(Menu.NONE, 1, 3,R.string.cancel);
	}
	
	@Override   
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterContextMenuInfo info = null;
	    try {
	        // A menu from another view could carry a different info type, so a failed cast ends
	        // handling and returns false.
	        info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    } catch (ClassCastException e) {
	        Log.e("", "bad menuInfo", e);
	        return false;
	    }
	    boolean result = true;
	    switch (item.getItemId()) {
	    case 0:
	        // info.id is the row position, see getItemId; the database id is read before removal
	        // because the ShopList is gone afterwards.
	        long shoplist_id = shoplist.get((int) info.id).getListId();
	        shoplist.remove(shoplist.get((int) info.id));         
	        db.open();          
	        db.deleteShoplist(shoplist_id);
	        db.close();
	        adapter.notifyDataSetChanged();
	        break;	       
	    
	    default:
	        // Cancel, id 1, falls here and returns false, letting the menu close with no change.
	        result = false;
	    }	 
	    return result;
	    
	}
	
	/**
	 * Copies example.txt and read.me from the APK assets into a shoppingcalc folder on external
	 * storage, only when storage is mounted.
	 */
	public void copyFiles() {
		 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	    {
	        try
	        {
	            File f = new File(Environment.getExternalStorageDirectory() + "/shoppingcalc");
	            // Copying runs only when the folder is absent or the path is not a directory; if
	            // the folder exists, missing files inside it are not restored.
	            if(!f.exists() || (f.exists() && !f.isDirectory()))
	            {
	                f.mkdirs();
	                AssetManager am = getAssets();
	                try
	                {
	                    String fileName = "example.txt";
	                    File destinationFile = new File( Environment.getExternalStorageDirectory() + "/shoppingcalc/"+fileName);
	                    // An existing file is never overwritten.
	                    if(destinationFile.exists() == false)
	                    {
	                    	 InputStream in = am.open(fileName);
	                     // Output stream to the app folder on external storage
	                     FileOutputStream fl = new FileOutputStream(destinationFile);
	                     // Copy 1 Kb at once
	                     byte[] buffer = new byte[1024];
	                     int len1 = 0;
	                     // Until end of the file
	                     while((len1 = in.read(buffer)) > 0){
	                         fl.write(buffer, 0, len1);
	                     }
	                     fl.close();
	                     in.close();
	                     // Tell the scanner to look for new media files
	                     Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
	                     Uri.fromFile(destinationFile));
	                     sendBroadcast(intent);
	                    }
	                }
	              catch(Exception exception)
	              {
	                  Log.d("CopyFileFromAssetsToSD", exception.getMessage());
	              }

	                // Kept in its own try so a failure copying example.txt does not stop read.me
	                // from being copied.
	                try
	                {
	                    String fileName = "read.me";
	                    File destinationFile = new File( Environment.getExternalStorageDirectory() + "/shoppingcalc/"+fileName);
	                    if(destinationFile.exists() == false)
	                    {
	                    	 InputStream in = am.open(fileName);
	                     // Output stream to the app folder on external storage
	                     FileOutputStream fl = new FileOutputStream(destinationFile);
	                     // Copy 1 Kb at once
	                     byte[] buffer = new byte[1024];
	                     int len1 = 0;
	                     // Until end of the file
	                     while((len1 = in.read(buffer)) > 0){
	                         fl.write(buffer, 0, len1);
	                     }
	                     fl.close();
	                     in.close();
	                     // Tell the scanner to look for new media files
	                     Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
	                     Uri.fromFile(destinationFile));
	                     sendBroadcast(intent);
	                    }
	                }
	              catch(Exception exception)
	              {
	                  Log.d("CopyFileFromAssetsToSD", exception.getMessage());
	              }
	                
	            }
	        }catch (SecurityException e) {
	            e.printStackTrace();
	        }
	        } 
		
	}
	/**
	 * Both help and about open the same Help activity; helpid 1 here and 2 in showAbout is the
	 * only difference.
	 */
	private void showHelp() {
    	Intent mainIntent = new Intent(ShoppingCalculator.this, Help.class);
		Bundle bundle = new Bundle();
		bundle.putInt("helpid", 1);
		mainIntent.putExtras(bundle);
		startActivity(mainIntent);
    }
	 private void showAbout() {
	    	Intent mainIntent = new Intent(ShoppingCalculator.this, Help.class);
			Bundle bundle = new Bundle();
			bundle.putInt("helpid", 2);
			mainIntent.putExtras(bundle);
			startActivity(mainIntent);
	 }
	 
	 /**
	  * Shows a dialog asking for a list name; saving adds the list to the database and the screen
	  * at once.
	  */
	 private void AddNewList(){
		Dialog dialog;
			
		// Before Honeycomb the dialog uses the CustomDialog style; later versions take the
		// platform default.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			dialog = new Dialog(mContext, R.style.CustomDialog);
			dialog.setContentView(R.layout.addshoplist_dialog);
		}else{
			dialog = new Dialog(mContext);			
			dialog.setContentView(R.layout.addshoplist_dialog);
		}			
		
		dialog.setTitle("New Shopping List");
		dialog.setCancelable(true);
		
		// On large or extra-large screens the dialog is widened to 80% of the display width, e.g.
		// 1280 px gives 1024 px, with height fitted to content.
		if ((getResources().getConfiguration().screenLayout 
	            & Configuration.SCREENLAYOUT_SIZE_MASK) 
	            	>= Configuration.SCREENLAYOUT_SIZE_LARGE){    		    			    		 		
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;
			dialog.getWindow().setLayout((int) (width * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
		}
					
		final Dialog dialog1 = dialog;
				
			
		Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				EditText name = (EditText)dialog1.findViewById(R.id.edit);
				String lname = name.getText().toString();
				// Only a zero-length name is refused; a name of spaces is accepted. On refusal a
				// toast shows and the dialog stays open.
				if (lname.length()!=0){
					String datum = DateFormat.getDateInstance().format(new Date());
					db.open();
					long id = db.insertNewShoplist(lname, datum);
					db.close();
					shoplist.add(new ShopList(id,lname,datum));
					adapter.notifyDataSetChanged();
					dialog1.dismiss();
				}else{
					Toast.makeText(mContext, "You must enter a name", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		});
		
		
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog1.dismiss();				
			}
			
		});
		dialog.show();
	}
	 
	 
	 /**
	  * Shows the what's new dialog; its close button decides whether it appears on later launches.
	  */
	 private void ShowQuickHelp(){
			Dialog dialog;
			
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				dialog = new Dialog(mContext, R.style.CustomDialog);
				dialog.setContentView(R.layout.quickhelp);
			}else{
				dialog = new Dialog(mContext);
				dialog.setContentView(R.layout.quickhelp);
			}
			dialog.setTitle(R.string.what_s_new);
			dialog.setCancelable(true);
			
			if ((getResources().getConfiguration().screenLayout 
		            & Configuration.SCREENLAYOUT_SIZE_MASK) 
		            	>= Configuration.SCREENLAYOUT_SIZE_LARGE){    		    			    		 		
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int width = metrics.widthPixels;
				dialog.getWindow().setLayout((int) (width * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
			}
			
			((TextView) dialog.findViewById(R.id.text)).setText(R.string.wtsnDialog);
			
			// Kept in a field so the close listener can read the box's state when tapped.
			remember = (CheckBox) dialog.findViewById(R.id.remember);
			// If button is clicked, close the custom dialog
			final Dialog dialog1 = dialog;
			Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
			btnClose.setOnClickListener(new OnClickListener(){
	
				@Override
				public void onClick(View v){
					// Ticked stores 0, hiding the dialog on later starts; unticked stores 1, so it
					// keeps showing.
					if (remember.isChecked()){					
						Editor editor = app_prefs.edit();
			    		editor.putInt("qhelp101", 0);
			    		editor.commit();
					}else{
						Editor editor = app_prefs.edit();
			    		editor.putInt("qhelp101", 1);
			    		editor.commit();
					}
					dialog1.dismiss();								
				}
				
			});
			dialog.show();
		}
	 
	 /**
	  * Shows the thank-you dialog; tapping its rating image opens the app's store page.
	  */
	 private void ShowLiteVerInfo(){
			Dialog dialog;
			
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				dialog = new Dialog(mContext, R.style.CustomDialog);
				dialog.setContentView(R.layout.lite_version);
			}else{
				dialog = new Dialog(mContext);							
				dialog.setContentView(R.layout.lite_version);
			}
			
			dialog.setTitle(R.string.thank_you);
			dialog.setCancelable(true);
			
			if ((getResources().getConfiguration().screenLayout 
		            & Configuration.SCREENLAYOUT_SIZE_MASK) 
		            	>= Configuration.SCREENLAYOUT_SIZE_LARGE){    		    			    		 		
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int width = metrics.widthPixels;
				dialog.getWindow().setLayout((int) (width * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
			}
			
			((TextView) dialog.findViewById(R.id.text)).setText(R.string.rateDialog);

			ImageView btnBuy = (ImageView)dialog.findViewById(R.id.rating);
			btnBuy.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Any failure to start the store link, such as no app handling market links,
					// is printed and the dialog stays open.
					try {
					    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alvavo.util.shopcalc"));
					    startActivity(intent);
					} catch (Exception e) {
					    System.out.println(e.getMessage());
					}					
				}
				
			});
			dialog.show();
		}
	 
	 
	 
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);

	// Only request 101 with RESULT_OK rebuilds the list; a cancelled result keeps the rows already
	// on screen, including the list added before launch.
	if (requestCode == 101) {
		if (resultCode == Activity.RESULT_OK){
			shoplist.clear();
			// Notifying after clear keeps the ListView from reading a list that has just changed
			// size; the rows are then reloaded the same way as in onCreate.
			adapter.notifyDataSetChanged();
			 db.open(); 
		        Cursor c = db.getAllShoplists();
		        if (c!=null){
		        	for(int i=0; i<c.getCount();i++){
		        		c.moveToNext();
		        		shoplist.add(new ShopList(c.getInt(0),c.getString(1),c.getString(2)));               
		        	}
		        	c.close();
		        }
				db.close();
				adapter.notifyDataSetChanged();  
		}
	}
}
}
