/*
 * Loads a JSON list of apps from the ad server on a background thread, shows a spinner while it
 * waits, and then lists the apps. A tap on the error image starts the load again. The appInfos
 * list and the icons map are shared by three parties: the loading thread, the icon thread and
 * AppListAdapter. ListHandler receives 0 or 1 from load. A broadcast receiver, registered in
 * onCreate and removed in onDestroy, writes download percentages into the row whose status view
 * carries the download URL as its tag.
 */
package com.zaltaro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppListActivity extends Activity {
	/**
	 * Filled by load's worker thread and read by AppListAdapter by position, so a row index here
	 * is also the position passed on to a download.
	 */
	final List<JSONObject> appInfos = new ArrayList<JSONObject>();
	// the apps' icons by their URL
	final Map<String, Drawable> icons = new HashMap<String, Drawable>();
	final FileUtils fileUtils = new FileUtils();
	ListView listView;
	AppListAdapter adapter;
	LinearLayout loadingView;
	ProgressBar loadingBar;
	TextView messageText;
	ImageView errorView;
	private ListHandler handler;

	// loads the icons off the main thread, then shows them
	final Runnable iconLoader = new Runnable() {
		@Override
		public void run() {
			new Thread() {
				@Override
				public void run() {
					for (JSONObject app : appInfos) {
						String icon = app.optString("icon");
						try {
							// The catch sits inside the loop, so one bad icon does not stop the
							// others. A missing "icon" gives an empty string, which new URL
							// rejects with a MalformedURLException, an IOException. That app is
							// left without a map entry and its row shows no image.
							icons.put(icon, Drawable.createFromStream(new URL(icon).openStream(), icon));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Redraws the visible rows so that getView reads the icons that have
							// just been stored.
							listView.invalidateViews();
						}
					});
				}
			}.start();
		}
	};

	// shows a download's percentage in its row
	private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// findViewWithTag compares tags with equals against the downUrl set in
			// AppListAdapter.getView. A row that is scrolled out of view is not found, and its
			// update is dropped.
			TextView status = (TextView) listView.findViewWithTag(intent
					.getStringExtra("downUrlTag"));
			if (status != null) {
				// An intent without a percentage extra shows "0%".
				status.setText(intent.getIntExtra("percentage", 0) + "%");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		listView = new ListView(this);
		root.addView(listView);
		loadingView = new LinearLayout(this);
		loadingView.setOrientation(LinearLayout.VERTICAL);
		loadingView.setGravity(Gravity.CENTER);
		loadingBar = new ProgressBar(this);
		loadingView.addView(loadingBar);
		messageText = new TextView(this);
		loadingView.addView(messageText);
		errorView = new ImageView(this);
		errorView.setImageResource(android.R.drawable.ic_popup_sync);
		// Hidden until a load fails; clicking it calls load again.
		errorView.setVisibility(View.GONE);
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		loadingView.addView(errorView);
		root.addView(loadingView);
		setContentView(root);
		// Must exist before load runs, because the worker thread sends its result to this handler.
		handler = new ListHandler(this);
		// Registered before load, so progress for rows that appear later is not missed. The action
		// must match the one sent by the download side.
		registerReceiver(progressReceiver, new IntentFilter("kgikndkdjedec.cbbahghb.cbdedbcb"));
		load();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(progressReceiver);
		super.onDestroy();
	}

	// asks the server for the list; the handler gets 0 when it came, else 1
	private void load() {
		// Every call, a retry included, goes back to the loading state: error image hidden,
		// spinner shown.
		errorView.setVisibility(View.GONE);
		loadingBar.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				try {
					// Any failure ends in the catch and sends 1. That includes a null text from
					// geturldecode when the request fails, bad JSON, or a missing "list" key. The
					// URL has the form base + "/json/list.jsp?id=86&packageName=<package>" when
					// appId is 86.
					JSONArray list = new JSONObject(fileUtils.geturldecode(
							ResourceUtil.getBaseUrl(AppListActivity.this) + "/json/list.jsp?id="
									+ BeginManager.appId
									+ fileUtils.getSignature(AppListActivity.this), "UTF-8"))
							.getJSONArray("list");
					// Cleared before filling, so a successful retry replaces the list instead of
					// adding to it.
					appInfos.clear();
					for (int i = 0; i < list.length(); i++) {
						appInfos.add(list.getJSONObject(i));
					}
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}
}
