// Stand-in for the native vudroid PDF renderer: a page renders as a plain white bitmap.
package org.vudroid.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

public class PdfPage {
	/**
	 * Draws no page content and ignores pageSliceBounds, unlike vudroid.
	 */
	public Bitmap renderBitmap(int width, int height, RectF pageSliceBounds) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		return bitmap;
	}
}
