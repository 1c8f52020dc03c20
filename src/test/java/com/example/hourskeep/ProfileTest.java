/*
 * Drives the profile screen under Robolectric. openProfile presses Profile in settings, builds the
 * activity from the captured intent, and polls until the save button gets a click listener, which
 * the tests treat as the end of the background load. savedProfileComesBack saves all nine fields,
 * reopens the screen, checks each value, and then confirms that a second save changes the stored
 * row. The photo test serves a red JPEG through a registered "media" provider and feeds back a
 * pick result. It then checks that the photo survives a save and reopen, and that the invoice PDF
 * built afterwards holds one image on its first page.
 */
package com.example.hourskeep;

import static com.example.hourskeep.ReportTest.idle;
import static com.example.hourskeep.ReportTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.FileOutputStream;

/** The profile, opened from settings, and its photo on the invoice. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * FIELDS and VALUES are parallel arrays: VALUES[i] is typed into FIELDS[i], so both must keep
	 * the same length and order.
	 */
	static final int[] FIELDS = { R.id.profilename, R.id.profilecompany, R.id.profilephone, R.id.profilefax,
			R.id.profileemail, R.id.profilestreet, R.id.profilecity, R.id.profilestate, R.id.profilezip };
	static final String[] VALUES = { "Ann Lee", "Lee Works", "555-0100", "555-0101", "ann@example.com",
			"1 Main St", "Springfield", "IL", "62701" };

	/** Presses Profile in settings and waits for the screen's background load to finish. */
	static ProfileActivity openProfile(Settingactivity settings) throws InterruptedException {
		settings.findViewById(R.id.profile).performClick();
		Intent it = shadowOf(settings).getNextStartedActivity();
		ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class, it).setup().get();
		// Polls at most 500 times with a 10 ms sleep, about five seconds, and idles the main
		// looper on each pass so posted results can run. If the listener never appears the loop
		// just ends, and the caller's assertions fail instead.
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
		// A save closes the screen, so the later checks need a fresh activity.
		assertTrue(p.isFinishing());

		// The new activity is built from a new intent and has fresh views, so matching values can
		// only come from what the save stored.
		p = openProfile(settings);
		for (int i = 0; i < FIELDS.length; i++) {
			assertEquals(VALUES[i], text(p, FIELDS[i]));
		}
		// a second save updates the one profile the invoice prints
		((EditText) p.findViewById(R.id.profilecompany)).setText("Lee & Co");
		p.findViewById(R.id.profilesave).performClick();
		// Reads the row straight through DBManager rather than the screen; getprofile returns a
		// map keyed by column, here "company".
		assertEquals("Lee & Co", new DBManager(RuntimeEnvironment.getApplication()).getprofile().get("company"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedPhotoShowsComesBackAndGoesOnTheInvoice() throws Exception {
		// the gallery is another app: a picture file and the row its provider answers with
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/red.jpg");
		// Creates DCIM under the emulated external storage so the JPEG can be written there.
		picture.getParentFile().mkdirs();
		// A 60x40 bitmap filled with red. assertRed samples pixel (5, 5), well inside it, and uses
		// thresholds because JPEG compression can shift the colour slightly.
		Bitmap red = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(picture);
		red.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		// One row with only the DATA column, holding the file's path. The provider below returns
		// this same row for every query, whatever the URI or selection.
		final MatrixCursor row = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		row.addRow(new Object[] { picture.getPath() });
		// Registered under the "media" authority that MediaStore content URIs use, so the screen's
		// lookup of the picked URI reaches this provider.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] c, String s, String[] a, String o) { return row; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});

		// Reuses InvoicesTest's seeding and screens; its sliding controller is paused and resumed
		// further down.
		InvoicesTest invoices = new InvoicesTest();
		invoices.seed();
		SlidingActivity a = invoices.openInvoices();
		Settingactivity settings = SettingsTest.openSettings(a);
		ProfileActivity p = openProfile(settings);
		ImageView head = (ImageView) p.findViewById(R.id.profileimage);
		Drawable placeholder = head.getDrawable();
		head.performClick();
		// The click must have started a pick request; the test only captures it, and no other
		// activity runs.
		ShadowActivity.IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Answers the pick with RESULT_OK and a URI ending in "1". The fake provider ignores that
		// id and returns the red file's path.
		shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		// Same five-second poll as openProfile, comparing the drawable by identity with the
		// placeholder captured before the pick.
		for (int i = 0; i < 500 && head.getDrawable() == placeholder; i++) {
			Thread.sleep(10);
			idle();
		}
		assertRed(head);
		// Saves before reopening, so the photo reloaded below must come from storage.
		p.findViewById(R.id.profilesave).performClick();

		assertRed((ImageView) openProfile(settings).findViewById(R.id.profileimage));
		// Saves a new invoice titled "Logo"; the PDF below is read from hello/Logo.pdf under
		// external storage once its detail has been opened.
		invoices.newInvoice(a, "Logo").findViewById(R.id.saveinvoice).performClick();
		invoices.sliding.pause().resume();
		invoices.openDetail(a);
		PdfReader reader = new PdfReader(new File(Environment.getExternalStorageDirectory(), "hello/Logo.pdf").getPath());
		// The XObject dictionary of page one's resources; exactly one entry means one embedded
		// image, the picked photo.
		PdfDictionary images = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		reader.close();
		assertEquals(1, images.size());
	}

	/** The photo shown is the red picture. */
	static void assertRed(ImageView head) {
		// Assumes the drawable is a BitmapDrawable at least 6 pixels wide and high; on failure the
		// message shows the sampled pixel in hex.
		int pixel = ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(5, 5);
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) < 50);
	}
}
