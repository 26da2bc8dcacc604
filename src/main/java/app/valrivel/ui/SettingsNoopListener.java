/*
 * Dialog click handler bound to the settings activity; its onClick body is empty, so a click runs
 * no code here.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.activity.Set;

public class SettingsNoopListener implements DialogInterface.OnClickListener {
	public final Set settingsActivity;

	public SettingsNoopListener(Set settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
