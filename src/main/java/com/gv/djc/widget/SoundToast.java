/*
 * Toast that can play a sound resource each time it is shown. makeText builds a screen-wide custom
 * view placed near the top. The player is created on a show, released when playback completes, and
 * recreated on the next show after that.
 */
package com.gv.djc.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gv.app.R;

public class SoundToast extends Toast {

	private boolean soundEnabled;

	private MediaPlayer player;

	private final Context context;

	public SoundToast(Context context) {
		this(context, false);
	}

	public SoundToast(Context context, boolean sound) {
		super(context);
		soundEnabled = sound;
		this.context = context;
	}

	@Override
	public void show() {
		super.show();
		if (soundEnabled) {
			if (player == null) {
				player = MediaPlayer.create(context, R.raw.newdatatoast);
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
						// The field is cleared only if it still holds this player, so a newer
						// instance is not dropped.
						if (player == mp) {
							player = null;
						}
					}
				});
			}
			player.start();
		}
	}

	public void setSoundEnabled(boolean enable) {
		soundEnabled = enable;
	}

	public static SoundToast makeText(Context context, CharSequence text,
			boolean sound) {
		SoundToast result = new SoundToast(context, sound);
		LayoutInflater inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		View v = inflate.inflate(R.layout.new_data_toast, null);
		// Setting the minimum width to the screen width in pixels makes the toast span the
		// display.
		v.setMinimumWidth(dm.widthPixels);

		TextView tv = (TextView) v.findViewById(R.id.new_data_toast_message);
		tv.setText(text);

		result.setView(v);
		result.setDuration(600);
		// A 75 dp offset is converted to pixels, for example 150 px at density 2.
		result.setGravity(Gravity.TOP, 0, (int) (75 * dm.density));
		return result;
	}

}
