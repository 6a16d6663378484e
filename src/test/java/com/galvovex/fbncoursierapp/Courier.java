package com.galvovex.fbncoursierapp;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SDFileHelper;
import com.galvovex.fbncoursierapp.view.activity.HomeActivity;

import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.Phone;

/** The money tests' courier: 1001 (approved, balance 50 yuan) signed in as LoginActivity leaves it, on the home screen. */
final class Courier {
	static final String UNION_ID = "union-1001";

	private Courier() {
	}

	static Phone signedIn() throws Exception {
		Backend.start();
		Backend.reset();
		Context app = RuntimeEnvironment.getApplication();
		new SDFileHelper(app).writeSDFile("device-1", "MoFangExpresserSigns.txt");
		PreUtils.putString(app, "loginTag", FBNCAUtils.getNowDateStr());
		PreUtils.putInt(app, "userId", 1001);
		PreUtils.putInt(app, "userStat", 1);
		PreUtils.putString(app, "expPhone", "13800000001");
		PreUtils.putString(app, "unionId", UNION_ID);
		PreUtils.putString(app, "openId", "open-1001");
		Phone phone = new Phone();
		phone.grantPermissions();
		phone.launch();
		assertTrue(phone.await(p -> p.top() instanceof HomeActivity, 5000));
		return phone;
	}
}
