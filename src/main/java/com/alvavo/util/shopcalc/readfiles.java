package com.alvavo.util.shopcalc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the .txt files in the shoppingcalc folder on external storage. Choosing one makes a new
 * item group named after the file, holding one item name per non-empty line, and returns the
 * group's name and id as "listname" and "listid".
 */
public class readfiles extends Activity {

	private DBAdapter db = new DBAdapter(this);
	private List<String> files = new ArrayList<String>();
	private File dir;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.readfiles);

		dir = new File(Environment.getExternalStorageDirectory() + "/shoppingcalc");
		// list() gives null when the folder is missing or storage is not mounted.
		String[] names = dir.list();
		if (names != null) {
			for (String name : names) {
				if (name.endsWith(".txt"))
					files.add(name);
			}
		}
		Collections.sort(files);

		ListView lvFiles = (ListView) findViewById(R.id.files);
		// The notice shows in place of the list while there are no files.
		lvFiles.setEmptyView(findViewById(R.id.nofiles));
		lvFiles.setAdapter(new ArrayAdapter<String>(this, R.layout.simplelistitem, R.id.txtfiles, files));
		lvFiles.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				LoadList(files.get(position));
			}
		});
	}

	private void LoadList(String fileName) {
		List<String> itemnames = new ArrayList<String>();
		// The whole file is read before anything is stored, so a failed read adds no group.
		try {
			BufferedReader in = new BufferedReader(new FileReader(new File(dir, fileName)));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() != 0)
					itemnames.add(line.trim());
			}
			in.close();
		} catch (IOException e) {
			Toast.makeText(this, "Can't read " + fileName, Toast.LENGTH_SHORT).show();
			return;
		}

		String lname = fileName.substring(0, fileName.length() - ".txt".length());
		db.open();
		long id = db.insertNewGroup(lname);
		for (String itemname : itemnames)
			db.insertNewGroupItem(itemname, id);
		db.close();

		Intent resultIntent = new Intent();
		resultIntent.putExtra("listname", lname);
		resultIntent.putExtra("listid", id);
		setResult(RESULT_OK, resultIntent);
		finish();
	}
}
