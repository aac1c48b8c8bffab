/*
 * Runs the app once without asserting anything. The test fails only if starting the activity,
 * finding its list or drawing the window throws.
 */
package com.alvavo.util.shopcalc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Robolectric plays the device. It mounts external storage, starts the activity that
 * the manifest's launcher intent names, prints the shopping lists that the screen shows and
 * writes a picture of the window to target/screens/launch.png. Run it with mvn test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass makes a launcher that is not an Activity fail here with a ClassCastException
		// rather than later.
		Class<? extends Activity> launcher =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();

		System.out.println("Started " + launcher.getSimpleName());
		// The cast expects the launcher's layout to hold a ListView with id shoplists.
		ListView lists = (ListView) activity.findViewById(R.id.shoplists);
		System.out.println("Shopping lists: " + lists.getCount());
		for (int i = 0; i < lists.getCount(); i++) {
			// getView with a null convertView inflates a fresh row for every position, including
			// rows the ListView has not laid out.
			View row = lists.getAdapter().getView(i, null, lists);
			System.out.println("  " + ((TextView) row.findViewById(R.id.listname)).getText()
					+ "  (" + ((TextView) row.findViewById(R.id.listdate)).getText() + ")");
		}

		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, and NATIVE graphics mode lets draw()
		// paint real pixels into it.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		File png = new File("target/screens/launch.png");
		// The relative path resolves against the working directory, and mkdirs creates
		// target/screens if it is missing.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value 100 is ignored.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture of the screen: " + png.getPath());
	}
}
