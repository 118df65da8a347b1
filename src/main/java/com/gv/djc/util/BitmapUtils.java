/*
 * Encodes bitmaps as PNG bytes and blurs them. blur copies the pixels into an int array, runs
 * boxBlur over rows and then columns three times, and writes the result back.
 */
package com.gv.djc.util;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
		private final static int SDK_VERSION = 0x21020001;

		private static String APP_ID = "YOUR_APP_ID";

		public static void launchShare(final Activity act,
				final String filePath, final String title) {

		}

		public static byte[] toPngBytes(Bitmap bitmap, boolean recycle) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so quality 100 has no effect. Recycling happens only after
			// compressing, and the bitmap is unusable afterwards.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			if (recycle) {
				bitmap.recycle();
			}
			byte[] bimage = bos.toByteArray();
			try {
				bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bimage;
		}

		/**
		 * Box blur of the given radius (three passes, close to a Gaussian blur). With
		 * canReuseInBitmap the pixels are written back into the given bitmap when it is mutable.
		 */
		public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
			Bitmap bitmap;
			if (canReuseInBitmap && sentBitmap.isMutable()) {
				bitmap = sentBitmap;
			} else {
				// Without reuse the blur works on a mutable copy, using ARGB_8888 when the source
				// has no config, so sentBitmap stays unchanged.
				bitmap = sentBitmap.copy(sentBitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : sentBitmap.getConfig(), true);
			}
			// A radius below 1 returns the bitmap, possibly a copy, without blurring.
			if (radius < 1) {
				return bitmap;
			}
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int[] pix = new int[w * h];
			bitmap.getPixels(pix, 0, w, 0, 0, w, h);
			int[] tmp = new int[w * h];
			for (int pass = 0; pass < 3; pass++) {
				// Rows go from pix into tmp, then columns go from tmp back into pix, so each pass
				// ends with the result in pix.
				boxBlur(pix, tmp, w, h, radius, true);
				boxBlur(tmp, pix, w, h, radius, false);
			}
			bitmap.setPixels(pix, 0, w, 0, 0, w, h);
			return bitmap;
		}

		private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
			int outer = horizontal ? h : w;
			int inner = horizontal ? w : h;
			for (int o = 0; o < outer; o++) {
				long a = 0, rr = 0, g = 0, b = 0;
				int count = 0;
				// Fills the window for position 0 with 2r+1 clamped samples. With r = 2 it reads
				// indices 0,0,0,1,2, so edge pixels weigh more, and count is always 2r+1.
				for (int i = -r; i <= r; i++) {
					int idx = Math.min(Math.max(i, 0), inner - 1);
					int c = src[horizontal ? o * w + idx : idx * w + o];
					// The unsigned shift keeps the alpha byte from sign-extending into a negative
					// sum.
					a += c >>> 24; rr += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
					count++;
				}
				for (int i = 0; i < inner; i++) {
					dst[horizontal ? o * w + i : i * w + o] = (int) ((a / count) << 24 | (rr / count) << 16 | (g / count) << 8 | (b / count));
					// Slides the window: output i covered i-r..i+r, so sample i-r leaves and i+r+1
					// enters, both clamped to the line's ends.
					int outIdx = Math.min(Math.max(i - r, 0), inner - 1);
					int inIdx = Math.min(i + r + 1, inner - 1);
					int co = src[horizontal ? o * w + outIdx : outIdx * w + o];
					int ci = src[horizontal ? o * w + inIdx : inIdx * w + o];
					a += (ci >>> 24) - (co >>> 24);
					rr += ((ci >> 16) & 0xff) - ((co >> 16) & 0xff);
					g += ((ci >> 8) & 0xff) - ((co >> 8) & 0xff);
					b += (ci & 0xff) - (co & 0xff);
				}
			}
		}
}
