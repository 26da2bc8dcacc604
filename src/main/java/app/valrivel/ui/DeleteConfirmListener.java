/*
 * Dialog click handler that, when the first choice (which 0) is picked, recursively deletes the
 * folder for draft valrivelId under the app files root and shows a toast on Index; other which
 * values do nothing.
 */
package app.valrivel.ui;

import android.content.DialogInterface;

import com.ixsatec.App;
import com.ixsatec.activity.Index;

import java.io.File;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {

	public final Index index;
	public final int valrivelId;

	public DeleteConfirmListener(final Index index, final int valrivelId) {
		this.index = index;
		this.valrivelId = valrivelId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			App.getInstance().deleteRecursive(new File(Index.getFilesRoot() + "//valrivel/" + valrivelId + "/"));

			App.getInstance().showToast(index, "删除成功");
		}
	}
}
