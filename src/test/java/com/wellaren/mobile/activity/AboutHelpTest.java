/*
 * Robolectric tests for the about, license and help-us screens: they check the text shown and the
 * view intents that the help buttons start.
 */
package com.wellaren.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutHelpTest {

	@Test
	public void aboutAndLicenseShowTheirText() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("About Wellaren", a.getTitle().toString());
		String about = ((TextView) a.findViewById(R.id.contentTextView)).getText().toString();
		// The about text must open with the app name and a version line, and it must contain the
		// configured website.
		assertTrue(about, about.startsWith("Wellaren\nVersion ") && about.contains(TestSupport.app().config.websiteUrl));
		LicenseActivity l = Robolectric.buildActivity(LicenseActivity.class).setup().get();
		ViewGroup root = l.findViewById(android.R.id.content);
		// The license text is found as the first child of the first child of the content root, so
		// a layout change breaks this lookup.
		TextView text = (TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
		assertTrue(text.getText().toString().startsWith("Copyright"));
	}

	@Test
	public void rateAndIdeaOpenMarketAndHelpPage() {
		HelpUsActivity h = Robolectric.buildActivity(HelpUsActivity.class).setup().get();
		h.findViewById(R.id.HelpUsToRateButton).performClick();
		// Returns the intents started by clicks in order, taking each one off the queue, so the
		// second click's intent is read next.
		Intent rate = shadowOf(h).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.wellaren.mobile", rate.getDataString());
		h.findViewById(R.id.HelpUsGiveUsIdeaButton).performClick();
		Intent idea = shadowOf(h).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, idea.getAction());
		assertEquals("http://www.wellaren.com/help", idea.getDataString());
	}
}
