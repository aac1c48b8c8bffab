/*
 * Shows the stored lists (groups) from the database in a ListView and lets the user pick, create,
 * import, edit or delete them. onCreate reads every group row into clist, and AppAdapter wraps
 * that same list object. Each handler that changes clist therefore calls notifyDataSetChanged to
 * refresh the view. Tapping a list returns its id to the caller through setResult, but only when
 * camefrommain is 0 and the list has items; the context menu opens EditGroup or deletes the group.
 * Each database access opens db just before its queries and closes it again afterwards.
 */
package com.alvavo.util.shopcalc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;

public class ItemTypes extends Activity {

    /**
     * Backing data for the list view; the adapter holds this same list object, so any change here
     * must be followed by notifyDataSetChanged.
     */
    private List<CustomList> clist = new ArrayList<CustomList>();
	/**
	 * Built with this activity as its context before onCreate runs; every use below brackets its
	 * calls with open and close.
	 */
	private DBAdapter db = new DBAdapter(this);
	private TextView listName;
    private AppAdapter adapter;
    private Context mContext;
    /**
     * camefrommain comes from the launching intent's extras and stays 0 when they or the key are
     * absent; rem caches the quick-help preference read in onCreate.
     */
    private int rem, camefrommain;
    private SharedPreferences app_prefs;
	/**
	 * Set when the quick-help dialog is built and read later by its Close button.
	 */
	private CheckBox remember;
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Database id of the group last tapped or chosen for editing.
	 */
	private long checkedgroup;
	private ListView lvItemGroups;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.itemgroups);
	      // Obtain the FirebaseAnalytics instance.

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle extras=getIntent().getExtras();
        if (extras!=null) {
            camefrommain=extras.getInt("camefrommain");
        }

        lvItemGroups = (ListView) findViewById(R.id.itemlist);
        // Always-scroll transcript mode scrolls to the bottom when the data changes, so a newly
        // added list appears in view.
        lvItemGroups.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        // A long press on a row then builds the menu in onCreateContextMenu.
        registerForContextMenu(lvItemGroups);

        db.open();
        // When getAllGroups returns null the loop is skipped and the list starts empty.
        Cursor c = db.getAllGroups();

        if (c != null){
            // The cursor starts before the first row, so moveToNext on each pass visits rows 0 to
            // count-1; column 0 is the group id and column 1 its name.
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToNext();
                clist.add(new CustomList(c.getInt(0), c.getString(1)));
            }
            c.close();
        }
        db.close();

        adapter = new AppAdapter(this, clist);

        lvItemGroups.setAdapter(adapter);
        lvItemGroups.setOnItemClickListener(mListItemClickListener);

        Button createnewlist = (Button) findViewById( R.id.create );
         createnewlist.setOnClickListener( new OnClickListener() {
             public void onClick(View v) {
                 AddNewList();
             }
         } );

        Button loadnewlist = (Button) findViewById( R.id.loadnew );
        loadnewlist.setOnClickListener( new OnClickListener() {
            public void onClick(View v) {
                LoadNewList();
            }
        } );

        Button help = (Button) findViewById( R.id.help );
        help.setOnClickListener( new OnClickListener() {
            public void onClick(View v) {
                showHelp();
            }
        } );
        app_prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The quick help shows until it is closed with "remember" ticked, which stores 0.
        rem = app_prefs.getInt("qhelp3", 1);
        if (rem == 1)
            ShowQuickHelp();

        showAd();

    }

    private void showAd() {	  
	  AdView adView = (AdView)this.findViewById(R.id.ad);
      // The emulator is registered as a test device, so ad requests made there are served as test
      // ads.
      AdRequest request = new AdRequest.Builder()
          .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			 .build();
      adView.setEnabled(true);
      adView.setVisibility(AdView.VISIBLE);
      adView.loadAd(request);
	}

    //Create the Context Menu
    @Override
    
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        menu.clearHeader();
        // Item ids 0, 1 and 2 are matched in onContextItemSelected; Cancel (2) reaches the default
        // branch and returns false.
        menu.add(Menu.NONE, 0, 1, "View/Edit");
        menu.add(Menu.NONE, 1, 2, "Delete");
        menu.add(Menu.NONE, 2, 3, "Cancel");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;

        AdapterView.AdapterContextMenuInfo info;
        try {
            // Only list rows supply AdapterContextMenuInfo; any other menu info type is logged and
            // the selection is left unhandled.
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e("", "bad menuInfo", e);
            return result;
        }
        
       switch (item.getItemId()) {
        case 1: {

    	   // AppAdapter.getItemId returns the position, so info.id is the row's index into clist;
    	   // long-pressing the third row gives id 2 and clist.get(2).
    	   long group_id = clist.get((int)info.id).getListId();
    		// The entry leaves memory before its database row is deleted, and the adapter is
    		// notified last so the view redraws without it.
    		clist.remove(clist.get((int)info.id));
    		db.open();
    		db.deleteGrouplist(group_id);
    		db.close();
    		adapter.notifyDataSetChanged();
            result = true;
            break;
        }
        case 0: {
           // The group's database id, not its row position, is passed to the editor under the key
           // groupid.
           checkedgroup=clist.get((int)info.id).getListId();
           Intent mainIntent = new Intent(ItemTypes.this, EditGroup.class);
           Bundle bundle=new Bundle();
           bundle.putLong("groupid", checkedgroup);
           mainIntent.putExtras(bundle);
           startActivity(mainIntent);
           result = true;
           break;
       }

           default:
        	
        }
        return result;
    }

    private void showHelp() {
  	  Intent mainIntent = new Intent(ItemTypes.this, Help.class);
	  Bundle bundle=new Bundle();
	  bundle.putInt("helpid", 4);
	  mainIntent.putExtras(bundle);
	  startActivity(mainIntent);		
	}

    private void LoadNewList() {
        Intent mainIntent = new Intent(ItemTypes.this, readfiles.class);
        // Request code 0; the result arrives in onActivityResult, which reads the listname and
        // listid extras.
        startActivityForResult(mainIntent, 0);
    }
    
    
	private void AddNewList() {
    Dialog dialog = null;

    // Before Honeycomb the dialog uses the CustomDialog style; later versions use the default
    // dialog theme, and both load the same layout.
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
       dialog = new Dialog(mContext,R.style.CustomDialog);
       dialog.setContentView(R.layout.addlist_dialog);
       }
    else
        {
           dialog = new Dialog(mContext);
           dialog.setContentView(R.layout.addlist_dialog);
        }

    dialog.setTitle("Add New List");
    dialog.setCancelable(true);
	// Final copy so the button listeners below can reach the dialog.
	final Dialog dialog1=dialog;
     
    // Masking screenLayout yields the size class, and both large and extra-large screens pass this
    // test.
    if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
    		Configuration.SCREENLAYOUT_SIZE_LARGE) {
	   // on a large screen device ...
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);

	    int width = metrics.widthPixels;

       // Widens the dialog to 80% of the display width, e.g. a 1280 px wide display gives 1024 px,
       // while the height wraps its content.
       dialog.getWindow().setLayout ((int) (width*.8),WindowManager.LayoutParams.WRAP_CONTENT);
}
     
     TextView text = (TextView) dialog.findViewById(R.id.text);
     text.setText("Enter name for the new list");

     Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
    
     btnSave.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {  		
	   	EditText name = (EditText) dialog1.findViewById(R.id.edit);
	   	String lname = name.getText().toString();
		// An empty name is rejected with a toast and the dialog stays open; any other text, even
		// only spaces, is accepted.
		if (lname.length() != 0) {
	    	
   	     db.open();
   	     // The row id returned by the insert becomes the new entry's id, so later edit, delete and
   	     // pick actions address this row.
   	     long id = db.insertNewGroup(lname);
   	     db.close();

		 clist.add(new CustomList(id,lname));
		 adapter.notifyDataSetChanged();
   	     dialog1.dismiss();

		} else {
	    	Toast.makeText(mContext, "You must enter a name", Toast.LENGTH_SHORT).show();	    			
	   		}
	    }
	
     });
   
    Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
    btnCancel.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
	    dialog1.dismiss();
	    }
	
      });
	    dialog.show();
	   
	 }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any successful result is treated as a loaded list.
        if (resultCode == RESULT_OK) {
            String lname = data.getStringExtra("listname");
            // A missing listid falls back to 0.
            long lid = data.getLongExtra("listid", 0);
            clist.add(new CustomList(lid, lname));
            adapter.notifyDataSetChanged();
            // After the imported list is added, the editor is opened directly on it.
            Intent mainIntent = new Intent(this, EditGroup.class);
            Bundle bundle = new Bundle();
            bundle.putLong("groupid", lid);
            mainIntent.putExtras(bundle);
            startActivity(mainIntent);
            
        }
    }

	private AdapterView.OnItemClickListener mListItemClickListener = 
			new AdapterView.OnItemClickListener() {
    
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

          // Picking only happens when camefrommain is 0; any other value makes a tap do nothing.
          if (camefrommain==0) {
        	// position indexes clist directly because adapter rows follow the list in order.
        	checkedgroup=clist.get(position).getListId();
            db.open();
            Cursor c = db.getAllItemNames(checkedgroup);
         // A list counts as non-empty when it has at least one item name; its group id is then
         // handed back to the caller and the activity finishes.
         if (c.moveToFirst()) {
          Bundle bundle = new Bundle();
          bundle.putLong("groupid", checkedgroup);
  
          Intent resultIntent = new Intent();
          resultIntent.putExtras(bundle);
  
          setResult(RESULT_OK, resultIntent);
          finish();
          }
         else {
        	  Toast.makeText(mContext, "You can't choose an empty list", Toast.LENGTH_SHORT).show();     
         }
         // The cursor and database are closed on both branches; finish only schedules the
         // activity's end, so these lines still run after it.
         c.close();
         db.close();
         }
      }
 	
     };
     
	private void ShowQuickHelp() {
		  
	    Dialog dialog = null;
		
	    // Same version-dependent dialog setup and large-screen width rule as in AddNewList.
	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	       dialog = new Dialog(mContext,R.style.CustomDialog);
	       dialog.setContentView(R.layout.quickhelp);
	       }
	    else
	        {
	           dialog = new Dialog(mContext);
	           dialog.setContentView(R.layout.quickhelp);
	        }

	    dialog.setTitle("Quick Help");
	    dialog.setCancelable(true);

	    if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
		 Configuration.SCREENLAYOUT_SIZE_LARGE) {
		   // on a large screen device ...
		    DisplayMetrics metrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(metrics);

		    int width = metrics.widthPixels;

	        dialog.getWindow().setLayout ((int) (width*.8),WindowManager.LayoutParams.WRAP_CONTENT);
		    }
		     
		    TextView text = (TextView) dialog.findViewById(R.id.text);
		    
		    String str="To select the list, just click on it. You will be automatically returned to previous screen (and your new list will be selected, so you can start adding items from it).\n\nPress back to return to calculator without choosing a new list.\n\nFor additional help please choose Menu/Help.";
		    text.setText(str);

		    // Kept in a field so the Close listener reads the box's state at the moment it is
		    // pressed.
		    remember = (CheckBox) dialog.findViewById(R.id.remember);
		     
		     Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
		    final Dialog dialog1=dialog;
		     btnClose.setOnClickListener(new View.OnClickListener() {
		    	    public void onClick(View v) { 
		    	    
		    	    // Ticked stores 0, which stops onCreate from showing the help again; unticked
		    	    // stores 1, which keeps it; commit writes synchronously before the dialog
		    	    // closes.
		    	    if (remember.isChecked()) {
		    	    	        SharedPreferences.Editor editor = app_prefs.edit();
		    	    	        editor.putInt("qhelp3", 0);
		    	    	        editor.commit();
		    	    	}
		    	     else {
	    	    	        SharedPreferences.Editor editor = app_prefs.edit();
	    	    	        editor.putInt("qhelp3", 1);
	    	    	        editor.commit();
	    	    	}
		    	    dialog1.dismiss();
			    	}
		    	
		     });
		    
		    dialog.show();
		 
	}

    /**
     * Pairs a group's database id with its display name; selected starts false.
     */
    public class CustomList {
        private String gName;
        private long id;
        private Boolean selected;

        public CustomList(long id, String gName) {
            super();
            this.gName = gName;
            this.id = id;
            selected = false;
        }

        public String getGName() {
            return this.gName;

        }
        public void setGName(String gName){
            this.gName = gName;
        }
        
        public long getListId() {
            return this.id;

        }
        public void setListId(long id){
            this.id = id;
        }
        
        public void setSelected(Boolean sel){
            this.selected = sel;
        }
        public Boolean isSelected(){
            return this.selected;
        }
      }

    public class AppAdapter extends BaseAdapter {

        private Context context;
        private List<CustomList> listAppNames;

        public AppAdapter(Context context, List<CustomList> listAppNames) {
            this.context = context;
            this.listAppNames = listAppNames;
        }

        public int getCount() {
            return listAppNames.size();
        }

        public Object getItem(int position) {
            return listAppNames.get(position);
        }

        public long getItemId(int position) {
            // Returns the position as the id, which onContextItemSelected relies on when it
            // indexes clist by info.id.
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            CustomList entry = listAppNames.get(position);

            // A row layout is inflated only when no recycled view is offered; a recycled view just
            // has its text replaced.
            if (convertView == null) {
                LayoutInflater layoutInflater =
                        (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.itemgroups_item, null);


            }
            
            // listName is an activity field, so it is overwritten for each row drawn.
            listName = (TextView) convertView.findViewById(R.id.text1);
            listName.setText(entry.getGName());

            return convertView;
        }

    }

}
