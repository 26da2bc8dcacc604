/*
 * Dialog handler holding the Index activity whose click method is empty, so selecting it starts no
 * further work.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.activity.Index;

public class UpdateConfirmListener implements DialogInterface.OnClickListener {

	public final Index index;

	public UpdateConfirmListener(final Index index) {
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
