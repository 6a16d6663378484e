package com.galvovex.fbncoursierapp;

import static com.galvovex.fbncoursierapp.Session.await;
import static com.galvovex.fbncoursierapp.Session.lastToast;
import static com.galvovex.fbncoursierapp.Session.rows;
import static com.galvovex.fbncoursierapp.Session.scanTerminal;
import static com.galvovex.fbncoursierapp.Session.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.galvovex.fbncoursierapp.view.activity.CaptureActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpressDetailsActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpressRecodeActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpressRecycleActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpressRecycleListActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpressStoreActivity;
import com.galvovex.fbncoursierapp.view.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class TakeBackTest {
	@Test
	public void takingBackATerminalsListedParcelsThenDepositing() throws Exception {
		Phone phone = Session.home();
		scanTerminal(phone, "5101");
		await(phone, ExpressRecycleListActivity.class);
		assertTrue(phone.await(p -> rows(p, "pulllv_home_list") == 2, 5000));
		phone.item("pulllv_home_list", 0);
		assertTrue(phone.await(p -> rows(p, "pulllv_home_list") == 1, 5000));
		phone.item("pulllv_home_list", 0);

		Bundle extras = await(phone, ExpressStoreActivity.class).getIntent().getExtras();
		assertEquals(1, extras.getInt("storeJumpTag"));
		assertEquals("5101", extras.getString("terminalNo"));
		for (String order : new String[] {"ZT9000000002", "ST9000000003"}) {
			assertEquals(4, Session.parcel(order).sendInforStat);
			assertEquals("1", Session.parcel(order).tackBackStatus);
		}
		until(phone, "rb_expsto_mid", "中\n剩余: 5");
		assertEquals("大\n剩余: 3", Session.text(phone, "rb_expsto_big"));
		assertEquals(2, Session.db().getHisSendInfoDao().count());
	}

	@Test
	public void takingBackFromTheDetailsNeedsThatTerminalsCode() throws Exception {
		Phone phone = details(1);
		phone.click("btn_ed_recycle");
		Bundle extras = await(phone, CaptureActivity.class).getIntent().getExtras();
		assertEquals("yes", extras.getString("isrecycle"));
		phone.scan(Session.code("5102"));
		await(phone, ExpressDetailsActivity.class);
		assertEquals("终端不匹配", lastToast(phone));
		assertEquals(1, Session.parcel("YT9000000001").sendInforStat);

		phone.click("btn_ed_recycle");
		await(phone, CaptureActivity.class);
		phone.scan(Session.code("5101"));
		await(phone, ExpressRecycleActivity.class);
		until(phone, "tv_expinfo_boxnum", "01-03");
		assertEquals(4, Session.parcel("YT9000000001").sendInforStat);
		assertEquals(7, Backend.state().terminal("5101").smallFree);
		phone.click("btn_expinfo_confirm");
		await(phone, HomeActivity.class);
	}

	@Test
	public void aFailedTakeBackShowsTheContactRow() throws Exception {
		Phone phone = details(4);
		phone.click("btn_ed_recycles");
		await(phone, CaptureActivity.class);
		phone.scan(Session.code("5102"));
		await(phone, ExpressRecycleActivity.class);
		until(phone, "tv_expinfo_tips", "回收失败,请联系客服!");
		assertTrue(phone.view("tv_expinfo_contact").isShown());
		assertEquals("2", Session.parcel("SF9000000005").tackBackStatus);
		assertEquals(2, Session.parcel("SF9000000005").sendInforStat);
	}

	/** The details of row n of the current records (newest first). */
	private static Phone details(int n) throws Exception {
		Phone phone = Session.home();
		phone.click("rb_home_recode");
		await(phone, ExpressRecodeActivity.class);
		assertTrue(phone.await(p -> rows(p, "pulllv_er_list") == 5, 5000));
		phone.item("pulllv_er_list", n);
		await(phone, ExpressDetailsActivity.class);
		return phone;
	}
}
