/*
 * Dialog handler in the Set activity that, on any click, calls App.rateApp and then logs an
 * analytics downapk event with kind market, whichever button fired it.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.App;
import com.ixsatec.activity.Set;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SetMarketDownloadListener implements DialogInterface.OnClickListener {

	public final Set set;

	public SetMarketDownloadListener(final Set set) {
		this.set = set;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		App.getInstance().rateApp();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("kind", "market");
		MobclickAgent.onEvent(set, "downapk", map);
	}
}
