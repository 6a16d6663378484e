/*
 * Tests renting and renewing locker groups. terminals opens the terminal list from Home, and
 * groupsOf opens one terminal's groups and waits for the check boxes. The tests then tick groups
 * by label, confirm, pay by balance or WeChat, and read back the backend's locker and rent
 * records. Balances are in hundredths of a yuan. The courier starts at 5000, shown in the side
 * menu as ¥ 50.0, so a ¥30.0 group leaves 2000, and a ¥60.0 pair is more than the balance covers.
 */
package com.galvovex.fbncoursierapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Checkable;

import com.galvovex.fbncoursierapp.view.activity.HomeActivity;
import com.galvovex.fbncoursierapp.view.activity.QueryAllTerminalActivity;
import com.galvovex.fbncoursierapp.view.activity.RechargeBaoGuiPayActivity;
import com.galvovex.fbncoursierapp.view.activity.RechargeBaoguiActivity;
import com.galvovex.fbncoursierapp.view.activity.YuEPaySuccessActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.List;

import standin.Backend;
import standin.Phone;
import standin.State;
import standin.WeChatApp;

@RunWith(RobolectricTestRunner.class)
public class LockerRentTest {
	/**
	 * Same pattern as the rent times the backend stores and the success screen shows, so they
	 * parse and compare as text.
	 */
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private static Phone terminals() throws Exception {
		Phone phone = Session.home();
		phone.click("rb_home_baogui");
		assertTrue(phone.await(p -> p.screen().contains("图书馆快递柜"), 5000));
		return phone;
	}

	private static Phone groupsOf(Phone phone, int row) {
		phone.item("lv_qt_terminal", row);
		// Waiting for "CheckBox" in the screen dump makes sure the groups have loaded before any
		// is ticked.
		assertTrue(phone.await(p -> p.top() instanceof RechargeBaoguiActivity && p.screen().contains("CheckBox"), 5000));
		return phone;
	}

	private static State.Locker locker(String terminalId, int n) {
		return Backend.state().terminal(terminalId).lockers.get(n);
	}

	/** Pays from the balance on the pay screen and waits for the success screen. */
	private static void payFromBalance(Phone phone) {
		phone.click("rb_bgpay_yuepay");
		phone.click("btn_bgpay_confirmpay");
		assertTrue(phone.await(p -> p.top() instanceof YuEPaySuccessActivity, 5000));
	}

	/** The group's period, as the success screen shows it, starts now and lasts 30 days. */
	private static void assertRentedFor30Days(int group, State.Locker l, String shown) {
		LocalDateTime start = LocalDateTime.parse(l.rentStartTime, TIME);
		assertEquals(l.rentEndTime, start.plusDays(30).format(TIME));
		// The start must be within a minute of now, which leaves room for the test's own running
		// time.
		assertTrue(Math.abs(ChronoUnit.SECONDS.between(start, LocalDateTime.now())) < 60);
		assertEquals("第" + group + "组柜子期限: " + l.rentStartTime + " 至 " + l.rentEndTime, shown);
	}

	@Test
	public void rentAFreeGroupFromTheBalance() throws Exception {
		Phone phone = groupsOf(terminals(), 0);
		assertEquals("东门快递柜", Session.text(phone, "tv_recb_terminal"));
		// A sold group cannot be ticked, and confirming with nothing ticked is refused.
		phone.click("已售(第2组)");
		assertFalse(((Checkable) phone.view("已售(第2组)")).isChecked());
		phone.newToasts();
		phone.click("btn_recb_confirm");
		assertEquals(Collections.singletonList("请先选择要包的柜子"), phone.newToasts());
		phone.click("包柜30天(第1组)");
		phone.click("btn_recb_confirm");
		assertTrue(phone.await(p -> p.top() instanceof RechargeBaoGuiPayActivity, 5000));
		assertEquals("¥30.0", Session.text(phone, "tv_bgpay_money"));
		assertEquals("东门快递柜", Session.text(phone, "tv_bgpay_terminal"));
		assertEquals("1", Session.text(phone, "tv_bgpay_group"));
		payFromBalance(phone);
		assertEquals("包柜成功", Session.text(phone, "tv_yuepay_tips"));
		State.Locker rented = locker("5101", 0);
		assertEquals(1001, rented.rentedBy);
		// The first row of the success screen is cut out of the screen dump up to its line end and
		// compared with the locker's period.
		assertRentedFor30Days(1, rented, phone.screen().split("row 0: ")[1].split("\n")[0]);
		assertEquals(2000, Backend.courier("13800000001").balance);
		List<State.RentRecord> records = Backend.state().rentRecords;
		assertEquals(rented.orderId, records.get(records.size() - 1).orderId);
		phone.click("btn_yuepay_confirm");
		assertTrue(phone.await(p -> p.top() instanceof HomeActivity, 2000));
	}

	@Test
	public void rentByWeChatOnlyOncePaid() throws Exception {
		Phone phone = groupsOf(terminals(), 0);
		WeChatApp weChat = WeChatApp.install(phone);
		phone.click("包柜30天(第1组)");
		phone.click("btn_recb_confirm");
		assertTrue(phone.await(p -> p.top() instanceof RechargeBaoGuiPayActivity, 5000));
		phone.click("rb_bgpay_wxpay");
		phone.click("btn_bgpay_confirmpay");
		// Waits for the WeChat order to exist on the backend before any payment result is sent.
		assertTrue(phone.await(p -> !Backend.state().wxOrders.isEmpty(), 5000));
		phone.newToasts();
		// A failed result toasts and rents nothing; a later successful one rents the group without
		// touching the balance.
		Session.weChatPays(phone, weChat, BaseResp.ErrCode.ERR_COMM);
		assertTrue(phone.newToasts().contains("微信支付失败"));
		assertEquals(0, locker("5101", 0).rentedBy);
		Session.weChatPays(phone, weChat, BaseResp.ErrCode.ERR_OK);
		assertTrue(phone.await(p -> p.top() instanceof YuEPaySuccessActivity, 5000));
		assertEquals(1001, locker("5101", 0).rentedBy);
		assertEquals(5000, Backend.courier("13800000001").balance);
	}

