/*
 * Robolectric tests of the screens that follow a deposit at terminal 5101. Each test starts from
 * home, fills the form through Session.form, and deposits a parcel of a chosen size. It then
 * presses ExpressInfoActivity's buttons and checks the toasts, dialogs and next screen's extras,
 * along with the parcel in Backend, the courier's balance and the local greenDAO tables. Box 01-01
 * never reports closed and 03-01 never opens, which drives the failure paths.
 */
package com.galvovex.fbncoursierapp;

import static com.galvovex.fbncoursierapp.Session.await;
import static com.galvovex.fbncoursierapp.Session.deposit;
import static com.galvovex.fbncoursierapp.Session.lastToast;
import static com.galvovex.fbncoursierapp.Session.text;
import static com.galvovex.fbncoursierapp.Session.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.RadioButton;

import com.galvovex.fbncoursierapp.greendao.CurSendInfo;
import com.galvovex.fbncoursierapp.greendao.CurSendInfoDao;
import com.galvovex.fbncoursierapp.greendao.HisSendInfo;
import com.galvovex.fbncoursierapp.view.activity.ExpressInfoActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpressRecycleActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpressStoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Phone;
import standin.State;

/** ExpressInfoActivity: what follows a deposit at 5101, whose box 01-01 does not close and 03-01 does not open. */
@RunWith(RobolectricTestRunner.class)
public class AfterDepositTest {
	@Test
	public void confirmingTheDoorClosedStoresTheParcelChargesTheFeeAndGoesOn() throws Exception {
		Phone phone = Session.home();
		Session.form(phone);
		deposit(phone, "rb_expsto_mid", "SF2000000001", "13912340001");
		phone.click("btn_expinfo_confirm");
		until(phone, "tv_dialog_base", "存件成功,是否继续存件?");
		State.Parcel parcel = Session.parcel("SF2000000001");
		assertEquals(1, parcel.sendInforStat);
		// The courier starts at 5000, so a balance of 4950 shows the 50 deposit fee was charged.
		assertEquals(5000 - 50, Backend.courier("13800000001").balance);
		CurSendInfo row = Session.db().getCurSendInfoDao().queryBuilder()
				.where(CurSendInfoDao.Properties.SendId.eq(parcel.sendId)).unique();
		// The local current-deposit row must carry the same status, 1, as the backend parcel.
		assertEquals(1, row.getSendInformationSattus());

		phone.click("btn_dialog_base");
		Bundle extras = await(phone, ExpressStoreActivity.class).getIntent().getExtras();
		assertEquals(1, extras.getInt("storeJumpTag"));
		assertEquals("5101", extras.getString("terminalNo"));
		// Depositing took one of the free middle boxes, leaving 3; the last test shows the count
		// at 4 once the box is freed again.
		until(phone, "rb_expsto_mid", "中\n剩余: 3");
	}

	@Test
	public void threeFailedClosingsLeadToTakingTheParcelBack() throws Exception {
		Phone phone = Session.home();
		Session.form(phone);
		deposit(phone, "rb_expsto_small", "SF2000000002", "13912340001");
		// The first two failed closings only toast; the third brings up the dialog.
		for (int i = 0; i < 2; i++) {
			phone.click("btn_expinfo_confirm");
			assertTrue(phone.await(p -> "柜门未关闭,请关好柜门".equals(lastToast(p)), 5000));
		}
		phone.click("btn_expinfo_confirm");
		until(phone, "tv_dialog_base", "柜门关闭三次失败,请回收快件");
		phone.click("btn_dialog_base");
		until(phone, "btn_expinfo_recycle", "回收快件");
		phone.click("btn_expinfo_recycle");

		assertEquals(1, await(phone, ExpressRecycleActivity.class).getIntent().getIntExtra("jumpTag", 0));
		until(phone, "tv_expinfo_tips", "柜门已弹开,请取走快递关好柜门!");
		State.Parcel parcel = Session.parcel("SF2000000002");
		// After the parcel is taken back, its status is 4 and tackBackStatus is "1".
		assertEquals(4, parcel.sendInforStat);
		assertEquals("1", parcel.tackBackStatus);
		// Six small boxes are free again, so the box is released on take-back.
		assertEquals(6, Backend.state().terminal("5101").smallFree);
		// The balance stays at 5000: no fee is charged for a parcel that was taken back.
		assertEquals(5000, Backend.courier("13800000001").balance);
		HisSendInfo row = Session.db().getHisSendInfoDao().loadAll().get(0);
		assertEquals("SF2000000002", row.getOrderNum());
		assertEquals("1", row.getTakeBackStatus());

		phone.click("btn_expinfo_recycle");
		assertEquals("5101", await(phone, ExpressStoreActivity.class).getIntent().getStringExtra("terminalNo"));
	}

