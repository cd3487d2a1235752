/*
 * Builds square thumbnails from images reached through a ContentResolver. The image is read twice:
 * first for its bounds only, then again with a power-of-two sample size. The centred square of the
 * decoded bitmap is then cut out.
 */
package net.dorlavan.komunikator2.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
	public static final int THUMBNAIL_SIZE = 256;
	
	public static Bitmap getThumbnail(File file, ContentResolver cr) throws FileNotFoundException, IOException {
		return getThumbnail(Uri.fromFile(file), cr);
	}

	public static Bitmap getThumbnail(Uri uri, ContentResolver cr) throws FileNotFoundException, IOException {
		InputStream in = cr.openInputStream(uri);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inDither = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		// Bounds of -1 mean the stream could not be decoded as an image, so no thumbnail is made.
		if (options.outWidth == -1 || options.outHeight == -1) {
			return null;
		}
		int originalSize = (options.outHeight > options.outWidth) ? options.outHeight
				: options.outWidth;
		// The division is on ints, so a longest side of 1000 gives 1000 / 256 = 3 and a ratio of
		// 3.0.
		double ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE)
				: 1.0;
		Rect cropRect;
		if(options.outHeight > options.outWidth) {
			// Crop the centred square in original pixels; a 1000 × 600 image gives a cut of 200
			// and the square from x 200 to 800.
			int cut = (options.outHeight - options.outWidth) / 2;
			cropRect = new Rect(0, cut, options.outWidth, cut + options.outWidth);
		} else {
			int cut = (options.outWidth - options.outHeight) / 2;
			cropRect = new Rect(cut, 0, cut + options.outHeight, options.outHeight);
		}
		BitmapFactory.Options resizeOptions = new BitmapFactory.Options();
		// Ratio 3.0 becomes sample size 2, so the 1000 × 600 image decodes at about 500 × 300 and
		// the cut square runs from x 100 to 400, giving a 300-pixel thumbnail.
		resizeOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		resizeOptions.inDither = true;
		resizeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		in = cr.openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, resizeOptions);
		in.close();
		// The centred square is in original pixels, so it is scaled down by the sample size.
		int sample = resizeOptions.inSampleSize;
		return Bitmap.createBitmap(bitmap, cropRect.left / sample, cropRect.top / sample,
				cropRect.width() / sample, cropRect.height() / sample);
	}
	
	private static int getPowerOfTwoForSampleRatio(double ratio) {
	    // Largest power of two not above the ratio: 3.0 gives 2 and 5.0 gives 4, while a ratio
	    // below 1 gives 0 and falls back to 1.
	    int k = Integer.highestOneBit((int)Math.floor(ratio));
	    if(k==0) return 1;
	    else return k;
	}
}
