/*
 * Exercises the parcel records screen reached from Home's records tab. It covers the current and
 * collected tabs, pull-to-refresh, searching by phone or terminal, changing a recipient's phone
 * from the details screen, and how list rows show the take-back state. records() brings the
 * signed-in courier to this list once five current rows have loaded. refresh() sets the stored
 * last refresh time into the past before pulling, so the pull reloads. Tests change backend
 * parcels or the local greenDAO tables between steps, then check the row counts and the database
 * through Session.db.
 */
package com.galvovex.fbncoursierapp;

import static com.galvovex.fbncoursierapp.Session.await;
import static com.galvovex.fbncoursierapp.Session.lastToast;
import static com.galvovex.fbncoursierapp.Session.rows;
import static com.galvovex.fbncoursierapp.Session.text;
import static com.galvovex.fbncoursierapp.Session.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.app.Instrumentation;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galvovex.fbncoursierapp.greendao.CurSendInfo;
import com.galvovex.fbncoursierapp.greendao.CurSendInfoDao;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.view.activity.CaptureActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpressDetailsActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpressRecodeActivity;
import com.galvovex.fbncoursierapp.view.activity.QueryExpressRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.Phone;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	@Test
	public void currentAndCollectedTabsComeFromTheServerAndRefresh() throws Exception {
		Phone phone = records();
		// a prompt over the screen (the camera permission's) pauses it without stopping it
		Instrumentation prompt = InstrumentationRegistry.getInstrumentation();
		// Pausing and resuming before the tab click shows that the list still loads after such a
		// prompt has come and gone.
		prompt.callActivityOnPause(phone.top());
		prompt.callActivityOnResume(phone.top());
		phone.click("rb_er_istake");
		assertTrue(phone.await(p -> rows(p, "pulllv_er_list") == 2, 5000));
		// The collected tab also stores its two rows in the local HisSendInfo table.
		assertEquals(2, Session.db().getHisSendInfoDao().count());

		// Marking YD9000000004 as collected on the backend does not change the current tab by
		// itself: it still shows 5 rows until a pull reloads it to 4, and the local CurSendInfo
		// table shrinks to match.
		State.Parcel collected = Session.parcel("YD9000000004");
		collected.sendInforStat = 3;
		collected.takeOutTime = "2024-06-04 08:00:00";
		phone.click("rb_er_nottake");
		assertEquals(5, rows(phone, "pulllv_er_list"));
		PreUtils.putString(RuntimeEnvironment.getApplication(), "lastRefreshTime", "2024-06-04 08:00:00");
		phone.drag("pulllv_er_list", 0, 600);
		assertTrue(phone.await(p -> rows(p, "pulllv_er_list") == 4, 5000));
		assertEquals(4, Session.db().getCurSendInfoDao().count());
	}

	@Test
	public void searchByPhoneFromSuggestionsOrByScanningATerminal() throws Exception {
		Phone phone = records();
		phone.click("tv_er_query");
		await(phone, QueryExpressRecordActivity.class);
		// The partial number "139123400" matches five recipient phones; one more digit narrows the
		// list so that item 0 is 13912340001, which then fills the query field and filters the
		// list to its single parcel.
		phone.type("filter_edit_second", "139123400");
		assertEquals(5, rows(phone, "lv_qt_terminal_second"));
		phone.type("filter_edit_second", "1391234000");
		phone.item("lv_qt_terminal_second", 0);
		await(phone, ExpressRecodeActivity.class);
		assertEquals("13912340001", text(phone, "tv_er_query"));
		assertEquals(1, rows(phone, "pulllv_er_list"));

		phone.click("iv_er_scan");
		await(phone, CaptureActivity.class);
		// Scanning terminal 5102 puts that terminal's name into the query and shows its two
		// parcels; a refresh keeps that filter, still 2 rows.
		phone.scan(Session.code("5102"));
		await(phone, ExpressRecodeActivity.class);
		until(phone, "tv_er_query", "图书馆快递柜");
		assertEquals(2, rows(phone, "pulllv_er_list"));
		refresh(phone);
		assertTrue(phone.await(p -> rows(p, "pulllv_er_list") == 2, 5000));
	}

	@Test
	public void refreshingASearchForATerminalNameTheAppDoesNotKnowDropsTheLastTerminal() throws Exception {
		Phone phone = records();
		// Renaming terminal 5101 on the backend and refreshing brings the new name into the app's
		// list, which the later name search relies on.
		Backend.state().terminal("5101").terminalName = "东门新柜";
		refresh(phone);
		assertTrue(phone.await(p -> p.screen().contains("东门新柜"), 5000));
		phone.click("iv_er_scan");
		await(phone, CaptureActivity.class);
		phone.scan(Session.code("5102"));
		await(phone, ExpressRecodeActivity.class);
		until(phone, "tv_er_query", "图书馆快递柜");
		phone.click("tv_er_query");
		await(phone, QueryExpressRecordActivity.class);
		phone.type("filter_edit_second", "东门新");
		phone.item("lv_qt_terminal_second", 0);
		await(phone, ExpressRecodeActivity.class);
		// Searching the new name shows 5101's three parcels; refreshing that search then gets the
		// "no such terminal" toast and the list falls back to all five rows.
		assertEquals(3, rows(phone, "pulllv_er_list"));
		refresh(phone);
		assertTrue(Session.toasted(phone, "无此终端"));
		assertTrue(phone.await(p -> rows(p, "pulllv_er_list") == 5, 5000));
	}

	@Test
	public void suggestionsLeaveOutRecordsWithoutATerminalOrPhone() throws Exception {
		Phone phone = records();
		CurSendInfoDao dao = Session.db().getCurSendInfoDao();
		// These two rows carry null or empty values in fields the backend's records fill; the
		// counts below match the counts without them, one terminal for the first search and five
		// phones for "139".
		dao.insert(new CurSendInfo(null, "XX9000000008", null, "39008", 1, "01-01", "2024-06-01 08:00:00", "", "5101", null, "1"));
		dao.insert(new CurSendInfo(null, "XX9000000009", "", "39009", 1, "01-02", "2024-06-01 08:00:00", "", "5101", "", "1"));
		phone.click("tv_er_query");
		await(phone, QueryExpressRecordActivity.class);
		phone.type("filter_edit_second", "图");
		assertEquals(1, rows(phone, "lv_qt_terminal_second"));
		phone.type("filter_edit_second", "139");
		assertEquals(5, rows(phone, "lv_qt_terminal_second"));
	}

	@Test
	public void changingAStoredParcelsRecipientPhone() throws Exception {
		Phone phone = records();
		// Row 1 is parcel YT9000000001 for recipient 13912340001, as the checks at the end show.
		phone.item("pulllv_er_list", 1);
		await(phone, ExpressDetailsActivity.class);
		phone.click("btn_ed_changephone");
		phone.click("btn_changephone_confirm");
		assertEquals("请输入新的手机号", lastToast(phone));
		phone.type("et_changephone_new", "1391234");
		phone.click("btn_changephone_confirm");
		assertEquals("请输入确认号码", lastToast(phone));
		phone.type("et_changephone_confirm", "1391234");
		phone.click("btn_changephone_confirm");
		assertEquals("请输入正确格式的手机号", lastToast(phone));
		phone.type("et_changephone_new", "13912340001");
		// Typing the number the parcel already has triggers a toast as soon as it is entered,
		// before any confirm.
		assertEquals("手机号与当前一致，请更换手机号", lastToast(phone));
		phone.type("et_changephone_new", "13912340092");
		// 13912340092 is a recipient who asked for home delivery: a tip appears, the confirm field
		// is disabled, and confirm is refused with a toast.
		assertTrue(phone.await(p -> Session.shown(p, "tv_changephone_tips1"), 5000));
		assertFalse(phone.view("et_changephone_confirm").isEnabled());
		phone.click("btn_changephone_confirm");
		assertEquals("该用户要求送货上门", lastToast(phone));

		phone.type("et_changephone_new", "13912349999");
		assertTrue(phone.await(p -> Session.shown(p, "et_changephone_confirm"), 5000));
		assertTrue(phone.view("et_changephone_confirm").isEnabled());
		phone.type("et_changephone_confirm", "13912349998");
		phone.click("btn_changephone_confirm");
		assertEquals("两次输入的号码不一致", lastToast(phone));
		phone.type("et_changephone_confirm", "13912349999");
		phone.click("btn_changephone_confirm");
		// Once both numbers match, the details screen shows the new phone, the backend parcel has
		// it with isChange "0", and the local CurSendInfo row is updated; a second change is then
		// refused.
		until(phone, "tv_ed_receiverum", "13912349999");
		assertEquals("发送成功", lastToast(phone));
		State.Parcel parcel = Session.parcel("YT9000000001");
		assertEquals("13912349999", parcel.phone);
		assertEquals("0", parcel.isChange);
		CurSendInfo row = Session.db().getCurSendInfoDao().queryBuilder()
				.where(CurSendInfoDao.Properties.SendId.eq(parcel.sendId)).unique();
		assertEquals("13912349999", row.getPhone());
		phone.click("btn_ed_changephone");
		assertEquals("不能修改手机号", lastToast(phone));
	}

	@Test
	public void aReusedRowShowsItsOwnTakeBackStateAndCallsOnlyWithThePermission() throws Exception {
		Phone phone = records();
		Session.parcel("ST9000000003").tackBackStatus = "1";
		refresh(phone);
		ListView list = phone.top().findViewById(android.R.id.list);
		// Waiting on row 3's take-back status confirms that the refreshed data has reached the
		// adapter.
		assertTrue(phone.await(p -> "1".equals(((CurSendInfo) list.getAdapter().getItem(3)).getTakeBackStatus()), 5000));
		// Row 4 is built fresh, and its contact area is clicked with CALL_PHONE denied, which must
		// show the permission toast.
		View failed = list.getAdapter().getView(4, null, list);
		View contact = failed.findViewById(R.id.ll_item_expr_contact);
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
		contact.performClick();
		assertEquals("打电话权限已被您禁止", lastToast(phone));

		// Passing row 4's view as convertView makes the adapter reuse it for row 3; the reused
		// view must show row 3's take-back success in black with the home icon, and hide the
		// contact area that row 4 showed.
		View row = list.getAdapter().getView(3, failed, list);
		TextView state = row.findViewById(R.id.tv_item_expr_state);
		assertEquals("回收成功", state.getText().toString());
		assertEquals(Color.BLACK, state.getCurrentTextColor());
		ImageView icon = row.findViewById(R.id.iv_item_expr_state);
		assertEquals(R.mipmap.icon_07_home, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, contact.getVisibility());
	}

	/** Pulls the list down to refresh it, the last refresh long ago. */
	private static void refresh(Phone phone) {
		// Any saved time well in the past will do; a recent lastRefreshTime could keep the pull
		// from asking the server.
		PreUtils.putString(RuntimeEnvironment.getApplication(), "lastRefreshTime", "2024-06-04 08:00:00");
		phone.drag("pulllv_er_list", 0, 600);
	}

	private static Phone records() throws Exception {
		Phone phone = Session.home();
		phone.click("rb_home_recode");
		await(phone, ExpressRecodeActivity.class);
		// Five current parcels is the backend's starting set for this courier, which every test's
		// counts start from.
		assertTrue(phone.await(p -> rows(p, "pulllv_er_list") == 5, 5000));
		return phone;
	}
}