	@Test
	public void aDoorThatDidNotOpenGetsAnotherBox() throws Exception {
		Phone phone = Session.home();
		Session.form(phone);
		ExpressInfoActivity info = deposit(phone, "rb_expsto_big", "SF2000000003", "13912340001");
		assertEquals(2, info.getIntent().getIntExtra("jumpTag", 0));
		// The big box first assigned is 03-01, whose door never opens.
		assertEquals("03-01", text(phone, "tv_expinfo_boxnum"));
		phone.click("btn_expinfo_recycle");
		until(phone, "tv_expinfo_boxnum", "03-03");
		assertEquals("柜门已弹开,为了您的存件安全,存件后请关闭柜门", text(phone, "tv_expinfo_tips"));
		assertEquals("03-03", Session.parcel("SF2000000003").strBoxNo);
		// One big box remains free, since the new box 03-03 is now taken.
		assertEquals(1, Backend.state().terminal("5101").bigFree);
		phone.click("btn_expinfo_confirm");
		until(phone, "tv_dialog_base", "存件成功,是否继续存件?");
	}

	@Test
	public void threeFailedReassignmentsSendTheCourierBackToTheFilledForm() throws Exception {
		Phone phone = Session.home();
		Session.form(phone);
		// Marking 03-03 as not opening too makes every reassignment fail.
		Backend.state().doorsNotOpening.add("5101/03-03");
		deposit(phone, "rb_expsto_big", "SF2000000004", "13912340001");
		// The reassignments alternate between 03-03 and 03-01, and the third attempt gives up.
		for (String box : new String[] {"03-03", "03-01"}) {
			phone.click("btn_expinfo_recycle");
			until(phone, "tv_expinfo_boxnum", box);
		}
		phone.click("btn_expinfo_recycle");
		until(phone, "tv_dialog_base", "重新分配三次失败,请重新操作");
		phone.click("btn_dialog_base");
		Bundle extras = await(phone, ExpressStoreActivity.class).getIntent().getExtras();
		assertEquals(2, extras.getInt("storeJumpTag"));
		assertEquals("SF2000000004", text(phone, "et_expsto_menu"));
		assertTrue(((RadioButton) phone.view("rb_expsto_big")).isChecked());
	}

	@Test
	public void anotherBoxAfterTheDoorOpenedFreesTheFirstAndRefillsTheForm() throws Exception {
		Phone phone = Session.home();
		Session.form(phone);
		deposit(phone, "rb_expsto_mid", "SF2000000005", "13912340001");
		phone.click("btn_expinfo_reelest");
		assertEquals(2, await(phone, ExpressStoreActivity.class).getIntent().getIntExtra("storeJumpTag", 0));
		// Asking for another box after the door opened removes the parcel from the backend.
		assertNull(Session.parcel("SF2000000005"));
		until(phone, "rb_expsto_mid", "中\n剩余: 4");
		// Waits until no dialog is left over the refilled form.
		assertTrue("the form is left under no loading dialog", phone.await(p -> p.dialog() == null, 5000));
		assertEquals("13912340001", text(phone, "et_expsto_phone"));
		assertTrue(((RadioButton) phone.view("rb_expsto_mid")).isChecked());
	}
}
