/*
 * Dialog handler that calls App.rateApp on any click; it holds the Index activity but never uses
 * that reference.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.App;
import com.ixsatec.activity.Index;

public class UpdateCancelListener implements DialogInterface.OnClickListener {

	public final Index index;

	public UpdateCancelListener(final Index index) {
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		App.getInstance().rateApp();
	}
}
