/*
 * Plus/minus counter made of two buttons and an editable number field inflated from a layout,
 * holding a value from 1 to a maximum (default 5, starting at 1). Each click reads the field,
 * clamps it, steps it by one when that stays in range, writes curNumber back to the field and
 * tells the listener the old and new values. The child views are created in onFinishInflate, which
 * runs when the view is inflated from XML.
 */
package com.gv.djc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gv.app.R;

public class NumberAdjuster extends LinearLayout {
	
	private Button addButton;
	private Button reduceButton;
	private EditText numberEdit;
	
	private int maxNumber = 5;
	private int curNumber = 1;
	public NumberAdjuster(Context context) {
		super(context);
	}
	
	public void setMaxAdjuster(int maxNumber) {
		// Values of 0 or less are ignored. Lowering the maximum does not clamp an existing
		// curNumber or the field text.
		if(maxNumber > 0) {
			this.maxNumber = maxNumber;
		}
	}
	public void setCurAdjuster(int curNumber) {
		// Out-of-range values are ignored. The field is not updated here; only initViews copies
		// curNumber into it.
		if(curNumber > 0 && curNumber <= maxNumber) {
			this.curNumber = curNumber;
		}
	}
	/**
	 * interface used for listen the changes of this number adjuster
	 */
	public interface OnNumberChangedListener {
		public void onNumberChanged(int oldNumber, int newNumber);
	}
	private OnNumberChangedListener numberChangedListener = null;
	
	public void setNumberChangedListener(OnNumberChangedListener listener) {
		numberChangedListener = listener;
	}
	
	public NumberAdjuster(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(R.layout.numberadjuster, this);
		initViews();
		setButtonListeners();
	}

	private int readFieldNumber() {
		try {
			int n = Integer.parseInt(numberEdit.getText().toString().trim());
			// With maxNumber 5, the text " 9 " gives 5 and "0" gives 1. Text such as "abc" or ""
			// falls back to curNumber.
			return Math.max(1, Math.min(n, maxNumber));
		} catch (NumberFormatException e) {
			return curNumber;
		}
	}

	protected void initViews(){
		
		reduceButton = (Button)findViewById(R.id.btnreducenum);
		addButton = (Button)findViewById(R.id.btnaddnum);
		numberEdit = (EditText)findViewById(R.id.edittxtnum);
		numberEdit.setText(""+curNumber);
		
	}
	
	public void setButtonListeners(){
		
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The field text, not curNumber, is read as the current value. Empty or non-numeric
				// text falls back to curNumber, and the value is kept within 1..maxNumber.
				int curNumInt =  readFieldNumber();
				// When the clamped value is already maxNumber, curNumber stays as it is, no
				// callback fires, and the field is rewritten with curNumber.
				if(curNumInt < maxNumber){
					curNumber = curNumInt + 1;
					if(numberChangedListener != null) {
						numberChangedListener.onNumberChanged(curNumInt, curNumber);
					}
				}
				Log.d("curNum", ""+curNumber);
				numberEdit.setText(Integer.toString(curNumber));
				
			}
		});
		
		reduceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 
				int curNumInt =  readFieldNumber();
				// 1 is the floor. At 1, curNumber is left unchanged and no callback fires.
				if(curNumInt > 1){
					curNumber = curNumInt - 1;
					if(numberChangedListener != null) {
						numberChangedListener.onNumberChanged(curNumInt, curNumber);
					}
				}
				Log.d("curNum", ""+curNumber);
				numberEdit.setText(Integer.toString(curNumber));
				
			}
		});
		
	}

}
