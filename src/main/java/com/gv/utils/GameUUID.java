/*
 * Supplies a device identifier, preferring the Google advertising id and falling back to an id
 * stored in a file in app storage. getUniquePsuedoID starts a background lookup of the advertising
 * id. While the shared static value is still null, it reads or creates the installation file and
 * returns that file's content. The background thread writes the same static field when it
 * succeeds, so a later call can return the advertising id instead of the file id.
 */
package com.gv.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.gv.sdk.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class GameUUID {

	private static final String TAG = "Gv_UUID";

	private static String Gv_UUID = null;

	/**
	 * A fixed file name, so every launch reads the same file once it exists.
	 */
	private static final String INSTALLATION = "INSTALLATION-"
			+ UUID.nameUUIDFromBytes("androidkit".getBytes());

	public static void getGoogleAdsId(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// Runs off the calling thread because the advertising id lookup blocks;
					// failures are only printed and leave Gv_UUID unchanged.
					Gv_UUID = AdvertisingIdClient
							.getAdvertisingIdInfo(context.getApplicationContext())
							.getId();
					Logger.d("gadid" + Gv_UUID);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	public synchronized static String getUniquePsuedoID(Context context) {
		getGoogleAdsId(context);
		// On a first call the newly started thread has usually not finished, so this branch runs.
		// If reading or writing the file throws, null is returned unless the thread has already
		// set a value.
		if (Gv_UUID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists())
					writeInstallationFile(context, installation);
				Gv_UUID = readInstallationFile(installation);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Logger.d("getUniquePsuedoID: " + Gv_UUID);
			return Gv_UUID;
		} else {
			Logger.d("getUniquePsuedoID: " + Gv_UUID);
			return Gv_UUID;
		}

	}

	private static String readInstallationFile(File installation)
			throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	private static void writeInstallationFile(Context context,
			File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		// nameUUIDFromBytes gives an MD5-based UUID, so the same ANDROID_ID always produces the
		// same id string.
		String id = UUID
				.nameUUIDFromBytes(
						Settings.Secure.getString(context.getContentResolver(),
								Settings.Secure.ANDROID_ID).getBytes())
				.toString();
		Log.i("cfuture09-androidkit", id);

		out.write(id.getBytes());
		out.close();
	}

}
