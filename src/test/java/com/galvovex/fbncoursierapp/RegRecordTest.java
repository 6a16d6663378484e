/*
 * Opens the courier's recharge records from the side menu and checks how they page. The first page
 * holds 20 rows, and pulling up adds 5 more for 25. A further pull up toasts that there is no
 * more, and pulling down starts again at 20. The second test makes the backend fail the
 * detailed_rechargeDetails call and checks that each failed load only toasts a network error,
 * keeping both the rows and the current page.
 */
package com.galvovex.fbncoursierapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.galvovex.fbncoursierapp.view.activity.ExpresserRegRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

import standin.Backend;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class RegRecordTest {
	private static int rows(Phone phone) {
		return ((ListView) phone.top().findViewById(android.R.id.list)).getCount();
	}

	/** Drags the list by dy (scrolling it first where it is not at that end) until the condition holds. */
	private static boolean pull(Phone phone, int dy, Predicate<Phone> until) {
		// Up to three drags with a one-second wait after each, since one drag may only scroll the
		// list toward its end without triggering a load.
		for (int i = 0; i < 3; i++) {
			phone.drag("lv_err_list", 0, dy);
			if (phone.await(until, 1000)) return true;
		}
		return false;
	}

	@Test
	public void recordsPageOnPullUpUntilNoMoreAndStartAgainOnPullDown() throws Exception {
		Phone phone = Session.homeByWeChat("union-1001");
		Session.menu(phone, "inc_person_wallet");
		assertTrue(phone.await(p -> p.top() instanceof ExpresserRegRecordActivity && rows(p) == 20, 3000));
		assertTrue(pull(phone, -1500, p -> rows(p) == 25));
		// Clears earlier toasts so the next wait sees only the end-of-list toast.
		phone.newToasts();
		assertTrue(pull(phone, -1500, p -> p.newToasts().contains("没有更多内容了")));
		assertEquals(25, rows(phone));
		assertTrue(pull(phone, 1500, p -> rows(p) == 20));
	}

	@Test
	public void aFailedLoadKeepsTheRecordsShownAndTheirPage() throws Exception {
		Phone phone = Session.homeByWeChat("union-1001");
		Session.menu(phone, "inc_person_wallet");
		assertTrue(phone.await(p -> p.top() instanceof ExpresserRegRecordActivity && rows(p) == 20, 3000));
		Backend.state().failingCalls.add("detailed_rechargeDetails");
		assertTrue(pull(phone, -1500, p -> p.newToasts().contains("网络连接异常,请稍后重试")));
		Backend.state().failingCalls.clear();
		assertTrue(pull(phone, -1500, p -> rows(p) == 25));
		Backend.state().failingCalls.add("detailed_rechargeDetails");
		// A failed pull-down keeps all 25 rows, and the next pull up reports no more content, so
		// the page counter was not reset by the failure.
		assertTrue(pull(phone, 1500, p -> p.newToasts().contains("网络连接异常,请稍后重试")));
		assertEquals(25, ((ListView) phone.top().findViewById(android.R.id.list)).getAdapter().getCount());
		Backend.state().failingCalls.clear();
		assertTrue(pull(phone, -1500, p -> p.newToasts().contains("没有更多内容了")));
		assertEquals(25, rows(phone));
	}
}
