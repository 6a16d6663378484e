package com.galvovex.fbncoursierapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvovex.fbncoursierapp.view.activity.RechargeNormalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import standin.Backend;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class TopUpTest {
	@Test
	public void productsOfTheServerAndAChoiceBeforePaying() throws Exception {
		Phone phone = Session.home();
		phone.click("rb_home_recharge");
		assertTrue(phone.await(p -> p.screen().contains("\"充值100元\""), 5000));
		assertTrue(phone.top() instanceof RechargeNormalActivity);
		phone.newToasts();
		phone.click("btn_recn_confirm");
		assertEquals(Collections.singletonList("请先选择或输入金额"), phone.newToasts());
		phone.click("充值100元");
		phone.click("btn_recn_confirm");
		assertEquals(Arrays.asList("未安装微信客户端,请先下载"), phone.newToasts());
		assertTrue(Backend.state().wxOrders.isEmpty());
	}
}
