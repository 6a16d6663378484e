package com.galvovex.fbncoursierapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galvovex.fbncoursierapp.greendao.DaoMaster;
import com.galvovex.fbncoursierapp.greendao.DaoSession;
import com.galvovex.fbncoursierapp.terminal.SortModel;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SDFileHelper;
import com.galvovex.fbncoursierapp.view.activity.CaptureActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpressInfoActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpressStoreActivity;
import com.galvovex.fbncoursierapp.view.activity.HomeActivity;
import com.galvovex.fbncoursierapp.view.activity.LoginActivity;

import com.tencent.mm.opensdk.modelpay.PayReq;

import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import standin.Backend;
import standin.Phone;
import standin.State;
import standin.WeChatApp;

/** Shared setup of the tests: a fresh stand-in and phone, a signed-in courier, and the steps several tests take. */
final class Session {
	static final String DEVICE = "device-1";

	private Session() {
	}

	/** A fresh stand-in and a phone whose person allowed the manifest's permissions. */
	static Phone phone() throws Exception {
		Backend.start();
		Backend.reset();
		Phone phone = new Phone();
		phone.grantPermissions();
		return phone;
	}

	/** What a sign-in of that courier on this device leaves (LoginActivity's 121 branch), signed in daysAgo days ago. */
	static State.Courier signedIn(String number, int daysAgo) {
		Context app = RuntimeEnvironment.getApplication();
		State.Courier c = Backend.courier(number);
		c.lastLoginDevice = DEVICE;
		new SDFileHelper(app).writeSDFile(DEVICE, "MoFangExpresserSigns.txt");
		PreUtils.putString(app, "loginTag", LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE));
		PreUtils.putInt(app, "userId", c.userId);
		PreUtils.putInt(app, "userStat", c.userStat);
		PreUtils.putString(app, "expPhone", c.phone);
		PreUtils.putString(app, "unionId", c.unionId);
		PreUtils.putString(app, "openId", c.openId);
		return c;
	}

	/** Starts the app (splash) and waits for Home with its parcel list. */
	static HomeActivity home(Phone phone) {
		phone.launch();
		if (!phone.await(p -> p.top() instanceof HomeActivity && p.dialog() == null, 8000)) {
			throw new AssertionError("home did not settle: " + phone.screen());
		}
		return (HomeActivity) phone.top();
	}

	/** On the login screen: asks for a code for that number and waits for the app to hold it; returns the code. */
	static String askCode(Phone phone, String number) {
		phone.type("et_login_phone", number);
		phone.click("btn_login_authcode");
		return smsCode(phone, number);
	}

	/** Launches the app and waits for the login screen. */
	static LoginActivity login(Phone phone) {
		phone.launch();
		if (!phone.await(p -> p.top() instanceof LoginActivity, 8000)) throw new AssertionError(phone.screen());
		return (LoginActivity) phone.top();
	}

	/** Waits until a toast with this text has shown. */
	static boolean toasted(Phone phone, String text) {
		List<String> seen = new ArrayList<>();
		return phone.await(p -> {
			seen.addAll(p.newToasts());
			return seen.contains(text);
		}, 8000);
	}

	static String pref(String key) {
		return PreUtils.getString(RuntimeEnvironment.getApplication(), key, null);
	}

	/** Courier 13800000001 (approved, union-1001) signed in today, on the home screen. */
	static Phone home() throws Exception {
		Phone phone = phone();
		signedIn("13800000001", 0);
		home(phone);
		return phone;
	}

	/** The text of a terminal's QR code: the terminal number follows the last "=". */
	static String code(String terminalNo) {
		return "http://lockers.example/t?terminalNo=" + terminalNo;
	}

	static <T extends Activity> T await(Phone phone, Class<T> screen) {
		assertTrue("expected " + screen.getSimpleName() + ", shown: " + phone.top(),
				phone.await(p -> screen.isInstance(p.top()), 5000));
		return screen.cast(phone.top());
	}

	static void until(Phone phone, String id, String text) {
		assertTrue(id + " should show " + text, phone.await(p -> {
			try {
				return text.equals(text(p, id));
			} catch (IllegalArgumentException notShownYet) {
				return false;
			}
		}, 5000));
	}

	/** The rows of the list with that id (or inside it), -1 while it is not shown or has no adapter. */
	static int rows(Phone phone, String id) {
		try {
			return list(phone.view(id)).getAdapter().getCount();
		} catch (IllegalArgumentException | NullPointerException notYet) {
			return -1;
		}
	}

	private static AdapterView<?> list(View v) {
		if (v instanceof AdapterView) {
			return (AdapterView<?>) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			AdapterView<?> found = list(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static boolean shown(Phone phone, String id) {
		try {
			return phone.view(id) != null;
		} catch (IllegalArgumentException notShown) {
			return false;
		}
	}

	static String text(Phone phone, String id) {
		return ((TextView) phone.view(id)).getText().toString();
	}

	static String lastToast(Phone phone) {
		List<String> toasts = phone.newToasts();
		return toasts.isEmpty() ? null : toasts.get(toasts.size() - 1);
	}

	static void scanTerminal(Phone phone, String terminalNo) throws Exception {
		phone.click("tv_home_scan");
		await(phone, CaptureActivity.class);
		phone.scan(code(terminalNo));
	}

	/** 5101's deposit form, reached by scanning; its overdue parcel counts as normal so no take-back comes first. */
	static ExpressStoreActivity form(Phone phone) throws Exception {
		parcel("ST9000000003").sendInforStat = 1;
		scanTerminal(phone, "5101");
		ExpressStoreActivity form = await(phone, ExpressStoreActivity.class);
		until(phone, "rb_expsto_small", "小\n剩余: 6");
		return form;
	}

	/** Fills the form for a parcel of that size (a radio id) to a recipient and confirms it. */
	static ExpressInfoActivity deposit(Phone phone, String size, String waybill, String recipient) {
		phone.click(size);
		phone.type("et_expsto_menu", waybill);
		phone.type("et_expsto_phone", recipient);
		assertTrue(phone.await(p -> p.dialog() == null, 5000));
		phone.type("et_expsto_confirm", recipient);
		phone.click("btn_expsto_confirm");
		return await(phone, ExpressInfoActivity.class);
	}

	static State.Parcel parcel(String orderNum) {
		for (State.Parcel p : Backend.parcels()) {
			if (p.orderNum.equals(orderNum)) {
				return p;
			}
		}
		return null;
	}

	static DaoSession db() {
		return new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "FbnCoursier.db", null)
				.getWritableDatabase()).newSession();
	}

	/** A phone at Login, the stand-ins reset, WeChat signed in as that user. */
	static Phone atLogin(String unionId) throws Exception {
		Phone phone = phone();
		WeChatApp.install(phone).user = unionId;
		login(phone);
		return phone;
	}

	/** Signed in as the courier of that WeChat user, at Home with its loading dialog gone. */
	static Phone homeByWeChat(String unionId) throws Exception {
		Phone phone = atLogin(unionId);
		phone.click("ib_login_wx");
		assertTrue(phone.screen(), phone.await(p -> p.top() instanceof HomeActivity && p.dialog() == null, 8000));
		return phone;
	}

	/** Waits for the app to say the SMS code just asked for was sent, showing no code, and reads it from the SMS. */
	static String smsCode(Phone phone, String mobile) {
		List<String> seen = new ArrayList<>();
		if (!phone.await(p -> seen.addAll(p.newToasts()) && seen.contains("验证码已发送"), 8000)) {
			throw new AssertionError("no code: " + phone.screen());
		}
		String code = Backend.state().smsCodes.get(mobile);
		assertFalse("a toast shows the code: " + seen, String.join(" ", seen).contains(code));
		return code;
	}

	/** At Home, opens the side menu and taps that row. */
	static void menu(Phone phone, String row) {
		phone.click("iv_person");
		phone.click(row);
	}

	/** On the company list (QueryAllTerminalActivity), once loaded, taps the company with that name. */
	static void pickCompany(Phone phone, String name) {
		assertTrue(phone.await(p -> ((ListView) p.view("lv_qt_terminal")).getCount() > 0, 3000));
		ListAdapter companies = ((ListView) phone.view("lv_qt_terminal")).getAdapter();
		for (int i = 0; i < companies.getCount(); i++) {
			if (((SortModel) companies.getItem(i)).getName().equals(name)) {
				phone.item("lv_qt_terminal", i);
				return;
			}
		}
		throw new AssertionError("no company " + name);
	}

	/**
	 * WeChat hands the app the result of paying the newest WeChat Pay order: the answer a test makes WeChat give,
	 * since the pay screens' SDK, with its signature check on, sends the stand-in no request.
	 */
	static void weChatPays(Phone phone, WeChatApp weChat, int errCode) {
		List<State.WxOrder> orders = Backend.state().wxOrders;
		PayReq req = new PayReq();
		req.prepayId = orders.get(orders.size() - 1).prepayId;
		Bundle request = new Bundle();
		req.toBundle(request);
		request.putString("_mmessage_appPackage", RuntimeEnvironment.getApplication().getPackageName());
		weChat.payAnswer = errCode;
		weChat.handle(phone, new Intent().setClassName("com.tencent.mm", "pay").putExtras(request));
		phone.settle(500);
	}
}
