package com.gv.utils;

import android.os.Bundle;

/**
 * Answer of an SDK dialog: Yes, No, or closed without an answer (onCancle).
 */
public interface DialogCallback {

	public void Yes(Bundle bundle);

	public void No(Bundle bundle);

	public void onCancle();
}
