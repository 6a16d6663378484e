package com.galvovex.fbncoursierapp;

import android.content.Context;

import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SDFileHelper;
import com.galvovex.fbncoursierapp.view.activity.HomeActivity;
import com.galvovex.fbncoursierapp.view.activity.LoginActivity;

import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import standin.Backend;
import standin.Phone;
import standin.State;

/** Shared setup of the login and home tests: a fresh stand-in and phone, a signed-in courier, toasts seen. */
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
		if (!toasted(phone, "验证码已发送")) throw new AssertionError("no code: " + phone.screen());
		return Backend.state().smsCodes.get(number);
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
}
