package com.prirero.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.TrHelper;

public class SimpleDialog extends DialogFragment {
	protected TrHelper trHelper = TrHelper.getInstance();

	/**
	 * A no-op handler, so the button only closes the dialog.
	 */
	protected final DialogInterface.OnClickListener emptyListener = (dialog, which) -> {};

	public SimpleDialog() {}

	public String getMessage() {
		return getArguments().getString("message");
	}

	public String getTitle() {
		return getArguments().getString("title");
	}
	/**
	 * Hook for subclasses to replace the buttons; by default there is a single OK that only
	 * closes.
	 */
	protected void onBuilderConstructed(MaterialAlertDialogBuilder builder) {
		builder.setPositiveButton(trHelper.findBundled("general.ok"), emptyListener);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Keeps this instance across configuration changes.
		setRetainInstance(true);
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity())
				.setTitle(getTitle())
				.setMessage(getMessage());

		onBuilderConstructed(builder);
		return builder.create();
	}

	@Override
	public void onDestroyView() {
		// A retained dialog would otherwise be dismissed when its view is torn down on a
		// configuration change; clearing the dismiss message keeps it open.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	/**
	 * Stores title and message as arguments and calls {@code show} on this instance once the app is visible,
	 * so the caller does not need to do that. The tag is made of the dialog prefix name and a hash code.
	 */
	public void showSelf(String title, String message) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		this.setArguments(args);

		AppHelper.INSTANCE.onActivityVisible(new AppHelper.OnAppVisibleCallBack() {
			@Override
			public void onAppVisible(FragmentManager fm) {
				// "this" is the callback object, not the dialog, so the tag ends in the callback's
				// hash, e.g. "simple_dialog_12345"; each call makes a new callback.
				SimpleDialog.this.show(fm, getDialogPrefixName() + "_" + this.hashCode());
			}
		});
	}

	@NonNull
	protected String getDialogPrefixName() {
		return "simple_dialog";
	}
}
