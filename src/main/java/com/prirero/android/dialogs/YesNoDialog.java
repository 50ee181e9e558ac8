/*
 * Extends the one-button simple dialog with a cancel button and caller-supplied callbacks for both
 * buttons.
 */
package com.prirero.android.dialogs;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class YesNoDialog extends SimpleDialog {

	/**
	 * Both callbacks start as the inherited no-op listener, so a button left unset only closes the
	 * dialog.
	 */
	private DialogInterface.OnClickListener onYesListener =  emptyListener;
	private DialogInterface.OnClickListener onNoListener = emptyListener;

	public YesNoDialog() {}

	@Override
	protected void onBuilderConstructed(MaterialAlertDialogBuilder builder) {
		builder.setPositiveButton(trHelper.findBundled("general.ok"), onYesListener);
		builder.setNegativeButton(trHelper.findBundled("general.cancel"), onNoListener);
	}

	public void showSelf(String title, String message, final DialogInterface.OnClickListener onYesListener) {
		showSelf(title, message, onYesListener, null);
	}

	/**
	 * The listeners are stored before super.showSelf because the dialog is built later, once the
	 * app is visible, and onBuilderConstructed reads these fields at that point; a null argument
	 * keeps whichever listener is already set.
	 */
	public void showSelf(String title, String message, final DialogInterface.OnClickListener onYesListener, final DialogInterface.OnClickListener onNoListener) {
		if (onYesListener != null) {
			this.onYesListener = onYesListener;
		}
		if (onNoListener != null) {
			this.onNoListener = onNoListener;
		}
		super.showSelf(title, message);
	}

	@Override
	@NonNull
	protected String getDialogPrefixName() {
		return "yes_no_dialog";
	}

}
