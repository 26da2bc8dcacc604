/*
 * Dialog handler that, on any click, first sets Set.pendingRate to 1 and then calls App.rateApp.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.App;
import com.ixsatec.activity.Set;

public class SetFlagListener implements DialogInterface.OnClickListener {

	public final Set set;

	public SetFlagListener(final Set set) {
		this.set = set;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		set.pendingRate = 1;

		App.getInstance().rateApp();
	}
}
