/*
 * Drives the update dialog that follows login once the backend reports version "1.1". The first
 * test confirms the update and waits for an intent to leave the app. It checks that the intent
 * opens the saved courier.apk as a package archive whose bytes match the copy served under target.
 * It also checks that the progress bar ends at 100 and the downloadTag preference is back to 0.
 * The second test sets flag 1, checks the dialog then has no close button, and checks that back
 * closes the app.
 */
package com.galvovex.fbncoursierapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.fbncoursierapp.utils.PreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standin.Backend;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
	@Test
	public void confirmedUpdateIsDownloadedOverFtpAndHandedToTheInstaller() throws Exception {
		Phone phone = Session.phone();
		Backend.state().version.version = "1.1";
		Session.login(phone);
		assertTrue(phone.await(p -> p.dialog() != null, 5000));
		assertEquals("1.修复若干问题\n2.优化存件流程", ((TextView) phone.view("tv_updatedialog_tips")).getText().toString());
		// The lookup is itself a check: phone.view throws IllegalArgumentException when the id is
		// not on screen, which the forced-update test relies on.
		phone.view("iv_updatedialog_close");

		phone.click("btn_dialog_updateapp");
		assertTrue(phone.await(p -> !p.outsideIntents.isEmpty(), 10000));
		// Taken from the latest shown dialog, because phone.dialog() is null by the end of the
		// test.
		ProgressBar progress = ShadowDialog.getLatestDialog().findViewById(R.id.pb_dialog_update);

		Intent install = phone.outsideIntents.get(0);
		File apk = new File(Environment.getExternalStorageDirectory(), "courier.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertArrayEquals(Files.readAllBytes(new File("target/standin-ftp/apk/courier.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		assertEquals(100, progress.getProgress());
		assertEquals(0, PreUtils.getInt(RuntimeEnvironment.getApplication(), "downloadTag", -1));
		assertNull(phone.dialog());
	}

	@Test
	public void forcedUpdateHasNoCloseButtonAndBackLeavesTheApp() throws Exception {
		Phone phone = Session.phone();
		Backend.state().version.version = "1.1";
		Backend.state().version.flag = 1;
		Session.login(phone);
		assertTrue(phone.await(p -> p.dialog() != null, 5000));
		try {
			phone.view("iv_updatedialog_close");
			throw new AssertionError("a forced update shows a close button");
		} catch (IllegalArgumentException hidden) {
			// no close button
		}
		phone.back();
		assertNull(phone.top());
	}
}
