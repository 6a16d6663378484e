/*
 * Signs in through WeChat as union-1003, whose profile row opens the registration form instead of
 * the profile, and submits the form again. Submitting without a name is refused with a toast.
 * After the name is filled in and a company is picked through QueryAllTerminalActivity, submitting
 * returns to Home. The backend courier then has userStat 2 and company YD05, the stored userStat
 * follows, and the side menu tag reads pending review.
 */
package com.galvovex.fbncoursierapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.view.activity.ExpresserRegisterActivity;
import com.galvovex.fbncoursierapp.view.activity.HomeActivity;
import com.galvovex.fbncoursierapp.view.activity.QueryAllTerminalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.Backend;
import standin.Phone;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void aRejectedCourierReCertifiesAndWaitsForReview() throws Exception {
		Phone phone = Session.homeByWeChat("union-1003");
		Session.menu(phone, "rl_person_info");
		assertTrue(phone.await(p -> p.top() instanceof ExpresserRegisterActivity, 3000));
		// Drops earlier toasts so the list compared after the submit holds only the submit's
		// toast.
		phone.newToasts();
		phone.type("et_reg_idcard", "110101199203033456");
		phone.click("btn_reg_submit");
		assertEquals(Collections.singletonList("请输入真实姓名"), phone.newToasts());

		phone.type("et_reg_name", "王强");
		phone.click("tv_reg_company");
		// Tapping the company field opens the picker at once, with no wait, before pickCompany
		// waits for the list to load.
		assertTrue(phone.top() instanceof QueryAllTerminalActivity);
		Session.pickCompany(phone, "韵达快递");
		assertTrue(phone.await(p -> p.top() instanceof ExpresserRegisterActivity, 3000));
		assertEquals("韵达快递", ((TextView) phone.view("tv_reg_company")).getText().toString());
		phone.click("btn_reg_submit");
		assertTrue(phone.await(p -> p.top() instanceof HomeActivity, 3000));
		assertEquals(Collections.singletonList("提交成功,请耐心等待审核"), phone.newToasts());
		State.Courier c = Backend.courier("13800000003");
		assertEquals(2, c.userStat);
		assertEquals("YD05", c.company);
		assertEquals(2, PreUtils.getInt(app, "userStat", 0));
		assertTrue(phone.await(p -> "待审核".equals(((TextView) p.view("tv_person_infotag")).getText().toString()), 3000));
	}
}
