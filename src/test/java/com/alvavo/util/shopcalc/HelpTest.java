/*
 * Checks that each screen's help button, and the main screen's about button, start the Help
 * activity showing that screen's text. Help is built from the very intent the button started.
 */
package com.alvavo.util.shopcalc;

import static com.alvavo.util.shopcalc.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Presses the screen's button and reads the text that the help screen shows. */
	private static String helpOf(Activity screen, int button) {
		screen.findViewById(button).performClick();
		// Takes the next started intent, so each helpOf call must follow exactly one click that
		// starts an activity.
		Intent help = shadowOf(screen).getNextStartedActivity();
		return text(Robolectric.buildActivity(Help.class, help).setup().get().getWindow().getDecorView(), R.id.tvhlp1);
	}

	@Test
	public void helpAndAboutOnTheMainScreenShowTheirTexts() {
		ShoppingCalculator main = Robolectric.buildActivity(ShoppingCalculator.class).setup().get();
		assertEquals(app.getString(R.string.shoplistsHelp), helpOf(main, R.id.help));
		assertEquals(app.getString(R.string.about), helpOf(main, R.id.about));
	}

	@Test
	public void eachScreensHelpButtonShowsThatScreensText() {
		// No list is stored for this id; the screens are opened only to press their help buttons.
		Intent list = new Intent().putExtra("shoplist_id", 1L);
		assertEquals(app.getString(R.string.additemsHelp),
				helpOf(Robolectric.buildActivity(AddItems.class, list).setup().get(), R.id.help));
		assertEquals(app.getString(R.string.itemgroupsHelp),
				helpOf(Robolectric.buildActivity(ItemTypes.class).setup().get(), R.id.help));
		assertEquals(app.getString(R.string.receiptHelp),
				helpOf(Robolectric.buildActivity(Bill.class, list).setup().get(), R.id.help));
	}
}
