/*
 * Checks where the launch screen leads: to login when nothing is saved, and to home when a saved
 * session and device file exist.
 */
package com.galvovex.fbncoursierapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SDFileHelper;
import com.galvovex.fbncoursierapp.view.activity.HomeActivity;
import com.galvovex.fbncoursierapp.view.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	@Test
	public void withoutSessionOpensLoginWithJumpTag0() {
		Phone phone = new Phone();
		phone.launch();
		assertTrue(phone.await(p -> p.top() instanceof LoginActivity, 5000));
		// `getExtras()` gives null when the intent has no extras, so this also requires that
		// extras were passed.
		assertEquals(0, phone.top().getIntent().getExtras().getInt("jumpTag"));
	}

	@Test
	public void withSessionOpensHome() {
		Backend.start();
		Backend.reset();
		Context app = RuntimeEnvironment.getApplication();
		// Writes the device file and the preference keys of a signed-in courier with `userStat` 1
		// before launching, so the launch screen finds a session.
		new SDFileHelper(app).writeSDFile("device-1", "MoFangExpresserSigns.txt");
		PreUtils.putString(app, "expPhone", "13800000001");
		PreUtils.putString(app, "unionId", "union-1001");
		PreUtils.putInt(app, "userId", 1001);
		PreUtils.putInt(app, "userStat", 1);
		Phone phone = new Phone();
		phone.launch();
		assertTrue(phone.await(p -> p.top() instanceof HomeActivity, 5000));
	}
}
