/*
 * Checks topping up the balance. The product buttons come from the server. Paying needs a chosen
 * product and an installed WeChat. WeChat's pay result decides whether the balance grows. An order
 * the server refuses ends the wait with its message.
 */
package com.galvovex.fbncoursierapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvovex.fbncoursierapp.view.activity.HomeActivity;
import com.galvovex.fbncoursierapp.view.activity.RechargeNormalActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import standin.Backend;
import standin.Phone;
import standin.WeChatApp;

@RunWith(RobolectricTestRunner.class)
public class TopUpTest {
	@Test
	public void productsOfTheServerAndAChoiceBeforePaying() throws Exception {
		Phone phone = Session.home();
		phone.click("rb_home_recharge");
		// `screen()` prints view texts in quotes, so matching the quoted label waits for the
		// product buttons to load.
		assertTrue(phone.await(p -> p.screen().contains("\"充值100元\""), 5000));
		assertTrue(phone.top() instanceof RechargeNormalActivity);
		phone.newToasts();
		phone.click("btn_recn_confirm");
		assertEquals(Collections.singletonList("请先选择或输入金额"), phone.newToasts());
		phone.click("充值100元");
		phone.click("btn_recn_confirm");
		// With no WeChat installed, paying stops before any order reaches the backend.
		assertEquals(Arrays.asList("未安装微信客户端,请先下载"), phone.newToasts());
		assertTrue(Backend.state().wxOrders.isEmpty());
	}

	@Test
	public void weChatPayResultDecidesTheTopUp() throws Exception {
		Phone phone = Session.home();
		WeChatApp weChat = WeChatApp.install(phone);
		phone.click("rb_home_recharge");
		assertTrue(phone.await(p -> p.screen().contains("\"充值100元\""), 5000));
		phone.click("充值100元");
		phone.click("btn_recn_confirm");
		// The order is created on the backend before WeChat is asked to pay.
		assertTrue(phone.await(p -> !Backend.state().wxOrders.isEmpty(), 5000));
		phone.newToasts();
		Session.weChatPays(phone, weChat, BaseResp.ErrCode.ERR_COMM);
		assertEquals(Collections.singletonList("支付失败,请重试!"), phone.newToasts());
		assertTrue(phone.top() instanceof RechargeNormalActivity);
		// A failed payment leaves the balance at 5000, in units of 0.01 yuan.
		assertEquals(5000, Backend.courier("13800000001").balance);
		Session.weChatPays(phone, weChat, BaseResp.ErrCode.ERR_USER_CANCEL);
		assertEquals(Collections.singletonList("支付取消,请重新提交支付"), phone.newToasts());
		Session.weChatPays(phone, weChat, BaseResp.ErrCode.ERR_OK);
		assertTrue(phone.newToasts().contains("支付成功"));
		assertTrue(phone.await(p -> p.top() instanceof HomeActivity, 2000));
		// A successful payment adds the 100-yuan product: 5000 + 10000 = 15000.
		assertEquals(15000, Backend.courier("13800000001").balance);
	}

	@Test
	public void anOrderTheServerRefusesEndsTheWaitWithItsMessage() throws Exception {
		Phone phone = Session.home();
		WeChatApp.install(phone);
		phone.click("rb_home_recharge");
		assertTrue(phone.await(p -> p.screen().contains("\"充值100元\""), 5000));
		// Changes the value of the third product on the server after it has been shown, so the
		// amount the app orders no longer matches and the server refuses it.
		Backend.state().rechargeProducts.get(2).productValue = 20000;
		phone.click("充值100元");
		phone.click("btn_recn_confirm");
		assertTrue(phone.await(p -> p.newToasts().contains("充值金额有误"), 5000));
	}
}
