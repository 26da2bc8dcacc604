/*
 * OK button handler for the work info dialog; it keeps the menu handler, but its onClick runs no
 * code.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

public class InfoOkListener implements DialogInterface.OnClickListener {
	public final WorkMenuListener handler;

	public InfoOkListener(WorkMenuListener handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
