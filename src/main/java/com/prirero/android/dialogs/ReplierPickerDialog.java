/*
 * Shows a titled list dialog built from a caller-supplied ModelAdapter and reports the tapped row
 * to a listener. The listener and adapter live only in fields, so both setters must run on this
 * instance before onCreateDialog, which throws if either is still null. The title comes from the
 * fragment arguments under TITLE_ARG, so arguments must be set before the dialog is built.
 */
package com.prirero.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.prirero.android.adapters.listviews.ModelAdapter;
import com.prirero.android.ui.inflaters.rowinfo.BaseRowInfo;

public class ReplierPickerDialog extends DialogFragment {

	public static final String TITLE_ARG = "title";
	private ModelAdapter modelAdapter;
	private ReplierPickerDialogListener replierPickerDialogListener;

	public ReplierPickerDialog() { }

	public void setListener(ReplierPickerDialogListener replierPickerDialogListener) {
		this.replierPickerDialogListener = replierPickerDialogListener;
	}

	public void setModelAdapter(ModelAdapter modelAdapter) {
		this.modelAdapter = modelAdapter;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString(TITLE_ARG);

		if(replierPickerDialogListener == null){
			throw new RuntimeException("ReplierPickerDialogListener is NULL!");
		}

		if(modelAdapter == null){
			throw new RuntimeException("ModelAdapter is NULL!");
		}

		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row's position, so tapping the third row gives getItem(2);
				// each adapter item must be a BaseRowInfo or the cast throws.
				BaseRowInfo thisModel = (BaseRowInfo)modelAdapter.getItem(which);
				replierPickerDialogListener.onItemSelected(thisModel);
			}
		};

		return new MaterialAlertDialogBuilder(getActivity())
				.setTitle(title)
				.setAdapter(modelAdapter, ocl)
				.create();
	}

	public interface ReplierPickerDialogListener
	{
		void onItemSelected(BaseRowInfo model);
	}
}
