/*
 * Covers Home's scan button: the capture screen's torch switch, and where each scanned terminal
 * code leads. 5101 opens the deposit form, with the terminal number, union id and storeJumpTag 1
 * in its extras and the free boxes per size shown. 5102 opens the take-back list. 5103 with a low
 * balance opens recharge. An unknown number or an empty number returns to Home with a mismatch
 * toast.
 */
package com.galvovex.fbncoursierapp;

import static com.galvovex.fbncoursierapp.Session.await;
import static com.galvovex.fbncoursierapp.Session.lastToast;
import static com.galvovex.fbncoursierapp.Session.scanTerminal;
import static com.galvovex.fbncoursierapp.Session.text;
import static com.galvovex.fbncoursierapp.Session.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.os.Bundle;

import com.galvovex.fbncoursierapp.view.activity.CaptureActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpressRecycleListActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpressStoreActivity;
import com.galvovex.fbncoursierapp.view.activity.HomeActivity;
import com.galvovex.fbncoursierapp.view.activity.RechargeNormalActivity;
import com.mining.app.zxing.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.Backend;
import standin.Phone;

@RunWith(RobolectricTestRunner.class)
public class ScanTerminalTest {
	@Test
	public void scanningATerminalsCodeOpensItsDepositForm() throws Exception {
		Phone phone = Session.home();
		// Setting ST9000000003 to status 1 keeps 5101's overdue parcel from sending the scan to
		// take-back first, as Session.form also does.
		Session.parcel("ST9000000003").sendInforStat = 1;
		phone.click("tv_home_scan");
		await(phone, CaptureActivity.class);
		phone.click("ll_flashlight");
		// Reads CameraManager's private camera field by reflection to check the flash mode the
		// torch switch set.
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertEquals("关闭手电筒", text(phone, "tv_flashlight"));
		phone.click("ll_flashlight");
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

		phone.scan(Session.code("5101"));
		Bundle extras = await(phone, ExpressStoreActivity.class).getIntent().getExtras();
		assertEquals(1, extras.getInt("storeJumpTag"));
		assertEquals("5101", extras.getString("terminalNo"));
		assertEquals("union-1001", extras.getString("unionId"));
		// The labels show 5101's free boxes per size: 6 small, 4 medium and 2 large.
		until(phone, "rb_expsto_small", "小\n剩余: 6");
		assertEquals("中\n剩余: 4", text(phone, "rb_expsto_mid"));
		assertEquals("大\n剩余: 2", text(phone, "rb_expsto_big"));
	}

	@Test
	public void theAnswerToAScanLeadsToTakeBackTopUpOrMismatch() throws Exception {
		Phone phone = Session.home();
		scanTerminal(phone, "5102");
		assertEquals("5102", await(phone, ExpressRecycleListActivity.class).getIntent().getStringExtra("terminalId"));
		// Waits for the loading dialog to close before going back, so that the next scan starts
		// from Home.
		assertTrue(phone.await(p -> p.dialog() == null, 5000));
		phone.back();

		// With a balance of 49, scanning 5103 leads to the recharge screen with an
		// insufficient-balance toast.
		Backend.courier("13800000001").balance = 49;
		scanTerminal(phone, "5103");
		await(phone, RechargeNormalActivity.class);
		assertTrue(phone.newToasts().contains("余额不足,请充值"));
		assertTrue(phone.await(p -> p.dialog() == null, 5000));
		phone.back();

		scanTerminal(phone, "9999");
		await(phone, HomeActivity.class);
		assertEquals("终端不匹配", lastToast(phone));
		phone.click("tv_home_scan");
		// A code ending in "=" carries an empty terminal number, which the app treats like an
		// unknown terminal.
		phone.scan("http://lockers.example/t?terminalNo=");
		await(phone, HomeActivity.class);
		assertEquals("终端不匹配", lastToast(phone));
	}
}
