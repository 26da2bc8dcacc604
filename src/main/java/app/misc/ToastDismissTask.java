/*
 * A timer task that cancels the stored toast and then its timer when run; each is skipped if null,
 * and any Throwable from either call is swallowed.
 */
package app.misc;

import android.widget.Toast;

import com.ixsatec.App;

import java.util.Timer;
import java.util.TimerTask;

public class ToastDismissTask extends TimerTask {
	public final App app;
	public final Toast toast;
	public final Timer timer;

	public ToastDismissTask(App app, Toast toast, Timer timer) {
		this.app = app;
		this.toast = toast;
		this.timer = timer;
	}

	@Override
	public void run() {
		try {
			if (toast != null) {
				toast.cancel();
			}
			if (timer != null) {
				timer.cancel();
			}
		} catch (Throwable t) {
		}
	}
}
