/*
 * Drives the settings screen through the running app: every test first signs in by WeChat and
 * opens settings from the home menu, then taps views by their id names and checks what the screen,
 * the toasts, the backend state, the local greenDAO tables and the saved preferences hold
 * afterwards. Feedback is checked at both length limits and on the backend record it creates. The
 * terms, about and company pages are checked by the URL their WebView loads. Clearing the cache
 * and logging out are checked against `cachedRows()` and the preference keys they must remove or
 * keep.
 */
package com.galvovex.fbncoursierapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvovex.fbncoursierapp.greendao.DaoMaster;
import com.galvovex.fbncoursierapp.greendao.DaoSession;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.view.activity.ExpresserSettingActivity;
import com.galvovex.fbncoursierapp.view.activity.LoginActivity;
import com.galvovex.fbncoursierapp.view.activity.SettingSuggestActivity;
import com.galvovex.fbncoursierapp.view.activity.WebViewGuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import standin.Backend;
import standin.Phone;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private Phone phone;

	@Before
	public void openSettings() throws Exception {
		// Signs in as the courier with union id union-1001; the phone 13800000001 and user id 1001
		// asserted below belong to that courier.
		phone = Session.homeByWeChat("union-1001");
		Session.menu(phone, "rl_person_set");
		assertTrue(phone.await(p -> p.top() instanceof ExpresserSettingActivity, 3000));
		// Drains the toasts raised while signing in, so each later `newToasts()` call returns only
		// those the test itself causes.
		phone.newToasts();
	}

	/**
	 * Opens the app's own database file by name and adds up the rows of the current-parcel,
	 * history and terminal tables; a result of 0 means all three are empty.
	 */
	private long cachedRows() {
		DaoSession db = new DaoMaster(new DaoMaster.DevOpenHelper(app, "FbnCoursier.db").getWritableDatabase()).newSession();
		return db.getCurSendInfoDao().count() + db.getHisSendInfoDao().count() + db.getTerminalDao().count();
	}

	private String page() {
		// Reads the URL that Robolectric's WebView shadow recorded as last loaded into
		// `wv_news_detail` of the screen now on top.
		return shadowOf((WebView) phone.view("wv_news_detail")).getLastLoadedUrl();
	}

	@Test
	public void feedbackOf15To150CharactersIsSent() {
		phone.click("rl_setting_suggest");
		String text = "柜门有时打不开希望尽快修理一下";
		// `text` is exactly 15 characters, so `substring(1)` leaves 14 and must be refused as too
		// short.
		phone.type("et_ss_suggest", text.substring(1));
		phone.click("btn_ss_confirm");
		// Ten copies of the 15-character text plus one character gives 151, one over the 150
		// limit.
		phone.type("et_ss_suggest", String.join("", Collections.nCopies(10, text)) + "吧");
		phone.click("btn_ss_confirm");
		// Both refusals come back in the order of the two taps, and the feedback screen stays
		// open.
		assertEquals(Arrays.asList("您输入的文字太少啦,至少15个字哟", "请限制在150个字以内"), phone.newToasts());
		assertTrue(phone.top() instanceof SettingSuggestActivity);

		phone.type("et_ss_suggest", text);
		phone.click("btn_ss_confirm");
		assertTrue(phone.await(p -> p.top() instanceof ExpresserSettingActivity, 3000));
		assertEquals(Collections.singletonList("您的意见已提交"), phone.newToasts());
		// `AccountApi.feedback` stores the request's openId field as `unionId`, so this also
		// checks which id the app sends in that field.
		State.Feedback f = Backend.state().feedback.get(0);
		assertEquals(text, f.content);
		assertEquals("13800000001", f.mobile);
		assertEquals("union-1001", f.unionId);
	}

	@Test
	public void termsAboutAndCompanyPagesOpen() {
		phone.click("rl_setting_service");
		assertTrue(phone.top() instanceof WebViewGuideActivity);
		assertEquals("服务条款", ((TextView) phone.view("tv_title")).getText().toString());
		assertEquals("file:///android_asset/license.html", page());
		// Goes back to settings, because the about row is on the settings screen, not on the terms
		// page.
		phone.back();
		phone.click("rl_setting_about");
		assertEquals("当前版本：V1.0", ((TextView) phone.view("tv_about_version")).getText().toString());
		phone.click("rl_about_introduce");
		// The company page opens in a screen whose WebView has the same id, so `page()` reads it
		// as well.
		assertEquals("file:///android_asset/companyInfo.html", page());
	}

	@Test
	public void clearingTheCacheEmptiesTheTablesAndRefreshTimesOnce() {
		// Preconditions: signing in must have filled the tables and saved a sync time, or the
		// clean below would have nothing to remove.
		assertTrue(cachedRows() > 0);
		assertTrue(PreUtils.getString(app, "LastTime", null) != null);
		phone.click("rl_setting_clean");
		assertTrue(phone.await(p -> p.newToasts().contains("清除缓存成功"), 3000));
		assertEquals(0, cachedRows());
		for (String key : new String[] {"LastTime", "LastHisTime", "LastTerminalTime", "allTerminalId"}) {
			assertNull(key, PreUtils.getString(app, key, null));
		}
		// Clearing the cache keeps the sign-in, so `userId` is still 1001.
		assertEquals(1001, PreUtils.getInt(app, "userId", 0));
		// With the tables already empty, a second tap gives a different toast.
		phone.click("rl_setting_clean");
		assertEquals(Collections.singletonList("没有缓存需要清除"), phone.newToasts());
	}

	@Test
	public void loggingOutClearsEverythingAndOpensLogin() {
		assertTrue(cachedRows() > 0);
		phone.click("btn_setting_exit");
		assertTrue(phone.top() instanceof LoginActivity);
		// Login must be the only screen left, so back cannot return to the signed-in screens.
		assertEquals(1, phone.activities().size());
		// The default of -1 tells a missing extra apart from a `jumpTag` of 0.
		assertEquals(0, phone.top().getIntent().getIntExtra("jumpTag", -1));
		// Logging out leaves the config preferences with no keys at all, unlike the cache clean.
		assertTrue(app.getSharedPreferences("config", Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals(0, cachedRows());
	}
}
