/*
 * Checks how Home and launch react to the signed-in courier's account state. Session.signedIn
 * takes a phone and a number of days since login, and returns the courier record, which the tests
 * edit or remove before relaunching. The same phone is reused within a test, so each step starts
 * from the app left by the last. The shared loggedOut helper confirms the toast, a LoginActivity
 * with jumpTag 0, and the cleared expPhone preference.
 */
package com.galvovex.fbncoursierapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.galvovex.fbncoursierapp.view.activity.ExpresserRegisterActivity;
import com.galvovex.fbncoursierapp.view.activity.HomeActivity;
import com.galvovex.fbncoursierapp.view.activity.LoginActivity;
import com.galvovex.fbncoursierapp.view.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.Backend;
import standin.Phone;

/** Home for couriers who are not approved, and the forced logouts. */
@RunWith(RobolectricTestRunner.class)
public class HomeAccountStateTest {
	@Test
	public void featureButtonsAnswerByAccountState() throws Exception {
		Phone phone = Session.phone();
		Session.signedIn("13800000004", 0);
		Session.home(phone);
		for (String button : new String[] {"rb_home_recharge", "rb_home_baogui", "rb_home_consume", "rb_home_recode",
				"tv_home_scan"}) {
			phone.click(button);
			assertTrue(button, Session.toasted(phone, "正在审核,请耐心等待"));
			assertTrue(phone.top() instanceof HomeActivity);
		}

		// Refused and unregistered couriers are sent to registration with jumpTag 1, unlike the 0
		// used after binding a phone.
		String[][] register = {{"13800000003", "审核拒绝,请重新认证"}, {"13800000005", "尚未注册,请先前往注册"}};
		for (String[] c : register) {
			Session.signedIn(c[0], 0);
			Session.home(phone);
			phone.click("rb_home_recharge");
			assertTrue(c[0], Session.toasted(phone, c[1]));
			assertTrue(phone.await(p -> p.top() instanceof ExpresserRegisterActivity, 5000));
			assertEquals(1, phone.top().getIntent().getIntExtra("jumpTag", -1));
		}
	}

	@Test
	public void forbiddenCourierGetsTheHotlineDialogAndBackLeaves() throws Exception {
		Phone phone = Session.phone();
		Session.signedIn("13800000006", 0);
		phone.launch();
		assertTrue(phone.await(p -> p.top() instanceof HomeActivity && p.dialog() != null, 8000));
		assertEquals("400-000-0000", ((TextView) phone.view("tv_dialog_hf_phone")).getText().toString());
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
		// Counts the intents already sent, so the permission request and the call are found by
		// position.
		int sent = phone.outsideIntents.size();
		phone.click("tv_dialog_hf_phone");
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", phone.outsideIntents.get(sent).getAction());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		phone.click("tv_dialog_hf_phone");
		assertEquals(Intent.ACTION_CALL, phone.outsideIntents.get(sent + 1).getAction());
		phone.back();
		assertNull(phone.top());
	}

	@Test
	public void noDeviceFileAnotherDeviceOrAnUnknownCourierLogsOut() throws Exception {
		Phone phone = Session.phone();
		Session.signedIn("13800000001", 0);
		// Each cause is applied in turn on the same phone: no device file, then a login recorded
		// on another device, then no courier at all.
		new File(Environment.getExternalStorageDirectory(), "MoFangExpresserSigns.txt").delete();
		phone.launch();
		loggedOut(phone, "登录失效,请重新登录");

		Session.signedIn("13800000001", 0).lastLoginDevice = "device-2";
		phone.launch();
		loggedOut(phone, "您的账号已经在其他设备登录,请重新登录");

		Backend.state().couriers.remove(Session.signedIn("13800000001", 0));
		phone.launch();
		loggedOut(phone, "用户不存在,请重新登录");
	}

	@Test
	public void loginOlderThanFifteenDaysLogsOutForGood() throws Exception {
		Phone phone = Session.phone();
		Session.signedIn("13800000001", 5);
		String fiveDaysAgo = Session.pref("loginTag");
		Session.home(phone);
		// Opening Home leaves loginTag as it was, so the login age keeps counting from the
		// original login.
		assertEquals(fiveDaysAgo, Session.pref("loginTag"));

		Session.signedIn("13800000001", 30);
		phone.launch();
		loggedOut(phone, "登录超过15天,请重新登录");
		// A second launch goes to login without passing through Home again, so the logout sticks.
		phone.launch();
		assertTrue(phone.await(p -> !(p.top() instanceof SplashActivity), 5000));
		assertTrue(phone.top() instanceof LoginActivity);
	}

	private static void loggedOut(Phone phone, String toast) {
		assertTrue(toast, Session.toasted(phone, toast));
		assertTrue(phone.await(p -> p.top() instanceof LoginActivity, 5000));
		assertEquals(0, phone.top().getIntent().getIntExtra("jumpTag", -1));
		assertNull(Session.pref("expPhone"));
	}
}
