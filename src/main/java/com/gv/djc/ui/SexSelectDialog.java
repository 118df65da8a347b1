/*
 * Dialog that lets the user pick 0, 1 or 2 from three radio buttons, starting from the value
 * passed in. Picking a button, or tapping cancel, reports through SexSelectListener and dismisses
 * the dialog.
 */
package com.gv.djc.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gv.app.R;

public class SexSelectDialog extends Dialog {
	private RadioGroup radioGroup;
	private RadioButton secretButton;
	private RadioButton maleButton;
	private RadioButton femaleButton;
	private TextView cancelView;
	private SexSelectListener listener = null;
	private int sex;

	/**
	 * This constructor sets no listener and leaves sex at 0, so the first button is checked and no
	 * choice is reported.
	 */
	public SexSelectDialog(Context context) {
		super(context);
	}
	
	public SexSelectDialog(Context context, int theme, int nowsex, SexSelectListener listener) {
		super(context, theme);
		this.sex = nowsex;
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sexselectdialog);
		radioGroup = (RadioGroup) this.findViewById(R.id.ac_sex_radiogroup);
		cancelView = (TextView) this.findViewById(R.id.ac_sex_cancel);

		secretButton = (RadioButton) this.findViewById(R.id.ac_dialog_sex0_btn);
		maleButton = (RadioButton) this.findViewById(R.id.ac_dialog_sex1_btn);
		femaleButton = (RadioButton) this.findViewById(R.id.ac_dialog_sex2_btn);
		bindListeners();
	}

	/**
	 * Must run after onCreate has looked up the views. The initial check is set before the
	 * listener is attached, so it is not reported as a choice.
	 */
	public void bindListeners() {
		if(sex ==0){
			secretButton.setChecked(true);
		}else if (sex ==1){
			maleButton.setChecked(true);
		}else if (sex ==2){
			femaleButton.setChecked(true);
		}else{
			// Any value outside 0 to 2 checks the third button, the same as 2.
			femaleButton.setChecked(true);
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the second or third button, which here means the
				// first, maps to 0.
				int sex = 0;
				switch (checkedId) {
				case R.id.ac_dialog_sex1_btn:
					sex = 1;
					break;
				case R.id.ac_dialog_sex2_btn:
					sex = 2;
					break;
				}
				if (listener != null) {
					listener.onSelected(sex);
				}
				dismiss();
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCancel();
				}
				dismiss();
			}
		});
	}

	public interface SexSelectListener {
		public void onSelected(int sex);

		public void onCancel();
	}
}
