package com.gallenix.nine.music.player.dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Thin AlertDialog subclass whose protected constructors only pass their arguments to AlertDialog,
 * adding no view or behaviour of its own.
 */
public class DeleteDialog extends AlertDialog {

	protected DeleteDialog(Context context) {
		super(context);
	}

	protected DeleteDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	protected DeleteDialog(Context context, int theme) {
		super(context, theme);
	}

}
