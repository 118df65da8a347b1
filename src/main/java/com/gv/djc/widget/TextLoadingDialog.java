/*
 * Shows a small centered loading dialog with a looping frame animation and an optional text line
 * that hides itself when given no text. Both constructors call init, which inflates the layout,
 * centers the window without dimming what lies behind it, and starts the animation. After that,
 * the message setters can be called at any time.
 */
package com.gv.djc.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gv.app.R;

public class TextLoadingDialog extends Dialog {
	private Context context;
	private LayoutInflater inflater;
	private View loadingLayout;
	private TextView messageText;
	private AnimationDrawable animation;
	private WindowManager.LayoutParams windowParams;
	
	public TextLoadingDialog(Context context) {
		super(context, R.style.Dialog);
		init(context, false);
	}
	
	public TextLoadingDialog(Context context, boolean isModal) {
		super(context, R.style.Dialog);
		init(context, isModal);
	}
	
	private void init(Context baseContext, boolean isModal){
		this.context = baseContext;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.loadingdialog_circle, null);
		
		messageText = (TextView) v.findViewById(R.id.loading_text);
		
		setContentView(v);
		windowParams = getWindow().getAttributes();
		windowParams.gravity = Gravity.CENTER;
		// A dim amount of 0 leaves content behind the dialog undimmed, and alpha 1 keeps the
		// window fully opaque.
		windowParams.dimAmount = 0.0f;
		windowParams.alpha = 1.0f;
		getWindow().setAttributes(windowParams);
		
		if(isModal)
			setCanceledOnTouchOutside(false);
		
		loadingLayout = v.findViewById(R.id.loading_layout);
		// The cast requires the layout background to be an AnimationDrawable.
		animation = (AnimationDrawable) loadingLayout.getBackground();
		animation.start();
	}
	
	public void setMessage(String msg){
		// Null or empty text hides the line; non-empty text makes it visible again if it was
		// hidden. setText runs in both cases.
		if(msg == null || msg.isEmpty()){
			messageText.setVisibility(View.GONE);
		}else if(messageText.getVisibility() != View.VISIBLE) {
			messageText.setVisibility(View.VISIBLE);
		}
		messageText.setText(msg);
	}
	
	public void setMessageRes(int textRes){
		// Resource id 0 hides the line and keeps its old text, because setText is skipped for 0.
		if(textRes == 0){
			messageText.setVisibility(View.GONE);
		}else if(messageText.getVisibility() != View.VISIBLE) {
			messageText.setVisibility(View.VISIBLE);
		}
		if(textRes != 0)
			messageText.setText(textRes);
	}
	
	@Override
	public void show() {
		super.show();
	}
}
