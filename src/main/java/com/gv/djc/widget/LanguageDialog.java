package com.gv.djc.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.gv.app.R;

/**
 * Lets the user pick the app language: 1 Chinese, 2 English. The choice goes to the listener,
 * which applies it and dismisses the dialog.
 */
public class LanguageDialog extends Dialog {

	public static final int LANGUAGE_CHINESE = 1;
	public static final int LANGUAGE_ENGLISH = 2;

	public interface OnLanguageSelectedListener {
		void onLanguageSelected(int language);
	}

	private OnLanguageSelectedListener listener;

	public LanguageDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setOnLanguageSelectedListener(OnLanguageSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switch_language_dialog);
		View second = findViewById(R.id.dialog_second);
		if (second != null)
			second.setVisibility(View.GONE);
		findViewById(R.id.tv_chinese).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(LANGUAGE_CHINESE);
			}
		});
		findViewById(R.id.tv_english).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(LANGUAGE_ENGLISH);
			}
		});
	}

	private void select(int language) {
		if (listener != null)
			listener.onLanguageSelected(language);
	}
}
