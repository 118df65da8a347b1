package com.gv.djc.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.gv.app.R;

/**
 * Picks where an editor image comes from: 0 camera, 1 gallery, 2 material library. The choice is
 * reported to the listener and the dialog dismisses; cancel only dismisses.
 */
public class ChooserDialog extends Dialog {

	public static final int CHOOSE_CAMERA = 0;
	public static final int CHOOSE_GALLERY = 1;
	public static final int CHOOSE_MATERIAL = 2;

	public interface ChooserDialogListener {
		void onChoose(int which);
	}

	private ChooserDialogListener listener;

	public ChooserDialog(Context context, int theme, ChooserDialogListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_chooser_dialog);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		bind(R.id.chooser_camera, CHOOSE_CAMERA);
		bind(R.id.chooser_gallery, CHOOSE_GALLERY);
		bind(R.id.chooser_material, CHOOSE_MATERIAL);
		findViewById(R.id.chooser_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void bind(int viewId, final int which) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onChoose(which);
				dismiss();
			}
		});
	}
}
