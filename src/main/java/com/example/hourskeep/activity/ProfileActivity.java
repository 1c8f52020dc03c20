/*
 * Shows and edits one saved profile (name, company, contact and address fields) with a head image.
 * onCreate starts a worker thread that loads the image file, if present, from a fixed path under
 * external storage, then posts message 1 so the main-thread handler binds the views and fills them
 * from DBManager. Click listeners exist only after that step. Tapping the image opens the gallery
 * picker, and a result thread copies the chosen picture, scaled by VeDate.getPhoto, to the fixed
 * path and posts message 2 to show it. Save writes the text fields back through DBManager under
 * uid.
 */
package com.example.hourskeep.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.adapter.VeDate;
import com.example.hourskeep.db.DBManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class ProfileActivity extends Activity implements OnClickListener {
	ImageButton cancel, save;
	EditText name, company, phone, fax, email, street, city, state, zip;
	ImageView head;
	/**
	 * Stays 0 when DBManager has no profile, otherwise holds the stored row's uid; save() passes
	 * it to updateprofile.
	 */
	int uid = 0;
	Map<String, Object> map;
	private static int RESULT_LOAD_IMAGE = 1;
	private static int RESULT_GET_IMAGE = 0;
	/**
	 * Set by worker threads before they post a message and read by the handler after it, so the
	 * handler sees the loaded image.
	 */
	Bitmap probitmap = null;
	String picturePath = null;
	Context context;
	String mPhotoPath;
	ProgressDialog progressDialog = null;
	/**
	 * Folder for the head image; every path below is this folder plus getPhotoFileName().
	 */
	String dir = Environment.getExternalStorageDirectory().getPath() + "/hello";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		mPhotoPath = dir + File.separator + getPhotoFileName();
		context = this;
		Log.e("adsf", dir);
		// Stays up until the handler gets message 1, or until onPause or onDestroy cancels it.
		progressDialog = ProgressDialog.show(this, null, "Loading....");
		new Thread() {

			public void run() {
				picturePath = dir + File.separator + getPhotoFileName();
				File file = new File(dir);
				// mkdirs creates missing parent folders too, so the later write into this folder
				// can find it.
				if (!file.exists() && !file.isDirectory()) {
					file.mkdirs();
				}
				File mPhotoFile = new File(picturePath);
				Log.e("asdf", mPhotoFile.exists() + "");
				if (mPhotoFile.exists()) {
					// Decoded at most 300 by 300, by the arguments passed to VeDate.getPhoto; if
					// the file is missing, probitmap stays null.
					probitmap = VeDate.getPhoto(picturePath, 300, 300);
				}
				Message msg = new Message();
				msg.what = 1;
				myHandler.sendMessage(msg);
			};

		}.start();
	}

	/**
	 * Runs on the main thread from the handler's message 1, after the load thread has set
	 * probitmap, so views and the profile row are only touched after loading.
	 */
	public void initview() {
		cancel = (ImageButton) findViewById(R.id.profilecancel);
		save = (ImageButton) findViewById(R.id.profilesave);

		name = (EditText) findViewById(R.id.profilename);
		company = (EditText) findViewById(R.id.profilecompany);
		phone = (EditText) findViewById(R.id.profilephone);
		fax = (EditText) findViewById(R.id.profilefax);
		email = (EditText) findViewById(R.id.profileemail);
		street = (EditText) findViewById(R.id.profilestreet);
		city = (EditText) findViewById(R.id.profilecity);
		state = (EditText) findViewById(R.id.profilestate);
		zip = (EditText) findViewById(R.id.profilezip);
		head = (ImageView) findViewById(R.id.profileimage);

		cancel.setOnClickListener(this);
		save.setOnClickListener(this);
		head.setOnClickListener(this);

		DBManager db = new DBManager(this);
		map = db.getprofiles();

		if (map == null) {
			uid = 0;
		} else {
			// The cast assumes getprofiles stores uid as an Integer; every other key is read with
			// toString(), so each must be non-null in the map.
			uid = (Integer) map.get("uid");
			name.setText(map.get("name").toString());
			company.setText(map.get("company").toString());
			phone.setText(map.get("phone").toString());
			fax.setText(map.get("fax").toString());
			email.setText(map.get("email").toString());
			street.setText(map.get("street").toString());
			city.setText(map.get("city").toString());
			state.setText(map.get("state").toString());
			zip.setText(map.get("zip").toString());

		}
		picturePath = dir + File.separator + getPhotoFileName();
		File mPhotoFile = new File(picturePath);
		if (mPhotoFile.exists()) {
			// Only set when the file exists; otherwise the layout's own image stays.
			head.setImageBitmap(probitmap);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profilecancel:
			finish();
			break;
		case R.id.profilesave:
			save();
			// The profile is written before the activity closes; cancel closes without writing.
			finish();
			break;
		case R.id.profileimage:

			show();
			break;
		default:
			break;
		}

	}

	public void show() {
		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		mPhotoPath = dir + File.separator
				+ getPhotoFileName();
		// Creates an empty placeholder at the fixed path before the picker opens; if the pick is
		// cancelled, onActivityResult deletes it again when its length is 0.
		File mPhotoFile = new File(mPhotoPath);

		if (!mPhotoFile.exists()) {

			try {

				mPhotoFile.createNewFile();

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		startActivityForResult(i, RESULT_LOAD_IMAGE);

	}

	public void save() {

		ContentValues values = new ContentValues();
		values.put("name", name.getText().toString());
		values.put("company", company.getText().toString());
		values.put("phone", phone.getText().toString());
		values.put("fax", fax.getText().toString());
		values.put("email", email.getText().toString());
		values.put("street", street.getText().toString());
		values.put("city", city.getText().toString());
		values.put("state", state.getText().toString());
		values.put("zip", zip.getText().toString());

		DBManager db = new DBManager(this);
		// Written under the uid read in initview, 0 when no profile row existed.
		db.updateprofile(values, uid);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data) {
			progressDialog = ProgressDialog.show(context, null, "Loading....");
			new Thread() {
				public void run() {

					// Looks up the picked image's file path through the MediaStore DATA column,
					// then closes the cursor before decoding.
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
					cursor.close();

					probitmap = VeDate.getPhoto(picturePath, 300, 300);
					// Splits mPhotoPath 23 characters from its end into folder and name;
					// savePicToSdcard concatenates them again, so the copy lands at mPhotoPath
					// itself.
					picturePath = savePicToSdcard(
							probitmap,
							mPhotoPath.substring(0, mPhotoPath.length() - 23),
							mPhotoPath.substring(mPhotoPath.length() - 23));
					Message msg = new Message();
					msg.what = 2;
					myHandler.sendMessage(msg);

				};
			}.start();

		} else if (requestCode == RESULT_GET_IMAGE && resultCode == RESULT_OK) {

			progressDialog = ProgressDialog.show(context, null, "Loading....");
			new Thread() {
				public void run() {
					mPhotoPath = dir
							+ "/"
							+ getPhotoFileName();
					picturePath = mPhotoPath;

					Log.e("adsf", picturePath);
					probitmap = VeDate.getPhoto(picturePath, 300, 300);
					Message msg = new Message();
					msg.what = 2;
					myHandler.sendMessage(msg);
				};

			}.start();

		} else {

			// Any other outcome, such as a cancelled pick, removes the zero-length placeholder
			// that show() created, leaving an existing real image alone.
			File file = new File(picturePath);
			if (file.exists()) {
				Log.e("asdfasd", file.length() + "'");
				if (file.length() == 0) {
					file.delete();
				}
			}

		}
		Log.e("adfaadsfasd", picturePath);

	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		return "IMG_yyyyMMdd_HHmmss .JPEG";
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.cancel();
					}
				}
				// Cleared so onPause and onDestroy skip a dialog that is already gone.
				progressDialog = null;
				initview();
				break;
			case 2:
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.cancel();
					}
				}
				progressDialog = null;
				head.setImageBitmap(probitmap);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees; any other tag value, or an
	 * IOException while reading, gives 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("dreeg", degree + "'");
		return degree;
	}

	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();

		// postRotate turns the bitmap by the angle; the true filter flag in createBitmap smooths
		// the resampled pixels.
		matrix.postRotate(angle);

		System.out.println("angle2=" + angle);
		Log.e("width",
				bitmap.getWidth() + "" + bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap getrightbitmap(String picturePath) {

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// A sample size of 1 decodes the file at full resolution, and the EXIF angle then turns it
		// upright.
		bitmapOptions.inSampleSize = 1;

		File file = new File(picturePath);

		int degree = readPictureDegree(file.getAbsolutePath());

		Bitmap cameraBitmap = BitmapFactory.decodeFile(picturePath,
				bitmapOptions);

		return rotaingImageView(degree, cameraBitmap);

	}

	public static String savePicToSdcard(Bitmap bitmap, String path,
			String filename) {
		// Returns "" when bitmap is null or the write throws, otherwise the path written, e.g.
		// "/a/" + "b.jpg" gives "/a/b.jpg".
		String fullpath = "";
		if (bitmap != null) {
			fullpath = path + filename;
			File dest = new File(fullpath);

			// try-with-resources closes the stream even when compress or flush fails; 100 is the
			// highest JPEG quality.
			try (OutputStream outputStream = new FileOutputStream(dest)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				outputStream.flush();
			} catch (IOException e) {
				fullpath = "";
			}
		}

		return fullpath;
	}

	protected void onDestroy() {
		// Cancels a still-visible loading dialog so it does not outlive the activity's window.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		}
		progressDialog = null;
		Log.e("asdf", "asdfasdfasdgasd");
		super.onDestroy();

	};

	@Override
	protected void onPause() {
		super.onPause();
		// Also cancels the dialog when the screen leaves the foreground mid-load; the worker's
		// later message still reaches the handler, which skips the cleared dialog.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		}
		progressDialog = null;
	}
}
