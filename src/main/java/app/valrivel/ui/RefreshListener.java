/*
 * Pull-to-refresh handler for Index that reloads drafts only in modes 29, -5 and -34, then stops
 * the refresh indicator in every mode, including when no reload ran.
 */
package app.valrivel.ui;

import android.support.v4.widget.SwipeRefreshLayout;

import com.ixsatec.activity.Index;

public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

	public final Index index;

	public RefreshListener(final Index index) {
		this.index = index;
	}

	@Override
	public void onRefresh() {
		if (index.mode == 29 || index.mode == -5 || index.mode == -34) {
			index.loadDrafts();
		}

		index.refreshLayout.setRefreshing(false);
	}
}
