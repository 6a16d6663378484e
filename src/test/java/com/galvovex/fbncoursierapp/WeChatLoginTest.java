/*
 * Checks WeChat sign-in and binding. A known union id goes home with its profile saved. An unknown
 * one is sent to bind a phone, and one WeChat refuses returns to login. `bindNow` signs in by
 * phone with an SMS code for a courier without WeChat, then taps the dialog's bind button. Binding
 * succeeds only when no other courier already holds that union id.
 */
package com.galvovex.fbncoursierapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.view.activity.ExpBindingPhoneActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpresserRegisterActivity;
import com.galvovex.fbncoursierapp.view.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.Backend;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void knownCourierSignsInWithWeChatAndGoesHome() throws Exception {
		Phone phone = Session.homeByWeChat("union-1001");
		// Home must be the only screen left after signing in.
		assertEquals(1, phone.activities().size());
		assertEquals(1001, PreUtils.getInt(app, "userId", 0));
		assertEquals("13800000001", PreUtils.getString(app, "expPhone", null));
		assertEquals("union-1001", PreUtils.getString(app, "unionId", null));
		assertEquals("http://images.example/head/1001.png", PreUtils.getString(app, "headimgurl", null));
	}

	@Test
	public void unknownWeChatIdentityMustBindAPhone() throws Exception {
		Phone phone = Session.atLogin("union-2001");
		phone.click("ib_login_wx");
		// An unknown identity goes to phone binding, and the WeChat profile's openId and nickname
		// are saved.
		assertTrue(phone.await(p -> p.top() instanceof ExpBindingPhoneActivity, 8000));
		assertEquals(Collections.singletonList("新用户请先绑定手机号"), phone.newToasts());
		assertEquals("open-2001", PreUtils.getString(app, "openId", null));
		assertEquals("新来的快递员", PreUtils.getString(app, "nickname", null));
	}

	@Test
	public void aSignInThatWeChatsServerRefusesEndsBackAtLogin() throws Exception {
		Phone phone = Session.atLogin("union-9999");
		phone.click("ib_login_wx");
		assertTrue(Session.toasted(phone, "获取微信用户信息失败"));
		assertTrue(phone.await(p -> p.top() instanceof LoginActivity, 3000));
		// No `loginTag` is saved after the refusal.
		assertNull(PreUtils.getString(app, "loginTag", null));
	}

	/** Logs in by phone 13800000002 (no WeChat yet) and taps the dialog's "bind now", WeChat signed in as that user. */
	private static Phone bindNow(String unionId) throws Exception {
		// `Session.atLogin` leaves WeChat signed in as `unionId`. The phone login below reaches
		// the bind dialog because `AccountApi.login` answers 128 for a phone courier without a
		// union id.
		Phone phone = Session.atLogin(unionId);
		phone.type("et_login_phone", "13800000002");
		phone.click("btn_login_authcode");
		// `AccountApi.sendMessage` stores a random six-digit code per phone, and `login` accepts
		// only that last code.
		phone.type("et_login_authcode", Session.smsCode(phone, "13800000002"));
		phone.click("btn_confirmlogon");
		assertTrue(phone.await(p -> p.dialog() != null && p.view("btn_dialog_base").isShown(), 3000));
		assertEquals("绑定微信,使用更便捷", ((TextView) phone.view("tv_dialog_other")).getText().toString());
		phone.click("btn_dialog_base");
		return phone;
	}

	@Test
	public void bindNowBindsTheLoginPhoneToWeChatAndOpensRegistration() throws Exception {
		Phone phone = bindNow("union-2001");
		assertTrue(phone.await(p -> p.top() instanceof ExpresserRegisterActivity, 8000));
		assertEquals(0, phone.top().getIntent().getIntExtra("jumpTag", -1));
		assertEquals("union-2001", Backend.courier("13800000002").unionId);
		// The bound courier keeps user id 1002. Registration opens with `jumpTag` 0 as the only
		// screen.
		assertEquals(1002, PreUtils.getInt(app, "userId", 0));
		assertEquals(1, phone.activities().size());
	}

	@Test
	public void bindNowWithTheWeChatOfAnotherCourierIsRefused() throws Exception {
		// union-1001 already belongs to the courier with phone 13800000001, so the binding must
		// fail. 13800000002 then keeps no union id and no phone is saved.
		Phone phone = bindNow("union-1001");
		assertTrue(phone.await(p -> p.newToasts().contains("该微信用户已注册快递员,请使用微信登录或使用相匹配的手机号登录"), 8000));
		assertTrue(phone.await(p -> p.top() instanceof LoginActivity, 3000));
		assertNull(PreUtils.getString(app, "expPhone", null));
		assertNull(Backend.courier("13800000002").unionId);
	}

	@Test
	public void withoutWeChatTheButtonSaysSo() throws Exception {
		Backend.start();
		Backend.reset();
		Phone phone = new Phone();
		phone.launch();
		assertTrue(phone.await(p -> p.top() instanceof LoginActivity, 5000));
		phone.newToasts();
		phone.click("ib_login_wx");
		assertEquals(Collections.singletonList("未安装微信客户端,请先下载"), phone.newToasts());
		// With no WeChat installed, tapping the button sends no intent to another app.
		assertTrue(phone.outsideIntents.isEmpty());
	}
}
