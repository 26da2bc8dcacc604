/*
 * Item action handler that, when the Index activity is in mode -5, parses the item's data as a
 * draft id and asks Index to confirm deleting it; an id that cannot be parsed produces an error
 * toast.
 */
package app.valrivel.ui;

import android.view.View;

import app.galdarex.LocalItemAdapter;

import com.ixsatec.App;
import com.ixsatec.activity.Index;

public class PaperSelectListener implements LocalItemAdapter.OnItemActionListener {

    public final Index index;

    public PaperSelectListener(final Index index) {
        this.index = index;
    }

    @Override
    public void onItemAction(View item, int position, String data) {
        try {
            int appId = Integer.parseInt(data);

            if (index.mode == -5) {
                index.confirmDelete(appId);
            }
        } catch (Throwable ignored) {
            App.getInstance().showToast(index, "编号出错！");
        }
    }
}
