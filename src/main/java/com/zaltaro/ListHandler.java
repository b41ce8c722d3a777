/*
 * Runs on the main thread to apply the outcome of the app-list load to AppListActivity. Message 0
 * means the data is ready and message 1 means the load failed.
 */
package com.zaltaro;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ListHandler extends Handler {
	ListHandler(AppListActivity screen) {
		this.screen = screen;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.what == 0) {
			// With an empty list no adapter is set. The icon loader is still posted after 50 ms
			// and the loading view is hidden either way.
			if (screen.appInfos.size() != 0) {
				screen.adapter = new AppListAdapter(screen, screen.icons,
						screen.listView);
				screen.listView.setAdapter(screen.adapter);
			}
			new Handler().postDelayed(screen.iconLoader, 50L);
			screen.loadingView.setVisibility(View.GONE);
		} else if (message.what == 1) {
			// On failure the error view is shown and only the progress bar is hidden.
			screen.messageText
					.setText(screen.fileUtils
							.getString("E58AA0E8BDBDE5A4B1E8B4A5EFBC8CE8AFB7E782B9E587BBE9878DE696B0E58AA0E8BDBDE38082"));
			screen.loadingBar.setVisibility(View.GONE);
			screen.errorView.setVisibility(View.VISIBLE);
		}
	}

	final AppListActivity screen;
}
