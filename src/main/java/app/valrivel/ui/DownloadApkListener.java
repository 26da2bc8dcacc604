/*
 * Dialog click handler on the settings screen that sends a VIEW intent for a fixed APK download
 * address through the settings activity, then records a download analytics event tagged with the
 * kind value. The intent names no component, so Android picks the app that handles it. The
 * analytics call runs only after startActivity returns.
 */
package app.valrivel.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ixsatec.activity.Set;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class DownloadApkListener implements DialogInterface.OnClickListener {
	public final Set settingsActivity;

	public DownloadApkListener(Set settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent it = new Intent();
		// Any activity that handles VIEW for this https link opens the APK download.
		it.setAction("android.intent.action.VIEW");
		it.setData(Uri.parse("https://www.sketch-download.example/sketch.apk"));
		settingsActivity.startActivity(it);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("kind", "liulanqi");
		MobclickAgent.onEvent(settingsActivity, "downapk", map);
	}
}
