package com.galvovex.fbncoursierapp;

import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.galvovex.fbncoursierapp.terminal.SortModel;
import com.galvovex.fbncoursierapp.view.activity.HomeActivity;
import com.galvovex.fbncoursierapp.view.activity.LoginActivity;

import standin.Backend;
import standin.Phone;
import standin.WeChatApp;

/** A fresh phone with WeChat installed, signed in to the app through the Login screen's WeChat button. */
final class AccountSession {
	private AccountSession() {
	}

	/** A phone at Login, the stand-ins reset, WeChat signed in as that user. */
	static Phone atLogin(String unionId) throws Exception {
		Backend.start();
		Backend.reset();
		Phone phone = new Phone();
		phone.grantPermissions();
		WeChatApp.install(phone).user = unionId;
		phone.launch();
		assertTrue(phone.await(p -> p.top() instanceof LoginActivity, 5000));
		return phone;
	}

	/** Signed in as the courier of that WeChat user, at Home. */
	static Phone home(String unionId) throws Exception {
		Phone phone = atLogin(unionId);
		phone.click("ib_login_wx");
		assertTrue(phone.screen(), phone.await(p -> p.top() instanceof HomeActivity, 8000));
		return phone;
	}

	/** Waits for the app to get the SMS code just asked for, and reads it on the phone (the stand-in's record). */
	static String smsCode(Phone phone, String mobile) {
		assertTrue(phone.await(p -> p.newToasts().contains("验证码已发送"), 3000));
		return Backend.state().smsCodes.get(mobile);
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
}
