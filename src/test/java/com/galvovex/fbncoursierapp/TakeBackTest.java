/*
 * Checks how parcels are taken back from a terminal. The first path scans the terminal into a list
 * and taps rows, one at a time. The second path goes through a record's details and a scan of the
 * terminal's code. Each test asserts the screens opened and their extras, the parcel fields on the
 * backend, terminal box counts and the local history table. `list5101`, `state` and `details` are
 * helpers that reach a known screen. They wait up to 5000 ms for the rows the tests depend on.
 */
package com.galvovex.fbncoursierapp;

import static com.galvovex.fbncoursierapp.Session.await;
import static com.galvovex.fbncoursierapp.Session.lastToast;
import static com.galvovex.fbncoursierapp.Session.rows;
import static com.galvovex.fbncoursierapp.Session.scanTerminal;
import static com.galvovex.fbncoursierapp.Session.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvovex.fbncoursierapp.utils.PreUtils;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import standin.Backend;
import standin.Phone;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class TakeBackTest {
	@Test
	public void takingBackATerminalsListedParcelsThenDepositing() throws Exception {
		Phone phone = Session.home();
		scanTerminal(phone, "5101");
		await(phone, ExpressRecycleListActivity.class);
		// Terminal 5101 has two parcels to take back. Each tap on row 0 takes one back and removes
		// its row, so the count goes 2, then 1, then the deposit screen.
		assertTrue(phone.await(p -> rows(p, "pulllv_home_list") == 2, 5000));
		phone.item("pulllv_home_list", 0);
		assertTrue(phone.await(p -> rows(p, "pulllv_home_list") == 1, 5000));
		phone.item("pulllv_home_list", 0);

		// Once the list is empty, the deposit screen opens with `storeJumpTag` 1 and the terminal
		// number.
		Bundle extras = await(phone, ExpressStoreActivity.class).getIntent().getExtras();
		assertEquals(1, extras.getInt("storeJumpTag"));
		assertEquals("5101", extras.getString("terminalNo"));
		// Taken-back parcels end with `sendInforStat` 4 and `tackBackStatus` "1".
		for (String order : new String[] {"ZT9000000002", "ST9000000003"}) {
			assertEquals(4, Session.parcel(order).sendInforStat);
			assertEquals("1", Session.parcel(order).tackBackStatus);
		}
		// Waits for the box counts to load; the two taken-back parcels also land in the local
		// history table.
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
		// A code from another terminal is refused: the details screen stays and the parcel keeps
		// stat 1.
		phone.scan(Session.code("5102"));
		await(phone, ExpressDetailsActivity.class);
		assertEquals("终端不匹配", lastToast(phone));
		assertEquals(1, Session.parcel("YT9000000001").sendInforStat);

		phone.click("btn_ed_recycle");
		await(phone, CaptureActivity.class);
		phone.scan(Session.code("5101"));
		await(phone, ExpressRecycleActivity.class);
		// The right terminal opens the take-back result for box 01-03, and the parcel becomes stat
		// 4.
		until(phone, "tv_expinfo_boxnum", "01-03");
		assertEquals(4, Session.parcel("YT9000000001").sendInforStat);
		assertEquals(7, Backend.state().terminal("5101").smallFree);
		phone.click("btn_expinfo_confirm");
		await(phone, HomeActivity.class);
	}

	@Test
	public void aFailedTakeBackShowsTheContactRow() throws Exception {
		Phone phone = details(4);
		// Row 4 uses the other take-back button, `btn_ed_recycles`.
		phone.click("btn_ed_recycles");
		await(phone, CaptureActivity.class);
		phone.scan(Session.code("5102"));
		await(phone, ExpressRecycleActivity.class);
		// A failed take-back shows the failure tip and the contact row, sets `tackBackStatus` to
		// "2" and leaves `sendInforStat` at 2.
		until(phone, "tv_expinfo_tips", "回收失败,请联系客服!");
		assertTrue(phone.view("tv_expinfo_contact").isShown());
		assertEquals("2", Session.parcel("SF9000000005").tackBackStatus);
		assertEquals(2, Session.parcel("SF9000000005").sendInforStat);
	}

	@Test
	public void aFailedTakeBackInTheListMovesItsRowLastMarkedFailed() throws Exception {
		Phone phone = list5101();
		// Marks door 02-01 of 5101 as one that will not open, so tapping the row whose parcel is
		// behind it fails.
		Backend.state().doorsNotOpening.add("5101/02-01");
		phone.item("pulllv_home_list", 0);
		assertTrue(phone.await(p -> "回收失败".equals(state(p, "ZT9000000002").getText().toString()), 5000));
		View icon = ((View) state(phone, "ZT9000000002").getParent()).findViewById(R.id.iv_item_recycle_state);
		// ImageView has no public getter for its resource id, so the field is read by reflection.
		assertEquals(R.mipmap.icon_05_home, (int) ReflectionHelpers.getField(icon, "mResource"));
		// The other row keeps its own label.
		assertEquals("超时件", state(phone, "ST9000000003").getText().toString());
	}

	@Test
	public void aRefreshThatFindsNoParcelsEmptiesTheList() throws Exception {
		Phone phone = list5101();
		// every parcel collected by its recipient, and the last refresh long ago
		for (State.Parcel p : Backend.parcels()) {
			p.sendInforStat = 3;
		}
		PreUtils.putString(RuntimeEnvironment.getApplication(), "lastRefreshTime", "2024-06-01 00:00:00");
		// Dragging the list down by 1500 px pulls it to refresh.
		phone.drag("pulllv_home_list", 0, 1500);
		assertTrue(phone.await(p -> rows(p, "pulllv_home_list") == 0, 5000));
		assertTrue(phone.view("inc_home_empty").isShown());
	}

	@Test
	public void takingBackParcelsMissingFromTheLocalTable() throws Exception {
		Phone phone = list5101();
		// Empties the local current-parcel table while the list still shows both rows.
		Session.db().getCurSendInfoDao().deleteAll(); // the local table loses the rows the list shows
		Backend.state().doorsNotOpening.add("5101/02-01");
		phone.item("pulllv_home_list", 0);
		assertTrue(phone.await(p -> "回收失败".equals(lastToast(p)), 5000));
		// The failure keeps both rows listed.
		assertEquals(2, rows(phone, "pulllv_home_list"));
		// The failed row was moved last, so row 0 is now ST9000000003, which the tap takes back.
		phone.item("pulllv_home_list", 0);
		assertTrue(phone.await(p -> rows(p, "pulllv_home_list") == 1, 5000));
		assertEquals(4, Session.parcel("ST9000000003").sendInforStat);
		// No history rows are written, because the local table had no rows to move.
		assertEquals(0, Session.db().getHisSendInfoDao().count());
	}

	/** 5101's take-back list, its two overdue or unconfirmed parcels shown. */
	private static Phone list5101() throws Exception {
		Phone phone = Session.home();
		scanTerminal(phone, "5101");
		await(phone, ExpressRecycleListActivity.class);
		// Waits for both rows and for no dialog being open, so the taps that follow reach the
		// list.
		assertTrue(phone.await(p -> rows(p, "pulllv_home_list") == 2 && p.dialog() == null, 5000));
		return phone;
	}

	/** The state label of that parcel's row as the list shows it. */
	private static TextView state(Phone phone, String order) {
		ArrayList<View> found = new ArrayList<>();
		// Finds the row through its order-number text, then takes the state label from the same
		// parent. `get(0)` throws if that row is not shown.
		phone.view("pulllv_home_list").findViewsWithText(found, "运单号: " + order, View.FIND_VIEWS_WITH_TEXT);
		return (TextView) ((View) found.get(0).getParent()).findViewById(R.id.tv_item_recycle_state);
	}

	/** The details of row n of the current records (newest first). */
	private static Phone details(int n) throws Exception {
		Phone phone = Session.home();
		phone.click("rb_home_recode");
		await(phone, ExpressRecodeActivity.class);
		// The records list must hold five rows; `n` counts from 0.
		assertTrue(phone.await(p -> rows(p, "pulllv_er_list") == 5, 5000));
		phone.item("pulllv_er_list", n);
		await(phone, ExpressDetailsActivity.class);
		return phone;
	}
}
