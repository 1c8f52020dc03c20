package com.example.hourskeep;

import static com.example.hourskeep.ReportTest.idle;
import static com.example.hourskeep.ReportTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.example.hourskeep.activity.ProfileActivity;
import com.example.hourskeep.activity.Settingactivity;
import com.example.hourskeep.activity.SlidingActivity;
import com.example.hourskeep.db.DBManager;
import com.obrevio.hourskeeperfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 18: the profile, opened from settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	static final int[] FIELDS = { R.id.profilename, R.id.profilecompany, R.id.profilephone, R.id.profilefax,
			R.id.profileemail, R.id.profilestreet, R.id.profilecity, R.id.profilestate, R.id.profilezip };
	static final String[] VALUES = { "Ann Lee", "Lee Works", "555-0100", "555-0101", "ann@example.com",
			"1 Main St", "Springfield", "IL", "62701" };

	/** Presses Profile in settings and waits for the screen's background load to finish. */
	static ProfileActivity openProfile(Settingactivity settings) throws InterruptedException {
		settings.findViewById(R.id.profile).performClick();
		Intent it = shadowOf(settings).getNextStartedActivity();
		ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class, it).setup().get();
		for (int i = 0; i < 500 && !p.findViewById(R.id.profilesave).hasOnClickListeners(); i++) {
			Thread.sleep(10);
			idle();
		}
		return p;
	}

	@Test
	public void savedProfileComesBack() throws InterruptedException {
		SlidingActivity a = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		Settingactivity settings = SettingsTest.openSettings(a);
		ProfileActivity p = openProfile(settings);
		for (int i = 0; i < FIELDS.length; i++) {
			((EditText) p.findViewById(FIELDS[i])).setText(VALUES[i]);
		}
		p.findViewById(R.id.profilesave).performClick();
		assertTrue(p.isFinishing());

		p = openProfile(settings);
		for (int i = 0; i < FIELDS.length; i++) {
			assertEquals(VALUES[i], text(p, FIELDS[i]));
		}
		// a second save updates the one profile the invoice prints
		((EditText) p.findViewById(R.id.profilecompany)).setText("Lee & Co");
		p.findViewById(R.id.profilesave).performClick();
		assertEquals("Lee & Co", new DBManager(RuntimeEnvironment.getApplication()).getprofile().get("company"));
	}
}
