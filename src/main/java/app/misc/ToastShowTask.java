/*
 * A timer task that calls show on the stored toast whenever it runs; the toast is not null-checked
 * and must be set.
 */
package app.misc;

import android.widget.Toast;

import com.ixsatec.App;

import java.util.TimerTask;

public class ToastShowTask extends TimerTask {
	public final App app;
	public final Toast toast;

	public ToastShowTask(App app, Toast toast) {
		this.app = app;
		this.toast = toast;
	}

	@Override
	public void run() {
		toast.show();
	}
}
