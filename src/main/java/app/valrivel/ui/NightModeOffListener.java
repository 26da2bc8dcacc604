/*
 * Dialog handler that sets the global dimScreen flag to false, shows a confirmation alert gated by
 * Set.visible, logs a night event with type 关闭, then reapplies screen brightness and refreshes the
 * settings label.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.App;
import com.ixsatec.activity.Set;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class NightModeOffListener implements DialogInterface.OnClickListener {
	public final Set settingsActivity;

	public NightModeOffListener(Set settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 护目模式关闭
		App.dimScreen = false;
		App.getInstance().showTitledAlertIf(settingsActivity, Set.visible,
				"设置成功", "夜间模式关闭");
		// 统计事件
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "关闭");
		MobclickAgent.onEvent(settingsActivity, "night", map);
		// The flag is changed before the alert and brightness calls, so any of them that reads
		// App.dimScreen already sees false.
		App.getInstance().setScreenBrightness(settingsActivity);
		settingsActivity.refreshRateLabel();
	}
}
