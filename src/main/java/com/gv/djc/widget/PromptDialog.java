/*
 * Modal prompt with a title, a message, confirm and cancel buttons and an optional progress row
 * with percent and size text, all built from one layout in init. Show, dismiss, Back and both
 * button clicks are reported to a single PromptDialogListener, and each call passes this dialog.
 * Because confirm and cancel call dismiss after their callback, the listener then also receives
 * onDismiss. The progress row appears on the first updateProgress call, and setProgress reuses the
 * total from the most recent call.
 */
package com.gv.djc.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gv.app.R;
import com.gv.djc.util.FileUtils;

public class PromptDialog extends Dialog {
	private Context context;
    private TextView titleText;
    private TextView messageText;
    private TextView confirmText;
    private TextView cancelText;
    private Object tag;
    private View lineView;
	private View progressLayout;
	private ProgressBar progressBar;
	private TextView percentText;
	private TextView sizeText;
    
    /**
     * Always the same object as this. It lets the anonymous click listeners pass the dialog to the
     * listener.
     */
    private PromptDialog dialog;
    private PromptDialogListener promptListener;
    private WindowManager.LayoutParams windowParams;
    private int maxProgress;

    
    public PromptDialog(Context context) {
		super(context, R.style.Dialog);
		init(context, false);
	}
    
    public PromptDialog(Context context, boolean touchOutsideDismiss) {
   		super(context, R.style.Dialog);
   		init(context, touchOutsideDismiss);
	}
    
    
    protected void init(Context context, boolean touchOutsideDismiss) {
    	this.context = context;
    	this.dialog = this;
    	
    	this.setContentView(R.layout.prompt_dialog);
    	
    	titleText = (TextView) this.findViewById(R.id.prompt_tile);
    	messageText = (TextView) this.findViewById(R.id.prompt_txt);
    	cancelText = (TextView) this.findViewById(R.id.cancel_txt);
    	confirmText = (TextView) this.findViewById(R.id.confirm_txt);
    	lineView = this.findViewById(R.id.line_v);
    	
    	progressLayout = this.findViewById(R.id.progress_layout);
    	progressBar = (ProgressBar) this.findViewById(R.id.down_progress);
    	percentText = (TextView) this.findViewById(R.id.percent_txt);
    	sizeText = (TextView) this.findViewById(R.id.size_txt);

    	
    	cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(promptListener != null) {
					// Order of callbacks: onCancel first, then dismiss, which fires onDismiss.
					promptListener.onCancel(dialog);
				}
				PromptDialog.this.dismiss();
			}
		});
    	
    	confirmText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(promptListener != null) {
					promptListener.onConfirm(dialog);
				}
				PromptDialog.this.dismiss();
			}
		});
    	
    	
    	// Centres the window, dims the content behind it to 60% and keeps the dialog itself fully
    	// opaque.
    	windowParams = this.getWindow().getAttributes();
    	windowParams.gravity = Gravity.CENTER;
    	windowParams.dimAmount = 0.6f;
    	windowParams.alpha = 1.0f;
    	this.getWindow().setAttributes(windowParams);

    	// Outside-touch cancelling is turned off only when the flag is true. With false, the
    	// theme's behaviour stays in place.
    	if(touchOutsideDismiss) {
    		this.setCanceledOnTouchOutside(false);
    	}
    }
    
    
	public interface PromptDialogListener {
		void onDismiss(PromptDialog dialog);
		void onShow(PromptDialog dialog);
		void onConfirm(PromptDialog dialog);
		void onCancel(PromptDialog dialog);
	}

	@Override
	public void show() {
		super.show();
		if(promptListener != null) {
			promptListener.onShow(dialog);
		}
	}

	@Override
	public void dismiss() {
		// This runs after the window is removed, for every dismiss path, including the one behind
		// Back.
		super.dismiss();
		if(promptListener != null) {
			promptListener.onDismiss(dialog);
		}
	}
	
	public void setPromptTitle(int strId) {
		// The int overloads look up the string resource through the stored context and then
		// delegate to the String versions.
		setPromptTitle(context.getResources().getString(strId));
	}
	public void setMessage(int strId) {
		setMessage(context.getResources().getString(strId));
	}
	public void setCancelText(int strId) {
		setCancelText(context.getResources().getString(strId));
	}
	public void setConfirmText(int strId) {
		setConfirmText(context.getResources().getString(strId));
	}

	public void setPromptTitle(String title) {
		titleText.setText(title);
	}
	public void setMessage(String message) {
		messageText.setText(message);
	}
	
	public void setCancelText(String text) {
		cancelText.setText(text);
	}
	
	public void setConfirmText(String text) {
		confirmText.setText(text);
	}
	
	public void setTag(Object object) {
		this.tag = object;
	}
	public Object getTag() {
		return tag;
	}

	public void setPromptListener(PromptDialogListener promptListener) {
		this.promptListener = promptListener;
	}
	
	public Context getDialogContext() {
		return context;
	}

	public void updateProgress(int progress, int totalSize) {
		// The first call reveals the progress row, which hideProgress can hide again.
		if(progressLayout.getVisibility() != View.VISIBLE) {
			progressLayout.setVisibility(View.VISIBLE);
		}
		
		maxProgress = totalSize;
		progressBar.setMax(totalSize);
		progressBar.setProgress(progress);
		
		// Float division avoids truncation: 512 of 2048 gives 25%. A totalSize of 0 gives NaN,
		// which casts to 0%, or infinity, which casts to Integer.MAX_VALUE.
		int percent = (int) ((float)progress/totalSize * 100);
		percentText.setText(percent + "%");
		
		// Both counts pass through FileUtils.formatFileSize and are joined as "done/total".
		String pString = FileUtils.formatFileSize(progress);
		String sSize = FileUtils.formatFileSize(totalSize);
		
		sizeText.setText(pString + "/" + sSize);
	}
	public int getMaxProgress() {
		return maxProgress;
	}
	public void setProgress(int progress) {
		// Before any updateProgress call, maxProgress is 0.
		updateProgress(progress, maxProgress);
	}
	public void hideProgress() {
		progressLayout.setVisibility(View.GONE);
	}


	public void hideCancel() {
		cancelText.setVisibility(View.GONE);
		// The separator is shared between the buttons, so hiding either one removes it.
		lineView.setVisibility(View.GONE);
	}
	public void hideConfirm() {
		confirmText.setVisibility(View.GONE);
		lineView.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// super runs first, so when the dialog is cancelable the listener gets onDismiss before
		// onCancel.
		super.onBackPressed();
		if(promptListener != null) {
			promptListener.onCancel(dialog);
		}
	}
}
