/*
 * Covers binding a phone number for a WeChat user whose unionId "union-2001" has no courier yet.
 * Each test starts at the bind screen reached from the login screen's WeChat button, requests an
 * SMS code through smsCode, and submits it. A new number creates a courier with that unionId and
 * opens registration. A number already tied to "union-1001" is refused and sends the user to login
 * with the number filled in.
 */
package com.galvovex.fbncoursierapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.view.activity.ExpBindingPhoneActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpresserRegisterActivity;
import com.galvovex.fbncoursierapp.view.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.Backend;
import standin.Phone;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private Phone phone;

	@Before
	public void newWeChatUser() throws Exception {
		phone = Session.atLogin("union-2001");
		phone.click("ib_login_wx");
		assertTrue(phone.await(p -> p.top() instanceof ExpBindingPhoneActivity, 8000));
	}

	/**
	 * Types the number and taps the code button before asking Session for the code that number
	 * received, so the returned code always belongs to the typed number.
	 */
	private String smsCode(String mobile) {
		phone.type("et_ebp_phone", mobile);
		phone.click("btn_ebp_authcode");
		return Session.smsCode(phone, mobile);
	}

	@Test
	public void aNewPhoneIsBoundAndRegistrationOpens() {
		phone.type("et_ebp_authcode", smsCode("13800000009"));
		phone.click("btn_ebp_next");
		assertTrue(phone.await(p -> p.top() instanceof ExpresserRegisterActivity, 5000));
		assertEquals(0, phone.top().getIntent().getIntExtra("jumpTag", -1));
		State.Courier c = Backend.courier("13800000009");
		assertEquals("union-2001", c.unionId);
		// userStat 3 on the new courier is mirrored in preferences along with the userId and
		// expPhone.
		assertEquals(3, c.userStat);
		assertEquals(c.userId, PreUtils.getInt(app, "userId", 0));
		assertEquals(3, PreUtils.getInt(app, "userStat", 0));
		assertEquals("13800000009", PreUtils.getString(app, "expPhone", null));
	}

	@Test
	public void theCodeIsCheckedAndAPhoneBoundElsewhereLeadsToLogin() {
		String code = smsCode("13800000001");
		// Dropping the first character leaves five digits, which fails the six-digit length check
		// before the code is compared.
		phone.type("et_ebp_authcode", code.substring(1));
		phone.click("btn_ebp_next");
		assertEquals(Collections.singletonList("请输入6位验证码"), phone.newToasts());
		// Picks a six-digit code sure to differ from the real one: "111111" if the real code is
		// "000000", else "000000".
		phone.type("et_ebp_authcode", code.equals("000000") ? "111111" : "000000");
		phone.click("btn_ebp_next");
		assertTrue(Session.toasted(phone, "验证码错误"));

		phone.type("et_ebp_authcode", code);
		phone.click("btn_ebp_next");
		assertTrue(phone.await(p -> p.dialog() != null && p.view("tv_dialog_other").isShown(), 3000));
		assertEquals("该手机号已绑定其他账号\n请用手机号登录", ((TextView) phone.view("tv_dialog_other")).getText().toString());
		phone.click("btn_dialog_base");
		assertTrue(phone.await(p -> p.top() instanceof LoginActivity, 3000));
		assertEquals("13800000001", ((TextView) phone.view("et_login_phone")).getText().toString());
		assertEquals("union-1001", Backend.courier("13800000001").unionId);
	}
}
