/*
 * Dialog offering two image sources. The camera button reports SELECT_CAMERA (0) and the gallery
 * button reports SELECT_GALLERY (1) to the SelectListener, and each press then dismisses the
 * dialog. The one-argument constructor leaves the listener null, so taps only dismiss.
 */
package com.gv.djc.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.gv.app.R;

public class HeaderSelectDialog extends Dialog{
	private ImageButton cameraButton; 
	private ImageButton galleryButton;
	private int selected;
	private static int SELECT_CAMERA = 0;
	private static int SELECT_GALLERY = 1;
	private SelectListener listener = null;
	public HeaderSelectDialog(Context context) {
		super(context);
		
	}
	
	public HeaderSelectDialog(Context context, int theme, SelectListener listener) {
		super(context, theme);
		this.listener = listener;
		selected = SELECT_CAMERA;
	}


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headerselecteddialog);
		cameraButton = (ImageButton) findViewById(R.id.camera_sel_btn);
		galleryButton = (ImageButton) findViewById(R.id.image_sel_btn);
		bindButtons();
	}
	
	/**
	 * Called from onCreate after the buttons are looked up; calling it before the content view is
	 * set would hit null buttons.
	 */
	public void bindButtons() {
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selected = SELECT_CAMERA;
				if(listener != null){
					listener.onSourceSelected(selected);
				}
				dismiss();
			}
		});
		galleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selected = SELECT_GALLERY;
				if(listener != null){
					listener.onSourceSelected(selected);
				}
				dismiss();
			}
		});
	}
	
	public static interface SelectListener{
		public void onSourceSelected(int source);
		
	}

}
