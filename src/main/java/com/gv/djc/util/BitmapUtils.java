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
}
