package com.gv.djc.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gv.app.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Confirmation for paid content: mode 0 asks whether to buy (the caller keeps what is bought in
 * the extras), mode 1 says the balance is too low and asks whether to recharge. The dialog only
 * reports the user's answer to its listener; it buys nothing itself.
 */
public class RechargeDialog extends Dialog {

	public static final int MODE_BUY = 0;
	public static final int MODE_RECHARGE = 1;

	public interface DialogListener {
		void onShow();

		void onConfirm();

		void onCancel();

		void onDismiss();
	}

	/** What the dialog says: the message and the mode (type). */
	public static class DialogConfig {
		public String message;
		public int type;
	}

	private final DialogListener listener;
	private final Map<String, Object> extras = new HashMap<String, Object>();
	private DialogConfig config = new DialogConfig();
	private TextView titleText;
	private TextView messageText;

	public RechargeDialog(Activity activity, DialogListener listener, boolean modal) {
		super(activity, R.style.Dialog);
		this.listener = listener;
		setContentView(R.layout.prompt_dialog);
		titleText = (TextView) findViewById(R.id.prompt_tile);
		messageText = (TextView) findViewById(R.id.prompt_txt);
		findViewById(R.id.cancel_txt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (RechargeDialog.this.listener != null)
					RechargeDialog.this.listener.onCancel();
				dismiss();
			}
		});
		findViewById(R.id.confirm_txt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first: the listener may show this dialog again in another mode.
				dismiss();
				if (RechargeDialog.this.listener != null)
					RechargeDialog.this.listener.onConfirm();
			}
		});
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (RechargeDialog.this.listener != null)
					RechargeDialog.this.listener.onDismiss();
			}
		});
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		params.dimAmount = 0.6f;
		getWindow().setAttributes(params);
		if (modal)
			setCanceledOnTouchOutside(false);
	}

	public void setConfig(DialogConfig config) {
		this.config = config != null ? config : new DialogConfig();
		titleText.setText(this.config.type == MODE_RECHARGE ? R.string.widget_recharge_title
				: R.string.widget_buy_title);
		messageText.setText(this.config.message);
	}

	/** The current mode: the type of the last config. */
	public int getMode() {
		return config.type;
	}

	public void putExtra(String key, Object value) {
		extras.put(key, value);
	}

	public Object getExtra(String key) {
		return extras.get(key);
	}

	@Override
	public void show() {
		super.show();
		if (listener != null)
			listener.onShow();
	}
}
