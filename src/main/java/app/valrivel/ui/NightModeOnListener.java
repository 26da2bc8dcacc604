/*
 * Dialog handler that sets the global dimScreen flag to true, shows a confirmation alert gated by
 * Set.visible, logs a night event with type 开启, then reapplies screen brightness and refreshes the
 * settings label.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.App;
import com.ixsatec.activity.Set;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class NightModeOnListener implements DialogInterface.OnClickListener {
	public final Set settingsActivity;

	public NightModeOnListener(Set settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 护目模式开启
		App.dimScreen = true;
		App.getInstance().showTitledAlertIf(settingsActivity, Set.visible,
				"设置成功", "夜间模式开启");
		// 统计事件
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "开启");
		MobclickAgent.onEvent(settingsActivity, "night", map);
		// The flag is changed first, so the brightness call and the label refresh run after
		// App.dimScreen is already true.
		App.getInstance().setScreenBrightness(settingsActivity);
		settingsActivity.refreshRateLabel();
	}
}
