/*
 * Most tests call open to get a fresh phone, sign in 13800000001 and land on Home; the row-reuse
 * and hotline tests change the backend or permissions before Home opens instead. The parcel list
 * is read two ways. rows counts the adapter of the list on screen. stored reopens the app's
 * FbnCoursier.db and returns the sorted sendIds. Together they compare the shown list with the
 * local copy after each fetch.
 */
package com.galvovex.fbncoursierapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.fbncoursierapp.greendao.CurSendInfo;
import com.galvovex.fbncoursierapp.greendao.DaoMaster;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.view.activity.ExpressDetailsActivity;
import com.galvovex.fbncoursierapp.view.activity.HomeActivity;
import com.galvovex.fbncoursierapp.view.activity.WebViewGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import standin.Backend;
import standin.Phone;
import standin.State;

/** Home for an approved courier (13800000001, signed in on this device). */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private Phone phone;
	/**
	 * Kept so helpers and later checks can reach Home's views without going through phone.top().
	 */
	private HomeActivity home;

	private void open() throws Exception {
		phone = Session.phone();
		Session.signedIn("13800000001", 0);
		home = Session.home(phone);
	}

	@Test
	public void bannerTurnsAndATapOpensItsPage() throws Exception {
		open();
		ViewPager pager = (ViewPager) ((ViewGroup) phone.view("cycleView")).getChildAt(0);
		// Once scrollX equals one page width, the pager shows the second banner, which is why the
		// tap must open banners.get(1).
		assertTrue(phone.await(p -> pager.getScrollX() == pager.getWidth(), 5000));
		phone.click("cycleView");
		assertTrue(phone.top() instanceof WebViewGuideActivity);
		Bundle extras = phone.top().getIntent().getExtras();
		assertEquals(Backend.state().banners.get(1).adtadd, extras.getString("imageurl"));
		assertEquals("用户指南", extras.getString("imagetitle"));
	}

	@Test
	public void parcelTabsComeFromTheServerAndAreKeptInTheDatabase() throws Exception {
		open();
		String screen = phone.screen();
		// The default tab holds three rows and the usual tab two, yet all five sendIds from the
		// server are stored.
		assertTrue(screen, screen.contains("row 0: 东门快递柜 | 运单号: ZT9000000002 | 待确认件"));
		assertTrue(screen, screen.contains("row 1: 运单号: ST9000000003 | 超时件"));
		assertTrue(screen, screen.contains("row 2: 图书馆快递柜 | 运单号: SF9000000005 | 回收失败"));
		phone.click("rb_home_usual");
		screen = phone.screen();
		assertTrue(screen, screen.contains("row 0: 东门快递柜 | 运单号: YT9000000001 | 正常件"));
		assertTrue(screen, screen.contains("row 1: 图书馆快递柜 | 运单号: YD9000000004 | 正常件"));
		assertEquals(2, rows());
		assertEquals(List.of("30001", "30002", "30003", "30004", "30005"), stored());
	}

	@Test
	public void aRowOpensItsParcelDetails() throws Exception {
		open();
		phone.item("pulllv_home_list", 0);
		assertTrue(phone.top() instanceof ExpressDetailsActivity);
		Bundle extras = phone.top().getIntent().getExtras();
		assertEquals(1, extras.getInt("jumpTag"));
		// Row 0 of the default tab is ZT9000000002, whose sendId is 30002.
		assertEquals(30002, extras.getInt("sendId"));
		assertEquals("cur", extras.getString("sendType"));
	}

	@Test
	public void pullToRefreshIsRefusedWithinTenSecondsAndFetchesAfter() throws Exception {
		open();
		State.Parcel overdue = new State.Parcel();
		overdue.sendId = "30009";
		overdue.userId = 1001;
		overdue.terminalId = "5103";
		overdue.orderNum = "YT9000000009";
		overdue.phone = "13912340009";
		overdue.strBoxNo = "02-02";
		overdue.boxType = "0";
		overdue.storeTime = "2024-06-04 08:00:00";
		// A parcel added on the server with state 2 only shows once the list is fetched again.
		overdue.sendInforStat = 2;
		overdue.tackBackStatus = "";
		Backend.parcels().add(overdue);

		// The first drag comes within ten seconds of the fetch made when Home opened, so it is
		// refused and the row count stays at 3.
		phone.drag("pulllv_home_list", 0, 400);
		TextView header = (TextView) ((ViewGroup) phone.view("pulllv_home_list")).getChildAt(0);
		assertEquals("无需刷新", header.getText().toString());
		assertEquals(3, rows());
		assertTrue(phone.await(p -> !header.isShown(), 2000));

		// Moving lastRefreshTime 11 seconds back puts it just past the ten-second window, so the
		// next drag fetches and the new row makes 4.
		PreUtils.putString(RuntimeEnvironment.getApplication(), "lastRefreshTime",
				LocalDateTime.now().minusSeconds(11).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		phone.drag("pulllv_home_list", 0, 400);
		assertTrue(phone.await(p -> rows() == 4, 5000));
		assertTrue(stored().contains("30009"));

		// An empty server answer empties the local table too and swaps the list for the empty
		// view, leaving the list with no adapter.
		Backend.parcels().clear();
		PreUtils.putString(RuntimeEnvironment.getApplication(), "lastRefreshTime", "2024-06-04 08:00:00");
		phone.drag("pulllv_home_list", 0, 400);
		assertTrue(phone.await(p -> stored().isEmpty() && home.findViewById(R.id.inc_home_empty).isShown(), 5000));
		assertNull(((ListView) home.findViewById(android.R.id.list)).getAdapter());
	}

	@Test
	public void listTabsWorkAfterAPauseWithoutAStop() throws Exception {
		open();
		// a dialog over Home (the permission one at startup) pauses it and does not stop it
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		phone.click("rb_home_usual");
		assertEquals(2, rows());
	}

	@Test
	public void aReusedRowShowsItsOwnTakeBackState() throws Exception {
		phone = Session.phone();
		Session.signedIn("13800000001", 0);
		Session.parcel("ST9000000003").tackBackStatus = "1";
		home = Session.home(phone);
		ListView list = home.findViewById(android.R.id.list);
		// Builds row 2, whose failed take-back shows the contact block, then passes it as
		// convertView for row 1; the asserts check that the reused view drops that state for row
		// 1's take-back status "1".
		View row = list.getAdapter().getView(1, list.getAdapter().getView(2, null, list), list);
		TextView state = row.findViewById(R.id.tv_item_expr_state);
		assertEquals("回收成功", state.getText().toString());
		assertEquals(Color.BLACK, state.getCurrentTextColor());
		ImageView icon = row.findViewById(R.id.iv_item_expr_state);
		assertEquals(R.mipmap.icon_07_home, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, row.findViewById(R.id.ll_item_expr_contact).getVisibility());
	}

	@Test
	public void aFailedTakeBackRowCallsTheHotlineOnlyWithTheCallPermission() throws Exception {
		phone = Session.phone();
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
		Session.signedIn("13800000001", 0);
		home = Session.home(phone);
		ListView list = home.findViewById(android.R.id.list);
		// Row 2 is the failed take-back row, whose contact block places the call.
		View contact = list.getAdapter().getView(2, null, list).findViewById(R.id.ll_item_expr_contact);
		int sent = phone.outsideIntents.size(); // the permission request at startup
		contact.performClick();
		assertTrue(Session.toasted(phone, "打电话权限已被您禁止"));
		assertEquals(sent, phone.outsideIntents.size());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		contact.performClick();
		// Gives the click 100 ms to run before the intent list is read.
		phone.settle(100);
		Intent call = phone.outsideIntents.get(sent);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void bellShowsUnreadMessages() throws Exception {
		open();
		ImageView bell = (ImageView) phone.view("iv_info_title");
		// Polls for the unread icon, since the unread state arrives after Home opens.
		assertTrue(phone.await(p -> shadowOf(bell.getDrawable()).getCreatedFromResId() == R.mipmap.icon_09_1_home, 5000));
	}

	@Test
	public void sideMenuShowsTheProfile() throws Exception {
		open();
		phone.click("iv_person");
		assertTrue(phone.await(p -> "张伟".equals(text("tv_person_name")), 5000));
		assertEquals("中通快递", text("tv_person_company"));
		assertEquals("13800000001", text("tv_person_phone"));
		assertEquals("已认证", text("tv_person_infotag"));
		assertEquals("¥ 50.0 元", text("tv_item_pertags"));
	}

	@Test
	public void twoBackPressesLeaveTheApp() throws Exception {
		open();
		phone.back();
		// The first back only toasts; the second leaves top() null.
		assertTrue(Session.toasted(phone, "再按一次退出程序"));
		assertTrue(phone.top() instanceof HomeActivity);
		phone.back();
		assertNull(phone.top());
	}

	private String text(String id) {
		return ((TextView) phone.view(id)).getText().toString();
	}

	private int rows() {
		return ((ListView) home.findViewById(android.R.id.list)).getAdapter().getCount();
	}

	private static List<String> stored() {
		List<String> ids = new ArrayList<>();
		// Opens the database file by name, so it sees what the app wrote to disk.
		for (CurSendInfo c : new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "FbnCoursier.db", null)
				.getWritableDatabase()).newSession().getCurSendInfoDao().loadAll()) {
			ids.add(c.getSendId());
		}
		// Natural ordering makes the comparison independent of row order; "30001" to "30005" have
		// equal length, so they sort as numbers would.
		ids.sort(null);
		return ids;
	}
}
