/*
 * Handler for the Set activity that turns result codes posted from background work into toasts and
 * state changes.
 */
package app.valrivel.ui;

import android.os.Handler;
import android.os.Message;

import com.ixsatec.App;
import com.ixsatec.activity.Set;

public class SetMessageHandler extends Handler {

	public final Set set;

	public SetMessageHandler(final Set set) {
		this.set = set;
	}

	@Override
	public void handleMessage(Message msg) {
		// Codes 7, 8 and 90 end a send by resetting idleState to 0; code 3 shows a toast only
		// while Set.visible is true; code 611 always shows one; unknown codes are ignored.
		switch (msg.what) {
			case 611:
				App.getInstance().showToast(set, "跳转失败！");
				break;

			case 3:
				App.getInstance().showToastIf(set, Set.visible, "获取失败！");
				break;

			case 7:
				set.idleState = 0;

				App.getInstance().showToast(set, "发送成功！");
				break;

			case 8:
				set.idleState = 0;
				App.getInstance().showToast(set, "发送失败！");
				break;

			case 90:
				set.idleState = 0;
				App.getInstance().showToast(set, "发送失败！");
				break;
		}
	}
}
