/*
 * Drives the login screen end to end under Robolectric. Each test resets the backend and phone
 * through Session.phone and launches to LoginActivity with Session.login. It then types into and
 * clicks views by their id names and checks toasts, the activity on top, the backend's recorded
 * state and the app's preferences. A code comes from Session.askCode, which waits for the sent
 * toast and reads the code from the backend's SMS record, so a test must call it before typing a
 * code.
 */
package com.galvovex.fbncoursierapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SDFileHelper;
import com.galvovex.fbncoursierapp.view.activity.HomeActivity;
import com.galvovex.fbncoursierapp.view.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import standin.Backend;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Test
	public void codeIsSentOnlyToAWellFormedPhone() throws Exception {
		Phone phone = Session.phone();
		Session.login(phone);
		// "1380000000" has ten digits, one short of a mobile number, so the app must refuse it
		// with a format toast before asking the backend; the next assertion checks that no SMS
		// code was recorded.
		phone.type("et_login_phone", "1380000000");
		phone.click("btn_login_authcode");
		assertTrue(Session.toasted(phone, "请输入正确格式的手机号"));
		assertTrue(Backend.state().smsCodes.isEmpty());

		String code = Session.askCode(phone, "13800000001");
		assertEquals(6, code.length());
		TextView resend = (TextView) phone.view("btn_login_authcode");
		// After a successful send, the code button shows a countdown ending in the "seconds until
		// resend" suffix and stays disabled until it runs out.
		assertTrue(resend.getText().toString().endsWith("秒后重发"));
		assertFalse(resend.isEnabled());
	}

	@Test
	public void phoneAndCodeLogTheCourierInToHome() throws Exception {
		Phone phone = Session.phone();
		Session.login(phone);
		String code = Session.askCode(phone, "13800000001");
		phone.type("et_login_authcode", code);
		phone.click("btn_confirmlogon");

		// Home must end up as the only activity, so LoginActivity has to finish itself after a
		// successful login.
		assertTrue(phone.await(p -> p.top() instanceof HomeActivity, 5000));
		assertEquals(1, phone.activities().size());
		assertEquals(1001, PreUtils.getInt(RuntimeEnvironment.getApplication(), "userId", 0));
		assertEquals(1, PreUtils.getInt(RuntimeEnvironment.getApplication(), "userStat", -1));
		assertEquals("union-1001", Session.pref("unionId"));
		assertEquals("13800000001", Session.pref("expPhone"));
		assertEquals("张伟", Session.pref("userName"));
		// loginTag is today's date in BASIC_ISO_DATE form, eight digits of year, month and day,
		// which Session.signedIn backdates to fake older logins.
		assertEquals(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), Session.pref("loginTag"));
		// The device sign the app wrote to MoFangExpresserSigns.txt must be the value the backend
		// stored as this courier's last login device.
		String device = new SDFileHelper(RuntimeEnvironment.getApplication()).readSDFile("MoFangExpresserSigns.txt");
		assertEquals(device, Backend.courier("13800000001").lastLoginDevice);
	}

	@Test
	public void unknownPhoneAnotherNumberAndWrongCodeAreRefused() throws Exception {
		Phone phone = Session.phone();
		Session.login(phone);
		String code = Session.askCode(phone, "13900000000");
		phone.type("et_login_authcode", code);
		phone.click("btn_confirmlogon");
		assertTrue(Session.toasted(phone, "登录失败,该手机号未注册"));

		// The code was issued for 13900000000, so using it with 13800000003 is refused, and that
		// courier's last login device stays empty.
		phone.type("et_login_phone", "13800000003");
		phone.type("et_login_authcode", code);
		phone.click("btn_confirmlogon");
		assertTrue(Session.toasted(phone, "请输入正确的手机号"));
		assertEquals("", Backend.courier("13800000003").lastLoginDevice);

		phone.type("et_login_phone", "13900000000");
		// Dropping the first digit leaves five characters, which the app rejects before sending;
		// the next attempt then types a six-digit code that is certain to differ from the real
		// one, so only the server can reject it.
		phone.type("et_login_authcode", code.substring(1));
		phone.click("btn_confirmlogon");
		assertTrue(Session.toasted(phone, "请输入正确的验证码"));
		phone.type("et_login_authcode", code.equals("000000") ? "111111" : "000000");
		phone.click("btn_confirmlogon");
		assertTrue(Session.toasted(phone, "验证码错误"));
		assertTrue(phone.top() instanceof LoginActivity);
		assertNull(Session.pref("loginTag"));
	}

	@Test
	public void accountWithoutWeChatIsAskedToBindIt() throws Exception {
		Phone phone = Session.phone();
		Session.login(phone);
		phone.type("et_login_authcode", Session.askCode(phone, "13800000002"));
		phone.click("btn_confirmlogon");

		// 13800000002 has no WeChat link, so login stops at a bind dialog on LoginActivity rather
		// than Home, and loginTag is never written.
		assertTrue(phone.await(p -> p.dialog() != null, 5000));
		assertEquals("绑定微信,使用更便捷", ((TextView) phone.view("tv_dialog_other")).getText().toString());
		assertEquals("立即绑定", ((TextView) phone.view("btn_dialog_base")).getText().toString());
		assertTrue(phone.top() instanceof LoginActivity);
		assertNull(Session.pref("loginTag"));
	}
}
