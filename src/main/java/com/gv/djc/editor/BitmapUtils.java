/*
 * Static Android bitmap helpers for scaling, converting to ARGB_4444, saving as PNG, tinting a
 * drawable resource and decoding image files at reduced size. The sampled decoders work in two
 * passes. The first decode reads only the image bounds into BitmapFactory.Options.
 * computeSampleSize then rounds the raw factor from computeRawSampleSize, and a second decode uses
 * that factor. The file-reading and saving methods report I/O failures by returning null or false
 * rather than throwing.
 */
package com.gv.djc.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 位图工具
 * 
 */
public class BitmapUtils {
	/**
	 * Scales a bitmap to the given width and height
	 * 
	 * @param b
	 *            Bitmap to scale
	 * @param width
	 *            Target width
	 * @param height
	 *            Target height
	 * @return
	 */
	public static Bitmap scaleBitmap(Bitmap b, int width, int height) {
		// Width and height are scaled independently, so the aspect ratio can change: 200x100 to
		// 100x100 gives scaleX 0.5 and scaleY 1.0. Passing true to createBitmap filters the result
		// when scaling.
		final float scaleX = (float) width / b.getWidth();
		final float scaleY = (float) height / b.getHeight();
		Matrix m = new Matrix();
		m.postScale(scaleX, scaleY);
		Bitmap result = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
				b.getHeight(), m, true);
		return result;
	}

	/**
	 * Scales the bitmap uniformly to the given bounds while maintaining the
	 * aspect ratio
	 * 
	 * @return
	 */
	public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
		// Determine the proportional scale
		float scaleX = (float) width / bitmap.getWidth();
		float scaleY = (float) height / bitmap.getHeight();
		float bestScale;

		// Both axes use one scale factor. When either axis would grow, the smaller factor is taken
		// so neither exceeds its bound: 100x50 into 200x200 gives 2.0 and 4.0, picks 2.0 and
		// yields 200x100.
		if (scaleX > 1.0f || scaleY > 1.0f) {
			// At least one dimension would be enlarged, choose the smaller scale
			if (scaleX < scaleY) {
				bestScale = scaleX;
			} else {
				bestScale = scaleY;
			}
		} else {
			// Neither dimension would be enlarged, choose the larger scale
			if (scaleX > scaleY) {
				bestScale = scaleX;
			} else {
				bestScale = scaleY;
			}
		}

		// Create the matrix
		Matrix matrix = new Matrix();
		matrix.postScale(bestScale, bestScale);

		// Create the bitmap
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	public static boolean saveBitmap(Bitmap b, String p) {
		// A null path or bitmap returns false before any file is touched.
		File file = (p != null) ? new File(p) : null;
		if (p == null || file == null || b == null) {
			return false;
		}
		try {
			if (!file.exists()) {
				// Any IOException from creating, opening or writing the file is caught and turned
				// into false.
				file.createNewFile();
			}

			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 does not change the output.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Produces a bitmap of the resource's size that holds the given colour wherever the resource
	 * is transparent. The mutable ARGB_8888 copy is first flooded with the colour. The original is
	 * then drawn over it with DST_OUT, which removes colour in proportion to the original's alpha.
	 * The cast needs the resource to be a BitmapDrawable, otherwise a ClassCastException is
	 * thrown.
	 */
	public static Bitmap createMaskedResource(Context r, int id, int color) {
		Bitmap bitmap = ((BitmapDrawable) r.getResources().getDrawable(id))
				.getBitmap();
		Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas c = new Canvas();
		c.setBitmap(newBitmap);
		Paint p = new Paint();
		p.setColor(color);
		c.drawPaint(p);
		Paint c2 = new Paint();
		c2.setFilterBitmap(true);
		c2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		c.drawBitmap(bitmap, 0, 0, c2);
		return newBitmap;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// The drawable needs a positive intrinsic width and height, since createBitmap rejects
		// non-positive sizes. Translucent drawables get ARGB_8888; opaque ones use RGB_565, which
		// has no alpha channel.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap scaleDown(Bitmap realImage, int maxImageWidth,
			int maxImageHeight) {

		if (realImage == null) {
			return null;
		}

		// Each ratio is the image size divided by the limit, and the larger one decides the
		// shrink. For example, 2000x1000 with limits 1000x1000 gives ratios 2.0 and 1.0, so the
		// result is 1000x500.
		float ratioWidth = realImage.getWidth() * 1.0f / maxImageWidth;
		float ratioHeight = realImage.getHeight() * 1.0f / maxImageHeight;

		// get the biggest of the two
		float ratio = ratioWidth > ratioHeight ? ratioWidth : ratioHeight;

		// Images within 1% of the limits are returned as the same instance, unscaled.
		if (!(ratio > 1.01)) {
			return realImage;
		}

		int width = (int) (realImage.getWidth() / ratio);
		int height = (int) (realImage.getHeight() / ratio);

		Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height,
				false);
		return newBitmap;
	}

	public static Bitmap decodeFile(String pathName) {
		Bitmap result = null;
		File file = new File(pathName);
		try {
			// A missing file raises FileNotFoundException, an IOException, so this returns null
			// just as an undecodable file does.
			InputStream inputStream = new FileInputStream(file);

			result = BitmapFactory.decodeStream(inputStream);
			inputStream.close();

			if (result != null) {
				return result;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 复制为ARGB_4444格式的位图
	 * 
	 * @param orig
	 * @return
	 */
	public static Bitmap toArgb4444(Bitmap orig) {
		// Redraws the whole image into a new ARGB_4444 bitmap, which keeps 4 bits per channel.
		// Null input gives null.
		if (null == orig) {
			return null;
		}
		final int w = orig.getWidth();
		final int h = orig.getHeight();
		final Bitmap result = Bitmap.createBitmap(w, h,
				Bitmap.Config.ARGB_4444);
		if (null != result) {
			final Canvas canvas = new Canvas(result);
			final Rect rect = new Rect(0, 0, w, h);
			canvas.drawBitmap(orig, rect, rect, null);
		}
		return result;
	}

	/**
	 * The options must come from a decode with inJustDecodeBounds set, so that outWidth and
	 * outHeight are filled.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Limit the requested size to at most 600*800.
		if (reqWidth > 600) {
			reqWidth = 600;
		}
		if (reqHeight > 800) {
			reqHeight = 800;
		}

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Double inSampleSize until both halved dimensions divided by it
			// are within the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					|| (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * 加载指定的图片
	 * 
	 * @param path
	 *            图片路径
	 * @param viewWidth
	 *            视图宽度
	 * @param viewHeight
	 *            视图高度
	 * @return 缩放过的位图
	 */
	public static Bitmap decodeSampledPath(String path, int viewWidth,
			int viewHeight) {

		int targetWidth = viewWidth;
		int targetHeight = viewHeight;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass reads only the dimensions into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = computeSampleSize(options,
				Math.min(targetWidth, targetHeight), targetWidth * targetHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inInputShareable = true;
		options.inPurgeable = true;

		try {
			// Decoding goes through the stream's file descriptor. The finally block closes the
			// stream whether the decode returns or throws.
			FileInputStream in = new FileInputStream(path);
			try {
				return BitmapFactory.decodeFileDescriptor(
						in.getFD(), null, options);
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Bitmap decodeSampledFile(File file, int viewWidth, int viewHeight) {
		Bitmap b = null;

		if (file == null || !file.exists())
			return b;

		int targetWidth = viewWidth;
		int targetHeight = viewHeight;

		BitmapFactory.Options options = null;

		// When either target size is not positive, options stays null and the file is decoded at
		// full size.
		if (targetHeight > 0 && targetWidth > 0) {
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);

			// Calculate inSampleSize
			options.inSampleSize = computeSampleSize(options,
					Math.min(targetWidth, targetHeight), targetWidth
							* targetHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			options.inInputShareable = true;
			options.inPurgeable = true;

		}

		try {
			b = BitmapFactory.decodeFile(file.getPath(), options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return b;

	}

	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeRawSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		// Factors up to 8 are rounded up to a power of two, and larger ones up to a multiple of 8.
		// For example, 3 becomes 4, 9 becomes 16 and 17 becomes 24.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	private static int computeRawSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		// lowerBound is the smallest factor that brings the pixel count within maxNumOfPixels.
		// upperBound is the largest factor that keeps both sides at least minSideLength. A value
		// of -1 disables either limit.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		// For example, a 4000x3000 image with minSide 1080 and maxPixels 2073600 gives lowerBound
		// ceil(sqrt(5.79)) = 3. upperBound is min(3, 2) = 2, so 3 is returned and
		// computeSampleSize rounds it to 4.
		if (upperBound >= lowerBound) {
			if (maxNumOfPixels == -1 && minSideLength == -1) {
				return 1;
			} else if (minSideLength == -1) {
				return lowerBound;
			} else {
				return upperBound;
			}
		} else {
			return lowerBound;
		}
	}
}
