/*
 * Wraps a single SQLite database of shopping lists, bought items, item groups with their item
 * names, and saved emails behind plain insert, query, update and delete methods. The nested helper
 * creates the five tables and seeds the default groups and names the first time the database is
 * opened. Callers call open() to get the writable handle held in db, run their operations, then
 * close(). checkEmail, getDate and getListName call open() themselves, and getDate and getListName
 * also close the helper before returning. Rows link to each other only through plain integer
 * columns, so the delete methods remove child rows themselves.
 */
package com.alvavo.util.shopcalc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter {

        /**
         * Kept so the helper can be built against the same context the adapter was given.
         */
        private final Context context;
        /**
         * The single helper that owns the database connection; open() and close() both go through
         * it.
         */
        private final DatabaseHelper DBHelper;
        /**
         * Handle returned by open(); stays null until open() runs, so most methods here need
         * open() to have been called first.
         */
        private SQLiteDatabase db;

        public DBAdapter(Context ctx) {

                this.context = ctx;
                DBHelper = new DatabaseHelper(context);

        }

        /**
         * Creates the schema on first open. Android calls onCreate only when the database file
         * does not exist yet, so the seed data is written once per install.
         */
        private static class DatabaseHelper extends SQLiteOpenHelper {

                DatabaseHelper(Context context) {

                        // Name and version come from the constants at the bottom of the class;
                        // raising the version makes Android call onUpgrade instead of onCreate on
                        // existing installs.
                        super(context, DATABASE_NAME, null, DATABASE_VERSION);

                }

                @Override
                public void onCreate(SQLiteDatabase db) {

                        // this creates shopping list save
                        db.execSQL(SHOPLISTS_CREATE);

                        // this creates bought item list saved in a shopping list
                        db.execSQL(BITEMS_CREATE);

                        //this creates item names (grocery items noted under a group, i.e fruit & vegie)
                        db.execSQL(ITEMNAMES_CREATE);
                        
                        //this creates item group ie fruit & vegies
                        db.execSQL(ITEMGROUPS_CREATE);
                        //email addreses db
                        db.execSQL(EMAILS_CREATE);

                        // all default grouplists for the item names
                        String itemgroup[] = {"fresh fruit", "dairy", "bakery", "snacks",
                                        "drinks", "deli", "fresh vegetables", "herbs",
                                        "meat/poultry", "pets", "outdoor", "grocery",
                                        "miscellaneous", "frozen",
                                        "baby/toddler", "personal", "household",
                                        "computers",
                                        "building materials", "_my shopping list sample 1", "_my shopping list sample 2" };

                        // all the defaults item names except under of grouplist (note there is one "other entry" in all list as an index for user-specified items)
                        String groupitems[][] = {

                                        { "other", "apples", "apricot", "avocado", "bananas", "cherries", "grapefruit", "grapes",
                                                "kiwi fruit", "lemons", "lychees", "mangoes", "melons", "nectarines", "oranges",
                                                "passionfruit", "paw paw", "peaches", "pears", "pineapples", "plums", "rubharb" },

                                        { "other", "butter/margarine", "cheese", "cream", "custard", "eggs", "milk", "sour cream",
                                                "soy milk", "tofu", "yoghurt" },

                                        { "other", "bread rolls", "breads", "cakes", "crumpets", "muffins", "pickelets", "wraps" },

                                        { "other", "biscuits/crackers", "children's treats", "chocolates", "corn chips",
                                                "Dried Fruit & Nuts ", "lunchbox treats", "nuts", "popcorn", "potato treats",
                                                "pretzels" },
                                        { "other", "alcoholic beverage", "beer", "coffee", "cordial", "fruit juice", "mineral water",
                                                "soft drinks", "tea", "water", "wine" },
                                        { "other", "dip", "frankfurt", "olives", "pate", "sliced meats", "twiggy sticks" },
                                        { "other", "asparagus", "beans", "beetroot", "broccoli", "brussels sprouts", "cabbage",
                                                "capsicum", "carrots", "cauliflower", "celery", "chillies", "corn", "cucumbers",
                                                "eggplant", "garlic", "ginger", "leeks", "lettuce", "mushrooms", "onions",
                                                "parsnips", "peas", "potatoes", "pumpkin", "silverbeet", "spinach", "sprouts",
                                                "squash", "swede", "tomatoes", "zucchini" },
                                        { "other", "basil", "bay leaves", "chives", "coriander", "dill", "mint", "oregano",
                                                "parsley", "rosemary", "thyme" },
                                        { "other", "bacon", "bbq", "beef", "chicken", "ham", "lamb", "pork", "sausages",
                                                "soup bones", "turkey", "veal" },
                                        { "other", "dry food", "flea treatments", "fresh food", "litter", "medication", "shampoo",
                                                "treats" },
                                        { "other", "bbq", "garden needs", "gloves", "insecticide", "picnic needs" },
                                        {
                                                "other",
                                                "asian food",
                                                "baked beans",
                                                "baking/cooking",
                                                "biscuits",
                                                "breakfast cereals",
                                                "canned fish",
                                                "canned meats",
                                                "canned vegetables",
                                                "condiments",
                                                "desserts",
                                                "dried herbs/spices",
                                                "flour",
                                                "gravies",
                                                "indian foods",
                                                "mexican foods",
                                                "milo",
                                                "noodles",
                                                "oils",
                                                "packet meals",
                                                "pasta sauce",
                                                "pasta sauces",
                                                "quik",
                                                "Rice/Pasta/Grains ",
                                                "salad dressings", "soup", "spaghetti", "spread", "stocks", "sugar", "tomato paste",
                                                "vinegar" },
                                        { "other", "batteries", "film", "gift wrap", "light globes", "shoe care", "stationery" },
                                        { "other", "chips", "desserts", "fish", "ice cream", "meals", "meat", "pastry", "pizza",
                                                        "snacks", "vegetables" },
                                        { "other", "bath", "bottles and nursing", "creams", "food and formula", "medicine",
                                                        "nappies", "nappy wipes" },
                                        { "other", "conditioner", "condoms", "cotton balls", "cotton tips", "dental floss",
                                                        "deodorants", "first aid", "insect repellent", "mouthwash", "other hair care",
                                                        "panty liners", "shampoo", "shavers", "shaving cream", "skin care", "soap",
                                                        "sunscreen", "tampons", "tissues", "toilet paper", "toothbrush", "toothpaste" },
                                        {
                                                        "other",
                                                        "air fresheners",
                                                        "bags and wraps",
                                                        "bathroom cleaners",
                                                        "candles",
                                                        "dishwashing detergents",
                                                        "disinfectants",
                                                        "first aid",
                                                        "floor cleaners",
                                                        "furniture cleaners",
                                                        "kitchen cleaners",
                                                        "laundry needs",
                                                        "matches",
                                                        "paper towels",
                                                        "pest control",
                                                        "rubber gloves",
                                                        "scourers",
                                                        "sponges",
                                                        "starch/fabric care",
                                                        "toilet cleaners",
                                                        "window cleaners" },
                                        { "other", "Power supply", "CPU", "Motherboard", "RAM", "Hard disk", "DVD", "Monitor",
                                                        "Keyboard", "Mouse" },
                                        {
                                                        "other",
                                                        "Ceiling Supplies & Acc",
                                                        "Columns & Ext Rails",
                                                        "Drainage",
                                                        "Fence Products",
                                                        "Gypsum & Acc",
                                                        "Insulation & Acc",
                                                        "Masonry Products",
                                                        "Panelling",
                                                        "Prefinished Fencing",
                                                        "Rain Goods & Acc",
                                                        "Roofing Products",
                                                        "Siding & Acc",
                                                        "Yard Buildings" }, { "other", "bread", "milk", "eggs", "oranges", "soap", "toilet paper", "flour ", "sugar" },
                                                                      { "other", "keyboard", "RAM", "hdmi cable", "batteries", "newspaper", "wine", "gift for gf" } };

                        // Both ContentValues objects are reused across iterations; each put
                        // replaces the previous value under the same key, so no values carry over
                        // between rows.
                        ContentValues groupInitVals = new ContentValues();
                        ContentValues itemInitVals = new ContentValues();
                        // Holds the _id of the group just inserted so its item names can point at
                        // it through igroup.
                        long rowId = 0;

                        // itemgroup and groupitems are parallel arrays: group i gets the names in
                        // groupitems[i], so both must keep the same length and order or the inner
                        // loop reads the wrong row or runs past the end. For example, on an empty
                        // table "fresh fruit" is inserted first and gets _id 1, and its 22 names,
                        // starting with "other", are stored with igroup 1.
                        for (int i = 0; i < itemgroup.length; ++i) {
                                groupInitVals.put("gname", itemgroup[i]);
                                // insert returns the new row id, or -1 if the insert fails, and
                                // that value is used as igroup for this group's names.
                                rowId = db.insert("itemgroups", null, groupInitVals);

                                for (int j = 0; j < groupitems[i].length; ++j) {
                                        itemInitVals.put("name", groupitems[i][j]);
                                        itemInitVals.put("igroup", rowId);
                                        db.insert("itemnames", null, itemInitVals);

                                }

                        }

                }

                /**
                 * Empty, so raising DATABASE_VERSION leaves the existing tables and data as they
                 * are.
                 */
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                }
        }

        // ---opens the database---
        public void open() {

                // Creates the database and runs onCreate on first use; the returned handle is kept
                // in db for every other method.
                db = DBHelper.getWritableDatabase();

        }

        // ---closes the database---
        public void close() {

                // Closes the database the helper opened; the db field keeps its reference, so
                // open() must be called again before the next operation.
                DBHelper.close();

        }

        /*
         * shoplist table operations
         */

        public long insertNewShoplist(String listname, String date) {

                // Builds one shoplists row; _id is left out so SQLite assigns it.
                ContentValues initialValues = new ContentValues();
                initialValues.put("listname", listname);
                initialValues.put("datecreated", date);

                // Returns the new list's _id, or -1 on failure; bought items later use this id in
                // their shoplist column.
                return db.insert("shoplists", null, initialValues);

        }

        // ---retrieves all the shopping lists---
        public Cursor getAllShoplists() {

                // Returns every list with no filter or ordering; the caller owns the cursor and
                // must close it.
                return db.query("shoplists", new String[] { "_id", "listname", "datecreated" }, null, null, null, null, null);

        }

        /**
         * Stores the address without checking for duplicates; checkEmail can be used first to
         * avoid storing the same address twice.
         */
        public void insertNewEmail(String email) {
                ContentValues initialValues = new ContentValues();
                initialValues.put("email", email);

                db.insert("ems", null, initialValues);
        }
        
        /**
         * Returns true when at least one ems row has exactly this address. It opens the database
         * itself and does not close it afterwards.
         */
        public Boolean checkEmail(String email){
                Boolean r = false;
                open();
                // The address is bound through a selection argument rather than pasted into the
                // clause; String.valueOf turns a null address into the text "null".
                Cursor c = db.query("ems", new String[] { "_id" }, "email=?", new String[] { String.valueOf(email) }, null, null, null);
                if (c.moveToFirst()) {
                        r = true;
                }
                c.close();
                return r;
        }

        /**
         * Cursor over all saved addresses; the caller must close it.
         */
        public Cursor getAllEmails() {
                return db.query("ems", new String[] { "_id", "email" }, null, null, null, null, null);
        }

        /*
         * bough item operations
         */

        // inserts a new item into shop item table
        public long insertNewBItem(String name, double price, int num, long shoplist) {

                // One bought-item row: name, unit price, count and the _id of the shopping list it
                // belongs to.
                ContentValues initialValues = new ContentValues();
                initialValues.put("name", name);
                initialValues.put("price", price);
                initialValues.put("num", num);
                initialValues.put("shoplist", shoplist);

                return db.insert("bitems", null, initialValues);

        }

        // retrieves all item from itemtable from a shoplist
        public Cursor getAllBItems(long shoplist_id) {

                // Filters on the shoplist column; the id is a long, so concatenating it into the
                // clause yields a plain number such as shoplist=7.
                return db.query("bitems", new String[] { "_id", "name", "price", "num" }, "shoplist=" + shoplist_id, null, null,
                                null, null);

        }

        // deletes a shoplist from list
        public void deleteShoplist(long shoplist_id) {
                // Removes the list row first and then every bought item pointing at it, since the
                // schema declares no foreign keys that would cascade.
                db.delete("shoplists", "_id=" + shoplist_id, null);
                db.delete("bitems", "shoplist=" + shoplist_id, null);

        }

        // deletes all bought items of a shoplist
        public void deleteBItems(int shoplist_id) {
                // Clears a list's items but keeps the list row, so the list can be refilled under
                // the same id.
                db.delete("bitems", "shoplist=" + shoplist_id, null);

        }

        /*
         * item group operations
         */

        public Cursor getAllGroups() {
                // Returns id and name of every group, including the seeded ones, in table order;
                // the caller must close the cursor.
                return db.query("itemgroups", new String[] { "_id", "gname" }, null, null, null, null, null);

        }

        /**
         * Returns the new group's _id, which is then passed as the group argument when adding item
         * names to it.
         */
        public long insertNewGroup(String name) {

                ContentValues initialValues = new ContentValues();
                initialValues.put("gname", name);

                return db.insert("itemgroups", null, initialValues);

        }

        // updates the date of creation
        public void updateDate(String datum, long slistid) {

                // SQLite matches column names without regard to case, so "dateCreated" updates the
                // datecreated column.
                ContentValues args = new ContentValues();
                args.put("dateCreated", datum);
                // Updates at most the one row with this _id; an unknown id changes nothing.
                db.update("shoplists", args, "_id=" + slistid, null);

        }

        // updates listname
        public void updateListName(String listname, long slistid) {

                // Same pattern as updateDate: one-column update keyed on the list's _id.
                ContentValues args = new ContentValues();
                args.put("listname", listname);
                db.update("shoplists", args, "_id=" + slistid, null);

        }

        // gets the creation date of a shoplist
        public String getDate(long slistid) {

                // Starts as an empty string so an unknown id returns "" rather than null.
                String r = "";
                // Opens and later closes the database itself, so after this returns the caller
                // must call open() again before using other methods.
                open();
                Cursor c = db.query("shoplists", new String[] { "dateCreated" }, "_id=" + slistid, null, null, null, null);
                if (c.moveToFirst()) {

                        // Column 0 is dateCreated, the only column requested; getString gives null
                        // if the stored value is null.
                        r = c.getString(0);
                }
                c.close();

                close();

                return r;
        }

        // gets the name of a shoplist
        public String getListName(long slistid) {

                // Empty string is returned when no list has this id.
                String r = "";
                // Same self-contained open/close as getDate, leaving the adapter closed on return.
                open();
                Cursor c = db.query("shoplists", new String[] { "listname" }, "_id=" + slistid, null, null, null, null);
                if (c.moveToFirst()) {

                        // Column 0 is the only requested column, listname.
                        r = c.getString(0);
                }
                c.close();

                close();

                return r;

        }

        /*
         * Item names operations
         */

        // inserts new item name
        public long insertNewItemName(String name, long group) {

                // Links the name to its group through igroup; returns the new row's _id, or -1 on
                // failure.
                ContentValues initialValues = new ContentValues();
                initialValues.put("name", name);
                initialValues.put("igroup", group);

                return db.insert("itemnames", null, initialValues);

        }

        // retrieves all itemnames (grouped with their associated group
        public Cursor getAllItemNames(long group_id) {

                // Returns the id and name of every item name in one group; seeded groups each
                // start with an "other" entry.
                return db.query("itemnames", new String[] { "_id", "name" }, "igroup=" + group_id, null, null, null, null);

        }

        /**
         * Deletes the group row and then, in a second statement, every item name whose igroup
         * points at it.
         */
        public void deleteGrouplist(long group_id) {

                db.delete("itemgroups", "_id=" + group_id, null);
                db.delete("itemnames", "igroup=" + group_id, null); // deletes the item names associated with the group

        }

        // delete single item
        public void deleteItem(long itemid) {
                // Removes one bought item by its own _id, unlike deleteBItems which removes a
                // whole list's items.
                db.delete("bitems", "_id=" + itemid, null);

        }

        // inserts an item name into a group
        public void insertNewGroupItem(String iname, long group) {

                // Same insert as insertNewItemName but without returning the new row id.
                ContentValues initialValues = new ContentValues();
                initialValues.put("name", iname);
                initialValues.put("igroup", group);

                db.insert("itemnames", null, initialValues);

        }

        // delets a group item from inside a group

        public void deleteGroupitem(long item_id) {
                // Removes one itemnames row by _id; the group row is not touched.
                db.delete("itemnames", "_id=" + item_id, null);
        }

        /*
         * private constnats
         */

        private static final String DATABASE_NAME = "shopcalc.db";
        /**
         * Passed to the helper; a larger value on an existing install triggers onUpgrade, which
         * does nothing.
         */
        private static final int DATABASE_VERSION = 1;

        /**
         * Schema for saved lists. SQLite does not enforce the varchar length, so longer names and
         * dates are stored in full.
         */
        private static final String SHOPLISTS_CREATE = "create table shoplists (_id integer primary key autoincrement,"
                        + "listname varchar(15) not null, datecreated varchar(15));";

        /**
         * Bought items; shoplist holds the owning list's _id with no declared foreign key.
         */
        private static final String BITEMS_CREATE = "create table bitems (_id integer primary key autoincrement, name varchar(15), price float, num integer, shoplist integer);";

        /**
         * Item names; igroup holds the owning group's _id.
         */
        private static final String ITEMNAMES_CREATE = "create table itemnames (_id integer primary key autoincrement, name varchar(15), igroup integer);";

        /**
         * Item groups, seeded with the default categories in onCreate.
         */
        private static final String ITEMGROUPS_CREATE = "create table itemgroups (_id integer primary key autoincrement, gname varchar(15));";

        /**
         * Saved email addresses, one per row.
         */
        private static final String EMAILS_CREATE = "create table ems (_id integer primary key autoincrement, email varchar(100));";
}
