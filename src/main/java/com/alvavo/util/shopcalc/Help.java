/*
 * Full-screen activity with no title bar that shows one help text, picked by an integer extra on
 * the intent that started it.
 */
package com.alvavo.util.shopcalc;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Shows the help text chosen by the "helpid" extra: 1 main screen, 2 about, 3 calculator,
 * 4 item groups, 5 receipt.
 */
public class Help extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.help);

		int text;
		// A missing extra reads as 1, and any value other than 2 to 5 falls through to the
		// main-screen text.
		switch (getIntent().getIntExtra("helpid", 1)) {
		case 2:
			text = R.string.about;
			break;
		case 3:
			text = R.string.additemsHelp;
			break;
		case 4:
			text = R.string.itemgroupsHelp;
			break;
		case 5:
			text = R.string.receiptHelp;
			break;
		default:
			text = R.string.shoplistsHelp;
		}
		((TextView) findViewById(R.id.tvhlp1)).setText(text);
	}
}
