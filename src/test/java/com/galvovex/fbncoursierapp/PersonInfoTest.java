/*
 * Signs in through WeChat as union-1001, opens the profile from the side menu, and checks the
 * name, ID number and company shown there. It then changes the company through the company picker.
 * Picking the current company gives a toast and leaves the confirm button hidden. Picking another
 * company shows the confirm button, and confirming updates both the backend's company code and the
 * app's stored express name and code.
 */
package com.galvovex.fbncoursierapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.view.activity.ExpresserPersonInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.Backend;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class PersonInfoTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void anApprovedCourierSeesTheProfileAndChangesCompany() throws Exception {
		Phone phone = Session.homeByWeChat("union-1001");
		Session.menu(phone, "rl_person_info");
		assertTrue(phone.await(p -> p.top() instanceof ExpresserPersonInfoActivity, 3000));
		assertEquals("张伟", Session.text(phone, "tv_epi_name"));
		assertEquals("110101199001011234", Session.text(phone, "tv_epi_idcard"));
		assertEquals("中通快递", Session.text(phone, "tv_epi_com"));
		// Drains the toasts gathered so far, so the later comparisons see only the toasts raised
		// by the company changes.
		phone.newToasts();

		phone.click("rl_epi_company");
		Session.pickCompany(phone, "中通快递");
		assertTrue(phone.await(p -> p.top() instanceof ExpresserPersonInfoActivity, 3000));
		assertEquals(Collections.singletonList("所选快递公司与原公司相同"), phone.newToasts());
		assertFalse(phone.top().findViewById(R.id.btn_epi_confirm).isShown());

		phone.click("rl_epi_company");
		Session.pickCompany(phone, "圆通速递");
		assertTrue(phone.await(p -> p.top() instanceof ExpresserPersonInfoActivity, 3000));
		assertEquals("确认修改", Session.text(phone, "btn_epi_confirm"));
		phone.click("btn_epi_confirm");
		// The confirm button hiding again is the sign that the change call has finished; the toast
		// and the stored values are checked only after that.
		assertTrue(phone.await(p -> !p.top().findViewById(R.id.btn_epi_confirm).isShown(), 3000));
		assertEquals(Collections.singletonList("修改成功"), phone.newToasts());
		assertEquals("YT01", Backend.courier("13800000001").company);
		assertEquals("圆通速递", PreUtils.getString(app, "express", null));
		assertEquals("YT01", PreUtils.getString(app, "expressNum", null));
	}
}
