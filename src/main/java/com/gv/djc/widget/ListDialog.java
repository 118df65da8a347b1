package com.gv.djc.widget;

import android.content.Context;

/**
 * The single-choice list dialog of SelectDialog under the name the editor uses: no row is
 * preselected, and setTitle shows the title in the dialog's own title view.
 */
public class ListDialog extends SelectDialog {

	public interface ListDialogListener extends SelectDialog.SelectListener {
	}

	public ListDialog(Context context, String[] items, ListDialogListener listener) {
		super(context, -1, items, listener);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		setDialogTitle(title != null ? title.toString() : "");
	}
}
