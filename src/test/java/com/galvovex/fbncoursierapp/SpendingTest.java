/*
 * Checks the spending screen opened from the home tab. It shows a default range of the last seven
 * days, which can be changed in a date dialog with two wheels. The dialog is driven by dragging
 * those wheels. The tests compare the range labels with dates computed from today, and the rows
 * with the screen's text dump. Other tests check that a range is refused when its end comes before
 * its start or when it spans more than 30 days. A denied calendar permission must end in the empty
 * view.
 */
package com.galvovex.fbncoursierapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.galvovex.fbncoursierapp.view.activity.ExpresserConsumeDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class SpendingTest {
	/**
	 * The rows expected for the default range, as `phone.screen()` prints them: terminal, count
	 * and amount per row.
	 */
	private static final String LAST_WEEK = "row 0: 5101 | 2次 | 1.0元\n    row 1: 5102 | 2次 | 1.0元\n";

	private static String day(int daysAgo) {
		// Formats a date the way the range labels show it, with the spaces inside the pattern, so
		// string equality with the labels holds.
		return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("MM 月 dd 日"));
	}

	private static Phone spending() throws Exception {
		Phone phone = Session.home();
		phone.click("rb_home_consume");
		// The default rows must appear within 5000 ms before any test acts on the screen.
		assertTrue(phone.await(p -> p.screen().contains(LAST_WEEK), 5000));
		return phone;
	}

	/** Turns a wheel of the date dialog the given number of days back: a finger drags it up. */
	private static void turnBack(Phone phone, String wheel, int days) {
		// The drag distance assumes each wheel item takes a third of the wheel's height. For
		// example, with a height of 300 and 10 days, the drag is -1000 px. The product is computed
		// in int before the float division.
		phone.drag(wheel, 0, -days * phone.view(wheel).getHeight() / 3f);
	}

	@Test
	public void lastWeekThenAChosenRange() throws Exception {
		Phone phone = spending();
		assertEquals(day(6), Session.text(phone, "tv_ecd_starttime"));
		assertEquals(day(0), Session.text(phone, "tv_ecd_endtime"));
		phone.click("ll_ecd_date");
		// Ten days back gives an 11-day range, day 10 through today, well under the 30-day limit.
		// The wider range then counts more uses at 5101.
		turnBack(phone, "wheelstart", 10);
		phone.click("action_sheet_done");
		assertTrue(phone.await(p -> p.screen().contains("row 0: 5101 | 5次 | 2.5元\n    row 1: 5102 | 2次 | 1.0元\n"), 5000));
		assertEquals(day(10), Session.text(phone, "tv_ecd_starttime"));
		// The reset icon brings back the seven-day default and its rows.
		phone.click("iv_ecd_date");
		assertTrue(phone.await(p -> p.screen().contains(LAST_WEEK), 5000));
		assertEquals(day(6), Session.text(phone, "tv_ecd_starttime"));
	}

	@Test
	public void endBeforeStartAndLongSpansRefused() throws Exception {
		Phone phone = spending();
		phone.click("ll_ecd_date");
		phone.newToasts();
		turnBack(phone, "wheelend", 1);
		phone.click("action_sheet_done");
		assertEquals(Collections.singletonList("结束时间不能小于起始时间"), phone.newToasts());
		// Forty days back is over the 30-day limit; the dialog stays open after the refusal.
		turnBack(phone, "wheelstart", 40);
		phone.click("action_sheet_done");
		assertEquals(Collections.singletonList("查询时间间隔不能大于30天"), phone.newToasts());
		assertNotNull(phone.dialog());
		phone.back();
		// Closing the dialog with back leaves the range and the rows as they were before the
		// dialog opened.
		assertEquals(day(6), Session.text(phone, "tv_ecd_starttime"));
		assertTrue(phone.screen().contains(LAST_WEEK));
	}

	@Test
	public void calendarPermissionDeniedLoadsNothing() throws Exception {
		Phone phone = Session.home();
		// The permission must be denied before the screen opens, so that the screen has to ask for
		// it.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CALENDAR);
		phone.click("rb_home_consume");
		ExpresserConsumeDetailActivity screen = (ExpresserConsumeDetailActivity) phone.top();
		assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
		// Robolectric records the permission request but does not answer it, so the denial is
		// handed straight to the activity's callback, with request code 103.
		screen.onRequestPermissionsResult(103, new String[] {Manifest.permission.READ_CALENDAR},
				new int[] {PackageManager.PERMISSION_DENIED});
		phone.settle(1000);
		assertEquals("读取日历权限已被您禁止", Session.text(phone, "tv_dialog_base"));
		phone.click("btn_dialog_base");
		// After the dialog is dismissed, no rows are loaded and the empty view shows its text.
		assertFalse(phone.screen().contains("row 0:"));
		assertEquals("暂无消费记录", Session.text(phone, "inc_ecd_empty"));
	}
}
