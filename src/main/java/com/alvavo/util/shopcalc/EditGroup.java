/*
 * Full-screen screen that shows and edits the item names of one group, where the group id is read
 * from the launching intent. onCreate loads the group's names from DBAdapter into the groupitems
 * list, which AppAdapter shares and renders in the ListView. Additions from the dialog and
 * deletions from the long-press context menu change both the database and that list, then call
 * notifyDataSetChanged so the view matches. Every database use opens and closes the adapter around
 * it.
 */
package com.alvavo.util.shopcalc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class EditGroup extends Activity {

        /**
         * Built at field initialisation with the activity as context; the database itself is only
         * opened around each use.
         */
        private DBAdapter db = new DBAdapter(this);
        /**
         * Overwritten in onCreate from the intent extra; new item names are stored under this
         * group.
         */
        private long groupid = 1;

        // listview for groupitem
        private ListView itemNames;
        /**
         * Wraps the same groupitems list object, so list changes show up after
         * notifyDataSetChanged.
         */
        private AppAdapter listadapter;
        private Context mContext;

        private FirebaseAnalytics mFirebaseAnalytics;

        /**
         * In-memory copy of the group's item names, kept in the order read from the database; list
         * positions double as ListView positions.
         */
        private List<CustomList> groupitems = new ArrayList<CustomList>();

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

                // Must run before setContentView, otherwise requestWindowFeature throws.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setContentView(R.layout.editgroup);

                // Obtain the FirebaseAnalytics instance.
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

                // retrieves the group id from the intent extras
                groupid = getIntent().getExtras().getLong("groupid");

                // builds the list of item names in the group
                db.open();
                // Cursor starts before the first row, so each moveToNext in the loop lands on the
                // next row and the loop runs exactly getCount() times.
                Cursor c = db.getAllItemNames(groupid);
                if (c != null) {
                        for (int i = 0; i < c.getCount(); ++i) {
                                c.moveToNext();
                                // Column 0 is _id and column 1 is name, the order requested by
                                // getAllItemNames.
                                groupitems.add(new CustomList(c.getInt(0), c.getString(1)));
                        }
                        // The cursor is closed before db.close() so no open cursor outlives the
                        // connection.
                        c.close();

                }
                db.close();

                itemNames = (ListView) findViewById(R.id.groupitems);
                listadapter = new AppAdapter(EditGroup.this, groupitems);
                itemNames.setAdapter(listadapter);

                // context menu for each list view
                itemNames.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

                        @Override
                        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                                // Item ids 0 and 1 are what onContextItemSelected switches on;
                                // only 0 deletes anything.
                                menu.clearHeader();
                                menu.add(Menu.NONE, 0, 1, "Delete this item");
                                menu.add(Menu.NONE, 1, 2, "Cancel");

                        }
                });

                Button additem = (Button) findViewById(R.id.additem);
                additem.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                                AddNewItem();

                        }
                });

        }

        @Override
        public boolean onContextItemSelected(MenuItem aItem) {

                // The menu was raised on the ListView, so the info is the adapter-row info whose
                // position indexes groupitems.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();

                switch (aItem.getItemId()) {
                        case 0:

                                // Reads the database row id before the entry is removed from the
                                // list.
                                long item_id = groupitems.get(info.position).getItemId();

                                // remove stuff here
                                groupitems.remove(groupitems.get(info.position));

                                // removes the item from the db
                                db.open();
                                // Deletes the name from the database; the list entry was already
                                // removed above.
                                db.deleteGroupitem(item_id);
                                db.close();
                                listadapter.notifyDataSetChanged();
                                return true;

                }
                // Cancel (id 1) reaches here; returning false lets the menu close without further
                // handling.
                return false;

        }

        /**
         * Shows a dialog that can add several names in a row: Save stores the text and clears the
         * field but keeps the dialog open, and only Cancel dismisses it.
         */
        private void AddNewItem() {

                // custom dialog
                final Dialog addDialog;
                // Devices before Honeycomb get the custom dialog style; later ones use the default
                // theme.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        addDialog = new Dialog(mContext, R.style.CustomDialog);
                        addDialog.setContentView(R.layout.addlist_dialog);
                } else {
                        addDialog = new Dialog(mContext);
                        addDialog.setContentView(R.layout.addlist_dialog);
                }

                addDialog.setTitle("Add New Item");
                addDialog.setCancelable(true);

                // Masks the size bits out of screenLayout and compares them with the large size,
                // so large and extra-large screens both match.
                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                        // on a large screen device ...
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int width = metrics.widthPixels;

                        // Sets the dialog to 80% of the screen width; for a 1200-pixel-wide
                        // display (int)(1200 * 0.8) gives 960 pixels, with the height wrapping the
                        // content.
                        addDialog.getWindow().setLayout((int) (width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                TextView dianame = (TextView) addDialog.findViewById(R.id.text);
                dianame.setText("Enter new item");

                Button btnSave = (Button) addDialog.findViewById(R.id.btnSave);
                btnSave.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                                EditText name = (EditText) addDialog.findViewById(R.id.edit);

                                String lname = name.getText().toString();
                                // Only an empty field is rejected; text made only of spaces has a
                                // length above zero and is stored.
                                if (lname.length() != 0) {

                                        // inserts the item into db and adds it onto the list with its row id
                                        db.open();
                                        // The returned row id is kept with the new list entry so
                                        // it can be deleted later from the context menu.
                                        long newId = db.insertNewItemName(lname, groupid);
                                        db.close();

                                        groupitems.add(new CustomList(newId, lname));
                                        listadapter.notifyDataSetChanged();
                                        Toast.makeText(mContext, "Item added", Toast.LENGTH_SHORT).show();
                                        // Clearing the field lets the next item be typed straight
                                        // away in the same dialog.
                                        name.setText("");
                                } else {
                                        Toast.makeText(mContext, "You must enter a name", Toast.LENGTH_SHORT).show();
                                }

                        }
                });

                // cancel adding
                Button btnCancel = (Button) addDialog.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                // Refreshes the list before dismissing the dialog.
                                listadapter.notifyDataSetChanged();
                                addDialog.dismiss();

                        }
                });

                addDialog.show();

        }

        /**
         * Renders each CustomList as a single text row; it holds the activity's list by reference,
         * so it never copies the data.
         */
        public class AppAdapter extends BaseAdapter {

                /**
                 * Shared across calls to getView and reassigned for each row, so it only ever
                 * refers to the row being built.
                 */
                TextView listName;

                private Context context;
                private List<CustomList> listAppNames;

                // Constructor
                public AppAdapter(Context context, List<CustomList> listAppNames) {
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
                        // Returns the position, not the database id; the database id is read from
                        // the CustomList itself.
                        return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup viewGroup) {

                        CustomList entry = listAppNames.get(position);

                        // Inflates a new row only when no recycled view is offered; recycled rows
                        // are reused and just get their text replaced.
                        if (convertView == null) {
                                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                convertView = layoutInflater.inflate(R.layout.simplelistitem, null);
                        }

                        // looks up the text view in the (possibly recycled) row view
                        listName = (TextView) convertView.findViewById(R.id.txtfiles);
                        listName.setText(entry.getIName());

                        return convertView;
                }

        }

        /**
         * Pairs an item name with its itemnames row id so list entries can be deleted from the
         * database.
         */
        public class CustomList {

                private String name;
                private long id;

                public CustomList(long id, String name) {

                        this.name = name;
                        this.id = id;

                }

                public String getIName() {
                        return name;
                }

                public void setIName(String name) {
                        this.name = name;
                }

                public long getItemId() {
                        return id;
                }

                public void setItemId(long id) {

                        this.id = id;

                }

        }

}
