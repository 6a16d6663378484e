/*
 * Tests the notification list opened from Home's bell after a WeChat login as "union-1001". The
 * setup waits for three rows with the tips view hidden, then drains toasts so each test sees only
 * its own. message looks up a backend message by id and fails the test for an unknown id. Reading
 * a message marks it read, a message deleted on the server is dropped from the list with a toast,
 * and marking all read changes only some messageState values.
 */
package com.galvovex.fbncoursierapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.galvovex.fbncoursierapp.view.activity.HomeInformActivity;
import com.galvovex.fbncoursierapp.view.activity.WebViewGuideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.Backend;
import standin.Phone;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class HomeInformTest {
	private Phone phone;

	@Before
	public void openNotifications() throws Exception {
		phone = Session.homeByWeChat("union-1001");
		phone.click("iv_info_title");
		assertTrue(phone.await(p -> p.top() instanceof HomeInformActivity && rows(p) == 3, 3000));
		assertFalse(phone.top().findViewById(R.id.ll_homeinfo_tips).isShown());
		phone.newToasts();
	}

	private static int rows(Phone phone) {
		return ((ListView) phone.view("lv_homeinfo")).getCount();
	}

	private static State.Message message(String id) {
		for (State.Message m : Backend.state().messages) {
			if (m.id.equals(id)) return m;
		}
		throw new AssertionError(id);
	}

	@Test
	public void readingOneOpensItsPageAndMarksItReadAndADeletedOneGoes() {
		// Row 1 is message "2": its page opens in the web view and its state becomes 1.
		phone.item("lv_homeinfo", 1);
		assertTrue(phone.await(p -> p.top() instanceof WebViewGuideActivity, 3000));
		assertEquals("http://courier.example/notice/2.html", shadowOf((WebView) phone.view("wv_news_detail")).getLastLoadedUrl());
		assertEquals(1, message("2").messageState);
		phone.back();
		assertTrue(phone.top() instanceof HomeInformActivity);

		// Deleting message "3" on the server first makes the tap on row 0 remove it, leaving two
		// rows.
		message("3").deleted = true;
		phone.item("lv_homeinfo", 0);
		assertTrue(phone.await(p -> rows(p) == 2, 3000));
		assertEquals(Collections.singletonList("该消息已被删除"), phone.newToasts());
		assertTrue(phone.view("ll_homeinfo_tips").isShown());
		phone.click("tv_title_tips");
		assertEquals(Collections.singletonList("无未读消息"), phone.newToasts());
	}

	@Test
	public void markingAllReadMarksTheUnreadOnes() {
		phone.click("tv_title_tips");
		assertTrue(phone.await(p -> p.view("ll_homeinfo_tips").isShown(), 3000));
		assertEquals(1, message("2").messageState);
		assertEquals(1, message("3").messageState);
		assertEquals(0, message("5").messageState);
	}
}
