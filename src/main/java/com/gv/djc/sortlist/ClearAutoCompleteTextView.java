package com.gv.djc.sortlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

/**
 * A search box: an AutoCompleteTextView with a clear icon at its right end while it has focus and
 * text, and a search key. A tap on the icon asks the clear listener first and clears the text
 * unless it returns true; the search key (or enter) hands the text to the search listener.
 */
public class ClearAutoCompleteTextView extends AutoCompleteTextView {

	private Drawable clearDrawable;
	private SearchViewCallbacks.OnClickClearListener clearListener;
	private SearchViewCallbacks.OnClickSearchListener searchListener;
	private OnEditorActionListener editorActionListener;
	private OnFocusChangeListener focusChangeListener;

	public ClearAutoCompleteTextView(Context context) {
		super(context);
		init();
	}

	public ClearAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		int size = (int) (getTextSize() * 1.2f);
		clearDrawable.setBounds(0, 0, size, size);
		setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		updateClearIcon();
		super.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(android.view.View v, boolean hasFocus) {
				updateClearIcon();
				if (focusChangeListener != null)
					focusChangeListener.onFocusChange(v, hasFocus);
			}
		});
		super.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (editorActionListener != null && editorActionListener.onEditorAction(v, actionId, event))
					return true;
				boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN;
				if ((actionId == EditorInfo.IME_ACTION_SEARCH || enter) && searchListener != null) {
					return searchListener.onClickSearch(getText().toString());
				}
				return false;
			}
		});
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateClearIcon();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void updateClearIcon() {
		if (clearDrawable == null)
			return;
		boolean visible = hasFocus() && getText() != null && getText().length() > 0;
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
	}

	public void setOnClickClearListener(SearchViewCallbacks.OnClickClearListener listener) {
		this.clearListener = listener;
	}

	public void setOnClickSearchListener(SearchViewCallbacks.OnClickSearchListener listener) {
		this.searchListener = listener;
	}

	@Override
	public void setOnEditorActionListener(OnEditorActionListener l) {
		this.editorActionListener = l; // still asked first, before the search listener
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		this.focusChangeListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int iconLeft = getWidth() - getTotalPaddingRight();
			if (event.getX() >= iconLeft && event.getX() <= getWidth() - getPaddingRight()) {
				boolean handled = clearListener != null && clearListener.onClickClear();
				if (!handled)
					setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
