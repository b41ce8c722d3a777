/*
 * Tests Tool's static entry points against the stub server: showing the button from the begin
 * answer, posting the daily notice, the floating widget, opening the list, the build.prop check
 * and the message box. Each test gets a fresh activity stored in Tool.activity, and the static
 * isOnOff is reset because static state carries over between tests. added() reads the last child
 * of the content frame, which is what Tool adds.
 */
package com.application.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.zaltaro.AdServerTest;
import com.zaltaro.AppListActivity;
import com.zaltaro.BeginManager;
import com.zaltaro.FloatWidget;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

public class ToolTest extends AdServerTest {
	private Activity activity;

	@Before
	public void showActivity() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Tool.activity = activity;
		// Without this reset, a value left by an earlier test would change what isShowTools adds.
		BeginManager.isOnOff = false;
	}

	// the view that Tool added last to the activity's content
	private View added() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Null when nothing has been added, which the tests use to check that nothing was shown.
		return content.getChildCount() == 0 ? null : content.getChildAt(content.getChildCount() - 1);
	}

	private void assertOpensTheList(View view, int gravity) {
		assertEquals(gravity, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
		view.performClick();
		assertListOpened();
	}

	private void assertListOpened() {
		assertEquals(AppListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void toolsShowsItsButtonWhenTheAnswerSaysSoAndDismissDropsTheManager() throws Exception {
		Tool.Tools(activity);
		// The Button only appears after the begin answer arrives, so this waits for the worker
		// thread.
		waitFor(() -> added() instanceof Button);
		// The request must carry id=86, the app id Tool passes to BeginManager.
		assertTrue(hit("/json/begin.jsp?id=86&"));
		assertOpensTheList(added(), 83);

		BeginManager first = Tool.begin;
		Tool.dismiss();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Overrides the stub file: onoff 0 makes isOnOff false, and button 0 asks for no button.
		answers.put("/json/begin.jsp", "{\"onoff\":0,\"button\":0}");
		Tool.Tools(activity);
		// Tools must build a new BeginManager after dismiss instead of reusing the old one.
		assertNotSame(first, Tool.begin);
		waitFor(() -> !BeginManager.isOnOff);
		// The sleep gives the worker thread time to post its runnable, and the idle runs it. Only
		// then can the test show that no button was added.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(added());
	}

	@Test
	public void sendMessagePostsTheNoticeOnceADay() throws Exception {
		NotificationManager manager = (NotificationManager) activity.getSystemService("notification");
		Tool.sendMessage(activity);
		// The notification id, 7, is the id of the notice in the answer.
		waitFor(() -> shadowOf(manager).getNotification(7) != null);
		Tool.sendMessage(activity);
		Thread.sleep(200);
		// The second call on the same day must not reach the server, so there is exactly one hit.
		assertEquals(1, hits.size());

		// Tapping the notice starts the download service with type 4 and the notice's download
		// URL.
		shadowOf(manager).getNotification(7).contentIntent.send();
		Intent download = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(4, download.getIntExtra("type", 0));
		assertEquals("http://127.0.0.1:8080/apk/7.apk", download.getStringExtra("downUrl"));
	}

	@Test
	public void isShowToolsShowsItsButtonOnlyWhileOn() {
		// While isOnOff is false, nothing is added.
		Tool.isShowTools(activity);
		assertNull(added());
		BeginManager.isOnOff = true;
		Tool.isShowTools(activity);
		assertOpensTheList(added(), 85);
	}

	@Test
	public void startADBAndTheWidgetOpenTheList() {
		// Opens the list from the stored Tool.activity.
		Tool.startADB();
		assertListOpened();
		Tool.ShowWidgetLayout(activity);
		assertTrue(added() instanceof FloatWidget);
		assertOpensTheList(added(), 83);
	}

	@Test
	public void checkV5AsksOnMiuiV5UntilNeverAgain() throws Exception {
		// Without this file, checkV5 shows no dialog. The test then writes a build.prop on the
		// host that reports V5.
		File prop = new File("/system/build.prop");
		Tool.checkV5(activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		prop.getParentFile().mkdirs();
		Files.write(prop.toPath(), "ro.build.id=1\nro.miui.ui.version.name=V5\n".getBytes());
		try {
			assertEquals("V5", Tool.GetBuildProproperties("ro.miui.ui.version.name="));
			// A key that is absent gives null; a present key gives the text after its prefix.
			assertNull(Tool.GetBuildProproperties("ro.absent="));
			Tool.checkV5(activity);
			// After the neutral button is clicked, a later checkV5 call must show no dialog.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ShadowAlertDialog.reset();
			Tool.checkV5(activity);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			prop.delete();
			// Removes the directory as well; this succeeds only if nothing else is left in it.
			prop.getParentFile().delete();
		}
	}

	@Test
	public void showBoxShowsItsMessage() {
		Tool.ShowBox("title", "message");
		assertEquals("message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
