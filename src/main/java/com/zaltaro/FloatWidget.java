/*
 * An image view that opens the app list through BeginManager.startShowApp when tapped. init sets
 * the image and shifts the view; y counts upward because translationY grows downward, so init(10,
 * 20, null) gives translationX 10 and translationY -20.
 */
package com.zaltaro;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class FloatWidget extends ImageView {
	public FloatWidget(final Activity activity) {
		super(activity);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new BeginManager(activity, false).startShowApp(activity, true);
			}
		});
	}

	// shows the icon, a framework one when none is given, x right and y up from its place
	public void init(int x, int y, Drawable icon) {
		if (icon == null) {
			setImageResource(android.R.drawable.sym_def_app_icon);
		} else {
			setImageDrawable(icon);
		}
		setTranslationX(x);
		setTranslationY(-y);
	}
}
