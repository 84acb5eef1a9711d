/*
 * Checks the settings screen's auto-update switch, its update check against the server's version
 * parameter, and cache clearing. The update test bumps the server's version in place and always
 * puts it back. It then expects a dialog with the release notes, a download and an install intent
 * with the file size the server serves. The cache test clears the push-bind flag so that only a
 * new bind after the clear can satisfy its wait.
 */
package cn.ralledor.phone.coach.help.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import cn.ralledor.jxphone.R;
import cn.ralledor.phone.MyApplication;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.host.StandInRunner;
import standin.server.StandInServer;

@RunWith(StandInRunner.class)
public class StyleConfigTest {

	/** The auto-update switch stores its state under "onOroff". */
	@Test
	public void switchStoresAutoUpdate() {
		StyleConfigActivity a = Robolectric.setupActivity(StyleConfigActivity.class);
		// The default of true means a missing key also counts as on; only the click below stores
		// false.
		assertTrue(MyApplication.initDbHelper().getBoolean("onOroff", true));
		a.findViewById(R.id.btn_autoUpdate).performClick();
		assertFalse(MyApplication.initDbHelper().getBoolean("onOroff", true));
	}

	/** Same version on the server: the row says so. A newer one: the dialog downloads and installs it. */
	@Test
	public void checkUpdateDownloadsAndInstallsNewVersion() throws Exception {
		final StyleConfigActivity a = Robolectric.setupActivity(StyleConfigActivity.class);
		final TextView row = (TextView) a.findViewById(R.id.tv_checkupdate);
		row.performClick();
		// The server's version matches the app's 1.0, so the row reports that it is up to date
		// instead of offering a dialog.
		Await.until(() -> row.getText().toString().equals("已经是最新版本 v1.0"));

		// The description object of phone parameter 101 is edited in place, so the served version
		// changes at once; the finally block restores it even if a wait fails.
		JsonObject v = StandInServer.get().find("phoneparams", "code", "101").getAsJsonObject("description");
		v.addProperty("version", "1.1");
		try {
			row.performClick();
			// Waits for the update dialog's own head view, not just any dialog, before reading its
			// notes.
			Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_head) != null);
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals("1.修复已知问题\n2.优化购票流程", ((TextView) d.findViewById(R.id.tv_tip)).getText().toString());
			d.findViewById(R.id.btn_right).performClick();
			Await.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		} finally {
			v.addProperty("version", "1.0");
		}
		Intent install = shadowOf(a).getNextStartedActivity();
		// This MIME type marks the intent as an APK install.
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), a.getString(R.string.app_name) + ".apk");
		// 204800 bytes (200 KiB) is the size of the downloaded file on external storage.
		assertEquals(204800, apk.length());
	}

	/** Clearing the cache confirms, starts the modules again (the push service binds) and says so. */
	@Test
	public void clearCacheRestartsModules() throws Exception {
		StyleConfigActivity a = Robolectric.setupActivity(StyleConfigActivity.class);
		// Cleared so the wait below only passes once clearing the cache binds the push service
		// again.
		MyApplication.initDbHelper().putBoolean("onBind", false); // bound at the start already
		a.findViewById(R.id.tv_wipecache).performClick();
		// Clicking this button of the confirmation dialog carries the clear-out on, as the wait
		// below shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		Await.until(() -> MyApplication.initDbHelper().getBoolean("onBind", false));
		assertEquals("清除缓存成功！", ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getText().toString());
	}
}
