/*
 * A dialog click handler that holds the App instance; its onClick body is empty, so a click runs
 * no code here.
 */
package app.misc;

import android.content.DialogInterface;

import com.ixsatec.App;

public class AppDialogCancelListener implements DialogInterface.OnClickListener {
	public final App app;

	public AppDialogCancelListener(App app) {
		this.app = app;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
