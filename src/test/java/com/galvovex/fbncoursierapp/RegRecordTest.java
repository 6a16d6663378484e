package com.galvovex.fbncoursierapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.galvovex.fbncoursierapp.view.activity.ExpresserRegRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class RegRecordTest {
	private static int rows(Phone phone) {
		return ((ListView) phone.top().findViewById(android.R.id.list)).getCount();
	}

	/** Drags the list by dy (scrolling it first where it is not at that end) until the condition holds. */
	private static boolean pull(Phone phone, int dy, Predicate<Phone> until) {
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
		phone.newToasts();
		assertTrue(pull(phone, -1500, p -> p.newToasts().contains("没有更多内容了")));
		assertEquals(25, rows(phone));
		assertTrue(pull(phone, 1500, p -> rows(p) == 20));
	}
}
