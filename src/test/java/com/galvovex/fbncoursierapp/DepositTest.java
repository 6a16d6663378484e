/*
 * Exercises the parcel store form for a signed-in courier. One test fills the form for a medium
 * box and checks the info screen's intent extras against both the parcel the backend recorded and
 * the newest local CurSendInfo row. One walks the validation toasts in the order the confirm
 * button reports them, ending at the balance dialog that leads to recharge. One scans order
 * numbers: a malformed code is rejected, and a known platform order skips the phone fields.
 */
package com.galvovex.fbncoursierapp;

import static com.galvovex.fbncoursierapp.Session.await;
import static com.galvovex.fbncoursierapp.Session.lastToast;
import static com.galvovex.fbncoursierapp.Session.text;
import static com.galvovex.fbncoursierapp.Session.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.galvovex.fbncoursierapp.greendao.CurSendInfo;
import com.galvovex.fbncoursierapp.view.activity.CaptureActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpressInfoActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpressStoreActivity;
import com.galvovex.fbncoursierapp.view.activity.RechargeNormalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.Backend;
import standin.Phone;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class DepositTest {
	@Test
	public void aDepositTakesAFreeBoxOfTheChosenSizeAndItsDoorOpens() throws Exception {
		Phone phone = Session.home();
		Session.form(phone);
		phone.click("rb_expsto_mid");
		phone.type("et_expsto_menu", "SF1000000001");
		phone.type("et_expsto_phone", "13912345678");
		// Waits until the confirm field reads the first seven digits, which the screen fills in
		// after the phone number is typed, and only then types the full number.
		until(phone, "et_expsto_confirm", "1391234");
		phone.type("et_expsto_confirm", "13912345678");
		phone.click("btn_expsto_confirm");

		Bundle extras = await(phone, ExpressInfoActivity.class).getIntent().getExtras();
		assertEquals(1, extras.getInt("jumpTag"));
		assertEquals("02-02", extras.getString("strBoxNo"));
		assertEquals("1", extras.getString("strBoxNoType"));
		State.Parcel parcel = Session.parcel("SF1000000001");
		assertEquals(Long.parseLong(parcel.sendId), extras.getLong("sendId"));
		assertEquals("02-02", parcel.strBoxNo);
		assertEquals("13912345678", parcel.phone);
		assertEquals(0, parcel.sendInforStat);
		// Taking box 02-02 leaves terminal 5101 with 3 free medium boxes.
		assertEquals(3, Backend.state().terminal("5101").midFree);
		List<CurSendInfo> rows = Session.db().getCurSendInfoDao().loadAll();
		// The deposit is checked against the last row loaded from the table.
		CurSendInfo row = rows.get(rows.size() - 1);
		assertEquals("SF1000000001", row.getOrderNum());
		assertEquals("东门快递柜", row.getTerminalName());
		assertEquals(parcel.sendId, row.getSendId());
	}

	@Test
	public void theFormChecksItsFieldsInOrderAndTheBalance() throws Exception {
		Phone phone = Session.home();
		// Opens terminal 5102 directly, where the medium size shows 0 left, so choosing it toasts
		// at once and confirm still refuses it.
		phone.start(new Intent(RuntimeEnvironment.getApplication(), ExpressStoreActivity.class)
				.putExtra("storeJumpTag", 1).putExtra("terminalNo", "5102").putExtra("unionId", "union-1001"));
		until(phone, "rb_expsto_mid", "中\n剩余: 0");
		phone.click("rb_expsto_mid");
		assertEquals("无可用中格口", lastToast(phone));
		phone.click("btn_expsto_confirm");
		assertEquals("无中格口可用", lastToast(phone));
		phone.click("rb_expsto_small");
		// SF10002 has 7 characters and fails the length check; SF10000002 has 10 and passes on to
		// the phone checks.
		phone.type("et_expsto_menu", "SF10002");
		phone.click("btn_expsto_confirm");
		assertEquals("请输入8位以上快递单号", lastToast(phone));
		phone.type("et_expsto_menu", "SF10000002");
		phone.click("btn_expsto_confirm");
		assertEquals("请输入手机号", lastToast(phone));
		phone.type("et_expsto_phone", "1391234");
		phone.click("btn_expsto_confirm");
		assertEquals("请确认手机号", lastToast(phone));
		phone.type("et_expsto_confirm", "1391234");
		phone.click("btn_expsto_confirm");
		assertEquals("手机号格式错误,请重新输入", lastToast(phone));
		phone.type("et_expsto_phone", "13912345678");
		// A full 11-digit number can raise a dialog; confirm is tapped only once none shows.
		assertTrue(phone.await(p -> p.dialog() == null, 5000));
		phone.click("btn_expsto_confirm");
		assertEquals("请保证两次输入的手机号一致", lastToast(phone));

		phone.type("et_expsto_phone", "13912340092");
		// This recipient makes the screen hide the confirm button and toast instead of storing.
		assertTrue(phone.await(p -> !p.top().findViewById(R.id.btn_expsto_confirm).isShown(), 5000));
		assertEquals("此用户需要特殊照顾，请将快件直接送到家", lastToast(phone));

		phone.type("et_expsto_phone", "13912340001");
		until(phone, "et_expsto_confirm", "13912340001");
		// The balance is lowered just before confirming, so the deposit stops at the
		// insufficient-balance dialog and no parcel is recorded.
		Backend.courier("13800000001").balance = 49;
		phone.click("btn_expsto_confirm");
		until(phone, "tv_dialog_other", "余额不足,请充值");
		phone.click("btn_dialog_base");
		await(phone, RechargeNormalActivity.class);
		assertNull(Session.parcel("SF10000002"));
	}

	@Test
	public void aScannedPlatformOrderIsStoredForItsKnownRecipientAtOnce() throws Exception {
		Phone phone = Session.home();
		Session.form(phone);
		phone.click("rb_expsto_mid");
		phone.click("ib_expsto_scan");
		assertEquals(2, await(phone, CaptureActivity.class).getIntent().getIntExtra("scancode", 0));
		phone.scan("SF/100000003");
		await(phone, ExpressStoreActivity.class);
		// This scanned code is refused and leaves the order field empty.
		assertEquals("请输入正确的运单号", lastToast(phone));
		assertEquals("", text(phone, "et_expsto_menu"));

		phone.click("ib_expsto_scan");
		await(phone, CaptureActivity.class);
		phone.scan("ALI20240601001");
		// The platform order goes straight to the info screen with its recipient's phone
		// 13912340011, though no phone was typed.
		Bundle extras = await(phone, ExpressInfoActivity.class).getIntent().getExtras();
		assertEquals("ALI20240601001", extras.getString("orderNo"));
		assertEquals("13912340011", extras.getString("phone"));
		assertEquals("13912340011", Session.parcel("ALI20240601001").phone);
	}
}
