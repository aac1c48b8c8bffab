/*
 * Checks the file-picker screen against a real shoppingcalc folder on external storage. One test
 * writes files there, starts the screen, taps the listed file and reads the new list back through
 * DBAdapter. The other leaves the folder empty and expects the notice.
 */
package com.alvavo.util.shopcalc;

import static com.alvavo.util.shopcalc.UserActions.names;
import static com.alvavo.util.shopcalc.UserActions.rowText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ReadFilesTest {

	private File folder;

	@Before
	public void mountStorage() {
		// Storage is marked mounted before the folder is made and before any screen starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		folder = new File(Environment.getExternalStorageDirectory(), "shoppingcalc");
		folder.mkdirs();
	}

	@Test
	public void choosingAFileMakesAGroupOfItsNonEmptyLines() throws Exception {
		// Blank and space-only lines must be dropped and the CR before the line break removed: the
		// lines chips, empty, two spaces, cola\r and ice give chips;cola;ice;.
		Files.write(new File(folder, "party.txt").toPath(), "chips\n\n  \ncola\r\nice\n".getBytes());
		Files.write(new File(folder, "read.me").toPath(), "not a list".getBytes());

		readfiles screen = Robolectric.buildActivity(readfiles.class).setup().get();
		ListView files = (ListView) screen.findViewById(R.id.files);
		// Two files exist but only one row is expected, because read.me is not offered as a list.
		assertEquals(1, files.getCount());
		assertEquals("party.txt", rowText(files, 0, R.id.txtfiles));
		files.performItemClick(files.getChildAt(0), 0, 0);

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		// The list name is the file name without its .txt ending.
		assertEquals("party", result.getStringExtra("listname"));
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		assertEquals("chips;cola;ice;", names(db.getAllItemNames(result.getLongExtra("listid", 0))));
		db.close();
	}

	@Test
	public void showsANoticeWhenThereAreNoFiles() {
		readfiles screen = Robolectric.buildActivity(readfiles.class).setup().get();
		assertEquals(0, ((ListView) screen.findViewById(R.id.files)).getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.nofiles).getVisibility());
	}
}
