/*
 * Dialog handler in the Set activity that offers two download routes and records the route taken
 * as an analytics downloadmyt event.
 */
package app.valrivel.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ixsatec.App;
import com.ixsatec.activity.Set;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SetDownloadChoiceListener implements DialogInterface.OnClickListener {

	public final Set set;

	public SetDownloadChoiceListener(final Set set) {
		this.set = set;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		HashMap<String, String> map;

		// Only choice 1 opens the APK address in a browser through an ACTION_VIEW intent; every
		// other value, including button constants, goes to the app market, and both branches build
		// the map before the event is logged.
		if (which == 1) {// 调用浏览器下载
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			// 该连接为纯apk文件的连接，外部访问
			Uri content_url = Uri.parse("http://www.apps.example/tuse.apk");
			intent.setData(content_url);
			set.startActivity(intent);
			map = new HashMap<String, String>();
			map.put("kind", "liulanqi");
		} else {// 从应用市场下载
			App.getInstance().rateOtherApp();
			map = new HashMap<String, String>();
			map.put("kind", "market");
		}

		MobclickAgent.onEvent(set, "downloadmyt", map);
	}
}
