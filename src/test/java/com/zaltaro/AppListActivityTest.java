package com.zaltaro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Drives AppListActivity against the stub list. The first test expects three rows, with "Block
 * Drop" in the second and its icon loaded. A tap on that row must start DownloadService with the
 * app's URL, type 2 and position 1, and a progress broadcast tagged with that URL must write "40%"
 * into the row's status text. The second test starts with the server down, expects the error image
 * and its message, then restarts the server and taps the image to reload.
 */
public class AppListActivityTest extends AdServerTest {
	@Test
	public void showsTheAppsDownloadsATappedOneAndShowsItsProgress() throws Exception {
		AppListActivity screen = Robolectric.buildActivity(AppListActivity.class).setup().get();
		// Waits for an icon too, because icons load on their own thread after the list arrives.
		waitFor(() -> screen.listView.getChildCount() == 3
				&& ((ImageView) ((LinearLayout) screen.listView.getChildAt(1)).getChildAt(0)).getDrawable() != null);
		LinearLayout row = (LinearLayout) screen.listView.getChildAt(1);
		assertEquals("Block Drop", ((TextView) row.getChildAt(1)).getText().toString());

		screen.listView.performItemClick(row, 1, 1);
		Intent download = shadowOf(screen).getNextStartedService();
		assertEquals("http://127.0.0.1:8080/apk/8.apk", download.getStringExtra("downUrl"));
		assertEquals(2, download.getIntExtra("type", 0));
		assertEquals(1, download.getIntExtra("position", 0));

		// Uses the same action that onCreate registers the receiver for, and the row's downUrl as
		// the tag.
		screen.sendBroadcast(new Intent("kgikndkdjedec.cbbahghb.cbdedbcb")
				.putExtra("downUrlTag", "http://127.0.0.1:8080/apk/8.apk").putExtra("percentage", 40));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("40%", ((TextView) row.getChildAt(2)).getText().toString());
	}

	@Test
	public void showsTheErrorWithoutTheServerAndLoadsAgainOnATap() throws Exception {
		// Stopping the server before the activity starts makes the first load fail.
		stopServer();
		AppListActivity screen = Robolectric.buildActivity(AppListActivity.class).setup().get();
		waitFor(() -> screen.errorView.getVisibility() == View.VISIBLE);
		assertEquals("E58AA0E8BDBDE5A4B1E8B4A5EFBC8CE8AFB7E782B9E587BBE9878DE696B0E58AA0E8BDBDE38082",
				screen.messageText.getText().toString());
		startServer();
		screen.errorView.performClick();
		// A hidden loading view and three icons show that the second load went through and the
		// icon thread ran.
		waitFor(() -> screen.loadingView.getVisibility() == View.GONE && screen.icons.size() == 3);
	}
}
