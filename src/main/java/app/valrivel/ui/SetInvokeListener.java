/*
 * Dialog handler that, on any click, asks the Set activity to show its download dialog, so one
 * dialog leads into the next.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.activity.Set;

public class SetInvokeListener implements DialogInterface.OnClickListener {

	public final Set set;

	public SetInvokeListener(final Set set) {
		this.set = set;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		set.showDownloadDialog();
	}
}
