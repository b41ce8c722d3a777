/*
 * Supplies the app list's rows from the activity's appInfos and the shared icon map, and turns a
 * tap on a row into a DownloadService request. The constructor registers the adapter as the list's
 * item-click listener, so creating it wires up the taps as well.
 */
package com.zaltaro;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.Map;

final class AppListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	AppListAdapter(AppListActivity screen, Map<String, Drawable> icons, ListView listView) {
		this.screen = screen;
		this.icons = icons;
		listView.setOnItemClickListener(this);
	}

	@Override
	public int getCount() {
		return screen.appInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return screen.appInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// a row: the icon, the title and the status text, tagged with the downUrl
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is built on every call and convertView is ignored. The status tag therefore
		// always belongs to the app at this position.
		JSONObject app = screen.appInfos.get(position);
		LinearLayout row = new LinearLayout(screen);
		ImageView icon = new ImageView(screen);
		// Null until the icon thread stores a drawable, which leaves the image empty.
		// invalidateViews later runs this method again.
		icon.setImageDrawable(icons.get(app.optString("icon")));
		row.addView(icon, 96, 96);
		TextView title = new TextView(screen);
		title.setText(app.optString("title"));
		// Width 0, height -2 (wrap content) and weight 1 give the title all the width left between
		// the fixed 96-pixel icon and the status text.
		row.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
		TextView status = new TextView(screen);
		// progressReceiver uses this tag to find the status view and write the percentage into it.
		status.setTag(app.optString("downUrl"));
		row.addView(status);
		return row;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Type 2 marks a download started from this list; BeginManager's notices use type 4. The
		// row index is passed as the position.
		screen.startService(DownloadService.downloadIntent(screen,
				screen.appInfos.get(position), position, 2));
	}

	private final AppListActivity screen;

	private final Map<String, Drawable> icons;
}