	@Test
	public void balanceOptionRefusedWhenTooLow() throws Exception {
		Phone phone = groupsOf(terminals(), 0);
		phone.click("包柜30天(第1组)");
		// Two groups at ¥30.0 each cost ¥60.0, that is 6000 hundredths against a balance of 5000,
		// so the balance option is labelled as short and cannot be checked.
		phone.click("包柜30天(第3组)");
		phone.click("btn_recb_confirm");
		assertTrue(phone.await(p -> p.top() instanceof RechargeBaoGuiPayActivity, 5000));
		assertEquals("¥60.0", Session.text(phone, "tv_bgpay_money"));
		assertEquals("账户余额支付\n余额不足,请充值", Session.text(phone, "rb_bgpay_yuepay"));
		phone.click("rb_bgpay_yuepay");
		assertFalse(((Checkable) phone.view("rb_bgpay_yuepay")).isChecked());
		phone.newToasts();
		phone.click("btn_bgpay_confirmpay");
		assertEquals(Collections.singletonList("请选择支付方式"), phone.newToasts());
		assertEquals(5000, Backend.courier("13800000001").balance);
	}

	@Test
	public void terminalsSortedByPinyinFilteredOrScanned() throws Exception {
		Phone phone = terminals();
		// Names are grouped by the first letter of their pinyin: 第二食堂 shares D with 东门, so it gets
		// no letter header of its own.
		assertTrue(phone.screen().contains("row 0: D | 东门快递柜\n    row 1: 第二食堂快递柜\n    row 2: T | 图书馆快递柜\n"));
		// The filter matches pinyin as well as the Chinese text, and a lone result shows its own
		// letter header.
		phone.type("filter_edit", "tu");
		assertTrue(phone.screen().contains("row 0: T | 图书馆快递柜\n  sidrbar"));
		phone.type("filter_edit", "第二");
		assertTrue(phone.screen().contains("row 0: D | 第二食堂快递柜\n  sidrbar"));
		phone.type("filter_edit", "");
		phone.click("ib_qt_scan");
		// A scanned link is read for its terminalNo value and opens that terminal's groups; an
		// unknown code stays on the list with a toast.
		phone.scan("http://courier.example/t?terminalNo=5102");
		assertTrue(phone.await(p -> p.top() instanceof RechargeBaoguiActivity && p.screen().contains("已售(第2组)"), 5000));
		assertEquals("图书馆快递柜", Session.text(phone, "tv_recb_terminal"));
		phone.back();
		phone.click("ib_qt_scan");
		phone.newToasts();
		phone.scan("9999");
		assertTrue(phone.await(p -> p.top() instanceof QueryAllTerminalActivity, 5000));
		assertEquals(Collections.singletonList("无该终端"), phone.newToasts());
	}

	@Test
	public void renewRentedGroupsFromTheBalance() throws Exception {
		Phone phone = Session.home();
		Intent relet = new Intent(RuntimeEnvironment.getApplication(), RechargeBaoguiActivity.class)
				.putExtra("terminalId", "5101").putExtra("relet", 1);
		phone.start(relet);
		assertTrue(phone.await(p -> p.screen().contains("CheckBox \"包柜30天(第2组)\\n2024-06-30 23:59:59到期\""), 5000));
		phone.newToasts();
		phone.click("btn_recb_confirm");
		assertEquals(Collections.singletonList("请先选择要续租的柜子"), phone.newToasts());
		phone.click("包柜30天(第2组)");
		phone.click("btn_recb_confirm");
		assertTrue(phone.await(p -> p.top() instanceof RechargeBaoGuiPayActivity, 5000));
		assertEquals("续租支付", Session.text(phone, "tv_title"));
		payFromBalance(phone);
		assertEquals("续租成功", Session.text(phone, "tv_yuepay_tips"));
		State.Locker renewed = locker("5101", 1);
		assertEquals(2000, Backend.courier("13800000001").balance);
		// The renewal period's start is the 19 characters after "期限: ", the length of a time in
		// the TIME pattern.
		LocalDateTime start = LocalDateTime.parse(phone.screen().split("期限: ")[1].substring(0, 19), TIME);
		assertEquals(start.plusDays(30).format(TIME), renewed.rentEndTime);
		phone.click("btn_yuepay_confirm");
		// Reopening with the same intent shows the new expiry, so the list reads the updated
		// locker.
		phone.start(relet);
		assertTrue(phone.await(p -> p.screen().contains(renewed.rentEndTime + "到期"), 5000));
	}

	@Test
	public void rentHistoryFromTheSideMenu() throws Exception {
		Phone phone = Session.home();
		phone.click("iv_person");
		phone.click("rl_person_baogui");
		// Waits for a second row so both history records are loaded before the dump is compared.
		assertTrue(phone.await(p -> p.screen().contains("row 1:"), 5000));
		assertTrue(phone.screen().contains(
				"row 0: 图书馆快递柜 | 30.0元 | RO20240601002 | 2 号柜 | 2024-06-01 00:00:00 — 2024-06-30 23:59:59\n"
				+ "    row 1: 东门快递柜 | 30.0元 | RO20240601001 | 2 号柜 | 2024-06-01 00:00:00 — 2024-06-30 23:59:59\n"));
	}
}
